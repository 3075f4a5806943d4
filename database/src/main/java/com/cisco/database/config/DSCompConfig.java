package com.cisco.database.config;

import com.cisco.crs.cluster.config.DBComponentConfig;

/**
 * This is a util for retrieving expected properties of CRS DB/DS
 * components in the node (defined in the bootstrap).
 * 
 */
public class DSCompConfig {

    /**
     * Property names that getProperty accepts, matched ignoring case.
     */
    public static final String DS_INSTANCENAME_PROPERTY = "instancename";
    public static final String DS_INSTANCEPORT_PROPERTY = "instanceport";
    
    /**
     * Fallbacks that DSConfigProp returns when no host, node or datastore is given.
     */
    public static final String DS_INSTANCENAME_DEFAULT  = "CRSSQL";
    public static final int    DS_INSTANCEPORT_DEFAULT  = 4433;

    private String dsType;
    private String dsSQLPort;
    private String dsSQLInstanceName;

    protected DSCompConfig (
        String dsType,
        String dsSQLPort,
        String dsSQLInstanceName)
    {
        this.dsType = dsType;
        this.dsSQLPort = dsSQLPort;
        this.dsSQLInstanceName = dsSQLInstanceName;
        // Only the instance name is trimmed. The port string is kept as given.
        if (this.dsSQLInstanceName != null)
            this.dsSQLInstanceName = dsSQLInstanceName.trim();
    }

    /**
     * The port is stored as a string, so 4433 becomes "4433". This lets getProperty return both
     * properties the same way.
     */
    protected DSCompConfig (DBComponentConfig rawCompConfig)
    {
        this (
            rawCompConfig.getName(),
            String.valueOf(rawCompConfig.getInstancePort()),
            rawCompConfig.getInstanceName());
    }

    /**
     * Get a DS configuration property.
     * @param DSProp        the name of the property
     * @return              the value. The value is null if
     *                      the property is not present in the bootstrap.
     * @throws DBConfigException   if the DS property is null or
     *                      not implemented
     */
    protected String getProperty (String DSProp)
      throws DBConfigException {

        String retValue = "";
        if (DSProp != null) {
            // Any other name, or a null name, throws. A null return means the value was absent in
            // the bootstrap.
            if (DSProp.equalsIgnoreCase(DS_INSTANCENAME_PROPERTY))
                retValue = getDSInstanceName();
            else if (DSProp.equalsIgnoreCase(DS_INSTANCEPORT_PROPERTY))
                retValue = getDSPort();
            else
                throw new DBConfigException ("DS property (" + DSProp + ") not implemented!");
        } else
            throw new DBConfigException ("DS property passed was null!");

        return retValue;
    }

    /**
     * Return the type of this datastore.
     */
    protected String getDSType() {
        return dsType;
    }

    /**
     * Return the SQL server port as configured
     * for this DS.
     * 
     * @return String   the server instance port
     */
    protected String getDSPort() {
       return dsSQLPort;
    }

    /**
     * Return the SQL Server instance name as configured
     * for this DS.
     *
     * @return String   the server instance name
     */
    protected String getDSInstanceName() {
        return dsSQLInstanceName;
    }
    
    /**
     * Produces, for example, "DS (type): instancename=CRSSQL,instanceport=4433". This is used in
     * debug logging.
     */
    public String toString () {

        return "DS (" +
            getDSType() +
            "): " + 
            DS_INSTANCENAME_PROPERTY + "=" +
            getDSInstanceName() + "," +
            DS_INSTANCEPORT_PROPERTY + "=" +
            getDSPort();
    }
}
