/*
 * Reads database engine facts over JDBC (edition, product version and database sizes) and compares
 * them with the bootstrap values stored per node in ClusterDependentConfig. It also has helpers to
 * grow a database file and to rename a row in ProfileIDMapping. validateNodeDbInfo drives the
 * check: readBoostrapDbInfo supplies the expected values, then getHdSize or getRdSize, getEdition
 * and getVersion query the live engine over one connection, and the two DbInfo objects are
 * compared. The size, edition and expand helpers run a USE statement first, so they change the
 * current database of the caller's connection. When a Node is given, failures are wrapped in
 * DBException with the node's name and id.
 */
package com.cisco.database.util;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.Component;
import com.cisco.cluster.Node;
import com.cisco.cluster.Service;
import com.cisco.crs.cluster.config.ClusterDependentConfig;
import com.cisco.database.log.Constants;
import com.cisco.database.log.Mnemonics;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;

/**
 * <p>Utility class for DB related functionality </p>
 */
public final class DbUtil implements Constants,LogLevels,Mnemonics
{
    /**
     * Private so the class is used only through its static methods.
     */
    private DbUtil()
    {
    }


    /**
     * Shared by the static methods; validateNodeDbInfo and isValidDBInfo take a Log parameter
     * named log that hides this field inside their bodies.
     */
    private static final Log log = Log.getLog("LIB_DATABASE");

    /**
     * Parameter 1 is the new name and parameter 2 the old name; every row whose profileName equals
     * the old name is renamed.
     */
    private static final String UPDATE_PROFILE_NAME_SQL = "UPDATE ProfileIDMapping SET profileName = ? WHERE (profileName = ?)";
    /**
     * Selects all columns; updateProfileName reads column 1 as a string and column 2 as an int,
     * but only for debug output.
     */
    private static final String SELECT_PROFILE_NAME_SQL = "SELECT * from ProfileIDMapping where profileName = ?";
    private static final String PROFILE_ID = "profileID";

    public static boolean isValidDBInfo(Log log,String type) throws DBException
    {
        return true;
    }

    
    
    /**
     * Returns the engine's DbInfo with its result flag set, or throws. compType picks both the
     * database that is opened and the size that is compared: Historical compares hdSize,
     * Repository compares rdSize, and Config compares neither. sql2kCheck adds the rule that the
     * edition must be SQL2K. A version mismatch is not an error; it writes the engine version back
     * into the node's config. Every exception raised in the try block, including the mismatch
     * DBExceptions, is rewrapped by the catch below, so callers see a mismatch message only as the
     * cause.
     */
    private static DbInfo validateNodeDbInfo(Node n,boolean sql2kCheck,Log log,String compType) throws DBException
    {
        // Read before any connection is opened, so an unreadable config fails without touching the
        // engine.
        DbInfo bootstrapData = readBoostrapDbInfo(n,compType);

        if(log.isEnabled(DEBUG))
            log.debug(DEBUG,"DbUtil:isValidDBInfo() bootstrap info-"+bootstrapData.toString());

        // The host name gets the named instance CRSSQL appended, so a node named N1 is reached as
        // N1\CRSSQL.
        String dbHostName = n.getComputerName();

        DBConnection dbc = null;
        Connection con = null;
        try
        {

            DbInfo dbEngInfo = null;
            // Historical and Config both open db_cra; the hd size is queried for Config as well,
            // but it is compared only for Historical.
            if(compType.equals("CRS Historical Datastore") || compType.equals("CRS Config Datastore"))
            {
                dbc = new DBConnection(dbHostName+"\\CRSSQL","db_cra","db_cra"
                        ,"<db-password>",(byte)5);
                con = dbc.getInternalJDBCConn();
                // getHdSize and getEdition each switch this connection to db_cra; getVersion does
                // not depend on the current database.
                int nHDSize = getHdSize(con,n);

                // DbInfo takes edition, version, hd size, then rd size; rd size is 0 here because
                // it is never compared for these types.
                dbEngInfo = new DbInfo(getEdition(con,n),getVersion(con,n),nHDSize,0);

            }
            else if(compType.equals("CRS Repository Datastore"))
            {
                dbc = new DBConnection(dbHostName+"\\CRSSQL","db_cra_repository","db_cra"
                        ,"<db-password>",(byte)5);
                // getRdSize switches the connection to db_cra_repository, and the getEdition call
                // below then switches it back to db_cra.
                con = dbc.getInternalJDBCConn();
                int nRDSize = getRdSize(con,n);
                dbEngInfo = new DbInfo(getEdition(con,n),getVersion(con,n),0,nRDSize);
            }

            if(log.isEnabled(DEBUG))
                log.debug(DEBUG,"DbUtil:isValidDBInfo() db engine info-"+dbEngInfo.toString());

            if(sql2kCheck)
            {
                // The comparison ignores case, and getEdition returns only "MSDE" or "SQL2K", so
                // this rejects an MSDE engine.
                if(!"SQL2K".equalsIgnoreCase(dbEngInfo.getEdition()))
                {
                    if(log.isEnabled(DEBUG))
                        log.debug("DB Engine Edition is "+dbEngInfo.getEdition()+",bootstrap edition:"+bootstrapData.getEdition());
                    throw new DBException("On node("+n.getComputerName()+")DB edition is not SQL Server 2000. SQL Server"+
                            " 2000 is required for " +"High Availability.");
                }
            }
            
            String dbEngEdition = dbEngInfo.getEdition();
            // This comparison is exact and case-sensitive, unlike the SQL2K check above, so a
            // bootstrap value of "sql2k" would pass that check and still fail here.
            if(!(dbEngEdition.equals(bootstrapData.getEdition())))
            {
                throw new DBException("On node("+n.getComputerName()+") DB edition"+" in Bootstrap["+bootstrapData.getEdition()+"]" +
                        " does not match actual Database Engine edition["+dbEngInfo.getEdition()+']');
            }

            // a version mismatch only refreshes the bootstrap data
            if(!(dbEngInfo.getVersion().equals(bootstrapData.getVersion())))
            {
                try
                {
                    // A fresh config is loaded, the engine version is set, and replace() stores
                    // it. A null config skips the update without error, and any failure here ends
                    // validation with a DBException.
                    ClusterDependentConfig cfg = ClusterDependentConfig.getClusterDependentConfig(n.getId());
                    if(log.isEnabled(DEBUG))
                        log.debug("On node("+n.getComputerName()+") DB version"+" in Bootstrap["+bootstrapData.getVersion()+"]" +
                            " does not match actual Database Engine verion["+dbEngInfo.getVersion()+']');
                    if(cfg!=null)
                    {
                    	cfg.setDBVersion(dbEngInfo.getVersion());
                    	cfg.replace();
                    }
                    
                }
                catch(Exception e)
                {
                    throw new DBException("Error in reading/updating bootstrap data of "+
                            "ClusterDependentConfig of node-"+n.getComputerName()+'-'+n.getId(),e);
                }
            }

            if(compType.equals("CRS Historical Datastore"))
            {
                // Sizes must match exactly, in the MB unit the message shows; bootstrap 2048
                // against engine 2047 throws.
                if(!(dbEngInfo.getHdSize() == bootstrapData.getHdSize()))
                {
                    throw new DBException("On node("+n.getComputerName()+") "+"mismatch in Hisotrical Datastore DB"+
                                        " (db_cra) size. Bootstrap[db_cra="+bootstrapData.getHdSize()+"MB] does"
                                        +" not match "+dbEngEdition+" Engine[db_cra="+dbEngInfo.getHdSize()+"MB]");
                }
            }

            if(compType.equals("CRS Repository Datastore"))
            {
                // Same exact match for the repository size, which getRdSize truncates to whole MB.
                if(dbEngInfo.getRdSize() != bootstrapData.getRdSize())
                {
                    throw new DBException("On node("+n.getComputerName()+") ) mismatch in Repository Datastore DB"+
                            " (db_cra_repository) size.Bootstrap[db_cra_repository="+bootstrapData.getRdSize()+"MB]" +
                            " does not match "+dbEngEdition+" Engine[db_cra_repository="+dbEngInfo.getRdSize()+"MB]");

                }
            }

            // Reached only after every check has passed, so a returned DbInfo always has its
            // result flag set to true.
            dbEngInfo.setResult(true);
            return dbEngInfo;
        }
        catch(Exception ex)
        {
            throw new DBException("Unable to connect to the DB on node:"+dbHostName+'-'+n.getId(),ex);
        }
       finally
       {
            // Runs on success and on failure; a close error is dropped so it cannot replace the
            // returned value or the exception already thrown.
            if(con!=null)
            {
                try
                {
                    con.close();
                }
                catch(Exception ign)
                {
                    //  Ignore frivolous errors
                }
                con=null;
            }
        }
    }

   /**
    * Returns the int output parameter of the stored procedure cra_dbTotalSize, which
    * validateNodeDbInfo compares with the bootstrap hd size. n is used only in error messages and
    * may be null. The connection is left pointing at db_cra.
    */
   public static int getHdSize(Connection con,Node n) throws DBException
   {
	   Statement stmt = null;
	   CallableStatement cstmt = null;

	   try
	   {
		   stmt = con.createStatement();
		   // USE changes the current database of the connection itself, and the change lasts after
		   // this method returns.
		   stmt.execute("use db_cra");
		   cstmt = con.prepareCall("{call cra_dbTotalSize (?)}");
		   // The output parameter must be registered before execute, or getInt(1) cannot read it.
		   cstmt.registerOutParameter(1, Types.INTEGER);
		   cstmt.execute();
		   return cstmt.getInt(1);
	   }
	   catch (Exception e)
	   {if(n != null)
		   	throw new DBException("Error in reading DB version of-"+n.getComputerName()
                       +'-'+n.getId(), e);
	   else
	   		throw new DBException("Error in reading DB version of-"+con, e);
	   }
	   finally
	   {
		   // Close errors are swallowed so they cannot replace the return value or the wrapped
		   // exception.
		   try
		   {
			   if (stmt != null)
				   stmt.close();
			   if (cstmt != null)
				   cstmt.close();
		   }
		   catch (Exception e) {}
	   }
		   
   }

   /**
    * Builds the statement as text. For database db_cra, file name f1 and size 500 it runs "ALTER
    * DATABASE [db_cra] MODIFY FILE( NAME = f1, SIZE = 500)". The size has no unit suffix, so SQL
    * Server reads it as megabytes. n is used only in error messages.
    */
   public static void expandDB(Connection con, String database, String dbFileName, Node n, long size) throws DBException
   {
	   Statement stmt = null;
	   

	   try
	   {
		   String useDB = "use " + database;
		   stmt = con.createStatement();
		   stmt.execute(useDB);
		   // 25 is only the starting capacity; the buffer grows as the parts are appended.
		   StringBuffer tempSQL = new StringBuffer(25).append("ALTER DATABASE [");
		   tempSQL.append(database);
		   tempSQL.append("] MODIFY FILE( NAME = ");
		   tempSQL.append(dbFileName);
		   tempSQL.append(", SIZE = ");
		   tempSQL.append(size);
		   tempSQL.append(")");
		   stmt.execute(tempSQL.toString());
	   }
	   catch (Exception e)
	   {if(n != null)
		   	throw new DBException("Error in expanding DB -"+n.getComputerName()
                       +'-'+n.getId(), e);
	   else
		   throw new DBException("Error in reading DB version of-"+con, e);
	   }
	   finally
	   {
		   try
		   {
			   if (stmt != null)
				   stmt.close();
		   }
		   catch (Exception e) {}
	   }
   }
   
   /**
    * Resolves host to a Node only for error messages. If that lookup gives null, the message falls
    * back to the connection's string form.
    */
   public static void expandDB(Connection con, String database, String dbFileName, String host, long size) throws DBException
   {
   	expandDB(con, database, dbFileName, Cluster.getCluster().getNode(host), size);
   }
   
   /**
    * Calls craDBSpaceStatistics, which has a return status and three FLOAT outputs, and reads only
    * the fourth, the total size. A nonzero status returns 0 without any error. The connection is
    * left pointing at db_cra_repository.
    */
   public static int getRdSize(Connection con,Node n) throws DBException
   {
           Statement stmt=null;
           CallableStatement cs=null;
           
           int rdsSize=0;
           try {
               stmt = con.createStatement();
               stmt.execute("use db_cra_repository");
	        cs = con.prepareCall("{? = call craDBSpaceStatistics(?,?,?)}");
        
		cs.registerOutParameter(1, Types.INTEGER);
                // The trailing 0 is the scale argument of registerOutParameter.
                cs.registerOutParameter(2, Types.FLOAT,0);
                cs.registerOutParameter(3, Types.FLOAT,0);
                cs.registerOutParameter(4, Types.FLOAT,0);

		cs.execute();
		int status = cs.getInt(1);
		if (status == 0)
		{
                    if (log.isEnabled(DEBUG))
                                  log.debug().append("getRDSize returned the following").append(
                                                  "TotalSize"+ cs.getFloat(4)).flush();
                
		    // convert the total size to MB
		    rdsSize = (int)(cs.getFloat(4)/1024.0F)/1024;
                }
		
           }
	   catch (Exception e)
	   {
		   if(n != null)
			   throw new DBException("Error in reading DB version from the db engine-"+n.getComputerName()
                       +'-'+n.getId(), e);
		   else
			   throw new DBException("Error in reading DB version from the db engine-"+con, e);
	   }
	finally
	   {
		   try
		   {
			   if (stmt != null)
				   stmt.close();
			   if (cs != null)
				   cs.close();
		   }
		   catch (Exception e) {}
	   }
		   
           return rdsSize;


      
   }

   /**
    * Dispatches on the exact, case-sensitive database name; any name other than db_cra or
    * db_cra_repository throws.
    */
   public static int getSize(Connection con,String host,String database) throws DBException
   {
       if ("db_cra".equals(database))
           return getHdSize(con,Cluster.getCluster().getNode(host));

       if ("db_cra_repository".equals(database))
           return getRdSize(con,Cluster.getCluster().getNode(host));

       throw new DBException("DbUtil:getSize of " + database + " on host:" + host +
               " failed.Unrecognized database name");
   }



   /**
    * Resolves host to a Node only for error messages, then delegates to the Node overload.
    */
   public static String getEdition(Connection con, String host) throws DBException
   {
       return getEdition(con,Cluster.getCluster().getNode(host));
   }
   
   /**
    * Reads SERVERPROPERTY('productversion') as a string and does not change the current database.
    * The return value of next() is not checked, so an empty result makes getString fail, and that
    * failure is wrapped in DBException.
    */
   public static String getVersion(Connection con, Node n) throws DBException
   {
       Statement stmt=null;
       ResultSet result=null;
       try {
           stmt = con.createStatement();
           result=stmt.executeQuery("SELECT SERVERPROPERTY ('productversion')");
           result.next();
           return result.getString(1);
       }
       catch(Exception e)
       {
	   if(n != null)
		   throw new DBException("Error in reading DB version from the db engine-"+n.getComputerName()
                       +'-'+n.getId(), e);
	   else
		   throw new DBException("Error in reading DB version from the db engine-", e);
       }
       finally
       {
	   try
	   {
		   if (result != null)
			   result.close();
		   if (stmt != null)
			   stmt.close();
	   }
	   catch (Exception e) {}
       }
   }  

   /**
    * Switches to db_cra and calls isMSDEEdition. Its BIT output maps true to "MSDE" and everything
    * else to "SQL2K", so these are the only two values returned.
    */
   public static String getEdition(Connection con,Node n) throws DBException
   {
       Statement stmt=null;
       ResultSet result=null;
       CallableStatement cstmt = null;

       try
       {
          
           stmt = con.createStatement();
           stmt.execute("use db_cra");
           cstmt = con.prepareCall("{call isMSDEEdition (?)}");
           cstmt.registerOutParameter(1, Types.BIT);
           cstmt.execute();
           return cstmt.getBoolean(1) ? "MSDE":"SQL2K";

       }
       catch(Exception e)
       {
	   if(n != null)
		   throw new DBException("Error in reading DB Edition from the db engine-"+n.getComputerName()
                       +'-'+n.getId(), e);
	   else
		   throw new DBException("Error in reading DB Edition from the db engine-"+con, e);
       }
       finally
       {
	   try
	   {
		   if (result != null)
			   result.close();
		   if (stmt != null)
			   stmt.close();
                   if (cstmt != null)
			   cstmt.close();
	   }
	   catch (Exception e) {}
       }
   }

    /**
     * Builds the expected DbInfo from the node's ClusterDependentConfig. Only the size for
     * compType is filled in, so Config Datastore gets 0 for both sizes. Any failure, including a
     * null config, becomes a DBException.
     */
    public static DbInfo readBoostrapDbInfo(Node n,String compType) throws DBException
    {
        DbInfo bootstrapInfo;
        try
        {
            ClusterDependentConfig cfg = ClusterDependentConfig.getClusterDependentConfig(n.getId());
            if(log.isEnabled(DEBUG))
                log.debug().append("readBootstrapDbInfo:ClusterDependentConfig for node"+n+"is").append(cfg).flush();
            String edition = cfg.getDBEdition();
            String version = cfg.getDBVersion();
            long hdSize=0;
            long rdSize=0;
            if(compType.equals("CRS Historical Datastore"))
                hdSize=cfg.getDBHdSize();
            if(compType.equals("CRS Repository Datastore"))
                rdSize=cfg.getDBRdSize();
            bootstrapInfo = new DbInfo(edition,version,hdSize,rdSize);
        }
        catch(Exception e)
        {
            throw new DBException("Error in reading bootstrap data of node-"+n.getComputerName()+
                    '-'+n.getId(),e);
        }
        return bootstrapInfo;
    }


    /**
     * Walks the components of the given type that are enabled and stops at the first one on a node
     * other than the local node. That node must have all three datastore components, or a
     * DBException is thrown; these DBExceptions are rewrapped by the catch below.
     */
    private static Node getOtherDbNode(String type) throws DBException
    {
        Node node = null;
        try {
            Cluster cluster = Cluster.getCluster();
            Node localNode = cluster.getLocalNode();
            Iterator iterator = cluster.getComponents(type);
            Component component;
            while(iterator.hasNext())
            {
                component = (Component)iterator.next();
                if(component.isEnabled())
                {
                    node = component.getNode();
                    if(node.getId() != localNode.getId())
                    {

                        if(node.getComponent("CRS Config Datastore") == null)
                            throw new DBException("Exisitng node with datastore components already enabled "+
                                    "Node-"+node.getComputerName() + '[' + node.getId()+
                                    "] doesn't have "+"CRS Config Datastore"+
                                    " enabled");

                        if(node.getComponent("CRS Repository Datastore") == null)
                            throw new DBException("Exisitng node with datastore components already enabled " +
                                    " Node-" +node.getComputerName() +'[' + node.getId()+
                                    "]doesn't have "+"CRS Repository Datastore"+
                                    " enabled");

                        if(node.getComponent("CRS Historical Datastore") == null)
                            throw new DBException("Exisitng node with datastore components already enabled " +
                                    "Node-"+node.getComputerName() + '['+node.getId() +
                                    "]doesn't have "+"CRS Historical Datastore"+
                                    " enabled");
                        return node;
                    }
                }
            }
        } catch(Exception e) {
            throw new DBException("Error in reading the existing DB node info from cluster",e);
        }
        return    node;
    }

    // set the profile name of database to "default" so the hidden profile be same as other nodes
    // plus if there is an existing row, then get rid of it
    public static void updateProfileName(String sHost,String user,String pwd,String dbname) throws DBException
    {
        // The old name comes from the Config Manager service context on the local node, and the
        // new name is the NEW_PROFILE constant. An equal old and new name returns early. Otherwise
        // rows already holding the new name are deleted, and then the old name is renamed.
        String oldProfileName = null;
        String newProfile = null;
        Node localNode = null;
        Service configService = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection con = null;

        try
        {
            // A missing service anywhere in this chain shows up as an exception and is rethrown as
            // DBException.
            localNode  = Cluster.getCluster().getLocalNode();
            Service cvd = localNode.getService("Cisco Unified CCX Cluster View Daemon");
            Service mgrmgr = cvd.getChild("Manager Manager");
            configService = mgrmgr.getChild("Config Manager");
        }
        catch (Exception e)
        {
            throw new DBException("DbUtil:updateProfileName-while getting local node servcies",e);
        }

        // the config manager may be absent - so lets check for that
        if (configService != null)
        {
            if(log.isEnabled(DEBUG))
                log.debug("DBUtil::updateProfileName:Getting get the oldprofile name");

             // OLD_PROFILE and NEW_PROFILE come from the implemented Constants interface.
             oldProfileName = (String)configService.getContext().get(OLD_PROFILE);
             newProfile = NEW_PROFILE;

            if (oldProfileName != null && !"".equals(oldProfileName))
            {
                if(log.isEnabled(DEBUG))
                    log.debug("DBUtil::updateProfileName:Done getting config.Constants.OLD_PROFILE "+oldProfileName);

                try
                {
                    // if old profile name is same as the new profile, there is nothing to do
                    if (oldProfileName.equals(newProfile))
                    {
                        if(log.isEnabled(DEBUG))
                           log.debug("DbUtil:UpdateProfileName oldProfileName=" + oldProfileName + " doing nothing.");
                        return;
                    }

                    // if there is an existing row in the database with the same profile name as new profile,
                    // delete the row before the update
                    boolean bDeleteRowFound = false;
                    // Failures in this check are only logged. If the connection could not be
                    // opened, con stays null and the update below fails, which is rethrown as
                    // DBException.
                    try
                    {
                        DBConnection dbc = new DBConnection(sHost,user,pwd,dbname,(byte)5);
                        con = dbc.getInternalJDBCConn();
                        stmt = con.prepareStatement(SELECT_PROFILE_NAME_SQL);
                        stmt.setString(1, newProfile);
                        rs = stmt.executeQuery();
                        // Any row at all sets the flag; the loop continues only to log each row.
                        while (rs.next())
                        {
                            if(log.isEnabled(DEBUG))
                                log.debug().append("DbUtil:UpdateProfileName: already existing profile with default name not being used:").append(
                                                    rs.getString(1)).append(rs.getInt(2)).flush();
                            bDeleteRowFound = true;
                        }
                    }
                    catch (Exception e)
                    {
                        if(log.isEnabled(DEBUG))
                           log.debug("DbUtil:UpdateProfileName: while checking for already existing row",e);
                    }
                    finally
                    {
                        try
                        {
                            if (rs != null)
                                rs.close();
                        }
                        catch (Exception ign)
                        {
                            // Ignore Frivolous errors
                        }

                        try
                        {
                            if (stmt != null)
                                stmt.close();
                        }
                        catch (Exception ign)
                        {
                            // Ignore Frivolous errors
                        }
                    }

                    // delete the row we found
                    if (bDeleteRowFound)
                    {
                        try
                        {
                            Statement st = null;
                            // Removes existing rows holding the new name so the rename does not
                            // leave two rows with that name. A delete failure is only logged.
                            st = con.createStatement();
                            st.execute("DELETE from profileIDMapping where profileName = '" + newProfile + '\'');
                            st.close();
                        }
                        catch (Exception e)
                        {
                            if(log.isEnabled(DEBUG))
                                log.debug("DbUtil:UpdateProfileName: while deleting already existing row",e);
                        }
                    }

                    // update the current default row in the database
                    stmt = con.prepareStatement(UPDATE_PROFILE_NAME_SQL);
                    stmt.setString(1, newProfile);
                    stmt.setString(2, oldProfileName);
                    // executeUpdate returns the count of rows changed. Only a count of 1 is
                    // logged; 0 or several pass without error.
                    int nCount = stmt.executeUpdate();
                    if (nCount == 1)
                    {
                        if(log.isEnabled(DEBUG))
                            log.debug("UpdateProfileName from " + oldProfileName + "to new " + newProfile);
                    }
                }
                catch(Exception e)
                {
                    throw new DBException("UpdateProfileName -errored",e);
                }
                finally
                {
                    // rs was closed in the inner finally and stmt now holds the update statement.
                    // All three resources are closed here on both the success and the error path.
                    try
                    {
                        if (rs != null)
                            rs.close();
                    }
                    catch (Exception ex)
                    {
                        if(log.isEnabled(DEBUG))
                            log.debug("Ingoring..",ex);
                    }
        
                    try
                    {
                        if (stmt != null)
                            stmt.close();
                    }
                    catch (Exception ex)
                    {
                        if(log.isEnabled(DEBUG))
                            log.debug("Ingoring..",ex);
                    }

					// close the connection so we don't leak connections!
                    try
                    {
                        if (con != null)
                            con.close();
                    }
                    catch (Exception ex)
                    {
                        if(log.isEnabled(DEBUG))
                            log.debug("Ingoring error while closing connection..",ex);
                    }
                }
                return;
            }
            else
            {
                // Reached when the context has no old profile name or an empty one.
                throw new DBException("DBUtil::updateProfileNamed->com.cisco.archive.impl.component.config."+
                                       "Constants.OLD_PROFILE found to empty/null"+oldProfileName);
            }
        }
        else
        {
            if(log.isEnabled(DEBUG))
            log.debug("DBUtil::updateProfileName:Cannot get old cluster id from cluster context as config manager does not exists!");

            // Reached when the Config Manager service is absent, so no old name can be read.
            throw new DBException("UpdateProfileName - CRSService.CONFIG_MANAGER Service is found to be NULL");
        }
    }

}
