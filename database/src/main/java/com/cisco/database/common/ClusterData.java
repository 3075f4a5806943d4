/*
 * Static helpers that read datastore facts from Cluster.getCluster() on each call, keeping no
 * state of their own. They count the enabled components of a given type, find the computer name of
 * the service behind the master of one named database, and list the computer names of the enabled
 * components of a type.
 */
package com.cisco.database.common;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.Component;
import com.cisco.cluster.Master;
import com.cisco.cluster.Service;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class ClusterData {

    /**
     * Only enabled, non-null components are counted, so two enabled out of three gives 2, and a
     * type with no components gives 0.
     */
    public static int getMaxEnabledDataStores (String type) {
        Cluster cluster = Cluster.getCluster();
        Iterator iterator = cluster.getComponents(type);
        int componentCount = 0, enabledCount = 0;
        while (iterator.hasNext()) {
            componentCount++;
            Component component = (Component)iterator.next();
            if (component != null && component.isEnabled()) {
                enabledCount++;
            }
        }
        return  enabledCount;
    }

    public static String getCdsMasterHost () {
        String hostName = null;
        Master masterDb =  Cluster.getCluster().getMaster("Cisco Unified CCX Database");
        // Returns null while the master is absent or converging, or when it has no service.
        if (masterDb != null && !masterDb.isConverging()) {
             Service serviceMasterDb = masterDb.getService();
             if (serviceMasterDb == null) {
                 return hostName;
             } else {
                 hostName = serviceMasterDb.getNode().getComputerName();
             }
        }
        return hostName;
    }


    public static Enumeration getDataStoreIpList (String type) {
        Vector hostNames = new Vector(10);
        Cluster cluster = Cluster.getCluster();
        Iterator iterator = cluster.getComponents(type);
        int componentCount = 0, enabledCount = 0;
        while (iterator.hasNext()) {
            componentCount++;
            Component component = (Component)iterator.next();
            if (component.isEnabled()) {
                enabledCount++;
                hostNames.addElement(component.getNode().getComputerName());
            }
        }
        // Names follow the cluster's iteration order; the enumeration is empty when no component
        // of the type is enabled.
        return  hostNames.elements();
    }
}
