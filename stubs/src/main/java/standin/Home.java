/*
 * Part of the stand-ins for the host platform (see README): finds the stand-in folder (stubs/,
 * named by the uccx.home property or UCCX_HOME) and reads its settings, standin.properties.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public final class Home {
    private Home() {
    }

    public static File root() {
        String home = System.getProperty("uccx.home", System.getenv("UCCX_HOME"));
        if (home == null) {
            throw new IllegalStateException("UCCX_HOME is not set");
        }
        return new File(home);
    }

    /** stubs/var/, where the stand-ins keep their state. */
    public static File var() {
        File var = new File(root(), "var");
        var.mkdirs();
        return var;
    }

    public static Properties load(File file) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        return properties;
    }

    /**
     * The bootstrap that describes the cluster: stubs/var/bootstrap.properties once a replace()
     * has written it, else the sample stubs/bootstrap.properties.
     */
    public static Properties bootstrap() {
        File written = new File(root(), "var/bootstrap.properties");
        return load(written.exists() ? written : new File(root(), "bootstrap.properties"));
    }

    public static void saveBootstrap(Properties bootstrap) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(var(), "bootstrap.properties"))) {
            bootstrap.store(out, "Stand-in bootstrap, as written back by replace()");
        }
    }

    public static Properties settings() {
        return load(new File(root(), "standin.properties"));
    }

    /** A bootstrap value of the form name|key=value|..., as a map with the name under "". */
    public static Map<String, String> entry(String value) {
        Map<String, String> entry = new LinkedHashMap<>();
        String[] parts = value.split("\\|");
        entry.put("", parts[0].trim());
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            entry.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
        }
        return entry;
    }
}
