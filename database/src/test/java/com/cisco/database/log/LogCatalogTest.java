/*
 * Checks the LIB_DATABASE log catalogs: each of four facility catalogs, loaded by class name, must
 * define every key in Mnemonics, and a logged mnemonic must print its catalog text on standard
 * error.
 */
package com.cisco.database.log;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import com.cisco.log.ListLogCatalog;
import com.cisco.log.Log;

import org.junit.Test;

public class LogCatalogTest {

    @Test
    public void everyCatalogDefinesEveryMnemonic() throws Exception {
        for (String facility : new String[] {"MIVR", "MADM", "MCVD", "MEDT"}) {
            // The class name is the facility followed by _LIB_DATABASE, for example
            // MIVR_LIB_DATABASE, and it must have a no-argument constructor.
            ListLogCatalog catalog = (ListLogCatalog) Class.forName(facility + "_LIB_DATABASE")
                .getDeclaredConstructor().newInstance();
            // Each field is read with get(null), so every field of Mnemonics must be a static
            // String.
            for (Field key : Mnemonics.class.getDeclaredFields()) {
                assertNotNull(facility + " " + key.getName(),
                              catalog.getDefinition((String) key.get(null)));
            }
        }
    }

    @Test
    public void loggedMnemonicPrintsItsCatalogText() {
        // Standard error is captured to read what the log prints, and the finally block restores
        // it for later tests.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            Log log = Log.getLog("LIB_DATABASE");
            log.log("DB_REPLICATION_STOPPED", new Object[] {"queue full", "boom"});
            // A plain message with no mnemonic must still be printed after a colon.
            log.log("DB services status is true");
        } finally {
            System.setErr(err);
        }
        String text = out.toString();
        assertTrue(text, text.contains("DB_REPLICATION_STOPPED: Database replication stopped: "
            + "Database replication is stopped."));
        assertTrue(text, text.contains("Reason=queue full"));
        assertTrue(text, text.contains(": DB services status is true"));
    }
}
