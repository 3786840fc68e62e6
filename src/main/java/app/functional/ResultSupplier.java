/*
 * Supplies an untyped Object result on each call, with no arguments.
 */
package app.functional;

public interface ResultSupplier {
    Object call();
}
