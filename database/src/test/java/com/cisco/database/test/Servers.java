package com.cisco.database.test;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import standin.Home;

/** The servers of the sample cluster, for the tests: a clean start and SQL run on one of them. */
public final class Servers {
    public static final String NODE1 = "uccx_node_1_uccx";
    public static final String NODE2 = "uccx_node_2_uccx";

    private Servers() {
    }

    /**
     * Forgets every server's data and the written bootstrap. A server is emptied through SQL, as
     * a connection left open elsewhere in this JVM keeps its database open.
     */
    public static void clean() throws Exception {
        for (File file : Home.var().listFiles()) {
            String name = file.getName();
            if (name.endsWith(".mv.db")) {
                try (Connection con = connect(name.substring(0, name.length() - 6), "")) {
                    con.createStatement().execute("DROP ALL OBJECTS");
                }
            } else if (!name.endsWith(".lock.db")) {
                file.delete();
            }
        }
    }

    public static Connection connect(String server, String database) throws Exception {
        Class.forName("com.informix.jdbc.IfxDriver");
        Properties settings = Home.settings();
        return DriverManager.getConnection("jdbc:informix-sqli://localhost:1504/" + database
            + ":INFORMIXSERVER=" + server + ";user=" + settings.getProperty("informix.user")
            + ";password=" + settings.getProperty("informix.password"));
    }

    public static void sql(String server, String... statements) throws Exception {
        try (Connection con = connect(server, "db_cra"); Statement st = con.createStatement()) {
            for (String statement : statements) {
                st.execute(statement);
            }
        }
    }

    public static String queryOne(String server, String query) throws SQLException, Exception {
        try (Connection con = connect(server, "db_cra"); Statement st = con.createStatement()) {
            java.sql.ResultSet rs = st.executeQuery(query);
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
