/*
 * Handles the subscriber side of merge replication by handing work to a MergeReplicationNode built
 * for the subscriber database. Its one operation is cleanup of stale metadata for a publication.
 * The name-based constructor first resolves the host through getSQLServer, as MergePublisher does,
 * while the connection-based constructors use the given connection as is.
 * MergePublisher.addSubscription builds one of these to clean a subscriber before re-adding it.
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
 * Class for administering merge replication subscribers
 */

public class MergeSubscriber implements Subscriber, Constants, LogLevels,
		Mnemonics {
	private MergeReplicationNode mergeReplNode;

	private String datastoreType;

	/**
	 * Each constructor overwrites this; the connection-only constructor supplies 1.
	 */
	private int authenticationMode = 1;

	private boolean autoDetectInstanceNames = true;

	private final Log log = Log.getLog("LIB_DATABASE");

	public MergeSubscriber(String datastoreType,	String SubscriberName, 
			int authenticationMode,	String uid, String pwd, String subscriberDB,
			boolean autoDetectInstanceNames) throws Exception {
		
		if (log.isEnabled(DEBUG)) {
			log.debug("Merge Subscriber getting initialized with datastoreType="
							+ datastoreType
							+ ","
							+ "SubscriberName="
							+ SubscriberName
							+ ","
							+ "authenticationMode="
							+ authenticationMode
							+ ","
							+ "dbAdminUsr="
							+ uid
							+ ","
							+ "dbAdminPwd="
							+ ((pwd == null) ? "null" : "****")
							+ ","
							+ "subscriberDB="
							+ subscriberDB
							+ ","
							+ "autoDetectInstanceNames="
							+ autoDetectInstanceNames);
		}

		// autoDetectInstanceNames and datastoreType must be set before getSQLServer runs below,
		// since it reads both.
		this.authenticationMode = authenticationMode;

		this.autoDetectInstanceNames = autoDetectInstanceNames;

		this.datastoreType = datastoreType;

		SubscriberName = getSQLServer(SubscriberName);

		mergeReplNode = new MergeReplicationNode(SubscriberName, uid, pwd,
				subscriberDB);
	}

	public MergeSubscriber(String datastoreType, DBConnection subscriberDBConn,
			boolean autoDetectInstanceNames) throws Exception {
		this(datastoreType, subscriberDBConn, 1,
				autoDetectInstanceNames);
	}

	public MergeSubscriber(String datastoreType, DBConnection subscriberDBConn,
			int authenticationMode, boolean autoDetectInstanceNames)
			throws Exception {
		if (log.isEnabled(DEBUG)) {
			log.debug("Merge Subscriber getting initialized with "
					+ "datastoreType=" + datastoreType + ","
					+ "authenticationMode=" + authenticationMode + ","
					+ "subscriberDBConn="
					+ ((subscriberDBConn == null) ? "null" : subscriberDBConn.toString())
					+ ","
					+ "autoDetectInstanceNames="
					+ autoDetectInstanceNames);
		}

		this.authenticationMode = authenticationMode;

		this.autoDetectInstanceNames = autoDetectInstanceNames;

		this.datastoreType = datastoreType;

		// No host resolution here; the node uses the supplied connection.
		mergeReplNode = new MergeReplicationNode(subscriberDBConn);
	}

	@Override
	public void deInit() throws DBException {

		if (log.isEnabled(DEBUG)) {
			log.debug("deInit Merge Subscriber");
		}

		mergeReplNode.deInit();

	}

	/**
	 * To resolve SQL_SERVER host name
	 */
	private String getSQLServer(String host) throws DBException {
		try {

			// Same lookup as in MergePublisher, and any failure is wrapped in DBException with the
			// cause attached.
			return (autoDetectInstanceNames) ? DSConfigProp.getDSConfigProp()
					.getSQLServerInstance(host, datastoreType) : host;

		} catch (Exception e) {
			throw new DBException(
					"MergeSubscriber->getSQLServer failed due to:"
							+ e.getMessage(), e);
		}
	}

	/**
	 * to remove stale metadata in subscriber
	 **/
	@Override
	public boolean extraCleanSubscriber(String publication) throws DBException {

		if (log.isEnabled(DEBUG)) {
			log.debug("Cleanup subscriber of publication(" + publication + ')');
		}

		// Returns the node's result; MergePublisher ignores both this result and any exception it
		// throws.
		return mergeReplNode.extraCleanSubscriber(publication);
	}

}
