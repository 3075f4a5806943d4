/*
 * Checks DbUtil's profile rename on node 1 and its SQL Server helpers on a connection the caller
 * supplies. Before each test the servers are emptied. The helpers run on an in-memory H2 database
 * in SQL Server mode, with SERVERPROPERTY supplied as a Java alias.
 */
package com.cisco.database.util;

import static com.cisco.database.test.Servers.NODE1;
import static com.cisco.database.test.Servers.queryOne;
import static com.cisco.database.test.Servers.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;

import com.cisco.cluster.Cluster;

import com.cisco.database.test.Servers;

import org.junit.Before;
import org.junit.Test;

public class DbUtilTest {

    @Before
    public void cleanServers() throws Exception {
        Servers.clean();
    }

    @Test
    public void updateProfileNameRenamesTheLocalNodesOldProfileToDefault() throws Exception {
        // the sample's local node keeps old_profile=profile_1 in its Config Manager context
        sql(NODE1, "create table ProfileIDMapping(profileName varchar(32), profileID int)",
            "insert into ProfileIDMapping values ('profile_1', 1), ('default', 2), ('other', 3)");
        // Afterwards default holds profileID 1 and two rows remain: profile_1's row is renamed and
        // the old default row, with ID 2, is removed.
        DbUtil.updateProfileName("uccx-node-1", standin.Home.settings().getProperty("informix.user"),
            standin.Home.settings().getProperty("informix.password"), "db_cra");
        assertEquals("1", queryOne(NODE1, "select profileID from ProfileIDMapping where profileName = 'default'"));
        assertEquals("2", queryOne(NODE1, "select count(*) from ProfileIDMapping"));
    }

    @Test
    public void sqlServerHelpersWorkOnTheCallersConnection() throws Exception {
        // Private in-memory database; it disappears when the connection closes at the end of the
        // try.
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:mssql;MODE=MSSQLServer")) {
            // The alias returns "8.00." followed by the length of the property name asked for.
            con.createStatement().execute(
                "CREATE ALIAS SERVERPROPERTY AS 'String property(String name) { return \"8.00.\" + name.length(); }'");
            // "8.00.14" shows that getVersion asks for a property whose name has 14 characters.
            assertEquals("8.00.14", DbUtil.getVersion(con, Cluster.getCluster().getNode(1)));
            try {
                DbUtil.getEdition(con, "uccx-node-2");
                fail("the connection has no db_cra");
            } catch (DBException e) {
                // The message carries the host name followed by "-2".
                assertTrue(e.getMessage(), e.getMessage().contains("uccx-node-2-2"));
            }
            try {
                DbUtil.getSize(con, "uccx-node-1", "db_cra_config");
                fail();
            } catch (DBException e) {
                // db_cra_config is rejected as a database name.
                assertTrue(e.getMessage().contains("Unrecognized database name"));
            }
        }
    }
}
