/*
 * Carries out replication requests for one database node by handing each one to a newly built
 * CdrUtils helper, so no replication state is kept between calls apart from the node id and the
 * logger. Publication and subscription work centres on templates: callers check for a template,
 * delete it together with all its replicates, or create and realize it. Status and history queries
 * read the replicate details of a template and reduce them to a single code or a filtered list.
 * Several overloads only forward to a fuller variant with fixed defaults, and a number of
 * operations return a constant result without calling the helper.
 */
package com.cisco.database.replication;

import com.cisco.crs.cluster.config.DBComponentConfig;
import com.cisco.crs.cluster.config.NodeConfig;
import com.cisco.database.log.Constants;
import com.cisco.database.log.Mnemonics;
import com.cisco.database.util.DBConnection;
import com.cisco.database.util.DBException;
import com.cisco.database.util.ResultSetFormatter;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ERReplicationNode implements Constants,LogLevels,Mnemonics
{
	public ERReplicationNode()
	{
		
	}	
    private final Log log = Log.getLog("LIB_DATABASE");
    /**
     * Stays -1 unless the name-based constructor resolves the node; the no-argument and
     * connection-based constructors leave it at -1, and isPublisher only writes it to the log.
     */
    private int nodeId = -1;

    public ERReplicationNode(String nodeName, String uid, String pwd, String nodeDB) throws DBException
    {  
        try
        {
        	// Resolves the node's numeric id from cluster configuration by node name; uid, pwd and
        	// nodeDB take no part in construction.
        	this.nodeId = NodeConfig.getNodeConfig(nodeName).getNodeId();
    	}
        catch(Exception e)
        {
            if (log.isEnabled(DEBUG))
            {
                log.debug(e);
            }
            // Any lookup failure, including an unknown node name, is logged at debug level and
            // then rethrown as a DBException that carries only the message text.
            throw new DBException(e.getMessage());
        }
    }

    public ERReplicationNode(DBConnection nodeDBConn) throws DBException
    {
     readRegistry();  
    }
    
    private void readRegistry()
    {
    }

    public void deInit() throws DBException
    {

    }

    public boolean addDistributor(int authenticationMode) throws DBException
    {
        return true;
    }

    public boolean addDistributor(int authenticationMode, String id, String pwd) throws DBException
    {
    	
      return true;
    }


    public boolean addDistributor(int authenticationMode, String id, String pwd, boolean encryptedPwdWD, String uncRelDistDataPathWD, boolean useSPParamDefaultValues) throws DBException
    {
        return true;
    }
    
    public boolean dropDistributor() throws DBException
    {
        // Forwards with noCheckWD false and useSPParamDefaultValues true.
        return dropDistributor(false, true);
    }

    public boolean dropDistributor(boolean noCheckWD, boolean useSPParamDefaultValues) throws DBException
    {
        return true;
    }

    /**
     * Rebuilds the publication's template: an existing one is deleted with all its replicates on
     * sourceServer and then created and realized again, and a missing one is just created.
     */
    public boolean addPublication(String tempName, String sourceServer, String dataStore) throws DBException
    {
    	CdrUtils cdrUtil = new CdrUtils();
    	log.debug(" In addPublication ERReplNode :calling createTemplateAndRealize :tempName : "+tempName+": sourceServer : "+sourceServer+ " dataStore : "+dataStore);
    	//an existing template is deleted first and then created again
    	if (cdrUtil.doesTemplateExist(tempName))
    	{
    		log.debug(" In addPublication ERReplNode :calling deleteTemplateAndAllReplForTemplate :tempName : "+tempName+": sourceServer : "+sourceServer+ " dataStore : "+dataStore);
    		// When the delete reports false, control leaves this block and reaches the final
    		// create below, so a create is attempted on every path and its result is what the
    		// method returns.
    		if (cdrUtil.deleteTemplateAndAllReplForTemplate(tempName, sourceServer))
    		{
    			log.debug(" In addPublication ERReplNode :calling succesfullydeleted deleteTemplateAndAllReplForTemplate :tempName : ");
    			log.debug(" In addPublication ERReplNode :calling createTemplateAndRealize :tempName : "+tempName+": sourceServer : "+sourceServer+ " dataStore : "+dataStore);
    			return (cdrUtil.createTemplateAndRealize(tempName, sourceServer, dataStore));
    		}
    	}
    	log.debug(" In addPublication else ");
    	return (cdrUtil.createTemplateAndRealize(tempName, sourceServer, dataStore));
    }	
	
    /**
     * Passes the publication straight to the helper and returns its code unchanged; unlike its
     * neighbours this method declares no checked exception.
     */
    public int getRepairJobStatus(String publication){
    	log.debug("ERReplicationNode getRepairJobStatus");
      CdrUtils cdrUtils = new CdrUtils();
      return cdrUtils.getRepairJobStatus(publication);
    }
    
    public void updateJobStatus( String jobName, int enabled,  DBConnection dbConn) throws DBException
    {
        ;//dont do anything
    }

    public boolean dropPublication(String publication, String publisher) throws DBException
    {
      CdrUtils cdrUtil = new CdrUtils();
      // Deletes the template named by the publication along with all its replicates, using the
      // publisher as the server argument; the helper's boolean is the result.
      return (cdrUtil.deleteTemplateAndAllReplForTemplate(publication, publisher));
    }

    public boolean addSubscription(String publication, String publisher, String subscriber, String dataStoretype) throws DBException
    {
    	CdrUtils cdrUtil = new CdrUtils();
    	// Creates and realizes the template only when it is missing; an existing template counts
    	// as success and is left untouched, so a second call for the same publication returns true
    	// straight away.
    	if (cdrUtil.doesTemplateExist(publication))
    	{
    		if (log.isEnabled(DEBUG)){
    			log.debug(" in if addSubscription : templatealready present so no need to realize: " );
    		}
    		return true;	
    	}
    	else{
    		if (log.isEnabled(DEBUG)){
    			log.debug(" in else addSubscription : template not present so need to realize: ");
    		}
    		return(cdrUtil.createTemplateAndRealize(publication, publisher, dataStoretype));
    	}	
    }

    public boolean dropSubscription(String publication, String subscriber) throws DBException
    {
      //just do template cleanup if present
    	CdrUtils cdrUtil = new CdrUtils();
    	// With no template there is nothing to clean and the drop reports success; otherwise the
    	// subscriber goes where the publication calls pass the publisher or source server.
    	if (cdrUtil.doesTemplateExist(publication))
    	{
    		return (cdrUtil.deleteTemplateAndAllReplForTemplate(publication, subscriber));
    	}
      return true;
      
    }

    public int doesPublicationExist(String publication, String publisher) throws DBException
    {
    	if (log.isEnabled(DEBUG))
 		{
    		log.debug("doesPublicationExist  : publication : "+publication);
    	}
    	CdrUtils cdrUtil = new CdrUtils();
    	// The leading 0 is what separates this from doesSubscriptionExist, which calls the same
    	// helper with 1 and the subscriber; the integer comes back unchanged.
    	int retvalue = (cdrUtil.doesPublicationExist(0, publication, publisher));
    	if (log.isEnabled(DEBUG))
 		{
    		log.debug("doesPublicationExist  : publication : "+publication+ " retvalue : "+ retvalue);
    	}
    	return retvalue;
    }
    /**
     * Checks whether the datastore of the publication is primary on the given node.
     * 
     * @param publication name like db_cra_historical_data
     * @param nodeName
     * @return true if the datastore of the publication is primary for the node
     */
    private boolean isPublisher(String publication, String nodeName)
    {
    	boolean isPublisher = false;
    	// Every publication maps to the historical datastore name unless its name contains
    	// db_cra_repository; for example db_cra_repository_x selects the repository datastore,
    	// while db_cra_historical_data keeps the historical one.
    	String dataStore = "CRS Historical Datastore";
    	if (publication.contains("db_cra_repository"))
    	{
    		dataStore = "CRS Repository Datastore";
    	}
    	try
    	{
    		if (log.isEnabled(DEBUG)){
    			log.debug("isPublisher  : dataStore : "+dataStore+ "  node Id : "+ this.nodeId);
    		}
    		// The id here is resolved from nodeName on each call; the nodeId field appears only in
    		// the log line above.
    		DBComponentConfig cfg =
    				DBComponentConfig.getDBComponentConfig(NodeConfig.getNodeConfig(nodeName).getNodeId(), dataStore);
    		if (log.isEnabled(DEBUG)){
        		log.debug("isPublisher  : cfg.isPrimary() : "+cfg.isPrimary());
        	}
    		isPublisher = cfg.isPrimary();
    	}
    	catch(Exception e)
    	{
    		// Any failure in the lookup, including an unknown node or datastore, is swallowed
    		// after logging and the method answers false.
    		if (log.isEnabled(DEBUG))
    			log.debug("isPublisher"+e);
    	}
    	return isPublisher;
    }

    public int doesSubscriptionExist(String publication, String subscriber) throws DBException
    {		
    	if (log.isEnabled(DEBUG))
 		{
    		log.debug("doesSubscriptionExist  : publication : "+publication+" subscriber: "+ subscriber);
    	}
    	CdrUtils cdrUtil = new CdrUtils();
    	int retvalue = (cdrUtil.doesPublicationExist(1, publication, subscriber));
    	if (log.isEnabled(DEBUG))
 		{
    		log.debug("doesPublicationExist  : subscription : "+publication+ " retvalue : "+retvalue);
    	}
    	return retvalue;
    }

    public int getPublicationAgtStatus(String publication, String publisher) throws DBException
    {
    	if (log.isEnabled(DEBUG)){
    		log.debug("ERReplicationNode -> getPublicationAgtStatus ");
    	}	
    	CdrUtils cdrUtil = new CdrUtils();
    	// The map is keyed by replicate id; its size is logged and only its first entry in
    	// iteration order is read.
    	Map <Integer, ReplicateDetails> replDetails = cdrUtil.getAllReplDetailsForTemplate(publication, publisher);
		Iterator itr = replDetails.entrySet().iterator();

		ReplicateDetails replDet = null;
		log.debug("ERReplicationNode -> getPublicationAgtStatus :--> replDetails size: "+ replDetails.size());
		
		// Stays -1 when the template has no replicates; otherwise the first entry gives 4 if it is
		// inactive and 0 if active, so a first replicate that is inactive yields 4 even when later
		// ones are active.
		int retValue = -1;
		Map.Entry entry = null;
		//only the first replicate decides the status
		if (itr.hasNext()){
			entry = (Map.Entry) itr.next();
			replDet = (ReplicateDetails) entry.getValue();
			log.debug("ERReplicationNode -> getPublicationAgtStatus : Repl Name :--> "+ replDet.getReplName() + " Is Active:--> "+ replDet.isActive());
			if (!replDet.isActive())
				retValue = 4;
			else 
				retValue = 0;
		}
		return retValue;
    }
    public int getSubscriptionAgtStatus(String publication, String subscriber) throws DBException
    {
    	// Reuses the publication check with the subscriber in the publisher position, so both
    	// sides report the same -1, 0 or 4 codes.
    	return getPublicationAgtStatus(publication, subscriber);
    }

    public int getPublicationSnpAgtDebug(String publication) throws DBException
    {
        return 1;
    }

    public boolean setPublicationSnpAgtDebug(String publication, boolean enable) throws DBException
    {
        return true;
    }

    public boolean setSubscriptionDebug(String publication, String subscriber, boolean enable) throws DBException
    {
        return true;
    }

    public boolean reInitSubscription(String publication, String publisher, String subscriber, String datastoreType) throws DBException
    {
    	return false;
    }
    
    public boolean syncData(String publication, String publisher, String datastoreType) throws DBException
    {
    	CdrUtils cdrUtils = new CdrUtils();
    	return (cdrUtils.syncDataForDatastore(publication, publisher, datastoreType)); 
    }

    public List<CdrCheckDetails> getCdrCheckOutput(String publisher, String templatename) throws DBException{
    	CdrUtils cdrUtil = new CdrUtils();
    	// Returns the helper's list of check details for the template on the publisher as it is.
    	return cdrUtil.getCdrCheckDetails(publisher, templatename);
    }
    
    public int getSubscriptionDebug(String publication, String subscriber) throws DBException
    {
        return 1;
    }

    public List<CdrReceiveQueueDetails> getLastHistoryDetails(String publication, String publisher) throws DBException
    {
    	log.debug("Entering ERReplNode getPublicationSnpAgtHistory : publication : "+publication+" : subscriber : "+publisher);
    	CdrUtils cdrUtil = new CdrUtils();
    	Iterator itr = null;    	
    	CdrReceiveQueueDetails cdrQdet = null;
    	// Starts empty and is the list returned, so callers get an empty list rather than null
    	// when no statistics match.
    	List<CdrReceiveQueueDetails> cdrQDetWithNames = new ArrayList<CdrReceiveQueueDetails>(5);
    	Map<Integer, ReplicateDetails> repDetails = cdrUtil.getAllReplDetailsForTemplate(publication, publisher);
    	
    	log.debug(" ERReplNode getPublicationSnpAgtHistory : getAllReplDetailsForTemplate  " );
    	log.debug(" ERReplNode getPublicationSnpAgtHistory : size *** : " + repDetails.size() );
    	log.debug(" **** ERReplNode getPublicationSnpAgtHistory : getLastHistory ******  " );
    	// Statistics are requested by publisher alone, without the publication, and are narrowed
    	// to this template's replicates below.
    	Map<String, CdrReceiveQueueDetails> cdrStats = cdrUtil.getLastHistory(publisher);
    	log.debug(" ERReplNode getPublicationSnpAgtHistory : size:  cdrStats.size()  *** : " + cdrStats.size());
    	Map.Entry entry = null;
    		if ((cdrStats != null) && (cdrStats.size()>0))
    		{
    			//keep only the stats whose replicate id belongs to the template
    			itr = cdrStats.entrySet().iterator();
    			log.debug(" ERReplNode getLastHistoryDetails cdrStats.keySet():  " + cdrStats.keySet());
    			log.debug(" ERReplNode getLastHistoryDetails repDetails.keySet():  ** " + repDetails.keySet());
    			while(itr.hasNext())
    			{
    				entry = (Map.Entry) itr.next();
    				 cdrQdet = (CdrReceiveQueueDetails) entry.getValue();
    				 // A stat is kept only when its replicate id is a key of repDetails, and the
    				 // map's own value object gets that replicate's table name before it is added;
    				 // with template replicates 5 and 7 and stats for 5 and 9, only the stat for 5
    				 // is returned.
    				 if (repDetails.get(cdrQdet.getReplId()) != null){
    					 cdrQdet.setReplTableName(repDetails.get(cdrQdet.getReplId()).getTable());
    	 				 cdrQDetWithNames.add(cdrQdet);
    	 				log.debug(" ERReplNode getPublicationSnpAgtHistory : if match ");
    				}
	    		}
    		}
    		else{
    			log.debug(" ERReplNode getPublicationSnpAgtHistory :else  ");
    		}
    	return cdrQDetWithNames;
    }

    public String getPublicationSubscriptions(String publication) throws DBException
    {

        // Forwards with a null formatter.
        return this.getPublicationSubscriptions(publication, null);
    }

    public String getPublicationSubscriptions(String publication, ResultSetFormatter histFormatter) throws DBException
    {
        return "";
    }

    public int isSnapShotReady(String publication) throws DBException
    {
        // Forwards with maxWaitTimeWD 0 and useSPParamDefaultValues true.
        return isSnapShotReady(publication, 0, true);
    }

    public int isSnapShotReady(String publication, int maxWaitTimeWD, boolean useSPParamDefaultValues) throws DBException
    {
        return 0;
}

    public boolean startStopReplication(int startStop, String publication, String sourceServer, String trgtServer) throws DBException
    {
    	return false;
    }
    
    //startStop: 0 stops, 1 starts, 2 stops and then starts replication
    public boolean startStopInitReplication(int startStop, String publication, String sourceServer, String trgtServer) throws DBException
    {
            if (startStop == 0){
            	log.debug("ERReplicationNode-> startStopInitReplication : startStop 0 stop: "+startStop);
            	return startStopReplication(0, publication, sourceServer, trgtServer);
            }
            else if (startStop == 1){
           	log.debug("ERReplicationNode-> startStopInitReplication : startStop 1 start: "+startStop);
           		return startStopReplication(1, publication, sourceServer, trgtServer);
            }
            else if (startStop == 2){
            	// For a restart the start runs whether or not the stop succeeded; the stop's
            	// result only decides whether the restart is logged, and the start's result is
            	// returned.
            	if (startStopReplication(0, publication, sourceServer, trgtServer))
             		log.debug("ERReplicationNode-> startStopInitReplication : startStop 2 restart: "+startStop);
            	return startStopReplication(1, publication, sourceServer, trgtServer);
            }
            else {
                // Any other startStop value returns false without calling startStopReplication.
                return false;
            }

    }

    protected boolean extraCleanSubscriber(String publication, String subscriber) throws DBException
    {
    	CdrUtils cdrUtil = new CdrUtils();
    	log.debug("ERReplicationNode-> extraCleanSubscriber : ");
    	// Same cleanup as dropPublication with the subscriber as the server argument, but without
    	// the existence check that dropSubscription makes first.
    	return (cdrUtil.deleteTemplateAndAllReplForTemplate(publication, subscriber));
    }


    public boolean doNonTrivialReplSchemaChange(String publication, String DBChgSchemaSQLFile, int authenticationMode) throws DBException
    {
        // Forwards with empty id and password, which the next overload passes on with
        // encryptedPwdWD false and useSPParamDefaultValues true.
        return doNonTrivialReplSchemaChange(publication, DBChgSchemaSQLFile, authenticationMode, "", "");
    }

    public boolean doNonTrivialReplSchemaChange(String publication, String DBChgSchemaSQLFile, int authenticationMode, String id, String pwd) throws DBException
    {
        return doNonTrivialReplSchemaChange(publication, DBChgSchemaSQLFile, authenticationMode, id, pwd, false, true);
    }

    public boolean doNonTrivialReplSchemaChange(String publication, String DBChgSchemaSQLFile, int authenticationMode, String id, String pwd, boolean encryptedPwdWD, boolean useSPParamDefaultValues) throws DBException
    {
        return true;
    }



    private void logMsg(String msg, boolean isError)
    {
    }

    private void setPurgeThreshold(String publication, boolean dbnode_beingadded) throws DBException
    {
    }

    //returns a fixed value irrespective of the publication
    public int getRetentionPeriod(String publication) throws DBException{
        return 2;
    }

    //does not store anything irrespective of the publication
    public boolean setRetentionPeriod(String publication, int retentionValue) throws DBException
    {
        return true;
    }
    
    public int getRetentionPeriodProperty() throws DBException
    {
    	return 2;
    }
    
    public boolean setRetentionPeriodProperty(int propValue) throws DBException
    {
    	return true;
    }
    

}
