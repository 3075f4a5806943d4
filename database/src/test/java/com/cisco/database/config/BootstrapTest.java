/*
 * Checks lookups over the bootstrap: instance names and ports from DSConfigProp by host or node
 * number, datastore listings, and a port written back with updateToBootstrap. It also checks
 * enabled-datastore counts and the master host from ClusterData, readiness from DBServicesChecker,
 * and sizes from DbUtil.readBoostrapDbInfo. After each test the bootstrap.properties under
 * UCCX_HOME/var is deleted and DSConfigProp is refreshed, so a port written by one test does not
 * carry into the next.
 */
package com.cisco.database.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.cisco.cluster.Cluster;
import com.cisco.database.common.ClusterData;
import com.cisco.database.util.DBServicesChecker;
import com.cisco.database.util.DbInfo;
import com.cisco.database.util.DbUtil;
import com.cisco.log.Log;

import org.junit.After;
import org.junit.Test;

/** The lookups over the sample bootstrap of stubs/: uccx-node-1 (publisher) and uccx-node-2. */
public class BootstrapTest {
    /**
     * The datastore type that most lookups here are asked about.
     */
    private static final String REPOSITORY = "CRS Repository Datastore";

    @After
    public void forgetWrittenBootstrap() throws Exception {
        new File(System.getenv("UCCX_HOME"), "var/bootstrap.properties").delete();
        DSConfigProp.getDSConfigProp().refresh();
    }

    /**
     * Takes a raw Iterator and consumes it, so the contents can be compared with equals or
     * counted.
     */
    private static List<Object> list(Iterator it) {
        List<Object> items = new ArrayList<>();
        it.forEachRemaining(items::add);
        return items;
    }

    @Test
    public void dsConfigPropAnswersByHostOrNodeAndWritesPortsBack() throws Exception {
        DSConfigProp prop = DSConfigProp.getDSConfigProp();
        // The host is matched regardless of case: UCCX-NODE-2 finds the entry for uccx-node-2.
        assertEquals("uccx_node_2_uccx", prop.getInstanceName("UCCX-NODE-2", REPOSITORY));
        assertEquals("uccx_node_1_uccx", prop.getInstanceName(1, REPOSITORY));
        // Node 0 and an empty host both give CRSSQL instead of a node's instance name.
        assertEquals("CRSSQL", prop.getInstanceName(0, REPOSITORY));
        assertEquals("CRSSQL", prop.getInstanceName("", REPOSITORY));
        // Node 2 has no historical 3x instance, so the lookup returns null rather than throwing.
        assertNull(prop.getInstanceName(2, "CRS Historical Datastore 3x"));
        assertEquals(Collections.singletonList("uccx_node_2_uccx"), list(prop.getCRSSQLInstances("uccx-node-2")));
        assertEquals(1504, prop.getInstancePort("uccx-node-1", REPOSITORY));
        assertEquals(1504, prop.getClusterSQLPort());
        // An unknown host must throw DBConfigException instead of returning a default port.
        try {
            prop.getInstancePort("no-such-host", REPOSITORY);
            fail();
        } catch (DBConfigException expected) {
        }
        // With the flags true, true, true the repository lists one datastore, and with false,
        // true, false it lists two.
        assertEquals(1, list(DSConfigProp.getCRSDatastores(REPOSITORY, true, true, true)).size());
        assertEquals(2, list(DSConfigProp.getCRSDatastores(REPOSITORY, false, true, false)).size());
        try {
            // The Agent datastore type is refused with DBConfigException.
            DSConfigProp.getCRSDatastores("CRS Agent Datastore", false, false, false);
            fail();
        } catch (DBConfigException expected) {
        }

        // After 9088 is written back, both the per-instance port and the cluster SQL port read it.
        prop.updateToBootstrap(9088);
        assertEquals(9088, prop.getInstancePort("uccx-node-2", "CRS Config Datastore"));
        assertEquals(9088, prop.getClusterSQLPort());
    }

    @Test
    public void clusterDataCountsEnabledDatastoresAndFindsTheMaster() {
        // Both nodes have the repository enabled, and neither has a historical 3x datastore.
        assertEquals(2, ClusterData.getMaxEnabledDataStores(REPOSITORY));
        assertEquals(0, ClusterData.getMaxEnabledDataStores("CRS Historical Datastore 3x"));
        assertEquals("uccx-node-1", ClusterData.getCdsMasterHost());
        // The addresses come back in node order, publisher first.
        assertEquals(List.of("uccx-node-1", "uccx-node-2"),
                     Collections.list(ClusterData.getDataStoreIpList(REPOSITORY)));
    }

    @Test
    public void dbServicesCheckerNeedsTheTransactionCoordinatorForConfigOnly() throws Exception {
        Cluster cluster = Cluster.getCluster();
        Log log = Log.getLog("LIB_DATABASE");
        DBServicesChecker checker = new DBServicesChecker();
        // The Config datastore is ready on node 1 but not on node 2, while the repository is ready
        // on node 2.
        assertTrue(checker.isReady("CRS Config Datastore", cluster.getNode(1), 2, 0, log));
        assertFalse(checker.isReady("CRS Config Datastore", cluster.getNode(2), 2, 0, log));
        assertTrue(checker.isReady(REPOSITORY, cluster.getNode(2), 2, 0, log));
        // a type read at run time, not the literal itself
        assertFalse(checker.isReady(new String("CRS Config Datastore"), cluster.getNode(2), 2, 0, log));
        try {
            // The Agent datastore type makes isReady throw instead of answering false.
            checker.isReady("CRS Agent Datastore", cluster.getNode(1), 1, 0, log);
            fail();
        } catch (Exception expected) {
        }
    }

    @Test
    public void readBoostrapDbInfoReadsOnlyTheTypesSize() throws Exception {
        // Asks for the historical datastore of node 2.
        DbInfo info = DbUtil.readBoostrapDbInfo(Cluster.getCluster().getNode(2), "CRS Historical Datastore");
        assertEquals("IDS", info.getEdition());
        assertEquals("11.70", info.getVersion());
        // The historical size is read as 2048 and the repository size stays 0, so only the
        // requested type's size is filled in.
        assertEquals(2048, info.getHdSize());
        assertEquals(0, info.getRdSize());
    }
}
