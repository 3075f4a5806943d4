/*
 * Stand-in for the host platform's bootstrap configuration: the state of a node's set-up
 * (node.<id>.setupState of the bootstrap).
 */
package com.cisco.crs.cluster.config;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;

public class AppAdminSetupConfig extends Config {
    private final String setupState;

    private AppAdminSetupConfig(String setupState) {
        this.setupState = setupState;
    }

    public static AppAdminSetupConfig getAppAdminSetupConfig(int nodeId) throws ConfigException {
        return new AppAdminSetupConfig(read("node." + nodeId + ".setupState"));
    }

    public String getSetupState() {
        return setupState;
    }
}
