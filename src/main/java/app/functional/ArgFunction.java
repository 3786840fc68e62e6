package app.functional;

/**
 * Maps one argument to a result.
 */
public interface ArgFunction<T, R> {
    R call(T arg);
}
