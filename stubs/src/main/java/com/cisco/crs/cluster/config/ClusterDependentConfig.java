/*
 * Stand-in for the host platform's bootstrap configuration: a node's database edition, version
 * and sizes in MB (node.<id>.dbEdition, dbVersion, dbHdSize, dbRdSize of the bootstrap).
 */
package com.cisco.crs.cluster.config;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;

public class ClusterDependentConfig extends Config {
    private final String prefix;
    private String dbVersion;

    private ClusterDependentConfig(int nodeId) throws ConfigException {
        this.prefix = "node." + nodeId + '.';
        this.dbVersion = read(prefix + "dbVersion");
    }

    public static ClusterDependentConfig getClusterDependentConfig(int nodeId) throws ConfigException {
        return new ClusterDependentConfig(nodeId);
    }

    public String getDBEdition() throws ConfigException {
        return read(prefix + "dbEdition");
    }

    public String getDBVersion() {
        return dbVersion;
    }

    public void setDBVersion(String dbVersion) {
        this.dbVersion = dbVersion;
    }

    public long getDBHdSize() throws ConfigException {
        return Long.parseLong(read(prefix + "dbHdSize"));
    }

    public long getDBRdSize() throws ConfigException {
        return Long.parseLong(read(prefix + "dbRdSize"));
    }

    public void replace() throws ConfigException {
        replace(prefix + "dbVersion", dbVersion);
    }

    public String toString() {
        return "ClusterDependentConfig[" + prefix + "dbVersion=" + dbVersion + ']';
    }
}
