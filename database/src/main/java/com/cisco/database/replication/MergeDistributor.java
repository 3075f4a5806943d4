/*
 * Serves as the merge-replication distributor by wrapping one MergeReplicationNode and forwarding
 * add, drop and shutdown calls to it. The constructors record the datastore type, authentication
 * mode and instance-name setting. The name-based one first maps the distributor name to an
 * instance name through getSQLServer, which reads two of the recorded fields, before the node is
 * built. The recorded authentication mode is later passed to the node when the distributor is
 * added.
 */
package com.cisco.database.replication;

import com.cisco.database.config.DSConfigProp;
import com.cisco.database.log.Constants;
import com.cisco.database.log.Mnemonics;
import com.cisco.database.util.DBConnection;
import com.cisco.database.util.DBException;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

/**
 * This class implements the Distributor interface for mergeReplication.
 *
 *
 */
public class MergeDistributor implements Distributor,Constants,LogLevels,Mnemonics
{
    private MergeReplicationNode mergeReplNode;
    private String datastoreType = null;
    /**
     * Defaults to 1, the same literal the three-argument connection constructor passes;
     * addDistributor hands this value to the node.
     */
    private int authenticationMode = 1;
    private boolean autoDetectInstanceNames = true;
    private final Log log = Log.getLog("LIB_DATABASE");


    public MergeDistributor(String datastoreType, String DistributorName, int authenticationMode, String uid, String pwd, String distributorScriptDB,
            boolean autoDetectInstanceNames) throws DBException
    {
        if (log.isEnabled(DEBUG))
        {
            // The password is logged only as null or as asterisks, never in clear.
            log.debug("Merge Distributor getting initialized with datastoreType="+datastoreType
                    +",DistributorName="+DistributorName+",authenticationMode="+authenticationMode+",dbAdminUsr="+uid
                    +",dbAdminPwd="+(pwd==null?"null":"****")+",distributorScriptDB="+distributorScriptDB
                    +",autoDetectInstanceNames="+autoDetectInstanceNames);
            
        }
        this.authenticationMode = authenticationMode;
        this.autoDetectInstanceNames=	autoDetectInstanceNames;
        this.datastoreType = datastoreType;
       	// Must follow the two assignments above because getSQLServer reads autoDetectInstanceNames
       	// and datastoreType; with auto-detection on, the given name is replaced by the looked-up
       	// instance, and a lookup failure aborts construction before the node exists.
       	DistributorName = getSQLServer(DistributorName);
       	mergeReplNode = new MergeReplicationNode(DistributorName, uid, pwd, distributorScriptDB);
     }

    public MergeDistributor(String datastoreType, DBConnection distScriptDBConn, boolean autoDetectInstanceNames) throws DBException
    {
        this(datastoreType, distScriptDBConn, 1, autoDetectInstanceNames);
    }

    public MergeDistributor(String datastoreType, DBConnection distScriptDBConn, int authenticationMode, boolean autoDetectInstanceNames)
            throws DBException
    {
        if (log.isEnabled(DEBUG))
        {
            log.debug("Merge Distributor getting initialized with datastoreType="+datastoreType
                    +",authenticationMode="+authenticationMode
                    +",distScriptDBConn="+(distScriptDBConn==null?"null":distScriptDBConn.toString())
                    +",autoDetectInstanceNames="+autoDetectInstanceNames);
        }
        this.authenticationMode = authenticationMode;
        this.autoDetectInstanceNames=	autoDetectInstanceNames;
        this.datastoreType = datastoreType;
        // The connection is handed to the node as it is; no instance-name lookup happens on this
        // path.
        mergeReplNode = new MergeReplicationNode(distScriptDBConn);
    }

    @Override
    public void deInit() throws DBException
    {
        if (log.isEnabled(DEBUG))
        {
            log.debug("deInit Merge Distributor");
        }
        mergeReplNode.deInit();
    }
    
    private String getSQLServer(String host) throws DBException
    {
        try
        {
            // With autoDetectInstanceNames false the host passes through unchanged; otherwise the
            // configured instance for host and datastore type is returned, and any exception is
            // wrapped with its cause in a DBException.
            return (autoDetectInstanceNames ? DSConfigProp.getDSConfigProp().getSQLServerInstance(host, datastoreType) : host);
        }
        catch (Exception e)
        {
            throw new DBException("MergeDistributor->getSQLServer failed due to:" + e.getMessage(), e);
        }
    }

    /**
     * Adds a distributor.
     * 
     * @return true if successfully installed distributor else false.
     * 
     * @throws DBException
     */
    @Override
    public boolean addDistributor() throws DBException
    {
        if (log.isEnabled(DEBUG))
        {
            log.debug("Adding Distributor");
        }
        // Passes the authentication mode recorded at construction and returns the node's boolean.
        return  mergeReplNode.addDistributor(authenticationMode);
    }


    @Override
    public boolean dropDistributor() throws DBException
    {
        if (log.isEnabled(DEBUG))
        {
            log.debug("Dropping Distributor");
        }
        // Uses the node's no-argument drop and returns its result.
        return mergeReplNode.dropDistributor();
    }

}
