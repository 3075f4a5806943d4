/*
 * Stand-in for the host platform's configuration API: a bootstrap configuration that cannot be
 * read or written.
 */
package com.cisco.config;

public class ConfigException extends Exception {
    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
