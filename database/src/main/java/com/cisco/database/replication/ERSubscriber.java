/*
 * Acts as the subscriber side of replication by holding one ERReplicationNode and passing cleanup
 * and shutdown requests to it. The name-based constructor records the datastore type, the
 * subscriber and a publication name derived from the datastore type, then builds the node from the
 * subscriber name. The connection-based constructors record only the datastore type and the
 * instance-name setting. The one-argument cleanup relies on the subscriber recorded at
 * construction.
 */
package com.cisco.database.replication;

import com.cisco.database.config.DSConfigProp;
import com.cisco.database.log.Constants;
import com.cisco.database.log.Mnemonics;
import com.cisco.database.util.DBConnection;
import com.cisco.database.util.DBException;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

public class ERSubscriber implements Subscriber, Constants,LogLevels,Mnemonics
{
	public ERSubscriber()
	{
		// Every reference is left null, including the node; deInit and the cleanup calls
		// dereference the node, so they rely on one of the other constructors having built it.
		publication = null;
    	subscriber = null;
    	datastoreType= null;
    	erReplNode = null;
	}	
	private ERReplicationNode erReplNode;
    private boolean autoDetectInstanceNames = true;
    private String datastoreType = null;
    private String subscriber = null;
    private final Log log = Log.getLog("LIB_DATABASE");

    private String publication = null;

    public ERSubscriber(String datastoreType, String subscriber, int authenticationMode, String uid, String pwd, String subscriberDB,
            boolean autoDetectInstanceNames) throws DBException
    {
        if (log.isEnabled(DEBUG))
        {
            // The password never reaches the log: it appears only as null or as asterisks.
            log.debug("ER Subscriber getting initialized with datastoreType="+datastoreType
                    +",Subscriber="+subscriber+",authenticationMode="+authenticationMode+",dbAdminUsr="+uid
                    +",dbAdminPwd="+(pwd==null?"null":"****")+",subscriberDB="+subscriberDB
                    +",autoDetectInstanceNames="+autoDetectInstanceNames);
        }
        this.autoDetectInstanceNames=	autoDetectInstanceNames;
        this.datastoreType = datastoreType;
        	// The publication name is derived from the datastore type through the replication
        	// manager, so it stays fixed for the life of the instance.
        	this.publication = IDSReplicationManager.getDSPublicationName(datastoreType);
       	this.subscriber = subscriber;
       	// uid, pwd and subscriberDB are handed to the node constructor; an unknown subscriber node
       	// surfaces here as a DBException and aborts construction.
       	erReplNode = new ERReplicationNode(subscriber, uid, pwd, subscriberDB);
    }   
    
    public ERSubscriber(String datastoreType, DBConnection subscriberDBConn, boolean autoDetectInstanceNames) throws DBException
    {
        // Forwards with the replication manager's default authentication mode.
        this(datastoreType, subscriberDBConn, IDSReplicationManager.REPLICATION_AUTHENTICATION_MODE_DEFAULT, autoDetectInstanceNames);
    }

    public ERSubscriber(String datastoreType, DBConnection subscriberDBConn, int authenticationMode, boolean autoDetectInstanceNames)
            throws DBException
    {
        if (log.isEnabled(DEBUG))
        {
            log.debug("ER Subscriber getting initialized with datastoreType="+datastoreType
                    +",authenticationMode="+authenticationMode
                    +",subscriberDBConn="+(subscriberDBConn==null?"null":subscriberDBConn.toString())
                    +",autoDetectInstanceNames="+autoDetectInstanceNames);
        }
        // authenticationMode is only logged, since no field keeps it; subscriber and publication
        // stay null with this constructor.
        this.autoDetectInstanceNames=	autoDetectInstanceNames;
        this.datastoreType = datastoreType;
       erReplNode = new ERReplicationNode(subscriberDBConn);
    }

    @Override
    public void deInit() throws DBException
    {
        if (log.isEnabled(DEBUG))
        {
            log.debug("deInit ER Subscriber");
        }
        erReplNode.deInit();
    }

    private String getSQLServer(String host) throws DBException
    {
        try
        {
            // With auto-detection off the host is returned unchanged; otherwise the configured
            // instance for this host and datastore type is looked up, and any failure is rethrown
            // as a DBException that keeps the cause.
            return (autoDetectInstanceNames ? DSConfigProp.getDSConfigProp().getSQLServerInstance(host, datastoreType) : host);
        }
        catch (Exception e)
        {
            throw new DBException("ERSubscriber->getSQLServer failed due to:" + e.getMessage(), e);
        }
    }

  

    /**
     * Cleanup subscriber of a publication
     *
     * @param publication
     * @param subscriber
     * @throws DBException
     */
    public boolean extraCleanSubscriber(String publication, String subscriber) throws DBException
    {
        if (log.isEnabled(DEBUG))
        {
            log.debug("Cleanup subscriber of publication("+publication+')');
        }
        // Delegates without an existence check, so the node deletes the template and its
        // replicates directly.
        return erReplNode.extraCleanSubscriber(publication, subscriber); 
    }

    @Override
    public boolean extraCleanSubscriber(String publication) throws DBException
    {
    	// Uses the subscriber captured by the name-based constructor; after the connection-based
    	// constructors that value is null.
    	return (extraCleanSubscriber(publication, subscriber));
    }

}
