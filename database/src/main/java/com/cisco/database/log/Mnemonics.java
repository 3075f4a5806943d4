/*
 * Names the log messages of the database component. Each constant's value is the same text as its
 * name, and each one has exactly one definition in LogCatalog.getContents, so the two must be
 * changed together.
 */
package com.cisco.database.log;

import com.cisco.log.LogMnemonics;

/**
 * Extending LogMnemonics passes its members on to implementers such as LogCatalog, alongside the
 * names declared here.
 */
public interface Mnemonics extends LogMnemonics 
{
  public static final String DATABASE_ERROR = "DATABASE_ERROR";
  public static final String DB_REPLICATION_ERROR = "DB_REPLICATION_ERROR";
  public static final String DB_REPLICATION_STOPPED = "DB_REPLICATION_STOPPED";
  public static final String DB_REPLICATION_INITIALIZING = "DB_REPLICATION_INITIALIZING";
  public static final String REPLICATION_OLD_PUBLISHER_CLEANUP_FAIL = "REPLICATION_OLD_PUBLISHER_CLEANUP_FAIL";
  public static final String SCRIPT_NOT_FOUND = "SCRIPT_NOT_FOUND";
  public static final String UPLOAD_USER_FILE_FAILED = "UPLOAD_USER_FILE_FAILED";
  public static final String COPYING_USER_FILES_FAILED = "COPYING_USER_FILES_FAILED";
  public static final String SUBSCRIBER_DB_UNAVAILABLE = "SUBSCRIBER_DB_UNAVAILABLE";
  public static final String INIT_ERROR = "INIT_ERROR";
  public static final String UPDATE_ERROR = "UPDATE_ERROR";
  public static final String RECOVERY_DETECTED = "RECOVERY_DETECTED";
  public static final String RECOVERY_COMPLETED_EVENT = "RECOVERY_COMPLETED_EVENT";
  public static final String DB_NOT_IN_SYNC = "DB_NOT_IN_SYNC";  

}
