/*
 * Part of the stand-ins for Informix's tools (cdr, dbaccess) and the platform's scripts (see
 * README): the cluster's Informix servers, one per node of the bootstrap and named as the project
 * names them, connections to their H2 files through the IfxDriver stand-in, and the table work
 * that the tools share.
 */
package standin.informix;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.Node;
import com.informix.jdbc.IfxDriver;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.Home;

final class Er {
    private Er() {
    }

    /** A failure that the tool reports as its error text, with exit code 1. */
    static final class Failure extends Exception {
        Failure(String message) {
            super(message);
        }
    }

    static String server(Node node) {
        return IfxDriver.serverName(node.getComputerName());
    }

    /** The ER group of a node's server: "g_" + its server name. */
    static String group(Node node) {
        return "g_" + server(node);
    }

    static List<Node> nodes() {
        List<Node> nodes = new ArrayList<>();
        for (Iterator<?> it = Cluster.getCluster().getNodes(); it.hasNext();) {
            nodes.add((Node) it.next());
        }
        return nodes;
    }

    static Node node(int id) {
        return Cluster.getCluster().getNode(id);
    }

    /**
     * The node whose group is group (in any case). A group made from this machine's host name
     * (short form) is the local node's, which runs here. Anything else fails.
     */
    static Node nodeOfGroup(String group) throws Failure {
        for (Node node : nodes()) {
            if (group(node).equalsIgnoreCase(group)) {
                return node;
            }
        }
        try {
            String host = InetAddress.getLocalHost().getHostName().split("\\.")[0];
            if (group.equalsIgnoreCase("g_" + IfxDriver.serverName(host))
                    || group.equalsIgnoreCase("g_" + host.toLowerCase(Locale.ROOT).replace('-', '_') + "_uccx")) {
                return Cluster.getCluster().getLocalNode();
            }
        } catch (IOException e) {
            // no host name: only the cluster's groups are known
        }
        throw new Failure("connect to server group " + group + " failed: no such server in the cluster");
    }

    /** One connection per server, left open for the rest of the run (see open). */
    private static final Map<String, Connection> KEPT = new HashMap<>();

    /**
     * A connection to database db (null: none) of a server. The server's file stays open until
     * the run ends, as H2 closes (and compacts) a file whenever its last connection closes.
     */
    static Connection open(String server, String db) throws SQLException {
        if (!KEPT.containsKey(server)) {
            KEPT.put(server, IfxDriver.open(server, null));
        }
        return IfxDriver.open(server, db);
    }

    static Connection open(Node node) throws SQLException {
        return open(server(node), null);
    }

    /** The server named in $UCCX_HOME/bin/uccx_ids.env (INFORMIXSERVER=name). */
    static String envServer() throws IOException {
        for (String line : Files.readAllLines(new File(Home.root(), "bin/uccx_ids.env").toPath())) {
            if (line.startsWith("INFORMIXSERVER=")) {
                return line.substring("INFORMIXSERVER=".length()).trim();
            }
        }
        throw new IOException("uccx_ids.env names no INFORMIXSERVER");
    }

    static List<Object[]> query(Connection c, String sql, Object... params) throws SQLException {
        List<Object[]> rows = new ArrayList<>();
        try (PreparedStatement s = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                s.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = s.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    static int update(Connection c, String sql, Object... params) throws SQLException {
        try (PreparedStatement s = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                s.setObject(i + 1, params[i]);
            }
            return s.executeUpdate();
        }
    }

    /** The application tables of database db (its tables, not the catalog views), by name. */
    static List<String> tables(Connection c, String db) throws SQLException {
        List<String> tables = new ArrayList<>();
        for (Object[] row : query(c, "SELECT table_name FROM information_schema.tables WHERE table_schema = ?"
                + " AND table_type = 'BASE TABLE' ORDER BY table_name", db.toLowerCase(Locale.ROOT))) {
            tables.add((String) row[0]);
        }
        return tables;
    }

    /** Creates db.table on to with the columns it has on from (the database too, if missing). */
    static void createLike(Connection from, Connection to, String db, String table) throws SQLException {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(db).append('.').append(table).append(" (");
        for (Object[] c : query(from, "SELECT column_name, data_type, character_maximum_length, numeric_precision,"
                + " numeric_scale, datetime_precision, is_nullable FROM information_schema.columns"
                + " WHERE table_schema = ? AND table_name = ? ORDER BY ordinal_position", db, table)) {
            String type = (String) c[1];
            if (c[2] != null && !type.contains("LARGE OBJECT")) {
                type += "(" + c[2] + ")";
            } else if (type.equals("NUMERIC") || type.equals("DECIMAL")) {
                type += "(" + c[3] + "," + c[4] + ")";
            } else if (type.startsWith("TIME")) {
                type = type.replaceFirst("^(TIMESTAMP|TIME)", "$1(" + c[5] + ")");
            }
            sql.append('"').append(c[0]).append("\" ").append(type).append("NO".equals(c[6]) ? " NOT NULL" : "").append(", ");
        }
        sql.setLength(sql.length() - 2);
        update(to, "CREATE SCHEMA IF NOT EXISTS " + db);
        update(to, sql.append(')').toString());
    }

    static boolean hasTable(Connection c, String db, String table) throws SQLException {
        return !query(c, "SELECT 1 FROM information_schema.tables WHERE table_schema = ? AND table_name = ?",
                db, table).isEmpty();
    }

    static List<Object[]> rows(Connection c, String db, String table) throws SQLException {
        return query(c, "SELECT * FROM " + db + "." + table);
    }

    static void insert(Connection c, String db, String table, Object[] row) throws SQLException {
        update(c, "INSERT INTO " + db + "." + table + " VALUES (" + "?,".repeat(row.length - 1) + "?)", row);
    }

    /** Deletes one row equal to row (all columns). */
    static void delete(Connection c, String db, String table, Object[] row) throws SQLException {
        List<String> cols = new ArrayList<>();
        for (Object[] col : query(c, "SELECT column_name FROM information_schema.columns WHERE table_schema = ?"
                + " AND table_name = ? ORDER BY ordinal_position", db, table)) {
            cols.add('"' + (String) col[0] + "\" IS NOT DISTINCT FROM ?");
        }
        update(c, "DELETE FROM " + db + "." + table + " WHERE " + String.join(" AND ", cols) + " LIMIT 1", row);
    }

    /** A row as text, to compare rows of two servers. */
    static String key(Object[] row) {
        StringBuilder b = new StringBuilder();
        for (Object value : row) {
            b.append(value instanceof byte[] ? java.util.Arrays.toString((byte[]) value) : String.valueOf(value)).append('\u0001');
        }
        return b.toString();
    }

    /** Makes db.table on to a copy of the one on from (created if missing); returns the rows copied. */
    static int copyTable(Connection from, Connection to, String db, String table) throws SQLException {
        if (!hasTable(to, db, table)) {
            createLike(from, to, db, table);
        }
        update(to, "DELETE FROM " + db + "." + table);
        List<Object[]> rows = rows(from, db, table);
        for (Object[] row : rows) {
            insert(to, db, table, row);
        }
        return rows.size();
    }
}
