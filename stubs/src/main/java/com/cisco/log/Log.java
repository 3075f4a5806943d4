/*
 * Stand-in for the host platform's logging API (com.cisco.log). Writes to standard error. The
 * facility and the level are the settings log.facility and log.level; a logged mnemonic prints
 * the text of its definition in the catalog class <FACILITY>_<subfacility>.
 */
package com.cisco.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import standin.Home;

public class Log implements LogLevels {
    private static final String[] NAMES =
        {"EMERGENCY", "ALERT", "CRITICAL", "ERROR", "WARNING", "NOTICE", "INFO", "DEBUG", "XDEBUG"};

    private final String facility;
    private final String subFacility;
    private final int level;

    private Log(String facility, String subFacility, int level) {
        this.facility = facility;
        this.subFacility = subFacility;
        this.level = level;
    }

    public static Log getLog(String subFacility) {
        Properties settings = Home.settings();
        String level = settings.getProperty("log.level", "INFO").trim();
        int index = java.util.Arrays.asList(NAMES).indexOf(level);
        return new Log(settings.getProperty("log.facility", "MIVR").trim(), subFacility,
                       index < 0 ? INFO : index);
    }

    public boolean isEnabled(int level) {
        return level <= this.level;
    }

    public void debug(Object message) {
        debug(DEBUG, String.valueOf(message), null);
    }

    public void debug(String message, Throwable t) {
        debug(DEBUG, message, t);
    }

    public void debug(int level, String message) {
        debug(level, message, null);
    }

    public void debug(int level, String message, Throwable t) {
        if (isEnabled(level)) {
            write(level, t == null ? message : message + ' ' + t);
        }
    }

    /** A message built piece by piece and written at DEBUG by flush(). */
    public Builder debug() {
        return new Builder();
    }

    public void log(String mnemonic) {
        log(mnemonic, new Object[0]);
    }

    /** Logs a mnemonic of the catalog at its severity; text that is no mnemonic prints with its parameters. */
    public void log(String mnemonic, Object[] params) {
        LogDefinition definition = findDefinition(mnemonic);
        if (definition == null) {
            write(INFO, params == null || params.length == 0 ? mnemonic
                : mnemonic + ": " + java.util.Arrays.toString(params));
        } else if (isEnabled(definition.getSeverity())) {
            write(definition.getSeverity(), mnemonic + ": " + definition.format(params));
        }
    }

    private LogDefinition findDefinition(String mnemonic) {
        try {
            Class<?> catalog = Class.forName(facility + '_' + subFacility);
            return ((ListLogCatalog) catalog.getDeclaredConstructor().newInstance())
                .getDefinition(mnemonic);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private void write(int level, String message) {
        System.err.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())
            + " %" + facility + '-' + subFacility + '-' + NAMES[level] + ": " + message);
    }

    public class Builder {
        private final StringBuilder text = new StringBuilder();

        public Builder append(Object part) {
            text.append(part);
            return this;
        }

        public void flush() {
            debug(text.toString());
        }
    }
}
