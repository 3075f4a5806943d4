package com.cisco.database.util;

import com.cisco.database.log.Constants;
import com.cisco.database.log.Mnemonics;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ConfigSync utility. Current implementation uses uses a shell script to do the Sync among the 
 * nodes. Care should be taken if the implementation changes. It can be called by any APIs, Ctrl Apps etc.
 * to sync, if the tables are updated for configuration.
 */
public final class ConfigSyncUtil implements Constants, LogLevels, Mnemonics{
	
	/**
	 * Logger Variable
	 */
    private static final Log log = Log.getLog("LIB_DATABASE");
    
    /**
     * Sync util script
     */
    private static final String SYNCTABLE_SCRIPT = "/opt/cisco/uccx/bin/synctable.sh";

    /**
     * Singleton instance
     */
    private static ConfigSyncUtil instance = new ConfigSyncUtil();

	/**
	 * Hidden constructor - singleton object
	 */
	private ConfigSyncUtil() {
	}
	
	/**
	 * Singleton method.
	 * @return ConfigSyncUtil singleton object.
	 */
	public static ConfigSyncUtil getInstance(){
		return instance;
	}

	/**
	 * Synchronizes the configuration tables to the local and other node.
	 * Ensure that CRS Database process is running on the node on which
	 * this API is called. cluster is CfgAlive and subscribed satellite node is 
	 * DB Live. 
	 */
	public void syncConfig() {
		log.debug("ConfigSyncUtil.syncConfig(null) - START");
		doSync(null);
		log.debug("ConfigSyncUtil.syncConfig(null) - END");
	}

	/**
	 * Synchronizes the configuration tables to the local and other node.
	 * Ensure that CRS Database process is running on the node on which
	 * this API is called. cluster is CfgAlive and subscribed satellite node is 
	 * DB Live. 
	 * @param String[] list of tables to Synchronize.
	 */
	public void syncConfig(String[] list) {
		log.debug("ConfigSyncUtil.syncConfig(list) - START");
		doSync(list);
		log.debug("ConfigSyncUtil.syncConfig(list) - END");
	}
	
	/**
	 * Synchronizing method - locks the entire object, when called.
	 * @param list, String[] list of tables to synchronize.
	 */
	private synchronized void doSync(String[] list){
		// Null means two script runs in this order, "configseed" then "all"; if the first fails,
		// its RuntimeException skips the second.
		if(null == list){
			syncTables("configseed");
			syncTables("all");
		}
		else{
			StringBuffer tableList = new StringBuffer();
			for(String table: list){
				// Every name gets a leading comma, and substring(1) drops the first one, so
				// {"A","B"} becomes "a,b". An empty array throws StringIndexOutOfBoundsException
				// there, and a null element throws NullPointerException.
				tableList.append(',');
				tableList.append(table.toLowerCase(Locale.ROOT));
			}
			syncTables(tableList.substring(1));
		}
	}

	/**
	 * Use Utility to Sync
	 * @throws RuntimeException if the script cannot be run or exits with a non-zero code
	 */
	private void syncTables(String tablelist) {
		List<String> commandArgs = new ArrayList<String>(2);
		commandArgs.add(0, SYNCTABLE_SCRIPT);
		// The whole comma-separated list goes to the script as one argument.
		commandArgs.add(1, tablelist); 
		log.debug("=== Synchronizing using script " + tablelist);
        ProcessBuilder processBuilder = new ProcessBuilder(commandArgs);
        // Merging stderr into stdout leaves a single stream to drain, so the child cannot block on
        // an unread error pipe.
        processBuilder.redirectErrorStream(true);
        BufferedReader reader = null;
        try {
        	Process process = processBuilder.start();
			String line;
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        	log.debug("Sync Output: *** START ***");
			while ((line = reader.readLine()) != null) {
				log.debug("Sync Output: " + line);
			}
        	log.debug("Sync Output: *** END ***");
			// Waits only after the output has been read to the end, so the process is finished by
			// then.
			process.waitFor();
			if (0 != process.exitValue()) {
				String message = "=== Synchronized using script " + tablelist +
						" failed with exit code (" + process.exitValue()+ ")";
				log.debug(message);
	            throw new RuntimeException(message);
			} else {
				log.debug("=== Synchronized using script " + tablelist);
			}
        } catch (IOException e) {
        	log.debug("Sync Output: Sync failed with exception.", e);
        	// Checked failures are wrapped, so callers of syncConfig only ever see
        	// RuntimeException.
        	throw new RuntimeException(e);
        } catch (InterruptedException e) {
        	log.debug("Sync Output: Sync failed with exception.", e);
        	throw new RuntimeException(e);
        } finally {
			if (null != reader) {
				try {
					reader.close();
				} catch (IOException ignored) {}
			}
		}
	}
}
