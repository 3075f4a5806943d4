/*
 * Tests CdrUtils, ReplicationManager and its Publisher against the live servers NODE1 and NODE2,
 * whose ER catalog tables the tests fill with plain SQL. Servers.clean resets both servers before
 * each test, and defineTemplate adds a template with one active and one inactive replicate. The
 * tests follow server status and names, closing of connections and of the env file, the answers
 * when the servers refuse the login, template and publication lookups by master, a single enabled
 * datastore, and check, repair and latency history.
 */
package com.cisco.database.replication;

import static com.cisco.database.test.Servers.NODE1;
import static com.cisco.database.test.Servers.NODE2;
import static com.cisco.database.test.Servers.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.cisco.database.test.Servers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Home;

/** CdrUtils and the ER publisher's monitoring, over ER catalog rows made by the tests. */
public class CdrUtilsTest {
    /**
     * Also the prefix of the replicate names template_db_cra_agent and template_db_cra_contact.
     */
    private static final String TEMPLATE = "template_db_cra";
    /**
     * JUnit 4 makes a new test object for each test, so no state carries over in this instance.
     */
    private final CdrUtils cdrUtils = new CdrUtils();

    /**
     * Holds the alternate home used when the servers must refuse the login.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void cleanServers() throws Exception {
        Servers.clean();
    }

    /** The template template_db_cra with replicates 10 (active) and 11 (inactive), on a server. */
    private static void defineTemplate(String server) throws Exception {
        // Replicate 10 covers table agent and 11 covers contact, and the group g_uccx_node_1_uccx
        // masters both, which makes uccx-node-1 the template's master.
        sql(server,
            "insert into sysmaster:syscdrreplset(replsetid, replsetname) values (1, 'template_db_cra')",
            "insert into syscdr:templatetables(templatename, database, table, repname, replid) values"
                + " ('template_db_cra', 'db_cra', 'agent', 'template_db_cra_agent', 10),"
                + " ('template_db_cra', 'db_cra', 'contact', 'template_db_cra_contact', 11)",
            "insert into sysmaster:syscdrrepl(replid, replname, replstate) values"
                + " (10, 'template_db_cra_agent', 'Active'), (11, 'template_db_cra_contact', 'Inactive')",
            "insert into syscdr:mastered_replicates(replid, tabserver) values"
                + " (10, 'g_uccx_node_1_uccx'), (11, 'g_uccx_node_1_uccx')");
    }

    @Test
    public void serverDetailsFollowTheServersDefinedForReplication() throws Exception {
        ReplicationManager manager = new ReplicationManager();
        // With no rows in syscdrserver, replication is not set up, yet getServerDetails still
        // lists both servers as inactive and timed out.
        assertFalse(manager.isReplicationSetup());
        List<ServerDetails> none = cdrUtils.getServerDetails();
        assertEquals(2, none.size());
        assertEquals("Inactive", none.get(0).getStatus());
        assertEquals("Dropped/Timeout", none.get(1).getState());

        // Node 1 is in local state L and node 2 in state C, with its change time in epoch seconds.
        sql(NODE1, "insert into sysmaster:syscdrserver(servid, servername, servstate, connstate, connstatechange)"
            + " values (1, 'g_uccx_node_1_uccx', 'Active', 'L', 0), (2, 'g_uccx_node_2_uccx', 'Active', 'C', 1700000000)");
        assertTrue(manager.isReplicationSetup());
        List<ServerDetails> servers = cdrUtils.getServerDetails();
        assertEquals(2, servers.size());
        // The group name g_uccx_node_1_uccx is reported as the host uccx-node-1.
        assertEquals("uccx-node-1", servers.get(0).getServerName());
        assertEquals("Active", servers.get(1).getStatus());
        // Connection state C is reported as Connected.
        assertEquals("Connected", servers.get(1).getState());
        // Given one group, getOtherServerName returns the other.
        assertEquals("g_uccx_node_2_uccx", cdrUtils.getOtherServerName("g_uccx_node_1_uccx"));
    }

    /** The sessions open on the server of this connection, its own included. */
    private static int sessions(Connection con) throws Exception {
        // The count includes this connection's own session.
        try (Statement st = con.createStatement();
             ResultSet rs = st.executeQuery("select count(*) from information_schema.sessions")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /** The files of this process open on the node's uccx_ids.env. */
    private static long openEnvFiles() throws IOException {
        // /proc/self/fd lists this JVM's open descriptors as symbolic links; a descriptor closed
        // between the listing and the read throws and is skipped.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).endsWith("uccx_ids.env");
                } catch (IOException gone) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void connectionsAndTheEnvFileAreClosedAfterUse() throws Exception {
        try (Connection publisher = Servers.connect(NODE1, "")) {
            int open = sessions(publisher);
            assertFalse(cdrUtils.isReplicationSetup());
            // An unchanged count shows that the call closed every connection it opened on the
            // publisher.
            assertEquals(open, sessions(publisher));
            // no server on the publisher: the subscriber is asked in its stead
            assertEquals("Inactive", cdrUtils.getServerDetails().get(0).getStatus());
            assertEquals(open, sessions(publisher));
        }
        // Zero open descriptors on uccx_ids.env shows that reading the env file also closes it.
        assertEquals(0, openEnvFiles());
    }

    @Test
    public void unreachableServersAnswerAsOnAnSqlError() throws Exception {
        defineTemplate(NODE1);
        // the servers refuse the password that the store holds
        File home = dir.getRoot();
        // A copy of bootstrap.properties and an edited settings file, whose shadow.default entry
        // no longer holds the servers' password, go into the temporary home.
        Files.copy(new File(Home.root(), "bootstrap.properties").toPath(), new File(home, "bootstrap.properties").toPath());
        Files.writeString(new File(home, "standin.properties").toPath(),
            Files.readString(new File(Home.root(), "standin.properties").toPath()).replace("shadow.default=", "shadow.default=old"));
        // The override is cleared in finally so later tests use the normal home.
        System.setProperty("uccx.home", home.getPath());
        try {
            // Refused connections are treated like SQL errors: an empty map, false, an empty name,
            // false, a repair status of -3 and an empty check list.
            assertTrue(cdrUtils.getAllReplDetailsForTemplate(TEMPLATE, "uccx-node-1").isEmpty());
            assertFalse(cdrUtils.doesTemplateExist(TEMPLATE));
            assertEquals("", cdrUtils.getOtherServerName("g_uccx_node_1_uccx"));
            assertFalse(cdrUtils.isReplicationSetup());
            assertEquals(-3, cdrUtils.getRepairJobStatus(TEMPLATE));
            assertTrue(cdrUtils.getCdrCheckDetails("uccx-node-1", TEMPLATE).isEmpty());
        } finally {
            System.clearProperty("uccx.home");
        }
    }

    @Test
    public void templatesAndPublicationsAreFoundByTheirMaster() throws Exception {
        assertFalse(cdrUtils.doesTemplateExist(TEMPLATE));
        // no template: a publication check says 1, a subscription check 0
        assertEquals(1, cdrUtils.doesPublicationExist(0, TEMPLATE, "uccx-node-2"));
        assertEquals(0, cdrUtils.doesPublicationExist(1, TEMPLATE, "uccx-node-1"));

        // The template is defined on NODE1 only, with node 1's group as master.
        defineTemplate(NODE1);
        assertTrue(cdrUtils.doesTemplateExist(TEMPLATE));
        // With the template, check 0 answers 1 for uccx-node-1 and 0 for uccx-node-2, and check 1
        // answers the reverse.
        assertEquals(1, cdrUtils.doesPublicationExist(0, TEMPLATE, "uccx-node-1"));
        assertEquals(0, cdrUtils.doesPublicationExist(0, TEMPLATE, "uccx-node-2"));
        assertEquals(1, cdrUtils.doesPublicationExist(1, TEMPLATE, "uccx-node-2"));
        assertEquals(0, cdrUtils.doesPublicationExist(1, TEMPLATE, "uccx-node-1"));

        // The map is keyed by replicate id, 10 for agent and 11 for contact.
        Map<Integer, ReplicateDetails> replicates = cdrUtils.getAllReplDetailsForTemplate(TEMPLATE, "uccx-node-1");
        assertEquals(2, replicates.size());
        assertTrue(replicates.get(10).isActive());
        assertFalse(replicates.get(11).isActive());
        assertEquals("contact", replicates.get(11).getTable());

        Publisher publisher = new ReplicationManager().getPublisher("uccx-node-1", "CRS Historical Datastore");
        assertEquals(1, publisher.doesPublicationExist());
        assertEquals(1, publisher.doesSubscriptionExist("uccx-node-2"));
        // The publication agent status is 0, and the retention period reads 2 before it is set to
        // 5.
        assertEquals(0, publisher.getPublicationAgtStatus());
        assertEquals(2, publisher.getRetentionPeriod());
        assertTrue(publisher.setRetentionValue(5));
        // Once every replicate is marked inactive, the subscription status for node 2 is 4.
        sql(NODE1, "update sysmaster:syscdrrepl set replstate = 'Inactive'");
        assertEquals(4, publisher.getSubscriptionAgtStatus("uccx-node-2"));
    }

    @Test
    public void aSingleDatastoreAnswersFromItsPrimary() throws Exception {
        defineTemplate(NODE1);
        // Moves the template's master to node 2's group.
        sql(NODE1, "update syscdr:mastered_replicates set tabserver = 'g_uccx_node_2_uccx'");
        File written = new File(Home.var(), "bootstrap.properties");
        // The written bootstrap disables the historical datastore that is not primary, which
        // leaves the primary as the only one.
        Files.writeString(written.toPath(), Files.readString(new File(Home.root(), "bootstrap.properties").toPath())
            .replace("Historical Datastore|enabled=true|primary=false", "Historical Datastore|enabled=false|primary=false"));
        try {
            // the template's master is another server, but the primary alone answers
            assertEquals(1, new ReplicationManager().getPublisher("uccx-node-1", "CRS Historical Datastore").doesPublicationExist());
        } finally {
            // Deleting the written file restores the normal bootstrap for later tests.
            written.delete();
        }
    }

    @Test
    public void checksRepairsAndHistoryAreReadFromTheServers() throws Exception {
        defineTemplate(NODE1);
        defineTemplate(NODE2);
        // The check rows exist only on NODE2: contact with status F and agent with status C.
        sql(NODE2, "insert into syscdr:replcheck_stat(replcheck_name, replcheck_replname, replcheck_start_time,"
            + " replcheck_end_time, replcheck_numrows, replcheck_rows_processed, replcheck_status) values"
            + " ('rep_template_db_cra', 'template_db_cra_contact', '2026-12-01 10:00:00', '2026-12-01 10:00:05', 7, 7, 'F'),"
            + " ('rep_template_db_cra', 'template_db_cra_agent', '2026-12-01 10:00:00', '2026-12-01 10:00:03', 5, 5, 'C')");
        Publisher publisher = new ReplicationManager().getPublisher("uccx-node-1", "CRS Historical Datastore");
        // Agent comes first although contact was inserted first; C reads as Completed and F as
        // "Completed, but inconsistent".
        List<CdrCheckDetails> checks = publisher.getCdrCheckOutput();
        assertEquals(2, checks.size());
        assertEquals("agent", checks.get(0).getTableName());
        assertEquals("Completed", checks.get(0).getStatus());
        assertEquals("7", checks.get(1).getRows());
        assertEquals("Completed, but inconsistent", checks.get(1).getStatus());
        // One inconsistent check gives repair status 4, and a check in state R gives 1.
        assertEquals(4, cdrUtils.getRepairJobStatus(TEMPLATE));
        sql(NODE2, "update syscdr:replcheck_stat set replcheck_status = 'R' where replcheck_replname = 'template_db_cra_agent'");
        assertEquals(1, publisher.getRepairJobStatus(TEMPLATE));

        // Without latency rows the last action is an empty string.
        assertEquals("", publisher.getLastAction("uccx-node-1"));
        sql(NODE1, "insert into sysmaster:syscdrlatency(source, replid, txncnt, inserts, deletes, updates,"
            + " last_tgt_apply, last_src_apply) values ('g_uccx_node_2_uccx', 10, 3, 2, 0, 1, 1700000000, 1699999990),"
            + " ('g_uccx_node_2_uccx', 99, 1, 1, 0, 0, 1800000000, 1800000000)");
        // getLastHistory returns both latency rows, but getHistoryDetails keeps only replicate 10,
        // the one that belongs to the template.
        assertEquals(2, cdrUtils.getLastHistory("uccx-node-1").size());
        List<CdrReceiveQueueDetails> history = publisher.getHistoryDetails("uccx-node-1");
        assertEquals(1, history.size());
        assertEquals("agent", history.get(0).getReplTableName());
        // The last action is the apply time of replicate 10, 1700000000 seconds, or 1700000000000
        // ms, formatted by DateFormat.getInstance. The later time of replicate 99 is ignored.
        assertEquals(java.text.DateFormat.getInstance().format(new java.util.Date(1700000000000L)),
                     publisher.getLastAction("uccx-node-1"));
        // Node 2 has no subscription errors, so the answer is null, not an empty value.
        assertNull(publisher.getSubscriptionErrors("uccx-node-2"));
    }
}
