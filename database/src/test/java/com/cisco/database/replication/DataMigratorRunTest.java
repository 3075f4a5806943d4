/*
 * Runs DataMigrator's main in a child JVM with the arguments db_cra, a script path and contact,
 * and checks its exit code, its merged output, the contact table on NODE1 and the command file it
 * leaves in /tmp. Before each test the servers are cleaned, the command file is deleted and
 * contact is created with three columns. The file is deleted again after the test.
 */
package com.cisco.database.replication;

import static com.cisco.database.test.Servers.NODE1;
import static com.cisco.database.test.Servers.queryOne;
import static com.cisco.database.test.Servers.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import com.cisco.database.test.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** DataMigrator as its users run it: the migration SQL goes through runMigScript.sh and dbaccess. */
public class DataMigratorRunTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * The name ends with the current date as yyyyMMdd, taken when the test object is created.
     */
    private final File commands = new File("/tmp/cmd_dropflag_db_cra_" + new SimpleDateFormat("yyyyMMdd").format(new Date()));

    @Before
    public void cleanServers() throws Exception {
        Servers.clean();
        commands.delete();
        // Three columns, so dropping oldflag leaves contactid and name, which is the count of 2
        // checked below.
        sql(NODE1, "create table contact(contactid int, oldflag smallint, name varchar(40))");
    }

    @After
    public void removeCommands() {
        commands.delete();
    }

    /** Runs DataMigrator db_cra <sql> contact in its own JVM; returns its exit code. */
    private int migrate(String sql) throws Exception {
        // Uses the UCCX_HOME of the test's own environment.
        return migrate(sql, System.getenv("UCCX_HOME"));
    }

    /** The same with UCCX_HOME set to uccxHome; the stand-ins keep to the tree's stubs/. */
    private int migrate(String sql, String uccxHome) throws Exception {
        // TemporaryFolder.newFile throws if the file already exists, so each test can call migrate
        // only once.
        File script = dir.newFile("dropflag.sql");
        Files.writeString(script.toPath(), sql);
        // The child uses the same java and classpath, and uccx.home always comes from the real
        // UCCX_HOME, so only the environment variable changes between the two overloads.
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Duccx.home=" + System.getenv("UCCX_HOME"), "-cp", System.getProperty("java.class.path"),
            DataMigrator.class.getName(), "db_cra", script.getPath(), "contact");
        pb.environment().put("UCCX_HOME", uccxHome);
        // Standard error is merged into standard output and both go to a file, not a pipe, so the
        // child never blocks on unread output.
        Process p = pb.redirectErrorStream(true).redirectOutput(new File(dir.getRoot(), "out")).start();
        // After two minutes a child still running is killed and the test fails, so a hang shows up
        // as a failure.
        if (!p.waitFor(2, TimeUnit.MINUTES)) {
            p.destroyForcibly();
            fail("DataMigrator still runs after two minutes");
        }
        return p.exitValue();
    }

    @Test
    public void theMigrationRunsAndTheCommandSkipsTheDroppedColumn() throws Exception {
        // The SQL comment line is accepted, and the migration exits 0.
        assertEquals(0, migrate("-- the flag goes\nalter table contact drop oldflag;\n"));
        assertEquals("2", queryOne(NODE1, "select count(*) from syscolumns c, systables t"
            + " where t.tabid = c.tabid and t.tabname = 'contact'"));
        String command = Files.readString(commands.toPath());
        // The load reads three ';'-separated fields from /tmp/contact.dat, and the insert lists
        // only contactid and name as f01 and f03, skipping the dropped second field.
        assertTrue(command, command.contains("FILE \"/tmp/contact.dat\" DELIMITER \";\" 3; \n"
            + "INSERT INTO contact(contactid,name) \nVALUES (f01,f03);"));
    }

    @Test
    public void aFailingMigrationExitsWithOneAndStillWritesTheCommand() throws Exception {
        // The second statement names a missing table, so the run exits 1.
        assertEquals(1, migrate("alter table contact drop oldflag;\nalter table nosuch drop x;\n"));
        String out = Files.readString(new File(dir.getRoot(), "out").toPath());
        assertTrue(out, out.contains("Process exitValue == 1") && out.contains("Error in statement 2 at line 2"));
        // The command file is still written after the failed statement.
        assertTrue(Files.readString(commands.toPath()).contains("INSERT INTO contact(contactid,name) \n"));
    }

    @Test
    public void aMigrationThatWritesMuchToStandardErrorEnds() throws Exception {
        // A long statement with a missing comma: dbaccess reports it, text and all, on standard error.
        StringBuilder rows = new StringBuilder("(0, 'name 0')");
        for (int i = 1; i < 5000; i++) {
            // Every row but one is preceded by a comma; at i == 2500 a space is used, giving
            // "(2499, 'name 2499') (2500, 'name 2500')", which makes the statement invalid.
            rows.append(i == 2500 ? " " : ",").append("(" + i + ", 'name " + i + "')");
        }
        // The error is expected to repeat the whole statement on standard error, and the migrator
        // must still exit 1 rather than hang.
        assertEquals(1, migrate("alter table contact drop oldflag;\ninsert into contact values " + rows + ";\n"));
        String out = Files.readString(new File(dir.getRoot(), "out").toPath());
        assertTrue(out, out.contains("Process exitValue == 1") && out.contains("Error in statement 2 at line 2"));
    }

    @Test
    public void withoutTheEnvFileTheServerIsNamedAfterTheHost() throws Exception {
        // The expected server is the host name's first label, lowercased, with '-' turned into '_'
        // and _uccx added, so a host Build-01.lab gives build_01_uccx.
        String server = InetAddress.getLocalHost().getHostName().split("\\.")[0].toLowerCase().replace('-', '_') + "_uccx";
        // UCCX_HOME points at an empty folder, so no env file is found, and the run exits 1.
        assertEquals(1, migrate("alter table contact drop oldflag;\n", dir.newFolder("home").getPath()));
        String out = Files.readString(new File(dir.getRoot(), "out").toPath());
        // The output must show the server named after the host and the failed connection to that
        // server.
        assertTrue(out, out.contains("CdrUtils getDBConnection setting hostname = " + server + "\n")
            && out.contains("unable to getDBConnection: Attempt to connect to database server (" + server + ") failed."));
    }

    @Test
    public void aMigrationThatModifiesColumnsRunsAndTheCommandKeepsThem() throws Exception {
        // The columns are altered, not dropped, so the insert in the command file keeps all three.
        assertEquals(0, migrate("alter table contact modify name varchar(80);\n"
            + "alter table contact modify (oldflag int, contactid bigint not null);\n"));
        // The name column now holds 80 characters.
        assertEquals("80", queryOne(NODE1, "select character_maximum_length from information_schema.columns"
            + " where table_name = 'contact' and column_name = 'name'"));
        assertTrue(Files.readString(commands.toPath()).contains("INSERT INTO contact(contactid,oldflag,name) \n"));
    }
}
