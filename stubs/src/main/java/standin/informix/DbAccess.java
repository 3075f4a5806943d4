/*
 * Stand-in for Informix's dbaccess (see README), as the platform's scripts run it:
 *     dbaccess <database | -> <file.sql | ->
 * It splits the SQL into statements (at ';' outside quotes; comments --, {..} and C-style ones are
 * dropped) and runs each on the server $INFORMIXSERVER, else the one named in
 * $UCCX_HOME/bin/uccx_ids.env, through the IfxDriver stand-in. It prints the rows of a query and
 * the count of changed rows; the first failing statement is reported and ends the run with exit
 * code 1.
 */
package standin.informix;


import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public final class DbAccess {
    private DbAccess() {
    }

    public static void main(String[] args) {
        System.exit(run(args));
    }

    static int run(String[] args) {
        if (args.length != 2) {
            System.err.println("usage: dbaccess <database | -> <file.sql | ->");
            return 2;
        }
        try {
            String sql = args[1].equals("-") ? new String(System.in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.readString(Paths.get(args[1]));
            String server = System.getenv("INFORMIXSERVER");
            server = server == null || server.isEmpty() ? Er.envServer() : server;
            try (Connection c = Er.open(server, args[0].equals("-") ? null : args[0]); Statement s = c.createStatement()) {
                List<String[]> statements = statements(sql);
                for (int n = 0; n < statements.size(); n++) {
                    try {
                        if (s.execute(statements.get(n)[0])) {
                            print(s.getResultSet());
                        } else if (s.getUpdateCount() > 0) {
                            System.out.println(s.getUpdateCount() + " row(s) changed.");
                        }
                    } catch (SQLException e) {
                        System.err.println("Error in statement " + (n + 1) + " at line " + statements.get(n)[1]
                                + ": " + e.getErrorCode() + ": " + e.getMessage().split("\n")[0]);
                        return 1;
                    }
                }
                System.out.println(statements.size() + " statement(s) run on " + server + ":" + args[0] + ".");
            }
            return 0;
        } catch (IOException | SQLException e) {
            System.err.println("dbaccess: " + e.getMessage());
            return 1;
        }
    }

    /**
     * Prints each row as its values joined by '|', with no column names and no count of rows,
     * unlike Informix's dbaccess, which sets each value under its column's name and ends with a
     * line such as "1 row(s) retrieved."
     */
    private static void print(ResultSet rs) throws SQLException {
        int n = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            StringBuilder line = new StringBuilder();
            for (int i = 1; i <= n; i++) {
                line.append(i > 1 ? "|" : "").append(rs.getString(i));
            }
            System.out.println(line);
        }
    }

    /** The statements of sql, each with the line it starts on. */
    static List<String[]> statements(String sql) {
        List<String[]> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        int line = 1;
        int start = 1;
        for (int i = 0; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            int end = i;
            if (ch == '\'' || ch == '"') {
                end = sql.indexOf(ch, i + 1);
                end = end < 0 ? sql.length() - 1 : end;
                current.append(sql, i, end + 1);
            } else if (sql.startsWith("--", i) || ch == '{' || sql.startsWith("/*", i)) {
                end = ch == '{' ? sql.indexOf('}', i) : sql.indexOf(ch == '-' ? "\n" : "*/", i);
                end = end < 0 ? sql.length() - 1 : ch == '/' ? end + 1 : ch == '-' ? end - 1 : end;
                current.append(' ');
            } else if (ch == ';') {
                if (!current.toString().isBlank()) {
                    statements.add(new String[] {current.toString().trim(), String.valueOf(start)});
                }
                current.setLength(0);
            } else {
                if (current.toString().isBlank() && !Character.isWhitespace(ch)) {
                    start = line;
                }
                current.append(ch);
            }
            line += (int) sql.substring(i, end + 1).chars().filter(x -> x == '\n').count();
            i = end;
        }
        if (!current.toString().isBlank()) {
            statements.add(new String[] {current.toString().trim(), String.valueOf(start)});
        }
        return statements;
    }
}
