package async;

/**
 * A value that a block hands back, e.g. to say it has finished.
 */
public final class ValueSource<T> {
    private final T value;

    private ValueSource(T value) {
        this.value = value;
    }

    public static <T> ValueSource<T> just(T value) {
        return new ValueSource<>(value);
    }

    public T get() {
        return value;
    }
}
