package com.cisco.database.config;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.Component;
import com.cisco.config.Config;
import com.cisco.crs.cluster.config.DBComponentConfig;
import com.cisco.crs.cluster.config.NodeConfig;
import com.cisco.database.log.Constants;
import com.cisco.database.log.Mnemonics;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is a util for retrieving expected properties of CRS
 * components in the cluster.
 * 
 */
public final class DSConfigProp implements Constants, LogLevels, Mnemonics {

    /**
     * Created lazily and only through the synchronized getDSConfigProp.
     */
    private static DSConfigProp dsConfigInstance = null;
    /**
     * Maps each node ID (Integer) to a map from component config name to DSCompConfig.
     */
    private Map allNodeDsCompCfgs = new HashMap(2);
    private final Log log = Log.getLog ("LIB_DATABASE");

    /**
     * Reads the bootstrap on construction. If that fails, no instance is stored, so the next call
     * tries again.
     */
    private DSConfigProp () throws DBConfigException {
        initFromBootstrap();
    }
    
    /**
     * Synchronized so that concurrent first calls build a single instance. A construction failure
     * propagates to the caller.
     */
    public static synchronized DSConfigProp getDSConfigProp()
        throws DBConfigException
    {
        if (dsConfigInstance == null)
            dsConfigInstance = new DSConfigProp();

        return dsConfigInstance;
    }

    /**
     * Fails before changing anything if the node configs cannot be read. Each node's map is
     * replaced by put, but the outer map is never cleared, so nodes missing from a newer bootstrap
     * keep their old entries.
     */
    private synchronized void initFromBootstrap ()  throws DBConfigException {

        Set dsConfigTypes = getCRSDSTypes();

        Config [] nodeCfgs = null;
        try {
            nodeCfgs = NodeConfig.getAllNodeConfig();
        } catch (Exception ex){
            log.debug("Failed to retrieve NodeConfig", ex);
            throw new DBConfigException ("Failed to retrieve NodeConfig", ex);
        }

        if (nodeCfgs != null) {
            for (Config cfg: nodeCfgs) {
                DBComponentConfig dbCompCfg = null;
                NodeConfig nodeCfg = (NodeConfig) (Object) cfg;
                // Registered before filling, so a node with no datastore configs still gets an
                // empty map.
                Map dsCompConfigMap = new HashMap (dsConfigTypes.size());
                allNodeDsCompCfgs.put (nodeCfg.getNodeId(), dsCompConfigMap);

                Iterator crsDSTypeIter = dsConfigTypes.iterator();
                
                String compType = null;
                // A type that fails to load is skipped for this node only. The other types and
                // nodes still load.
                while (crsDSTypeIter.hasNext()) {
                    try {
                        compType = (String) crsDSTypeIter.next();
                        dbCompCfg = DBComponentConfig.getDBComponentConfig(nodeCfg.getNodeId(), compType);
                        // Keyed by the config's name. getDSProperty looks entries up by datastore
                        // type, so the two must match.
                        dsCompConfigMap.put(dbCompCfg.getName(), new DSCompConfig(dbCompCfg));
                
                    } catch (Exception ex){
                        if (log.isEnabled(Log.DEBUG)){
                            // Component types missing on a node are only logged at debug level
                            log.debug("Failed to retrieve DBComponentConfig", ex);
                        }
                    }
                }
            }
        }

        // Dumps, per node, everything that was loaded.
        Iterator nodeIdIter = allNodeDsCompCfgs.keySet().iterator();
        while (nodeIdIter.hasNext()) {
            Integer nodeId = (Integer) nodeIdIter.next();
            Map dsCompMap = (Map) allNodeDsCompCfgs.get(nodeId);
            if (dsCompMap != null) {
                Iterator cfgIter = dsCompMap.values().iterator();
                DSCompConfig cfg = null;
                while (cfgIter.hasNext()) {
                    cfg = (DSCompConfig) cfgIter.next();
                    log.debug ("DSConfigProp.initFromBootstrap(): nodeId=" + nodeId +
                                ", config=" + cfg);
                }                    
            }                
        }
    }

    /**
     * Resolves the host to a node ID through the cluster. Any exception during that lookup becomes
     * a DBConfigException.
     */
    private String getDSProperty(
        String DSCompProp, String DSCompType, String computerName) 
            throws DBConfigException
    {
        int nodeID = 0;
        try {
            nodeID = Cluster.getCluster().getNode(computerName).getId();
        } catch (Exception ex) {
            throw new DBConfigException(
                "Failed to get the node ID for host ("+computerName+')', ex);
        }
        return getDSProperty(DSCompProp, DSCompType, nodeID);
    }
    
    /**
     * Returns null when the node, the type or the value is absent. It throws only for an
     * unsupported property name. nodeID is boxed to Integer, matching the keys stored from
     * getNodeId().
     */
    private synchronized String getDSProperty(String DSCompProp, String DSCompType, int nodeID)
            throws DBConfigException
    {

        if (allNodeDsCompCfgs != null) {
            Map dsCompConfigMap = (Map)allNodeDsCompCfgs.get(nodeID);
            if (dsCompConfigMap != null) {
                DSCompConfig dsCfg = (DSCompConfig) dsCompConfigMap.get(DSCompType);
                if (dsCfg != null)
                    return dsCfg.getProperty(DSCompProp);
            }
        }
        
        return null;
    }

    /**
     * Reinitialize DBConfigProp with 'fresh' bootstrap data.
     *
     */
    public void refresh() {
        // Failures are only logged. Since initFromBootstrap throws before changing anything, the
        // earlier data stays in place.
        try {
            initFromBootstrap();
        } catch (DBConfigException ex){
            log.debug ("Exception during refresh", ex);
        }
    }

    /**
     * Return the SQL Server host identifier for this datastore, which is
     * the given host name itself.
     *
     * @param host               the SQL Server host
     *
     * @return String              the SQL Server host identifier
     *
     */
    public String getSQLServerInstance (
        String host,
        String DSCompType)
        throws DBConfigException
    {
        // The host is returned unchanged, and DSCompType has no effect.
        return host;
    }

    /**
     * Return the SQL Server instance name as configured for this datastore
     * on the specified host. The default instance name is returned when
     * no host is given.
     *
     * @param host               the SQL Server host for which the instance name should be returned.
     * @return String              the SQL Server instance name
     *
     * @throws DBConfigException if the DS configuration (bootstrap) cannot be retrieved.
     *
     */
    public String getInstanceName (
        String host,
        String DSCompType)
        throws DBConfigException
    {
        // A null or empty host returns the default without any lookup. A known host with no
        // matching config yields null, not the default.
        String retValue = DSCompConfig.DS_INSTANCENAME_DEFAULT;
        if (host == null || host.length() <= 0)
            return retValue;

        try {
            retValue = getDSProperty (DSCompConfig.DS_INSTANCENAME_PROPERTY, DSCompType, host);
        } catch (Exception ex){
            throw new DBConfigException (
                "Error occured while getting the '" + DSCompType + "' instance " +
                 "name of SQL Server ("+host+')', ex);
        }
        return retValue;
    }

    /**
     * Return the SQL Server instance name as configured for this datastore
     *
     * @param nodeID               the node ID whose SQL Server instance name should be returned.
     * @return String              the SQL Server instance name
     *
     * @throws DBConfigException if the DS configuration (bootstrap) cannot be retrieved.
     *
     */
    public String getInstanceName (
        int nodeID,
        String DSCompType)
        throws DBConfigException
    {
        String retValue = DSCompConfig.DS_INSTANCENAME_DEFAULT;
        // Node IDs of 0 or below get the default name. A valid node without a matching config
        // yields null.
        if (nodeID <= 0)
            return retValue;

        try {
            retValue = getDSProperty (DSCompConfig.DS_INSTANCENAME_PROPERTY, DSCompType, nodeID);
        } catch (Exception ex){
            throw new DBConfigException (
                "Error occured while getting the '" + DSCompType + "' instance " +
                 "name of SQL Server (Node ID:"+nodeID+')', ex);
        }
        return retValue;
    }

    /**
     * Return the SQL Server port as configured for this datastore
     * on the specified host
     *
     * @param host               the SQL Server host whose SQL Server instance port should be looked up
     * @return int               the SQL Server instance port
     *
     * @throws DBConfigException if the DS configuration (bootstrap) cannot be retrieved.
     *
     */
    public int getInstancePort (
        String host,
        String DSCompType)
        throws DBConfigException
    {
        // With no host, the default port is returned. If no config is found, parseInt receives
        // null and throws NumberFormatException, which is rethrown as a DBConfigException.
        int retValue = DSCompConfig.DS_INSTANCEPORT_DEFAULT;
        if (host == null || host.length() <= 0)
            return retValue;

        try {
            retValue = Integer.parseInt(getDSProperty (DSCompConfig.DS_INSTANCEPORT_PROPERTY, DSCompType, host));
        } catch (Exception ex){
            throw new DBConfigException (
                "Error occured while getting the '" + DSCompType + "' instance " +
                 "port of SQL Server ("+host+')', ex);
        }
        return retValue;
    }

    /**
     * Return a list of all the configured SQL instances names for the specified host
     *
     * @param host              the host whose SQL instances are looked up
     * @return Iterator         from a set of  unique instance name strings
     *
     * @throws DBConfigException if the DS configuration (bootstrap) cannot be retrieved.
     *
     */
    public Iterator getCRSSQLInstances(
        String host)
        throws DBConfigException
    {
        // Does one lookup per datastore type, and the set collapses duplicates. For example, four
        // types all on CRSSQL give a single entry.
        Set dsTypes = getCRSDSTypes ();
        Set sqlInstances = new HashSet(dsTypes.size());
        Iterator dsTypesItr = dsTypes.iterator();
        while(dsTypesItr.hasNext()) {
            sqlInstances.add(getInstanceName(host, (String)dsTypesItr.next()));
        }
        // Types with no config on the host return null, and those nulls are dropped. An empty host
        // gives just the default name.
        sqlInstances.remove(null);
        return sqlInstances.iterator();
    }

    /**
     * Return a list of all the configured SQL instances names for the specified node ID
     *
     * @param nodeID            the node ID whose SQL instances are looked up
     * @return Iterator         from a set of  unique instance name strings
     *
     * @throws DBConfigException if the DS configuration (bootstrap) cannot be retrieved.
     *
     */
    public Iterator getCRSSQLInstances(
        int nodeID)
        throws DBConfigException
    {
        // Same as the host variant. A nodeID of 0 or below yields only the default name.
        Set dsTypes = getCRSDSTypes ();
        Set sqlInstances = new HashSet(dsTypes.size());
        Iterator dsTypesItr = dsTypes.iterator();
        while(dsTypesItr.hasNext()) {
            sqlInstances.add(getInstanceName(nodeID, (String)dsTypesItr.next()));
        }
        sqlInstances.remove(null);
        return sqlInstances.iterator();
    }

    /**
     * Return an iterator over the CRS datastore component types.
     *
     * @return Iterator         of datastore type strings
     *
     */
    public static Iterator getCRSDSTypesIter() {
        return getCRSDSTypes().iterator();
    }

    /**
     * Return the set of CRS datastore component types.
     *
     * @return Set              of datastore type strings
     *
     */
    public static Set<String> getCRSDSTypes () {

        // Builds a new mutable set on every call, so callers may change it without affecting
        // anyone else.
        Set<String> crsDsTypes = new HashSet<String>(10);
        crsDsTypes.add("CRS Config Datastore");
        crsDsTypes.add("CRS Historical Datastore");
        crsDsTypes.add("CRS Repository Datastore");
        crsDsTypes.add("CRS Historical Datastore 3x");
        return crsDsTypes;
    }

    /**
     * Checks if a specific datastore type is one of
     * the CRS datastore types.
     */
    public static boolean isValidCRSDSType (String compType) {
        // An exact, case-sensitive match against the four type names. Null gives false.
        return getCRSDSTypes ().contains(compType);
    }

    /**
     * Return a list of all Datastore components of
     * the specified type in the cluster.
     *
     * @param dsType            one of the CRS datastore types
     *
     * @param onlyPrimary       whether to return only the primary DS
     *                          of the specified type
     *                          
     * @param onlyEnabled       whether to return only the 'enabled' DS
     *                          of the specified type
     *                          
     * @param onlyActive        whether to return only the 'active' DS
     *                          of the specified type
     * @return Iterator         of Component objects
     *
     * @throws DBConfigException
     */
    public static Iterator getCRSDatastores (
        String dsType,
        boolean onlyPrimary,
        boolean onlyEnabled,
        boolean onlyActive)
        throws DBConfigException
    {

        Component tmpComponent = null;
        List crsDSs = new ArrayList(100);
        Iterator  dsCompItr = null;

        // Checked before the cluster is queried.
        if (! isValidCRSDSType (dsType))
            throw new DBConfigException ("DS type (" + dsType + ") is not valid!");

        try {

            dsCompItr = Cluster.getCluster().getComponents(dsType);

            while (dsCompItr.hasNext()) {
                
                tmpComponent = (Component) dsCompItr.next();
                
                // The filters combine, so a component must pass every requested check.
                if (onlyPrimary && !tmpComponent.isPrimary())
                    continue;
                else if (onlyEnabled && !tmpComponent.isEnabled())
                    continue;
                else if (onlyActive && !tmpComponent.isActive())
                    continue;

                crsDSs.add(tmpComponent);
            }
            
        } catch (Exception e) {
            // Any exception from the cluster or from a filter check is wrapped together with the
            // type.
            throw new DBConfigException (
                "Failed to get the list of datastores in cluster with type (" +
                 dsType + ')', e);
        }

        return crsDSs.iterator();
    }


    /**
     * Return the SQL Server port used by the cluster, taken from the
     * first repository, config or historical datastore found.
     * 
     * @return int               the SQL Server instance port
     *
     * @throws DBConfigException if the DS configuration (bootstrap) cannot be retrieved.
     *
     */
    public int getClusterSQLPort ()
        throws DBConfigException
    {

        Component dsComp = null;
        Iterator compIt = null;
        String dsHost = null;
        String dsType = null;
        // Search order is repository, then config, then historical, and the 3x historical type is
        // not consulted. Only the first component of the first non-empty type is used.
        int retValue = DSCompConfig.DS_INSTANCEPORT_DEFAULT;
        
        compIt = Cluster.getCluster().getComponents("CRS Repository Datastore");
        if (compIt.hasNext())
            dsComp = (Component) compIt.next();

        if (dsComp == null) {
            compIt = Cluster.getCluster().getComponents("CRS Config Datastore");
            if (compIt.hasNext())
                dsComp = (Component) compIt.next();                
        }
        
        if (dsComp == null) {
            compIt = Cluster.getCluster().getComponents("CRS Historical Datastore");
            if (compIt.hasNext())
                dsComp = (Component) compIt.next();                
        }
        
        if (dsComp != null){
            dsHost = dsComp.getNode().getComputerName();
            dsType = dsComp.getType();
            if (log.isEnabled(XDEBUG))
                log.debug(XDEBUG, "Thread:" + Thread.currentThread() + "getClusterSQLPort: "+
                    "getting SQL port from host (" + dsHost + ") " +
                    "for component (" + dsType + ')');

            // Throws if that host has no port config for the type, instead of falling back to the
            // default.
            retValue = getInstancePort (dsHost, dsType);
        }else {
            retValue = DSCompConfig.DS_INSTANCEPORT_DEFAULT;
            if (log.isEnabled(XDEBUG))
                log.debug(XDEBUG, "No datastore components found in the cluster!  SQL port " +
                    "cannot be determined. Will return the default value("+retValue+')');
        }

        return retValue;
    }

    
    /**
     * Writes TCPPort into every datastore config on every node, skipping types absent on a node.
     * The cache is then reloaded. The first failing replace stops the loop, and configs already
     * replaced keep the new port.
     */
    public void updateToBootstrap(int TCPPort) throws DBConfigException {

        Config[] nodes = null;

        try {
            nodes = NodeConfig.getAllNodeConfig();

            if (nodes != null) {
                for (int i = 0; i < nodes.length; i++) {
                    com.cisco.crs.cluster.config.NodeConfig node
                        = (com.cisco.crs.cluster.config.NodeConfig) (Object) nodes[i];
                    int nodeId = node.getNodeId();
                    if (log.isEnabled(XDEBUG))
                        log.debug(XDEBUG, "Thread:" + Thread.currentThread() +
                            "updateToBootstrap: NODE " + nodeId);

                    Set<String> dsTypes = getCRSDSTypes();
                    for (String name : dsTypes) {
                        DBComponentConfig dbcomp = null;
                        try {
                            dbcomp = DBComponentConfig.getDBComponentConfig(nodeId, name);
                        }catch(Exception ex) {
                            if (log.isEnabled(XDEBUG))
                                log.debug(XDEBUG, "Thread:" + Thread.currentThread() +
                                    "updateToBootstrap: DBComponentConfig for nodeId (" +nodeId+") "+
                                    "and name ("+name+") is not found.");
                            dbcomp = null;
                        }

                        if (dbcomp != null) {
                            dbcomp.setInstancePort(TCPPort);
                            try {
                                dbcomp.replace();
                            } catch (Exception ex) {
                                log.log("UPDATE_ERROR", new Object[]{ex});
                                throw new DBConfigException("updateToBootstrap: " +
                                    "Failed to update ds config", ex);
                            }
                        }
                    }
                }
            }
            // Reloads only after all writes, so getInstancePort and getClusterSQLPort see the new
            // port.
            initFromBootstrap();
        } catch (Exception ex) {
            // Also catches the DBConfigException thrown above, which therefore arrives nested
            // inside this one.
            throw new DBConfigException("updateToBootstrap: " +
                "Failed to update datastore configuration", ex);
        }
    }
}
