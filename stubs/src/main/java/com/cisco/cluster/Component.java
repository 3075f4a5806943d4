/*
 * Stand-in for the host platform's cluster view: a component of one type on a node.
 */
package com.cisco.cluster;

import java.util.Map;

public class Component {
    private final Node node;
    private final Map<String, String> entry;

    Component(Node node, Map<String, String> entry) {
        this.node = node;
        this.entry = entry;
    }

    public Node getNode() {
        return node;
    }

    public String getType() {
        return entry.get("");
    }

    public boolean isEnabled() {
        return Boolean.parseBoolean(entry.get("enabled"));
    }

    public boolean isPrimary() {
        return Boolean.parseBoolean(entry.get("primary"));
    }

    public boolean isActive() {
        return Boolean.parseBoolean(entry.get("active"));
    }
}
