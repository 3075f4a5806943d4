/*
 * Stand-in for the host platform's cluster view: the nodes, components, services and masters
 * that the bootstrap file (see standin.Home and the sample stubs/bootstrap.properties) lists.
 * Each getCluster() reads the bootstrap anew, so it sees what replace() wrote.
 */
package com.cisco.cluster;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import standin.Home;

public class Cluster {
    private final Map<Integer, Node> nodes = new LinkedHashMap<>();
    private final Properties bootstrap;

    private Cluster(Properties bootstrap) {
        this.bootstrap = bootstrap;
        for (String id : bootstrap.getProperty("nodes", "").split(",")) {
            if (!id.isBlank()) {
                Node node = new Node(this, Integer.parseInt(id.trim()), bootstrap);
                nodes.put(node.getId(), node);
            }
        }
    }

    public static Cluster getCluster() {
        return new Cluster(Home.bootstrap());
    }

    public Iterator getNodes() {
        return nodes.values().iterator();
    }

    public Node getNode(int id) {
        return nodes.get(id);
    }

    /** The node of that computer name (in any case) or address; null when there is none. */
    public Node getNode(String host) {
        for (Node node : nodes.values()) {
            if (node.getComputerName().equalsIgnoreCase(host) || node.getAddressText().equals(host)) {
                return node;
            }
        }
        return null;
    }

    public Node getLocalNode() {
        return nodes.get(Integer.parseInt(bootstrap.getProperty("localNode").trim()));
    }

    public Node getDBPublisherNode() {
        return nodes.get(Integer.parseInt(bootstrap.getProperty("dbPublisher").trim()));
    }

    /** The components of that type, node by node. */
    public Iterator getComponents(String type) {
        List<Component> components = new ArrayList<>();
        for (Node node : nodes.values()) {
            if (node.getComponent(type) != null) {
                components.add(node.getComponent(type));
            }
        }
        return components.iterator();
    }

    /** The primary component of that type, or null. */
    public Component getPrimary(String type) {
        for (Iterator it = getComponents(type); it.hasNext();) {
            Component component = (Component) it.next();
            if (component.isPrimary()) {
                return component;
            }
        }
        return null;
    }

    /** The master of that name (bootstrap master.N=name|node=id|converging=...), or null. */
    public Master getMaster(String name) {
        for (String key : bootstrap.stringPropertyNames()) {
            if (key.startsWith("master.")) {
                Map<String, String> entry = Home.entry(bootstrap.getProperty(key));
                if (entry.get("").equals(name)) {
                    Node node = nodes.get(Integer.parseInt(entry.get("node")));
                    return new Master(node == null ? null : node.getService(name),
                                      Boolean.parseBoolean(entry.get("converging")));
                }
            }
        }
        return null;
    }
}
