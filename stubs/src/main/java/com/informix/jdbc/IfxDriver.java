/*
 * Stand-in for the Informix JDBC driver and the Informix database server, with H2 underneath,
 * written for this project's tests and runs (see README and shared STANDINS.md). No Informix
 * server can run here, so this driver takes the project's URLs
 *     jdbc:informix-sqli://HOST:PORT/DB:INFORMIXSERVER=NAME;user=U;password=P
 * (user and password may also come in the Properties, DB may be missing; HOST and PORT are not
 * used) and hands each connection to an H2 database: one file per server, $UCCX_HOME/var/NAME,
 * each Informix database a schema of it, the URL's database the current one. It refuses a server
 * that is not one of a node of the cluster (bootstrap), and a user or password other than
 * informix.user / informix.password of $UCCX_HOME/standin.properties. Every server has the
 * platform's databases from the start; CREATE DATABASE makes another. The server's own catalogs
 * (sysmaster, syscdr, each database's systables and syscolumns, sp_return_job_status) come from
 * informix/catalog.sql. SQL is rewritten on its way in where
 * Informix and H2 differ (see rewrite).
 */
package com.informix.jdbc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.Node;

import standin.Home;

public class IfxDriver implements Driver {

    static {
        try {
            DriverManager.registerDriver(new IfxDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static final String PREFIX = "jdbc:informix-sqli:";
    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_$]*");
    /**
     * AUTO_SERVER: several processes (the program, the cdr and dbaccess stand-ins) open one file;
     * AUTO_RECONNECT: a connection survives the exit of the process that served the file; names
     * fold to lower case as Informix's do; and words that are H2 keywords but Informix column
     * names stay names.
     */
    private static final String H2_OPTIONS = ";AUTO_SERVER=TRUE;AUTO_RECONNECT=TRUE;TRACE_LEVEL_FILE=0;DATABASE_TO_LOWER=TRUE"
            + ";NON_KEYWORDS=VALUE,KEY,YEAR,MONTH,DAY,HOUR,MINUTE,SECOND";
    /** The databases every server has: its own and the platform's. */
    private static final String[] DATABASES = {"sysmaster", "syscdr", "db_cra", "db_cra_repository"};

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Map<String, String> p = parse(url, info);
        String server = p.get("informixserver");
        if (server == null || !NAME.matcher(server).matches()) {
            throw new SQLException("INFORMIXSERVER missing or invalid in " + url, "08001", -25560);
        }
        if (!isClusterServer(server)) {
            throw new SQLException("Attempt to connect to database server (" + server + ") failed.", "08004", -908);
        }
        Properties settings = Home.settings();
        String user = settings.getProperty("informix.user");
        String password = settings.getProperty("informix.password");
        if (!user.equals(p.get("user")) || !password.equals(p.get("password"))) {
            throw new SQLException("Incorrect password or user " + p.get("user")
                    + " is not known on the database server.", "28000", -951);
        }
        Properties h2 = new Properties();
        h2.setProperty("user", "informix");
        h2.setProperty("password", "");
        Connection real = new org.h2.Driver()
                .connect("jdbc:h2:file:" + new File(Home.var(), server) + H2_OPTIONS, h2);
        try {
            run(real, catalog()[0], null);
            for (String db : DATABASES) {
                createDatabase(real, db);
            }
            String db = p.get("db");
            if (db != null && !db.isEmpty()) {
                try (Statement s = real.createStatement()) {
                    s.execute("SET SCHEMA " + database(real, db, false));
                }
            }
        } catch (SQLException | RuntimeException e) {
            real.close();
            throw e;
        }
        return (Connection) wrap(real, Connection.class, real, null);
    }

    /**
     * A connection to the stand-in server's database, with the account of the settings: what a
     * stand-in tool (cdr, dbaccess) uses. database may be null (no current database).
     */
    public static Connection open(String server, String database) throws SQLException {
        Properties settings = Home.settings();
        Properties info = new Properties();
        info.setProperty("user", settings.getProperty("informix.user", ""));
        info.setProperty("password", settings.getProperty("informix.password", ""));
        return new IfxDriver().connect(PREFIX + "//localhost:1504/" + (database == null ? "" : database)
                + ":INFORMIXSERVER=" + server, info);
    }

    /** The server name of a computer: lower case, '-' as '_', "_uccx", "i" before a leading digit. */
    public static String serverName(String computer) {
        String s = computer.toLowerCase(Locale.ROOT).replace('-', '_') + "_uccx";
        return Character.isDigit(s.charAt(0)) ? "i" + s : s;
    }

    private static boolean isClusterServer(String server) {
        for (Iterator<?> it = Cluster.getCluster().getNodes(); it.hasNext();) {
            if (serverName(((Node) it.next()).getComputerName()).equals(server)) {
                return true;
            }
        }
        return false;
    }

    /** URL settings (names lower-cased) over those of info; the database under "db". */
    static Map<String, String> parse(String url, Properties info) {
        Map<String, String> p = new HashMap<>();
        if (info != null) {
            for (String k : info.stringPropertyNames()) {
                p.put(k.toLowerCase(Locale.ROOT), info.getProperty(k));
            }
        }
        String rest = url.substring(PREFIX.length());
        if (rest.startsWith("//")) {
            rest = rest.substring(2);
        }
        String props;
        int slash = rest.indexOf('/');
        if (slash >= 0) {
            String tail = rest.substring(slash + 1);
            int colon = tail.indexOf(':');
            p.put("db", colon < 0 ? tail : tail.substring(0, colon));
            props = colon < 0 ? "" : tail.substring(colon + 1);
        } else {
            int colon = rest.indexOf(':');
            colon = colon < 0 ? -1 : rest.indexOf(':', colon + 1);
            props = colon < 0 ? "" : rest.substring(colon + 1);
        }
        for (String kv : props.split(";")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                p.put(kv.substring(0, eq).trim().toLowerCase(Locale.ROOT), kv.substring(eq + 1));
            }
        }
        return p;
    }

    private static List<String>[] catalog;

    /** The statements of catalog.sql: [0] the server's, [1] those of each database (@db@). */
    @SuppressWarnings("unchecked")
    static synchronized List<String>[] catalog() throws SQLException {
        if (catalog == null) {
            String text;
            try (InputStream in = IfxDriver.class.getResourceAsStream("/informix/catalog.sql")) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException | NullPointerException e) {
                throw new SQLException("cannot read informix/catalog.sql", "58030", -930, e);
            }
            List<String>[] parts = new List[] {new ArrayList<String>(), new ArrayList<String>()};
            int part = 0;
            StringBuilder sql = new StringBuilder();
            for (String line : text.split("\r?\n")) {
                if (line.startsWith("-- @each database")) {
                    part = 1;
                } else if (!line.startsWith("--") && !line.isBlank()) {
                    sql.append(line).append('\n');
                    if (line.trim().endsWith(";")) {
                        String s = sql.toString().trim();
                        parts[part].add(s.substring(0, s.length() - 1));
                        sql.setLength(0);
                    }
                }
            }
            catalog = parts;
        }
        return catalog;
    }

    private static void run(Connection real, List<String> statements, String db) throws SQLException {
        try (Statement s = real.createStatement()) {
            for (String sql : statements) {
                s.execute(db == null ? sql : sql.replace("@db@", db));
            }
        }
    }

    /**
     * Database db of the server, to open (it must exist, else Informix's -329) or to create (it
     * must not, else -330); returns its name.
     */
    static String database(Connection real, String db, boolean create) throws SQLException {
        boolean exists;
        try (PreparedStatement s = real.prepareStatement(
                "SELECT 1 FROM information_schema.schemata WHERE schema_name = ?")) {
            s.setString(1, db.toLowerCase(Locale.ROOT));
            try (ResultSet rs = s.executeQuery()) {
                exists = rs.next();
            }
        }
        if (exists == create) {
            throw create ? new SQLException("Cannot create or rename the database.", "IX000", -330)
                    : new SQLException("Database not found or no system permission.", "IX000", -329);
        }
        return createDatabase(real, db);
    }

    /** Makes database db exist (a schema with its catalogs) and returns its name. */
    static String createDatabase(Connection real, String db) throws SQLException {
        if (!NAME.matcher(db).matches()) {
            throw new SQLException("Database name " + db + " is invalid", "42000", -354);
        }
        db = db.toLowerCase(Locale.ROOT);
        try (Statement s = real.createStatement()) {
            s.execute("CREATE SCHEMA IF NOT EXISTS " + db);
        }
        run(real, catalog()[1], db);
        return db;
    }

    /**
     * sp_return_job_status(jobname): the state of the cdr check job jobname, read from
     * syscdr:replcheck_stat, as the job status codes of the project's Publisher: 1 (executing)
     * while a replicate of the job is running (R), else 2 (waiting) while one is only defined
     * (D), else 7 (completing) while one is pending complete (W), else 4 (idle), which is also
     * the answer for a job that has no rows.
     */
    public static int spReturnJobStatus(Connection c, String job) throws SQLException {
        String states = "";
        try (PreparedStatement s = c.prepareStatement(
                "SELECT replcheck_status FROM syscdr.replcheck_stat WHERE replcheck_name = ?")) {
            s.setString(1, job);
            try (ResultSet rs = s.executeQuery()) {
                while (rs.next()) {
                    states += rs.getString(1);
                }
            }
        }
        return states.contains("R") ? 1 : states.contains("D") ? 2 : states.contains("W") ? 7 : 4;
    }

    // ---- SQL rewriting ----

    private static final Pattern DATABASE = Pattern.compile("(?is)\\s*(create\\s+)?database\\s+([^\\s;]+)[^;]*;?\\s*");
    private static final Pattern MODIFY = Pattern.compile("(?is)\\s*(alter\\s+table\\s+\\S+\\s+)modify\\s+(.*?)\\s*;?\\s*");
    private static final Pattern UTC = Pattern.compile("(?i)\\bDBINFO\\s*\\(\\s*'utc_to_datetime'\\s*,");
    private static final Pattern QUALIFIED = Pattern.compile(
            "(?<![\\w:.])([A-Za-z_]\\w*)\\s*:(?!:)\\s*(?:[A-Za-z_]\\w*\\s*\\.\\s*)?([A-Za-z_]\\w*)");
    private static final Pattern WORD = Pattern.compile("(?i)(?<![\\w$])TABLE(?![\\w$])");
    private static final Pattern LAST_WORD = Pattern.compile("(?i)([A-Za-z_]+)\\s*$");
    /** Words after which TABLE is the keyword; anywhere else it is a column (templatetables). */
    private static final Set<String> BEFORE_TABLE = Set.of("create", "drop", "alter", "truncate", "lock",
            "unlock", "rename", "temp", "temporary", "raw", "standard", "cached", "memory", "linked",
            "external", "for", "on");

    /**
     * Informix SQL to H2's. The statements database NAME and create database NAME (the database
     * then current), and ALTER TABLE t MODIFY (col type, ...) or MODIFY col type (one ALTER COLUMN
     * per column). In any statement: DB:TABLE and DB:OWNER.TABLE (DB.TABLE),
     * DBINFO('utc_to_datetime', n) (the local datetime of epoch second n) and TABLE as a column
     * name (quoted). Text in quotes and comments is left alone.
     */
    static String rewrite(Connection real, String sql) throws SQLException {
        if (sql == null) {
            return null;
        }
        Matcher m = DATABASE.matcher(sql);
        if (m.matches()) {
            return "SET SCHEMA " + database(real, m.group(2), m.group(1) != null);
        }
        m = MODIFY.matcher(sql);
        if (m.matches()) {
            sql = modify(m.group(1), m.group(2));
        }
        for (m = UTC.matcher(sql); m.find(); m = UTC.matcher(sql)) {
            int end = closingParen(sql, m.end());
            sql = sql.substring(0, m.start()) + "CAST(DATEADD(SECOND, (" + sql.substring(m.end(), end)
                    + "), TIMESTAMP WITH TIME ZONE '1970-01-01 00:00:00+00') AS TIMESTAMP(0))"
                    + sql.substring(end + 1);
        }
        StringBuilder out = new StringBuilder(sql.length() + 16);
        int i = 0;
        for (int j = 0; j < sql.length(); ) {
            char c = sql.charAt(j);
            if (c == '\'' || c == '"' || sql.startsWith("--", j) || sql.startsWith("/*", j)) {
                out.append(code(out, sql.substring(i, j)));
                i = skip(sql, j);
                out.append(sql, j, i);
                j = i;
            } else {
                j++;
            }
        }
        out.append(code(out, sql.substring(i)));
        return out.toString();
    }

    /** alter (ALTER TABLE t) MODIFY columns as one ALTER COLUMN statement per column. */
    private static String modify(String alter, String columns) throws SQLException {
        if (columns.startsWith("(") && closingParen(columns, 1) == columns.length() - 1) {
            columns = columns.substring(1, columns.length() - 1);
        }
        List<String> statements = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= columns.length(); i++) {
            char c = i < columns.length() ? columns.charAt(i) : ',';
            if (c == '\'' || c == '"') {
                i = skip(columns, i) - 1;
            } else if (c == '(' || c == ')') {
                depth += c == '(' ? 1 : -1;
            } else if (c == ',' && depth == 0) {
                statements.add(alter + "ALTER COLUMN " + columns.substring(start, i).trim());
                start = i + 1;
            }
        }
        return String.join("; ", statements);
    }

    /** Rewrites a piece of SQL outside quotes and comments; done is the SQL before it. */
    private static String code(StringBuilder done, String piece) {
        piece = QUALIFIED.matcher(piece).replaceAll("$1.$2");
        Matcher m;
        StringBuilder b;
        m = WORD.matcher(piece);
        b = new StringBuilder();
        while (m.find()) {
            Matcher last = LAST_WORD.matcher(done + piece.substring(0, m.start()));
            boolean keyword = last.find() && BEFORE_TABLE.contains(last.group(1).toLowerCase(Locale.ROOT));
            String r = keyword ? m.group() : "\"table\"";
            m.appendReplacement(b, Matcher.quoteReplacement(r));
        }
        return m.appendTail(b).toString();
    }

    /** The end of the quoted text or comment at i. */
    private static int skip(String sql, int i) {
        if (sql.startsWith("--", i)) {
            int e = sql.indexOf('\n', i);
            return e < 0 ? sql.length() : e;
        }
        if (sql.startsWith("/*", i)) {
            int e = sql.indexOf("*/", i + 2);
            return e < 0 ? sql.length() : e + 2;
        }
        char q = sql.charAt(i);
        int k = i + 1;
        while (k < sql.length()) {
            if (sql.charAt(k) == q) {
                if (k + 1 < sql.length() && sql.charAt(k + 1) == q) {
                    k += 2;
                    continue;
                }
                return k + 1;
            }
            k++;
        }
        return sql.length();
    }

    /** The index of the parenthesis closing the one open before from. */
    private static int closingParen(String sql, int from) throws SQLException {
        int depth = 1;
        for (int i = from; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') {
                i = skip(sql, i) - 1;
            } else if (c == '(') {
                depth++;
            } else if (c == ')' && --depth == 0) {
                return i;
            }
        }
        throw new SQLException("A syntax error has occurred: unbalanced parentheses", "42000", -201);
    }

    // ---- the wrapped connection and statements ----

    private static Object wrap(Object real, Class<?> type, Connection realCon, Connection proxyCon) {
        Handler h = new Handler(real, realCon, proxyCon);
        Object proxy = Proxy.newProxyInstance(IfxDriver.class.getClassLoader(), new Class<?>[] {type}, h);
        if (proxyCon == null) {
            h.proxyCon = (Connection) proxy;
        }
        return proxy;
    }

    /** Rewrites the SQL that a connection or statement is given; the rest goes to H2 as is. */
    private static final class Handler implements InvocationHandler {
        private final Object real;
        private final Connection realCon;
        private Connection proxyCon;

        Handler(Object real, Connection realCon, Connection proxyCon) {
            this.real = real;
            this.realCon = realCon;
            this.proxyCon = proxyCon;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (name.equals("equals")) {
                return proxy == args[0];
            } else if (name.equals("hashCode")) {
                return System.identityHashCode(proxy);
            }
            if (args != null && args.length > 0 && args[0] instanceof String && (name.startsWith("execute")
                    || name.equals("addBatch") || name.startsWith("prepare") || name.equals("nativeSQL"))) {
                args[0] = rewrite(realCon, (String) args[0]);
            }
            if (name.equals("getConnection") && real instanceof Statement) {
                return proxyCon;
            }
            Object result;
            try {
                result = method.invoke(real, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (real instanceof Connection) {
                if (name.equals("createStatement")) {
                    return wrap(result, Statement.class, realCon, proxyCon);
                } else if (name.equals("prepareStatement")) {
                    return wrap(result, PreparedStatement.class, realCon, proxyCon);
                } else if (name.equals("prepareCall")) {
                    return wrap(result, CallableStatement.class, realCon, proxyCon);
                }
            }
            return result;
        }
    }

    // ---- the rest of java.sql.Driver ----

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 4;
    }

    @Override
    public int getMinorVersion() {
        return 10;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
