/*
 * Stand-in for the host platform's cluster view: one node of the bootstrap (node.<id>.*).
 */
package com.cisco.cluster;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Properties;

public class Node {
    private final Cluster cluster;
    private final int id;
    private final Properties bootstrap;
    private final String prefix;

    Node(Cluster cluster, int id, Properties bootstrap) {
        this.cluster = cluster;
        this.id = id;
        this.bootstrap = bootstrap;
        this.prefix = "node." + id + '.';
    }

    public int getId() {
        return id;
    }

    public boolean isDBPublisherNode() {
        return String.valueOf(id).equals(bootstrap.getProperty("dbPublisher", "").trim());
    }

    public String getComputerName() {
        return bootstrap.getProperty(prefix + "computerName").trim();
    }

    String getAddressText() {
        return bootstrap.getProperty(prefix + "address").trim();
    }

    public InetAddress getAddress() throws UnknownHostException {
        return InetAddress.getByName(getAddressText());
    }

    /** The component of that type on this node (node.<id>.component.N=type|...), or null. */
    public Component getComponent(String type) {
        for (String key : bootstrap.stringPropertyNames()) {
            if (key.startsWith(prefix + "component.")) {
                Map<String, String> entry = standin.Home.entry(bootstrap.getProperty(key));
                if (entry.get("").equals(type)) {
                    return new Component(this, entry);
                }
            }
        }
        return null;
    }

    /**
     * The service of that name (node.<id>.service.N=path|active=...|context...), where a path
     * a/b/c also makes a and a/b services of this node; null when there is none.
     */
    public Service getService(String path) {
        Map<String, String> found = null;
        for (String key : bootstrap.stringPropertyNames()) {
            if (key.startsWith(prefix + "service.")) {
                Map<String, String> entry = standin.Home.entry(bootstrap.getProperty(key));
                if (entry.get("").equals(path)) {
                    return new Service(this, path, entry);
                }
                if (entry.get("").startsWith(path + '/')) {
                    found = Map.of("", path, "active", entry.getOrDefault("active", "false"));
                }
            }
        }
        return found == null ? null : new Service(this, path, found);
    }

    public String toString() {
        return "Node[" + id + ',' + getComputerName() + ']';
    }
}
