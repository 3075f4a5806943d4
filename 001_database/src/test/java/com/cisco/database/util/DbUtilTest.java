package com.cisco.database.util;

import static com.cisco.database.test.Servers.NODE1;
import static com.cisco.database.test.Servers.queryOne;
import static com.cisco.database.test.Servers.sql;
import static org.junit.Assert.assertEquals;

import com.cisco.database.test.Servers;

import org.junit.Before;
import org.junit.Test;

public class DbUtilTest {

    @Before
    public void cleanServers() {
        Servers.clean();
    }

    @Test
    public void updateProfileNameRenamesTheLocalNodesOldProfileToDefault() throws Exception {
        // the sample's local node keeps old_profile=profile_1 in its Config Manager context
        sql(NODE1, "create table ProfileIDMapping(profileName varchar(32), profileID int)",
            "insert into ProfileIDMapping values ('profile_1', 1), ('default', 2), ('other', 3)");
        DbUtil.updateProfileName("uccx-node-1", standin.Home.settings().getProperty("informix.user"),
            standin.Home.settings().getProperty("informix.password"), "db_cra");
        assertEquals("1", queryOne(NODE1, "select profileID from ProfileIDMapping where profileName = 'default'"));
        assertEquals("2", queryOne(NODE1, "select count(*) from ProfileIDMapping"));
    }
}
