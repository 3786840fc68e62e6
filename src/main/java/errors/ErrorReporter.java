/*
 * Keeps one static handler; report passes each throwable to it and does nothing while no handler
 * is set.
 */
package errors;

import app.functional.ArgRunnable;

/**
 * Hands errors to the handler the application sets.
 */
public final class ErrorReporter {
    private static ArgRunnable errorHandler;

    private ErrorReporter() {
    }

    public static void setErrorHandler(ArgRunnable handler) {
        errorHandler = handler;
    }

    public static void report(Throwable throwable) {
        if (errorHandler != null) {
            errorHandler.run(throwable);
        }
    }
}
