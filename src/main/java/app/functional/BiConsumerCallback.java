/*
 * Callback taking two untyped Object arguments and returning nothing.
 */
package app.functional;

public interface BiConsumerCallback {
    void accept(Object arg1, Object arg2);
}
