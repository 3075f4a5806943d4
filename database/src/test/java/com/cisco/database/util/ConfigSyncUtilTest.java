/*
 * Runs ConfigSyncUtil's config sync and checks node 2's tables afterwards. Before each test both
 * servers are emptied. Node 1 gets resource with two rows and team with one; node 2 gets only
 * resource, holding a row that node 1 lacks. The tests cover a full sync, a sync of a named list,
 * and a list with an unknown table.
 */
package com.cisco.database.util;

import static com.cisco.database.test.Servers.NODE1;
import static com.cisco.database.test.Servers.NODE2;
import static com.cisco.database.test.Servers.queryOne;
import static com.cisco.database.test.Servers.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.database.test.Servers;

import org.junit.Before;
import org.junit.Test;

/**
 * The config sync through /opt/cisco/uccx/bin/synctable.sh, linked to the stand-in of stubs/bin
 * (see README): db_cra tables go from the DB publisher's server (node 1) to the others.
 */
public class ConfigSyncUtilTest {
    /**
     * getInstance supplies the object, so all tests use what it returns.
     */
    private final ConfigSyncUtil sync = ConfigSyncUtil.getInstance();

    @Before
    public void cleanServers() throws Exception {
        Servers.clean();
        sql(NODE1, "create table resource(id int, name varchar(20))", "insert into resource values (1, 'ann'), (2, 'bob')",
            "create table team(id int)", "insert into team values (7)");
        sql(NODE2, "create table resource(id int, name varchar(20))", "insert into resource values (3, 'old')");
    }

    @Test
    public void syncConfigCopiesEveryTableOfThePublisher() throws Exception {
        sync.syncConfig();
        assertEquals("2", queryOne(NODE2, "select count(*) from resource where id < 3"));
        // Node 2's own row is gone, so the copy replaces the table's rows rather than merging
        // them.
        assertEquals("0", queryOne(NODE2, "select count(*) from resource where id = 3"));
        assertEquals("7", queryOne(NODE2, "select id from team"));
    }

    @Test
    public void syncConfigOfAListCopiesOnlyTheNamedTables() throws Exception {
        // The upper-case name still matches the table created in lower case.
        sync.syncConfig(new String[] {"RESOURCE"});
        assertEquals("bob", queryOne(NODE2, "select name from resource where id = 2"));
        // team is not named, so it is not created on node 2.
        assertEquals("0", queryOne(NODE2, "select count(*) from information_schema.tables where table_name = 'team'"));
    }

    @Test
    public void anUnknownTableFailsTheSyncAndCopiesNothing() throws Exception {
        try {
            sync.syncConfig(new String[] {"team", "nosuch"});
            fail("synced an unknown table");
        } catch (RuntimeException e) {
            // The names are joined with a comma in the message, and the script's exit code 1
            // surfaces as a RuntimeException.
            assertTrue(e.getMessage(), e.getMessage().contains("team,nosuch failed with exit code (1)"));
        }
        // team is listed first and exists, but is not copied either: one bad name stops the whole
        // list.
        assertEquals("0", queryOne(NODE2, "select count(*) from information_schema.tables where table_name = 'team'"));
    }
}
