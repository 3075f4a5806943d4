/*
 * Stand-in for the host platform's logging API (com.cisco.log): one named parameter of a logged
 * mnemonic.
 */
package com.cisco.log;

public class LogParameter {
    public static final LogParameter EXCEPTION_REASON =
        new LogParameter("Exception", "Exception reason", "String", "The reason of the exception");

    private final String name;

    public LogParameter(String name, String description, String type, String explanation) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
