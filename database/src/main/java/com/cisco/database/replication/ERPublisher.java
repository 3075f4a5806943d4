package com.cisco.database.replication;

import com.cisco.cluster.Cluster;
import com.cisco.database.config.DSConfigProp;
import com.cisco.database.log.Constants;
import com.cisco.database.log.Mnemonics;
import com.cisco.database.util.DBConnection;
import com.cisco.database.util.DBException;
import com.cisco.database.util.ResultSetFormatter;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Publisher for one datastore type. Per-publication work is delegated to an ERReplicationNode.
 * Many status and control methods short-circuit with fixed values when exactly one datastore of
 * this type is configured.
 */
public class ERPublisher implements Publisher, Constants, LogLevels, Mnemonics {
    private String publication = null;

    private String datastoreType = null;

    private String publisher = null;

    private final String subscriber = null;

    private ERReplicationNode erReplNode = null;

    private int authenticationMode = 1; // SQL Server Authentication Mode

    private boolean autoDetectInstanceNames = true;

    /** The default logging */
    private final Log log = Log.getLog("LIB_DATABASE");

    /**
     * Constructor for ERPublisher
     */
    public ERPublisher() {
    }

    /**
     * Constructor
     * @param datastoreType Type of Datastore.
     * @param publisher Name of the publisher.
     * @param authenticationMode Authentication Mode
     * @param uid DBAdmin name
     * @param pwd DBAdmin password
     * @param publisherDB Publisher database
     * @param autoDetectInstanceNames Whether SQL Server instance names are detected
     * @throws DBException DBException
     */
    public ERPublisher(String datastoreType, String publisher,
        int authenticationMode, String uid, String pwd,
        String publisherDB, boolean autoDetectInstanceNames)
        throws DBException {
        // The password is never logged; only whether it is null is shown.
        if (log.isEnabled(DEBUG))
            log.debug("ER Publisher getting initialized with datastoreType=" +
                datastoreType + ",publisher=" + publisher +
                ",authenticationMode=" + authenticationMode + ",dbAdminUsr=" +
                uid + ",dbAdminPwd=" + ((pwd == null) ? "null" : "****") +
                ",publisherDB=" + publisherDB + ",autoDetectInstanceNames=" +
                autoDetectInstanceNames);

        this.autoDetectInstanceNames = autoDetectInstanceNames;
        this.datastoreType = datastoreType;
        // The publication name is derived from the datastore type, so every call on this instance
        // targets that one publication.
        this.publication = IDSReplicationManager.getDSPublicationName(datastoreType);
        this.authenticationMode = authenticationMode;

        this.publisher = publisher;
        if (log.isEnabled(DEBUG))
            log.debug(" ErPublisher constructor : publisher :  " + publisher);

        erReplNode = new ERReplicationNode(publisher, uid, pwd,
                publisherDB);
    }

    /**
     * Constructor
     * @param datastoreType Type of Datastore.
     * @param publisherDB Connection to the publisher database
     * @param autoDetectInstanceNames Whether SQL Server instance names are detected
     * @throws DBException DBException
     */
    public ERPublisher(String datastoreType, DBConnection publisherDB, boolean autoDetectInstanceNames)
        throws DBException {
        // Authentication mode 1, SQL Server Authentication per the field comment, is the default
        // for this constructor.
        this(datastoreType, publisherDB, 1, autoDetectInstanceNames);
    }

    /**
     * Constructor
     * @param datastoreType Type of Datastore.
     * @param publisherDB Connection to the publisher database
     * @param authenticationMode Authentication Mode
     * @param autoDetectInstanceNames Whether SQL Server instance names are detected
     * @throws DBException DBException
     */
    public ERPublisher(String datastoreType, DBConnection publisherDB,
        int authenticationMode,
        boolean autoDetectInstanceNames)
        throws DBException {
        if (log.isEnabled(DEBUG))
            log.debug("ER Publisher getting initialized with datastoreType=" +
                datastoreType + ",authenticationMode=" + authenticationMode +
                ",publisherDB=" +
                ((publisherDB == null) ? "null" : publisherDB.toString()) +
                ",autoDetectInstanceNames=" + autoDetectInstanceNames);

        this.autoDetectInstanceNames = autoDetectInstanceNames;
        this.datastoreType = datastoreType;
        this.publication = IDSReplicationManager.getDSPublicationName(datastoreType);
        this.authenticationMode = authenticationMode;

        // Only the connection is handed to the node. The publisher field is not set here, so it
        // stays null for the methods that pass it on.
        erReplNode = new ERReplicationNode(publisherDB);
    }

    /**
     * DeInitializes publisher
     * @throws DBException DBException
     */
    @Override
    public void deInit() throws DBException {
        log.debug("deInit ER Publisher");
        // Releases the node created by the constructors; the no-argument constructor does not
        // create one.
        erReplNode.deInit();
    }

    /**
     * Gets the SQL Server Name.
     * @param host Instance Name (Server Name).
     * @return Returns SQL Server Name corresponding to the instance.
     * @throws DBException DBException
     */
    private String getSQLServer(String host) throws DBException {
        try {
            // Without auto-detection, the host is used unchanged as the SQL Server name.
            return (autoDetectInstanceNames) ? DSConfigProp.getDSConfigProp()
                                    .getSQLServerInstance(host, datastoreType)
                                             : host;
        } catch (Exception e) {
            // Any failure from the config lookup is wrapped in DBException with the cause kept.
            throw new DBException("ERPublisher->getSQLServer failed due to:" +
                e.getMessage(), e);
        }
    }

    /**
     * Creates a new publication.
     * @return Returns true on success else false.
     * @throws DBException DBException
     */
    @Override
    public boolean addPublication() throws DBException {
        log.debug("Adding publication (" + publication + "Publisher:" + publisher +
            " datastore: " + datastoreType + ")");

        return erReplNode.addPublication(publication, publisher, datastoreType);
    }

    /**
     * Drops the publication.
     * @return Returns true on success else false.
     * @throws DBException DBException
     */
    @Override
    public boolean dropPublication() throws DBException {
        log.debug("Dropping publication (" + publication + "Publisher:" +
            publisher + " datastore: " + datastoreType + ")");

        return erReplNode.dropPublication(publication, publisher);
    }

    /**
     * Adds a new subscription to the publication.
     * @param subscriber Instance Name (Server Name).
     * @return Returns true on success else false.
     * @throws DBException DBException
     * <pre>
     * Algo
     *  - if (subscription not already available for the publication)
     *   - Add the subscription for the publication to the server.
     * </pre>
     */
    @Override
    public boolean addSubscription(String subscriber) throws DBException {
        log.debug("Adding subscription with publication(" + publication +
            ") for subscriber(" + subscriber + ") with authenticationMode (" +
            authenticationMode + ")");

        // The subscriber is resolved to its SQL Server instance name first, so the existence check
        // and the add both use the same resolved name.
        subscriber = getSQLServer(subscriber);

        try {
            // A nonzero result, including the -1 that doesSubscriptionExist gives for a single
            // configured datastore, counts as already subscribed, so true is returned without
            // calling erReplNode.addSubscription.
            if (doesSubscriptionExist(subscriber) != 0)
                return true;
            else
                return erReplNode.addSubscription(publication, publisher, subscriber,
                    datastoreType);
        } catch (Exception e) {
            // Any exception from the existence check or the add becomes false. A failure in
            // getSQLServer is thrown before this try, so it still reaches the caller as
            // DBException.
            return false;
        }
    }

    /**
     * Drops the subscription from the publication.
     * @param subscriber Instance Name (Server Name).
     * @return Returns true on success else false.
     * @throws DBException DBException
     */
    @Override
    public boolean dropSubscription(String subscriber) throws DBException {
        log.debug("Dropping subscription for publication(" + publication +
            ") and subscriber(" + subscriber + ")");

        return erReplNode.dropSubscription(publication, subscriber);
    }

    /**
     * Determines if a publication exists.
     * @return Returns an int indicating the status of the publication.
     * <OL>
     * <LI>0 - Publication would not exists.
     * <LI>1 - Publication would exists.
     * <LI>-1 - Indeterminate status of the publication.
     * </OL>
     * @throws DBException DBException
     */
    @Override
    public int doesPublicationExist() throws DBException {
        log.debug("*** this.publisher ***" + publisher);

        return doesPublicationExist(publisher);
    }

    /**
     * Checks the publication against the given publisher name rather than the one held in this
     * instance.
     */
    public int doesPublicationExist(String publisher) throws DBException {
          int retValue = 0;
          log.debug("ErPublisher - doesPublicationExist Checking if publication(" + publication + ") exists" );
        if (getComponentCount() == 1) {
              log.debug("ErPublisher - doesPublicationExist Checking if getComponentCount"+getComponentCount());
           retValue = (Cluster.getCluster().getPrimary(datastoreType) != null) ? 1 : 0;
        } else {
            retValue = erReplNode.doesPublicationExist(publication, publisher);
        }

        log.debug("ErPublisher - doesPublicationExist Checking if publication(" + publication + ") exists : retvalue :" + retValue);
     return retValue;
    }

    @Override
    public int getRepairJobStatus(String dataStore) {
        log.debug("ERPublisher - getRepairJobStatus ");
        return erReplNode.getRepairJobStatus(publication);
    }


    /**
     * Determines if the subscription exists.
     * @param subscriber Instance Name (Server Name).
     * @return Returns an int indicating the status of the subscription.
     * <OL>
     * <LI>0 - Subscription would not exists.
     * <LI>1 - Subscription would exists.
     * <LI>-1 - Indeterminate status of the subscription.
     * </OL>
     * @throws DBException DBException
     */
    @Override
    public int doesSubscriptionExist(String subscriber) throws DBException {

        // On a single node, -1 is returned before erReplNode is consulted. Callers such as
        // addSubscription treat this as existing.
        if (getComponentCount() == 1) {
            log.debug("Default value -1 for a single node");
            return -1;
        }

        log.debug("ErPublisher - doesSubscriptionExist Checking if subscription with publication(" +
            publication + ") for subscriber(" + subscriber + ") exists");
        log.debug("ErPublisher - doesSubscriptionExist : subscriber :  " + subscriber);
        return erReplNode.doesSubscriptionExist(publication, subscriber);
    }

    /**
     * Enables/disables a snapshot agent debug.
     * @param enable Set to true to enable debug else false.
     * @return Returns true on success else false.
     * @throws DBException DBException
     */
    @Override
    public boolean setPublicationSnpAgtDebug(boolean enable)
        throws DBException {
        boolean retValue = true;

        if (log.isEnabled(DEBUG))
            log.debug("Setting debug for publication(" + publication +
                ") to (" + enable + ")");

        // With a single datastore there is no agent to configure, so success is reported without
        // any call.
        if (getComponentCount() == 1) {
            retValue = true;
        } else {
            if (log.isEnabled(DEBUG))
                log.debug("Else Setting debug for publication(" + publication +
                    ") to (" + enable + ")");

            retValue = erReplNode.setPublicationSnpAgtDebug(publication, enable);
        }

        return retValue;
    }

    /**
     * Gets a snapshot agent debug status.
     * @return Returns snapshot agent debug status.
     * <OL>
     * <LI>0 - Snapshot agent debug is OFF.
     * <LI>1 - Snapshot agent debug is ON.
     * <LI>-1 - Indeterminate status of snapshot agent debug.
     * </OL>
     * @throws DBException DBException
     */
    @Override
    public int getPublicationSnpAgtDebug() throws DBException {
        int retValue = 0;

        if (log.isEnabled(DEBUG))
            log.debug("Getting debug for publication(" + publication + ")");

        // -1 marks the debug status as indeterminate on a single node.
        if (getComponentCount() == 1) {
            retValue = -1;
        } else {
            retValue = erReplNode.getPublicationSnpAgtDebug(publication);
        }

        return retValue;
    }

    /**
     * Enables/disables a subscription debug.
     * @param subscriber Instance Name (Server Name).
     * @param enable Set to true to enable debug else false.
     * @return Returns true on success else false.
     * @throws DBException DBException
     */
    @Override
    public boolean setSubscriptionDebug(String subscriber, boolean enable)
        throws DBException {
        if (log.isEnabled(DEBUG))
            log.debug("Setting debug for subscription with publication(" +
                publication + ") for subscriber(" + subscriber + ") to (" +
                enable + ")");

        return erReplNode.setSubscriptionDebug(publication, subscriber, enable);
    }

    /**
     * Gets a subscription debug status.
     * @param subscriber Instance Name (Server Name).
     * @return Returns subscription debug status.
     * <OL>
     * <LI>0 - Subscription debug is OFF.
     * <LI>1 - Subscription debug is ON.
     * <LI>-1 - Indeterminate status of subscription debug.
     * </OL>
     * @throws DBException DBException
     */
    @Override
    public int getSubscriptionDebug(String subscriber) throws DBException {
        if (log.isEnabled(DEBUG))
            log.debug("Getting debug for subscription with publication(" +
                publication + ") for subscriber(" + subscriber + ")");

        return erReplNode.getSubscriptionDebug(publication, subscriber);
    }

    /**
     * Gets a list of replication agent check details.
     * @return List of Agent Check Details.
     * @throws DBException DBException
     */
    @Override
    public List<CdrCheckDetails> getCdrCheckOutput() throws DBException {
        log.debug("Getting cdr check details for publication(" + publication +
            ") and master server as (" + publisher + ")");

        return erReplNode.getCdrCheckOutput(publisher, publication);
    }

    /**
     * Checks the status of the snapshot.
     * @return Returns status of the snapshot; 0 on a single node.
     * @throws DBException DBException
     */
    @Override
    public int isSnapShotReady() throws DBException {
        int retValue = 0;

        log.debug("Checking if snapshot is ready for publication(" + publication +
            ")");

        // A single node always reports 0 without querying erReplNode.
        if (getComponentCount() == 1) {
            retValue = 0;
        } else {
            log.debug("else Checking if snapshot is ready for publication(" +
                publication + ")");
            retValue = erReplNode.isSnapShotReady(publication);
        }

        return retValue;
    }

    /**
     * Starts/Stops replication on a specific subscription for the publication.
     * @param subscriber Instance Name (Server Name).
     * @param startStop StartStop Values
     * @return Returns true on success else false.
     * @throws DBException DBException
     */
    @Override
    public boolean startStopReplication(String subscriber, int startStop)
        throws DBException {
        log.debug("StartStop request-type(" + startStop +
            ") for subcription replication of publication (" + publication +
            ") and subscriber(" + subscriber + ")");

        log.debug("startStopReplication : subscriber(" + subscriber + ")");
        return erReplNode.startStopReplication(startStop,
            publication, publisher,
            subscriber);
    }

    /**
     * Starts/Stops the Init-thread for replication of the publication.
     * @param startStop StartStop Values
     * @return Returns true on success else false.
     * @throws DBException DBException
     */
    @Override
    public boolean startStopInitReplication(int startStop) throws DBException {
        boolean retValue = true;

        if (log.isEnabled(DEBUG))
            log.debug("StartStop request-type(" + startStop +
                ") for publication (" + publication + ") agent");

        // A single node reports success without starting or stopping anything.
        if (getComponentCount() == 1) {
            retValue = true;
        } else {
            if (log.isEnabled(DEBUG)) {
                log.debug("startStopInitReplication -- else block --calling startStopInitReplication  : publication :" +
                    publication + " publisher: " + publisher + " subscriber: " +
                    subscriber);
            }

            retValue = erReplNode.startStopInitReplication(startStop, publication,
                    publisher, subscriber);
        }

        return retValue;
    }

    /**
     * Reinitializing a subscription is not supported.
     * @param subscriber Instance Name (Server Name).
     * @return Always false.
     * @throws DBException DBException
     */
    @Override
    public boolean reInitSubscription(String subscriber) throws DBException {
        // Always false; erReplNode is not called.
        return false;
    }

    /**
     * Sync data between databases belonging to the publication.
     * @return Returns true on success else false.
     * @throws DBException DBException
     */
    @Override
    public boolean syncData() throws DBException {
        log.debug("Sync Data  for publication (" + publication +
            "( between " + publisher + " and " + subscriber + ")");

        return erReplNode.syncData(publication, publisher, datastoreType);
    }

    /**
     * Gets the status of the publication agent.
     * @return Returns an int with the status of the publication agent.
     * <OL>
     * <LI>1 - Publication agent is running.
     * <LI>-1 - Single node, no agent status.
     * </OL>
     * @throws DBException DBException
     */
    @Override
    public int getPublicationAgtStatus() throws DBException {
        int retValue = 0;

        log.debug("Getting publication agent status for publication (" +
            publication + ")");

        // -1 here means single node; no agent status is read.
        if (getComponentCount() == 1) {
            retValue = -1;
        } else {
            retValue = erReplNode.getPublicationAgtStatus(publication, publisher);
        }

        return retValue;
    }

    /**
     * Gets the status of the subscription agent.
     * @param subscriber Instance Name / Sql Server Name
     * @return Returns an int with the status of the subscription agent; 1 means running.
     * @throws DBException DBException
     */
    @Override
    public int getSubscriptionAgtStatus(String subscriber)
        throws DBException {
        log.debug("Getting subscription agent status for publication (" +
            publication + ") and subscriber(" + subscriber + ")");

        return erReplNode.getSubscriptionAgtStatus(publication, subscriber);
    }

    /**
     * Checks the status of the publication agent.
     * @return Returns true if the publication agent is running else false.
     * @throws DBException DBException
     */
    @Override
    public boolean isPublicationAgtRunning() throws DBException {
        boolean retValue = false;

        log.debug("Checking if publication agent is running for publication (" +
            publication + ")");

        // A single node is never reported as running. Otherwise getPublicationAgtStatus counts the
        // datastores again, and only a status of 1 counts as running.
        if (getComponentCount() == 1) {
            retValue = false;
        } else {
            retValue = (getPublicationAgtStatus() == 1);
        }

        return retValue;
    }

    /**
     * Checks the status of the subscription agent.
     * @param subscriber SubScriber Name
     * @return Returns true if the subscription agent is running else false.
     * @throws DBException DBException
     */
    @Override
    public boolean isSubscriptionAgtRunning(String subscriber)
        throws DBException {
        log.debug("Checking if subscription agent is running for publication (" +
            publication + ") and subscriber(" + subscriber + ")");

        // Only status 1 counts as running; 0 and -1 both give false.
        return getSubscriptionAgtStatus(subscriber) == 1;
    }

    /**
     * Gets a list of subscribers of the publication.
     * @return Returns list of subscribers of the publication.
     * @throws DBException DBException
     */
    @Override
    public String getPublicationSubscriptions() throws DBException {
        String retValue = "";

        if (log.isEnabled(DEBUG))
            log.debug("Getting publication subscriptions for publication(" +
                publication + ")");

        // A single node has no subscriptions, so an empty string is returned rather than null.
        if (getComponentCount() == 1) {
            retValue = "";
        } else {
            retValue = erReplNode.getPublicationSubscriptions(publication);
        }

        return retValue;
    }

    @Override
    public String getPublicationSubscriptions(ResultSetFormatter histFormatter)
        throws DBException {
        String retValue = "";

        if (log.isEnabled(DEBUG))
            log.debug(
                "Getting publication subscriptions for publication(" + publication +
                ") using a custom historyFormatter(" + histFormatter + ")");

        if (getComponentCount() == 1) {
            retValue = "";
        } else {
            retValue = erReplNode.getPublicationSubscriptions(publication,
                    histFormatter);
        }

        return retValue;
    }

    /**
     * Performs a non-trivial replication schema change.
     * @param DBChgSchemaSQLFile  Path of the schema change file.
     * @return True on successful replication of schema change else false.
     * @throws DBException DBException
     */
    @Override
    public boolean doNonTrivialReplSchemaChange(String DBChgSchemaSQLFile)
        throws DBException {
        if (log.isEnabled(DEBUG))
            log.debug("Performing a non-trivial schema change (" +
                DBChgSchemaSQLFile + ") for (" + publication +
                ") using authenticationMode(" + authenticationMode + ")");

        return erReplNode.doNonTrivialReplSchemaChange(publication,
            DBChgSchemaSQLFile, authenticationMode);
    }

    // Counts the configured datastores of this datastore type
    private int getComponentCount() throws DBException {
        int retValue = 0;
        Iterator dsItr = null;

        dsItr = DSConfigProp.getCRSDatastores(datastoreType, false, true, false);

        // Elements are only counted, never inspected.
        while (dsItr.hasNext()) {
            dsItr.next();
            retValue++;
        }

        return retValue;
    }

    /**
     * Gets the retention period.
     * @return Returns the retention period; 2 on a single node.
     * @throws DBException DBException
     */
    @Override
    public int getRetentionPeriod() throws DBException {
        int retentionPeriod = -1;

        // A single node returns a fixed period of 2 without reading from erReplNode.
        if (getComponentCount() == 1) {
            retentionPeriod = 2;
            if (log.isEnabled(DEBUG))
                log.debug("Retention Period value is default for single node");

            return retentionPeriod;
        }

        if (log.isEnabled(DEBUG))
            log.debug("Performing Retention Period read  for (" + publication +
                ")");

        return erReplNode.getRetentionPeriod(publication);
    }

    /**
     * Sets the retention period.
     * @param retentionValue Retention value (the period is always set to 2).
     * @return Returns true on success else false.
     * @throws DBException
     */
    @Override
    public boolean setRetentionValue(int retentionValue) throws DBException {
        if (log.isEnabled(DEBUG))
            log.debug("Performing Retention Period set  for (" + publication +
                ")");

        return erReplNode.setRetentionPeriod(publication, 2);
    }

    /**
     * Gets the default retention period.
     * @return Returns the default retention period.
     * @throws DBException DBException
     */
    @Override
    public int getRetentionPeriodProperty() throws DBException {
        return erReplNode.getRetentionPeriodProperty();
    }

    /**
     * Sets the default retention period.
     * @param retentionPropValue Retention Values:
     * @return Returns true on success else false.
     * @throws DBException DBException
     */
    @Override
    public boolean setRetentionPeriodProperty(int retentionPropValue)
        throws DBException {
        return erReplNode.setRetentionPeriodProperty(retentionPropValue);
    }

    /**
     * Returns null, not an empty string, so callers must handle null. The same holds for the other
     * history and error getters below.
     */
    @Override
    public String getSubscriptionErrors(String subscriber,
        ResultSetFormatter histFormatter) throws DBException {
        return null;
    }

    @Override
    public List<CdrReceiveQueueDetails> getHistoryDetails(String server)
        throws DBException {
        log.debug("List<CdrReceiveQueueDetails> getHistoryDetails ");
        log.debug("In  getHistoryDetails for  publication(" + publication +
            ") for publisher " + publisher + ") using a date  sorter(" +
            41);

        // A null or empty server means this publisher's own history is read.
        if ((server != null) && (server.length() > 0)) {
            return erReplNode.getLastHistoryDetails(publication, server);
        } else {
            return erReplNode.getLastHistoryDetails(publication, publisher);
        }
    }

    @Override
    public String getLastAction(String server) throws DBException {
        log.debug("List<CdrReceiveQueueDetails> getLastAction ");

        List<CdrReceiveQueueDetails> cdrDet = null;
        // A null or empty server falls back to this publisher's name, as in getHistoryDetails.
        if ((server != null) && (server.length() > 0)) {
            log.debug("Getting getLastAction of publication(" + publication +
                ") for server " + server + ") using a date  sorter(" +
                41);

            cdrDet= erReplNode.getLastHistoryDetails(publication, server);
        } else {
            log.debug("in else : Getting getLastAction of publication(" + publication +
                ") for publisher " + publisher + ") using a date  sorter(" +
                41);
            cdrDet= erReplNode.getLastHistoryDetails(publication, publisher);

        }
        if (cdrDet!=null)
            log.debug("ERPublisher --> getLastAction :cdrDet.size() : "+cdrDet.size());
        // Each call builds its own SimpleDateFormat. That class is not thread-safe, so a per-call
        // instance is never shared between threads.
        String strDateFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat dfDate = new SimpleDateFormat(strDateFormat);
        Date dateKey = null;
        Date latestTime=null;

            // Five is only the initial capacity; the list grows to hold every parsed entry.
            List<Date> allDate = new ArrayList<Date>(5);
            int i = 0;
            if (cdrDet != null && cdrDet.size() > 0)
               {
                for (CdrReceiveQueueDetails cdrDetObj : cdrDet){
                    try {
                        // Each entry's last target apply time must match yyyy-MM-dd HH:mm:ss.
                        // Entries that fail to parse are logged and skipped rather than failing
                        // the whole call.
                        dateKey = dfDate.parse(cdrDetObj.getLastTargetApply());
                        allDate.add(dateKey);
                        log.debug("i: "+i+": dateKey :" + dateKey);
                        i++;
                    } catch (ParseException e) {
                        log.debug("unable to parsedate lastHistory: " +
                            e.getLocalizedMessage());
                    }
                }
               }
        if (allDate != null && allDate.size() > 0) {
           // Natural Date order is ascending, so the last element is the latest time. For example,
           // with three parsable entries and one that fails, the newest of the three is returned.
           Collections.sort(allDate);
            latestTime=allDate.get(allDate.size()-1);
        }
        log.debug("ErPublisher: getPublicationLastAction : latestTime :" + latestTime);

        // The output uses the JVM's default-locale SHORT date and time style, not the input
        // pattern, so it may drop seconds and its layout depends on the locale. An empty string is
        // returned when no entry parsed or no details were found.
        return ((latestTime != null) ? DateFormat.getInstance().format(latestTime) : "");

    }

    @Override
    public String getPublicationSnpAgtErrors(ResultSetFormatter histFormatter)
        throws DBException {
        return null;
    }

    @Override
    public String getSubscriptionHistory(String subscriber) throws DBException {
        return null;
    }

    @Override
    public String getSubscriptionHistory(String subscriber,
        ResultSetFormatter histFormatter) throws DBException {
        return null;
    }

    @Override
    public String getPublicationSnpAgtHistory() throws DBException {
        return null;
    }

    @Override
    public String getPublicationSnpAgtHistory(ResultSetFormatter histFormatter)
        throws DBException {
        return null;
    }

    @Override
    public String getSubscriptionErrors(String subscriber) throws DBException {
        return null;
    }

    @Override
    public String getPublicationSnpAgtErrors() throws DBException {
        return null;
    }
 
}
