/*
 * Stand-in for the host platform's cluster view: a master role and the service that holds it.
 */
package com.cisco.cluster;

public class Master {
    private final Service service;
    private final boolean converging;

    Master(Service service, boolean converging) {
        this.service = service;
        this.converging = converging;
    }

    public boolean isConverging() {
        return converging;
    }

    public Service getService() {
        return service;
    }
}
