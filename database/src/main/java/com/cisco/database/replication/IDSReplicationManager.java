package com.cisco.database.replication;

import com.cisco.cluster.Cluster;
import com.cisco.crs.cluster.config.AppAdminSetupConfig;
import com.cisco.database.config.DSConfigProp;
import com.cisco.database.util.ArrayUtils;
import com.cisco.database.util.DBException;
import com.cisco.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IDSReplicationManager extends ReplicationManager
{
    public static final String PUBLICATION_NAME_CONFIG = "cra_config_pub"; 
    public static final String PUBLICATION_NAME_REPOSITORY = "template_db_cra_repository";
    public static final String PUBLICATION_NAME_HISTORICAL = "template_db_cra";
    public static final String PUBLICATION_PRIMARYDB_CONFIG = "db_cra";
    public static final String PUBLICATION_PRIMARYDB_REPOSITORY = "db_cra_repository";
    public static final String PUBLICATION_PRIMARYDB_HISTORICAL = "db_cra";

    public static final int REPLICATION_TYPE_NONE = 0;
    public static final int REPLICATION_TYPE_MERGE = 1;
    public static final int REPLICATION_TYPE_TRANSACTIONAL = 2;
    public static final int REPLICATION_TYPE_SNAPSHOT = 3;
    public static final int REPLICAITON_TYPE_DEFAULT = REPLICATION_TYPE_MERGE;

    public static final int REPLICATION_AUTHENTICATION_MODE_SQL = 0;
    public static final int REPLICATION_AUTHENTICATION_MODE_WINDOWS = 1;
    public static final int REPLICATION_AUTHENTICATION_MODE_DEFAULT = REPLICATION_AUTHENTICATION_MODE_WINDOWS;
    public static final boolean AUTO_DETECT_INSTNACE_NAME = true;
    
    private int replicationType = REPLICATION_TYPE_MERGE;
    private int authenticationMode = REPLICATION_AUTHENTICATION_MODE_WINDOWS;
    private String dbAdminUsr = null;
    private String dbAdminPwd = null;
    private boolean autoDetectInstanceNames = AUTO_DETECT_INSTNACE_NAME;
    private final Log log = Log.getLog( "LIB_DATABASE" );
    /**
     * instance is final and always null, so getInstance never returns a shared object. Each call
     * builds a new manager with the no-argument constructor.
     */
    private static final IDSReplicationManager instance=null;

    public static IDSReplicationManager getInstance() throws DBException
    {
        if(instance !=null)
        {
            return instance;
        }
        else
        {
            return new IDSReplicationManager();

        }
    }
    
    /**
     * Field initializers run before this body, so authenticationMode is WINDOWS on entry and the
     * empty-string credentials are what reach initIDSReplicationManager. This constructor always
     * asks for MERGE replication.
     */
    public IDSReplicationManager() throws DBException
    {
    	 //in case of windows authentication, user name and password is not required.
    	 if (authenticationMode == REPLICATION_AUTHENTICATION_MODE_WINDOWS)
    	 {
    		 dbAdminUsr = ""; 
    		 dbAdminPwd = "";
    	 }
    	 
    	 //SQL authentication uses the historical database account.
    	 if (authenticationMode== REPLICATION_AUTHENTICATION_MODE_SQL)
    	 { 
    		 dbAdminUsr = PUBLICATION_PRIMARYDB_HISTORICAL; 
    		 dbAdminPwd = PUBLICATION_PRIMARYDB_HISTORICAL;

    	 }
        initIDSReplicationManager(REPLICATION_TYPE_MERGE, authenticationMode, dbAdminUsr, dbAdminPwd, AUTO_DETECT_INSTNACE_NAME);
    }
    
    public IDSReplicationManager(int replicationType, boolean autoDetectInstanceNames) throws DBException
    {
    //By default windows authentication is used
    	initIDSReplicationManager(replicationType, REPLICATION_AUTHENTICATION_MODE_WINDOWS, "", "", autoDetectInstanceNames);
    }
    
    public IDSReplicationManager(int replicationType, String dbAdminUsr, String dbAdminPwd, boolean autoDetectInstanceNames) throws DBException
    {
    	initIDSReplicationManager(replicationType, REPLICATION_AUTHENTICATION_MODE_SQL, dbAdminUsr, dbAdminPwd, autoDetectInstanceNames);
    }
    
    private void initIDSReplicationManager(int replicationType, int authenticationMode, String dbAdminUsr, String dbAdminPwd, boolean autoDetectInstanceNames) throws DBException
    {
        // Credentials and the auto-detect flag are stored before the checks below. If a check
        // throws, the constructor fails, so no caller ever holds a manager that did not pass both
        // checks.
        this.dbAdminPwd = dbAdminPwd;
        this.dbAdminUsr = dbAdminUsr;
        this.autoDetectInstanceNames = autoDetectInstanceNames;
        
        if(log.isEnabled(DEBUG))
        {
        	// The password is printed as "****" when set and as "null" otherwise. The user name is
        	// logged as given.
        	log.debug("Replication Manager getting initialized with replType=" +replicationType + 
        			",authenticationMode="+ authenticationMode + ",dbAdminUsr=" + dbAdminUsr + 
        			",dbAdminPwd=" + (dbAdminPwd==null?"null":"****") + ",autoDetectInstanceNames="+autoDetectInstanceNames);  
        }
        
        // Only MERGE (1) is accepted. NONE (0), TRANSACTIONAL (2) and SNAPSHOT (3) all throw, so
        // every constructed manager has replicationType 1 and the non-MERGE branches in the get
        // methods are reached only if this check changes.
        if((replicationType != REPLICATION_TYPE_MERGE))
        {
        	throw new DBException("Replication Type is invalid");        	
        }
        	
        this.replicationType = replicationType;
        
        // Only 0 (SQL) and 1 (WINDOWS) pass. The type check runs first, so a bad type is reported
        // even when the mode is also bad.
        if(!(authenticationMode == REPLICATION_AUTHENTICATION_MODE_SQL || authenticationMode == REPLICATION_AUTHENTICATION_MODE_WINDOWS))
        {
        	throw new DBException("Authentication Mode is invalid");
        }
        this.authenticationMode = authenticationMode;
     }

      /** Updates sqlhosts.uccx and /etc/services file
		*@param ipAddresses remote IP address (local IP if cloning)
   */
 
     
     public boolean updateIdsReplicationConfig(String ipAddresses)
	 {
		

			// Runs the uccx_repl_config script under sudo as root, with ipAddresses as its only
			// argument. Returns false if the process cannot be started, the wait is interrupted or
			// the exit code is non-zero, and true only on exit code 0. If UCCX_HOME is unset,
			// getenv returns null and the path begins with the text "null".
			String rootDir = System.getenv("UCCX_HOME");
			String fileSep = System.getProperty("file.separator");

			String uccxReplConfig = rootDir + fileSep + "bin" + fileSep
					+ "uccx_repl_config";

			log.debug("Invoking Replication python script to update sqlhosts.uccx and /etc/services file: ");

			// This string is built only for the log. The command actually run is commandList.
			String sudoCmd = "sudo -u root " + uccxReplConfig + ' '
					+ ipAddresses;

			log.debug("sudoCmd = " + sudoCmd);

			String sudoStr = fileSep + "usr" + fileSep + "bin" + fileSep
					+ "sudo";

			// An argument list given to ProcessBuilder is run without a shell, so ipAddresses
			// stays one argv entry even if it holds spaces or shell characters.
			List<String> commandList = new ArrayList<String>(5);
			commandList.add(0, sudoStr);
			commandList.add(1, "-u");
			commandList.add(2, "root");
			commandList.add(3, uccxReplConfig);
			commandList.add(4, ipAddresses);

			if (log.isEnabled(DEBUG)) {
				log.debug("Invoking Replication python script to update sqlhosts.uccx and /etc/services file: ");
			}

			Process proc = null;

			BufferedReader output = null;

			try {

				ProcessBuilder procBuilder = new ProcessBuilder(commandList);
				// Merging stderr into stdout leaves one stream to read. Reading it to the end
				// keeps the child from blocking on a full stderr pipe.
				procBuilder.redirectErrorStream(true);
				proc = procBuilder.start();

				output = new BufferedReader(new InputStreamReader(
						proc.getInputStream()));

				String line;

				// Output is drained before waitFor, because waiting first could hang once the
				// child fills its pipe buffer.
				while ((line = output.readLine()) != null) {
					log.debug(line);

				}

				proc.waitFor();
			} catch (Exception dbex) {
				log.debug("Failed to execute [uccx_repl_config] python script"
						+ dbex);

				if (log.isEnabled(DEBUG)) {
					log.debug(
							"Failed to execute [uccx_repl_config] python script",
							dbex);
				}

				// Any failure, including an IOException from start, is logged under
				// DB_REPLICATION_ERROR and becomes false, never an exception to the caller.
				log.log("DB_REPLICATION_ERROR", new Object[]{dbex});
				return false; // fail.
			} finally {
				try {
					if (output != null)
						output.close();
				} catch (IOException e) {
					log.debug("error closing buffered reader"
							+ e.getLocalizedMessage());

				}
			}

			// exitValue is read only after waitFor has returned, so it cannot throw
			// IllegalThreadStateException here.
			if (null == proc || 0 != proc.exitValue()) {
				log.debug("Errors in executing the python script [uccx_repl_config], please check python errors output file");
				if (log.isEnabled(DEBUG)) {
					log.debug("Errors in executing the python script [uccx_repl_config], please check python errors output file");
				}
				return false;
			}

				if (log.isEnabled(DEBUG)) {
					log.debug("Executed the python script [uccx_repl_config] with no errors");
				}

				log.debug("Executed the python script [uccx_repl_config] with no errors");

				return true;
	}
     
    
      /** Creates/ sets PUB and SUB for CRS datastores. */
	public boolean defineReplicationServers() {
		// Runs uccxReplSetup.sh defineServers under sudo, then the latest_synchedtime_config add
		// step. Returns true only if both exit with 0.
		String rootDir = System.getenv("UCCX_HOME");
    	
		String fileSep = System.getProperty("file.separator");

		String uccxReplSetup = rootDir + fileSep + "bin" + fileSep + "uccxReplSetup.sh";


    	
    	if (log.isEnabled(DEBUG))
    	{
    		log.debug("Invoking Replication python script [/opt/cisco/uccx/bin/uccx_repl_setup defineServers] ");
    	}
    	log.debug("Invoking Replication python script [/opt/cisco/uccx/bin/uccx_repl_setup defineServers] ");

		// Used only for the log. The process gets "defineServers" as its own argument from
		// commandList.
		String sudoCmd = "sudo -u root " + uccxReplSetup + ' ' + " defineServers";
    	log.debug("sudoCmd = " + sudoCmd);
		   
		String sudoStr = fileSep + "usr"  + fileSep + "bin" + fileSep + "sudo";
		
    	List<String> commandList = new ArrayList<String>(5);        
    	commandList.add(0, sudoStr);
    	commandList.add(1, "-u");
    	commandList.add(2, "root");
    	commandList.add(3, uccxReplSetup);
    	commandList.add(4, "defineServers");
    	
    	Process proc = null;
    	BufferedReader output = null;
    	try 
    	{
			ProcessBuilder procBuilder = new ProcessBuilder(commandList);
			procBuilder.redirectErrorStream(true);
			proc = procBuilder.start();


			output = new BufferedReader(new InputStreamReader (proc.getInputStream()));
    		String line;
			while ((line = output.readLine()) != null) {
				log.debug(line);
			}
			
			log.debug("command for defineserver: " + commandList);
    		proc.waitFor();
		}
    	catch (Exception dbex)
    	{
    		log.debug("Failed to execute [uccx_repl_setup defineServers] python script"+ dbex);
    		
    		if (log.isEnabled(DEBUG))
    		{
    			log.debug("Failed to execute [uccx_repl_setup defineServers] python script" , dbex);
    		}
    		log.log("DB_REPLICATION_ERROR", new Object[]{dbex});
    		return false;  // fail.
		}
    	
    	finally
    	{
    		try
    		{
    			if(output !=null)
    				output.close();
    		}
    		catch (IOException e) 
    		{
    			log.debug("error closing buffered reader" + e.getLocalizedMessage());
    		}

    	}

    	//If the define servers script fails, nothing further is done.
    	if (null == proc || 0 != proc.exitValue())
    	{
    		log.debug("Errors in executing the python script [uccx_repl_setup defineServers], please check python errors in script output file");
    		if (log.isEnabled(DEBUG))
    		{
    			log.debug("Errors in executing the python script [uccx_repl_setup defineServers], please check python errors in script output file");
    		}	
    		return false; 
    	}
    	
    	if (log.isEnabled(DEBUG))
    	{
    		log.debug("Executed the python script [uccx_repl_setup defineServers] with no errors");
    	}
    	// The add step runs only after defineServers exited 0. If the add step fails, this method
    	// returns false even though the servers are already defined, so the return value alone
    	// cannot tell the two failures apart.
    	log.debug("Executed the python script [uccx_repl_setup defineServers] with no errors");

    	//Add the latest synched time entry
     	if(runLastSyncTimeSql("add"))
    		{
    		log.debug("In if IDSReplicationManager - defineServers: runLastSyncTimeSql add: returned true and defineServers successful ");
    		return true;
    		}
    	else
    		{
    		log.debug("In else IDSReplicationManager - defineServers: runLastSyncTimeSql add: returned false but still defineServers successful ");
    		return false;
    		}
    }
	
	/**
	 * addOrDelete is passed as the fifth argv entry. The callers here pass "add" after defining
	 * servers and "delete" after teardown. Starting, draining, waiting and exit-code handling
	 * follow the same rules as updateIdsReplicationConfig.
	 */
	public boolean runLastSyncTimeSql(String addOrDelete) {
    	
		String rootDir = System.getenv("UCCX_HOME");

		String fileSep = System.getProperty("file.separator");

		String lastSyncTimeConfig = rootDir + fileSep + "bin" + fileSep + "latest_synchedtime_config";
		

    	if (log.isEnabled(DEBUG))
    	{
    		log.debug("Invoking Replication python script [/opt/cisco/uccx/bin/latest_synchedtime_config ] " + addOrDelete);
    	}
    	log.debug("Invoking Replication python script [/opt/cisco/uccx/bin/latest_synchedtime_config] " + addOrDelete);

    	String sudoStr = fileSep + "usr" + fileSep + "bin" + fileSep + "sudo";
		
		List<String> commandList = new ArrayList<String>(5);
		commandList.add(0, sudoStr);
		commandList.add(1, "-u");
		commandList.add(2, "root");
		commandList.add(3, lastSyncTimeConfig);
		commandList.add(4, addOrDelete );

		BufferedReader output = null;
		
		Process proc = null;
		
    try
	{    	
    	ProcessBuilder procBuilder = new ProcessBuilder(commandList);
    	procBuilder.redirectErrorStream(true);
	proc = procBuilder.start();
    
	
	output = new BufferedReader(new InputStreamReader(proc.getInputStream()));    	
	log.debug(" Create latest_synched_time Command : " + commandList);
	
	String line;
	
	while ((line = output.readLine()) != null) 
		{
		log.debug(line);
		log.debug(" Create latest_synched_time output: " + line);
		}
	
	proc.waitFor();
	} 
	catch (Exception dbex) 
	{
		log.debug("Failed to execute [latest_synchedtime_config [" + addOrDelete + " ]" + "  python script"+ dbex);
		if (log.isEnabled(DEBUG)) 
		{
			log.debug("Failed to execute [latest_synchedtime_config [" + addOrDelete + " ]" + "  python script" , dbex);
		}
		log.log("DB_REPLICATION_ERROR", new Object[]{dbex});
		return false;  // fail.
	}
    finally
   	 {
    	 try
    	 {
    		 if(output !=null)
    			 output.close();
    	 }
    	 catch (IOException e) 
    	 {
    		 log.debug("error closing buffered reader" + e.getLocalizedMessage());
    	 }

   	 }
    
	if (null == proc || 0 != proc.exitValue())
	{
		log.debug("Errors in executing the python script [latest_synchedtime_config " + addOrDelete + " ], please check python errors in script output file");
		if (log.isEnabled(DEBUG))
		{
			log.debug("Errors in executing the python script [latest_synchedtime_config " + addOrDelete + "], please check python errors in script output file");
		}	
		return false; 
	}
	
	if (log.isEnabled(DEBUG))
	{
		log.debug("Executed the python script [latest_synchedtime_config [" + addOrDelete + " ] with no errors");
	}
	log.debug("Executed the python script [latest_synchedtime_config [" + addOrDelete + " ]  with no errors");

	return true; //success
	}
	
    /** Delete PUB and SUB for CRS */
	public boolean deleteReplicationServers() {
    	
		// Mirrors defineReplicationServers: the teardown script runs under sudo, then the delete
		// step. The delete step is skipped when teardown cannot start or exits non-zero.
		String rootDir = System.getenv("UCCX_HOME");
		String fileSep = System.getProperty("file.separator");
		String uccxReplSetup = rootDir + fileSep + "bin" + fileSep + "uccxReplSetup.sh"; 
		
    	if (log.isEnabled(DEBUG))
    	{
    		log.debug("Invoking Replication python script [/opt/cisco/uccx/bin/uccx_repl_setup teardown]");
    	}
    	
    	String sudoCmd = "sudo -u root " + uccxReplSetup + ' ' + " teardown";
    	log.debug("sudoCmd = " + sudoCmd);

    	
		   
		String sudoStr = fileSep + "usr"  + fileSep + "bin" + fileSep + "sudo";
    	
    	List<String> commandList = new ArrayList<String>(5);        
    	commandList.add(0, sudoStr);
    	commandList.add(1, "-u");
    	commandList.add(2, "root");
    	commandList.add(3, uccxReplSetup);
    	commandList.add(4, "teardown");

		Process proc = null;
		BufferedReader output = null;

    	try 
    	{
			ProcessBuilder procBuilder = new ProcessBuilder(commandList);
			procBuilder.redirectErrorStream(true);
			proc = procBuilder.start();
			
			output = new BufferedReader(new InputStreamReader (proc.getInputStream()));
			String line;
			
			while ((line = output.readLine()) != null) {
				log.debug(line);
			}
    		proc.waitFor();
		} 
    	catch (Exception dbex)
    	{

    		if (log.isEnabled(DEBUG))
    		{
    			log.debug("Failed to execute [uccx_repl_setup teardown] python script" , dbex);
    		}    		
    		log.log("DB_REPLICATION_ERROR", new Object[]{dbex});
    		return false;
		}
    	finally
    	{

    		try
    		{
    			if(output !=null){
    				output.close();
    				}
    		}
    		catch (IOException e) 
    		{
    			log.debug("error closing buffered reader" + e.getLocalizedMessage());
    		}
    	}

		
	if (null == proc || 0 != proc.exitValue())
	{
		
		if (log.isEnabled(DEBUG))
		{
			log.debug("Errors in executing the python script [uccx_repl_setup teardown], please check python errors output file");
		}
		return false; 
	}
	
	if (log.isEnabled(DEBUG))
	{
		log.debug("Executed the python script: [uccx_repl_setup teardown] with no errors");
	}
	
	//Remove the latest synched time entry
 	if(runLastSyncTimeSql("delete"))
		{
		// Reached only after teardown exited 0. A failing delete step still makes this method
		// return false.
		log.debug("In if IDSReplicationManager - deleteServers: runLastSyncTimeSql delete: returned true and defineServers successful ");
		return true;
		}
	else
		{
		log.debug("In else IDSReplicationManager - deleteServers runLastSyncTimeSql delete: returned false but still defineServers successful ");
		return false;
		}

}


    /**
     * Verify the passed in datastore string and return the main database name for that datastore
     *  
     * @param datastoreType is dependent on CRS dbs types , repository and historical.
     * @return main database name for the passed in datastore
     * @throws DBException
    */ 
   protected static String getDSMainDBName(String datastoreType) throws DBException
   {
       // Matching is exact but ignores case: "crs historical datastore" maps to db_cra and "CRS
       // Repository Datastore" to db_cra_repository. Null, empty and every other value, "CRS
       // Config Datastore" included, throw.
       String retValue = "";
       if(datastoreType == null || datastoreType.length() <= 0)
           throw new DBException("datastoreType paramter passed to getDSMainDBName was empty");
       if(datastoreType.toLowerCase().compareTo("CRS Repository Datastore".toLowerCase()) == 0)
       {
           retValue = PUBLICATION_PRIMARYDB_REPOSITORY;           
       }
       else if(datastoreType.toLowerCase().compareTo("CRS Historical Datastore".toLowerCase()) == 0)
       {
           retValue = PUBLICATION_PRIMARYDB_HISTORICAL;
       }
       else
           throw new DBException("Invalid datastoreType ("+datastoreType + ")");
       return retValue;
   }

   /**
    * Verify the passed in datastore string and return the publication if for that datastoreyype
    * 
    * @param datastoreType is dependent on CRS dbs types , repository and historical.
    * @return publication name for the passed in datastore
    * @throws DBException
    */ 
   protected static String getDSPublicationName(String datastoreType) throws DBException
   {
       // Same matching as getDSMainDBName, but returns the template publication: repository gives
       // template_db_cra_repository and historical gives template_db_cra.
       String retValue = "";
       if(datastoreType == null || datastoreType.length() <= 0)
           throw new DBException("datastoreType paramter passed to getDSMainDBName was empty");
       if(datastoreType.toLowerCase().compareTo("CRS Repository Datastore".toLowerCase()) == 0)
       {
           retValue = PUBLICATION_NAME_REPOSITORY;           
       }
       else if(datastoreType.toLowerCase().compareTo("CRS Historical Datastore".toLowerCase()) == 0)
       {
           retValue = PUBLICATION_NAME_HISTORICAL;           
       }
       else
           throw new DBException("Invalid datastoreType ("+datastoreType + ")");
       return retValue; 
   }

   /**
    * Verify the passed in publication string and return the datastore type for that publiationtype
    * 
    * @param publication name
    * @return datastore Type of CRS 
    * @throws DBException
    */ 
   protected static String getDSTypeFrmPublication(String publication) throws DBException
   {
       // Inverse of getDSPublicationName. Only the two template names match, ignoring case, so a
       // primary database name such as db_cra throws.
       String retValue = "";
       if(publication == null || publication.length() <= 0)
           throw new DBException("publication paramter passed to getDSTypeFrmPublication was empty");
       if(PUBLICATION_NAME_REPOSITORY.equalsIgnoreCase(publication))
       {
           retValue = "CRS Repository Datastore";
       }
       else if(PUBLICATION_NAME_HISTORICAL.equalsIgnoreCase(publication))
       {
           retValue = "CRS Historical Datastore";
       }
       else
           throw new DBException("Invalid publication ("+publication + ")");
       return retValue;
   }

    /**
     * Creates a Publisher  class on the given datastore for the server identified by publisher param.
     *  
     * @param publisher is the hostname or IP address or nodename of the server
     * @param datastoreType is dependent on replication manager type.
     * @return Publisher class
     * @throws DBException
    */ 
    @Override
    public Publisher getPublisher(String publisher, String datastoreType) throws DBException
    {
        // Unlike getSubscriber and getDistributor, datastoreType is neither mapped nor checked
        // here. The datastore type string itself goes to ERPublisher as the database.
        String database = null;

        if(log.isEnabled(DEBUG))
            log.debug("Getting publisher for (" + datastoreType + ") on server("
                    + publisher + ")"); 

        //The datastore type itself is passed as the database.
        database = datastoreType;
        
        if (replicationType == REPLICATION_TYPE_MERGE)
        {
            try {
                return new ERPublisher(datastoreType, publisher, authenticationMode, dbAdminUsr, dbAdminPwd, database, autoDetectInstanceNames);
            }
            catch (DBException dbex) {
                // A DBException is rethrown unchanged so it is not wrapped twice. Any other
                // exception is logged and then wrapped with its message.
                throw dbex; 
            }
            catch (Exception dbex) {
                log.log("DB_REPLICATION_ERROR", new Object[]{dbex});
                throw new DBException(dbex.getMessage(), dbex);
            }
        }
        else
        {
        	throw new DBException("getPublisher: Replication Type is invalid");        	
        }
    }

    /**
     * Creates a Subscriber class on the given datastore for the server identified by subscriber param.
     *  
     * @param subscriber is the hostname or IP address or node name of the server.
     * @param datastoreType is dependent on replication manager type.
     * @return Subscriber class
     * @throws DBException
    */    
    @Override
    public Subscriber getSubscriber(String subscriber, String datastoreType) throws DBException
    {
        String database = null;

        if(log.isEnabled(DEBUG))
            log.debug("Getting subscriber for (" + datastoreType + ") on server("
                    + subscriber + ")"); 


        // This lookup runs before the replication-type check, so an unknown datastoreType throws
        // before any subscriber is built.
        database = getDSMainDBName(datastoreType);
        
        if (replicationType == REPLICATION_TYPE_MERGE)
        {
            try {
                return new ERSubscriber(datastoreType, subscriber, authenticationMode, dbAdminUsr, dbAdminPwd, database, autoDetectInstanceNames);
            }
            catch (DBException dbex) {
                throw dbex;
            }
            catch (Exception dbex) {
                log.log("DB_REPLICATION_ERROR", new Object[]{dbex});
                throw new DBException(dbex.getMessage(), dbex);
            }
        }
        else
        {
        	throw new DBException("getSubscriber: Replication Type is invalid");        	
        }
    }
    

    /**
     * Creates a Distributor class on the given datastore for the server identified by distributor param.
     *  
     * @param distributor is the hostname or IP address or node name of the server.
     * @param datastoreType is dependent on replication manager type.
     * @return Distributor class
     * @throws DBException
    */    
    @Override
    public Distributor getDistributor(String distributor, String datastoreType) throws DBException
    {
        String database = null;

        if(log.isEnabled(DEBUG))
            log.debug("Getting distributor for (" + datastoreType + ") on server("
                    + distributor + ")"); 

        database = getDSMainDBName(datastoreType);
        
        if (replicationType == REPLICATION_TYPE_MERGE)
        {
            try {
                return new ERDistributor(datastoreType, distributor, authenticationMode, dbAdminUsr, dbAdminPwd, database, autoDetectInstanceNames);
            }
            catch (DBException dbex) {
                throw dbex;
            }
            catch (Exception dbex) {
                log.log("DB_REPLICATION_ERROR", new Object[]{dbex});
                throw new DBException(dbex.getMessage(), dbex);
            }
        }
        else
        {
        	throw new DBException("getPublisher: Replication Type " + replicationType + " is invalid");        	
        }
    }

    /**
     * Switch the cluster from a old publisher to a new publisher.  In the process it creates a new subscriptions to the
     * subscribers.  For this new publisher.  It cleans up the subscriptions from the subscribers from the old publisher.
     *  
     * @param publisher is the hostname or IP address or node name of the new server.
     * @param oldPublisher is the hostname or IP address or node name of the old server.
     * @param datastoreType is dependent on replication manager type.
     * @param subscribers array which are the hostname/IP address/node name of the servers which should be part of the cluster.
     * @return boolean true if success else will throw an exception including the exception wrapped inside from the actual faulure
     * @throws DBException
    */        
    @Override
    public boolean switchPublisher(String publisher, String oldPublisher,
            String datastoreType, String[] subscribers) throws DBException
    {
        // The new publisher is connected first, so an unreachable new server aborts before
        // anything on the old one is dropped. The old publication and the subscribers are cleaned
        // next, and the new publication and subscriptions are added last.
        Publisher oPublisher = null;
        Publisher nPublisher = null;
        Subscriber mSubscriber = null;
        String publication = null;
        boolean oldPublisherCleaned = false;
        
        log.debug("IDSReplicationManager::switchPublisher: Switching publisher for (" + datastoreType + ") on server("
                + oldPublisher + ") to server (" + publisher + 
                ") with " + ArrayUtils.arrayToString("Subscribers", subscribers));  
       
        if(log.isEnabled(DEBUG))
            log.debug("Switching publisher for (" + datastoreType + ") on server("
                    + oldPublisher + ") to server (" + publisher + 
                    ") with " + ArrayUtils.arrayToString("Subscribers", subscribers));  
        // With no old publisher and no subscribers nothing is touched, not even the new publisher,
        // and true is returned. A reset or reinitialize with no subscribers therefore ends after
        // its drop step.
        if(oldPublisher == null && (subscribers == null || subscribers.length <= 0))
        {   

            if(log.isEnabled(DEBUG))
                log.debug("Since there are no subscribers and no old publisher, we are ignoring request to switching publisher for (" + datastoreType + ") on server("
                    + oldPublisher + ") to server (" + publisher + 
                    ") with " + ArrayUtils.arrayToString("Subscribers", subscribers));
        }
        else
        {                
            try{
                //Connect to the new publisher.
                nPublisher = getPublisher(publisher, datastoreType);
            }
            catch(Exception dbex)
            {
                throw new DBException("Failed to create/connect to the new (" +
                        datastoreType + ") publisher (" + publisher + ")", dbex);                    
            }

            // The publication name is resolved after the new publisher is connected, so an unknown
            // datastoreType throws here.
            publication = getDSPublicationName(datastoreType);
            
            //Old publisher cleanup is skipped when there is no old publisher
            if(oldPublisher != null)
            {
                try{
                    if(log.isEnabled(DEBUG))
                    log.debug("oldPublisher not null  "+oldPublisher);
                    oPublisher = getPublisher(oldPublisher, datastoreType);
                    oPublisher.dropPublication();
                    // The flag is set right after the drop succeeds, so a later deInit failure
                    // still counts as cleaned.
                    oldPublisherCleaned = true;
                    oPublisher.deInit();
                }
                catch (Exception dbex)
                {
                    if(log.isEnabled(DEBUG))
                        log.debug("Failed to cleanup old (" +
                                datastoreType + ") publisher=" + oldPublisher + " while performing a switch publisher to new publisher=" + publisher + 
                                " for datastore=" + datastoreType);
                            
                    log.log("REPLICATION_OLD_PUBLISHER_CLEANUP_FAIL", new Object[]{oldPublisher, dbex});
                }
    
                // Subscribers are cleaned only when there was an old publisher.
                for(int i=0; subscribers != null && i<subscribers.length; i++)
                {   
                    //If the old publisher was cleaned up, subscriber cleanup failures are ignored.
                    //Otherwise a failure is an error unless the subscriber is the old publisher itself.
                    try{            
                        mSubscriber = getSubscriber(subscribers[i], datastoreType);
                        mSubscriber.extraCleanSubscriber(publication);
                        try{ mSubscriber.deInit(); } catch(Exception dbex) { log.log("DB_REPLICATION_ERROR", new Object[]{new DBException("Warning: Exception occured while de-initializing (" +
                                datastoreType + ") subscriber db connection", dbex)}); }
                    }                
                    catch(Exception e)
                    {
                        if(oldPublisherCleaned)
                        {
                            if(log.isEnabled(DEBUG))
                                log.debug("Failed to cleanup (" + datastoreType + ") subscriber while switch old publisher (" + oldPublisher+
                                    ") to new publisher " + publisher + ") but since the old publisher(" + oldPublisher + 
                                    ") was successfully cleanup this subscriber (" + subscribers[i] +
                                    ") cleanup failure will be ignored."); 
                            
                            log.log("DB_REPLICATION_ERROR", new Object[]{e});
                        }
                        else
                        {
                            // isSameNode can itself throw if either name is unknown to the
                            // cluster. That exception also leaves switchPublisher.
                            if(isSameNode(oldPublisher, subscribers[i]) == false)
                            {
                                throw new DBException("Failed to switch old (" +
                                        datastoreType + ") publisher (" + oldPublisher+
                                        ") to new publisher " + publisher + ") since the old publisher(" + oldPublisher + 
                                        ") and subscriber (" + subscribers[i] +
                                        ") failed to be cleaned.", e);         
                            }
                        }
                    }
                }
            }
            try{
            	
                // A failure here throws and ends the switch.
                nPublisher.addPublication();
                        
                for(int i=0; subscribers != null && i<subscribers.length; i++)
                {        
                    try{
                        if(log.isEnabled(DEBUG))
                            log.debug("subscribers.length: "+subscribers.length);
                        // A failing subscriber is logged and the loop goes on, so the switch still
                        // returns true.
                        nPublisher.addSubscription(subscribers[i]);
                    }
                    catch(Exception e)
                    {
                        if(log.isEnabled(DEBUG))
                            log.debug("Failed to add subscription while switch old (" +
                                    datastoreType + ") publisher (" + oldPublisher+
                                    ") to new publisher " + publisher + ") but since the new publication was successfully added " +
                                    		"this will be ignored.Subscriber can be added by disabling/enabling the component" +
                                    		" from appadmin");

                        log.log("DB_REPLICATION_ERROR", new Object[]{e});
                    }
                }
                //Attempt to de-initialize publisher, if it fails just log the excetion
                try{ nPublisher.deInit(); } catch(Exception dbex) { log.log("DB_REPLICATION_ERROR", new Object[]{new DBException("Warning: Exception occured while de-initializing (" +
                        datastoreType + ") publisher db connection", dbex)}); }
            }
            catch(Exception e) //Failure to add new publication is considered failure
            {
                throw new DBException("Failed to add publication ("
                        + publication + ") to new publisher " + publisher + ")",
                        e);   
                
            }            
        }
        return true;
    }
    
    /**
     * Only the repository and historical datastores do any work. The config datastore returns true
     * at once. Any other type passes the first check and then throws from getDSPublicationName
     * once both servers are ready.
     */
    @Override
    public boolean enable(String publisher, String datastoreType, String[] subscribers) throws DBException
    {
    	// Nothing to do for the config datastore.
    	if(!"CRS Config Datastore".equals(datastoreType))
    	{
    		if(log.isEnabled(DEBUG))
            {
                log.debug("IDSReplicationManager: Enabling " + datastoreType);                       
            }

    		boolean failed = true;
    		String msg = "";
    		// Thirty attempts with a 30000 ms sleep give a wait of up to 30 × 30 s = 15 minutes.
    		// When the setup state is "DONE" this drops to 3 × 30 s = 90 s. If the state cannot be
    		// read, 30 attempts are kept.
    		int maxTry = 30;
    		List<ServerDetails> servers = null;
    		int SLEEP_FOR = 30000; // in millis 
    		
    		try 
    		{
    			int localNodeId = Cluster.getCluster().getLocalNode().getId();
				AppAdminSetupConfig appConfig = AppAdminSetupConfig.getAppAdminSetupConfig(localNodeId);
				String confState = appConfig.getSetupState();
			
				if( "DONE".equals(confState))
					maxTry = 3;
			}
			catch (Exception ex) 
			{
				log.debug("Could not obtain App Admin setup state.."+ex);
			}    	
    		
			CdrUtils cdrUtils = new CdrUtils();
    		// Wait until both replication servers are active and connected.
    		for(int numTry = 0; numTry < maxTry; numTry++)
    		{
    			servers = cdrUtils.getServerDetails();
    			
    			try 
    			{
    				// Exactly two servers are required, so one server and three servers both count
    				// as not set up.
    				if(2 != servers.size())
    				{
    	    			// We don't have 2 servers defined yet.
    	    			msg = "Replication is not setup. Please setup replication and try activating the component.";
    	    			msg += "Number of nodes defined is " + servers.size();
    	    			if(log.isEnabled(DEBUG))
    	    				log.debug("Attempt "+ numTry +". Replication state is undefined. Waiting...");
    	    			// A sleep also follows the last failed attempt, so a failed enable waits
    	    			// out the full time before throwing. An interrupt ends the current sleep
    	    			// early and the loop moves to the next attempt.
    	    			Thread.sleep( SLEEP_FOR );
    	    			continue;
    	    		}
    	    	
    	    		// All four checks must hold. Status and state are compared ignoring case.
    	    		if("active".equalsIgnoreCase(servers.get(0).getStatus()) && 
    	    				"active".equalsIgnoreCase(servers.get(1).getStatus()) &&
    	    				"connected".equalsIgnoreCase(servers.get(0).getState()) &&
    	    				"connected".equalsIgnoreCase(servers.get(1).getState()))
    	    		{
    	    			String templateName = this.getDSPublicationName(datastoreType); 
    	    			if(log.isEnabled(DEBUG))
    	    			{
    	    				log.debug("Both servers found to be active");
    	    				log.debug("Synchronising data for "+templateName);
    	    			}
    	    			// The template is created before the data sync. Only InterruptedException
    	    			// is caught in this loop, so any exception from either call leaves enable.
    	    			cdrUtils.createTemplateAndRealize(templateName);
    	    			cdrUtils.syncDataForDatastore(templateName);        			
    	    			failed = false;
    	    			break;
    	    		} 
    	    		else
    	    		{
    	    			msg = "Replication state is incomplete. Please setup replication and try again.";
    	    			if(log.isEnabled(DEBUG))
    	    				log.debug("Attempt "+ numTry +". Replication state is inactive. Waiting...");
    	    			Thread.sleep( SLEEP_FOR );
    	    			continue;
    	    		}
    			} 
    			catch (InterruptedException e) 
    			{
    				//Ignore it
    			}
	    	} // end of for loop
    		
    		// msg holds the reason from the last attempt only.
    		if(failed)
    		{
    			throw new DBException( msg );
    		}
    	}
    	return true;
    }
    
    
    
 @Override
 public boolean doCleanStartOnServer(String server) 
 {
		CdrUtils cdrUtils = new CdrUtils();
		log.debug("IDSReplicationManager::doCleanStart reset repl-> : ");
		return cdrUtils.resetReplication();     
  }
 
 @Override
 public boolean  doRestartReplication()
 {
		CdrUtils cdrUtils = new CdrUtils();
		log.debug("IDSReplicationManager::doRestartReplication restart repl-> : ");
		return cdrUtils.restartReplication();     
	 
 }
    
    /**
     * Removes the subscriptions at the subscribers folowed by the cleaning old publisher configurations at
     * the subscribers.
     *  
     * @param publisher is the hostname or IP address or node name of the new server.
     * @param datastoreType is dependent on replication manager type.
     * @param subscribers array which are the hostname/IP address/node name of the servers which should be part
     *        of the cluster.
     * @return boolean true if success else will throw an exception. 
     * @throws DBException
    */ 
    @Override
    public boolean disable(String publisher, String datastoreType, String[] subscribers) throws DBException
    {
        Publisher tPublisher = null;
        Publisher tSubAsPub = null;
        // Without debug logging, a thrown exception carries only "disable: Failed". The detailed
        // text is built only when debug is on.
        String dbgMsg = "disable: Failed";
        
        if(log.isEnabled(DEBUG))
        {            
            dbgMsg = "Disabling subscribers for (" + datastoreType + ") publisher on server("
                    + publisher + "). " 
                    + ArrayUtils.arrayToString("Subscribers", subscribers);
            log.debug(dbgMsg);
        }
        try{
            tPublisher = getPublisher(publisher, datastoreType);
             for(int i=0; subscribers != null && i<subscribers.length; i++)
            {            
                try{
                    // A failed drop aborts the whole disable, and subscribers later in the array
                    // are left untouched.
                    tPublisher.dropSubscription(subscribers[i]);
                }
                catch(Exception e)
                {
                    throw new DBException("Failed to drop the subscription to (" +
                            subscribers[i] + ")" + " at the publisher " + publisher + ")", e);
                }
                
                //Drop the publication on the subscriber if its component is active; failures are ignored.
                try{
                    // Any exception here is ignored, including an unknown node or component, so
                    // one unreachable subscriber does not stop the rest.
                    if(Cluster.getCluster().getNode(subscribers[i]).getComponent(datastoreType).isActive())
                    {
                        tSubAsPub = getPublisher(subscribers[i], datastoreType);
                        tSubAsPub.dropPublication();
                        tSubAsPub.deInit();
                    }
                }    catch(Exception ex) {}            
            }
             //Drop the publication when the publisher is the only component left.
            if((getComponentCount(datastoreType) - (subscribers == null ? 0 : subscribers.length))  == 1)
            {
                // Example: with 3 components and 2 subscribers removed, 3 − 2 = 1, so the
                // publisher's own publication is dropped too. With 4 components and 2 subscribers
                // it stays.
                tPublisher.dropPublication();
            }
            try{ tPublisher.deInit(); } catch(Exception dbex) { log.log("DB_REPLICATION_ERROR", new Object[]{new DBException(
                    "Warning: Exception occured while de-initializing (" +
                    datastoreType + ") publisher db connection", dbex)}); }
        }
        catch(Exception dbex) 
        {
            // Every failure, including the subscription drop above, is wrapped once more here.
            throw new DBException("FAILED:" + dbgMsg,dbex);
        }
        return true;
    }
        
    /**
     * Cleans up all the <b>Publications</b> in the <b>given datastore </b> for the <b> PUBLISHER </b> and <b>
     * CLUSTER</b>.
     * If the cleanup of a publisher fails, exception is thrown, provided there is a publisher after cleanup.
     * This method will cleanup all the publications in the publisher + cluster (subscriber) advertized by the
     * publisher. And then set the publisher and cluster(subscriber) as per the args passed to this method.
     * 
     * @param publisher 
     * @param datastoreType datastore
     * @param subscribers subscriber to be setup after publisher is ready.
     * 
     */	
	@Override
	public boolean resetPubSubModel(String publisher, String datastoreType, String[] subscribers)
	throws DBException
	{
	    // After the drops, switchPublisher with no old publisher rebuilds the publication and
	    // subscriptions. With no subscribers that call does nothing, so the publications stay
	    // dropped.
	    Publisher nPublisher = null;
	    // Slot 0 holds the publisher and slot i+1 holds subscriber i. For example, 2 subscribers
	    // give 3 slots.
	    Publisher[] cluster = (subscribers == null)?new Publisher[1]:new Publisher[subscribers.length+1];
	    
	    if(log.isEnabled(DEBUG))
        {            
            log.debug("Resetting publisher-subscriber model for (" + datastoreType +
                            ") to following: Publisher (" + publisher + "). " + 
                            ArrayUtils.arrayToString("Subscribers", subscribers));
        }
	    
	    try{
	        nPublisher = getPublisher(publisher, datastoreType);
	        cluster[0] = nPublisher;
            
	        //All members must be clean.
	        for(int i=0; subscribers != null && i<subscribers.length; i++)
	        {            
	            // Every member is connected before any publication is dropped, so an unreachable
	            // member stops the reset before anything changes.
	            cluster[i+1] = getPublisher(subscribers[i], datastoreType);	            
	        }
	        for(int i=0; cluster != null && i<cluster.length; i++)
	        {            
	            cluster[i].dropPublication();
	        }
        }
        catch(Exception ex)
        {
            throw new DBException("Failed to reset the publisher subscriber model", ex);	            
        }         
        finally
        {
            // Runs on success and on failure. Slots left null by a failed connect are skipped, and
            // a deInit error is only logged.
            for(int i=0; cluster != null && i<cluster.length; i++)
            {            
                if(cluster[i] != null)
                    try{ cluster[i].deInit(); } catch(Exception ex) { log.debug("exc in dinit : "
                            + ex.getLocalizedMessage()); }
            }
            cluster = null;
        }
	    
	    //Start fresh, add publications and subscriptions
	    return switchPublisher(publisher, null, datastoreType, subscribers);
	}

    /**
     * Cleans up the <b>Publishers</b> in the <b>given datastore </b> for the <b>PUBLISHER</b> and resets in
     * the <b>given datastore </b> for the <b>PUBLISHER</b> and all subscribers to the publisher as per the
     * args passed in @param subscribers. 
     * A failure to clean up the publisher is only logged.
     * 
     * @param publisher 
     * @param datastoreType datastore belonging to CRS.
     * @param subscribers subscriber to be setup after publisher is ready.
     * 
     */	
    @Override
    public boolean reinitialize(String publisher, String datastoreType, String[] subscribers)
    throws DBException
    {
        Publisher nPublisher = null;
        
        if(log.isEnabled(DEBUG))
        {            
            log.debug("Re-Inializing publisher-subscriber model for (" + datastoreType +
                            ") to following: Publisher (" + publisher + "). " + 
                            ArrayUtils.arrayToString("Subscribers", subscribers));
        }
        
        try{
            // Unlike resetPubSubModel, only the publisher is cleaned, and a failure is logged
            // rather than thrown.
            nPublisher = getPublisher(publisher, datastoreType);

            nPublisher.dropPublication();
        }
        catch(Exception ex)
        {
            //Cleanup failure is only logged
            log.log("DB_REPLICATION_ERROR", new Object[]{new DBException(
            "Warning: Failed to clean the publisher (" + publisher +
            ")", ex)});
        }         
        finally
        { 
            // If getPublisher failed, nPublisher is still null. The exception from this call is
            // then caught and logged like any other deInit failure.
            try{ nPublisher.deInit(); } catch(Exception dbex) { log.log("DB_REPLICATION_ERROR", new Object[]{new DBException(
                    "Warning: Exception occured while de-initializing (" +
                    datastoreType + ") publisher db connection", dbex)}); }  
        }
        
        //Start fresh, add publications and subscriptions
        return switchPublisher(publisher, null, datastoreType, subscribers);
    }
  
    public int getComponentCount(String datastoreType) throws DBException
    {
        int retValue = 0;
        Iterator dsItr = null;
        // Counts every element the iterator yields. The datastore objects themselves are not used.
        dsItr = DSConfigProp.getCRSDatastores(datastoreType, false, true, false);
        while (dsItr.hasNext())
        {
            dsItr.next();
            retValue++;
        }
        return retValue;
     }
    
    public boolean isSameNode(String node1Name, String node2Name) throws DBException
   { 
       //If hosnames are same return true as it is the same node
       if(node1Name.equalsIgnoreCase(node2Name))
           return true;
       //Well the nodes might be aliased to each othe, lets check on the cluster and throw error if not
       try{
           Cluster c = Cluster.getCluster();
           // Names that differ only in case count as the same node without a cluster lookup.
           // Otherwise two names match when they resolve to the same node id. A failed lookup
           // becomes a DBException.
           return (c.getNode(node1Name).getId() == c.getNode(node2Name).getId());
       }
       catch(Exception e)
       {
           throw new DBException("isSameNode: Failed to compare following nodes: (" +
                   node1Name + "') and  (" + node2Name + 
                   "'). Check the node names supplied.", e);
       }
   }
    
    public String getSQLServer(String host, String DSCompType)
    throws DBException
    {
        try
        {
            // With auto-detect off, the host is returned unchanged.
            return autoDetectInstanceNames?DSConfigProp.getDSConfigProp().getSQLServerInstance(host,DSCompType):host;
        }
        catch(Exception e)
        {
            throw new DBException("getSQLServer failed", e);
        }
    } 

}
