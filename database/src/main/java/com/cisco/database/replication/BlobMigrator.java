/*
 * Command-line tool that rewrites an exported dialinglist data file, replacing the blob reference
 * in each line with a one-character retry flag read from the blob itself. main passes table, input
 * and output paths to removeBlob, which checks the table and calls removeDialingListBlob. That
 * method matches each line, reads the referenced bytes through readBlobFromFile and decodes them
 * with getRetryFlagFromBlob. Lines that don't match, or whose blob is short, are left out of the
 * output and make the result false.
 */
package com.cisco.database.replication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlobMigrator {
	// A data line whose blob column is given as hex offset, hex length and blob file name
	public static final Pattern BLOB_DATA_PATTERN = Pattern.compile("(^.*;)([0-9A-Fa-f]+,[0-9A-Fa-f]+,blob[^;]*)(;.*$)");
	public static final String TABLE_DIALINGLIST = "dialinglist";
    /**
     * Names are stored in lower case and the input is lowered with Locale.ROOT, so the table check
     * ignores case.
     */
    private static final Set<String> SUPPORTED_TABLES = new HashSet<String>();
    static {
    	SUPPORTED_TABLES.add(TABLE_DIALINGLIST);
    }

    /**
     * Reads blobLength bytes starting at offset. A seek that falls short throws, while a short
     * read prints a warning and returns only the bytes read.
     */
    private byte[] readBlobFromFile(String blobFilename, long offset, int blobLength) throws IOException {
    	byte[] blob = new byte[blobLength];
    	FileInputStream fis = null;
    	try {
        	fis = new FileInputStream(blobFilename);
        	// skip may move fewer bytes than asked, for example past end of file. The
        	// RuntimeException is caught only in removeBlob, which fails the whole run.
        	long actualskip = fis.skip(offset);

        	if(actualskip != offset) {
        		throw new RuntimeException("Could not seek to correct position in blob file '"+blobFilename+"', offset = "+offset);
        	}

        	// readNBytes stops early only at end of file. The caller detects the truncated array
        	// by comparing lengths.
        	int readlen = fis.readNBytes(blob, 0, blobLength);
        	if(readlen != blobLength) {
        		System.err.println("Could not read complete blob in blob file '"+blobFilename+"', offset = "+offset);
        		blob = Arrays.copyOf(blob, readlen);
        	}
        	fis.close();
    	} finally {
    		try {
    			if(fis != null) {
    				fis.close();
    			}
    		} catch (IOException e) {}
    	}

    	return blob;
    }

    private char getRetryFlagFromBlob(byte[] blob) throws IOException {
    	char retryFlag = 'f';
    	ObjectInputStream ois = null;
    	try {
        	// The ObjectInputStream constructor reads a serialization header, so a blob without
        	// one throws an IOException that ends the run.
        	ois = new ObjectInputStream(new ByteArrayInputStream(blob));
            // get the schema version
            int version = ois.readInt();

            // Only version 3 holds the retry boolean after the int, and any other version yields
            // 'f'.
            if (version == 3) {
                boolean retry = ois.readBoolean();
                retryFlag = retry ? 't' : 'f';
            }
    	} finally {
    		try {
    			if(ois != null) {
    				ois.close();
    			}
    		} catch (IOException e) {}
    	}
    	return retryFlag;
    }

    private boolean removeDialingListBlob(String dataFile, String outputFile) throws Exception {
        boolean processedAllLines = true;
        // Blob names are relative to the data file's directory. removeBlob passes an absolute
        // path, so this parent is not null.
        String dirname = new File(dataFile).getParent();

        BufferedReader inputBufferedReader = null;
        PrintWriter outputPrintWriter = null;
        try {
            inputBufferedReader = new BufferedReader(new FileReader(dataFile));
            outputPrintWriter = new PrintWriter(new BufferedWriter(new FileWriter(outputFile)));

            String line;
            while((line = inputBufferedReader.readLine()) != null) {
            	// Greedy group 1 ends at the last semicolon that is followed by a blob field and
            	// another semicolon. For example, '7;1a2,40,blob0;x;' gives group 1 '7;', group 2
            	// '1a2,40,blob0' and group 3 ';x;'. The output keeps the trimmed text.
            	Matcher matcher = BLOB_DATA_PATTERN.matcher(line.trim());
            	if(!matcher.find()) {
            		System.err.println("WARNING: Ignoring NON-MATCHING line - " + line);
            		processedAllLines = false;
            		continue;
            	}

            	String[] blobTokens = matcher.group(2).split(",");
            	// In the example, 1a2 is offset 418 and 40 is a length of 64. A value that fails
            	// to parse throws, and removeBlob then returns false.
            	long offset = Long.parseLong(blobTokens[0],16);
            	int len = Integer.parseInt(blobTokens[1],16);
            	byte[] blob = readBlobFromFile(dirname + File.separator + blobTokens[2],offset,len);
            	if(blob.length != len) {
            		System.err.println("WARNING: Ignoring INCORRECT_BLOB_LENGTH line - " + line);
            		processedAllLines = false;
            		continue;
            	}
            	// The example line becomes '7;t;x;' when its blob holds version 3 and true.
            	StringBuffer buf = new StringBuffer(matcher.group(1));
            	buf.append(getRetryFlagFromBlob(blob));
            	buf.append(matcher.group(3));
            	buf.append("\n");

            	outputPrintWriter.write(buf.toString());
            }
        } finally {
            try {
                if (inputBufferedReader != null) {
                    inputBufferedReader.close();
                }
            } catch (IOException e) {}

    	    if(outputPrintWriter != null) {
    	    	outputPrintWriter.close();
    	    }
        }
        // PrintWriter doesn't throw on write errors, so checkError reports them. outputPrintWriter
        // is non-null here, since a failure to create it would have thrown before this point.
        return processedAllLines && !outputPrintWriter.checkError();
    }


    public boolean removeBlob(String dbTable, String dataFile, String outputFile) {
    	boolean retval = false;
    	if(dbTable == null || !SUPPORTED_TABLES.contains(dbTable.toLowerCase(Locale.ROOT))) {
    		System.err.println("Blob removal not supported for table : " + dbTable);
    	} else {
    		File datafile = new File(dataFile);
    		String absoluteDataFile = datafile.getAbsolutePath();
    		System.out.println("ABSPATH = " + absoluteDataFile);

    		try {
    			retval = true;
    			if(dbTable.equalsIgnoreCase(TABLE_DIALINGLIST)) {
    				retval = removeDialingListBlob(absoluteDataFile, outputFile);
    			}
    		} catch(Exception e) {
    			retval = false;
    			e.printStackTrace();
    		}
    	}
    	return retval;
    }

	public static void main(String[] args) {
		// Arguments beyond the third are ignored.
		if(args.length < 3) {
    		System.err.println("Invalid Invocation Error");
    		System.err.println("Params: <TABLE_NAME> <INPUT_DATA_FILE> <OUTPUT_DATA_FILE>");
    		System.exit(1);
    	}

		String dbTable = args[0];
		String dataFile = args[1];
		String outputFile = args[2];

		BlobMigrator blobmigrator = new BlobMigrator();
		if(!blobmigrator.removeBlob(dbTable,dataFile,outputFile)) {
			System.err.println("Could not remove blob from table: " + dbTable);
			System.exit(1);
		} else {
			System.exit(0);
		}
	}
}
