/*
 * Stand-in for the host platform's configuration API: a configuration read from the bootstrap
 * file (see standin.Home), and the bootstrap's named property sets (properties.<set>.<key>).
 */
package com.cisco.config;

import java.util.Properties;

import standin.Home;

public abstract class Config {
    /** The properties of a named set; empty when the bootstrap has none. */
    public static Properties getProperties(String name) {
        Properties all = Home.bootstrap();
        Properties set = new Properties();
        String prefix = "properties." + name + '.';
        for (String key : all.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                set.setProperty(key.substring(prefix.length()), all.getProperty(key));
            }
        }
        return set;
    }

    /** Writes the given bootstrap key back, so that a later read sees it. */
    protected static void replace(String key, String value) throws ConfigException {
        try {
            Properties bootstrap = Home.bootstrap();
            bootstrap.setProperty(key, value);
            Home.saveBootstrap(bootstrap);
        } catch (Exception e) {
            throw new ConfigException("cannot write the bootstrap", e);
        }
    }

    /** The value of a bootstrap key, which must be there. */
    protected static String read(String key) throws ConfigException {
        String value = Home.bootstrap().getProperty(key);
        if (value == null) {
            throw new ConfigNotFoundException("bootstrap has no " + key);
        }
        return value.trim();
    }
}
