/*
 * Two-argument function over untyped Object values, returning an Object result.
 */
package app.functional;

public interface BiArgFunction {
    Object apply(Object arg1, Object arg2);
}
