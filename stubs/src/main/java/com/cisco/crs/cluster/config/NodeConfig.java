/*
 * Stand-in for the host platform's bootstrap configuration: the configuration of one node of
 * the bootstrap (see com.cisco.cluster.Cluster).
 */
package com.cisco.crs.cluster.config;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.ArrayList;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.Node;
import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigNotFoundException;

public class NodeConfig extends Config {
    private final int nodeId;

    private NodeConfig(int nodeId) {
        this.nodeId = nodeId;
    }

    public static Config[] getAllNodeConfig()
        throws ConfigException, IOException, ClassNotFoundException {
        List<Config> configs = new ArrayList<>();
        for (Iterator it = Cluster.getCluster().getNodes(); it.hasNext();) {
            configs.add(new NodeConfig(((Node) it.next()).getId()));
        }
        return configs.toArray(new Config[0]);
    }

    /** The configuration of the node of that computer name or address. */
    public static NodeConfig getNodeConfig(String nodeName) throws ConfigException {
        Node node = Cluster.getCluster().getNode(nodeName);
        if (node == null) {
            throw new ConfigNotFoundException("no node " + nodeName + " in the bootstrap");
        }
        return new NodeConfig(node.getId());
    }

    public int getNodeId() {
        return nodeId;
    }
}
