/*
 * Drives merge replication on one database node by calling stored procedures over the connection
 * held in nodeDBConn. Most operations share one pattern: a null or empty required argument only
 * adds a note to a debug string and yields a failure value; otherwise a callable statement is
 * prepared with replicationTimeoutSec, index 1 is registered as the integer return code, inputs
 * are bound, the call runs, and a return code of 0 counts as success. An SQLException is logged
 * and rethrown as DBException, except in updateJobStatus, which only logs it. Optional procedure
 * arguments are either bound from the caller or sent as SQL NULL when useSPParamDefaultValues is
 * true. Adding a publication enables a monitor job on this node, adding a subscription disables it
 * on the subscriber, and both subscription changes first adjust purge thresholds on the local
 * cluster node.
 */
package com.cisco.database.replication;

import com.cisco.cluster.Cluster;
import com.cisco.config.Config;
import com.cisco.database.log.Constants;
import com.cisco.database.log.Mnemonics;
import com.cisco.database.util.DBConnection;
import com.cisco.database.util.DBException;
import com.cisco.database.util.ResultSetFormatter;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

public class MergeReplicationNode implements
        Constants, LogLevels,
        Mnemonics {

    /**
     * Each call string starts with "? =", so position 1 is the procedure's return value. Each
     * method reads it after execute and compares it with SQL_RESULT_SUCCESS (0) to decide its
     * boolean outcome or whether an output parameter may be read.
     */
    private static final int SQL_RESULT_INDEX = 1;
    private static final int SQL_RESULT_SUCCESS = 0;

    /**
     * Job name handed to updateJobStatus: addPublication enables it with 1 on nodeDBConn, and
     * addSubscription disables it with 0 over a separate connection to the subscriber.
     */
    private static final String CRS_REPL_MONITOR = "CRS-ReplicationMonitor";

    /**
     * Index constants under each call string count from 1 and include the return slot, so the
     * first real argument sits at 2; for this five-argument call that gives 2 through 6. Names
     * ending in WDEFAULT mark slots that get SQL NULL when the caller asks for defaults.
     */
    private static final String ADDDISTIBUTOR_SQL = "{? = call craAddLocalDistributor(?,?,?,?,?) }";
    private static final int ADDDISTIBUTOR_SQL_AUTHENTICATIONMODE_INDEX = 2;
    private static final int ADDDISTIBUTOR_SQL_ID_INDEX = 3;
    private static final int ADDDISTIBUTOR_SQL_PWD_INDEX = 4;
    private static final int ADDDISTIBUTOR_SQL_ECRYPTEDWD_WDEFAULT_INDEX = 5;
    private static final int ADDDISTIBUTOR_SQL_UNCRELDISTDATAPATH_WDEFAULT_INDEX = 6;

    /**
     * Single optional argument at index 2; dropDistributor binds it as a boolean or as a NULL BIT.
     */
    private static final String DROPDISTIBUTOR_SQL = "{? = call craDropLocalDistributor(?) }";
    private static final int DROPDISTIBUTOR_SQL_NOCHECK_WDEFAULT_INDEX = 2;

    /**
     * Publication name goes to index 2 and the optional start flag to index 3, which
     * addPublication leaves NULL in its short form.
     */
    private static final String ADDPUBLICATION_SQL = "{? = call craAddPublication(?,?) }";
    private static final int ADDPUBLICATION_SQL_PUBLICATION_INDEX = 2;
    private static final int ADDPUBLICATION_SQL_STARTINITAUTOFLAG_WDEFAULT_INDEX = 3;

    private static final String DROPPUBLICATION_SQL = "{? = call craDropPublication(?) }";
    private static final int DROPPUBLICATION_SQL_PUBLICATION_INDEX = 2;

    /**
     * Seven arguments after the return slot: publication, subscriber, authentication mode, id,
     * password, and two optional slots at 7 and 8 that may be NULL.
     */
    private static final String ADDSUBSCRIPTION_SQL = "{? = call craAddSubscription(?,?,?,?,?,?,?) }";
    private static final int ADDSUBSCRIPTION_SQL_PUBLICATION_INDEX = 2;
    private static final int ADDSUBSCRIPTION_SQL_SUBSCRIBER_INDEX = 3;
    private static final int ADDSUBSCRIPTION_SQL_AUTHENTICATIONMODE_INDEX = 4;
    private static final int ADDSUBSCRIPTION_SQL_ID_INDEX = 5;
    private static final int ADDSUBSCRIPTION_SQL_PWD_INDEX = 6;
    private static final int ADDSUBSCRIPTION_SQL_ECRYPTEDWD_WDEFAULT_INDEX = 7;
    private static final int ADDSUBSCRIPTION_SQL_SYNCTYPE_WDEFAULT_INDEX = 8;

    /**
     * The enable value at index 3 is bound with setString, not setInt, so the procedure receives
     * text such as " 1".
     */
    private static final String UPDATEJOBSTATUS_SQL =   "{? = call update_job_Status(?,?) }";
     private static final int UPDATEJOBSTATUS_SQL_JOBNAME_INDEX=2;
     private static final int UPDATEJOBSTATUS_SQL_ENABLE_INDEX=3;

    private static final String DROPSUBSCRIPTION_SQL = "{? = call craDropSubscription(?,?) }";
    private static final int DROPSUBSCRIPTION_SQL_PUBLICATION_INDEX = 2;
    private static final int DROPSUBSCRIPTION_SQL_SUBSCRIBER_INDEX = 3;

    /**
     * Used only by extraCleanSubscriber, which drops the publication before making this call.
     */
    private static final String EXTRACLEANSUBSCRIBER_SQL = "{? = call craExtraCleanSubscriber(?) }";
    private static final int EXTRACLEANSUBSCRIBER_SQL_PUBLICATION_INDEX = 2;

    /**
     * Index 3 is an output BIT read back through getInt, so a successful call yields 1 or 0 to the
     * caller.
     */
    private static final String DOESPUBLICATIONEXIST_SQL = "{? = call craDoesPublicationExist(?,?) }";
    private static final int DOESPUBLICATIONEXIST_SQL_PUBLICATION_INDEX = 2;
    private static final int DOESPUBLICATIONEXIST_SQL_FOUND_INDEX = 3;

    private static final String DOESSUBSCRIPTIONEXIST_SQL = "{? = call craDoesSubscriptionExist(?,?,?) }";
    /**
     * Here the subscriber comes before the publication in the argument list, unlike the other
     * calls that take both names; these two indices must follow the procedure's own parameter
     * order.
     */
    private static final int DOESSUBSCRIPTIONEXIST_SQL_PUBLICATION_INDEX = 3;
    private static final int DOESSUBSCRIPTIONEXIST_SQL_SUBSCRIBER_INDEX = 2;
    /**
     * Output BIT at index 4, read only when the return code is 0.
     */
    private static final int DOESSUBSCRIPTIONEXIST_SQL_FOUND_INDEX = 4;

    /**
     * Index 3 is an integer output holding the agent status that getPublicationAgtStatus passes
     * back unchanged.
     */
    private static final String GETPUBLICATIONAGENTSTATUS_SQL = "{? = call craGetMPublicationSnpAgtStatus(?,?) }";
    private static final int GETPUBLICATIONAGENTSTATUS_SQL_PUBLICATION_INDEX = 2;
    private static final int GETPUBLICATIONAGENTSTATUS_SQL_STATUS_INDEX = 3;

    /**
     * Publication at 2, subscriber at 3, integer status output at 4.
     */
    private static final String GETSUBSCRIPTIONAGENTSTATUS_SQL = "{? = call craGetMSubscriptionAgtStatus(?,?,?) }";
    private static final int GETSUBSCRIPTIONAGENTSTATUS_SQL_PUBLICATION_INDEX = 2;
    private static final int GETSUBSCRIPTIONAGENTSTATUS_SQL_SUBSCRIBER_INDEX = 3;
    private static final int GETSUBSCRIPTIONAGENTSTATUS_SQL_STATUS_INDEX = 4;

    /**
     * The enable flag at index 3 is an input here, while the matching get call below registers the
     * same position as an output BIT.
     */
    private static final String SETPUBLICATIONSNPAGTDEBUG_SQL = "{? = call craSetPublicationSnpAgtDebug(?,?) }";
    private static final int SETPUBLICATIONSNPAGTDEBUG_SQL_PUBLICATION_INDEX = 2;
    private static final int SETPUBLICATIONSNPAGTDEBUG_SQL_ENABLE_INDEX = 3;

    private static final String GETPUBLICATIONSNPAGTDEBUG_SQL = "{? = call craGetPublicationSnpAgtDebug(?,?) }";
    private static final int GETPUBLICATIONSNPAGTDEBUG_SQL_PUBLICATION_INDEX = 2;
    private static final int GETPUBLICATIONSNPAGTDEBUG_SQL_ENABLE_INDEX = 3;

    private static final String SETSUBSCRIPTIONDEBUG_SQL = "{? = call craSetSubscriptionDebug(?,?,?) }";
    private static final int SETSUBSCRIPTIONDEBUG_SQL_PUBLICATION_INDEX = 2;
    private static final int SETSUBSCRIPTIONDEBUG_SQL_SUBSCRIBER_INDEX = 3;
    private static final int SETSUBSCRIPTIONDEBUG_SQL_ENABLE_INDEX = 4;

    /**
     * Index 4 holds the optional upload-first flag, sent as NULL by the two-argument
     * reInitSubscription.
     */
    private static final String REINITSUBSCRIPTION_SQL = "{? = call craReInitSubscription(?,?,?) }";
    private static final int REINITSUBSCRIPTION_SQL_PUBLICATION_INDEX = 2;
    private static final int REINITSUBSCRIPTION_SQL_SUBSCRIBER_INDEX = 3;
    private static final int REINITSUBSCRIPTION_SQL_UPLOADFIRST_WDEFAULT_INDEX = 4;

    private static final String GETSUBSCRIPTIONDEBUG_SQL = "{? = call craGetSubscriptionDebug(?,?,?) }";
    private static final int GETSUBSCRIPTIONDEBUG_SQL_PUBLICATION_INDEX = 2;
    private static final int GETSUBSCRIPTIONDEBUG_SQL_SUBSCRIBER_INDEX = 3;
    private static final int GETSUBSCRIPTIONDEBUG_SQL_ENABLE_INDEX = 4;

    /**
     * Index 4 is the errorsOnly flag: true for errors only, false for non-errors only, NULL for
     * the full history.
     */
    private static final String GETSUBSCRIPTIONHISTORY_SQL = "{? = call craGetSubscriptionHistory(?,?,?) }";
    private static final int GETSUBSCRIPTIONHISTORY_SQL_PUBLICATION_INDEX = 2;
    private static final int GETSUBSCRIPTIONHISTORY_SQL_SUBSCRIBER_INDEX = 3;
    private static final int GETSUBSCRIPTIONHISTORY_SQL_ERRORSONLY_WDEFAULT_INDEX = 4;
    // Local Constants
    private static final int GETSUBSCRIPTIONHISTORY_HISTORYTYPE_ALL = 1;
    /**
     * These three selectors never reach SQL; the private getSubscriptionHistory maps ALL to a NULL
     * errorsOnly, NONERRORSONLY to false and ERRORSONLY to true.
     */
    private static final int GETSUBSCRIPTIONHISTORY_HISTORYTYPE_NONERRORSONLY = 2;
    private static final int GETSUBSCRIPTIONHISTORY_HISTORYTYPE_ERRORSONLY = 3;

    /**
     * Same layout as the subscription history call minus the subscriber, so the errorsOnly flag
     * moves to index 3.
     */
    private static final String GETPUBLICATIONSNPAGTHISTORY_SQL = "{? = call craGetPublicationSnpAgtHistory(?,?) }";
    private static final int GETPUBLICATIONSNPAGTHISTORY_SQL_PUBLICATION_INDEX = 2;
    private static final int GETPUBLICATIONSNPAGTHISTORY_SQL_ERRORSONLY_WDEFAULT_INDEX = 3;
    // Local Constants
    private static final int GETPUBLICATIONSNPAGTHISTORY_HISTORYTYPE_ALL = 1;
    /**
     * Mapped onto the errorsOnly flag at index 3 by the private getPublicationSnpAgtHistory, the
     * same way as the subscription history selectors.
     */
    private static final int GETPUBLICATIONSNPAGTHISTORY_HISTORYTYPE_NONERRORSONLY = 2;
    private static final int GETPUBLICATIONSNPAGTHISTORY_HISTORYTYPE_ERRORSONLY = 3;

    /**
     * Only input is the publication at index 2; the rows come back as a result set, not an output
     * parameter.
     */
    private static final String GETPUBLICATIONSUBSCRIPTIONS_SQL = "{? = call craGetPublicationSubscriptions(?) }";
    private static final int GETPUBLICATIONSUBSCRIPTIONS_SQL_PUBLICATION_INDEX = 2;

    /**
     * Index 3 is an optional wait limit in seconds and index 4 the output BIT read back as 1 or 0.
     */
    private static final String ISSNAPSHOTREADY_SQL = "{? = call craIsSnapshotReady(?,?,?) }";
    private static final int ISSNAPSHOTREADY_SQL_PUBLICATION_INDEX = 2;
    private static final int ISSNAPSHOTREADY_SQL_MAXWAITINSEC_WDEFAULT_INDEX = 3;
    private static final int ISSNAPSHOTREADY_SQL_ISREADY_INDEX = 4;

    /**
     * The stop/start selector at index 4 must be 0, 1 or 2 before startStopReplication makes the
     * call; index 5 is an optional wait limit.
     */
    private static final String STOPSTARTREPLICATION_SQL = "{? = call craStopStartMReplication(?,?,?,?) }";
    private static final int STOPSTARTREPLICATION_SQL_PUBLICATION_INDEX = 2;
    private static final int STOPSTARTREPLICATION_SQL_SUBSCRIBER_INDEX = 3;
    private static final int STOPSTARTREPLICATION_SQL_STOPSTART_INDEX = 4;
    private static final int STOPSTARTREPLICATION_SQL_MAXWAITINSEC_WDEFAULT_INDEX = 5;

    /**
     * Same selector check as the call above, but for the publication alone with no subscriber.
     */
    private static final String STOPSTARTINITREPLICATION_SQL = "{? = call craStopStartInitMReplication(?,?) }";
    private static final int STOPSTARTINITREPLICATION_SQL_PUBLICATION_INDEX = 2;
    private static final int STOPSTARTINITREPLICATION_SQL_STOPSTART_INDEX = 3;

    /**
     * Carries a schema change file name plus credentials; the password is masked in the debug
     * string built by doNonTrivialReplSchemaChange.
     */
    private static final String DONONTRIVIALREPLSCHEMACHG_SQL = "{? = call craDoNontrivialReplSchemaChg(?,?,?,?,?,?) }";
    private static final int DONONTRIVIALREPLSCHEMACHG_SQL_PUBLICATION_INDEX = 2;
    private static final int DONONTRIVIALREPLSCHEMACHG_SQL_DBCHGSCHEMASQLFILE_INDEX = 3;
    private static final int DONONTRIVIALREPLSCHEMACHG_SQL_AUTHENTICATIONMODE_INDEX = 4;
    private static final int DONONTRIVIALREPLSCHEMACHG_SQL_ID_INDEX = 5;
    private static final int DONONTRIVIALREPLSCHEMACHG_SQL_PWD_INDEX = 6;
    private static final int DONONTRIVIALREPLSCHEMACHG_SQL_ECRYPTEDWD_WDEFAULT_INDEX = 7;

    // Registry key for grabbing Replication Timeout
    private static final String REPLICATION_PUBLISHER_TIMEOUT_REG_KEY = "wfengine.properties";
    /**
     * Property name looked up in the properties set named by the constant above; readRegistry
     * expects a decimal integer number of seconds, and an unparsable value resets the timeout to
     * 7200.
     */
    private static final String REPLICATION_PUBLISHER_TIMEOUT_ATTRIBUTE = "com.cisco.wfframework.REPLICATION_QUERY_TIMEOUT";
    /**
     * This field is shared by all instances and rewritten by readRegistry on each construction
     * with a connection. The last instance to read the properties sets the timeout for all of
     * them. 7200 seconds is two hours, and it is passed as the timeout of every statement here.
     */
    private static int replicationTimeoutSec = 7200;

    /**
     * Reads a publication's retention value from output index 3 as an integer, while the set call
     * below passes the value at index 3 as a decimal string.
     */
    private static final String GET_RETENTION_PERIOD_VALUE_SQL = " {? = call cragetRetentionPeriod(?,?)}";
    private static final int GET_RETENTION_PERIOD_VALUE_SQL_PUBLICATION_INDEX = 2;
    private static final int GET_RETENTION_PERIOD_VALUE_SQL_RETENTION_INDEX = 3;

    private static final String SET_RETENTION_PERIOD_VALUE_SQL = " {? = call crasetRetentionPeriod(?,?) }";
    private static final int SET_RETENTION_PERIOD_VALUE_SQL_PUBLICATION_INDEX = 2;
    private static final int SET_RETENTION_PERIOD_VALUE_SQL_RETENTION_INDEX = 3;

    /**
     * The property calls use REPLICATION_RETENTION_ATTRIBUTE as the name at index 2 and carry the
     * value at index 3.
     */
    private static final String GET_RETENTION_PERIOD_PROPERTIES_VALUE_SQL = " {? = call craGetProperty(?,?) }";
    private static final int GET_RETENTION_PERIOD_VALUE_SQL_PROPNAME_INDEX = 2;
    private static final int GET_RETENTION_PERIOD_VALUE_SQL_PROPVALUE_INDEX = 3;

    private static final String SET_RETENTION_PERIOD_PROPERTIES_VALUE_SQL = " {? = call craSetProperty(?,?) }";
    private static final int SET_RETENTION_PERIOD_VALUE_SQL_PROPNAME_INDEX = 2;
    private static final int SET_RETENTION_PERIOD_VALUE_SQL_PROPVALUE_INDEX = 3;

    /**
     * The one property name passed to craGetProperty and craSetProperty by the retention property
     * methods.
     */
    private static final String REPLICATION_RETENTION_ATTRIBUTE = "com.cisco.database.merge.replication.retention";

    /**
     * Named log channel; logMsg writes through it only at DEBUG level, while setPurgeThreshold and
     * addSubscription also call log.log directly.
     */
    private final Log log = Log.getLog("LIB_DATABASE");
  
    /**
     * Most methods dereference this without a null check, so a constructor that sets it, or a
     * subclass assignment, must run before any replication call.
     */
    protected DBConnection nodeDBConn=null;


    /**
     * Leaves nodeDBConn null and skips readRegistry, so replicationTimeoutSec keeps whatever value
     * the last reading instance left in it.
     */
    public MergeReplicationNode() {
        // nothing to do
    }

    /**
     * Opens a connection of its own from the node name, credentials and database name, then
     * refreshes the shared timeout; a failure inside DBConnection propagates as DBException before
     * readRegistry runs.
     */
    public MergeReplicationNode(String nodeName, String uid, String pwd,
            String nodeDB) throws DBException {
        nodeDBConn = new DBConnection(nodeName, uid, pwd, nodeDB, (byte) 3); 

        readRegistry();
    }

    /**
     * Wraps a connection opened by the caller; deInit will close that same connection, so the
     * caller gives up control of its lifetime to this object.
     */
    public MergeReplicationNode(DBConnection nodeDBConn) throws DBException {

        if (nodeDBConn.isValid()) {
            this.nodeDBConn = nodeDBConn;
            // readRegistry logs through logMsg, which reads nodeDBConn. It must run only after the
            // field is assigned.
            readRegistry();
        } else {
            String errMsg = "Connection to nodeDBConn was invalid";
            // Logged and thrown without storing the connection, so no instance comes out of this
            // constructor holding an invalid one.
            logMsg(errMsg, true);
            throw new DBException(errMsg);
        }

    }

    /**
     * Closes the connection but keeps the reference in nodeDBConn, so later calls on this instance
     * would work against a closed connection.
     */
    public void deInit() throws DBException {
        logMsg("deInit", false);
        if (this.nodeDBConn != null) {
            nodeDBConn.closeConnection();
        }
    }

    /**
     * Reuses the node connection's own user id and password as the distributor credentials.
     */
    public boolean addDistributor(int authenticationMode) throws DBException {

        return addDistributor(authenticationMode, nodeDBConn.getUid(), nodeDBConn.getPwd());
    }

    /**
     * Passes useSPParamDefaultValues as true, so the false and "" given here are never bound and
     * both optional slots go to the procedure as NULL.
     */
    public boolean addDistributor(int authenticationMode, String id,
            String pwd) throws DBException {

        return addDistributor(authenticationMode, id, pwd, false, "", true);
    }

    /**
     * Returns true only when the procedure runs and returns 0. A null or empty id or a null
     * password skips the call and returns false without an exception; an empty password is
     * accepted because only null is checked for pwd.
     */
    public boolean addDistributor(int authenticationMode, String id,
            String pwd, boolean encryptedPwdWD, String uncRelDistDataPathWD,
            boolean useSPParamDefaultValues) throws DBException {

        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        // Collects the call text and bound values for log messages, so the failure message shows
        // how far binding got before an exception.
        StringBuffer dbgSPCall = new StringBuffer(
                    ADDDISTIBUTOR_SQL);
        boolean retValue = false;

        // Handle nulls

        if ((id == null) || id.length() <= 0 || pwd == null) {
            dbgSPCall
                    .append(" Some required paramters where NULL or empty");
        } else {

            try {
                // Exec SP and check for Errors

                logMsg("addDistributor timeout value "
                        + replicationTimeoutSec, false);
                // A null statement from getCallableStmt skips the whole block, leaving retValue
                // false and producing a "Failed to Run" log line instead of an exception.
                if ((cStmt = nodeDBConn.getCallableStmt(
                        ADDDISTIBUTOR_SQL,
                        replicationTimeoutSec)) != null) {
                    // The output must be registered before execute, or getInt(SQL_RESULT_INDEX)
                    // below could not read the return code.
                    cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);
                    cStmt.setInt(
                            ADDDISTIBUTOR_SQL_AUTHENTICATIONMODE_INDEX,
                            authenticationMode);
                    cStmt.setString(ADDDISTIBUTOR_SQL_ID_INDEX, id);
                    cStmt.setString(ADDDISTIBUTOR_SQL_PWD_INDEX, pwd);
                    // The password is written as ***** so the debug log carries the mode and id
                    // but never the secret.
                    dbgSPCall.append(" with " + authenticationMode + "," + id
                            + ",*****");

                    // With defaults requested, both optional slots are set to NULL with matching
                    // SQL types (BIT and VARCHAR) rather than left unbound, since each placeholder
                    // needs a value before execute.
                    if (!useSPParamDefaultValues) {
                        cStmt
                                .setBoolean(
                                        ADDDISTIBUTOR_SQL_ECRYPTEDWD_WDEFAULT_INDEX,
                                        encryptedPwdWD);
                        cStmt
                                .setString(
                                        ADDDISTIBUTOR_SQL_UNCRELDISTDATAPATH_WDEFAULT_INDEX,
                                        uncRelDistDataPathWD);
                        dbgSPCall.append("," + encryptedPwdWD + ","
                                + uncRelDistDataPathWD);

                    } else {
                        cStmt
                                .setNull(
                                        ADDDISTIBUTOR_SQL_ECRYPTEDWD_WDEFAULT_INDEX,
                                        Types.BIT);
                        cStmt
                                .setNull(
                                        ADDDISTIBUTOR_SQL_UNCRELDISTDATAPATH_WDEFAULT_INDEX,
                                        Types.VARCHAR);
                        dbgSPCall.append(",NULL,NULL");
                    }

                    cStmt.execute();

                    // Any non-zero return code gives false here; the code is not passed to the
                    // caller or kept anywhere else.
                    retValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);

                }
            } catch (SQLException ex) {
                String errMsg = dbgSPCall.toString() + " FAILED";
                logMsg(errMsg, true);
                // Wraps the driver exception so callers see DBException carrying the debug text,
                // with the SQLException kept as its cause.
                throw new DBException(errMsg, ex);
            }
        }
        // The second argument marks the line as an error whenever the call did not succeed,
        // including rejected arguments.
        logMsg(((retValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !retValue);
        return retValue;
    }

    public boolean dropDistributor() throws DBException {

        // Forwards noCheckWD as false, but because defaults are requested the procedure receives
        // NULL in its only argument slot.
        return dropDistributor(false, true);
    }

    /**
     * Has no required arguments, so unlike the other mutators it skips argument validation and
     * goes straight to the call.
     */
    public boolean dropDistributor(boolean noCheckWD,
            boolean useSPParamDefaultValues) throws DBException {

        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
                DROPDISTIBUTOR_SQL);
        boolean retValue = false;
        try {
            // Exec SP and check for Errors

            logMsg("addDistributor timeout value "
                    + replicationTimeoutSec, false);
            if ((cStmt = nodeDBConn.getCallableStmt(
                    DROPDISTIBUTOR_SQL,
                    replicationTimeoutSec)) != null) {
                cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);

                dbgSPCall.append(" with ");
                // Binds the caller's flag as a boolean or sends a NULL BIT, and the debug string
                // records which of the two was sent.
                if (!useSPParamDefaultValues) {

                    cStmt.setBoolean(DROPDISTIBUTOR_SQL_NOCHECK_WDEFAULT_INDEX,
                            noCheckWD);
                    dbgSPCall.append(noCheckWD);

                } else {

                    cStmt.setNull(DROPDISTIBUTOR_SQL_NOCHECK_WDEFAULT_INDEX,
                            Types.BIT);
                    dbgSPCall.append("NULL");

                }

                cStmt.execute();

                retValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);

            }
        } catch (SQLException ex) {
            String errMsg = dbgSPCall.toString() + " FAILED";
            logMsg(errMsg, true);
            throw new DBException(errMsg, ex);
        }

        logMsg(((retValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !retValue);
        return retValue;
    }

    public boolean addPublication(String publication) throws DBException {

        // Short form: the start flag true is not bound, because defaults are requested and NULL
        // goes to the procedure.
        return addPublication(publication, true, true);
    }

    /**
     * Retries on SQLException up to maxRetry times with a pause between attempts. With sleepTime 2
     * * 60 * 1000 = 120000 ms and five attempts there are at most four pauses, so about eight
     * minutes of sleeping plus up to five statement timeouts of replicationTimeoutSec each.
     */
    public boolean addPublication(String publication, boolean startInitAutoWD,
            boolean useSPParamDefaultValues) throws DBException {

        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
                ADDPUBLICATION_SQL);
        boolean retValue = false;
        int maxRetry = 5;
        int sleepTime = 2 * 60 * 1000;

        // With a null or empty publication each of the five passes appends the note and none calls
        // the procedure. A null statement from getCallableStmt likewise ends a pass without a
        // break or sleep, so the loop runs on to its limit.
        for (int retry = 1; retry <= maxRetry; retry++) {
            // Look for NULLS

            if ((publication == null) || publication.length() <= 0) {
                dbgSPCall.append(" Some required parameters where NULL or empty");
            } else {

                try {
                    // Exec SP and check for Errors

                    logMsg("addDistributor timeout value "
                            + replicationTimeoutSec, false);
                    if ((cStmt = nodeDBConn.getCallableStmt(
                            ADDPUBLICATION_SQL,
                            replicationTimeoutSec)) != null) {
                        cStmt.registerOutParameter(SQL_RESULT_INDEX,
                                Types.INTEGER);
                        cStmt.setString(ADDPUBLICATION_SQL_PUBLICATION_INDEX,
                                publication);


                        dbgSPCall.append(" with " + publication);

                        if (!useSPParamDefaultValues) {
                            cStmt
                                    .setBoolean(
                                            ADDPUBLICATION_SQL_STARTINITAUTOFLAG_WDEFAULT_INDEX,
                                            startInitAutoWD);
                            dbgSPCall.append("," + startInitAutoWD);

                        } else {
                            cStmt
                                    .setNull(
                                            ADDPUBLICATION_SQL_STARTINITAUTOFLAG_WDEFAULT_INDEX,
                                            Types.BIT);
                            dbgSPCall.append(",NULL");

                        }

                        cStmt.execute();

                        retValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);
                        // Leaves the loop after the first call that executes, whatever its return
                        // code; only an SQLException leads to another attempt.
                        break;
                    }
                } catch (SQLException ex) {
                    String errMsg = dbgSPCall.toString() + " FAILED";
                    logMsg(errMsg, true);
                    // if its not last retry round and we have failed once then
                    // retry
                    if (retry < maxRetry) {
                        logMsg("Will retry  " + dbgSPCall.toString()
                                + " after " + sleepTime + " milliseconds", true);
                        // now sleep for appropriate time
                        try {
                            // Thread.sleep keeps the monitor it holds, so any other code
                            // synchronizing on this instance waits through the whole two-minute
                            // pause.
                            synchronized (this) {
                                Thread.sleep(sleepTime);
                            }

                        }
                        catch (Exception ex2) {
                            // An interrupt or other failure during the pause ends the retries and
                            // reports the SQL failure that led to the pause, not the interruption.
                            throw new DBException(errMsg, ex);
                        }
                    }
                    else // if its last retry round and we have failed once
                          // then give up
                    {
                        logMsg("All retry attempts failed", true);
                        throw new DBException(errMsg, ex);
                    }
                }
            }
        }
        logMsg(((retValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !retValue);
        // Reached after success, after a non-zero return code and after rejected arguments; only a
        // thrown DBException above skips enabling the monitor job.
        logMsg("calling updateJobStatus() ......Enabling "+CRS_REPL_MONITOR+" Job in the Publisher node.......",true);
        // Runs on the node connection with enable value 1; updateJobStatus only logs its own SQL
        // failures, so it cannot change retValue.
        updateJobStatus(CRS_REPL_MONITOR, 1,nodeDBConn);
        return retValue;
    }

    /**
     * Takes the connection as a parameter so callers can target another node, as addSubscription
     * does for the subscriber. A null or blank job name returns at once; an SQLException is only
     * logged, and the outcome is neither returned nor thrown.
     */
    public void updateJobStatus(String jobName,int enabled,DBConnection dbConn) throws DBException {

        if((null==jobName)||("".equals(jobName.trim())))
            return;

        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
              UPDATEJOBSTATUS_SQL);
             boolean retValue = false;
             logMsg("addDistributor timeout value "
                     + replicationTimeoutSec, false);
             try {
               if ((cStmt = dbConn.getCallableStmt(UPDATEJOBSTATUS_SQL,
                               replicationTimeoutSec)) != null) {
                     cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);
                     cStmt.setString(UPDATEJOBSTATUS_SQL_JOBNAME_INDEX, jobName);
                     // Concatenation turns the int into text with a leading space, so 1 becomes "
                     // 1" and 0 becomes " 0".
                     cStmt.setString(UPDATEJOBSTATUS_SQL_ENABLE_INDEX,  " "+enabled);
                  dbgSPCall.append(" with " + jobName + "," + enabled);
               cStmt.execute();
                 retValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);
                      }
                  }
               catch (SQLException ex) {
               logMsg(dbgSPCall.toString() + " FAILED", true);
             }
     logMsg(((retValue) ? "Successfully run [" : "Failed to Run [")
                      + dbgSPCall.toString() + "]", !retValue);
   return;
    }
    
    /**
     * Runs the drop at most twice; the second run happens only when the first failed with an error
     * code the catch block treats as a deadlock.
     */
    public boolean dropPublication(String publication) throws DBException {

        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
                DROPPUBLICATION_SQL);
        boolean retValue = false;

        // Look for NULLS

        if ((publication == null) || publication.length() <= 0) {
            dbgSPCall.append(" Some required paramters where NULL or empty");
        } else {

            // a second attempt is made only after a deadlock
            for (int i = 0; i < 2; i++) {
                try {
                    // Exec SP and check for Errors

                    logMsg("addDistributor timeout value "
                            + replicationTimeoutSec, false);
                    if ((cStmt = nodeDBConn.getCallableStmt(
                            DROPPUBLICATION_SQL,
                            replicationTimeoutSec)) != null) {
                        cStmt.registerOutParameter(SQL_RESULT_INDEX,
                                Types.INTEGER);
                        cStmt.setString(DROPPUBLICATION_SQL_PUBLICATION_INDEX,
                                publication);

                        dbgSPCall.append(" with " + publication);

                        
                        cStmt.execute();

                        retValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);
                        // Ends the loop after the first executed call, so a non-zero return code
                        // is reported as false and not retried.
                        break;

                    }
                } catch (SQLException ex) {
                    boolean retry = false;
                    // Walks the SQLException chain via getNextException, because the code looked
                    // for may sit on any link rather than the first one.
                    for (SQLException chainedEx = ex; chainedEx != null; chainedEx = chainedEx
                            .getNextException()) {
                        int errCode = chainedEx.getErrorCode();
                        // Error code 1205 is the one case treated as a deadlock and retried, as
                        // the log message on the next line states.
                        if (errCode == 1205) {
                            logMsg("Found SQL deadlock exception: "
                                    + chainedEx.getMessage(), false);
                            retry = true;
                            break;
                        }
                    }
                    String errMsg = dbgSPCall.toString() + " FAILED";
                    logMsg(errMsg, true);

                    // Throws when no deadlock was found, or when the deadlock occurred on the
                    // second pass (i == 1), so a repeated deadlock is not retried again.
                    if (!retry || (i == 1)) {
                        throw new DBException(errMsg, ex);
                    }
                }
            }
        }

        logMsg(((retValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !retValue);
        return retValue;
    }

    public boolean addSubscription(String publication, String subscriber,
            int authenticationMode) throws DBException {

        // Reuses the node connection's user id and password for both the subscription call and the
        // later connection to the subscriber.
        return addSubscription(publication, subscriber, authenticationMode,
                nodeDBConn.getUid(), nodeDBConn.getPwd());
    }

    public boolean addSubscription(String publication, String subscriber,
            int authenticationMode, String id, String pwd) throws DBException {

        // Requests procedure defaults, so the false and "" given here are not bound and both
        // optional slots go as NULL.
        return addSubscription(publication, subscriber, authenticationMode, id,
                pwd, false, "", true);
    }

    /**
     * Adjusts purge thresholds, calls the procedure, then disables the monitor job on the
     * subscriber. Returns true only for return code 0; rejected arguments give false without an
     * exception but still reach the subscriber step below.
     */
    public boolean addSubscription(String publication, String subscriber,
            int authenticationMode, String id, String pwd, boolean encryptedPwdWD,
            String syncTypeWD, boolean useSPParamDefaultValues) throws DBException {

        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
                ADDSUBSCRIPTION_SQL);
        boolean retValue = false;

        // Handle nulls

        if ((publication == null) || (publication.length() <= 0)
                || (subscriber == null) || (subscriber.length() <= 0)
                || (id == null) || (id.length() <= 0) || (pwd == null)) {
            dbgSPCall.append(" Some required paramters where NULL or empty");
        } else {

            try{
            	 // Runs before the subscription is added, with true selecting the thresholds for a
            	 // node being added; a failure here is logged and does not block the subscription.
            	 setPurgeThreshold(publication, true);
            }catch(Exception ex){
            	log.log("DB_REPLICATION_ERROR", new Object[]{ex});	
            }
            try {
                // Exec SP and check for Errors

                logMsg("addDistributor timeout value "
                        + replicationTimeoutSec, false);
                if ((cStmt = nodeDBConn.getCallableStmt(
                        ADDSUBSCRIPTION_SQL,
                        replicationTimeoutSec)) != null) {
                    cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);
                    cStmt
                            .setString(ADDSUBSCRIPTION_SQL_PUBLICATION_INDEX,
                                    publication);
                    cStmt.setString(ADDSUBSCRIPTION_SQL_SUBSCRIBER_INDEX,
                            subscriber);
                    cStmt.setInt(ADDSUBSCRIPTION_SQL_AUTHENTICATIONMODE_INDEX,
                            authenticationMode);
                    cStmt.setString(ADDSUBSCRIPTION_SQL_ID_INDEX, id);
                    cStmt.setString(ADDSUBSCRIPTION_SQL_PWD_INDEX, pwd);
                    // Publication, subscriber, mode and id go into the debug string in clear, with
                    // the password masked as *****.
                    dbgSPCall.append(" with " + publication + "," + subscriber
                            + "," + authenticationMode + "," + id + ",*****");

                    if (!useSPParamDefaultValues) {
                        cStmt
                                .setBoolean(
                                        ADDSUBSCRIPTION_SQL_ECRYPTEDWD_WDEFAULT_INDEX,
                                        encryptedPwdWD);
                        cStmt
                                .setString(
                                        ADDSUBSCRIPTION_SQL_SYNCTYPE_WDEFAULT_INDEX,
                                        syncTypeWD);
                        dbgSPCall.append("," + encryptedPwdWD + "," + syncTypeWD);

                    } else {
                        cStmt
                                .setNull(
                                        ADDSUBSCRIPTION_SQL_ECRYPTEDWD_WDEFAULT_INDEX,
                                        Types.BIT);
                        // Both optional slots receive typed NULLs, BIT for the encryption flag and
                        // VARCHAR for the sync type, so no placeholder stays unbound.
                        cStmt.setNull(
                                        ADDSUBSCRIPTION_SQL_SYNCTYPE_WDEFAULT_INDEX,
                                        Types.VARCHAR);                          
                        
                        dbgSPCall.append(",NULL,NULL");

                    }
                    cStmt.execute();

                    retValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);

                }
            } catch (SQLException ex) {
                String errMsg = dbgSPCall.toString() + " FAILED";
                logMsg(errMsg, true);
                throw new DBException(errMsg, ex);
            }
        }

        logMsg(((retValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !retValue);
       
        DBConnection dbConn = null;
        // This opens a fresh connection to the db_cra database on the subscriber, using the same
        // id and password given for the subscription, and closes it after the job update. Both run
        // on every path that does not throw, including after rejected parameters or a non-zero
        // result code.
        dbConn=new DBConnection( subscriber,id, pwd, "db_cra",(byte) 3);
        logMsg(".......... calling updateJobStatus()......disabling the Job "+CRS_REPL_MONITOR+" in the Subscriber node.....",true);
        // Enable value 0 disables the job on the subscriber, mirroring addPublication, which
        // enables the same job on the publisher with 1.
        updateJobStatus(CRS_REPL_MONITOR, 0,dbConn);  
        dbConn.closeConnection();
        return retValue;
    }

    /**
     * Adjusts purge thresholds for a node being removed and then drops the subscription; true only
     * for return code 0, and null or empty names give false without an exception.
     */
    public boolean dropSubscription(String publication, String subscriber)
            throws DBException {

        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
                DROPSUBSCRIPTION_SQL);
        boolean retValue = false;

        // Handle nulls

        if ((publication == null) || (publication.length() <= 0)
                || (subscriber == null) || (subscriber.length() <= 0)) {
            dbgSPCall.append(" Some required paramters where NULL or empty");
        } else {
            try{
            	 // Passes false so setPurgeThreshold chooses the larger pair of values and the
            	 // plain procedure; any failure is logged and the drop still runs.
            	 setPurgeThreshold(publication, false);
            }catch(Exception ex){
            	log.log("DB_REPLICATION_ERROR", new Object[]{ex});	
           }   
            try {
                // Exec SP and check for Errors

                logMsg("addDistributor timeout value "
                        + replicationTimeoutSec, false);
                if ((cStmt = nodeDBConn.getCallableStmt(
                        DROPSUBSCRIPTION_SQL,
                        replicationTimeoutSec)) != null) {
                    cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);
                    cStmt
                            .setString(DROPSUBSCRIPTION_SQL_PUBLICATION_INDEX,
                                    publication);
                    cStmt.setString(DROPSUBSCRIPTION_SQL_SUBSCRIBER_INDEX,
                            subscriber);
                    dbgSPCall.append(" with " + publication + "," + subscriber);

                    cStmt.execute();

                    retValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);

                }
            } catch (SQLException ex) {
                String errMsg = dbgSPCall.toString() + " FAILED";
                logMsg(errMsg, true);
                throw new DBException(errMsg, ex);
            }
        }

        logMsg(((retValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !retValue);
        return retValue;
    }

    /**
     * Returns -1 when arguments are rejected, no statement is obtained or the return code is
     * non-zero; otherwise the output BIT read as an int, 1 or 0. Callers must tell -1 apart from
     * 0.
     */
    public int doesPublicationExist(String publication) throws DBException {

        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
                DOESPUBLICATIONEXIST_SQL);
        boolean spRetValue = false;
        int retValue = -1;
        // Look for NULLS

        if ((publication == null) || (publication.length() <= 0)) {
            dbgSPCall.append(" Some required paramters where NULL or empty");
        } else {

            try {
                // Exec SP and check for Errors

                logMsg("addDistributor timeout value "
                        + replicationTimeoutSec, false);
                if ((cStmt = nodeDBConn.getCallableStmt(
                        DOESPUBLICATIONEXIST_SQL,
                        replicationTimeoutSec)) != null) {
                    cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);
                    cStmt.registerOutParameter(
                            DOESPUBLICATIONEXIST_SQL_FOUND_INDEX, Types.BIT);

                    cStmt.setString(DOESPUBLICATIONEXIST_SQL_PUBLICATION_INDEX,
                            publication);
                    dbgSPCall.append(" with " + publication + ", "
                            + "@found as output");

                    cStmt.execute();

                    spRetValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);
                    // The found flag is read only after a zero return code, so a failed procedure
                    // run cannot be mistaken for a not-found answer.
                    if (spRetValue) {
                        retValue = cStmt
                                .getInt(DOESPUBLICATIONEXIST_SQL_FOUND_INDEX);
                    }

                }
            } catch (SQLException ex) {
                String errMsg = dbgSPCall.toString() + " FAILED";
                logMsg(errMsg, true);
                throw new DBException(errMsg, ex);
            }
        }

        logMsg(((spRetValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !spRetValue);
        return retValue;

    }

    /**
     * Only the publication is checked, so a null or empty subscriber is passed to the procedure as
     * given. Returns -1, 0 or 1 in the same way as doesPublicationExist.
     */
    public int doesSubscriptionExist(String publication, String subscriber)
            throws DBException {

        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
                DOESSUBSCRIPTIONEXIST_SQL);
        boolean spRetValue = false;
        int retValue = -1;

        // Look for NULLS

        if ((publication == null) || (publication.length() <= 0)
                ) {
            dbgSPCall.append(" Some required paramters where NULL or empty");
        } else {

            // Exec SP and check for Errors
            try {

                logMsg("addDistributor timeout value "
                        + replicationTimeoutSec, false);
                if ((cStmt = nodeDBConn.getCallableStmt(
                        DOESSUBSCRIPTIONEXIST_SQL,
                        replicationTimeoutSec)) != null) {
                    cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);
                    cStmt.registerOutParameter(
                            DOESSUBSCRIPTIONEXIST_SQL_FOUND_INDEX, Types.BIT);

                    cStmt.setString(DOESSUBSCRIPTIONEXIST_SQL_PUBLICATION_INDEX,
                            publication);
                    cStmt.setString(DOESSUBSCRIPTIONEXIST_SQL_SUBSCRIBER_INDEX,
                            subscriber);
                    dbgSPCall.append(" with " + publication + "," + subscriber
                            + ", " + "@found as output");

                    cStmt.execute();

                    spRetValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);
                    if (spRetValue) {
                        retValue = cStmt
                                .getInt(DOESSUBSCRIPTIONEXIST_SQL_FOUND_INDEX);
                    }

                }
            } catch (SQLException ex) {
                String errMsg = dbgSPCall.toString() + " FAILED";
                logMsg(errMsg, true);
                throw new DBException(errMsg, ex);
            }
        }

        logMsg(((spRetValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !spRetValue);
        return retValue;

    }
    
    
    /**
     * Returns the status integer from output index 3 unchanged, or -1 when arguments are rejected
     * or the return code is non-zero; SQL failures throw DBException.
     */
    public int  getPublicationAgtStatus(String publication) throws DBException{

        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
                GETPUBLICATIONAGENTSTATUS_SQL);
        boolean spRetValue = false;
        int retValue = -1;

        // Look for NULLS

        if ((publication == null) || (publication.length() <= 0)) {
            dbgSPCall.append(" Some required paramters where NULL or empty");
        } else {

            // Exec SP and check for Errors
            try {

                logMsg("addDistributor timeout value "
                        + replicationTimeoutSec, false);
                if ((cStmt = nodeDBConn.getCallableStmt(
                        GETPUBLICATIONAGENTSTATUS_SQL,
                        replicationTimeoutSec)) != null) {
                    cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);
                    cStmt.registerOutParameter(
                            GETPUBLICATIONAGENTSTATUS_SQL_STATUS_INDEX, Types.INTEGER);

                    cStmt.setString(GETPUBLICATIONAGENTSTATUS_SQL_PUBLICATION_INDEX,
                            publication);
                    dbgSPCall.append(" with " + publication + ", "
                            + "@execution_status as output");

                    cStmt.execute();

                    spRetValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);
                    // The status output is read only after a zero return code, leaving -1 as the
                    // marker for a call that did not succeed.
                    if (spRetValue) {
                        retValue = cStmt
                                .getInt(GETPUBLICATIONAGENTSTATUS_SQL_STATUS_INDEX);
                    }

                }
            } catch (SQLException ex) {
                String errMsg = dbgSPCall.toString() + " FAILED";
                logMsg(errMsg, true);
                throw new DBException(errMsg, ex);
            }
        }

        logMsg(((spRetValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !spRetValue);
        return retValue;

    

    }
    
    
    /**
     * Only the publication is validated; the subscriber goes to index 3 as given. Returns the
     * status output, or -1 when the call did not run or did not return 0.
     */
    public int  getSubscriptionAgtStatus(String publication,String subscriber) throws DBException{

        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
                GETSUBSCRIPTIONAGENTSTATUS_SQL);
        boolean spRetValue = false;
        int retValue = -1;

        // Look for NULLS

        if ((publication == null) || (publication.length() <= 0)) {
            dbgSPCall.append(" Some required paramters where NULL or empty");
        } else {

            // Exec SP and check for Errors
            try {

                logMsg("addDistributor timeout value "
                        + replicationTimeoutSec, false);
                if ((cStmt = nodeDBConn.getCallableStmt(
                        GETSUBSCRIPTIONAGENTSTATUS_SQL,
                        replicationTimeoutSec)) != null) {
                    cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);
                    cStmt.registerOutParameter(
                            GETSUBSCRIPTIONAGENTSTATUS_SQL_STATUS_INDEX, Types.INTEGER);

                    cStmt.setString(GETSUBSCRIPTIONAGENTSTATUS_SQL_PUBLICATION_INDEX,
                            publication);
                    cStmt.setString(GETSUBSCRIPTIONAGENTSTATUS_SQL_SUBSCRIBER_INDEX,
                            subscriber);
                    dbgSPCall.append(" with " + publication + "," + subscriber
                            + ", @execution_status as output");

                    cStmt.execute();

                    spRetValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);
                    if (spRetValue) {
                        retValue = cStmt
                                .getInt(GETSUBSCRIPTIONAGENTSTATUS_SQL_STATUS_INDEX);
                    }

                }
            } catch (SQLException ex) {
                String errMsg = dbgSPCall.toString() + " FAILED";
                logMsg(errMsg, true);
                throw new DBException(errMsg, ex);
            }
        }

        logMsg(((spRetValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !spRetValue);
        return retValue;

    
    
        
    }

    /**
     * Returns the current debug flag as 1 or 0 read from the output BIT, or -1 when arguments are
     * rejected or the return code is non-zero.
     */
    public int getPublicationSnpAgtDebug(String publication) throws DBException{

        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
              GETPUBLICATIONSNPAGTDEBUG_SQL);
        boolean spRetValue = false;
        int retValue = -1;

        // Look for NULLS

        if ((publication == null) || (publication.length() <= 0)) {
            dbgSPCall.append(" Some required paramters where NULL or empty");
        } else {

            // Exec SP and check for Errors
            try {

                logMsg("addDistributor timeout value "
                        + replicationTimeoutSec, false);
                if ((cStmt = nodeDBConn.getCallableStmt(
                        GETPUBLICATIONSNPAGTDEBUG_SQL,
                        replicationTimeoutSec)) != null) {
                    cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);
                    cStmt.registerOutParameter(
                            GETPUBLICATIONSNPAGTDEBUG_SQL_ENABLE_INDEX, Types.BIT);

                    cStmt.setString(GETPUBLICATIONSNPAGTDEBUG_SQL_PUBLICATION_INDEX,
                            publication);
                    dbgSPCall.append(" with " + publication + ", "
                            + "@enable as output");

                    cStmt.execute();

                    spRetValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);
                    if (spRetValue) {
                        retValue = cStmt
                                .getInt(GETPUBLICATIONSNPAGTDEBUG_SQL_ENABLE_INDEX);
                    }

                }
            } catch (SQLException ex) {
                String errMsg = dbgSPCall.toString() + " FAILED";
                logMsg(errMsg, true);
                throw new DBException(errMsg, ex);
            }
        }

        logMsg(((spRetValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !spRetValue);
        return retValue;

        
    }
    
    /**
     * Binds the flag as a boolean input and returns true only when the procedure returns 0; a null
     * or empty publication gives false without a call.
     */
    public boolean setPublicationSnpAgtDebug(String publication, boolean enable)
            throws DBException {

        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
                SETPUBLICATIONSNPAGTDEBUG_SQL);
        boolean retValue = false;

        // Look for NULLS

        if ((publication == null) || (publication.length() <= 0)) {
            dbgSPCall.append(" Some required paramters where NULL or empty");
        } else {

            // Exec SP and check for Errors
            try {

                logMsg("addDistributor timeout value "
                        + replicationTimeoutSec, false);
                if ((cStmt = nodeDBConn.getCallableStmt(
                        SETPUBLICATIONSNPAGTDEBUG_SQL,
                        replicationTimeoutSec)) != null) {
                    cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);

                    cStmt.setString(SETPUBLICATIONSNPAGTDEBUG_SQL_PUBLICATION_INDEX,
                            publication);
                    cStmt.setBoolean(SETPUBLICATIONSNPAGTDEBUG_SQL_ENABLE_INDEX, enable);
                    dbgSPCall.append(" with " + publication + ","
                            + enable);

                    cStmt.execute();

                    retValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);

                }
            } catch (SQLException ex) {
                String errMsg = dbgSPCall.toString() + " FAILED";
                logMsg(errMsg, true);
                throw new DBException(errMsg, ex);
            }
        }

        logMsg(((retValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !retValue);
        return retValue;

    
    }
    
    /**
     * Needs both names non-empty; the flag is bound as a boolean at index 4 and success is a zero
     * return code.
     */
    public boolean setSubscriptionDebug(String publication, String subscriber, boolean enable)
            throws DBException {

        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
                  SETSUBSCRIPTIONDEBUG_SQL);
        boolean retValue = false;

        // Look for NULLS

        if ((publication == null) || (publication.length() <= 0)||(subscriber == null) || (subscriber.length() <= 0)) {
            dbgSPCall.append(" Some required paramters where NULL or empty");
        } else {

            // Exec SP and check for Errors
            try {

                logMsg("addDistributor timeout value "
                        + replicationTimeoutSec, false);
                if ((cStmt = nodeDBConn.getCallableStmt(
                        SETSUBSCRIPTIONDEBUG_SQL,
                        replicationTimeoutSec)) != null) {
                    cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);

                    cStmt.setString(SETSUBSCRIPTIONDEBUG_SQL_PUBLICATION_INDEX,
                            publication);
                    cStmt.setString(SETSUBSCRIPTIONDEBUG_SQL_SUBSCRIBER_INDEX, subscriber);
                    cStmt.setBoolean(SETSUBSCRIPTIONDEBUG_SQL_ENABLE_INDEX, enable);
                    dbgSPCall.append(" with " + publication + ","
                            + subscriber+","+enable);

                    cStmt.execute();

                    retValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);

                }
            } catch (SQLException ex) {
                String errMsg = dbgSPCall.toString() + " FAILED";
                logMsg(errMsg, true);
                throw new DBException(errMsg, ex);
            }
        }

        logMsg(((retValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !retValue);
        return retValue;    
    
    }
  
    public boolean reInitSubscription(String publication, String subscriber)
            throws DBException {


            // Short form: uploadFirst false is not bound, because defaults are requested and the
            // procedure receives NULL.
            return reInitSubscription(publication, subscriber, false, true);
    }

    /**
     * Both names are required. The optional upload-first flag is bound as a boolean or sent as a
     * NULL BIT, and true comes back only for a zero return code.
     */
    public boolean reInitSubscription(String publication, String subscriber,boolean uploadFirst,boolean useSPParamDefaultValues)
            throws DBException {

        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
                REINITSUBSCRIPTION_SQL);
        boolean retValue = false;

        // Handle nulls

        if ((publication == null) || (publication.length() <= 0)||(subscriber == null) || (subscriber.length() <= 0)) {
            dbgSPCall.append(" Some required paramters where NULL or empty");
        } else {


                try {
                // Exec SP and check for Errors


                    logMsg("addDistributor timeout value "
                        + replicationTimeoutSec, false);
                if ((cStmt = nodeDBConn.getCallableStmt(
                        REINITSUBSCRIPTION_SQL,
                        replicationTimeoutSec)) != null) {
                        cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);
                    cStmt.setString(REINITSUBSCRIPTION_SQL_PUBLICATION_INDEX,
                            publication);
                        cStmt.setString(REINITSUBSCRIPTION_SQL_SUBSCRIBER_INDEX, subscriber);
                        dbgSPCall.append(" with " + publication + ","
                                + subscriber);

                    if (!useSPParamDefaultValues) {

                        cStmt
                                .setBoolean(REINITSUBSCRIPTION_SQL_UPLOADFIRST_WDEFAULT_INDEX,uploadFirst);
                         dbgSPCall.append("," + uploadFirst);

                    } else {

                        cStmt
                                .setNull(REINITSUBSCRIPTION_SQL_UPLOADFIRST_WDEFAULT_INDEX,Types.BIT);
                        dbgSPCall.append(",NULL");

                    }

                    cStmt.execute();

                        retValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);

                    }
                } catch (SQLException ex) {
                    String errMsg = dbgSPCall.toString() + " FAILED";
                    logMsg(errMsg, true);
                    throw new DBException(errMsg, ex);
                }
        }

        logMsg(((retValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !retValue);
        return retValue;


    }


    public String getSubscriptionHistory(String publication,String subscriber,boolean includeErrs) throws DBException{
        // Passing a null formatter makes the private worker use
        // ResultSetFormatter.defaultFormatResultSet.
        return getSubscriptionHistory(  publication,  subscriber,  includeErrs,  null);
    }
    /**
     * Maps the boolean onto a history selector: true picks ALL, which sends a NULL errorsOnly
     * flag, while false picks NONERRORSONLY, which sends false.
     */
    public String getSubscriptionHistory(String publication,String subscriber,boolean includeErrs,ResultSetFormatter histFormatter) throws DBException{
            
            int histType;
            if(includeErrs){
                histType=GETSUBSCRIPTIONHISTORY_HISTORYTYPE_ALL;
            }else {
                histType=GETSUBSCRIPTIONHISTORY_HISTORYTYPE_NONERRORSONLY;
            }
       return getSubscriptionHistory(  publication,  subscriber,  histType,  histFormatter);

    }       

    public String getSubscriptionErrors(String publication,String subscriber) throws DBException{
        // Null formatter here also falls back to the default formatter in the worker.
        return getSubscriptionErrors(  publication,  subscriber,  null);
             
    }
    public String getSubscriptionErrors(String publication,String subscriber,ResultSetFormatter histFormatter) throws DBException{
       // Uses the ERRORSONLY selector, so the worker binds errorsOnly as true.
       return getSubscriptionHistory(  publication,  subscriber,  GETSUBSCRIPTIONHISTORY_HISTORYTYPE_ERRORSONLY,  histFormatter);

    }


    /**
     * Returns the formatted history text, or "FAILED TO OBTAIN HISTORY" when arguments are
     * rejected or no statement is obtained. The return code registered at index 1 is never
     * checked, so success here only means a result set was read and formatted.
     */
    private String getSubscriptionHistory(String publication,String subscriber,int historyType,ResultSetFormatter histFormatter) throws DBException{
         
        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
                    GETSUBSCRIPTIONHISTORY_SQL);
        String retValue = "FAILED TO OBTAIN HISTORY";
        ResultSet history = null;
        boolean spRetValue = false;

        // Handle nulls

        if ((publication == null) || (publication.length() <= 0)||(subscriber == null) || (subscriber.length() <= 0)) {
            dbgSPCall.append(" Some required paramters where NULL or empty");
        } else {


                try {
                // Exec SP and check for Errors


                    logMsg("addDistributor timeout value "
                        + replicationTimeoutSec, false);
                if ((cStmt = nodeDBConn.getCallableStmt(
                        GETSUBSCRIPTIONHISTORY_SQL,
                        replicationTimeoutSec)) != null) {
                    cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);
                    cStmt.setString(GETSUBSCRIPTIONHISTORY_SQL_PUBLICATION_INDEX,
                            publication);
                    cStmt.setString(GETSUBSCRIPTIONHISTORY_SQL_SUBSCRIBER_INDEX, subscriber);
                    dbgSPCall.append(" with " + publication + ","
                                + subscriber+", errorsOnly");

                    // Worked mapping: ERRORSONLY binds true, NONERRORSONLY binds false, and any
                    // other selector, including ALL, falls to the NULL branch.
                    if (historyType==GETSUBSCRIPTIONHISTORY_HISTORYTYPE_ERRORSONLY) {
                        cStmt
                                .setBoolean(GETSUBSCRIPTIONHISTORY_SQL_ERRORSONLY_WDEFAULT_INDEX,true);
                         dbgSPCall.append(" , errorsOnly = 1");

                    } else if(historyType==GETSUBSCRIPTIONHISTORY_HISTORYTYPE_NONERRORSONLY) {
                        cStmt.setBoolean(GETSUBSCRIPTIONHISTORY_SQL_ERRORSONLY_WDEFAULT_INDEX,false);
                        dbgSPCall.append(" , errorsOnly = 0");

                    }else{
                        cStmt.setNull(GETSUBSCRIPTIONHISTORY_SQL_ERRORSONLY_WDEFAULT_INDEX,Types.BIT);
                        dbgSPCall.append(" , errorsOnly = NULL");
                    }

                    cStmt.execute();

                    
                        // Reads the current result of the call, that is the rows the procedure
                        // returns, and hands them to the formatter.
                        history=cStmt.getResultSet() ;
                        
                               // A caller-supplied formatter replaces the static default
                               // formatting.
                               if (histFormatter==null) {
                                retValue =   ResultSetFormatter.defaultFormatResultSet(history);
                               }
                               else {
                                   retValue = histFormatter.formatResultSet(history);
                               }

                        spRetValue=true;
                 }
                } catch (SQLException ex) {
                    String errMsg = dbgSPCall.toString() + " FAILED";
                    logMsg(errMsg, true);
                    throw new DBException(errMsg, ex);
                }
        }

        logMsg(((spRetValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !spRetValue);
        return retValue;        


    
    
        
    }

     /**
      * Returns the subscription's debug flag as 1 or 0 from the output BIT, or -1 when either name
      * is missing or the return code is non-zero.
      */
     public int getSubscriptionDebug(String publication,String subscriber) throws DBException{

        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
                GETSUBSCRIPTIONDEBUG_SQL);
        boolean spRetValue = false;
        int retValue = -1;

        // Look for NULLS

        if ((publication == null) || (publication.length() <= 0)||(subscriber == null) || (subscriber.length() <= 0)) {
            dbgSPCall.append(" Some required paramters where NULL or empty");
        } else {

            // Exec SP and check for Errors
            try {

                logMsg("addDistributor timeout value "
                        + replicationTimeoutSec, false);
                if ((cStmt = nodeDBConn.getCallableStmt(
                        GETSUBSCRIPTIONDEBUG_SQL,
                        replicationTimeoutSec)) != null) {
                    cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);
                    cStmt.registerOutParameter(
                            GETSUBSCRIPTIONDEBUG_SQL_ENABLE_INDEX, Types.BIT);

                    cStmt.setString(GETSUBSCRIPTIONDEBUG_SQL_PUBLICATION_INDEX,
                            publication);
                    cStmt.setString(GETSUBSCRIPTIONDEBUG_SQL_SUBSCRIBER_INDEX,
                            subscriber);
                    dbgSPCall.append(" with " + publication + "," + subscriber
                            + ", @enable as output");

                    cStmt.execute();

                    spRetValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);
                    if (spRetValue) {
                        retValue = cStmt
                                .getInt(GETSUBSCRIPTIONDEBUG_SQL_ENABLE_INDEX);
                    }

                }
            } catch (SQLException ex) {
                String errMsg = dbgSPCall.toString() + " FAILED";
                logMsg(errMsg, true);
                throw new DBException(errMsg, ex);
            }
        }

        logMsg(((spRetValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !spRetValue);
        return retValue;

    
    }
    
    public String getPublicationSnpAgtHistory(String publication,boolean includeErrs) throws DBException{
        // Null formatter selects the default formatting in the worker below.
        return getPublicationSnpAgtHistory(  publication,  includeErrs,  null);
    }   
    /**
     * true maps to the ALL selector, which sends a NULL errorsOnly flag, and false to
     * NONERRORSONLY, which sends false.
     */
    public String getPublicationSnpAgtHistory(String publication,boolean includeErrs,ResultSetFormatter histFormatter) throws DBException{
            
            int histType;
            if(includeErrs){
                histType=GETPUBLICATIONSNPAGTHISTORY_HISTORYTYPE_ALL;
            }else {
                histType=GETPUBLICATIONSNPAGTHISTORY_HISTORYTYPE_NONERRORSONLY;
            }
       return getPublicationSnpAgtHistory(  publication,  histType,  histFormatter);

    }       
    
    public String getPublicationSnpAgtErrors(String publication) throws DBException{
        return getPublicationSnpAgtErrors(  publication,  null);
             
    }
    public String getPublicationSnpAgtErrors(String publication,ResultSetFormatter histFormatter) throws DBException{
       // The ERRORSONLY selector makes the worker bind errorsOnly as true.
       return getPublicationSnpAgtHistory(  publication,  GETPUBLICATIONSNPAGTHISTORY_HISTORYTYPE_ERRORSONLY,  histFormatter);

    }

    /**
     * Mirrors the subscription history worker for a publication alone: the selector is mapped to
     * the flag at index 3, the return code is not checked, and "FAILED TO OBTAIN HISTORY" comes
     * back when the call does not run.
     */
    private String getPublicationSnpAgtHistory(String publication,int historyType,ResultSetFormatter histFormatter) throws DBException{

        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
                    GETPUBLICATIONSNPAGTHISTORY_SQL);
        String retValue = "FAILED TO OBTAIN HISTORY";
        ResultSet history = null;
        boolean spRetValue = false;

        // Handle nulls

        if ((publication == null) || (publication.length() <= 0)) {
            dbgSPCall.append(" Some required paramters where NULL or empty");
        } else {


                try {
                // Exec SP and check for Errors


                    logMsg("addDistributor timeout value "
                        + replicationTimeoutSec, false);
                if ((cStmt = nodeDBConn.getCallableStmt(
                        GETPUBLICATIONSNPAGTHISTORY_SQL,
                        replicationTimeoutSec)) != null) {
                    cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);
                    cStmt
                            .setString(GETPUBLICATIONSNPAGTHISTORY_SQL_PUBLICATION_INDEX,
                                    publication);
                    dbgSPCall.append(" with " + publication + ","
                              );

                    // Any selector other than ERRORSONLY or NONERRORSONLY, ALL included, sends
                    // NULL.
                    if (historyType==GETPUBLICATIONSNPAGTHISTORY_HISTORYTYPE_ERRORSONLY) {
                        cStmt
                                .setBoolean(GETPUBLICATIONSNPAGTHISTORY_SQL_ERRORSONLY_WDEFAULT_INDEX,true);
                         dbgSPCall.append(" , errorsOnly = 1");

                    } else if(historyType==GETPUBLICATIONSNPAGTHISTORY_HISTORYTYPE_NONERRORSONLY) {
                        cStmt.setBoolean(GETPUBLICATIONSNPAGTHISTORY_SQL_ERRORSONLY_WDEFAULT_INDEX,false);
                        dbgSPCall.append(" , errorsOnly = 0");

                    }else{
                        cStmt.setNull(GETPUBLICATIONSNPAGTHISTORY_SQL_ERRORSONLY_WDEFAULT_INDEX,Types.BIT);
                        dbgSPCall.append(" , errorsOnly = NULL");
                    }

                    cStmt.execute();

                    
                        // Only the current result of the call is formatted.
                        history=cStmt.getResultSet() ;
                        
                               if (histFormatter==null) {
                                retValue =   ResultSetFormatter.defaultFormatResultSet(history);
                               }
                               else {
                                   retValue = histFormatter.formatResultSet(history);
                               }

                        spRetValue=true;
                 }
                } catch (SQLException ex) {
                    String errMsg = dbgSPCall.toString() + " FAILED";
                    logMsg(errMsg, true);
                    throw new DBException(errMsg, ex);
                }
        }

        logMsg(((spRetValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !spRetValue);
        return retValue;        


    
    
        
    }


    public String getPublicationSubscriptions(String publication)throws DBException{
        // Null formatter gives the default formatting in the two-argument form.
        return getPublicationSubscriptions(  publication, null);
    }
    /**
     * Drops the publication first and then runs the subscriber clean-up. dropPublication's boolean
     * is ignored, but a DBException from it ends this method before the clean-up call.
     */
    protected boolean extraCleanSubscriber(String publication)throws DBException {
        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
                EXTRACLEANSUBSCRIBER_SQL);
        boolean retValue = false;

        // Look for NULLS

        if ((publication == null) || (publication.length() <= 0)) {
            dbgSPCall.append(" Some required paramters where NULL or empty");
        } else {

            // The publication must be gone before the clean-up procedure runs; a deadlock during
            // the drop is retried once inside dropPublication.
            dropPublication(publication);
            try {

                logMsg("addDistributor timeout value "
                        + replicationTimeoutSec, false);
                if ((cStmt = nodeDBConn.getCallableStmt(
                        EXTRACLEANSUBSCRIBER_SQL,
                        replicationTimeoutSec)) != null) {
                    cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);

                    cStmt
                            .setString(EXTRACLEANSUBSCRIBER_SQL_PUBLICATION_INDEX,publication);
                    dbgSPCall.append(" with " + publication );

                    cStmt.execute();

                    // The result reflects only the clean-up call, not whether the drop succeeded.
                    retValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);

                }
            } catch (SQLException ex) {
                String errMsg = dbgSPCall.toString() + " FAILED";
                logMsg(errMsg, true);
                throw new DBException(errMsg, ex);
            }
        }

        logMsg(((retValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !retValue);
        return retValue;

    }
    
    /**
     * Returns the formatted subscription rows, or "FAILED TO OBTAIN LIST OF SUBSCRIPTIONS" when
     * the publication is missing or no statement is obtained; as with the history calls, the
     * return code is not checked.
     */
    public String getPublicationSubscriptions(String publication,ResultSetFormatter listFormatter) throws DBException{

        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
                 GETPUBLICATIONSUBSCRIPTIONS_SQL);
        String retValue = "FAILED TO OBTAIN LIST OF SUBSCRIPTIONS";
        ResultSet subscriptionsList = null;
        boolean spRetValue = false;

        // Handle nulls

        if ((publication == null) || (publication.length() <= 0)) {
            dbgSPCall.append(" Some required paramters where NULL or empty");
        } else {


                try {
                // Exec SP and check for Errors


                    logMsg("addDistributor timeout value "
                        + replicationTimeoutSec, false);
                if ((cStmt = nodeDBConn.getCallableStmt(
                        GETPUBLICATIONSUBSCRIPTIONS_SQL,
                        replicationTimeoutSec)) != null) {
                    cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);
                    cStmt
                            .setString(GETPUBLICATIONSUBSCRIPTIONS_SQL_PUBLICATION_INDEX,
                                    publication);

                    dbgSPCall.append(" with " + publication );

                    cStmt.execute();

                    
                        // The rows come from the call's current result, which is formatted with
                        // the caller's formatter or the default one.
                        subscriptionsList=cStmt.getResultSet() ;
                               if (listFormatter==null) {
                                retValue =   ResultSetFormatter.defaultFormatResultSet(subscriptionsList);
                               }
                               else {
                                   retValue = listFormatter.formatResultSet(subscriptionsList);
                               }

                        spRetValue=true;
                 }
                } catch (SQLException ex) {
                    String errMsg = dbgSPCall.toString() + " FAILED";
                    logMsg(errMsg, true);
                    throw new DBException(errMsg, ex);
                }
        }

        logMsg(((spRetValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !spRetValue);
        return retValue;        


        
    
    }


    public int isSnapShotReady(String publication)throws DBException{
        // Short form: the wait time 0 is ignored because defaults are requested, and NULL goes to
        // the wait slot.
        return isSnapShotReady(publication,0,true);
    }

    /**
     * Returns 1 or 0 from the output BIT at index 4, or -1 when the publication is missing or the
     * return code is non-zero. maxWaitTimeWD is bound as an int only when defaults are not
     * requested.
     */
    public int isSnapShotReady(String publication,int maxWaitTimeWD,boolean useSPParamDefaultValues)throws DBException{
         
        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
               ISSNAPSHOTREADY_SQL);
        boolean spRetValue = false;
        int retValue = -1;

        // Look for NULLS

        if ((publication == null) || (publication.length() <= 0)) {
            dbgSPCall.append(" Some required paramters where NULL or empty");
        } else {

            // Exec SP and check for Errors
            try {

                logMsg("addDistributor timeout value "
                        + replicationTimeoutSec, false);
                if ((cStmt = nodeDBConn.getCallableStmt(
                        ISSNAPSHOTREADY_SQL,
                        replicationTimeoutSec)) != null) {
                    cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);
                    cStmt.registerOutParameter(
                            ISSNAPSHOTREADY_SQL_ISREADY_INDEX, Types.BIT);

                    cStmt.setString(ISSNAPSHOTREADY_SQL_PUBLICATION_INDEX,
                            publication);
                    dbgSPCall.append(" with " + publication);

                    if (!useSPParamDefaultValues) {

                        cStmt.setInt(ISSNAPSHOTREADY_SQL_MAXWAITINSEC_WDEFAULT_INDEX,maxWaitTimeWD);
                        dbgSPCall.append("," +maxWaitTimeWD);

                    } else {

                        cStmt.setNull(ISSNAPSHOTREADY_SQL_MAXWAITINSEC_WDEFAULT_INDEX,Types.INTEGER);
                        dbgSPCall.append(",NULL");

                    }
                    // The output slot is noted in the debug string after the optional wait value
                    // so the logged text follows the parameter order.
                    dbgSPCall.append(","+"@isReady as output");
                    cStmt.execute();

                    spRetValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);
                    if (spRetValue) {
                        retValue = cStmt
                                .getInt(ISSNAPSHOTREADY_SQL_ISREADY_INDEX);
                    }

                }
            } catch (SQLException ex) {
                String errMsg = dbgSPCall.toString() + " FAILED";
                logMsg(errMsg, true);
                throw new DBException(errMsg, ex);
            }
        }

        logMsg(((spRetValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !spRetValue);
        return retValue;

    
    }

    public boolean startStopReplication(String publication,String subscriber,int startStop)throws DBException{

        // Short form: wait time 0 is ignored and the wait slot gets NULL because defaults are
        // requested.
        return startStopReplication(  publication,  subscriber,  startStop,0,true);
    }

    
    /**
     * Both names are required and startStop must be 0, 1 or 2; any other value is treated like a
     * missing argument. For example startStop 3 returns false without calling the procedure and
     * without an exception.
     */
    public boolean startStopReplication(String publication,String subscriber,int startStop,int maxWaitTimeWD,boolean useSPParamDefaultValues)throws DBException{
        
        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
                STOPSTARTREPLICATION_SQL);
        boolean retValue = false;

        // Handle nulls

        if ((publication == null) || (publication.length() <= 0)||(subscriber == null) || (subscriber.length() <= 0)||((startStop!=0)&&(startStop!=1)&&(startStop!=2))) {
            dbgSPCall.append(" Some required paramters where NULL or empty");
        } else {


                try {
                // Exec SP and check for Errors


                    logMsg("addDistributor timeout value "
                        + replicationTimeoutSec, false);
                if ((cStmt = nodeDBConn.getCallableStmt(
                        STOPSTARTREPLICATION_SQL,
                        replicationTimeoutSec)) != null) {
                    cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);
                    cStmt.setString(STOPSTARTREPLICATION_SQL_PUBLICATION_INDEX,
                            publication);
                    cStmt.setString(STOPSTARTREPLICATION_SQL_SUBSCRIBER_INDEX, subscriber);
                    cStmt.setInt(STOPSTARTREPLICATION_SQL_STOPSTART_INDEX, startStop);
                    dbgSPCall.append(" with " + publication + ","
                                + subscriber+","+startStop);

                    // The wait limit is bound as an int only when the caller opts out of defaults;
                    // otherwise a NULL INTEGER goes to that slot.
                    if (!useSPParamDefaultValues) {
                         cStmt.setInt(STOPSTARTREPLICATION_SQL_MAXWAITINSEC_WDEFAULT_INDEX,maxWaitTimeWD);
                         dbgSPCall.append("," +maxWaitTimeWD);

                    } else {

                        cStmt
                                .setNull(STOPSTARTREPLICATION_SQL_MAXWAITINSEC_WDEFAULT_INDEX,Types.INTEGER);
                         dbgSPCall.append(",NULL");

                    }

                    cStmt.execute();

                    retValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);

                }
                } catch (SQLException ex) {
                    String errMsg = dbgSPCall.toString() + " FAILED";
                    logMsg(errMsg, true);
                    throw new DBException(errMsg, ex);
                }
        }

        logMsg(((retValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !retValue);
            return retValue;

    }

    /**
     * Same selector check as startStopReplication, 0, 1 or 2, but for the publication alone; an
     * out-of-range selector or missing publication gives false without a call.
     */
    public boolean startStopInitReplication(String publication,int startStop)throws DBException{        
        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
                STOPSTARTINITREPLICATION_SQL);
        boolean retValue = false;

        // Handle nulls

        if ((publication == null) || (publication.length() <= 0)||((startStop!=0)&&(startStop!=1)&&(startStop!=2))) {
            dbgSPCall.append(" Some required paramters where NULL or empty");
        } else {


                try {
                // Exec SP and check for Errors


                    logMsg("addDistributor timeout value "
                        + replicationTimeoutSec, false);
                if ((cStmt = nodeDBConn.getCallableStmt(
                        STOPSTARTINITREPLICATION_SQL,
                        replicationTimeoutSec)) != null) {
                    cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);
                    cStmt.setString(STOPSTARTINITREPLICATION_SQL_PUBLICATION_INDEX,
                            publication);
                    cStmt.setInt(STOPSTARTINITREPLICATION_SQL_STOPSTART_INDEX, startStop);
                    dbgSPCall.append(" with " + publication + ","
                                +startStop);

                    cStmt.execute();

                    retValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);

                }
                } catch (SQLException ex) {
                    String errMsg = dbgSPCall.toString() + " FAILED";
                    logMsg(errMsg, true);
                    throw new DBException(errMsg, ex);
                }
        }

        logMsg(((retValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !retValue);
            return retValue;

    
    
    
        
    
    }
    public boolean doNonTrivialReplSchemaChange(String publication,String DBChgSchemaSQLFile,int authenticationMode)throws DBException {
        
        // Uses the node connection's own user id and password for the schema change call.
        return doNonTrivialReplSchemaChange(  publication,  DBChgSchemaSQLFile,  authenticationMode, nodeDBConn.getUid(),
                nodeDBConn.getPwd());
    
    
    }
    public boolean doNonTrivialReplSchemaChange(String publication,String DBChgSchemaSQLFile,int authenticationMode,String id,String pwd)throws DBException   {
        
        // Requests defaults, so the encryption flag false is not bound and the slot gets NULL.
        return doNonTrivialReplSchemaChange( publication,  DBChgSchemaSQLFile,  authenticationMode, id, pwd,false,true);
    
    
    }
    
    /**
     * Requires publication, schema file name and id to be non-empty and the password non-null.
     * Binds them with the authentication mode and returns true only for a zero return code; SQL
     * failures throw DBException.
     */
    public boolean doNonTrivialReplSchemaChange(String publication,String DBChgSchemaSQLFile,int authenticationMode,String id,String pwd,boolean encryptedPwdWD,boolean useSPParamDefaultValues)throws DBException{

        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
                DONONTRIVIALREPLSCHEMACHG_SQL);
        boolean retValue = false;

        // Handle nulls

        if ((publication == null) || (publication.length() <= 0)||(DBChgSchemaSQLFile == null) || (DBChgSchemaSQLFile.length() <= 0)||(id == null) || (id.length() <= 0)||(pwd==null)) {
            dbgSPCall.append(" Some required paramters where NULL or empty");
        } else {


                try {
                // Exec SP and check for Errors


                    logMsg("addDistributor timeout value "
                        + replicationTimeoutSec, false);
                if ((cStmt = nodeDBConn.getCallableStmt(
                        DONONTRIVIALREPLSCHEMACHG_SQL,
                        replicationTimeoutSec)) != null) {
                    cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);
                    cStmt.setString(DONONTRIVIALREPLSCHEMACHG_SQL_PUBLICATION_INDEX,
                            publication);
                    cStmt.setString(DONONTRIVIALREPLSCHEMACHG_SQL_DBCHGSCHEMASQLFILE_INDEX, DBChgSchemaSQLFile);
                    cStmt.setInt(DONONTRIVIALREPLSCHEMACHG_SQL_AUTHENTICATIONMODE_INDEX, authenticationMode);
                    cStmt.setString(DONONTRIVIALREPLSCHEMACHG_SQL_ID_INDEX, id);
                    cStmt.setString(DONONTRIVIALREPLSCHEMACHG_SQL_PWD_INDEX, pwd);
                    // The schema file name, mode and id are logged in clear and the password as
                    // *****.
                    dbgSPCall.append(" with " + publication + ","
                                + DBChgSchemaSQLFile+","+authenticationMode+","+id+",*****");

                    if (!useSPParamDefaultValues) {
                         cStmt.setBoolean(DONONTRIVIALREPLSCHEMACHG_SQL_ECRYPTEDWD_WDEFAULT_INDEX,encryptedPwdWD);
                         dbgSPCall.append("," +encryptedPwdWD);

                    } else {

                        cStmt
                                .setNull(DONONTRIVIALREPLSCHEMACHG_SQL_ECRYPTEDWD_WDEFAULT_INDEX,Types.BIT);
                         dbgSPCall.append(",NULL");

                    }

                    cStmt.execute();

                    retValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);

                }
                } catch (SQLException ex) {
                    String errMsg = dbgSPCall.toString() + " FAILED";
                    logMsg(errMsg, true);
                    throw new DBException(errMsg, ex);
                }
        }

        logMsg(((retValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !retValue);
            return retValue;
    }

    /**
     * Writes only when DEBUG is enabled; isError merely adds an "Error:" prefix, still at debug
     * level. The message appends nodeDBConn.toString(), so the field must be set whenever debug
     * logging is on.
     */
    private void logMsg(String msg, boolean isError) {
        if (log.isEnabled(DEBUG)) {
            log.debug(((isError) ? "Error:" : "") + msg + " ON DBConnection ["
                    + nodeDBConn.toString() + "]");
        }
    }
    
    /**
     * Reads the timeout property and, when it holds a non-empty value, parses it as whole seconds:
     * "3600" gives 3600. A missing or empty value leaves the shared timeout unchanged, possibly as
     * set by an earlier instance.
     */
    private void readRegistry() {
        
        try {
            
            Properties prop = Config.getProperties(REPLICATION_PUBLISHER_TIMEOUT_REG_KEY);
            String timeoutsec = prop.getProperty(REPLICATION_PUBLISHER_TIMEOUT_ATTRIBUTE);
            
            logMsg("timeoutsec value from registry " +timeoutsec,false);
            
            if (timeoutsec != null && timeoutsec.length() > 0) {
                
                replicationTimeoutSec = Integer.valueOf(timeoutsec).intValue();            
                logMsg("REPLICATION_TIMEOUT_SEC values after reading from registry" + replicationTimeoutSec,false);
            }
            
        }
        catch (Exception excep) {
            
            logMsg(" Exception while reading REPLICATION_TIMEOUT from registry " + excep.getMessage(),true);
            replicationTimeoutSec = 7200;
            
        }
        
        
        
    }
    
    /**
    Set the maximum size of the CRA Logging Database and set the threshold size to purge the database.
    
    @param dbnode_beingadded Boolean value to indicate if we are adding the database node to the replication subscription list or not.

    */
	private void setPurgeThreshold(String publication, boolean dbnode_beingadded) throws Exception{       

        if (log != null){
            log.log("Attempt to setPurgeThreshold ON DBConnection ["
                    + nodeDBConn.toString() + "]"+ "with dbnodebeing added: "+dbnode_beingadded);
        }
        // Only the publication named "cra_hist_pub" gets thresholds set; any other name returns
        // here before a connection is opened.
        if(!publication.equals("cra_hist_pub")){
        	return;
        }
        // Values for a node being removed; when adding, the next block switches to 65 and 55 and
        // to the wrapper procedure.
        int  maxdbsize  = 80;
        int  dbsize = 70;
        String sql_stmt = "{call setPurgeThreshold(?,?)}";
        CallableStatement cStmt = null;
        	
		if(true == dbnode_beingadded){
			
			 maxdbsize  = 65;
			 dbsize = 55;
			 sql_stmt = "{call setPurgeThresholdWrapper(?,?)}";
		}
		// Connects to db_cra on the local cluster node's computer, not on the replication node
		// held in nodeDBConn.
		DBConnection localNodeDB = new DBConnection(Cluster.getCluster().getLocalNode().getComputerName(),"","","db_cra",(byte) 3);
		// Any exception from here on propagates to the caller, after the connection, and with it
		// the statement, is closed. Both callers catch the exception, log it and go on with the
		// subscription change.
		try {
			cStmt = localNodeDB.getCallableStmt(sql_stmt,
					replicationTimeoutSec);
			// dbsize goes to position 1 and maxdbsize to position 2, so removal sends 70 then 80
			// and adding sends 55 then 65.
			cStmt.setInt(1,  dbsize); 
			cStmt.setInt(2, maxdbsize);
			cStmt.execute();
			cStmt.close();
		} finally {
			localNodeDB.closeConnection();
		}
        // Reached only when the procedure ran without an exception, since any failure above has
        // already left the method.
        if (log != null){
            log.log("Attempt to setPurgeThreshold ON DBConnection ["
                    + nodeDBConn.toString() + "]"+ "with dbnodebeing added: "+dbnode_beingadded+" is Successful.");
        }
        
		
		return;
    }
	
	/**
	 * Returns the retention value from output index 3, or -1 when the publication is missing or
	 * the return code is non-zero; SQL failures throw DBException. The debug string carries no
	 * arguments.
	 */
	public int getRetentionPeriod(String publication) throws DBException {

        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
                GET_RETENTION_PERIOD_VALUE_SQL);
        boolean retValue = false;
        int retentionValue = -1;
      
      // Look for NULLS

        if ((publication == null) || (publication.length() <= 0)){
            dbgSPCall.append(" Some required paramters where NULL or empty");
        } else {

            try {
                // Exec SP and check for Errors
                logMsg("getRetentionPeriod timeout value "
                        + replicationTimeoutSec, false);
                if ((cStmt = nodeDBConn.getCallableStmt(
                       
                        GET_RETENTION_PERIOD_VALUE_SQL,
                        replicationTimeoutSec)) != null) {
                    
                    cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);                      
					cStmt.setString(GET_RETENTION_PERIOD_VALUE_SQL_PUBLICATION_INDEX,publication);
                    cStmt.registerOutParameter(GET_RETENTION_PERIOD_VALUE_SQL_RETENTION_INDEX, Types.INTEGER);
                    
                    
                    cStmt.execute();

                    retValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);
                    // The value is read only after a zero return code; the message on the next
                    // line after this block is logged in both cases.
                    if (retValue) {
                      					
						retentionValue = cStmt.getInt(GET_RETENTION_PERIOD_VALUE_SQL_RETENTION_INDEX);
						logMsg("Retention value is true" + retValue, false);
					}
					logMsg("Retention value is false" + retValue, false);
                    

                }
            } catch (SQLException ex) {
                String errMsg = dbgSPCall.toString() + " FAILED";
                logMsg(errMsg, true);
                throw new DBException(errMsg, ex);
            }   

        }

        logMsg(((retValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !retValue);
       
        return retentionValue;

    }
	
	/**
	 * Sends the integer as decimal text, so 30 is bound as "30". Returns true only for a zero
	 * return code; a null or empty publication gives false without a call.
	 */
	public boolean setRetentionPeriod(String publication, int retentionValue) throws DBException {

        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(
                SET_RETENTION_PERIOD_VALUE_SQL);
        boolean retValue = false;
       
        // Integer.toString never adds spaces, so trim leaves the text unchanged, and a negative
        // value keeps its sign, as in "-1".
        String retentionStr = Integer.valueOf(retentionValue).toString().trim();
      
      // Look for NULLS

        if ((publication == null) || (publication.length() <= 0)){
            dbgSPCall.append(" Some required paramters where NULL or empty");
        } else {

            try {
                // Exec SP and check for Errors
                logMsg("getRetentionPeriod timeout value "
                        + replicationTimeoutSec, false);
                if ((cStmt = nodeDBConn.getCallableStmt(
                       
                        SET_RETENTION_PERIOD_VALUE_SQL,
                        replicationTimeoutSec)) != null) {
                    
                    cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);                      
					cStmt.setString(SET_RETENTION_PERIOD_VALUE_SQL_PUBLICATION_INDEX,publication);
					
                    cStmt.setString(SET_RETENTION_PERIOD_VALUE_SQL_RETENTION_INDEX, retentionStr);
                    
                    
                    cStmt.execute();

                    retValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);                   

                }
            } catch (SQLException ex) {
                String errMsg = dbgSPCall.toString() + " FAILED";
                logMsg(errMsg, true);
                throw new DBException(errMsg, ex);
            }   

        }

        logMsg(((retValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !retValue);
       
        return retValue;

    }
	
	/**
	 * Takes no argument and reads the property named by REPLICATION_RETENTION_ATTRIBUTE through
	 * craGetProperty. Returns the value from output index 3 as an int, or -1 on a non-zero return
	 * code.
	 */
	public int getRetentionPeriodProperty() throws DBException {

        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(                
                GET_RETENTION_PERIOD_PROPERTIES_VALUE_SQL);
        boolean retValue = false;
        int retentionValue = -1;             

            try {
                // Exec SP and check for Errors
                logMsg("getRetentionPeriod timeout value "
                        + replicationTimeoutSec, false);
                if ((cStmt = nodeDBConn.getCallableStmt(
                       
                		GET_RETENTION_PERIOD_PROPERTIES_VALUE_SQL,
                        replicationTimeoutSec)) != null) {
                    
                    cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);
                    
                    // The value slot is registered as INTEGER, so the procedure's output must be
                    // convertible to a number for getInt to succeed.
                    cStmt.registerOutParameter(GET_RETENTION_PERIOD_VALUE_SQL_PROPVALUE_INDEX, Types.INTEGER);                      
					cStmt.setString(GET_RETENTION_PERIOD_VALUE_SQL_PROPNAME_INDEX,REPLICATION_RETENTION_ATTRIBUTE);
					
                    
                    cStmt.execute();

                    retValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);
                    if(retValue){
                    	// Read only after a zero return code, leaving -1 as the marker of a failed
                    	// lookup.
                    	retentionValue = cStmt.getInt(GET_RETENTION_PERIOD_VALUE_SQL_PROPVALUE_INDEX);			
						logMsg("Retention value is " + retValue, false);
						
					}else{
						logMsg("Retention value is false" + retValue, false);
                    	
                    }
                    

                }
            } catch (SQLException ex) {
                String errMsg = dbgSPCall.toString() + " FAILED";
                logMsg(errMsg, true);
                throw new DBException(errMsg, ex);
            }   

        

        logMsg(((retValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !retValue);
       
        return retentionValue;

    }
	
	/**
	 * Stores the integer as decimal text under the retention property name, so 14 is sent as "14".
	 * Returns true only for a zero return code; SQL failures throw DBException.
	 */
	public boolean setRetentionPeriodProperty(int propValue) throws DBException {

        // Exec SP & check for Errors
        CallableStatement cStmt = null;
        StringBuffer dbgSPCall = new StringBuffer(                
                SET_RETENTION_PERIOD_PROPERTIES_VALUE_SQL);
        boolean retValue = false;
        
            try {
                // Exec SP and check for Errors
                logMsg("getRetentionPeriod timeout value "
                        + replicationTimeoutSec, false);
                if ((cStmt = nodeDBConn.getCallableStmt(
                       
                		SET_RETENTION_PERIOD_PROPERTIES_VALUE_SQL,
                        replicationTimeoutSec)) != null) {
                    
                    cStmt.registerOutParameter(SQL_RESULT_INDEX, Types.INTEGER);                      
					cStmt.setString(SET_RETENTION_PERIOD_VALUE_SQL_PROPNAME_INDEX,REPLICATION_RETENTION_ATTRIBUTE);
                    // The value is converted at bind time, unlike setRetentionPeriod, which builds
                    // its string before checking the publication.
                    cStmt.setString(SET_RETENTION_PERIOD_VALUE_SQL_PROPVALUE_INDEX, Integer.valueOf(propValue).toString().trim());
                    
                    cStmt.execute();

                    // A non-zero return code gives false and a "Failed to Run" log line, but no
                    // exception.
                    retValue = (cStmt.getInt(SQL_RESULT_INDEX) == SQL_RESULT_SUCCESS);                   

                }
            } catch (SQLException ex) {
                String errMsg = dbgSPCall.toString() + " FAILED";
                logMsg(errMsg, true);
                throw new DBException(errMsg, ex);
            }   

        

        logMsg(((retValue) ? "Successfully run [" : "Failed to Run [")
                + dbgSPCall.toString() + "]", !retValue);
       
        return retValue;

    }

}
