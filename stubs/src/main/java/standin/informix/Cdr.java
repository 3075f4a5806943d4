/*
 * Stand-in for Informix's cdr tool (Enterprise Replication), written for this project's scripts
 * and runs (see README). It works on the ER catalog of the cluster's servers (sysmaster and syscdr
 * of their H2 files, see com.informix.jdbc.IfxDriver) and writes a change of it to every server
 * of the ER domain, as ER propagates it. Commands:
 *   define server [-I] [-S syncgroup] group        delete server group
 *   define template name -d db [-a]                realize template name [group...]
 *   delete template name    delete replicate name  start|stop replset name
 *   start | stop | cleanstart                      check replset -m master -s set [-e delete|keep|merge] [-R] [-a] [group...]
 *   list server | list replset [set] | list temp [brief] [name] | list repair | error | stats recv
 * -c group selects the server (default: the local node's); a template is mastered by it.
 */
package standin.informix;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.Node;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Cdr {
    private static final Set<String> VALUED = Set.of("-c", "-m", "-s", "-e", "-d", "-S");
    private static final Set<String> FLAGS = Set.of("-R", "-a", "-I");
    /** The ER catalog that every server of the domain holds alike. */
    private static final String[] CATALOG = {"sysmaster.syscdrrepl", "sysmaster.syscdrreplset",
        "syscdr.templatetables", "syscdr.mastered_replicates", "syscdr.replcheck_stat"};
    private static final String LINE = "-".repeat(79);

    private final Map<String, String> opts = new HashMap<>();
    private final Set<String> flags = new HashSet<>();
    private final List<String> words = new ArrayList<>();
    private final PrintStream out;

    public static void main(String[] args) {
        System.exit(run(args, System.out, System.err));
    }

    /** Runs one cdr command line, printing to out and err; returns its exit code. */
    static int run(String[] args, PrintStream out, PrintStream err) {
        try {
            return new Cdr(args, out).exec();
        } catch (Er.Failure | SQLException e) {
            err.println("cdr: " + e.getMessage());
            return 1;
        }
    }

    private Cdr(String[] args, PrintStream out) throws Er.Failure {
        this.out = out;
        for (int i = 0; i < args.length; i++) {
            if (VALUED.contains(args[i])) {
                if (++i == args.length) {
                    throw new Er.Failure("option " + args[i - 1] + " needs a value");
                }
                opts.put(args[i - 1], args[i]);
            } else if (FLAGS.contains(args[i])) {
                flags.add(args[i]);
            } else if (args[i].startsWith("-")) {
                throw new Er.Failure("unknown option " + args[i]);
            } else {
                words.add(args[i]);
            }
        }
    }

    private interface Change {
        void apply(Connection c) throws SQLException;
    }

    private int exec() throws Er.Failure, SQLException {
        String verb = words.isEmpty() ? "" : words.get(0);
        String noun = words.size() < 2 ? "" : words.get(1);
        noun = noun.startsWith("temp") ? "template" : noun.equals("replicateset") ? "replset"
                : noun.equals("repl") ? "replicate" : noun;
        List<String> rest = words.subList(Math.min(2, words.size()), words.size());
        Node at = opts.containsKey("-c") ? Er.nodeOfGroup(opts.get("-c")) : Cluster.getCluster().getLocalNode();
        try (Connection c = Er.open(at)) {
            switch (verb + " " + noun) {
                case "list server": return listServer(c, at);
                case "list replset": return listReplset(c, at, rest.isEmpty() ? null : rest.get(0));
                case "list template": return listTemplate(c, rest);
                case "list repair": return listRepair(c);
                case "error ": return listErrors(c);
                case "stats recv": return statsRecv(c, at);
                case "define server": return defineServer(at, rest);
                case "delete server": return deleteServer(rest.isEmpty() ? at : Er.nodeOfGroup(rest.get(0)));
                default:
            }
            if (!defined(c, at)) {
                throw new Er.Failure("ER is not defined on server " + Er.group(at));
            }
            switch (verb + " " + noun) {
                case "define template": return defineTemplate(c, at, name(rest));
                case "realize template": return realizeTemplate(c, name(rest), rest.subList(1, rest.size()));
                case "delete template": return deleteTemplate(c, name(rest));
                case "delete replicate": return deleteReplicate(c, name(rest));
                case "start replset": return setReplState(c, name(rest), "Active");
                case "stop replset": return setReplState(c, name(rest), "Inactive");
                case "start ": case "stop ": case "cleanstart ": return startStop(c, at, verb);
                case "check replset": return check(c, at, rest);
                default: throw new Er.Failure("unknown command: " + String.join(" ", words));
            }
        }
    }

    private static String name(List<String> rest) throws Er.Failure {
        if (rest.isEmpty()) {
            throw new Er.Failure("a name is missing");
        }
        return rest.get(0);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String time(Object t, String pattern) {
        if (t instanceof Number) {
            t = new java.util.Date(((Number) t).longValue() * 1000);
        }
        return t == null ? "-" : new SimpleDateFormat(pattern, java.util.Locale.ENGLISH).format(t);
    }

    private static boolean defined(Connection c, Node node) throws SQLException {
        return !Er.query(c, "SELECT 1 FROM sysmaster.syscdrserver WHERE servid = ?", node.getId()).isEmpty();
    }

    /** The servers of the ER domain that c's server knows. */
    private static List<Node> domain(Connection c) throws SQLException {
        List<Node> nodes = new ArrayList<>();
        for (Object[] row : Er.query(c, "SELECT servid FROM sysmaster.syscdrserver ORDER BY servid")) {
            Node node = Er.node((Integer) row[0]);
            if (node != null) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    /** Applies a change of the ER catalog on every server of c's domain. */
    private static void everywhere(Connection c, Change change) throws SQLException {
        // Real ER spreads catalog changes to its peers over its own server connections. This stub
        // instead opens each known server's database in turn and writes the change there at once.
        // If one server fails, the servers before it keep the change and the rest never get it.
        for (Node node : domain(c)) {
            try (Connection k = Er.open(node)) {
                change.apply(k);
            }
        }
    }

    private static int max(Connection c, String sql, int least) throws SQLException {
        Object max = Er.query(c, sql).get(0)[0];
        return max == null ? least : Math.max(least, ((Number) max).intValue());
    }

    /** The replicates of a template: database, table, repname, replid, master group. */
    private static List<Object[]> replicates(Connection c, String template) throws SQLException {
        return Er.query(c, "SELECT t.\"database\", t.\"table\", t.repname, t.replid, m.tabserver"
                + " FROM syscdr.templatetables t LEFT JOIN syscdr.mastered_replicates m ON m.replid = t.replid"
                + " WHERE t.templatename = ? ORDER BY t.replid", template);
    }

    private int defineServer(Node at, List<String> rest) throws Er.Failure, SQLException {
        Node target = rest.isEmpty() ? at : Er.nodeOfGroup(rest.get(0));
        List<Node> domain = new ArrayList<>();
        try (Connection t = Er.open(target)) {
            if (defined(t, target)) {
                throw new Er.Failure("server " + Er.group(target) + " is already defined");
            }
            if (opts.containsKey("-S")) {
                Node sync = Er.nodeOfGroup(opts.get("-S"));
                try (Connection s = Er.open(sync)) {
                    if (!defined(s, sync)) {
                        throw new Er.Failure("sync server " + Er.group(sync) + " is not defined");
                    }
                    domain = domain(s);
                    for (String table : CATALOG) {
                        Er.update(t, "DELETE FROM " + table);
                        for (Object[] row : Er.query(s, "SELECT * FROM " + table)) {
                            Er.update(t, "INSERT INTO " + table + " VALUES (" + "?,".repeat(row.length - 1) + "?)", row);
                        }
                    }
                }
            }
        }
        domain.add(target);
        for (Node n : domain) {
            try (Connection k = Er.open(n)) {
                for (Node m : domain) {
                    if (!defined(k, m)) {
                        Er.update(k, "INSERT INTO sysmaster.syscdrserver VALUES (?, ?, 'Active', ?, ?)",
                                m.getId(), Er.group(m), m.getId() == n.getId() ? "L" : "C", now());
                    }
                }
            }
        }
        out.println("Server " + Er.group(target) + " defined; ER domain: " + domain.size() + " servers");
        return 0;
    }

    private int deleteServer(Node target) throws Er.Failure, SQLException {
        try (Connection t = Er.open(target)) {
            if (!defined(t, target)) {
                throw new Er.Failure("server " + Er.group(target) + " is not defined");
            }
            for (Node n : domain(t)) {
                if (n.getId() != target.getId()) {
                    try (Connection k = Er.open(n)) {
                        Er.update(k, "DELETE FROM sysmaster.syscdrserver WHERE servid = ?", target.getId());
                    }
                }
            }
            for (String table : CATALOG) {
                Er.update(t, "DELETE FROM " + table);
            }
            Er.update(t, "DELETE FROM sysmaster.syscdrserver");
            Er.update(t, "DELETE FROM sysmaster.syscdrlatency");
        }
        out.println("Server " + Er.group(target) + " deleted");
        return 0;
    }

    private int defineTemplate(Connection c, Node at, String name) throws Er.Failure, SQLException {
        String db = opts.get("-d");
        if (db == null) {
            throw new Er.Failure("define template needs -d database");
        }
        if (!Er.query(c, "SELECT 1 FROM sysmaster.syscdrreplset WHERE replsetname = ?", name).isEmpty()) {
            throw new Er.Failure("template " + name + " is already defined");
        }
        String database = db.toLowerCase(java.util.Locale.ROOT);
        // Every table of the database goes into the template. The -a flag is parsed but never read
        // here, and no table list is taken, whereas the real cdr define template needs the tables
        // named or --all.
        List<String> tables = Er.tables(c, database);
        if (tables.isEmpty()) {
            throw new Er.Failure("database " + db + " of server " + Er.server(at) + " has no tables to replicate");
        }
        int replid = max(c, "SELECT MAX(replid) FROM sysmaster.syscdrrepl", 65536) + 1;
        int setid = max(c, "SELECT MAX(replsetid) FROM sysmaster.syscdrreplset", 0) + 1;
        String master = Er.group(at);
        everywhere(c, k -> {
            Er.update(k, "INSERT INTO sysmaster.syscdrreplset VALUES (?, ?)", setid, name);
            for (int i = 0; i < tables.size(); i++) {
                String repname = name + "_" + master + "_" + tables.get(i);
                Er.update(k, "INSERT INTO syscdr.templatetables VALUES (?, ?, ?, ?, ?)", name, database, tables.get(i), repname, replid + i);
                Er.update(k, "INSERT INTO sysmaster.syscdrrepl VALUES (?, ?, 'Inactive')", replid + i, repname);
                Er.update(k, "INSERT INTO syscdr.mastered_replicates VALUES (?, ?, ?, ?)", replid + i, master, database, tables.get(i));
            }
        });
        out.println("Template " + name + " defined on " + master + ": " + tables.size() + " tables of " + database);
        return 0;
    }

    /** Creates the template's missing tables on the participants, then activates its replicates. */
    private int realizeTemplate(Connection c, String name, List<String> groups) throws Er.Failure, SQLException {
        List<Object[]> reps = replicates(c, name);
        if (reps.isEmpty()) {
            throw new Er.Failure("template " + name + " not found");
        }
        List<Node> targets = domain(c);
        if (!groups.isEmpty()) {
            targets = new ArrayList<>();
            for (String g : groups) {
                targets.add(Er.nodeOfGroup(g));
            }
        }
        Node master = Er.nodeOfGroup((String) reps.get(0)[4]);
        try (Connection m = Er.open(master)) {
            for (Node n : targets) {
                try (Connection k = Er.open(n)) {
                    if (!defined(k, n)) {
                        throw new Er.Failure("server " + Er.group(n) + " is not defined");
                    }
                    for (Object[] r : reps) {
                        // The real cdr creates missing tables on realize only when asked to with
                        // its autocreate option. The stub always copies any missing table's
                        // definition from the master, named by the first replicate's master group.
                        if (!Er.hasTable(k, (String) r[0], (String) r[1])) {
                            Er.createLike(m, k, (String) r[0], (String) r[1]);
                            out.println("Created " + r[0] + ":" + r[1] + " on " + Er.group(n));
                        }
                    }
                }
            }
        }
        setReplState(c, name, "Active");
        out.println("Template " + name + " realized on " + targets.size() + " servers");
        return 0;
    }

    private int deleteTemplate(Connection c, String name) throws Er.Failure, SQLException {
        if (Er.query(c, "SELECT 1 FROM sysmaster.syscdrreplset WHERE replsetname = ?", name).isEmpty()) {
            throw new Er.Failure("template " + name + " not found");
        }
        everywhere(c, k -> {
            Er.update(k, "DELETE FROM syscdr.templatetables WHERE templatename = ?", name);
            Er.update(k, "DELETE FROM sysmaster.syscdrreplset WHERE replsetname = ?", name);
        });
        out.println("Template " + name + " deleted");
        return 0;
    }

    private int deleteReplicate(Connection c, String name) throws Er.Failure, SQLException {
        List<Object[]> found = Er.query(c, "SELECT replid FROM sysmaster.syscdrrepl WHERE replname = ?", name);
        if (found.isEmpty()) {
            throw new Er.Failure("replicate " + name + " not found");
        }
        Object replid = found.get(0)[0];
        everywhere(c, k -> {
            for (String table : new String[] {"sysmaster.syscdrrepl", "syscdr.mastered_replicates", "syscdr.templatetables"}) {
                Er.update(k, "DELETE FROM " + table + " WHERE replid = ?", replid);
            }
        });
        out.println("Replicate " + name + " deleted");
        return 0;
    }

    private int setReplState(Connection c, String set, String state) throws Er.Failure, SQLException {
        if (replicates(c, set).isEmpty()) {
            throw new Er.Failure("replicate set " + set + " not found");
        }
        everywhere(c, k -> Er.update(k, "UPDATE sysmaster.syscdrrepl SET replstate = ? WHERE replid IN"
                + " (SELECT replid FROM syscdr.templatetables WHERE templatename = ?)", state, set));
        out.println("Replicate set " + set + ": " + state);
        return 0;
    }

    /** ER stops or starts on the server: its own state, and its connection as its peers see it. */
    private int startStop(Connection c, Node at, String verb) throws SQLException {
        // Only the server's own state and its peers' view of its connection change. The stub has
        // no queues or delivery, so stop, start and cleanstart affect only what list server and
        // stats recv show. For cleanstart, "emptying the queues" means only clearing this server's
        // latency rows.
        boolean stop = verb.equals("stop");
        for (Node n : domain(c)) {
            try (Connection k = Er.open(n)) {
                if (n.getId() == at.getId()) {
                    Er.update(k, "UPDATE sysmaster.syscdrserver SET servstate = ?, connstatechange = ? WHERE servid = ?",
                            stop ? "Inactive" : "Active", now(), at.getId());
                } else {
                    Er.update(k, "UPDATE sysmaster.syscdrserver SET connstate = ?, connstatechange = ? WHERE servid = ?",
                            stop ? "D" : "C", now(), at.getId());
                }
            }
        }
        if (verb.equals("cleanstart")) {
            Er.update(c, "DELETE FROM sysmaster.syscdrlatency");
        }
        out.println("ER " + (stop ? "stopped" : "started") + " on " + Er.group(at));
        return 0;
    }

    /**
     * Compares the set's tables of the master with those of the targets (given, or all other
     * servers), repairs them with -R (rows only on a target: -e delete, keep or merge into the
     * master), and records the job rep_<set> in replcheck_stat: C (consistent or repaired) or F.
     */
    private int check(Connection c, Node at, List<String> rest) throws Er.Failure, SQLException {
        String set = opts.get("-s");
        List<Object[]> reps = set == null ? List.of() : replicates(c, set);
        if (reps.isEmpty()) {
            throw new Er.Failure("replicate set " + set + " not found");
        }
        Node master = opts.containsKey("-m") ? Er.nodeOfGroup(opts.get("-m")) : at;
        List<Node> targets = new ArrayList<>();
        for (Node n : domain(c)) {
            if (n.getId() != master.getId() && (rest.isEmpty() || flags.contains("-a"))) {
                targets.add(n);
            }
        }
        for (String g : rest) {
            targets.add(Er.nodeOfGroup(g));
        }
        boolean repair = flags.contains("-R");
        String extra = opts.getOrDefault("-e", "delete");
        Timestamp start = new Timestamp(now() * 1000);
        List<Object[]> stats = new ArrayList<>();
        boolean consistent = true;
        try (Connection m = Er.open(master)) {
            for (Object[] r : reps) {
                String db = (String) r[0];
                String table = (String) r[1];
                int processed = 0;
                boolean same = true;
                for (Node n : targets) {
                    try (Connection k = Er.open(n)) {
                        // A repair runs only when -R is given; without it, compare gets null and
                        // only counts. The default -e is delete, so rows found only on a target
                        // are removed from it unless keep or merge is chosen.
                        int[] counts = compare(m, k, db, table, repair ? extra : null, Er.group(master), Er.group(n), (Integer) r[3]);
                        processed += counts[0];
                        same &= counts[3] == 0;
                        out.printf("%s:%s %s -> %s: %d missing, %d extra%s%n", db, table, Er.group(master), Er.group(n),
                                counts[2], counts[1] - counts[2], !repair || counts[1] == 0 ? ""
                                : counts[3] == 0 ? ", repaired" : ", " + counts[3] + " not repaired (see cdr error)");
                    }
                }
                consistent &= same;
                stats.add(new Object[] {"rep_" + set, r[2], start, new Timestamp(now() * 1000),
                    Er.rows(m, db, table).size(), processed, same ? "C" : "F"});
            }
        }
        everywhere(c, k -> {
            Er.update(k, "DELETE FROM syscdr.replcheck_stat WHERE replcheck_name = ?", "rep_" + set);
            for (Object[] row : stats) {
                Er.update(k, "INSERT INTO syscdr.replcheck_stat VALUES (?, ?, ?, ?, ?, ?, ?)", row);
            }
        });
        return consistent ? 0 : 2;
    }

    /**
     * Compares db.table of master m and target k; with extra (a repair) makes k equal to m.
     * Returns {rows compared, rows differing, rows missing on k, rows still differing}. An apply
     * that fails is logged in k's error log and leaves its row differing.
     */
    private static int[] compare(Connection m, Connection k, String db, String table, String extra,
            String source, String target, int replid) throws SQLException {
        if (extra != null && !Er.hasTable(k, db, table)) {
            Er.createLike(m, k, db, table);
        }
        List<Object[]> mine = Er.rows(m, db, table);
        List<Object[]> theirs = Er.hasTable(k, db, table) ? Er.rows(k, db, table) : List.of();
        Map<String, Deque<Object[]>> left = new LinkedHashMap<>();
        for (Object[] row : mine) {
            left.computeIfAbsent(Er.key(row), x -> new ArrayDeque<>()).add(row);
        }
        List<Object[]> extras = new ArrayList<>();
        for (Object[] row : theirs) {
            Deque<Object[]> same = left.get(Er.key(row));
            if (same == null || same.poll() == null) {
                extras.add(row);
            }
        }
        List<Object[]> missing = new ArrayList<>();
        left.values().forEach(missing::addAll);
        int differing = missing.size() + extras.size();
        int[] counts = {mine.size() + theirs.size(), differing, missing.size(), differing};
        if (extra == null || differing == 0) {
            return counts;
        }
        int inserts = 0;
        int deletes = 0;
        for (Object[] row : missing) {
            inserts += apply(k, target, () -> Er.insert(k, db, table, row));
        }
        for (Object[] row : extras) {
            if (extra.equals("merge")) {
                counts[3] -= apply(k, target, () -> Er.insert(m, db, table, row));
            } else if (extra.equals("keep")) {
                counts[3]--;
            } else {
                deletes += apply(k, target, () -> Er.delete(k, db, table, row));
            }
        }
        counts[3] -= inserts + deletes;
        long t = now();
        if (Er.update(k, "UPDATE sysmaster.syscdrlatency SET txncnt = txncnt + 1, inserts = inserts + ?, deletes = deletes + ?,"
                + " last_tgt_apply = ?, last_src_apply = ? WHERE source = ? AND replid = ?", inserts, deletes, t, t, source, replid) == 0) {
            Er.update(k, "INSERT INTO sysmaster.syscdrlatency VALUES (?, ?, 1, ?, ?, 0, ?, ?)", source, replid, inserts, deletes, t, t);
        }
        return counts;
    }

    private interface Apply {
        void run() throws SQLException;
    }

    /** Runs one repair step; a failure goes to k's error log. Returns 1 if it was applied. */
    private static int apply(Connection k, String group, Apply step) throws SQLException {
        try {
            step.run();
            return 1;
        } catch (SQLException e) {
            int seq = max(k, "SELECT MAX(errorseqnum) FROM syscdr.cdrerror", 0) + 1;
            Er.update(k, "INSERT INTO syscdr.cdrerror VALUES (?, ?, ?, ?, ?, 'N')", group, seq, now(),
                    e.getErrorCode(), e.getMessage().split("[;\n]")[0]);
            return 0;
        }
    }

    private int listServer(Connection c, Node at) throws Er.Failure, SQLException {
        List<Object[]> rows = Er.query(c, "SELECT servername, servid, servstate, connstate, connstatechange"
                + " FROM sysmaster.syscdrserver ORDER BY servid");
        if (rows.isEmpty()) {
            throw new Er.Failure("ER is not defined on server " + Er.group(at));
        }
        out.println("SERVER                 ID STATE    STATUS     QUEUE  CONNECTION CHANGED");
        out.println("-".repeat(71));
        for (Object[] r : rows) {
            boolean local = "L".equals(r[3]);
            String status = local ? "Local" : "C".equals(r[3]) ? "Connected" : "Dropped";
            // The QUEUE column is always printed as 0 because the stub keeps no send queue. The
            // real cdr list server reports each server's actual queue.
            out.println(String.format("%-22s %3d %-8s %-10s %5d %s", r[0], r[1], r[2], status, 0,
                    local ? "" : time(r[4], "MMM dd HH:mm:ss")).stripTrailing());
        }
        return 0;
    }

    private int listReplset(Connection c, Node at, String set) throws Er.Failure, SQLException {
        if (set == null) {
            out.println("REPLSET                          REPLICATES");
            out.println(LINE);
            for (Object[] s : Er.query(c, "SELECT replsetname FROM sysmaster.syscdrreplset ORDER BY replsetid")) {
                String first = (String) s[0];
                for (Object[] r : replicates(c, (String) s[0])) {
                    out.println(String.format("%-32s %s", first, r[2]));
                    first = "";
                }
            }
            return 0;
        }
        List<Object[]> reps = Er.query(c, "SELECT t.repname, r.replstate, t.\"database\", t.\"table\", t.replid"
                + " FROM syscdr.templatetables t JOIN sysmaster.syscdrrepl r ON r.replid = t.replid"
                + " WHERE t.templatename = ? ORDER BY t.replid", set);
        if (reps.isEmpty() && Er.query(c, "SELECT 1 FROM sysmaster.syscdrreplset WHERE replsetname = ?", set).isEmpty()) {
            throw new Er.Failure("replicate set " + set + " not found");
        }
        out.println("REPLICATE SET: " + set);
        out.println("CURRENTLY DEFINED REPLICATES");
        out.println(LINE);
        for (Object[] r : reps) {
            out.println("REPLICATE:        " + r[0]);
            out.println("STATE:            " + r[1] + " ON:" + Er.group(at));
            // CONFLICT, FREQUENCY, QUEUE SIZE and OPTIONS are fixed text, printed the same for
            // every replicate. The real cdr reports what each replicate was defined with.
            out.println("CONFLICT:         Always Apply");
            out.println("FREQUENCY:        immediate");
            out.println("QUEUE SIZE:       0");
            out.println("PARTICIPANT:      " + r[2] + ":informix." + r[3]);
            out.println("OPTIONS:          row,ris,ats,fullrow");
            out.println("REPLID:           " + r[4] + " / 0x" + Integer.toHexString((Integer) r[4]));
            out.println();
        }
        return 0;
    }

    private int listTemplate(Connection c, List<String> rest) throws SQLException {
        boolean brief = !rest.isEmpty() && rest.get(0).equals("brief");
        String name = rest.size() > (brief ? 1 : 0) ? rest.get(brief ? 1 : 0) : null;
        List<Object[]> rows = Er.query(c, "SELECT t.templatename, t.\"database\", t.\"table\", t.repname, m.tabserver, s.replsetid"
                + " FROM syscdr.templatetables t LEFT JOIN syscdr.mastered_replicates m ON m.replid = t.replid"
                + " LEFT JOIN sysmaster.syscdrreplset s ON s.replsetname = t.templatename"
                + " WHERE ? IS NULL OR t.templatename = ? ORDER BY t.templatename, t.replid", name, name);
        if (brief) {
            out.println();
            out.println(String.format("%-26s %-19s %-9s %s", "TEMPLATE", "DATABASE", "OWNER", "TABLE"));
            out.println("-".repeat(73));
        }
        if (name != null && rows.isEmpty()) {
            out.println("INVALID TEMPLATE NAME " + name);
            return 1;
        }
        for (Object[] r : rows) {
            if (brief) {
                out.println(String.format("%-26s %-19s %-9s %s", r[0], r[1], "informix", r[2]));
            } else {
                out.println("TEMPLATE:         " + r[0]);
                out.println("TEMPLATE ID:      " + r[5]);
                out.println("SERVER:           " + r[4]);
                out.println("DATABASE:         " + r[1]);
                out.println("REPLICATE:        " + r[3]);
                out.println("OWNER:            informix");
                out.println("TABLE:            " + r[2]);
                out.println();
            }
        }
        return 0;
    }

    private int listRepair(Connection c) throws SQLException {
        Map<String, String> states = new LinkedHashMap<>();
        Map<String, Object> ends = new HashMap<>();
        for (Object[] r : Er.query(c, "SELECT replcheck_name, replcheck_status, replcheck_end_time"
                + " FROM syscdr.replcheck_stat ORDER BY replcheck_name, replcheck_end_time")) {
            states.merge((String) r[0], (String) r[1], String::concat);
            ends.put((String) r[0], r[2]);
        }
        out.println(String.format("%-32s %-12s %s", "JOB NAME", "STATE", "END TIME"));
        out.println(LINE);
        states.forEach((job, s) -> out.println(String.format("%-32s %-12s %s", job, s.contains("R") ? "Running"
                : s.contains("D") ? "Defined" : s.contains("W") ? "Pending" : "Completed",
                time(ends.get(job), "yyyy-MM-dd HH:mm:ss"))));
        return 0;
    }

    private int listErrors(Connection c) throws SQLException {
        out.println(String.format("%-23s %-7s %-20s %s", "SERVER:SEQNO", "REVIEW", "TIME", "ERROR"));
        out.println("-".repeat(71));
        for (Object[] r : Er.query(c, "SELECT errorserv, errorseqnum, reviewed, errortime, errornum, errortext"
                + " FROM syscdr.cdrerror ORDER BY errorseqnum")) {
            out.println(String.format("%-23s %-7s %-20s %d %s", r[0] + ":" + r[1], r[2],
                    time(r[3], "yyyy-MM-dd'T'HH:mm:ss"), r[4], r[5]));
        }
        return 0;
    }

    /** Twelve lines of totals and headings, then one line per source and replicate. */
    private int statsRecv(Connection c, Node at) throws SQLException {
        List<Object[]> rows = Er.query(c, "SELECT source, replid, txncnt, inserts, deletes, updates, last_tgt_apply,"
                + " last_src_apply FROM sysmaster.syscdrlatency ORDER BY source, replid");
        long[] sums = new long[4];
        for (Object[] r : rows) {
            for (int i = 0; i < 4; i++) {
                sums[i] += ((Number) r[i + 2]).longValue();
            }
        }
        out.println("RECEIVE STATISTICS of " + Er.group(at));
        out.println("=".repeat(40));
        out.println();
        out.println("Replicates received:   " + rows.size());
        out.println("Transactions:          " + sums[0]);
        out.println("Inserts:               " + sums[1]);
        out.println("Deletes:               " + sums[2]);
        out.println("Updates:               " + sums[3]);
        out.println();
        out.println("SOURCE               REPLID  TXNCNT INSERTS DELETES UPDATES LAST TARGET APPLY   LAST SOURCE COMMIT");
        out.println("-".repeat(98));
        out.println();
        String ts = "yyyy-MM-dd HH:mm:ss";
        for (Object[] r : rows) {
            // The UPDATES column stays 0. The stub's only writer of latency rows is a repair in
            // compare, which adds to inserts and deletes and inserts new rows with updates set to
            // 0.
            out.println(String.format("%-20s %7d %7d %7d %7d %7d %s %s", r[0], r[1], r[2], r[3], r[4], r[5],
                    time(r[6], ts), time(r[7], ts)));
        }
        return 0;
    }
}
