/*
 * Runs UpdateLatestSynchedTime.start against both servers and checks which database's
 * latestsynchedtime table gets stamped. replicatedTables registers three replicates, including the
 * one for latestsynchedtime, and creates the tables on one server. agent gets the same two rows on
 * each server and script gets a chosen number of rows, so only db_cra_repository can differ
 * between the nodes. The outcome is read back through SQL, together with what start writes to
 * standard error.
 */
package com.cisco.database.replication;

import static com.cisco.database.test.Servers.NODE1;
import static com.cisco.database.test.Servers.NODE2;
import static com.cisco.database.test.Servers.queryOne;
import static com.cisco.database.test.Servers.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import com.cisco.database.test.Servers;

import org.junit.Before;
import org.junit.Test;

public class UpdateLatestSynchedTimeTest {

    /**
     * Taken before and after start to show that it leaves no session open.
     */
    private static final String SESSIONS = "select count(*) from information_schema.sessions";

    @Before
    public void cleanServers() throws Exception {
        Servers.clean();
    }

    /** db_cra.agent and db_cra_repository.script replicated, with rows older than ten minutes. */
    private static void replicatedTables(String server, int scriptRows) throws Exception {
        // Every statement runs on one connection opened on db_cra; the tables are named with their
        // database, so each lands in the database given.
        sql(server,
            "insert into syscdr:templatetables(templatename, database, table, repname, replid) values"
                + " ('template_db_cra', 'db_cra', 'agent', 'template_db_cra_agent', 10),"
                + " ('template_db_cra', 'db_cra', 'latestsynchedtime', 'template_db_cra_latestsynchedtime', 11),"
                + " ('template_db_cra_repository', 'db_cra_repository', 'script', 'template_db_cra_repository_script', 12)",
            "create table db_cra:agent(id int, cdrtime int)",
            "create table db_cra:latestsynchedtime(datesynched varchar(20))",
            "insert into db_cra:agent values (1, 1000), (2, 2000)",
            "database db_cra_repository",
            "create table db_cra_repository:script(id int, cdrtime int)",
            "create table db_cra_repository:latestsynchedtime(datesynched varchar(20))");
        // One connection for each row, so scriptRows sets exactly how many rows script gets.
        for (int i = 0; i < scriptRows; i++) {
            sql(server, "insert into db_cra_repository:script values (" + i + ", null)");
        }
    }

    @Test
    public void stampsOnlyTheDatabaseWhoseTablesAreInSync() throws Exception {
        replicatedTables(NODE1, 2);
        // Node 1 gets two script rows and node 2 one, so db_cra matches and db_cra_repository does
        // not.
        replicatedTables(NODE2, 1);
        String sessionsBefore = queryOne(NODE1, SESSIONS);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is captured to find the not-in-sync message and restored in finally.
        System.setErr(new PrintStream(log, true));
        try {
            new UpdateLatestSynchedTime().start();
        } finally {
            System.setErr(err);
        }
        assertNotNull(queryOne(NODE1, "select datesynched from db_cra:latestsynchedtime"));
        assertNull(queryOne(NODE2, "select datesynched from db_cra:latestsynchedtime"));
        assertNull(queryOne(NODE1, "select datesynched from db_cra_repository:latestsynchedtime"));
        assertTrue(log.toString(), log.toString().contains("DB_NOT_IN_SYNC: Database is not in sync on both nodes"));
        // Exactly one row: stamping db_cra adds a single row.
        assertEquals("1", queryOne(NODE1, "select count(*) from db_cra:latestsynchedtime"));
        // the connections of the sync queries are closed
        assertEquals(sessionsBefore, queryOne(NODE1, SESSIONS));
    }

    @Test
    public void aFailedSyncQueryOnTheOtherNodeStampsNothing() throws Exception {
        // Node 2 has none of these tables, so its sync query fails; start returns without throwing
        // and stamps nothing.
        replicatedTables(NODE1, 1);
        new UpdateLatestSynchedTime().start();
        assertNull(queryOne(NODE1, "select datesynched from db_cra:latestsynchedtime"));
    }
}
