/*
 * Turns a list of errors gathered during some work into at most one throw, so every step can run
 * before any failure surfaces.
 */
package app.util;

import java.util.List;

/**
 * 异常工具
 */
public final class Exceptions {

    private Exceptions() {
    }

    /**
     * Does nothing for a null or empty list. One error is thrown itself (a checked one wrapped in
     * a RuntimeException); several are thrown as one RuntimeException carrying them as suppressed.
     */
    public static void throwIfNotEmpty(List<Throwable> errors) {
        if (errors == null || errors.isEmpty()) return;
        if (errors.size() == 1) {
            Throwable error = errors.get(0);
            if (error instanceof RuntimeException) throw (RuntimeException) error;
            if (error instanceof Error) throw (Error) error;
            throw new RuntimeException(error);
        }
        // Example: three errors give the message "3 exceptions occurred", and each of the three
        // can be read back through getSuppressed, in list order.
        RuntimeException composite = new RuntimeException(errors.size() + " exceptions occurred");
        for (Throwable error : errors) {
            composite.addSuppressed(error);
        }
        throw composite;
    }
}
