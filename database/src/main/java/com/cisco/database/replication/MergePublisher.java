/*
 * Carries out the Publisher operations for merge replication of one datastore type. Most calls are
 * handed to a MergeReplicationNode built in the constructor, along with the publication name
 * derived from the datastore type. Subscriber host names are first passed through getSQLServer,
 * and so is the publisher host in the name-based constructor; when autoDetectInstanceNames is set,
 * that method swaps in the configured SQL Server instance name. Many publication-level methods
 * first call getComponentCount. When exactly one datastore of the type is configured, they return
 * fixed single-node answers without querying the node. A few interface methods return fixed null,
 * false or 0 values.
 */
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

import java.util.Iterator;
import java.util.List;

/**
 * DEBUG is used unqualified throughout; it reaches this class through the implemented interfaces
 * rather than an import.
 */
public class MergePublisher implements Publisher, Constants, LogLevels,
		Mnemonics {
	/**
	 * Publication name computed once from datastoreType in the argument constructors and passed as
	 * the first argument to nearly every node call.
	 */
	private String publication;
	/**
	 * Selects which configured datastores getComponentCount counts, which cluster primary
	 * doesPublicationExist checks, and which instance getSQLServer looks up.
	 */
	private String datastoreType;
	/**
	 * Set only by the constructors that take arguments; the no-argument constructor leaves it
	 * null.
	 */
	private MergeReplicationNode mergeReplNode;

	/**
	 * Leaves every field at its declared default, so publication, datastoreType and the node stay
	 * null.
	 */
	public MergePublisher() {

	}

	/**
	 * Passed to the node when adding subscriptions and making schema changes, and to the temporary
	 * MergeSubscriber used for cleanup; every argument constructor overwrites this default.
	 */
	private int authenticationMode = ReplicationManager.REPLICATION_AUTHENTICATION_MODE_DEFAULT;

	/**
	 * When true, getSQLServer replaces each host name with its configured SQL Server instance;
	 * when false, names are used unchanged.
	 */
	private boolean autoDetectInstanceNames = true;

	/**
	 * Each debug message below is built only inside an isEnabled(DEBUG) check, so the string
	 * concatenation is skipped when debug logging is off.
	 */
	private final Log log = Log.getLog("LIB_DATABASE");

	/**
	 * Constructor to create handle for creating merge publication
	 * 
	 * @param datastoreType
	 *            (Datastore type the publication belongs to)
	 * @param publisherName
	 *            (Publication Server Name)
	 * @param authenticationMode
	 *            (Agent security mode)
	 * @param uid
	 *            (DBAdmin account)
	 * @param pwd
	 *            (password for DBAdmin account)
	 * @param publisherDB
	 *            (Database that is replicated(publication))
	 * @param autoDetectInstanceNames
	 *            (resolve the SQL Server instance name of the host)
	 * **/
	public MergePublisher(String datastoreType, String publisherName,
			int authenticationMode, String uid, String pwd,
			String publisherDB, boolean autoDetectInstanceNames)
			throws DBException {
		// The password itself is never written to the log; it appears only as "****", or as "null"
		// when absent.
		if (log.isEnabled(DEBUG)) {
			log.debug("Merge Publisher getting initialized with "
					+ "datastoreType=" + datastoreType + ","
					+ "publisherName=" + publisherName + ","
					+ "authenticationMode=" + authenticationMode + ","
					+ "dbAdminUsr=" + uid + ","
					+ "dbAdminPwd=" + ((pwd == null) ? "null" : "****") + ","
					+ "publisherDB=" + publisherDB + ","
					+ "autoDetectInstanceNames=" + autoDetectInstanceNames);
		}

		// autoDetectInstanceNames and datastoreType must be assigned before getSQLServer runs
		// below, because that method reads both fields.
		this.autoDetectInstanceNames = autoDetectInstanceNames;

		this.datastoreType = datastoreType;

		this.publication = ReplicationManager
				.getDSPublicationName(datastoreType);

		this.authenticationMode = authenticationMode;

		// The publisher host is resolved before the node is built, so the node connects using the
		// resolved instance name.
		publisherName = getSQLServer(publisherName);

		mergeReplNode = new MergeReplicationNode(publisherName, uid, pwd,
				publisherDB);
	}

	/**
	 * Constructor to create handle for creating merge replication (defaults to
	 * authenticationMode 1)
	 * **/
	public MergePublisher(String datastoreType, DBConnection publisherDB,
			boolean autoDetectInstanceNames) throws DBException {
		this(datastoreType, publisherDB,
				ReplicationManager.REPLICATION_AUTHENTICATION_MODE_DEFAULT, autoDetectInstanceNames);
	}

	/**
	 * Constructor to create handle for creating merge replication
	 * **/
	public MergePublisher(String datastoreType, DBConnection publisherDB,
			int authenticationMode, boolean autoDetectInstanceNames)
			throws DBException {

		if (log.isEnabled(DEBUG)) {
			log.debug("Merge Publisher getting initialized with "
					+ "datastoreType=" + datastoreType + ","
					+ "authenticationMode=" + authenticationMode + ","
					+ "publisherDB="
					+ ((publisherDB == null) ? "null" : publisherDB.toString())
					+ "," + "autoDetectInstanceNames="
					+ autoDetectInstanceNames);
		}

		this.autoDetectInstanceNames = autoDetectInstanceNames;

		this.datastoreType = datastoreType;

		this.publication = ReplicationManager
				.getDSPublicationName(datastoreType);

		this.authenticationMode = authenticationMode;

		// This path takes an existing connection, so no host name resolution is done for the
		// publisher.
		mergeReplNode = new MergeReplicationNode(publisherDB);
	}

	/**
	 * To get the last status of repair job
	 * 
	 * @return always 0 for merge replication
	 */
	@Override
	public int getRepairJobStatus(String datastore) {
		return 0;
	}

	@Override
	public void deInit() throws DBException {

		if (log.isEnabled(DEBUG)) {
			log.debug("deInit Merge Publisher");
		}

		mergeReplNode.deInit();
	}

	/**
	 * To resolve SQL_SERVER host name
	 */
	private String getSQLServer(String host) throws DBException {
		try {

			// With auto-detection on, the host is replaced by whatever DSConfigProp returns for
			// the host and datastore type; otherwise the argument is returned as given.
			return (autoDetectInstanceNames) ? DSConfigProp.getDSConfigProp()
					.getSQLServerInstance(host, datastoreType) : host;

		} catch (Exception e) {
			// Any exception from the lookup, checked or runtime, is rethrown as DBException, with
			// the cause attached and its message appended.
			throw new DBException("MergePublisher->getSQLServer failed due to:"
					+ e.getMessage(), e);
		}
	}

	/**
	 * to create publication
	 **/
	@Override
	public boolean addPublication() throws DBException {

		if (log.isEnabled(DEBUG)) {
			log.debug("Adding publication (" + publication + ')');
		}

		// Returns the node's result directly; unlike the query methods below, there is no
		// single-node shortcut.
		return mergeReplNode.addPublication(publication);
	}

	/**
	 * to drop publication
	 **/
	@Override
	public boolean dropPublication() throws DBException {

		if (log.isEnabled(DEBUG)) {
			log.debug("Dropping publication (" + publication + ')');
		}

		return mergeReplNode.dropPublication(publication);
	}

	/**
	 * to add subscription
	 **/
	@Override
	public boolean addSubscription(String subscriber) throws DBException {

		if (log.isEnabled(DEBUG)) {
			log.debug("Adding subscription with publication(" + publication
					+ ") for subscriber(" + subscriber
					+ ") with authenticationMode ("
					+ this.authenticationMode + ')');
		}

		// The host is resolved once here, and the resolved name is used for both the cleanup check
		// and the node call.
		subscriber = getSQLServer(subscriber);

		// Best effort to cleanup subscriber to be re-added
		try {
			// Cleanup runs only when the existence check returns 0; a result of 1, or the
			// single-node -1, skips it.
			if (doesSubscriptionExist(subscriber) == 0) {
				// A temporary subscriber handle is built for the subscriber host, reusing the
				// publisher connection's uid, password and database name, so it can remove stale
				// subscriber metadata for this publication.
				MergeSubscriber theSubscriber = new MergeSubscriber(datastoreType, subscriber, 
						authenticationMode,
						mergeReplNode.nodeDBConn.getUid(),
						mergeReplNode.nodeDBConn.getPwd(),
						mergeReplNode.nodeDBConn.getDatabase(), 
						autoDetectInstanceNames);
				theSubscriber.extraCleanSubscriber(publication);
			}
		} catch (Exception ignore) {
			// ignore 
		}
		
		// The subscription is added whether or not cleanup ran, because any exception from the
		// cleanup block is swallowed.
		return mergeReplNode
				.addSubscription(publication, subscriber,
						authenticationMode);
	}

	/**
	 * to drop subscription
	 **/
	@Override
	public boolean dropSubscription(String subscriber) throws DBException {

		if (log.isEnabled(DEBUG)) {
			log.debug("Dropping subscription for publication(" + publication
					+ ") and subscriber(" + subscriber + ')');
		}
		subscriber = getSQLServer(subscriber);
		// Dropping does no cleanup and no single-node check; the node decides the result.
		return mergeReplNode.dropSubscription(publication, subscriber);
	}

	/**
	 * to check if publication already exists
	 * 
	 * @return 1 (if true), 0 (if false)
	 **/
	@Override
	public int doesPublicationExist() throws DBException {
		int retValue = 0;

		if (log.isEnabled(DEBUG)) {
			log.debug("Checking if publication(" + publication + ") exists");
		}

		// The node is queried first even on a single node, where its answer is then replaced.
		retValue = mergeReplNode.doesPublicationExist(publication);

		// On a single node the result depends only on a primary being present
		if (getComponentCount() == 1) {
		    // With one configured datastore, the node's answer is overridden: 1 when the cluster
		    // reports a primary for this datastore type, otherwise 0.
		    retValue = ((Cluster.getCluster().getPrimary(datastoreType) != null) ? 1 : 0);
		}

		return retValue;
	}

	/**
	 * to check if subscription already exists
	 * 
	 * @return 1 (if true), 0 (if false), -1 (single node)
	 **/
	@Override
	public int doesSubscriptionExist(String subscriber) throws DBException {

		// The single-node check comes before host resolution, so no instance lookup happens then;
		// addSubscription relies on -1 differing from 0 to skip its cleanup.
		if (getComponentCount() == 1) {
			if (log.isEnabled(DEBUG)) {
				log.debug("Default value -1 for a single node");
			}
			return -1;
		}

		if (log.isEnabled(DEBUG)) {
			log.debug("Checking if subscription with publication("
					+ publication + ") for subscriber(" + subscriber
					+ ") exists");
		}

		subscriber = getSQLServer(subscriber);
		return mergeReplNode
				.doesSubscriptionExist(publication, subscriber);
	}

	/**
	 * to set publication snapshot agent debug property
	 * 
	 * @return true (if true), false (if false)
	 **/
	@Override
	public boolean setPublicationSnpAgtDebug(boolean enable)
			throws DBException {
		boolean retValue = true;

		if (log.isEnabled(DEBUG)) {
			log.debug("Setting debug for publication(" + publication
					+ ") to (" + enable + ')');
		}

		// On a single node, success is reported without changing anything on the node.
		if (getComponentCount() == 1) {
			retValue = true;
		} else {
			retValue = mergeReplNode.setPublicationSnpAgtDebug(
					publication, enable);
		}

		return retValue;
	}

	/**
	 * to retrieve publication debug value
	 * 
	 * @return -1 (single node), 0 (if debug not enabled), 1 (if debug
	 *         enabled)
	 **/
	@Override
	public int getPublicationSnpAgtDebug() throws DBException {
		int retValue = 0;

		if (log.isEnabled(DEBUG)) {
			log.debug("Getting debug for publication(" + publication + ')');
		}

		// The single node gets -1 so callers can tell "not applicable" apart from 0, which means
		// disabled.
		if (getComponentCount() == 1) {
			retValue = -1;
		} else {
			retValue = mergeReplNode.getPublicationSnpAgtDebug(publication);
		}

		return retValue;

	}

	/**
	 * to set subscription agent debug property
	 * 
	 * @return true (if true), false (if false)
	 **/
	@Override
	public boolean setSubscriptionDebug(String subscriber, boolean enable)
			throws DBException {
		if (log.isEnabled(DEBUG)) {
			log.debug("Setting debug for subscription with publication("
					+ publication + ") for subscriber(" + subscriber
					+ ") to (" + enable + ')');
		}

		// Unlike the publication-level setters, the subscription methods have no single-node
		// shortcut and always reach the node after host resolution.
		subscriber = getSQLServer(subscriber);
		return mergeReplNode
				.setSubscriptionDebug(publication, subscriber, enable);
	}

	/**
	 * to retrieve subscription debug value
	 **/
	@Override
	public int getSubscriptionDebug(String subscriber) throws DBException {
		if (log.isEnabled(DEBUG)) {
			log.debug("Getting debug for subscription with publication("
					+ publication + ") for subscriber(" + subscriber + ')');
		}

		subscriber = getSQLServer(subscriber);
		return mergeReplNode.getSubscriptionDebug(publication,
				subscriber);
	}

	/**
	 * to capture subscription agent history
	 **/
	@Override
	public String getSubscriptionHistory(String subscriber)
			throws DBException {

		if (log.isEnabled(DEBUG)) {
			log.debug("Getting history of subscription with publication("
					+ publication + ") and subscriber(" + subscriber + ')');
		}

		subscriber = getSQLServer(subscriber);
		// Passes a fixed true as the third argument, the same value the publication snapshot
		// history calls pass.
		return mergeReplNode.getSubscriptionHistory(publication,
				subscriber, true);
	}

	/**
	 * to capture subscription agent history
	 **/
	@Override
	public String getSubscriptionHistory(String subscriber,
			ResultSetFormatter histFormatter) throws DBException {

		if (log.isEnabled(DEBUG)) {
			log.debug("Getting history of subscription with publication("
					+ publication + ") and subscriber(" + subscriber + ") "
					+ "using a custom historyFormatter(" + histFormatter
					+ ')');
		}

		subscriber = getSQLServer(subscriber);
		// Same as the one-argument form, except that the caller's formatter shapes the returned
		// text.
		return mergeReplNode.getSubscriptionHistory(publication,
				subscriber, true, histFormatter);
	}

	/**
	 * to capture subscription agent errors
	 **/
	@Override
	public String getSubscriptionErrors(String subscriber)
			throws DBException {

		if (log.isEnabled(DEBUG)) {
			log.debug("Getting errors of subscription with publication("
					+ publication + ") and subscriber(" + subscriber + ')');
		}

		subscriber = getSQLServer(subscriber);
		return mergeReplNode.getSubscriptionErrors(publication,
				subscriber);
	}

	/**
	 * to capture subscription agent errors
	 **/
	@Override
	public String getSubscriptionErrors(String subscriber,
			ResultSetFormatter histFormatter) throws DBException {

		if (log.isEnabled(DEBUG)) {
			log.debug("Getting errors of subscription with publication("
					+ publication + ") and subscriber(" + subscriber + ") "
					+ "using a custom historyFormatter(" + histFormatter
					+ ')');
		}

		subscriber = getSQLServer(subscriber);
		return mergeReplNode.getSubscriptionErrors(publication,
				subscriber, histFormatter);
	}

	/**
	 * to determine if snapshot is ready for the subscriber
	 * 
	 * @return 1 (if true), 0 (if false)
	 **/
	@Override
	public int isSnapShotReady() throws DBException {
		int retValue = 0;

		if (log.isEnabled(DEBUG)) {
			log.debug("Checking if snapshot is ready for publication("
					+ publication + ')');
		}

		if (getComponentCount() == 1) {
			// A single node reports 0, meaning not ready, without asking the node.
			retValue = 0;
		} else {
			retValue = mergeReplNode.isSnapShotReady(publication);
		}
		return retValue;
	}

	/**
	 * to start or stop replication for a 'Subscription'
	 * 
	 * @return true (if true), false (if false)
	 **/
	@Override
	public boolean startStopReplication(String subscriber, int startStop)
			throws DBException {

		if (log.isEnabled(DEBUG)) {
			log.debug("StartStop request-type(" + startStop
					+ ") for subcription replication of publication ("
					+ publication + ") and subscriber(" + subscriber + ')');
		}

		subscriber = getSQLServer(subscriber);
		// startStop is forwarded unchanged; this class does not check its value.
		return mergeReplNode.startStopReplication(publication,
				subscriber, startStop);
	}

	/**
	 * to start or stop replication for a Publication (ReplicationAgent)
	 * 
	 * @return true (if true), false (if false)
	 **/
	@Override
	public boolean startStopInitReplication(int startStop)
			throws DBException {
		boolean retValue = true;

		if (log.isEnabled(DEBUG)) {
			log.debug("StartStop request-type(" + startStop
					+ ") for publication (" + publication + ") agent");
		}

		if (getComponentCount() == 1) {
			// A single node reports success without starting or stopping any agent.
			retValue = true;
		} else {
			retValue = mergeReplNode.startStopInitReplication(
					publication, startStop);
		}
		return retValue;
	}

	/**
	 * to re-initialize subscription
	 * 
	 * @return true (if true), false (if false)
	 **/
	@Override
	public boolean reInitSubscription(String subscriber)
			throws DBException {

		if (log.isEnabled(DEBUG)) {
			log.debug("Re-Initializing Subscription for publication ("
					+ publication + ") and subscriber(" + subscriber + ')');
		}

		subscriber = getSQLServer(subscriber);
		return mergeReplNode
				.reInitSubscription(publication, subscriber);
	}

	/**
	 * to get status of publication agent
	 * 
	 * @return -1 (single node), otherwise the agent status
	 **/
	@Override
	public int getPublicationAgtStatus() throws DBException {
		int retValue = 0;

		if (log.isEnabled(DEBUG)) {
			log.debug("Getting publication agent status for publication ("
					+ publication + ')');
		}

		if (getComponentCount() == 1) {
			// -1 marks the single-node case; isPublicationAgtRunning treats any status other than
			// 1 as not running.
			retValue = -1;
		} else {
			retValue = mergeReplNode.getPublicationAgtStatus(publication);
		}

		return retValue;

	}

	/**
	 * to get status of subscription agent
	 **/
	@Override
	public int getSubscriptionAgtStatus(String subscriber)
			throws DBException {

		if (log.isEnabled(DEBUG)) {
			log.debug("Getting subscription agent status for publication ("
					+ publication + ") and subscriber(" + subscriber + ')');
		}

		subscriber = getSQLServer(subscriber);
		return mergeReplNode.getSubscriptionAgtStatus(publication,
				subscriber);
	}

	/**
	 * to check if publication agent is running or not
	 * 
	 * @return true (if status is 1), false otherwise
	 **/
	@Override
	public boolean isPublicationAgtRunning() throws DBException {
		boolean retValue = false;

		if (log.isEnabled(DEBUG)) {
			log.debug("Checking if publication agent is running for publication ("
					+ publication + ')');
		}

		if (getComponentCount() == 1) {
			retValue = false;
		} else {
			// Only a status of exactly 1 yields true, so -1, 0 or any other code gives false.
			retValue = (getPublicationAgtStatus() == 1);
		}

		return retValue;

	}

	/**
	 * to check if subscription agent is running or not
	 * 
	 * @return true (if status is 1), false otherwise
	 **/
	@Override
	public boolean isSubscriptionAgtRunning(String subscriber)
			throws DBException {

		if (log.isEnabled(DEBUG)) {
			log.debug("Checking if subscription agent is running for publication ("
					+ publication + ") and subscriber(" + subscriber + ')');
		}

		subscriber = getSQLServer(subscriber);
		// Only a subscription agent status of exactly 1 yields true.
		return (getSubscriptionAgtStatus(subscriber) == 1);

	}

	/**
	 * to retrieve publication snapshot agent history
	 **/
	@Override
	public String getPublicationSnpAgtHistory() throws DBException {
		String retValue = "";

		if (log.isEnabled(DEBUG)) {
			log.debug("Getting history of publication agent of publication("
					+ publication + ')');
		}

		if (getComponentCount() == 1) {
			// On a single node, the fixed general message from NoReplicationConstants replaces the
			// history text.
			retValue = NoReplicationConstants.NO_REPL_DEFAULT_GENERAL_INFO;
		} else {
			retValue = mergeReplNode.getPublicationSnpAgtHistory(
					publication, true);
		}
		return retValue;
	}

	/**
	 * to retrieve publication snapshot agent history
	 **/
	@Override
	public String getPublicationSnpAgtHistory(ResultSetFormatter histFormatter)
			throws DBException {
		String retValue = "";

		if (log.isEnabled(DEBUG)) {
			log.debug("Getting history of publication agent of publication("
					+ publication + ") "
					+ "using a custom historyFormatter(" + histFormatter
					+ ')');
		}

		if (getComponentCount() == 1) {
			// Same single-node message as the other snapshot history and error getters; otherwise
			// the caller's formatter shapes the node's output.
			retValue = NoReplicationConstants.NO_REPL_DEFAULT_GENERAL_INFO;
		} else {
			retValue = mergeReplNode.getPublicationSnpAgtHistory(
					publication, true, histFormatter);
		}
		return retValue;
	}

	/**
	 * to retrieve publication snapshot agent errors
	 **/
	@Override
	public String getPublicationSnpAgtErrors() throws DBException {
		String retValue = "";

		if (log.isEnabled(DEBUG)) {
			log.debug("Getting errors of publication agent of publication("
					+ publication + ')');
		}

		if (getComponentCount() == 1) {
			// A single node returns the general message rather than a separate error-specific
			// text.
			retValue = NoReplicationConstants.NO_REPL_DEFAULT_GENERAL_INFO;
		} else {
			retValue = mergeReplNode.getPublicationSnpAgtErrors(publication);
		}
		return retValue;
	}

	/**
	 * to retrieve publication snapshot agent errors
	 **/
	@Override
	public String getPublicationSnpAgtErrors(ResultSetFormatter histFormatter)
			throws DBException {
		String retValue = "";

		if (log.isEnabled(DEBUG)) {
			log.debug("Getting errors of publication agent of publication("
					+ publication + ") "
					+ "using a custom historyFormatter(" + histFormatter
					+ ')');
		}

		if (getComponentCount() == 1) {
			retValue = NoReplicationConstants.NO_REPL_DEFAULT_GENERAL_INFO;
		} else {
			retValue = mergeReplNode.getPublicationSnpAgtErrors(
					publication, histFormatter);
		}
		return retValue;
	}

	/**
	 * to retrieve publication subscriptions
	 **/
	@Override
	public String getPublicationSubscriptions() throws DBException {
		String retValue = "";

		if (log.isEnabled(DEBUG)) {
			log.debug("Getting publication subscriptions for publication("
					+ publication + ')');
		}

		if (getComponentCount() == 1) {
			// A single node yields an empty string, not the fixed message that the history and
			// error getters return.
			retValue = "";
		} else {
			retValue = mergeReplNode.getPublicationSubscriptions(publication);
		}
		return retValue;
	}

	/**
	 * to retrieve publication subscriptions
	 **/
	@Override
	public String getPublicationSubscriptions(ResultSetFormatter histFormatter)
			throws DBException {
		String retValue = "";

		if (log.isEnabled(DEBUG)) {
			log.debug("Getting publication subscriptions for publication("
					+ publication + ") using a custom historyFormatter("
					+ histFormatter + ')');
		}

		if (getComponentCount() == 1) {
			retValue = "";
		} else {
			retValue = mergeReplNode.getPublicationSubscriptions(
					publication, histFormatter);
		}
		return retValue;
	}

	/**
	 * to perform a non-trivial schema change
	 * 
	 * @returns true if successful
	 */
	@Override
	public boolean doNonTrivialReplSchemaChange(String DBChgSchemaSQLFile)
			throws DBException {

		if (log.isEnabled(DEBUG)) {
			log.debug("Performing a non-trivial schema change ("
					+ DBChgSchemaSQLFile + ") for (" + publication
					+ ") using authenticationMode(" + authenticationMode
					+ ')');
		}

		// No single-node check: the schema change file goes to the node together with the stored
		// authentication mode.
		return mergeReplNode.doNonTrivialReplSchemaChange(publication,
				DBChgSchemaSQLFile, this.authenticationMode);
	}

	/**
	 * Counts the configured datastores of this datastore type
	 */
	private int getComponentCount() throws DBException {
		int retValue = 0;
		Iterator dsItr = null;

		// The iterator is walked only to count its entries, and each call asks DSConfigProp again.
		// For example, two configured datastores give 2, so callers take the multi-node path; zero
		// also takes that path, since only exactly 1 is treated specially.
		dsItr = DSConfigProp.getCRSDatastores(datastoreType, false, true,
				false);
		while (dsItr.hasNext()) {
			dsItr.next();
			retValue += 1;
		}
		return retValue;
	}

	@Override
	public int getRetentionPeriod() throws DBException {

		int retentionPeriod = -1;

		if (getComponentCount() == 1) {
			// A single node returns a fixed 4 without reading from the node; any other count reads
			// this publication's retention from the node.
			retentionPeriod = 4;

			if (log.isEnabled(DEBUG)) {
				log.debug("Retention Period value is default for single node");
			}

			return retentionPeriod;
		}

		if (log.isEnabled(DEBUG)) {
			log.debug("Performing Retention Period read  for (" + publication
					+ ')');
		}

		return mergeReplNode.getRetentionPeriod(publication);
	}

	@Override
	public boolean setRetentionValue(int retentionValue) throws DBException {
		if (log.isEnabled(DEBUG)) {
			log
					.debug("Performing Retention Period set  for ("
							+ publication + ')');
		}

		// No single-node check, so the node is asked to set retention even where
		// getRetentionPeriod would return the fixed value.
		return mergeReplNode.setRetentionPeriod(publication, retentionValue);
	}

	@Override
	public int getRetentionPeriodProperty() throws DBException {
		// Delegates without the publication name, unlike getRetentionPeriod.
		return mergeReplNode.getRetentionPeriodProperty();
	}

	@Override
	public boolean setRetentionPeriodProperty(int retentionPropValue)
			throws DBException {
		return mergeReplNode.setRetentionPeriodProperty(retentionPropValue);
	}

	@Override
	public List<CdrReceiveQueueDetails> getHistoryDetails(String server)
			throws DBException {
		// Returns null rather than an empty list, so callers must check for null before iterating.
		return null;
	}

	@Override
	public String getLastAction(String server) throws DBException {
		// Returns null without consulting the node.
		return null;
	}

    @Override
    public List<CdrCheckDetails> getCdrCheckOutput() throws DBException {
        // Returns null rather than an empty list.
        return null;
    }

	@Override
	public boolean syncData() throws DBException {
		// Always reports false without contacting the node.
		return false;
	}
}
