package com.cisco.database.config;

import com.cisco.database.util.DBException;

/**
 * Exception thrown by the Database configuration utilities
 */
public class DBConfigException extends DBException {

    public DBConfigException() {
        super();
    }

    /**
     * Creates a new exception with the specified message.
     * @param message String - the error message.
     */
    public DBConfigException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying cause so callers can see why the configuration lookup failed.
     */
    public DBConfigException (String message, Throwable t) {
        super (message, t);
    }

}
