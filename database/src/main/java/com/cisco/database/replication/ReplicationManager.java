package com.cisco.database.replication;

import com.cisco.cluster.Cluster;
import com.cisco.database.config.DSConfigProp;
import com.cisco.database.log.Constants;
import com.cisco.database.log.Mnemonics;
import com.cisco.database.util.ArrayUtils;
import com.cisco.database.util.DBException;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.util.Iterator;

/**
 * ReplicationManager manages the publisher/subscriber replication model of
 * the datastores.
 *
 */

public class ReplicationManager implements Constants, LogLevels, Mnemonics {

	public static final String PUBLICATION_NAME_CONFIG = "cra_config_pub";
	public static final String PUBLICATION_NAME_REPOSITORY = "cra_rep_pub";
	public static final String PUBLICATION_NAME_HISTORICAL = "cra_hist_pub";

	/**
	 * The configuration and historical datastores share this database name, since
	 * PUBLICATION_PRIMARYDB_HISTORICAL has the same value.
	 */
	public static final String PUBLICATION_PRIMARYDB_CONFIG = "db_cra";
	public static final String PUBLICATION_PRIMARYDB_REPOSITORY = "db_cra_repository";
	public static final String PUBLICATION_PRIMARYDB_HISTORICAL = "db_cra";

	public static final int REPLICATION_TYPE_NONE = 0;

	public static final int REPLICATION_TYPE_MERGE = 1;

	public static final int REPLICATION_TYPE_TRANSACTIONAL = 2;

	public static final int REPLICATION_TYPE_SNAPSHOT = 3;

	/**
	 * Merge is also the only type that initReplicationManager accepts, so any other value makes
	 * construction throw.
	 */
	public static final int REPLICAITON_TYPE_DEFAULT = REPLICATION_TYPE_MERGE;

	public static final int REPLICATION_AUTHENTICATION_MODE_SQL = 0;

	public static final int REPLICATION_AUTHENTICATION_MODE_WINDOWS = 1;

	/**
	 * The no-argument constructor relies on this default to choose blank credentials.
	 */
	public static final int REPLICATION_AUTHENTICATION_MODE_DEFAULT = REPLICATION_AUTHENTICATION_MODE_WINDOWS;

	public static final boolean AUTO_DETECT_INSTNACE_NAME = true;

	private int replicationType = REPLICAITON_TYPE_DEFAULT;

	private int authenticationMode = REPLICATION_AUTHENTICATION_MODE_DEFAULT;

	private String dbAdminUsr = null;

	private String dbAdminPwd = null;

	private boolean autoDetectInstanceNames = AUTO_DETECT_INSTNACE_NAME;

	private final Log log;
	
	/**
	 * Returns true unconditionally, so every method that checks it forwards to
	 * IDSReplicationManager and the code after that check does not run. Changing this value moves
	 * the whole class onto the merge-replication path below it.
	 */
	private static boolean isIdsServer() {
	    	return true;
	}

	/**
     * Constructor ReplicationManager
     * 
     * @throws DBException
     */
	public ReplicationManager() throws DBException {

		// Uses the field defaults: merge type, Windows authentication and instance-name auto
		// detection.
		this.log = Log.getLog("LIB_DATABASE");

		// The default mode is Windows, so this branch runs and sets the credentials to empty
		// strings rather than leaving them null.
		if (authenticationMode == REPLICATION_AUTHENTICATION_MODE_WINDOWS) {

			dbAdminUsr = "";
			dbAdminPwd = "";
		}

		// Reached only if the default authentication mode is SQL.
		if (authenticationMode == REPLICATION_AUTHENTICATION_MODE_SQL) {

			dbAdminUsr = ReplicationManager.PUBLICATION_PRIMARYDB_CONFIG;
			dbAdminPwd = ReplicationManager.PUBLICATION_PRIMARYDB_CONFIG;
		}

		initReplicationManager(replicationType, authenticationMode, dbAdminUsr,
				dbAdminPwd, autoDetectInstanceNames);
	}

	/**
     * Constructor ReplicationManager 
     * 
     * @param replicationType
     * @param autoDetectInstanceNames
     * @throws DBException
     */
	public ReplicationManager(int replicationType,
			boolean autoDetectInstanceNames) throws DBException {

		this.log = Log.getLog("LIB_DATABASE");
		// This constructor always uses Windows mode with empty credentials. Only the replication
		// type and the auto-detect flag come from the caller.
		initReplicationManager(replicationType,
				REPLICATION_AUTHENTICATION_MODE_WINDOWS, "", "",
				autoDetectInstanceNames);
	}

	/**
     * Constructor ReplicationManager 
     * 
     * @param replicationType
     * @param dbAdminUsr
     * @param dbAdminPwd
     * @param autoDetectInstanceNames
     * @throws DBException
     */
	public ReplicationManager(int replicationType, String dbAdminUsr,
			String dbAdminPwd, boolean autoDetectInstanceNames)
			throws DBException {

		this.log = Log.getLog("LIB_DATABASE");

		// This constructor always uses SQL mode, and the caller's credentials are stored as given,
		// including null.
		initReplicationManager(replicationType,
				REPLICATION_AUTHENTICATION_MODE_SQL, dbAdminUsr, dbAdminPwd,
				autoDetectInstanceNames);
	}

	/**
	 * Stores the credentials and the flag first, then validates. An invalid type or mode throws
	 * DBException, so no instance is produced. Only merge replication and the SQL or Windows modes
	 * pass.
	 */
	private void initReplicationManager(int replicationType,
			int authenticationMode, String dbAdminUsr, String dbAdminPwd,
			boolean autoDetectInstanceNames) throws DBException {
	    
	    if( isIdsServer() ) {
		this.dbAdminPwd = dbAdminPwd;

		this.dbAdminUsr = dbAdminUsr;

		this.autoDetectInstanceNames = autoDetectInstanceNames;

		// The password value never reaches the log. It appears as "****", or as "null" when
		// absent.
		if (this.log.isEnabled(DEBUG)) {
			this.log.debug("Replication Manager getting initialized with "
					+ "replType=" + replicationType + ","
					+ "authenticationMode=" + authenticationMode + ","
					+ "dbAdminUsr=" + dbAdminUsr + ","
					+ "dbAdminPwd="
					+ (dbAdminPwd == null ? "null" : "****") + ","
					+ "autoDetectInstanceNames=" + autoDetectInstanceNames);
		}

		// None, transactional and snapshot are rejected even though constants exist for them.
		if (replicationType == REPLICATION_TYPE_MERGE) {

			this.replicationType = replicationType;
		} else {
			throw new DBException("Replication Type is invalid");
		}

		if (authenticationMode == REPLICATION_AUTHENTICATION_MODE_SQL
				|| authenticationMode == REPLICATION_AUTHENTICATION_MODE_WINDOWS) {
			this.authenticationMode = authenticationMode;
		} else {
			throw new DBException("Authentication Mode is invalid");
		}
	    }


	}

	/**
	 * This function returns the appropriate database name that associated with
	 * the DS type. i.e. - db_cra or db_cra_repository
	 * 
	 * @param datastoreType The datastore type mnemonics
	 *        (Constants.CRS_DS_TYPE_CONFIG, Constants.CRS_DS_TYPE_REPOSITORY,
	 *        Constants.CRS_DS_TYPE_HISTORICAL, Constants.CRS_DS_TYPE_EMERGENCY)
	 * @return Returns the database name for the given DS type
	 * @throws DBException
	 */
	protected static String getDSMainDBName(String datastoreType)
			throws DBException {

	    // Delegates while isIdsServer returns true. Otherwise the match ignores case, and only the
	    // repository and historical type names are accepted. Null, empty or any other type throws
	    // DBException. Historical maps to db_cra and repository to db_cra_repository.
	    if( isIdsServer() ) {
	     return IDSReplicationManager.getDSMainDBName(datastoreType);
	    }
	    
		String retValue = "";

		if (datastoreType != null && datastoreType.length() > 0) {

			if (datastoreType
					.toLowerCase()
					.compareTo("CRS Repository Datastore".toLowerCase()) == 0) {

				retValue = PUBLICATION_PRIMARYDB_REPOSITORY;
			} else {
				if (datastoreType
						.toLowerCase()
						.compareTo("CRS Historical Datastore".toLowerCase()) == 0) {

					retValue = PUBLICATION_PRIMARYDB_CONFIG;
				} else {
					throw new DBException("Invalid datastoreType ("
							+ datastoreType + ')');
				}
			}

			return retValue;
		} else {
			throw new DBException(
					"datastoreType paramter passed to getDSMainDBName was empty");
		}
	}

	/**
	 * This function returns the appropriate publication name that associated
	 * with the DS type. i.e. - cra_rep_pub or cra_hist_pub
	 * 
	 * @param datastoreType The datastore type mnemonics
	 *        (Constants.CRS_DS_TYPE_CONFIG, Constants.CRS_DS_TYPE_REPOSITORY,
	 *        Constants.CRS_DS_TYPE_HISTORICAL, Constants.CRS_DS_TYPE_EMERGENCY)
	 * @return Returns the publication name for the given DS type
	 * @throws DBException
	 */
	protected static String getDSPublicationName(String datastoreType)
			throws DBException {

	    // Follows the same matching rules as getDSMainDBName. Repository maps to cra_rep_pub and
	    // historical to cra_hist_pub.
	    if( isIdsServer() ) {
	     return IDSReplicationManager.getDSPublicationName(datastoreType);
	    }
		String retValue = "";

		if (datastoreType != null && datastoreType.length() > 0) {

			if (datastoreType
					.toLowerCase()
					.compareTo("CRS Repository Datastore".toLowerCase()) == 0) {

				retValue = PUBLICATION_NAME_REPOSITORY;

			} else {
				if (datastoreType
						.toLowerCase()
						.compareTo("CRS Historical Datastore".toLowerCase()) == 0) {

					retValue = PUBLICATION_NAME_HISTORICAL;
				} else {
					throw new DBException("Invalid datastoreType ("
							+ datastoreType + ')');
				}
			}

			return retValue;
		} else {
			throw new DBException(
					"datastoreType paramter passed to getDSMainDBName was empty");
		}

	}

	/**
	 * Returns the DS type name corresponding to the input publication name
	 * 
	 * @param publication The publication name for which DS type is needed.
	 *        Possible values (cra_rep_pub, cra_hist_pub)
	 * @return Dstype name
	 * @throws DBException
	 */
	protected static String getDSTypeFrmPublication(String publication)
			throws DBException {

        // Inverse of getDSPublicationName, matching publication names without regard to case.
        if (isIdsServer()) {
            return IDSReplicationManager.getDSTypeFrmPublication(publication);
        }
		String retValue = "";

		if (publication != null && publication.length() > 0) {

			if (publication.equalsIgnoreCase(PUBLICATION_NAME_REPOSITORY)) {
				retValue = "CRS Repository Datastore";

			} else {
				if (publication.equalsIgnoreCase(PUBLICATION_NAME_HISTORICAL)) {
					retValue = "CRS Historical Datastore";

				} else {
					throw new DBException("Invalid publication ("
							+ publication + ')');
				}
			}

			return retValue;
		} else {
			throw new DBException(
					"publication paramter passed to getDSTypeFrmPublication was empty");
		}

	}

	/**
	 * Create a new publisher object interface. Based on the replication type
	 * (if provided) an appropriate publisher will be instantiated. If the
	 * replication type is not provided, then the default type will be
	 * instantiated.
	 * 
	 * @param publisher Name of the publisher server. This can also be supplied
	 *        as ip address.
	 * @param datastoreType The datastore type mnemonics
	 *        (Constants.CRS_DS_TYPE_CONFIG, Constants.CRS_DS_TYPE_REPOSITORY,
	 *        Constants.CRS_DS_TYPE_HISTORICAL, Constants.CRS_DS_TYPE_EMERGENCY)
	 * @return Returns the new object of the publisher interface
	 * @throws DBException
	 */
	public Publisher getPublisher(String publisher, String datastoreType)
			throws DBException {

        if (isIdsServer()) {
            return IDSReplicationManager.getInstance().getPublisher(publisher,
                    datastoreType);
        }

		String database = null;

		if (this.log.isEnabled(DEBUG)) {
			this.log.debug("Getting publisher for (" + datastoreType
					+ ") on server(" + publisher + ')');
		}
		// The datastore type is resolved before the replication type is checked, so an unknown
		// datastore throws first.
		database = getDSMainDBName(datastoreType);
		Publisher retValue = null;

		if (this.replicationType == REPLICATION_TYPE_MERGE) {
			try {
				retValue = new MergePublisher(datastoreType, publisher,
						this.authenticationMode, this.dbAdminUsr,
						this.dbAdminPwd, database, this.autoDetectInstanceNames);
			} catch (DBException dbex) {

				// A DBException passes through unchanged. Any other failure is logged and wrapped,
				// so callers only ever see DBException.
				throw dbex;
			} catch (Exception dbex) {
				this.log.log("DB_REPLICATION_ERROR", new Object[] { dbex });

				throw new DBException(dbex.getMessage(), dbex);
			}
		} else {
			throw new DBException(
					"getPublisher: Replication Type is invalid");
		}

		return retValue;
	}

	/**
	 * Create a new subscriber object interface. Based on the replication type
	 * (if provided) an appropriate subscriber will be instantiated. If the
	 * replication type is not provided, then the default type will be
	 * instantiated.
	 * 
	 * @param subscriber Name of the subscriber server. This can also be
	 *        supplied as ip address.
	 * @param datastoreType The datastore type mnemonics
	 *        (Constants.CRS_DS_TYPE_CONFIG, Constants.CRS_DS_TYPE_REPOSITORY,
	 *        Constants.CRS_DS_TYPE_HISTORICAL, Constants.CRS_DS_TYPE_EMERGENCY)
	 * @return Returns the new object of the subscriber interface
	 * @throws DBException
	 */
	public Subscriber getSubscriber(String subscriber, String datastoreType)
			throws DBException {

        if (isIdsServer()) {
            return IDSReplicationManager.getInstance().getSubscriber(
                    subscriber, datastoreType);
        }

		String database = null;

		if (this.log.isEnabled(DEBUG)) {
			this.log.debug("Getting subscriber for (" + datastoreType
					+ ") on server(" + subscriber + ')');
		}
		database = getDSMainDBName(datastoreType);
		Subscriber retValue = null;

		if (this.replicationType == REPLICATION_TYPE_MERGE) {
			try {
				retValue = new MergeSubscriber(datastoreType, subscriber,
						this.authenticationMode, this.dbAdminUsr,
						this.dbAdminPwd, database, this.autoDetectInstanceNames);
			} catch (DBException dbex) {

				throw dbex;
			} catch (Exception dbex) {
				this.log.log("DB_REPLICATION_ERROR", new Object[] { dbex });

				throw new DBException(dbex.getMessage(), dbex);
			}
		} else {
			throw new DBException(
					"getSubscriber: Replication Type is invalid");
		}

		return retValue;
	}

	/**
	 * Create a new distributor object interface. Based on the replication type
	 * (if provided) an appropriate distributor will be instantiated. If the
	 * replication type is not provided, then the default type will be
	 * instantiated.
	 * 
	 * @param distributor Name of the distributor server. This can also be
	 *        supplied as ip address.
	 * @param datastoreType The datastore type mnemonics
	 *        (Constants.CRS_DS_TYPE_CONFIG, Constants.CRS_DS_TYPE_REPOSITORY,
	 *        Constants.CRS_DS_TYPE_HISTORICAL, Constants.CRS_DS_TYPE_EMERGENCY)
	 * @return Returns the new object of the distributor interface
	 * @throws DBException
	 */
	public Distributor getDistributor(String distributor, String datastoreType)
			throws DBException {

        if (isIdsServer()) {
            return IDSReplicationManager.getInstance().getDistributor(
                    distributor, datastoreType);
        }

		String database = null;

		if (this.log.isEnabled(DEBUG)) {
			this.log.debug("Getting distributor for (" + datastoreType
					+ ") on server(" + distributor + ')');
		}
		database = getDSMainDBName(datastoreType);
		Distributor retValue = null;

		if (this.replicationType == REPLICATION_TYPE_MERGE) {
			try {
				retValue = new MergeDistributor(
						datastoreType,
						distributor,
						this.authenticationMode,
						this.dbAdminUsr,
						this.dbAdminPwd,
						database,
						this.autoDetectInstanceNames);
			} catch (DBException dbex) {

				throw dbex;
			} catch (Exception dbex) {
				this.log.log("DB_REPLICATION_ERROR", new Object[] { dbex });

				throw new DBException(dbex.getMessage(), dbex);
			}
		} else {
			throw new DBException("getPublisher: Replication Type "
					+ this.replicationType + " is invalid");
		}

		return retValue;
	}

	/**
	 * Switch an old publisher to a new publisher for its given set of
	 * subscribers
	 * 
	 * @param publisher - The new publisher node. This is a mandatory parameter.
	 * @param oldPublisher - The old publisher node. May be null.
	 * @param datastoreType - The datastore for which the switch is happening
	 *        (Constants.CRS_DS_TYPE_CONFIG, Constants.CRS_DS_TYPE_REPOSITORY,
	 *        Constants.
	 *        CRS_DS_TYPE_HISTORICAL, Constants.CRS_DS_TYPE_EMERGENCY)
	 * @param subscribers The subscriber list for the publisher. The value of
	 *        this paramter specifies what this publisher was supporting as a
	 *        publisher. In normal scenario, the list provided here should
	 *        represent all the subscribers the old publisher was publishing to.
	 *        Exception to this list can be adding or removing older subscribers
	 *        from this list (will be handled by external/ appropriate code).
	 * @return Returns a boolean status of the operation.
	 * @throws DBException will happen only when the switching of the publisher
	 *         show severe failures in the DB levels.
	 */
	public boolean switchPublisher(String publisher, String oldPublisher,
			String datastoreType, String[] subscribers) throws DBException {

        if (isIdsServer()) {
            return IDSReplicationManager.getInstance().switchPublisher(
                    publisher, oldPublisher, datastoreType, subscribers);
        }

		Publisher oPublisher = null;

		Publisher nPublisher = null;

		Subscriber mSubscriber = null;

		String publication = null;

		boolean oldPublisherCleaned = false;

		if (this.log.isEnabled(DEBUG)) {
			this.log.debug("Switching publisher for (" + datastoreType
					+ ") on server(" + oldPublisher + ") to server ("
					+ publisher + ") with "
					+ ArrayUtils.arrayToString("Subscribers", subscribers));
		}

		// With no old publisher and no subscribers there is nothing to switch, so the call does
		// nothing and still returns true.
		if (oldPublisher == null
				&& (subscribers == null || subscribers.length <= 0)) {
			if (this.log.isEnabled(DEBUG)) {
				this.log.debug("Since there are no subscribers and no old publisher, we are ignoring request to switching publisher for ("
						+ datastoreType
						+ ") on server("
						+ oldPublisher
						+ ") to server ("
						+ publisher
						+ ") with "
						+ ArrayUtils.arrayToString("Subscribers", subscribers));
			}
		} else {

			// Create a new publisher
			try {
				// The new publisher is connected before anything is dropped, so a failure here
				// leaves the old publication untouched.
				nPublisher = getPublisher(publisher, datastoreType);
			} catch (Exception dbex) {
				throw new DBException("Failed to create/connect to the new ("
						+ datastoreType + ") publisher (" + publisher + ')',
						dbex);
			}
			publication = getDSPublicationName(datastoreType);

			if (oldPublisher != null) {

				try {
					oPublisher = getPublisher(oldPublisher, datastoreType);

					// Drop the old publication.
					oPublisher.dropPublication();

					// Set as soon as the old publication is dropped, so a later deInit failure
					// still counts as cleaned.
					oldPublisherCleaned = true;

					oPublisher.deInit();
				} catch (Exception dbex) {
					if (this.log.isEnabled(DEBUG)) {
						this.log.debug("Failed to cleanup old ("
								+ datastoreType + ") publisher="
								+ oldPublisher
								+ " while performing a switch publisher to new publisher="
								+ publisher + " for datastore=" + datastoreType);
					}
					// A failure to clean the old publisher is logged, not thrown, and the switch
					// goes on with the subscribers.
					this.log.log("REPLICATION_OLD_PUBLISHER_CLEANUP_FAIL",
							new Object[] { oldPublisher, dbex });

				}

				// Subscribers are cleaned only when an old publisher was given.
				for (int i = 0; subscribers != null && i < subscribers.length; i++) {

					try {
						mSubscriber = getSubscriber(subscribers[i],
								datastoreType);
						mSubscriber.extraCleanSubscriber(publication);

						try {
							mSubscriber.deInit();
						} catch (Exception dbex) {
							this.log.log(
									"DB_REPLICATION_ERROR",
									new Object[] { new DBException(
											"Warning: Exception occured while de-initializing ("
													+ datastoreType
													+ ") subscriber db connection",
											dbex) });
						}
					} catch (Exception e) {
						// Once the old publication is gone, a subscriber cleanup failure is only
						// logged.
						if (oldPublisherCleaned) {
							if (this.log.isEnabled(DEBUG)) {
								this.log.debug("Failed to cleanup ("
										+ datastoreType
										+ ") subscriber while switch old publisher ("
										+ oldPublisher + ") to new publisher "
										+ publisher
										+ ") but since the old publisher("
										+ oldPublisher
										+ ") was successfully cleanup this subscriber ("
										+ subscribers[i]
										+ ") cleanup failure will be ignored.");
							}

							this.log.log("DB_REPLICATION_ERROR",
									new Object[] { e });
						} else {
							// If the old publisher was not cleaned, a subscriber failure aborts
							// the switch unless that subscriber is the old publisher's own node.
							// isSameNode can itself throw when a node lookup fails.
							if (!isSameNode(oldPublisher, subscribers[i])) {
								throw new DBException("Failed to switch old ("
										+ datastoreType + ") publisher ("
										+ oldPublisher
										+ ") to new publisher " + publisher
										+ ") since the old publisher("
										+ oldPublisher
										+ ") and subscriber ("
										+ subscribers[i]
										+ ") failed to be cleaned.", e);
							}
						}

					}
				}

			}

			try {

				// A failure to add the publication aborts with DBException. A failure to add a
				// single subscription is logged and the loop moves on.
				nPublisher.addPublication();

				for (int i = 0; subscribers != null && i < subscribers.length; i++) {
					try {
						nPublisher.addSubscription(subscribers[i]);
					} catch (Exception e) {
						if (this.log.isEnabled(DEBUG)) {
							this.log.debug("Failed to add subscription while switch old ("
									+ datastoreType
									+ ") publisher ("
									+ oldPublisher
									+ ") to new publisher "
									+ publisher
									+ ") but since the new publication was successfully added this will be ignored."
									+ "Subscriber can be added by disabling/enabling the component from appadmin");
						}

						this.log.log("DB_REPLICATION_ERROR", new Object[] { e });
					}
				}

				try {
					nPublisher.deInit();
				} catch (Exception dbex) {
					this.log.log(
							"DB_REPLICATION_ERROR",
							new Object[] { new DBException(
									"Warning: Exception occured while de-initializing ("
											+ datastoreType
											+ ") publisher db connection",
									dbex) });
				}
			} catch (Exception e) {
				throw new DBException("Failed to add publication ("
						+ publication + ") to new publisher " + publisher + ')',
						e);
			}
		}

		// Reached on every path that does not throw, including the do-nothing case.
		return true;
	}

	/**
	 * Enables the subscribers for the given publisher.
	 * 
	 * @param publisher Name of the publisher server for which subscribers needs
	 *        to be enabled
	 * @param datastoreType The datastore type mnemonics
	 * @param subscribers The list of subscriber servers.
	 * @return return the status of the enable operation
	 * @throws DBException
	 */
	public boolean enable(String publisher, String datastoreType,
			String[] subscribers) throws DBException {

        if (isIdsServer()) {
            return IDSReplicationManager.getInstance().enable(publisher,
                    datastoreType, subscribers);
        }

		Publisher tPublisher = null;

		// The detailed text replaces this default only when debug logging is on, so otherwise the
		// failure message stays generic.
		String dbgMsg = "disable: Failed";

		if (this.log.isEnabled(DEBUG)) {
			dbgMsg = "Enabling subscribers for (" + datastoreType
					+ ") publisher on server(" + publisher + "). "
					+ ArrayUtils.arrayToString("Subscribers", subscribers);
			this.log.debug(dbgMsg);
		}

		try {
			int comCnt = getComponentCount(datastoreType);
			// With a single component for this datastore, the publication is built from scratch by
			// switching with no old publisher. Otherwise subscriptions are added to the existing
			// publication.
			if (comCnt == 1) {
				switchPublisher(publisher, null, datastoreType, subscribers);
			} else {
				tPublisher = getPublisher(publisher, datastoreType);

				for (int i = 0; subscribers != null && i < subscribers.length; i++) {
					try {
						// The first failing subscription aborts the rest, and earlier ones stay
						// added.
						tPublisher.addSubscription(subscribers[i]);
					} catch (Exception e) {

						throw new DBException(
								"Failed to add the subscription to ("
										+ subscribers[i]
										+ ") at the publisher " + publisher
										+ ')', e);
					}
				}

				try {
					tPublisher.deInit();
				} catch (Exception dbex) {
					this.log.log(
							"DB_REPLICATION_ERROR",
							new Object[] { new DBException(
									"Warning: Exception occured while de-initializing ("
											+ datastoreType
											+ ") publisher db connection",
									dbex) });
				}

			}

			return true;
		} catch (Exception dbex) {
			throw new DBException("FAILED:" + dbgMsg, dbex);
		}

	}

	/**
	 * Disable the subscribers for the publisher.
	 * 
	 * @param publisher Name of the publisher server for which subscribers needs
	 *        to be disabled
	 * @param datastoreType The datastore type mnemonics
	 *        (Constants.CRS_DS_TYPE_CONFIG, Constants.CRS_DS_TYPE_REPOSITORY,
	 *        Constants.CRS_DS_TYPE_HISTORICAL, Constants.CRS_DS_TYPE_EMERGENCY)
	 * @param subscribers The list of subscriber servers.
	 * @return return the status of the disable operation
	 * @throws DBException
	 */
	public boolean disable(String publisher, String datastoreType,
			String[] subscribers) throws DBException {

        if (isIdsServer()) {
            return IDSReplicationManager.getInstance().disable(publisher,
                    datastoreType, subscribers);
        }

		Publisher tPublisher = null;

		Publisher tSubAsPub = null;

		String dbgMsg = "disable: Failed";

		if (this.log.isEnabled(DEBUG)) {
			dbgMsg = "Disabling subscribers for (" + datastoreType
					+ ") publisher on server(" + publisher + "). "
					+ ArrayUtils.arrayToString("Subscribers", subscribers);
			this.log.debug(dbgMsg);
		}

		try {
			tPublisher = getPublisher(publisher, datastoreType);

			for (int i = 0; subscribers != null && i < subscribers.length; i++) {
				try {
					// The first subscription that fails to drop aborts the whole call.
					tPublisher.dropSubscription(subscribers[i]);
				} catch (Exception e) {

					throw new DBException(
							"Failed to drop the subscription to ("
									+ subscribers[i] + ") at the publisher "
									+ publisher + ')', e);
				}
				/*
				 * Drop the local component from the list of publications.
				 */
				try {
					// An active subscriber also drops its own publication. Any failure here,
					// including a failed node or component lookup, is ignored for that subscriber.
					if (Cluster.getCluster().getNode(subscribers[i])
							.getComponent(datastoreType).isActive()) {
						tSubAsPub = getPublisher(subscribers[i], datastoreType);
						tSubAsPub.dropPublication();
						tSubAsPub.deInit();
					}
				} catch (Exception e) {
					// Unable to get the node and hence just move on with this
					// subscriber
				}
			}

			int comCnt = getComponentCount(datastoreType);
			// Drops the publisher's own publication when only it remains. For example, 3
			// components with 2 subscribers removed leaves 1.
			if (comCnt - subscribers.length == 1)
				tPublisher.dropPublication();

			try {
				tPublisher.deInit();
			} catch (Exception dbex) {
				this.log.log(
						"DB_REPLICATION_ERROR",
						new Object[] { new DBException(
								"Warning: Exception occured while de-initializing ("
										+ datastoreType
										+ ") publisher db connection", dbex) });
			}

			return true;
		} catch (Exception dbex) {
			throw new DBException("FAILED:" + dbgMsg, dbex);
		}

	}

	/**
	 * This will reset the pub-sub model. The publications of the publisher
	 * and all subscribers are dropped, then the publisher is switched to the
	 * given servers.
	 * 
	 * @param publisher Name of the new publisher server
	 * @param datastoreType The datastore type mnemonics
	 *        (Constants.CRS_DS_TYPE_CONFIG, Constants.CRS_DS_TYPE_REPOSITORY,
	 *        Constants.CRS_DS_TYPE_HISTORICAL, Constants.CRS_DS_TYPE_EMERGENCY)
	 * @param subscribers The list of subscriber servers.
	 * @return status
	 * @throws DBException
	 */
	public boolean resetPubSubModel(String publisher, String datastoreType,
			String[] subscribers) throws DBException {

        if (isIdsServer()) {
            return IDSReplicationManager.getInstance().resetPubSubModel(
                    publisher, datastoreType, subscribers);
        }

		Publisher nPublisher = null;

		// Slot 0 holds the publisher and slots 1 to n hold the subscribers. With a null list only
		// the publisher slot exists.
		Publisher[] cluster = (subscribers == null) ? (new Publisher[1])
				: (new Publisher[subscribers.length + 1]);

		if (this.log.isEnabled(DEBUG)) {
			this.log.debug("Resetting publisher-subscriber model for ("
					+ datastoreType + ") to following: Publisher (" + publisher
					+ "). "
					+ ArrayUtils.arrayToString("Subscribers", subscribers));
		}

		try {

			nPublisher = getPublisher(publisher, datastoreType);

			cluster[0] = nPublisher;

			// Every node is connected before any publication is dropped, so a connection failure
			// drops nothing.
			for (int i = 0; subscribers != null && i < subscribers.length; i++)
				cluster[i + 1] = getPublisher(subscribers[i], datastoreType);

			for (int i = 0; cluster != null && i < cluster.length; i++)
				cluster[i].dropPublication();

		} catch (Exception ex) {
			throw new DBException("Failed to reset the publisher subscriber model", ex);
		}
		finally
		{
			// Runs after both success and failure. Each connected entry is de-initialized and any
			// failure is only logged. Slots left null by an earlier failure are skipped.
			for (int i = 0; cluster != null && i < cluster.length; i++)
			{
				if (cluster[i] != null)
				{
					try
					{
						cluster[i].deInit();
					}
					catch (Exception ex)
					{
						log.debug("exception in deinit: " + ex.getLocalizedMessage());
					}
				}
			}

		}
		cluster = null;

		// Rebuilds the publication and subscriptions from the cleaned state.
		return switchPublisher(publisher, null, datastoreType, subscribers);
	}

	/**
	 * This will re-initialize the pub-sub model. The publication of the
	 * publisher is dropped, then the publisher is switched to the given
	 * servers.
	 * 
	 * @param publisher Name of the new publisher server
	 * @param datastoreType The datastore type mnemonics
	 *        (Constants.CRS_DS_TYPE_CONFIG, Constants.CRS_DS_TYPE_REPOSITORY,
	 *        Constants.CRS_DS_TYPE_HISTORICAL, Constants.CRS_DS_TYPE_EMERGENCY)
	 * @param subscribers The list of subscriber servers.
	 * @return status
	 * @throws DBException
	 */
	public boolean reinitialize(String publisher, String datastoreType,
			String[] subscribers) throws DBException {

        if (isIdsServer()) {
            return IDSReplicationManager.getInstance().reinitialize(publisher,
                    datastoreType, subscribers);
        }

		Publisher nPublisher = null;

		if (this.log.isEnabled(DEBUG)) {
			this.log.debug("Re-Inializing publisher-subscriber model for ("
					+ datastoreType + ") to following: Publisher (" + publisher
					+ "). "
					+ ArrayUtils.arrayToString("Subscribers", subscribers));
		}

		try {
			nPublisher = getPublisher(publisher, datastoreType);
			// A drop failure is only logged, and the switch below still runs.
			nPublisher.dropPublication();
		} catch (Exception ex) {
			this.log.log("DB_REPLICATION_ERROR", new Object[] { new DBException(
					"Warning: Failed to clean the publisher (" + publisher
							+ ')', ex) });
		} finally {
			try {
				// If getPublisher failed, nPublisher is null, and the resulting exception is
				// caught and logged here.
				nPublisher.deInit();
			} catch (Exception dbex) {
				this.log.log(
						"DB_REPLICATION_ERROR",
						new Object[] { new DBException(
								"Warning: Exception occured while de-initializing ("
										+ datastoreType
										+ ") publisher db connection", dbex) });
			}

		}

		return switchPublisher(publisher, null, datastoreType, subscribers);
	}

	/**
	 * This utility function returns the number of components for the given DS
	 * type.
	 * 
	 * @param datastoreType The datastore type mnemonics
	 *        (Constants.CRS_DS_TYPE_CONFIG, Constants.CRS_DS_TYPE_REPOSITORY,
	 *        Constants.CRS_DS_TYPE_HISTORICAL, Constants.CRS_DS_TYPE_EMERGENCY)
	 * @return The count of components for the DS type
	 * @throws DBException
	 */
	private int getComponentCount(String datastoreType) throws DBException {

        if (isIdsServer()) {
            return IDSReplicationManager.getInstance().getComponentCount(
                    datastoreType);
        }

		int retValue = 0;

		Iterator dsItr = null;

		// Counts every entry the iterator yields without keeping the entries.
		dsItr = DSConfigProp.getCRSDatastores(datastoreType, false, true, false);

		while (dsItr.hasNext()) {
			dsItr.next();
			retValue += 1;
		}

		return retValue;
	}

	/**
	 * 
	 * This utility function compares 2 nodes to see whether they point to the
	 * same node or not.
	 * 
	 * It does so by comparing the names, then the cluster node ids of the 2
	 * nodes
	 * 
	 * @param node1Name The 1st server name (can be hostname or ip address)
	 * @param node2Name The 2nd server name (can be hostname or ip address)
	 * @return returns true if both point to the same node, otherwise false
	 *         
	 */
	private boolean isSameNode(String node1Name, String node2Name)
			throws DBException {

        if (isIdsServer()) {
            return IDSReplicationManager.getInstance().isSameNode(node1Name,
                    node2Name);
        }

		// Names are first compared ignoring case. Otherwise both are resolved through the cluster
		// and compared by node id, and a failed lookup throws DBException.
		if (node1Name.equalsIgnoreCase(node2Name)) {
			return true;
		} else {
			try {
				Cluster c = Cluster.getCluster();
				return c.getNode(node1Name).getId() == c.getNode(node2Name)
						.getId();
			} catch (Exception e) {
				throw new DBException("isSameNode: Failed to compare following"
						+ " nodes: " + "(" + node1Name + "') and " + " ("
						+ node2Name + "'). Check the node names supplied.", e);
			}
		}
	}

	/**
	 * This will do a re-snapshot replication at a server level.
	 * 
	 * @param server Name of the server where re-snapshot replcation will happen
	 * @return true if the re-snapshot replication was successful, otherwise
	 *         false.
	 * @throws DBException
	 */
	public boolean doCleanStartOnServer(String server) throws DBException {

        if (isIdsServer()) {
            return IDSReplicationManager.getInstance().doCleanStartOnServer(
                    server);
        }
		// Returns false whenever the IDS path is not taken.
		return false;
	}

	/**
	 * This will restart the replication agent
	 * 
	 * @return true, if the replication is restarted sucessful. otherwise return
	 *         false
	 * @throws DBException
	 */
	public boolean doRestartReplication() throws DBException {

        if (isIdsServer()) {
            return IDSReplicationManager.getInstance().doRestartReplication();
        }
		// Returns false whenever the IDS path is not taken.
		return false;
	}

	private String getSQLServer(String host, String DSCompType)
			throws DBException {

        if (isIdsServer()) {
            return IDSReplicationManager.getInstance().getSQLServer(host,
                    DSCompType);
        }

		try {

			// With auto detection off the host name is returned unchanged. Otherwise the
			// configured instance for the host and component type is looked up.
			return autoDetectInstanceNames ? DSConfigProp.getDSConfigProp()
					.getSQLServerInstance(host, DSCompType) : host;
		} catch (Exception e) {
			throw new DBException("getSQLServer failed", e);
		}

	}

	/**
	* Determine if replication is set up among the database nodes.
	* 
	* @return returns status
	*/
	public boolean isReplicationSetup()
	{
		// Not gated by isIdsServer, so this always asks CdrUtils.
		return new CdrUtils().isReplicationSetup();
	}

}
