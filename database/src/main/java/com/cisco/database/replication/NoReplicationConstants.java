/*
 * Holds fixed messages that are returned in place of replication history, error or general text
 * when a cluster setup has no replication data.
 */
package com.cisco.database.replication;

/**
 * NoReplicationConstants
 * 
 *         Configuration specific constant values
 */
public class NoReplicationConstants {
    /**
     * History related defaults
     */
    public static final String NO_REPL_DEFAULT_GENERAL_INFO = "No available information for the current cluster setup";

    public static final String NO_REPL_DEFAULT_HISTORY = "No available history information for the current cluster setup";

    public static final String NO_REPL_DEFAULT_ERROR = "No available error information for the current cluster setup";
}
