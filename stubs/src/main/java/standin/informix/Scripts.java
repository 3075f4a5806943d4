/*
 * Stand-in for the platform's scripts in $UCCX_HOME/bin (see README), which stubs/bin runs as
 *   Scripts uccx_repl_setup <action> ...    (also uccxReplSetup.sh): the ER set-up, through cdr
 *   Scripts latest_synchedtime_config add|delete
 *   Scripts uccx_repl_config <address>[,<address>...]
 *   Scripts synctable <table>[,<table>...] | configseed | all
 * The actions of uccx_repl_setup: defineServers, teardown, defineTemplate (--database db
 * --template t, or group t), deleteTemplate (--template t, or group t), deleteReplicate
 * --replicate r, check -d db, executeCmd <cdr command line> [| grep pattern], reset, restart.
 */
package standin.informix;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.Node;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import standin.Home;

public final class Scripts {
    private Scripts() {
    }

    public static void main(String[] args) {
        int code;
        try {
            List<String> rest = Arrays.asList(args).subList(Math.min(2, args.length), args.length);
            String first = args.length > 1 ? args[1] : "";
            switch (args.length == 0 ? "" : args[0]) {
                case "uccx_repl_setup": code = replSetup(first, rest); break;
                case "latest_synchedtime_config": code = latestSynchedTime(first); break;
                case "uccx_repl_config": code = replConfig(first); break;
                case "synctable": code = syncTable(first); break;
                default: throw new Er.Failure("unknown script " + String.join(" ", args));
            }
        } catch (Er.Failure | SQLException | IOException e) {
            System.err.println(e.getMessage());
            code = 1;
        } catch (IndexOutOfBoundsException e) {
            System.err.println("missing argument: " + String.join(" ", args));
            code = 2;
        }
        System.exit(code);
    }

    private static int cdr(String... args) {
        return Cdr.run(args, System.out, System.err);
    }

    private static String option(List<String> args, String name) throws Er.Failure {
        int i = args.indexOf(name);
        if (i < 0 || i + 1 >= args.size()) {
            throw new Er.Failure("missing " + name);
        }
        return args.get(i + 1);
    }

    /** The nodes whose servers are defined in ER (each on its own server). */
    private static List<Node> definedNodes() throws SQLException {
        List<Node> defined = new ArrayList<>();
        for (Node node : Er.nodes()) {
            try (Connection c = Er.open(node)) {
                if (!Er.query(c, "SELECT 1 FROM sysmaster.syscdrserver WHERE servid = ?", node.getId()).isEmpty()) {
                    defined.add(node);
                }
            }
        }
        return defined;
    }

    static int replSetup(String action, List<String> args) throws Er.Failure, SQLException {
        String publisher = Er.group(Cluster.getCluster().getDBPublisherNode());
        switch (action) {
            case "defineServers": {
                List<Node> defined = definedNodes();
                String first = defined.isEmpty() ? null : Er.group(defined.get(0));
                for (Node node : Er.nodes()) {
                    if (defined.stream().anyMatch(n -> n.getId() == node.getId())) {
                        System.out.println("Server " + Er.group(node) + " is already defined");
                    } else if (first == null ? cdr("define", "server", "-I", Er.group(node)) != 0
                            : cdr("define", "server", "-I", "-S", first, Er.group(node)) != 0) {
                        return 1;
                    }
                    first = first == null ? Er.group(node) : first;
                }
                return 0;
            }
            case "teardown": {
                for (Node node : definedNodes()) {
                    if (cdr("delete", "server", Er.group(node)) != 0) {
                        return 1;
                    }
                }
                return 0;
            }
            case "defineTemplate": {
                boolean named = args.contains("--template");
                String template = named ? option(args, "--template") : args.size() == 2 ? args.get(1) : "";
                if (!template.startsWith("template_")) {
                    throw new Er.Failure("usage: defineTemplate --database db --template template_<db> | defineTemplate group template_<db>");
                }
                String master = named ? publisher : args.get(0);
                String db = named ? option(args, "--database") : template.substring("template_".length());
                int code = cdr("define", "template", template, "-c", master, "-d", db, "-a");
                return code != 0 ? code : cdr("realize", "template", template, "-c", master);
            }
            case "deleteTemplate":
                return args.contains("--template") ? cdr("delete", "template", option(args, "--template"))
                        : cdr("delete", "template", args.get(1), "-c", args.get(0));
            case "deleteReplicate": {
                String name = option(args, "--replicate");
                try (Connection c = Er.open(Cluster.getCluster().getLocalNode())) {
                    if (Er.query(c, "SELECT 1 FROM sysmaster.syscdrrepl WHERE replname = ?", name).isEmpty()) {
                        System.out.println("Replicate " + name + " is not defined: nothing to delete");
                        return 0;
                    }
                }
                return cdr("delete", "replicate", name);
            }
            case "check": {
                String template = "template_" + option(args, "-d");
                String master = publisher;
                try (Connection c = Er.open(Cluster.getCluster().getLocalNode())) {
                    List<Object[]> m = Er.query(c, "SELECT m.tabserver FROM syscdr.templatetables t JOIN"
                            + " syscdr.mastered_replicates m ON m.replid = t.replid WHERE t.templatename = ?", template);
                    master = m.isEmpty() ? master : (String) m.get(0)[0];
                }
                return cdr("check", "replset", "-m", master, "-s", template, "-R", "-a");
            }
            case "executeCmd":
                return executeCmd(String.join(" ", args));
            case "reset":
            case "restart": {
                List<Node> defined = definedNodes();
                if (defined.isEmpty()) {
                    throw new Er.Failure("ER is not defined on any server");
                }
                for (Node node : defined) {
                    String g = Er.group(node);
                    if ((action.equals("reset") ? cdr("cleanstart", "-c", g)
                            : cdr("stop", "-c", g) + cdr("start", "-c", g)) != 0) {
                        return 1;
                    }
                }
                return 0;
            }
            default:
                throw new Er.Failure("unknown action " + action);
        }
    }

    /**
     * Runs "cdr ..." as a shell would, with its output through each "| grep pattern" of the line
     * (a regular expression); the exit code is that of the last command.
     */
    static int executeCmd(String line) throws Er.Failure {
        // Unlike a shell, this split does not handle quotes: every "|" starts a new stage, even
        // inside a quoted grep pattern, and any quote marks stay in the cdr words and in the
        // pattern text.
        String[] parts = line.split("\\|");
        List<String> words = new ArrayList<>(Arrays.asList(parts[0].trim().split("\\s+")));
        if (!words.remove(0).equals("cdr")) {
            throw new Er.Failure("executeCmd runs cdr commands only: " + line);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int code = Cdr.run(words.toArray(new String[0]), new PrintStream(bytes, true, StandardCharsets.UTF_8), System.err);
        List<String> lines = new ArrayList<>(bytes.toString(StandardCharsets.UTF_8).lines().toList());
        for (int i = 1; i < parts.length; i++) {
            String[] grep = parts[i].trim().split("\\s+", 2);
            if (!grep[0].equals("grep") || grep.length < 2) {
                throw new Er.Failure("executeCmd takes only '| grep pattern' after cdr: " + line);
            }
            // The pattern is compiled as a Java regular expression and matched with find(). grep
            // reads POSIX basic regular expressions by default, where + ? | and parentheses are
            // literal unless escaped, so the same pattern can keep different lines here than grep
            // would.
            Pattern pattern = Pattern.compile(grep[1].trim());
            lines.removeIf(l -> !pattern.matcher(l).find());
            code = lines.isEmpty() ? 1 : 0;
        }
        lines.forEach(System.out::println);
        return code;
    }

    /** Creates (add) or drops (delete) latestsynchedtime(datesynched) in db_cra and db_cra_repository of every server. */
    static int latestSynchedTime(String action) throws Er.Failure, SQLException {
        if (!action.equals("add") && !action.equals("delete")) {
            throw new Er.Failure("usage: latest_synchedtime_config add|delete");
        }
        for (Node node : Er.nodes()) {
            for (String db : new String[] {"db_cra", "db_cra_repository"}) {
                try (Connection c = Er.open(Er.server(node), db)) {
                    Er.update(c, action.equals("add")
                            ? "CREATE TABLE IF NOT EXISTS latestsynchedtime(datesynched TIMESTAMP(0))"
                            : "DROP TABLE IF EXISTS latestsynchedtime");
                    System.out.println(db + ":latestsynchedtime " + (action.equals("add") ? "created" : "dropped")
                            + " on " + Er.server(node));
                }
            }
        }
        return 0;
    }

    /** Records each address (a node of the cluster) and its server in var/sqlhosts.uccx. */
    static int replConfig(String addresses) throws Er.Failure, IOException {
        File file = new File(Home.var(), "sqlhosts.uccx");
        Map<String, String> hosts = new LinkedHashMap<>();
        if (file.exists()) {
            for (String line : Files.readAllLines(file.toPath())) {
                hosts.put(line.split("\\s+")[0], line);
            }
        }
        for (String address : addresses.split("[,\\s]+")) {
            Node node = address.isEmpty() ? null : Cluster.getCluster().getNode(address);
            if (node == null) {
                throw new Er.Failure(address + " is not the address of a node of the cluster");
            }
            String line = Er.server(node) + " onsoctcp " + node.getAddress().getHostAddress() + " 1504 g=" + Er.group(node);
            hosts.put(Er.server(node), line);
            System.out.println(line);
        }
        Files.write(file.toPath(), hosts.values());
        return 0;
    }

    /**
     * Copies tables of db_cra from the DB publisher's server to the other servers: the named ones,
     * "all" of them, or "configseed": those that a server lacks.
     */
    static int syncTable(String list) throws Er.Failure, SQLException {
        Node publisher = Cluster.getCluster().getDBPublisherNode();
        try (Connection from = Er.open(Er.server(publisher), "db_cra")) {
            List<String> all = Er.tables(from, "db_cra");
            List<String> named = list.equals("all") || list.equals("configseed") ? all : Arrays.asList(list.split(","));
            for (String table : named) {
                if (!all.contains(table)) {
                    throw new Er.Failure("synctable: no table " + table + " in db_cra of " + Er.server(publisher));
                }
            }
            for (Node node : Er.nodes()) {
                if (node.getId() == publisher.getId()) {
                    continue;
                }
                try (Connection to = Er.open(Er.server(node), "db_cra")) {
                    for (String table : named) {
                        if (!list.equals("configseed") || !Er.hasTable(to, "db_cra", table)) {
                            System.out.println(table + ": " + Er.copyTable(from, to, "db_cra", table)
                                    + " rows copied to " + Er.server(node));
                        }
                    }
                }
            }
        }
        return 0;
    }
}
