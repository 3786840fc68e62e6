/*
 * Static helpers that filter, map, match and search untyped collections through an ArgFunction
 * callback. Each plain method does the work and lets callback exceptions propagate. Each Safe or
 * WithAppContext variant wraps one of them, reports any exception through Util.handleException,
 * and returns false, null or an empty list instead. The WithAppContext variants and minMapped
 * report through the application instance rather than a passed context. allMatch, anyMatch,
 * containsMapped, mapList and distinctMapped handle a null source, while filter and minMapped
 * iterate it directly.
 */
package com.fenvolia.common;

import android.content.Context;

import app.functional.ArgFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

abstract public class CallbackCollections {
    public static boolean allMatchSafe(final Context context, final ArgFunction<Object, Boolean> callback, List source) {
        try {
            // Any exception, including the NullPointerException from a callback that returns null,
            // is reported and turned into false.
            return allMatch(context, callback, source);
        } catch (Exception e) {
            Util.handleException(context, e);
            return false;
        }
    }
    public static boolean allMatchInts(Context context, final ArgFunction<Object, Boolean> callback, int[] source) {
        List<Integer> list = new ArrayList<>();
        // Boxes each int so the primitive array can go through the List-based check.
        for (int i : source) {
            list.add(i);
        }
        return allMatchSafe(context, callback, list);
    }
    public static boolean allMatch(Context context, final ArgFunction<Object, Boolean> callback, List source) {
        // A null list counts as no match, but an empty list returns true because no item fails.
        if (source == null) return false;
        for (Object item : source) {
            // Unboxing a null result throws here; only the Safe variant catches it.
            boolean matches = callback.call(item);
            if (!matches) return false;
        }
        return true;
    }

    public static boolean anyMatchSafe(Context context, final ArgFunction<Object, Boolean> callback, Object... source) {
        try {
            return anyMatch(context, callback, Arrays.asList(source));
        } catch (Exception e) {
            Util.handleException(context, e);
            return false;
        }
    }

    public static boolean anyMatch(Context context, final ArgFunction<Object, Boolean> callback, Collection<Object> source) {
        if (source == null) return false;
        for (Object item : source) {
            Boolean matches = callback.call(item);
            // A null callback result counts as no match rather than an error, unlike in allMatch.
            if (matches == null) continue;
            if (matches) return true;
        }
        return false;
    }

    public static boolean containsMapped(List list, ArgFunction<Object, Object> function, Object key) {
        if (list == null) {
            return false;
        } else {
            for (Object item : list) {
                Object value = function.call(item);
                // A null key matches only items whose mapped value is null; otherwise values are
                // compared with key.equals.
                if (key == null) {
                    if (value == null) {
                        return true;
                    }
                    continue;
                }

                if (key.equals(value)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static Object firstMapped(Context context, Collection source, ArgFunction<Object, Boolean> callback) {
        try {
            // Returns the first source item whose callback result is true, not a mapped value.
            // filterSafe already catches callback errors, so both no match and a failure give
            // null.
            ArrayList result = CallbackCollections.filterSafe(context, source, callback);
            if (result == null || result.size() == 0) {
                return null;
            }
            return result.get(0);
        } catch (Exception e) {
            Util.handleException(context, e);
            e.printStackTrace();
            return null;
        }
    }
    public static Object lastMapped(Context context, List source, ArgFunction<Object, Boolean> callback) {
        try {
            ArrayList result = CallbackCollections.filterSafe(context, source, callback);
            if (result == null || result.size() == 0) {
                return null;
            }
            // Takes the last kept item, so for [1, 2, 3] with an is-odd callback the result is 3.
            return result.get(result.size() - 1);
        } catch (Exception e) {
            Util.handleException(context, e);
            e.printStackTrace();
            return null;
        }
    }
    public static Integer minMapped(List source, ArgFunction<Object, Integer> callback) {
        try {
            // Stays null until a non-null result appears, so an empty source or all-null results
            // give null. For results [5, null, 3], min goes from MAX_VALUE to 5, skips the null,
            // then becomes 3.
            Integer min = null;
            for (Object item : source) {
                Integer newInt = callback.call(item);
                if (newInt != null) {
                    if (min == null) {
                        min = Integer.MAX_VALUE;
                    }
                    min = Math.min(min, newInt);
                }
            }
            return min;
        } catch (Exception e) {
            e.printStackTrace();
            Util.handleException(CommonApplication.getInstance(), e);
            return null;
        }
    }

    public static ArrayList mapSafe(Context context, Collection source, ArgFunction<Object, Object> callback) {
        // Null mapped values are dropped from the result.
        return mapSafeWithNulls(context, source, callback, false);
    }

    public static ArrayList mapSafeWithNulls(Context context, Collection source, ArgFunction<Object, Object> callback, boolean acceptNulls) {
        try {
            return mapList(source, callback, acceptNulls);
        } catch (Exception e) {
            Util.handleException(context, e);
            e.printStackTrace();
            return null;
        }
    }

    public static ArrayList mapArraySafe(Context context, Object[] array, ArgFunction<Object, Object> callback) {
        List list;
        // A null array maps to an empty list instead of failing.
        if (array != null) {
            list = Arrays.asList(array);
        } else {
            list = new ArrayList<>();
        }
        return mapSafeWithNulls(context, list, callback, false);
    }

    public static ArrayList mapWithAppContext(Collection source, ArgFunction<Object, Object> callback) {
        Context context = CommonApplication.getInstance();
        return mapSafe(context, source, callback);
    }

    public static ArrayList mapList(Collection source, ArgFunction<Object, Object> callback, boolean acceptNulls) {
        ArrayList result = new ArrayList();
        if (source != null)
            for (Object item : source) {
                Object mapped = callback.call(item);
                // With acceptNulls false, null results are skipped, so the output can be shorter
                // than the source.
                if (acceptNulls || mapped != null) {
                    result.add(mapped);
                }
            }
        return result;
    }

    public static ArrayList distinctMappedSafe(Context context, Iterable source, ArgFunction<Object, Object> callback) {
        try {
            return distinctMapped(source, callback);
        } catch (Exception e) {
            e.printStackTrace();
            Util.handleException(context, e);
            return null;
        }
    }

    public static ArrayList distinctMapped(Iterable source, ArgFunction<Object, Object> callback) {
        ArrayList result = new ArrayList();
        if (source != null) {
            for (Object sourceItem : source) {
                Object key = callback.call(sourceItem);
                // The key is checked against the items kept so far by mapping them again, so the
                // callback runs roughly n squared over two times, and the first item for each key
                // wins. Keying "a", "ab", "b" by length gives keys 1, 2, 1 and keeps "a" and "ab".
                boolean contains = containsMapped(result, callback, key);
                if (!contains)
                    result.add(sourceItem);
            }
        }
        return result;
    }

    public static ArrayList filterSafe(final Context context, final Collection source, final ArgFunction<Object, Boolean> callback) {
        try {
            return filter(source, callback);
        } catch (Exception e) {
            Util.handleException(context, e);
            e.printStackTrace();
            // A failing callback discards any items kept before the failure and returns an empty
            // list.
            return new ArrayList();
        }
    }

    public static ArrayList filterWithAppContext(final Collection source, final ArgFunction<Object, Boolean> callback) {
        try {
            return filter(source, callback);
        } catch (Exception e) {
            Util.handleException(CommonApplication.getInstance(), e);
            e.printStackTrace();
            return new ArrayList();
        }
    }

    public static ArrayList filter(Collection source, ArgFunction<Object, Boolean> callback) {
        ArrayList result = new ArrayList();
        for (Object item : source) {
            // A null source throws when iteration starts, and a null callback result throws on
            // unboxing.
            boolean keep = callback.call(item);
            if (keep) {
                result.add(item);
            }
        }
        return result;
    }
}
