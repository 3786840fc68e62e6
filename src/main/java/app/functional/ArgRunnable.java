package app.functional;

/**
 * Single-argument callback with no return value; raw uses take an Object and cast it.
 */
public interface ArgRunnable<T> {
    void run(T arg);
}
