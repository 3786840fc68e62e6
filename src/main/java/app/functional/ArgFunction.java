package app.functional;

/**
 * Maps one untyped argument to an untyped result; callers cast both.
 */
public interface ArgFunction {
    Object call(Object arg);
}
