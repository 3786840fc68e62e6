package app.functional;

/**
 * Single-argument callback with no return value; callers cast the argument themselves.
 */
public interface ArgRunnable {
    void run(Object arg);
}
