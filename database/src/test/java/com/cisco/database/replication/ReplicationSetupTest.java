/*
 * Runs the replication manager, its publisher, the cdr listing helpers and two command-line
 * programs against two database servers, then checks what cdr lists, what the programs print and
 * the rows that reach node 2. Before each test the servers are emptied and node 1's
 * db_cra_repository gets two tables holding three rows in all. A connection to each server stays
 * open for the whole test. Most tests define the replication servers before anything else, because
 * publications, templates, checks and restarts act on them.
 */
package com.cisco.database.replication;

import static com.cisco.database.test.Servers.NODE1;
import static com.cisco.database.test.Servers.NODE2;
import static com.cisco.database.test.Servers.queryOne;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.cisco.database.replication.test.ReplicationTest;
import com.cisco.database.replication.test.TestCdrUtils;
import com.cisco.database.test.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.Home;

/**
 * Replication set-up through the platform's scripts and Informix's cdr (the stand-ins of
 * stubs/bin): servers, templates, checks, and the two programs that drive them.
 */
public class ReplicationSetupTest {
    /**
     * Datastore name given to the publisher and the programs; the assertions show that it maps to
     * the template in TEMPLATE.
     */
    private static final String DS = "CRS Repository Datastore";
    private static final String TEMPLATE = "template_db_cra_repository";
    /**
     * Subscriber hosts passed to enable, disable, switchPublisher and reinitialize.
     */
    private static final String[] SUB = {"uccx-node-2"};
    private final IDSReplicationManager manager;
    private final CdrUtils cdr = new CdrUtils();

    /**
     * JUnit 4 builds a new instance for each test, so every test gets its own manager, CdrUtils
     * and list of open connections.
     */
    public ReplicationSetupTest() throws Exception {
        manager = new IDSReplicationManager();
    }

    /** Both servers stay open here while the scripts run, as running database servers would. */
    private final List<Connection> open = new ArrayList<>();

    @Before
    public void cleanServers() throws Exception {
        // Empties both servers first, so templates, replicates and tables left by an earlier test
        // cannot change the counts asserted here.
        Servers.clean();
        // An empty database name connects to the server without opening any database.
        open.add(Servers.connect(NODE1, ""));
        open.add(Servers.connect(NODE2, ""));
        // Only node 1 gets these rows: two in documentsfiletbl and one in promptsfiletbl. Node 2
        // sees them only through enable or a check with merge.
        sql(NODE1, "db_cra_repository", "create table documentsfiletbl(filename varchar(40), cdrtime int)",
            "create table promptsfiletbl(filename varchar(40), cdrtime int)",
            "insert into documentsfiletbl values ('a.doc', 1), ('b.doc', 2)",
            "insert into promptsfiletbl values ('hello.wav', 3)");
    }

    @After
    public void closeServers() throws Exception {
        // Closes only the connections opened in cleanServers; sql and count close their own.
        for (Connection con : open) {
            con.close();
        }
    }

    /**
     * Opens a new connection on the given database for each call and runs the statements in order;
     * the first one that fails throws and the rest do not run.
     */
    private static void sql(String server, String db, String... statements) throws Exception {
        try (Connection con = Servers.connect(server, db); Statement st = con.createStatement()) {
            for (String statement : statements) {
                st.execute(statement);
            }
        }
    }

    /**
     * The table text is appended to the query as it stands, so callers can prefix a database and
     * add a where clause. count(*) always returns one row, so the parse never sees null.
     */
    private static int count(String server, String table) throws Exception {
        return Integer.parseInt(queryOne(server, "select count(*) from " + table));
    }

    /** Runs a script of stubs/bin as the user would; returns its exit code. */
    private static int script(String... command) throws Exception {
        // Overwrites the first element of the caller's array with the script's path under the
        // root's bin directory; varargs callers get a new array on each call.
        command[0] = new File(Home.root(), "bin/" + command[0]).getPath();
        // Output is merged with errors and discarded, so the child never blocks on a full pipe;
        // waitFor blocks until it exits and returns its exit code.
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .start().waitFor();
    }

    /** What a program prints, its errors included. */
    private static String run(Runnable program) {
        // Both streams are saved so the finally block can restore them even when the program
        // throws.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        // Must follow setOut: System.out is already the buffer's stream here, so errors and output
        // interleave in one buffer.
        System.setErr(System.out);
        try {
            program.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return bytes.toString();
    }

    private static void assertActiveAndConnected(List<ServerDetails> servers) {
        // Exactly two servers, node 1 and node 2, each Active and Connected.
        assertEquals(2, servers.size());
        for (ServerDetails server : servers) {
            assertEquals("Active", server.getStatus());
            assertEquals("Connected", server.getState());
        }
    }

    @Test
    public void serversAreDefinedAndTornDownWithTheirSyncTables() throws Exception {
        assertTrue(manager.defineReplicationServers());
        assertTrue(manager.isReplicationSetup());
        assertActiveAndConnected(cdr.getServerDetails());
        assertEquals("g_uccx_node_2_uccx", cdr.getOtherServerName("g_uccx_node_1_uccx"));
        // The select would fail if latestsynchedtime were missing on node 2; a null result means
        // the table exists with no datesynched set.
        assertNull(queryOne(NODE2, "select datesynched from db_cra_repository:latestsynchedtime"));

        assertTrue(manager.deleteReplicationServers());
        assertFalse(manager.isReplicationSetup());
        // Index 1 is node 2 in the listing, which is still listed, now as Inactive.
        assertEquals("Inactive", cdr.getServerDetails().get(1).getStatus());
        assertEquals("0", queryOne(NODE2, "select count(*) from information_schema.tables"
            + " where table_name = 'latestsynchedtime'"));
        // With the servers deleted, creating the sync table fails.
        assertFalse(manager.runLastSyncTimeSql("create"));
    }

    @Test
    public void replicationConfigTakesOnlyAddressesOfTheCluster() throws Exception {
        assertTrue(manager.updateIdsReplicationConfig("127.0.0.2"));
        // Accepting the address rewrites sqlhosts.uccx with node 2's entry first.
        assertTrue(Files.readString(new File(Home.var(), "sqlhosts.uccx").toPath()).startsWith("uccx_node_2_uccx "));
        // The second address is refused, and the call returns false.
        assertFalse(manager.updateIdsReplicationConfig("10.9.9.9"));
    }

    @Test
    public void replicationTestAddsChecksAndDropsThePublication() throws Exception {
        manager.defineReplicationServers();
        String out = run(() -> ReplicationTest.main(new String[] {"uccx-node-1", "uccxuser", "changeme1", DS, "addPublication"}));
        assertTrue(out, out.contains("Succesfully executed addPublication"));
        assertTrue(cdr.doesTemplateExist(TEMPLATE));
        // the template's replicates reach the other server, which gets the tables
        assertEquals(3, count(NODE2, "sysmaster:syscdrrepl where replstate = 'Active'"));
        // The publication creates the table on node 2 but copies none of node 1's rows.
        assertEquals(0, count(NODE2, "db_cra_repository:promptsfiletbl"));

        out = run(() -> ReplicationTest.main(new String[] {"uccx-node-1", "u", "p", DS, "doesSubscriptionExist", "uccx-node-2"}));
        assertTrue(out, out.contains("Subscription was found"));
        out = run(() -> ReplicationTest.main(new String[] {"uccx-node-1", "u", "p", DS, "dropPublication"}));
        assertTrue(out, out.contains("Succesfully executed dropPublication"));
        assertFalse(cdr.doesTemplateExist(TEMPLATE));
        assertEquals(0, count(NODE2, "sysmaster:syscdrrepl"));

        // The template is already gone, so a second drop is reported as failed.
        out = run(() -> ReplicationTest.main(new String[] {"uccx-node-1", "u", "p", DS, "dropPublication"}));
        assertTrue(out, out.contains("Failed to execute dropPublication"));
        // Without the subscriber argument the program prints its usage and runs nothing.
        out = run(() -> ReplicationTest.main(new String[] {"uccx-node-1", "u", "p", DS, "addSubscription"}));
        assertTrue(out, out.contains("Usage:") && out.contains("Missing Argument, {subscriberhostname}")
            && !out.contains("executed"));
    }

    @Test
    public void aPublicationNeedsTheServersDefined() throws Exception {
        Publisher publisher = manager.getPublisher("uccx-node-1", DS);
        // The publisher is fetched before the servers exist. The same object succeeds once they
        // are defined, so it checks the servers when addPublication runs, not when getPublisher is
        // called.
        assertFalse(publisher.addPublication());
        manager.defineReplicationServers();
        assertTrue(publisher.addPublication());
        // adding it again replaces it
        assertTrue(publisher.addPublication());
        // After two adds there is still one replicate set with three replicates, not six.
        assertEquals(1, count(NODE2, "sysmaster:syscdrreplset"));
        assertEquals(3, count(NODE2, "sysmaster:syscdrrepl"));
    }

    @Test
    public void enableSynchronizesTheSubscriberAndDisableDropsThePublication() throws Exception {
        manager.defineReplicationServers();
        // Node 2 gets a.doc, which node 1 also has, and stale.doc, which only node 2 has.
        sql(NODE2, "db_cra_repository", "create table documentsfiletbl(filename varchar(40), cdrtime int)",
            "insert into documentsfiletbl values ('a.doc', 1), ('stale.doc', 9)");
        assertTrue(manager.enable("uccx-node-1", DS, SUB));
        // cdrtime below 3 picks a.doc and b.doc; with the total of 2 on the next line, this shows
        // stale.doc was removed and b.doc copied.
        assertEquals("2", queryOne(NODE2, "select count(*) from db_cra_repository:documentsfiletbl where cdrtime < 3"));
        assertEquals(2, count(NODE2, "db_cra_repository:documentsfiletbl"));
        assertEquals(1, count(NODE2, "db_cra_repository:promptsfiletbl"));
        // After enable, every table's check reports Completed; the table name is the assertion
        // message.
        for (CdrCheckDetails check : manager.getPublisher("uccx-node-1", DS).getCdrCheckOutput()) {
            assertEquals(check.getTableName(), "Completed", check.getStatus());
        }

        assertTrue(manager.disable("uccx-node-1", DS, SUB));
        assertFalse(cdr.doesTemplateExist(TEMPLATE));
        // A second disable with no subscribers still succeeds, though the template is already
        // dropped.
        assertTrue(manager.disable("uccx-node-1", DS, null));
    }

    @Test
    public void switchingThePublisherRecreatesTheTemplateAndAResetWithoutSubscribersDropsIt() throws Exception {
        manager.defineReplicationServers();
        // A null old publisher still creates the template.
        assertTrue(manager.switchPublisher("uccx-node-1", null, DS, SUB));
        assertTrue(cdr.doesTemplateExist(TEMPLATE));
        // Naming the same host as old and new publisher keeps the template.
        assertTrue(manager.switchPublisher("uccx-node-1", "uccx-node-1", DS, SUB));
        assertTrue(cdr.doesTemplateExist(TEMPLATE));
        assertTrue(manager.resetPubSubModel("uccx-node-1", DS, null));
        assertFalse(cdr.doesTemplateExist(TEMPLATE));
    }

    @Test
    public void restartAndCleanStartBringTheServersBack() throws Exception {
        // Before the servers are defined, there is nothing to restart.
        assertFalse(manager.doRestartReplication());
        manager.defineReplicationServers();
        // Stops only node 2's connection; its state then reads Dropped/Timeout in node 1's
        // listing.
        assertEquals(0, script("cdr", "stop", "-c", "g_uccx_node_2_uccx"));
        assertEquals("Dropped/Timeout", cdr.getServerDetails().get(1).getState());
        assertTrue(manager.doRestartReplication());
        assertActiveAndConnected(cdr.getServerDetails());

        // Without a server name, cdr stops replication on the local server, listed first.
        assertEquals(0, script("cdr", "stop"));
        assertEquals("Inactive", cdr.getServerDetails().get(0).getStatus());
        assertTrue(manager.doCleanStartOnServer("uccx-node-1"));
        assertActiveAndConnected(cdr.getServerDetails());
        // The clean start leaves no template; reinitialize builds it again.
        assertTrue(manager.reinitialize("uccx-node-1", DS, SUB));
        assertTrue(cdr.doesTemplateExist(TEMPLATE));
    }

    @Test
    public void testCdrUtilsRunsOnTheListingsOfCdr() throws Exception {
        manager.defineReplicationServers();
        // db_cra.agent exists only on node 1 with two rows, so node 2's count of 2 at the end can
        // only come from the check with merge.
        sql(NODE1, "db_cra", "create table agent(id int, cdrtime int)", "insert into agent values (1, 1), (2, 2)");
        assertTrue(manager.getPublisher("uccx-node-1", DS).addPublication());
        // The historical datastore maps to template_db_cra, as the program's output shows.
        assertTrue(manager.getPublisher("uccx-node-1", "CRS Historical Datastore").addPublication());
        // TestCdrUtils prints the local host name as source server, so the expected lines are
        // built from it.
        String host = java.net.InetAddress.getLocalHost().getHostName();

        String out = run(() -> TestCdrUtils.main(new String[0]));
        assertTrue(out, out.contains("Check getServerDetails  : size(): > 0 is success:  2"));
        assertTrue(out, out.contains(" doesTemplateExist for template : template_db_cra : true"));
        assertTrue(out, out.contains(" doesTemplateExist for template : template_fcrsvr : false"));
        assertTrue(out, out.contains("Check getAllReplDetailsForTemplate  : template_db_cra_repository size(): > 0 is success: 3"));
        assertTrue(out, out.contains("Check stopAllReplicatesForTemplateOnServer  : template_db_cra sourceServer : " + host
            + " targetServer : null result : true"));
        // The agent replicate is listed as inactive after the program stops it and active after it
        // starts again; both lines must appear.
        assertTrue(out, out.contains("Repl Name : template_db_cra_g_uccx_node_1_uccx_agent Is Active:  false"));
        assertTrue(out, out.contains("Repl Name : template_db_cra_g_uccx_node_1_uccx_agent Is Active:  true"));
        assertTrue(out, out.contains("template_db_cra_repository using Server : " + host + ": result : true"));
        assertTrue(out, out.contains("Check whether template_db_cra are deleted or not: if false deleted : false"));
        assertTrue(out, out.contains("Check whether template_db_cra_repository are created or not: if true created: true"));
        assertTrue(out, out.contains("Check if isRepairJobCompleted  for template_db_cra: true"));
        // the check with merge has brought node 1's rows to node 2
        assertEquals(2, count(NODE2, "db_cra:agent"));
        assertEquals(2, count(NODE2, "db_cra_repository:documentsfiletbl"));
    }

    @Test
    public void testCdrUtilsRunsWhenTheFirstTemplateHasNoReplicates() throws Exception {
        manager.defineReplicationServers();
        assertTrue(manager.getPublisher("uccx-node-1", DS).addPublication());

        String out = run(() -> TestCdrUtils.main(new String[0]));
        // The first template has no replicates, yet the program goes on to list the second.
        assertTrue(out, out.contains("Check getAllReplDetailsForTemplate  : template_db_cra size(): > 0 is success: 0"));
        assertTrue(out, out.contains("Check getAllReplDetailsForTemplate  : template_db_cra_repository size(): > 0 is success: 3"));
    }

    @Test
    public void testCdrUtilsTakesEachRowOfTheListings() throws Exception {
        manager.defineReplicationServers();
        sql(NODE1, "db_cra", "create table agent(id int, cdrtime int)");
        assertTrue(manager.getPublisher("uccx-node-1", "CRS Historical Datastore").addPublication());
        TestCdrUtils cdrUtils = new TestCdrUtils();

        // the one replicate of template_db_cra is published by node 1 and subscribed by node 2
        assertEquals(1, cdrUtils.doesPublicationExist(0, "template_db_cra", "uccx-node-1"));
        // The first argument is 0 for node 1 and 1 for node 2; each call finds the one replicate.
        assertEquals(1, cdrUtils.doesPublicationExist(1, "template_db_cra", "uccx-node-2"));

        // node 2's connection has not changed since it was defined: no time in its row
        sql(NODE1, "", "update sysmaster:syscdrserver set connstatechange = null where servid = 2");
        List<ServerDetails> servers = cdrUtils.getServerDetails();
        assertEquals(2, servers.size());
        assertEquals("g_uccx_node_2_uccx", servers.get(1).getServerName());

        // an error whose text takes two lines
        sql(NODE1, "", "insert into syscdr:cdrerror values ('g_uccx_node_1_uccx', 1, 1700000000, -268,"
            + " 'Unique constraint violated' || char(10) || 'in table agent', 'N')");
        List<CdrErrorDetails> errors = cdrUtils.getCdrErrorDetails("uccx-node-1");
        assertEquals(1, errors.size());
        assertEquals("g_uccx_node_1_uccx:1", errors.get(0).getServerSeqNum());

        // node 1 has received a replicate from node 2 whose source has committed nothing yet
        sql(NODE1, "", "insert into sysmaster:syscdrlatency values ('g_uccx_node_2_uccx', 65537, 2, 2, 0, 0, 1700000000, 1700000000),"
            + " ('g_uccx_node_2_uccx', 65538, 0, 0, 0, 0, null, null)");
        Map<String, CdrReceiveQueueDetails> history = cdrUtils.getLastHistory("uccx-node-1");
        assertEquals(1, history.size());
        assertEquals(Integer.valueOf(65537), history.get("65537").getReplId());
    }

    /**
     * The timeout fails the test instead of letting it hang if the listing is not read while cdr
     * writes it.
     */
    @Test(timeout = 60000)
    public void testCdrUtilsReadsAReplicateListingLargerThanThePipe() throws Exception {
        manager.defineReplicationServers();
        String[] tables = new String[400];
        for (int i = 0; i < tables.length; i++) {
            tables[i] = "create table agentstatedetail" + i + "(id int, cdrtime int)";
        }
        sql(NODE1, "db_cra", tables);
        // The script defines the template directly, so all 400 tables join it in one listing.
        assertEquals(0, script("cdr", "define", "template", "template_db_cra", "-d", "db_cra"));
        // the tables and latestsynchedtime
        assertEquals(401, new TestCdrUtils().getAllReplDetailsForTemplate("template_db_cra", "uccx-node-1").size());
    }
}
