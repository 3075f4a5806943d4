/*
 * Stand-in for the host platform's application exception: a message and the exception it
 * wraps, kept in the detail field.
 */
package com.cisco.app;

public class ApplicationException extends Exception {
    protected Throwable detail;

    public ApplicationException() {
        super();
    }

    public ApplicationException(String message) {
        super(message);
    }

    public ApplicationException(String message, Throwable detail) {
        super(message, detail);
        this.detail = detail;
    }
}
