/*
 * Stand-in for the host platform's configuration API: the bootstrap holds no such configuration.
 */
package com.cisco.config;

public class ConfigNotFoundException extends ConfigException {
    public ConfigNotFoundException(String message) {
        super(message);
    }
}
