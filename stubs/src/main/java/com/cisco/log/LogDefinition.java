/*
 * Stand-in for the host platform's logging API (com.cisco.log): the catalog entry of one
 * mnemonic, with its severity, texts and parameters.
 */
package com.cisco.log;

public class LogDefinition {
    private final String key;
    private final int severity;
    private final String description;
    private final String explanation;
    private final LogParameter[] parameters;

    public LogDefinition(String key, int severity, String description, String action,
                         String explanation, LogParameter... parameters) {
        this.key = key;
        this.severity = severity;
        this.description = description;
        this.explanation = explanation;
        this.parameters = parameters;
    }

    /** An attribute such as the routes of an alert; this stand-in routes nothing. */
    public LogDefinition set(String attribute, Object value) {
        return this;
    }

    public String getKey() {
        return key;
    }

    public int getSeverity() {
        return severity;
    }

    /** The text a logged mnemonic prints: its description, explanation and named parameters. */
    public String format(Object[] params) {
        StringBuilder text = new StringBuilder(description).append(": ").append(explanation);
        for (int i = 0; params != null && i < params.length; i++) {
            String name = i < parameters.length ? parameters[i].getName() : "param" + i;
            text.append(' ').append(name).append('=').append(params[i]);
        }
        return text.toString();
    }
}
