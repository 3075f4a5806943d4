/*
 * Exercises DataSource against a live database server, one source per test, and observes it
 * through isReachable and isBeingRepaired. Each test builds its source with dataSource, calls init
 * before asking for connections, and ends with destroy. Before every test the whole server is
 * emptied, so tables made by one test never reach another. Between them the tests cover unpooled
 * use, pooled reuse, repair after the pool's underlying connection is lost, how destroy drains the
 * pool, how SQL errors reach callers and start a repair, and init failing over a lost connection,
 * a dropped database or an unknown server.
 */
package com.cisco.database.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import com.cisco.log.Log;

import org.junit.Before;
import org.junit.Test;

import standin.Home;

/** DataSource over DBConnection, on the sample's uccx-node-1. */
public class DataSourceTest {

    /**
     * Opens the server uccx_node_1_uccx through the driver class's open method and drops every
     * object, so the contact table and the db_cra schema are absent when each test starts.
     */
    @Before
    public void cleanServer() throws Exception {
        try (Connection con = com.informix.jdbc.IfxDriver.open("uccx_node_1_uccx", null)) {
            con.createStatement().execute("DROP ALL OBJECTS");
        }
    }

    /**
     * Most tests use this source, on host uccx-node-1 with database db_cra.
     */
    private static DataSource dataSource(boolean pooled) {
        return dataSource(pooled, "uccx-node-1", "db_cra");
    }

    private static DataSource dataSource(boolean pooled, String host, String database) {
        Properties settings = Home.settings();
        return new DataSource(pooled, "jdbc:informix-sqli://" + host + ":1504/" + database, "com.informix.jdbc.IfxDriver",
            database, settings.getProperty("informix.user"), settings.getProperty("informix.password"),
            database, null, 2, 4, host, Log.getLog("LIB_DATABASE"), 1);
    }

    /**
     * Reads the name from the first row of contact; the result of rs.next is not checked, so the
     * table must already hold a row.
     */
    private static String contact(Connection con) throws Exception {
        ResultSet rs = con.createStatement().executeQuery("select name from contact");
        rs.next();
        return rs.getString(1);
    }

    /**
     * Without a pool, a row written through one connection must be readable through the next one.
     * The source must stay reachable until destroy and report unreachable after it.
     */
    @Test
    public void unpooledConnectionsWorkInTheDefaultDatabase() throws Exception {
        DataSource ds = dataSource(false);
        try {
            ds.getConnection();
            // fail throws an AssertionError, which catch (Exception) does not catch, so the test
            // fails if getConnection returns before init.
            fail("a data source refuses before init");
        } catch (Exception expected) {
        }
        ds.init();
        try (Connection con = ds.getConnection()) {
            con.createStatement().execute("create table contact(name varchar(10))");
            con.createStatement().execute("insert into contact values ('ann')");
        }
        try (Connection again = ds.getConnection()) {
            assertEquals("ann", contact(again));
        }
        assertTrue(ds.isReachable());
        ds.destroy(1000);
        assertFalse(ds.isReachable());
    }

    /** Closes the pooled connection's real one under the pool, then waits for the repair. */
    private static void loseAndAwaitRepair(DataSource ds, Connection con) throws Exception {
        // unwrap reaches the driver's connection under the pool's wrapper, so closing it leaves
        // the pool holding a dead connection.
        con.unwrap(Connection.class).close();
        con.close();
        try {
            // The first request after the loss must fail; this is what puts the source into
            // repair.
            ds.getConnection();
            fail("the pool's connection is lost");
        } catch (Exception expected) {
        }
        // Polls at most 50 times, 100 ms apart (about five seconds), and returns even if the
        // source never becomes reachable, leaving that to the caller's assertions.
        for (int i = 0; i < 50 && !ds.isReachable(); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void lostPooledConnectionIsRepaired() throws Exception {
        DataSource ds = dataSource(true);
        ds.init();
        Connection con = ds.getConnection();
        con.createStatement().execute("create table contact(name varchar(10))");
        con.createStatement().execute("insert into contact values ('bob')");
        // Switches the session to sysmaster before the connection goes back to the pool; the read
        // of contact below only finds bob if the pool returns the connection to db_cra.
        con.createStatement().execute("database sysmaster");
        con.close();
        // the pool hands the same connection out again, switched back to the default database
        con = ds.getConnection();
        assertEquals("bob", contact(con));
        loseAndAwaitRepair(ds, con);
        // Once the source is reachable again, the repair has to be over.
        assertFalse(ds.isBeingRepaired());
        try (Connection repaired = ds.getConnection()) {
            assertEquals("bob", contact(repaired));
        }
        ds.destroy(1000);
    }

    @Test
    public void lostPooledConnectionOfASourceWithoutDefaultDatabaseIsRepaired() throws Exception {
        // With an empty database the URL ends at ":1504/", and repair still has to make the source
        // reachable.
        DataSource ds = dataSource(true, "uccx-node-1", "");
        ds.init();
        Connection con = ds.getConnection();
        loseAndAwaitRepair(ds, con);
        assertTrue(ds.isReachable());
        ds.destroy(1000);
    }

    @Test
    public void destroyDrainsAnIdleConnectionAheadOfOneInUse() throws Exception {
        DataSource ds = dataSource(true);
        ds.init();
        Connection idle = ds.getConnection();
        Connection inUse = ds.getConnection();
        // Returning the idle connection to the pool while the other stays borrowed gives destroy
        // one connection to drain at once and one to drain later.
        idle.close();
        // two drain passes, the second after the idle connection is gone
        ds.destroy(1500);
        // inUse is closed only after destroy has returned, and the source must still end up
        // unreachable.
        inUse.close();
        assertFalse(ds.isReachable());
    }

    @Test
    public void sqlErrorsReachThePoolsCallersAndAFailedDatabaseStatementStartsTheRepair() throws Exception {
        DataSource ds = dataSource(true);
        ds.init();
        Connection con = ds.getConnection();
        try {
            // The pooled connection has to pass the driver's SQLException through to the caller,
            // not wrap it or swallow it.
            con.prepareStatement("select * from nosuchtable");
            fail("no such table");
        } catch (SQLException expected) {
        }
        // Dropping the db_cra schema removes the source's default database from under the pool.
        con.createStatement().execute("drop schema db_cra cascade");
        con.close();
        try {
            ds.getConnection();
            fail("the default database is gone");
        } catch (SQLException expected) {
        }
        // The failed request for a connection must leave the source being repaired.
        assertTrue(ds.isBeingRepaired());
        ds.destroy(1000);
    }

    @Test
    public void initAgainFailsOverALostConnectionOrDatabaseAndKeepsNoConnection() throws Exception {
        // the pool's connection lost: the pool's own SQLException, which has no SQL state
        DataSource ds = dataSource(true);
        ds.init();
        Connection con = ds.getConnection();
        // The same loss as in loseAndAwaitRepair, except that init is called again instead of
        // waiting for the repair.
        con.unwrap(Connection.class).close();
        con.close();
        try {
            ds.init();
            fail("the pool's connection is lost");
        } catch (SQLException expected) {
        }
        assertTrue(ds.isBeingRepaired());
        ds.destroy(1000);

        // the default database gone: the pool's connection goes back to the pool and is closed with it
        ds = dataSource(true);
        ds.init();
        con = ds.getConnection();
        // The underlying connection is kept so the test can check, after destroy, that the pool
        // closed it.
        Connection real = con.unwrap(Connection.class);
        con.createStatement().execute("drop schema db_cra cascade");
        con.close();
        try {
            ds.init();
            fail("the default database is gone");
        } catch (SQLException expected) {
        }
        assertTrue(ds.isBeingRepaired());
        ds.destroy(1000);
        // Shows that the connection returned after the failed init stayed in the pool and was
        // closed by destroy.
        assertTrue(real.isClosed());
    }

    @Test
    public void initFailsForAnUnknownServerOrDatabase() throws Exception {
        // One source whose host cannot be reached and one whose database does not exist on a
        // server that can be.
        for (DataSource ds : new DataSource[] {dataSource(false, "no-such-host", "db_cra"),
                dataSource(false, "uccx-node-1", "nosuchdb")}) {
            try {
                ds.init();
                fail("init of " + ds);
            } catch (Exception expected) {
            }
            // A failed init leaves the source unreachable and already being repaired, and destroy
            // must still be callable.
            assertFalse(ds.isReachable());
            assertTrue(ds.isBeingRepaired());
            ds.destroy(1000);
        }
    }
}
