/*
 * Stand-in for the host platform's logging API (com.cisco.log): a catalog of mnemonics for one
 * facility and sub facility, listed by its subclass.
 */
package com.cisco.log;

import java.util.Locale;

public abstract class ListLogCatalog implements LogLevels {
    private final String facility;
    private final String subFacility;

    protected ListLogCatalog(String facility, String subFacility, Locale locale) {
        this.facility = facility;
        this.subFacility = subFacility;
    }

    protected abstract LogDefinition[] getContents();

    public String getFacility() {
        return facility;
    }

    public String getSubFacility() {
        return subFacility;
    }

    /** The definition of a mnemonic, or null when this catalog has none. */
    public LogDefinition getDefinition(String key) {
        for (LogDefinition definition : getContents()) {
            if (definition.getKey().equals(key)) {
                return definition;
            }
        }
        return null;
    }
}
