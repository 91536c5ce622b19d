/*
 * Unchecked exception for the tool; its constructors pass message and cause unchanged to
 * RuntimeException, so callers need not declare it.
 */
package com.ixlelia.perfume;

/**
 * <p>
 * Exception class.
 * </p>
 */
public class PerfumeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PerfumeException() {
        super();
    }

    public PerfumeException(String message) {
        super(message);
    }

    public PerfumeException(Throwable cause) {
        super(cause);
    }

    public PerfumeException(String message, Throwable cause) {
        super(message, cause);
    }

}
