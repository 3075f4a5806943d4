/*
 * Stand-in for the host platform's bootstrap configuration: a datastore component of one node
 * (node.<id>.component.N=type|enabled|primary|active|instanceName|port of the bootstrap).
 */
package com.cisco.crs.cluster.config;

import java.util.Map;
import java.util.Properties;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigNotFoundException;

import standin.Home;

public class DBComponentConfig extends Config {
    private final String key;
    private final Map<String, String> entry;

    private DBComponentConfig(String key, Map<String, String> entry) {
        this.key = key;
        this.entry = entry;
    }

    public static DBComponentConfig getDBComponentConfig(int nodeId, String type)
        throws ConfigException {
        Properties bootstrap = Home.bootstrap();
        for (String key : bootstrap.stringPropertyNames()) {
            if (key.startsWith("node." + nodeId + ".component.")) {
                Map<String, String> entry = Home.entry(bootstrap.getProperty(key));
                if (entry.get("").equals(type)) {
                    return new DBComponentConfig(key, entry);
                }
            }
        }
        throw new ConfigNotFoundException("node " + nodeId + " has no " + type);
    }

    /** The component's type. */
    public String getName() {
        return entry.get("");
    }

    public String getInstanceName() {
        return entry.get("instanceName");
    }

    public int getInstancePort() {
        return Integer.parseInt(entry.get("port"));
    }

    public void setInstancePort(int port) {
        entry.put("port", String.valueOf(port));
    }

    public boolean isPrimary() {
        return Boolean.parseBoolean(entry.get("primary"));
    }

    public void replace() throws ConfigException {
        StringBuilder value = new StringBuilder(entry.get(""));
        for (Map.Entry<String, String> e : entry.entrySet()) {
            if (!e.getKey().isEmpty()) {
                value.append('|').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        replace(key, value.toString());
    }
}
