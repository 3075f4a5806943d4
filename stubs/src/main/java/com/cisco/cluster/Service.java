/*
 * Stand-in for the host platform's cluster view: a service on a node, its children and its
 * context (the entry's values other than active).
 */
package com.cisco.cluster;

import java.util.HashMap;
import java.util.Map;

public class Service {
    private final Node node;
    private final String path;
    private final Map<String, String> entry;

    Service(Node node, String path, Map<String, String> entry) {
        this.node = node;
        this.path = path;
        this.entry = entry;
    }

    public Node getNode() {
        return node;
    }

    public boolean isActive() {
        return Boolean.parseBoolean(entry.get("active"));
    }

    public Service getChild(String name) {
        return node.getService(path + '/' + name);
    }

    public Map getContext() {
        Map<String, String> context = new HashMap<>(entry);
        context.remove("");
        context.remove("active");
        return context;
    }
}
