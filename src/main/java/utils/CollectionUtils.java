/*
 * Offers a single generic mapping helper with its own callback interface, returning a new list
 * rather than changing the input.
 */
package utils;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public interface Mapper<T, R> {
        R run(T item);
    }

    /**
     * Each item mapped, in the list's order.
     */
    public static <T, R> List<R> map(List<T> list, Mapper<T, R> mapper) {
        // A separate ArrayList, so the input list is left untouched; an empty input gives an empty
        // list.
        List<R> result = new ArrayList<>();
        for (T item : list) result.add(mapper.run(item));
        return result;
    }
}
