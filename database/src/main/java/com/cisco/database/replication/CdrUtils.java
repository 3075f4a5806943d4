/*
 * Manages database replication for the cluster through two channels: JDBC queries against the
 * replication catalog tables of a node's database, and child processes that run the
 * uccx_repl_setup script as root through sudo. getDBConnection builds the JDBC URL from cluster
 * node data, an env file under UCCX_HOME and a shadow-stored password. getAvailableDBConnection
 * turns its null result into an SQLException that each query method catches like any other SQL
 * error. Query methods open a fresh connection per call, mostly to the publisher or to the first
 * non-publisher node, and close it in finally. Script methods drain the child's merged output
 * before waiting for it, and every field is final, so calls share no mutable state.
 */
package com.cisco.database.replication;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.Node;
import com.cisco.database.log.Constants;
import com.cisco.database.log.Mnemonics;
import com.cisco.database.util.DBException;
import com.cisco.io.File;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.security.ShadowAccessor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utility Class for CDR.
 * 
 */
public class CdrUtils implements Constants, LogLevels, Mnemonics {

    /**
     * FUNCTION: Get a valid database instance connection through JDBC
     *
     * @return valid connection to databases
     */
    public Connection getDBConnection( int nodeId) {
        // Locals are filled step by step inside the first try; each catch below patches only the
        // value its failure concerns, and whatever the try had not reached yet keeps its null
        // start value.
        Connection conn=null;
        String ip_addr = null;
        String informixServer = null;
        String password = null;

       String fileName = "uccx_ids.env";
       String idsenv  = "INFORMIXSERVER";
       String computerName = null;
       String InformixDriver = "com.informix.jdbc.IfxDriver";
       // Fixed connection parameters: port 1504, database db_cra and user uccxuser go straight
       // into the JDBC URL assembled further down.
       int IFXPORT = 1504;
       String IFXUSR = "uccxuser";
       String UCCXDBCRA = "db_cra";
       BufferedReader reader = null;

        try{
            // The node's IP address, as text, becomes the host part of the URL.
            ip_addr = Cluster.getCluster().getNode(nodeId).getAddress()
                    .getHostAddress();

            log.debug("CdrUtils -> getDBConnection for ip: " + ip_addr);
            // Read before the env file is opened, so an IOException from the file still leaves
            // computerName set for the fallback in the IOException catch.
            computerName = Cluster.getCluster().getNode(nodeId).getComputerName();

            // The env file path is <UCCX_HOME>/bin/uccx_ids.env, built with the platform
            // separator.
            String idsenvfile =  System.getenv("UCCX_HOME")+ File.separator + "bin"+File.separator + fileName;
            reader = new BufferedReader(new FileReader(idsenvfile));
            // reader.ready() ends the loop once no buffered data remains; if no line contains
            // INFORMIXSERVER, informixServer stays null here, which has no effect because it is
            // rebuilt in the second try.
            while(reader.ready()) {
                    String line = reader.readLine();
                    int index = line.indexOf(idsenv);
                    if(index >= 0 ) {
                            // Skips the key and the one character after it: for the line
                            // INFORMIXSERVER=abc_uccx the index becomes 0 + 14 + 1 = 15, and
                            // substring(15) gives abc_uccx.
                            index = index + idsenv.length() + 1;
                            //Now look for the server name that starts after the = sign
                            informixServer = line.substring(index);
                            break;
                    }

            }
            // The password comes from the shadow store under the key default; this step runs only
            // if the env file was read without an IOException.
            password = new ShadowAccessor()
                    .getPassword("default");
                log.debug(" CdrUtils -> getDBConnection got password") ;
        }catch(UnknownHostException  e){
              log.debug(e.getMessage());
              log.debug("CdrUtils getDBConnection setting ip_addr = localhost ") ;
              ip_addr = "localhost";
        }catch(IOException e){
              // Fallback server name from the computer name, the same derivation the second try
              // repeats for every call.
              informixServer = computerName.toLowerCase();
              informixServer = informixServer.replace('-', '_')+"_uccx";
              log.debug(e.getMessage());
              log.debug("CdrUtils getDBConnection setting hostname = "+informixServer) ;
        }catch(Exception e){
              // Any other failure, for example from the shadow store, leaves the connection to be
              // attempted with this fixed password literal.
              password = "PASSWORD_PLACEHOLDER";
              log.debug(e.getMessage());
              log.debug("CdrUtils getDBConnection setting password ******") ;
        }finally{
            // Closing the reader is kept apart from the main flow, so a close failure is only
            // logged and the connection attempt still proceeds.
            try{
                if(reader != null)
                    reader.close();
            }catch(IOException e){
                log.debug("error closing buffered reader"+ e.getLocalizedMessage());
            }
        }


         try {
                // The name read from the env file is replaced here. The server name is always
                // built from the node's computer name: lower-cased, hyphens turned into
                // underscores, and "_uccx" appended. If computerName was never set, this throws and the
                // method returns null.
                informixServer = computerName.toLowerCase();
                informixServer = informixServer.replace('-', '_')+"_uccx";
                // Names beginning with a digit get an 'i' prefix, the same rule getGroupName uses:
                // computer name 10-Lab becomes 10_lab_uccx and then i10_lab_uccx.
                if(Character.isDigit(informixServer.charAt(0)))
                    informixServer = "i" + informixServer;
                log.debug("Hostname of the publisher: "+informixServer);

                // Loading the driver class registers it with DriverManager, so the informix-sqli
                // URL below can be resolved to that driver.
                Class.forName(InformixDriver);
                String IFXCRACONURL = "jdbc:informix-sqli://" +
                                                ip_addr + ':' +
                                                IFXPORT + '/' +
                                                UCCXDBCRA + ':'+
                                                "INFORMIXSERVER="+ informixServer + ";" +
                                                "user=" + IFXUSR +";"+
                                                "password=" + password;

              // Driver and connect failures are logged at debug level only and conn stays null;
              // callers that need a live connection go through getAvailableDBConnection.
              conn = DriverManager.getConnection(IFXCRACONURL);


            }catch(Exception e){
                log.debug("unable to getDBConnection: "+e.getMessage());
            }
            return conn;
    }

    /**
     * getDBConnection, with an unavailable database as an SQLException, which the callers'
     * catches handle as any other SQL error.
     */
    private Connection getAvailableDBConnection(int nodeId) throws SQLException {
        Connection conn = getDBConnection(nodeId);
        if(conn == null){
            throw new SQLException("The database of node " + nodeId + " is not available");
        }
        return conn;
    }
 

 
    /**
     * Logger shared by all methods; most messages go out at debug level, and some blocks test
     * isEnabled(DEBUG) first so long strings are not built needlessly.
     */
    private final Log log = Log.getLog("LIB_DATABASE");
    
    /**
     * Informix utility constants
     */
    private final String CDR_CLEANSTART = "cdr cleanstart";
    private final String RESET_REPLICATION = "reset";
    private static final String RESTART_REPLICATION = "restart";
    private final String CHECK_DB = "check";
    private final String DEL_REPL = "deleteReplicate";
    private static final String DEL_TEMPLATE = "deleteTemplate";
    private static final String DEFINE_TEMPLATE = "defineTemplate";
    private static final String EXECUTE_CMD = "executeCmd";
    /**
     * rootDir and fileSep are read once per instance, so uccxReplSetup resolves to
     * <UCCX_HOME>/bin/uccx_repl_setup, and every script method runs sudo -u root with that path.
     */
    private final String rootDir= System.getenv("UCCX_HOME");
    private final String fileSep = System.getProperty("file.separator");
    private final String  uccxReplSetup = rootDir+fileSep+"bin"+fileSep+"uccx_repl_setup";
    /**
     * The sudo path is absolute, /usr/bin/sudo built with the platform separator, so starting the
     * child does not depend on a PATH lookup.
     */
    private final String sudoStr = fileSep + "usr" + fileSep + "bin" + fileSep + "sudo";

    /**
     * Delete a list of replicates.
     * 
     * @param replNames Map of replicates to be deleted.
     * @param server server name
     */
    public boolean deleteAllReplicates(Map<Integer, ReplicateDetails> replNames, String server)
    {
    	Process proc = null;
        BufferedReader br = null;
        List<String> commandList = null;
        ProcessBuilder procBuilder = null;

        try
        {   log.debug("Entering CdrUtils --> deleteAllReplicates ");

            
            getGroupName(server);
            // A null or empty map skips the loop, proc stays null, and the check at the end
            // returns false.
            if(replNames!=null && replNames.size()>0){
                ReplicateDetails repldet= null;
                Iterator itr = replNames.entrySet().iterator();
                Map.Entry entry= null;
                while (itr.hasNext())
                {
                    // Map keys are not read; only the ReplicateDetails values supply the replicate
                    // names.
                    entry = (Map.Entry)itr.next();
                    repldet = (ReplicateDetails) entry.getValue();

                    // for python
                    commandList = new ArrayList<String>(7);
                    commandList.add( 0,  sudoStr);
                    commandList.add(1,  "-u");
                    commandList.add(2,  "root");
                    commandList.add(3,  uccxReplSetup);
                    commandList.add(4, DEL_REPL);
                    commandList.add(5,  "--replicate");
                    commandList.add( 6, repldet.getReplName());

                    log.debug(" Deleting replicate : " + repldet.getReplName());
                    log.debug(" CdrUtils--> deleteAllReplicates : commandList :" + commandList);

                    procBuilder = new ProcessBuilder(commandList);
                    // stderr is merged into stdout so one read loop drains both; an undrained
                    // child could block on a full pipe, and waitFor would then never return.
                    procBuilder.redirectErrorStream(true);
                    proc = procBuilder.start();

                    br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                    if (br != null)
                    {
                        String line;
                        while ((line = br.readLine()) != null){
                            log.debug(" output if any : " + line);
                        }
                    }

                    // Waits for this replicate's deletion to finish before the loop moves on to
                    // the next entry.
                    proc.waitFor();

                    log.debug("Deleted Repl :" + repldet.getReplName());
                }
            }
        }
        catch(Exception e)
        {
            // Any failure, including an interrupted waitFor, stops the remaining replicates,
            // destroys the current child and returns false.
            if (log.isEnabled(DEBUG)){
                log.debug("Unable to delete replicates:" + e.getLocalizedMessage());
            }
            if (proc != null){
                proc.destroy(); 
            }
            return false;
        }

          finally
        {
            try{
            if(br != null)
                br.close();
            }catch(IOException e){
                log.debug("error closing buffered reader"+ e.getLocalizedMessage());
            }
        }
         // Only the exit status of the last process started decides the result; the exit values of
         // earlier replicates are not examined.
         if( (null != proc) && (0 == proc.exitValue()) )
          {
                log.debug("Executed the python script [uccx_repl_setup deleteReplicates] with no errors");
                return true;

          }else
          {
            log.debug("Errors in executing the python script [uccx_repl_setup deleteReplicates], please check python errors output file");
            return false;
          }

    }

    /**
     * get the groupName of the server
     * 
     * @param server server name
     * @return String groupName
     */
    public String getGroupName(String server)
    {
        // Example: server Lab-Node-1 gives lab_node_1 and then g_lab_node_1_uccx; a name starting
        // with a digit such as 2ab becomes g_i2ab_uccx. An empty name throws at charAt(0), and a
        // null name at toLowerCase.
        String serverName = server.toLowerCase().replace("-", "_");
        if(Character.isDigit(serverName.charAt(0))){
            serverName = "i"+ serverName;
        }
        server = "g_"+serverName + "_uccx";
        log.debug("CdrUtils --> getGroupName: " + server);

        return server;
    }

    /**
     * Delete the template and call Delete All replicates
     * 
     * @param templateName name of template to be deleted.
     * @return boolean <code>true</code> if the template and its replicates were deleted
     */
    public boolean deleteTemplateAndAllReplForTemplate(String templateName, String server)
    {
        List<String> commandList = null;
        Process proc = null;
        ProcessBuilder procBuilder = null;
        BufferedReader bufferedReader = null;

        // The replicate map is read from the publisher before the template is deleted, and that
        // same map is handed to deleteAllReplicates afterwards; an empty map, for example after a
        // query error, makes that final call, and so this method, return false.
        Map<Integer, ReplicateDetails>  replDetails = getAllReplDetailsForTemplate(templateName, server);
        // getAllReplDetailsForTemplate returns its own map on every normal path, empty on errors,
        // so size() here is safe.
        log.debug("CdrUtils --> deleteTemplateAndAllReplForTemplate-> replicateList size: " + replDetails.size());
        String groupName = getGroupName(server);
        log.debug("CdrUtils --> deleteTemplateAndAllReplForTemplate-> groupName: " + groupName+ " templateName: " +templateName);
        //for python
        commandList = new ArrayList<String>(7);
        commandList.add( 0,  sudoStr);
        commandList.add(1,  "-u");
        commandList.add(2,  "root");
        commandList.add(3,  uccxReplSetup);
        commandList.add(4, DEL_TEMPLATE);
        commandList.add(5,  "--template");
        commandList.add( 6, templateName);

        try
        {
            procBuilder = new ProcessBuilder(commandList);
            procBuilder.redirectErrorStream(true);
            proc = procBuilder.start();

            bufferedReader = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            // For logging purpose.
            log.debug("Execute --> CDR_DEL_TEMPLATE : commandList: " + commandList);

            String line ;
            // Output is drained fully before waitFor, for the same pipe reason as in
            // deleteAllReplicates.
            while ((line = bufferedReader.readLine()) != null){
                log.debug("line : " +line);
            }

            proc.waitFor();

            log.debug("Executed succesfully --> CDR_DEL_TEMPLATE : commandList: " + commandList);

        }catch(Exception e){
            // Failures are also reported through the DB_REPLICATION_ERROR log event, not only
            // debug output, and return before any replicate is touched.
            log.debug("Failed to execute [uccx_repl_setup deleteTemplate] python script", e);
            log.log("DB_REPLICATION_ERROR", new Object[] { e });
            return false;
        }finally{

            try{
            if(bufferedReader != null)
                bufferedReader.close();
            }catch(IOException e){
                log.debug("error closing buffered reader"+ e.getLocalizedMessage());
            }
        }
        // Replicates are deleted only after the template script exits with 0; a non-zero exit
        // leaves them in place and returns false.
        if( (null != proc) && (0 == proc.exitValue()) )
        {
            log.debug("Executed the python script [uccx_repl_setup deleteTemplate] with no errors");
            log.debug("Calling deleteAllReplicates from delAllrepland **** " + replDetails.size());

             return deleteAllReplicates(replDetails,server);

        }else
        {
            log.debug("Errors in executing the python script [uccx_repl_setup deleteTemplate], please check python errors output file");
            return false;
        }

    }


    /**
     * FUNCTION: Determines detailed information for the replicates on the given template on the
     * publisher node.
     *
     */

    public Map<Integer, ReplicateDetails>  getAllReplDetailsForTemplate(String templateName, String server){
        // Keyed by replicate id, so two rows with the same replid keep only the last one read.
        Map<Integer, ReplicateDetails> replicateDetails = new HashMap<Integer, ReplicateDetails>(100);
        ResultSet rs = null;
        Connection nodeDBConn = null;
        PreparedStatement stmt = null;
        try
        {

            // The query always runs on the publisher node's database, whatever server is passed.
            int nodeId = Cluster.getCluster().getDBPublisherNode().getId();
            nodeDBConn = getAvailableDBConnection(nodeId);

            if(log.isEnabled(DEBUG)){
                log.debug(" CdrUtils -> getAllReplDetailsForTemplate: getReplicatesDetail(?,?,?,?,?)  : for template/publication: "+ templateName);
            }

            // Joins the template table list to the live replicate state by replId; templatename is
            // matched with LIKE, so % or _ in templateName act as wildcards.
            String query = "SELECT "+
                            "tem.repname, "+
                            "repl.replstate, "+
                            "tem.replid, "+
                            "database , "+
                            "tem.table "+
                            "FROM\t" +
                            "syscdr:templatetables tem,\t"+
                            "sysmaster:syscdrrepl repl "+
                            "WHERE\t" +
                            "tem.replId = repl.replId AND\t"+
                            "templatename like ?" ;

            stmt = nodeDBConn.prepareStatement(query);
            stmt.setString(1, templateName);

            log.debug("CdrUtils -> getAllReplDetailsForTemplate : query : "+query);
            rs = stmt.executeQuery();

            while(rs.next()){

                if(log.isEnabled(DEBUG)){
                    log.debug("CdrUtils -> getAllReplDetailsForTemplate  "+
                              "ReplName: - " + rs.getString(1) + " :  " +
                              "ReplState: - " + rs.getString(2) + " : "+
                              "ReplID: - " + rs.getInt(3) + " : "+
                              "Database/Participant: - " + rs.getString(4)+
                              "Table: " +rs.getString(5));
                }

                String replName = rs.getString(1);
                // A replicate counts as active only if its trimmed state equals Active, ignoring
                // case; every other state maps to false.
                boolean active = "Active".equalsIgnoreCase(rs.getString(2).trim());
                int replId = rs.getInt(3);
                String participant = rs.getString(4);
                String table = rs.getString(5);
                replicateDetails.put(replId,new ReplicateDetails(replName, active, replId, participant, table));
            }


        }catch(SQLException e){
            if(log.isEnabled(DEBUG)){
                log.debug("CdrUtils -> getAllReplDetailsForTemplate : SQL exception - " + e.getMessage());
            }
        }finally{
            // Closing the statement also closes its open result set under the JDBC contract, so rs
            // needs no separate close.
            try{
                if(stmt != null){
                    stmt.close();
                }

                if(nodeDBConn != null){
                    nodeDBConn.close();
                }
                log.debug("CdrUtils -> runQuery :  close nodeDBConn and cStmt Successfully: ");
            }catch(SQLException e){
                if(log.isEnabled(DEBUG)){
                   log.debug("CdrUtils -> getAllReplDetailsForTemplate :  unable to close nodeDBConn or cStmt : SQL exception - " + e.getMessage());
                }
            }

        }
        return replicateDetails;
    }

   /**
     * 
     * Checks the publisher/subscriber replicates for the given template name.
     * If the template does not exist, returns 1 when checkPubOrSub is 0, else 0.
     *
     * @param checkPubOrSub 0 to count the template's replicates mastered by the given server,
     *                      otherwise those not mastered by it.
     * @param templateName String - the name of the template
     * @param server the server whose group masters the replicates
     *
     * @return int - 0 if no replicates match, 1 if any match,
     *               -1 if statement to get the count fails to execute  
     * @throws DBException
     */  
    
    public  int doesPublicationExist(int checkPubOrSub,String templateName, String server)
        throws DBException{
        // doesTemplateExist opens its own publisher connection first; a query error there also
        // reads as a missing template, giving 1 for checkPubOrSub 0 and 0 otherwise.
        if(doesTemplateExist(templateName) == false){
            return checkPubOrSub==0? 1:0; 

        }else{
            Connection nodeDBConn = null;
            PreparedStatement stmt = null;
            ResultSet rs;
            String groupName = getGroupName(server);
            // checkPubOrSub picks IN or NOT IN against the replicates whose tabserver equals the
            // group name; for example checkPubOrSub 0 with server Lab-Node-1 counts template
            // replicates mastered by g_lab_node_1_uccx.
            String query = "SELECT "+
                                "  count(*) "+
                            "FROM "+
                                "syscdr:templatetables "+
                            " WHERE "+
                                " templatename = ? AND "+
                                "replid " + ((checkPubOrSub==0)? " "  : "not") + " in "+
                            "( SELECT "+
                                " replid "+
                                "FROM "+
                                "  syscdr:mastered_replicates repl "+
                                "WHERE "+
                                "tabserver = ? )";
            int count = 0;

            try
            {

                int nodeId = Cluster.getCluster().getDBPublisherNode().getId();
                nodeDBConn = getAvailableDBConnection(nodeId);

                stmt = nodeDBConn.prepareStatement(query);
                stmt.setString(1, templateName);
                stmt.setString(2, groupName);
                if(log.isEnabled(DEBUG)){
                    log.debug("doesPublicationExist: call doesPublicationExists(?,?,?,?) -checkForSub : "
                                      + checkPubOrSub + "publication: " + templateName + "groupName : " + groupName);
                }

                rs = stmt.executeQuery();

                log.debug("CdrUtils -> doesPublicationExist ************* ");
                if(rs.next()){
                    if(log.isEnabled(DEBUG)){
                        log.debug("CdrUtils -> doesPublicationExist  count: - " +  rs.getInt(1));
                    }
                    count = rs.getInt(1);
                    
                    log.debug("*************rs.getString(1)**********" + count);

                    // Any positive count collapses to 1; the finally block still closes statement
                    // and connection before this value reaches the caller.
                    return (count == 0) ? 0 : 1;
                }

            }catch(SQLException e){
                if(log.isEnabled(DEBUG)){
                   log.debug("doesPublicationExist: SQL exception - "+ e.getMessage());
                }

            }finally{
                try {
                    if(stmt != null){
                        stmt.close();
                    }

                    if(nodeDBConn != null){
                        nodeDBConn.close();
                    }
                    log.debug("close nodeDBConn and cStmt doesPublicationExist Successfully: ");
                }catch(SQLException e){
                   if(log.isEnabled(DEBUG)){
                       log.debug("unable to close nodeDBConn or cStmt : doesPublicationExist: SQL exception - "
                                 + e.getMessage());
                   }

                }
            }

            // Reached only when the count query failed, the database was unavailable, or no row
            // came back.
            return-1;
        }
    }

        
   /**
     * 
     * check if the given template exists
     * on the publish server
     *
     * @param tempName name of the template
     *
     * @return true if the template exists, otherwise false
     */  
    
    public boolean doesTemplateExist(String tempName){
            Connection nodeDBConn = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;
            boolean retValue=false;

        try
        {
            int nodeId = Cluster.getCluster().getDBPublisherNode().getId();
            nodeDBConn = getAvailableDBConnection(nodeId);

            if(log.isEnabled(DEBUG)){
                log.debug(" CdrUtils -> doesTemplateExist:   : check for template/publication: "+ tempName);
            }

            // Exact equality on the replicate-set name, unlike the LIKE used by the other template
            // queries.
            String query = "select distinct(replsetname) from sysmaster:syscdrreplset where replsetname= ?";

            stmt = nodeDBConn.prepareStatement(query);
            stmt.setString(1, tempName);

            rs = stmt.executeQuery();

            while(rs.next()){

                if(log.isEnabled(DEBUG)){
                    log.debug("CdrUtils -> doesTemplateExist  "+
                              "TempName: - " + rs.getString(1));
                }


               // Any non-null name in a returned row sets true; with DISTINCT and an equality
               // filter at most one such value can appear.
               retValue = (!(rs.getString(1)==null));

            }

        }catch(SQLException e){
            // An SQL error or an unavailable publisher database yields false, which callers cannot
            // tell apart from a missing template.
            if(log.isEnabled(DEBUG)){
                log.debug("CdrUtils -> getAllReplDetailsForTemplate : SQL exception - " + e.getMessage());
            }
        }finally{
            try{
                if(stmt != null){
                    stmt.close();
                }

                if(nodeDBConn != null){
                    nodeDBConn.close();
                }
                log.debug("CdrUtils -> runQuery :  close nodeDBConn and cStmt Successfully: ");
            }catch(SQLException e){
                if(log.isEnabled(DEBUG)){
                   log.debug("CdrUtils -> getAllReplDetailsForTemplate :  unable to close nodeDBConn or cStmt : SQL exception - " + e.getMessage());
                }
            }

        }
        return retValue;
    }

        /**
         * Builds a per-server status list from the replication server catalog, read on the
         * publisher or, if no publisher connection is available, on the first non-publisher node.
         * Each catalog row becomes one ServerDetails whose name is looked up in the cluster by
         * server id; when no row is read, two Inactive placeholder entries, for the publisher and
         * the chosen subscriber, are returned instead.
         */
        public List<ServerDetails> getServerDetails(){
            List<ServerDetails> serverDetails = new ArrayList<ServerDetails>(2); 
            Connection nodeDBConn = null;
            Statement stmt = null;
            ResultSet rs = null;
            ServerDetails serverDetail = null;
            int nodeIdPub = Cluster.getCluster().getDBPublisherNode().getId() ;
            // Id 2 is kept when every node is the publisher; otherwise the first non-publisher
            // node in iteration order is used, the same rule as in the other methods here.
            int nodeIdSub = 2;
            Iterator it = Cluster.getCluster().getNodes();
            Node node = null;


            // use the first node that is not the publisher
            while (it.hasNext() ){
                node = (Node) it.next();
                if(!node.isDBPublisherNode()){
                    nodeIdSub = node.getId();
                    break;
                }
            }


            try
            {
                log.debug("CdrUtils -> getServerDetails : Try Pub Node connection : ");
                // Tries the publisher first and switches to the subscriber only when
                // getDBConnection returns null.
                nodeDBConn = getDBConnection(nodeIdPub);
                if (nodeDBConn == null ){
                
                   log.debug("CdrUtils -> getServerDetails : Error getting Pub Node connection : ");
                   log.debug("CdrUtils -> getServerDetails : Try Sub Node  : ");
                   
                    nodeDBConn = getDBConnection(nodeIdSub);
                }
                    stmt = nodeDBConn.createStatement();

                    if(log.isEnabled(DEBUG)){
                        log.debug(" CdrUtils -> getServerDetails:   : ");
                    }

                    String query = "select servername ," +
                                            "servid ," +
                                            "servstate , " +
                                            "connstate,DBINFO('utc_to_datetime', connstatechange )  "+
                                            "from sysmaster:syscdrserver order by servid";

                    if(log.isEnabled(DEBUG)){
                        log.debug("CdrUtils -> getServerDetails : query : "+query);
                    }
                    rs = stmt.executeQuery(query);

                if (log.isEnabled(DEBUG)){
                    log.debug( "CdrUtils -> getServerDetails Got proper connection from either nodes and executed query: ");
                }


                    // If the first query returned no rows, the connection is swapped to the
                    // subscriber node and the query is run there; otherwise the same query simply
                    // runs a second time on the original statement, which closes the first result
                    // set.
                    if(!(rs.next())) {
                        stmt.close();
                        nodeDBConn.close();
                        nodeDBConn = getDBConnection(nodeIdSub);
                        stmt = nodeDBConn.createStatement();
                    }

                    rs = stmt.executeQuery(query);

                    while(rs.next()){
                        if(log.isEnabled(DEBUG)){
                            log.debug("CdrUtils -> getServerDetails " +rs.getString(1) + " : " +rs.getInt(2)+ " : " +rs.getString(3)+ " : " +rs.getString(4)+" : "+ rs.getString(5));
                        }
                        // connstate L gives Connected with a blank change time, C gives Connected
                        // with the converted connstatechange time, and any other value
                        // Dropped/Timeout with that time; servid is used as the cluster node id
                        // for the computer name lookup.
                        if("L".equals(rs.getString(4))){
                            serverDetail = new ServerDetails(Cluster.getCluster().getNode(rs.getInt(2)).getComputerName(), rs.getInt(2)+"", rs.getString(3),"Connected", " ");
                        }else if("C".equals(rs.getString(4))){
                            serverDetail = new ServerDetails(Cluster.getCluster().getNode(rs.getInt(2)).getComputerName(), rs.getInt(2)+"", rs.getString(3),"Connected", rs.getString(5));
                        }else{
                            serverDetail = new ServerDetails(Cluster.getCluster().getNode(rs.getInt(2)).getComputerName(), rs.getInt(2)+"", rs.getString(3),"Dropped/Timeout", rs.getString(5));
                        }
                        serverDetails.add(serverDetail);
                        log.debug("CdrUtils -> getServerDetails " +serverDetail.getState() + " :" + serverDetail.getStatus()+ " : "+ serverDetail.getServerName() + " : "+ serverDetail.getLastChanged());
                    }
                  // Empty catalog: one Inactive, Dropped/Timeout entry for the publisher id and
                  // one for the chosen subscriber id, for example ids 1 and 2.
                  if(serverDetails.size() ==0){
                        log.debug("CdrUtils -> getServerDetails 1 : " + Cluster.getCluster().getNode(nodeIdPub).getComputerName());
                        log.debug("CdrUtils -> getServerDetails 2 :" + Cluster.getCluster().getNode(nodeIdSub).getComputerName());
                        serverDetail = new ServerDetails(Cluster.getCluster().getNode(nodeIdPub).getComputerName(), nodeIdPub+"" ,"Inactive","Dropped/Timeout", " " );
                        serverDetails.add(serverDetail);
                        serverDetail = new ServerDetails(Cluster.getCluster().getNode(nodeIdSub).getComputerName(), nodeIdSub+"" ,"Inactive", "Dropped/Timeout", " ");
                        serverDetails.add(serverDetail);
                   }
            }
            catch(SQLException e){
                if(log.isEnabled(DEBUG)){
                    log.debug( "CdrUtils -> getServerDetails : SQL exception - " + e.getMessage());
                }
            }finally{
                try{
                    if(stmt != null){
                        stmt.close();
                    }

                    if(nodeDBConn != null){
                        nodeDBConn.close();
                    }
                    log.debug("CdrUtils -> getServerDetails :  close nodeDBConn and cStmt Successfully: ");
                }catch(SQLException e){
                    if(log.isEnabled(DEBUG)){
                        log.debug("CdrUtils -> getServerDetails :  unable to close nodeDBConn or cStmt : SQL exception - " + e.getMessage());
                    }

                }finally{
                    // Runs after the close on every path and covers the SQL error case where the
                    // list is still empty; returning from a finally block also discards any
                    // exception still in flight, so callers receive this list instead.
                    if(serverDetails.size() ==0){
                    log.debug("CdrUtils -> getServerDetails 1 : " + Cluster.getCluster().getNode(nodeIdPub).getComputerName());
                    log.debug("CdrUtils -> getServerDetails 2 :" + Cluster.getCluster().getNode(nodeIdSub).getComputerName());
                    serverDetail = new ServerDetails(Cluster.getCluster().getNode(nodeIdPub).getComputerName(), nodeIdPub+"" ,"Inactive","Dropped/Timeout", " " );
                    serverDetails.add(serverDetail);
                    serverDetail = new ServerDetails(Cluster.getCluster().getNode(nodeIdSub).getComputerName(), nodeIdSub+"" ,"Inactive", "Dropped/Timeout", " ");
                    serverDetails.add(serverDetail);
                    log.debug("CdrUtils -> getServerDetails.size() :" + serverDetails.size());
                    return serverDetails;
                   }
                }
            }
            return serverDetails;
        }


   /**
     * get the status if a replication association job is currently running
     * 
     * @param templateName name of the template
     * @return int status
     */
   
    public int getRepairJobStatus(String templateName){
        Connection nodeDBConn = null;
        CallableStatement cStmt = null;
        // -3 comes back unchanged when the procedure is never reached, for example when the
        // subscriber database is unavailable.
        int status = -3;

        try
        {
            int nodeIdSub = 2;
            Iterator it = Cluster.getCluster().getNodes();


            // use the first node that is not the publisher
            while (it.hasNext() ){
                Node node = (Node) it.next();
                if(!node.isDBPublisherNode()){
                    nodeIdSub = node.getId();
                    break;
                }
            }

            // The job status is read on the first non-publisher node, not on the publisher.
            nodeDBConn = getAvailableDBConnection(nodeIdSub);
            log.debug("---------- isRepairJobRunning -----" + templateName);
            StringBuffer spCall = new StringBuffer(0);
            // Calls sp_return_job_status with the job name rep_<templateName>, e.g. rep_abc for
            // template abc, and takes the first column of the first row as the status.
            spCall.append("{ call sp_return_job_status(?) } ");

            if(log.isEnabled(DEBUG)){
                    log.debug("isRepairJobRunning: call sp_return_job_status(?) - jobname : "+ "rep_"+ templateName );
            }

            cStmt = nodeDBConn.prepareCall(spCall.toString());

            if(cStmt != null){
                cStmt.setString(1, "rep_"+ templateName);
                ResultSet res= cStmt.executeQuery();
                res.next();
                if(log.isEnabled(DEBUG)){
                    log.debug( "CdrUtils -> isRepairJobRunning cStmt.getInt(2):" +res.getInt(1)  );
                }
                status = res.getInt(1);
            }

        }catch(SQLException e){
            if(log.isEnabled(DEBUG)){
                log.debug("isRepairJobRunning: SQL exception - " + e.getMessage());
            }

        }finally{
            try {
                if(cStmt != null){
                    cStmt.close();
                }

                if(nodeDBConn != null){
                    nodeDBConn.close();
                }
                log.debug("close nodeDBConn and cStmt isRepairJobRunning Successfully: ");
            }catch(SQLException e){
                if(log.isEnabled(DEBUG)){
                    log.debug("unable to close nodeDBConn or cStmt : isRepairJobRunning: SQL exception - " + e.getMessage());
                }

            }
        }
        return status;

    }

    /**
     * Returns the first server name in the replication server catalog that does not match
     * firstServer under LIKE, or an empty string when there is none or the query fails; with two
     * servers this gives the peer of firstServer. The return inside try still lets finally close
     * the connection.
     */
    public String getOtherServerName(String firstServer){
            Connection nodeDBConn = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;

        try
        {
            int nodeId = Cluster.getCluster().getDBPublisherNode().getId();
            nodeDBConn = getAvailableDBConnection(nodeId);

            if(log.isEnabled(DEBUG)){
                log.debug(" CdrUtils -> getOtherServerName:   : ");
            }

            // LIKE means % or _ in firstServer act as wildcards; without them it is a plain
            // inequality test.
            String query = "select servername from sysmaster:syscdrserver where servername not like ?";

            stmt = nodeDBConn.prepareStatement(query);
            stmt.setString(1, firstServer);

            log.debug("CdrUtils -> getOtherServerName : query : "+query);
            rs = stmt.executeQuery();

            if(rs.next()){
                if(log.isEnabled(DEBUG)){
                    log.debug("CdrUtils -> getOtherServerName " + rs.getString(1));
                }

               return rs.getString(1);

            }

        }catch(SQLException e){
            if(log.isEnabled(DEBUG)){
                log.debug("CdrUtils -> getOtherServerName : SQL exception - " + e.getMessage());
            }
        }finally{
            try{
                if(stmt != null){
                    stmt.close();
                }

                if(nodeDBConn != null){
                    nodeDBConn.close();
                }
                log.debug("CdrUtils -> getOtherServerName :  close nodeDBConn and cStmt Successfully: ");
            }catch(SQLException e){
                if(log.isEnabled(DEBUG)){
                   log.debug("CdrUtils -> getOtherServerName :  unable to close nodeDBConn or cStmt : SQL exception - " + e.getMessage());
                }
            }

        }
        return "";
    }

    /**
     * Resets replication by running the replication setup script.
     * 
     * @return true if the script was run
     */

    public boolean resetReplication()
    {
    	Process proc = null;
        boolean retValue = false;
        BufferedReader br = null;
        List<String> commandList = null;

        try
        {
            log.debug("Entering CdrUtils ---> resetReplication : ");

            //for python
            commandList = new ArrayList<String>(6);
            // Command: sudo -u root <script> reset; the exit value is never read, so true only
            // means the script started and ran to completion.
            commandList.add( 0,  sudoStr);
            commandList.add(1,  "-u");
            commandList.add(2,  "root");
            commandList.add(3,  uccxReplSetup);
            commandList.add(4, RESET_REPLICATION);

            ProcessBuilder procBuilder = new ProcessBuilder(commandList);
            procBuilder.redirectErrorStream(true);

            proc = procBuilder.start();
            br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line= null;

            // The loop ends when the child closes its output, normally on exit, so the waitFor
            // after it returns promptly.
            while ((line = br.readLine()) != null)
            {
                    log.debug("CdrUtils -->resetReplication : output : " + line);
            }

            proc.waitFor();
            if(log.isEnabled(DEBUG)){
                log.debug("Executed --> resetReplication : commandList: " + commandList);
            }

            retValue = true;

        }
        catch (Exception e)
        {
        	// A start failure or interruption destroys the child if it exists and reports false.
        	log.debug("Error in CdrUtils --> resetReplication - Unable to resetReplication : " + e.getLocalizedMessage());
        	retValue = false;
            if (proc != null)
                proc.destroy();
        }

          finally
        {
            try{
                if(br != null)
                    br.close();
            }catch(IOException e){
                log.debug("error closing buffered reader"+ e.getLocalizedMessage());
            }
        }

        return retValue ;

    }
    /**
    * restart CDR
    * @return boolean
    */
    public boolean restartReplication()
    {

        try
        {
            if (log.isEnabled(DEBUG))
                log.debug("Entering CdrUtils ---> restartReplication : ");


            // Same sudo -u root <script> <action> shape as the other script methods, with the
            // arguments passed inline and the reader closed by try-with-resources.
            ProcessBuilder procBuilder = new ProcessBuilder(sudoStr, "-u", "root", uccxReplSetup, RESTART_REPLICATION);
            procBuilder.redirectErrorStream(true);

            Process proc = procBuilder.start();
            try (BufferedReader output = new BufferedReader(new InputStreamReader(proc.getInputStream()))) {
                String line;
                while ((line = output.readLine()) != null){
                    log.debug("CdrUtils -->restartReplication : output : " + line);
                }
            }

            proc.waitFor();

            // Only exit code 0 counts as success here; a non-zero code is logged and gives false.
            if(proc.exitValue() == 0){
                log.debug("CdrUtils -->restartReplication :Successfully ran the restart replication ");
                return true;

            }else{
                log.debug("CdrUtils -->restartReplication :Got failure response from restart replication" + proc.exitValue());
                return false;
            }

        }
        catch (Exception e)
        {
                // Any exception, including an interrupted waitFor, falls through to the final
                // false.
                log.debug("Error in CdrUtils --> restartReplication"
                                + "- Unable to restartReplication: ", e);
        }

        return false;

    }

        /**
         * Defines a template for a database derived from the template name by running the setup
         * script with defineTemplate. True means the script started and was waited for; its exit
         * value is not read.
         */
        public boolean createTemplateAndRealize(String templateName)
    {
        Process proc = null;
        boolean retValue = false;
        BufferedReader br = null;
        List<String> commandList = null;

        try{

            if(log.isEnabled(DEBUG)){
                log.debug("Entering CdrUtils ---> defineTemplate : ");
            }

            //for python
             commandList = new ArrayList<String>(9);

            commandList.add( 0,  sudoStr);
            commandList.add(1,  "-u");
            commandList.add(2,  "root");
            commandList.add(3,  uccxReplSetup);
            commandList.add(4,  DEFINE_TEMPLATE);
            commandList.add(5,  "--database");
            // The database argument is templateName without its first nine characters, e.g.
            // abcdefghiXYZ gives XYZ; a name shorter than nine characters throws, which the catch
            // turns into false.
            commandList.add(6,  templateName.substring(9));
            commandList.add(7, "--template");
            commandList.add(8,  templateName);

            if(log.isEnabled(DEBUG)){
                log.debug("defineTemplate with command: " + commandList);
            }

                ProcessBuilder procBuilder = new ProcessBuilder(commandList);
                procBuilder.redirectErrorStream(true);

                proc = procBuilder.start();
                br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                String line = null;

                // Draining the merged output before waitFor keeps the child from stalling on a
                // full pipe.
                while ((line = br.readLine()) != null)
                {
                	if (log.isEnabled(DEBUG))
                        log.debug("CdrUtils -->defineTemplate : output : " + line);
                }

                proc.waitFor();
                if(log.isEnabled(DEBUG)){
                    log.debug("Executed --> defineTemplate : commandList: " + commandList);
                }

                retValue = true;
        }
        catch (Exception e)
        {
        	if (log.isEnabled(DEBUG))
        		log.debug("Error in CdrUtils --> defineTemplate - Unable to define template : " + e.getLocalizedMessage());
        	retValue = false;
            if (proc != null)
                proc.destroy();
        }

          finally
        {
            try{
                if(br != null)
                    br.close();
            }catch(IOException e){
                log.debug("error closing buffered reader"+ e.getLocalizedMessage());
            }
        }

        return retValue ;



    }

    /**
     * Runs the setup script's check action for the database taken from templateName, with the same
     * nine-character cut as createTemplateAndRealize(String). True means the script ran to
     * completion, whatever its exit code.
     */
    public boolean syncDataForDatastore(String templateName)
    {
        Process proc = null;
        boolean retValue = false;
        BufferedReader br = null;
        List<String> commandList = null;

        try{

            if(log.isEnabled(DEBUG))
                log.debug("Entering CdrUtils ---> syncDataForDatastore : ");

            //for python
            commandList = new ArrayList<String>(6);

            commandList.add( 0,  sudoStr);
            commandList.add(1,  "-u");
            commandList.add(2,  "root");
            commandList.add(3,  uccxReplSetup);
            // Command: sudo -u root <script> check -d <database>.
            commandList.add(4,  CHECK_DB);
            commandList.add(5,  "-d");
            commandList.add(6,  templateName.substring(9));

            if(log.isEnabled(DEBUG))
                log.debug("Syncdata with command: " + commandList);

                ProcessBuilder procBuilder = new ProcessBuilder(commandList);
                procBuilder.redirectErrorStream(true);

                proc = procBuilder.start();
                br = new BufferedReader(new InputStreamReader(proc.getInputStream()));

                String line= null;
                while ((line = br.readLine()) != null)
                {
                    if (log.isEnabled(DEBUG) )
                        log.debug("CdrUtils -->syncDataForDatastore : output : " + line);
                }

                proc.waitFor();
                if(log.isEnabled(DEBUG)){
                    log.debug("Executed --> syncDataForDatastore : commandList: " + commandList);
                }

                retValue = true;
        }
        catch (Exception e)
        {
        	if (log.isEnabled(DEBUG))
        		log.debug("Error in CdrUtils --> syncDataForDatastore - Unable to sync data : " + e.getLocalizedMessage());
        	retValue = false;
            if (proc != null)
                proc.destroy();
        }

          finally
        {
            try{
                if(br != null)
                    br.close();
            }catch(IOException e){
                log.debug("error closing buffered reader"+ e.getLocalizedMessage());
            }
        }

        return retValue ;

    }
    /**
     * 
     * Synchronizes the data on the subscriber node with what is on
     * the publisher for the participating tables
     *
     * @param publication     String - the name of the template on the Subscriber 
     * @param publisher       String - the name of the Publisher 
     * @param datastoreType   String - the datatype of the subscriber
     *
     * @return boolean
     */
    public boolean syncDataForDatastore(String publication, String publisher, String datastoreType)
    {
        // Delegates on the publication name alone; publisher and datastoreType do not change the
        // command that runs.
        return syncDataForDatastore(publication);
    }

     /**
     * Invoke CDR Cleanstart on the given server
     *
     * @param server    String - input target server to perform cleanstart on
     *
     * @return boolean
     */
    public boolean doCleanStartOnServer(String server)
    {
        Process proc = null;
        boolean retValue = false;
        BufferedReader br = null;
        List<String> commandList = null;

        try{

            log.debug("Entering CdrUtils ---> doCleanStart : ");

            //for python
            commandList =new ArrayList<String>(6);
            commandList.add( 0,  sudoStr);
            commandList.add(1,  "-u");
            commandList.add(2,  "root");
            commandList.add(3,  uccxReplSetup);
            commandList.add(4, EXECUTE_CMD);
            // cdr cleanstart stays one argument: ProcessBuilder passes list elements without shell
            // splitting, so the script receives the whole command string, followed by -c <server>.
            commandList.add(5,  CDR_CLEANSTART);
            commandList.add(6, "-c");
            commandList.add(7, server);

                ProcessBuilder procBuilder = new ProcessBuilder(commandList);
                procBuilder.redirectErrorStream(true);

                proc = procBuilder.start();
                br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                String line = null;

                while ((line = br.readLine()) != null)
                {
                    log.debug("CdrUtils -->CDR_CLEANSTART : output : " + line);
                }

                proc.waitFor();
                if(log.isEnabled(DEBUG)){
                    log.debug("Executed --> CDR_CLEANSTART : commandList: " + commandList);
                }

                // As with resetReplication, success means the script finished; its exit value is
                // not examined.
                retValue = true;
        }
        catch (Exception e)
        {
            log.debug("Error in CdrUtils --> doCleanStart - Unable to cleanstart : " + e.getLocalizedMessage());
            retValue = false;
            if (proc != null)
                proc.destroy();
        }

          finally
        {
            try{
                if(br != null)
                    br.close();
            }catch(IOException e){
                log.debug("error closing buffered reader"+ e.getLocalizedMessage());
            }
        }

        return retValue ;
    }
    
    /**
     * Define a template for the given source server's group
     * by invoking defineTemplate of the replication setup script.
     * 
     * @param tempName, String - name of template to be realized
     * @param sourceServer, String - Name of the source server
     * @param dbName, String - The name of the database to replicate for
     * @return boolean <code>true</code> if succesful
     */
    public boolean createTemplateAndRealize(String tempName, String sourceServer, String dbName)
    {
        // Command: sudo -u root <script> defineTemplate <groupName> <tempName>, with positional
        // arguments unlike the --database/--template form of the single-argument overload; source
        // server Lab-Node-1, for example, passes g_lab_node_1_uccx.
        List<String> commandList = new ArrayList<String>(7);
        String groupName = getGroupName(sourceServer);

        log.debug("CdrUtils->createTemplateAndRealize: groupName=" + groupName);
        log.debug("CdrUtils->createTemplateAndRealize: tempName= "+ tempName);

        commandList.add( 0,  sudoStr);
        commandList.add(1,  "-u");
        commandList.add(2,  "root");
        commandList.add(3,  uccxReplSetup);
        commandList.add(4,  DEFINE_TEMPLATE);
        commandList.add(5,  groupName);
        commandList.add(6,  tempName);

        Process proc = null;
        BufferedReader output = null;
        boolean retValue = false;

            try
            {
                ProcessBuilder procBuilder = new ProcessBuilder(commandList);
                procBuilder.redirectErrorStream(true);
                proc = procBuilder.start();

               log.debug("Executing --> DEFINE_TEMPLATE : commandList: " + commandList);

                output = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                String line = null;

                while ((line = output.readLine()) != null)
                {
                    log.debug("createTemplateAndRealize --> DEFINE_TEMPLATE : line : " +line);
                }

                proc.waitFor();
                if(log.isEnabled(DEBUG)){
                    log.debug("Executed --> DEFINE_TEMPLATE : line : " +line);
                }

                retValue = true;

            }catch(Exception e){
                log.debug("CdrUtils->createTemplateAndRealize : Failed to execute [uccx_repl_setup defineTemplate] python script", e);
                log.log("DB_REPLICATION_ERROR", new Object[] { e });
                return false;
            }finally{
                try{
                if(output != null)
                    output.close();
                }catch(IOException e){
                    log.debug("error closing buffered reader"+ e.getLocalizedMessage());
                }
            }

            // retValue stays true only if the process finished and exited with 0; a non-zero exit
            // resets it to false.
            if( (null != proc) && (0 == proc.exitValue()) )
            {
            
                log.debug("Executed the python script [uccx_repl_setup defineTemplate] with no errors");

            }else
            {
                log.debug("Errors in executing the python script [uccx_repl_config], please check python errors output file");
                retValue = false;
            }

        return retValue;

     }

/**
 * 
 * @param  server
 * @param  templateName
 * @return this function returns a List containing the replication check details of the tables
 * pertaining to a particular template.
 */
public List<CdrCheckDetails> getCdrCheckDetails(String server, String templateName){
    List<CdrCheckDetails> cdrCheckDetails = new ArrayList<CdrCheckDetails>(11);
    CdrCheckDetails checkDetail = null;
    Connection nodeDBConn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    // Check results are read on the first non-publisher node, default id 2.
    int nodeIdSub = 2;
    Iterator it = Cluster.getCluster().getNodes();

    // use the first node that is not the publisher
    while (it.hasNext() ){
        Node node = (Node) it.next();
        if(!node.isDBPublisherNode()){
           nodeIdSub = node.getId();
           break;
        }
    }

    try{

        // The short host name, the text before the first dot, is only logged; failing to resolve
        // it ends the method with an empty list before any query runs.
        String localHostName = InetAddress.getLocalHost().getHostName().split("\\.")[0];
        log.debug(" CdrUtils -> getCdrCheckDetails:   localHostName : " + localHostName );

        nodeDBConn = getAvailableDBConnection(nodeIdSub);

        // Joins the check status rows to the template tables by replicate name under LIKE and
        // filters on the check name rep_<templateName>, sorted by table name.
        String query = "select " +
                                " table, replcheck_start_time, "+
                                "replcheck_end_time, "+
                                " replcheck_numrows, "+
                                " replcheck_rows_processed , "+
                                "replcheck_status "+
                                " from "+
                                " syscdr:replcheck_stat RS, "+
                                "syscdr:templatetables TT "+
                                " where " +
                                "RS.replcheck_replname like TT.repname "+
                                "AND replcheck_name like ? "+
                              "order by table";

        stmt = nodeDBConn.prepareStatement(query);
        stmt.setString(1, "rep_" + templateName);

        log.debug("CdrUtils -> getCdrCheckDetails : query : "+query);

        rs = stmt.executeQuery();
        while(rs.next()){
            if(log.isEnabled(DEBUG)){
                log.debug("CdrUtils -> getCdrCheckDetails " +rs.getString(1) + " : " +rs.getString(2)+ " : " +rs.getString(3)+ " : " +rs.getString(4)+" : "+ rs.getString(5));

            }
                // A new detail object per row; columns 2 to 5 are copied as strings whatever their
                // SQL type.
                checkDetail = new CdrCheckDetails();
                checkDetail.setTableName(rs.getString(1));
                checkDetail.setStartTime(rs.getString(2));
                checkDetail.setEndTime(rs.getString(3));
                checkDetail.setRows(rs.getString(4));
                checkDetail.setProcessed(rs.getString(5));
                // Status codes D, R, C, F and W map to readable text; any other code leaves
                // setStatus uncalled for that row.
                if("D".equals(rs.getString(6))){
                checkDetail.setStatus("Defined");
                  }else if("R".equals(rs.getString(6))){
                checkDetail.setStatus("Running");
                  }else  if("C".equals(rs.getString(6))){
                checkDetail.setStatus("Completed");
                  }else  if("F".equals(rs.getString(6))){
                checkDetail.setStatus("Completed, but inconsistent");
                  }else  if("W".equals(rs.getString(6))){
                checkDetail.setStatus("Pending Complete");
                  }
                 if(log.isEnabled(DEBUG)){
                     log.debug("CdrUtils -> getCdrCheckDetails " +checkDetail.getTableName() + " :" +checkDetail.getStartTime()+ " : " +checkDetail.getEndTime()+ " : "+ checkDetail.getRows()+ " : "+ checkDetail.getProcessed()+ " : "+ checkDetail.getStatus());
                 }
                  cdrCheckDetails.add(checkDetail);
        }
    
    }catch(SQLException e){
                if(log.isEnabled(DEBUG)){
                  log.debug( "CdrUtils -> getCdrCheckDetails : SQL exception - " + e.getMessage());
                }
    }catch(UnknownHostException e){
             log.debug( "CdrUtils -> getCdrCheckDetails : Exception Unable to get hostName  - " + e.getMessage());
    }finally{
         try{
             if(stmt != null){
                 stmt.close();
             }

             if(nodeDBConn != null){
                 nodeDBConn.close();
             }
             log.debug("CdrUtils -> getCdrCheckDetails :  close nodeDBConn and cStmt Successfully: ");
         }catch(SQLException e){
             if(log.isEnabled(DEBUG)){
                 log.debug("CdrUtils -> getCdrCheckDetails :  unable to close nodeDBConn or cStmt : SQL exception - " + e.getMessage());
             }
         }

    }

    return cdrCheckDetails;
}

    /**
     * FUNCTION: Reads the replication latency history from the database
     * of the given server.
     *
     * @param serverName  server name
     *
     * @return Map of latency details keyed by replicate id
     * @throws DBException if the database of the server is not available.
     */

    public Map<String, CdrReceiveQueueDetails> getLastHistory(String serverName) throws DBException{
        Connection nodeDBConn = null;
        Statement stmt = null;
        ResultSet rs = null;

        Map<String, CdrReceiveQueueDetails>  queueDetails = new HashMap<String, CdrReceiveQueueDetails>(100);


        int nodeIdPub = Cluster.getCluster().getDBPublisherNode().getId() ;
        int nodeIdSub = 2;
        Iterator it = Cluster.getCluster().getNodes();

        // use the first node that is not the publisher
        while (it.hasNext() ){
          Node node = (Node) it.next();
          if(!node.isDBPublisherNode()){
             nodeIdSub = node.getId();
             break;
           }
        }

        try{


            // Resolving the host name comes before the connection, so an UnknownHostException
            // returns the empty map without querying.
            String hostName = InetAddress.getLocalHost().getHostName().split("\\.")[0];
            log.debug(" CdrUtils -> getLastHistory:   : for server "+serverName+" HostName: "+ hostName);


            // serverName picks the node: an exact match with the publisher's computer name reads
            // the publisher, any other value reads the chosen subscriber.
            if(  Cluster.getCluster().getNode(nodeIdPub).getComputerName().equals(serverName) ){
                nodeDBConn = getDBConnection(nodeIdPub);
                log.debug("in If getlasthistory : " +nodeDBConn);
            }else{
                nodeDBConn = getDBConnection(nodeIdSub);
                log.debug("in Else getLasthistory : " +nodeDBConn);
            }

            // Unlike the other readers, an unavailable database reaches the caller as DBException;
            // only SQLException and UnknownHostException are caught here, and the finally block
            // still runs.
            if(nodeDBConn==null){
                log.debug("CdrUtils:The database in the server "+ serverName + " is not available");
                throw new DBException("The database in the server "+serverName+" is not available");
            }

            stmt = nodeDBConn.createStatement();

            if(log.isEnabled(DEBUG)){
                log.debug(" CdrUtils -> getLastHistory:   : for server "+ serverName);
            }

            // Latency rows with both apply times converted through DBINFO('utc_to_datetime'),
            // ordered by source and then replid.
            String query = "select "+
                                  "source, "+
                                  "replid, "+
                                  "txncnt, "+
                                  "inserts, "+
                                  "deletes, "+
                                  "updates, "+
                                  "DBINFO('utc_to_datetime', last_tgt_apply),"+
                                  "DBINFO('utc_to_datetime', last_src_apply) "+
                                  "from "+
                                  "sysmaster:syscdrlatency  order by source, replid";

            log.debug("CdrUtils -> getLastHistory : query :********** "+query);

            rs = stmt.executeQuery(query);

            CdrReceiveQueueDetails cdrReceiveQueueDetails = null;
            while(rs.next()){
                if(log.isEnabled(DEBUG)){
                    log.debug("CdrUtils -> getLastHistory :- " + rs.getString(1)+" : " +rs.getInt(2)+ " : " +rs.getString(3)+ " : " +rs.getString(4)+" : "+ rs.getString(5)+" : "+ rs.getString(6)+" : "+rs.getString(7)+" : "+rs.getString(8));
                }
                cdrReceiveQueueDetails = new CdrReceiveQueueDetails(rs.getString(1),rs.getInt(2),rs.getString(3),rs.getString(4),rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8));
                 // Keyed by replid as text; since rows come ordered by source then replid, a
                 // replid present for two sources keeps the row of the later source, e.g. rows
                 // (srcA, 5) then (srcB, 5) leave key 5 holding srcB.
                 queueDetails.put(rs.getString(2), cdrReceiveQueueDetails);
            }

            log.debug("CdrUtils -> getLastHistory  : queueDetails.size() : "+queueDetails.size());

        }catch(SQLException e){
            if(log.isEnabled(DEBUG)){
                log.debug("CdrUtils -> getLastHistory : SQL exception - " + e.getMessage());
            }
        }catch(UnknownHostException e){
            if(log.isEnabled(DEBUG)){
                log.debug("CdrUtils -> getLastHistory : Unable to get hostName: UnknownHostException exception - " + e.getMessage());
            }
          }finally{
            try{
                if(stmt != null){
                    stmt.close();
                }

                if(nodeDBConn != null){
                    nodeDBConn.close();
                }
                log.debug("CdrUtils -> runQuery :  close nodeDBConn and cStmt Successfully: ");
            }catch(SQLException e){
                if(log.isEnabled(DEBUG)){
                    log.debug("CdrUtils -> getLastHistory :  unable to close nodeDBConn or cStmt : SQL exception - " + e.getMessage());
                }
            }

        }

        return queueDetails;
    }

    /**
     * Reports whether the publisher's database server has a database named syscdr; an unavailable
     * database or any SQL error yields false.
     */
    public boolean isReplicationSetup() {
        Connection nodeDBConn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            int nodeId = Cluster.getCluster().getDBPublisherNode().getId();
            nodeDBConn = getAvailableDBConnection(nodeId);
            stmt = nodeDBConn.createStatement();
            String query = "select 1 from sysmaster:sysdatabases where name='syscdr'";

            rs = stmt.executeQuery(query);
            // One row is enough; the finally block closes statement and connection before true
            // reaches the caller.
            if (rs != null && rs.next()) {
                if (log.isEnabled(DEBUG)) {
                    log.debug("CdrUtils -> isReplicationSetup : returning TRUE");
                }
                return true;
            }
        } catch (SQLException e) {
            if (log.isEnabled(DEBUG)) {
                log.debug("CdrUtils -> isReplicationSetup : Unable to determine if replication is setup : SQLException - " + e.getMessage());
            }
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }

                if (nodeDBConn != null) {
                    nodeDBConn.close();
                }
            } catch (SQLException e) {
                if (log.isEnabled(DEBUG)) {
                    log.debug("CdrUtils -> isReplicationSetup : unable to close nodeDBConn or stmt : SQL exception - " + e.getMessage());
                }
            }
        }
        if (log.isEnabled(DEBUG)) {
            log.debug("CdrUtils -> isReplicationSetup : returning FALSE");
        }

        return false;
    }
}
