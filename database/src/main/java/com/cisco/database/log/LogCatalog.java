/*
 * Defines the database component's log catalog as a fixed table of log definitions. Each
 * definition is keyed by a mnemonic from Mnemonics and has a severity, a short description, a
 * recommended action, a fuller explanation and, where the message carries data, its parameters. A
 * concrete subclass chooses the trace facility by passing it to the constructor, while the sub
 * facility and locale are fixed here. getContents builds the table and returns a new array on each
 * call.
 */
package com.cisco.database.log;

import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;

import java.util.Locale;

/**
 * Implementing Mnemonics and Constants lets the mnemonic names and TRACE_SUB_FACILITY_NAME be used
 * here without qualification. The class is abstract, so a subclass must be created to supply the
 * facility.
 */
public abstract class LogCatalog extends ListLogCatalog 
    implements Mnemonics, Constants
{

  /**
   * The facility is passed through as given, and nothing in this class limits it to the names
   * listed in Constants.
   */
  public LogCatalog(String facility)
  {
    // Every instance uses the LIB_DATABASE sub facility and the US English locale, whatever
    // facility it is given.
    super(facility, TRACE_SUB_FACILITY_NAME, Locale.US);
  }

  /**
   * Built only from literals and constants, so it needs no inputs and yields the same definitions
   * on every call.
   */
  protected LogDefinition[] getContents()
  {
    // This one array is the ListedOnly value for both ALERT definitions below, so a change here
    // affects both.
    String[] routes = {"Sys Log", "Event Log", "Alert Manager"};
    // Holds one definition for each of the fourteen mnemonics in Mnemonics, so a new mnemonic
    // needs a matching entry here. Entries differ in their parameters. Several carry only
    // LogParameter.EXCEPTION_REASON, and some declare named parameters in an array, such as
    // oldPublisher of type Int, or file.name and temp.dir. SCRIPT_NOT_FOUND declares one named
    // parameter and no exception reason. DB_NOT_IN_SYNC, DB_REPLICATION_INITIALIZING,
    // SUBSCRIBER_DB_UNAVAILABLE and the two recovery entries declare none. Only DB_NOT_IN_SYNC and
    // DB_REPLICATION_STOPPED are ALERT and have ListedOnly set.
    return new LogDefinition[] {
        new LogDefinition(DATABASE_ERROR, ERROR,
            "A generic database error",
            "Investigate as required",
            "A generic database error occured, this could be related to SQL or none-SQL related.",
            LogParameter.EXCEPTION_REASON),
        new LogDefinition(DB_REPLICATION_ERROR, ERROR,
            "A generic database replication error",
            "Investigate as required",
            "A generic database replication error occured, this could be related to SQL or none-SQL related.",
            LogParameter.EXCEPTION_REASON),
        new LogDefinition(DB_NOT_IN_SYNC, ALERT,
            "Database is not in sync on both nodes",
            "Investigate as required",
            "One of more tables in Database are not in sync across nodes. Please Check whether replication is working fine. If replication is broken, reset replication else synchronize data on both nodes using forced data sync from CLI").set("ListedOnly",routes),
        new LogDefinition(DB_REPLICATION_STOPPED, ALERT,
            "Database replication stopped",
            "Investigate as required",
            "Database replication is stopped. Please Setup Replication from DataStore Control Center, after bringing the other node up. ",
            new LogParameter[]{
               new LogParameter("Reason",
                    "Reason for Stopping Replication ", "String",
                    "The Replication Queue are full as other node is down/unreachable."),
    			LogParameter.EXCEPTION_REASON    
            }
            ).set("ListedOnly",routes),
        new LogDefinition(DB_REPLICATION_INITIALIZING, INFO,
            "DB Replication is getting initialized",
            "No actions needed",
            "DB Replication is getting initialized"),
        new LogDefinition(REPLICATION_OLD_PUBLISHER_CLEANUP_FAIL, WARNING,
            "DB Replication old publisher cleanup failed",
            "No actions needed",
            "Failed to cleanup the old publisher role while performing a switch publisher ",
            new LogParameter[]{
               new LogParameter("oldPublisher",
                    "Old Publisher", "Int",
                    "The old publisher in a switch publisher operation"),
    			LogParameter.EXCEPTION_REASON    
            }
            ),
        new LogDefinition(UPDATE_ERROR, ERROR,
                "update error", "Investigate as required",
                "Error in updating the cluster info",
                LogParameter.EXCEPTION_REASON),
        new LogDefinition(INIT_ERROR, ERROR,
                "read error", "Investigate as required",
                "error in reading",
                LogParameter.EXCEPTION_REASON),
        new LogDefinition(SCRIPT_NOT_FOUND, INFO,
                "Database Archive Component could not find the corresponding file or directory to upload during restore",
                "Investigate as required",
                "Database Archive Component could not find the corresponding file or directory to upload during restore",
                new LogParameter[]{
                   new LogParameter("script location",
                        "file or directory location", "String",
                        "The file or directory to upload to the repository"),
                }),
        new LogDefinition(UPLOAD_USER_FILE_FAILED, INFO,
                "Database Archive Component fails to upload the corresponding file or directory to Repository Datastore. It will be copied to the specified temporary location",
                "Investigate as required",
                "Database Archive Component fails to upload the corresponding file or directory to Repostiory Datastore during upgrade migration. The file or directory will be copied to the specified temporary directory.",
                new LogParameter[]{
                   new LogParameter("file.name",
                        "file or directory name", "String",
                        "The file or directory to upload to the repository"),
                    new LogParameter("temp.dir",
                        "temporary directory name", "String",
                        "The temporary location for the file that was failed to be uploaded"),
    			LogParameter.EXCEPTION_REASON    
            }
            ),
        new LogDefinition(COPYING_USER_FILES_FAILED, ERROR,
                "Database Archive Component fails to copy the corresponding file or directory to temporary location",
                "Investigate as required",
                "Database Archive Component fails to copy the corresponding file or directory to temporary location, in an attempt to save the file after it fails to upload it to Repository datastore.",
                new LogParameter[]{
                   new LogParameter("file.name",
                        "file or directory name", "String",
                        "The file or directory to upload to the repository"),
                    new LogParameter("temp.dir",
                           "temporary directory name", "String",
                        "The temporary location for the file that was failed to be uploaded"),
                LogParameter.EXCEPTION_REASON    
                }
                ),
        new LogDefinition(SUBSCRIBER_DB_UNAVAILABLE, ERROR,
        		"Subscriber database is not running or inaccessible",
        		"Investigate as required",
        		"An attempt to connect to the subscriber database has failed. Verify that the subscriber database is functioning " +
        		"and network connectivity is available to the subscriber node."
        		),  
       new LogDefinition(RECOVERY_DETECTED, INFO,
                "Detected a recovery archive request in the system; DB alias sync is postponed until recovery is complete.",
                "No actions needed",
                "Database component detected a recovery archive request in the system; DB alias sync is postponed until recovery is complete."),
        new LogDefinition(RECOVERY_COMPLETED_EVENT, INFO,
                "Received recovery completed event; DB alias will be synched now",
                "No actions needed",
                "Database component detected recovery completed event; DB alias will be synched now."),          
    };
  }

}
