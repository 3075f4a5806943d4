/*
 * Checks BlobMigrator.removeBlob, which rewrites a ';'-separated unload file. Each blob reference
 * in it, written as hex offset, hex length and blob file name, is replaced by a single flag read
 * from that range. The result is true only when every line converts, and false for an unknown
 * table, a line without a blob, or output that cannot be written.
 */
package com.cisco.database.replication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BlobMigratorTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Serializes a version and a retry flag with ObjectOutputStream; each blob is 11 bytes, a
     * 4-byte stream header plus a 7-byte data block.
     */
    private static byte[] blob(int version, boolean retry) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeInt(version);
            out.writeBoolean(retry);
        }
        return bytes.toByteArray();
    }

    @Test
    public void replacesBlobReferencesByTheRetryFlag() throws Exception {
        byte[] v3 = blob(3, true);
        byte[] v2 = blob(2, true);
        // Both blobs go into one file, blob0, so the second one starts where the first ends.
        try (FileOutputStream out = new FileOutputStream(new File(dir.getRoot(), "blob0"))) {
            out.write(v3);
            out.write(v2);
        }
        File input = dir.newFile("dialinglist.unl");
        File output = new File(dir.getRoot(), "dialinglist.out");
        // For 11 bytes the hex is "b", so the lines read 0,b,blob0 and b,b,blob0.
        String hex3 = Integer.toHexString(v3.length);
        Files.writeString(input.toPath(), "1;Alice;0," + hex3 + ",blob0;x\n"
            + "2;Bob;" + hex3 + "," + Integer.toHexString(v2.length) + ",blob0;y\n");

        // The table name is matched regardless of case. Both blobs hold retry true, yet version 3
        // gives t and version 2 gives f.
        assertTrue(new BlobMigrator().removeBlob("DialingList", input.getPath(), output.getPath()));
        assertEquals("1;Alice;t;x\n2;Bob;f;y\n", Files.readString(output.toPath()));

        Files.writeString(input.toPath(), "1;Alice;0," + hex3 + ",blob0;x\nno blob here\n");
        // A line with no blob reference gives false, and the output keeps only the line converted
        // before it.
        assertFalse(new BlobMigrator().removeBlob("dialinglist", input.getPath(), output.getPath()));
        assertEquals("1;Alice;t;x\n", Files.readString(output.toPath()));
        // A table other than dialinglist is refused.
        assertFalse(new BlobMigrator().removeBlob("contact", input.getPath(), output.getPath()));
    }

    @Test
    public void anOutputThatCannotBeWrittenIsAFailure() throws Exception {
        byte[] v3 = blob(3, true);
        Files.write(new File(dir.getRoot(), "blob0").toPath(), v3);
        File input = dir.newFile("dialinglist.unl");
        // The input is valid, so the only failure left is writing the output.
        Files.writeString(input.toPath(), "1;Alice;0," + Integer.toHexString(v3.length) + ",blob0;x\n");

        // /dev/full takes the open but fails every write, as a full disk does.
        assertFalse(new BlobMigrator().removeBlob("dialinglist", input.getPath(), "/dev/full"));
    }
}
