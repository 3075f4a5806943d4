package com.cisco.database.replication;

import com.cisco.database.config.DSConfigProp;
import com.cisco.database.log.Constants;
import com.cisco.database.log.Mnemonics;
import com.cisco.database.util.DBConnection;
import com.cisco.database.util.DBException;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

/**
 Class implementing ERDistributor.
 */
public class ERDistributor implements Distributor, Constants,
		LogLevels,
		Mnemonics {

	/**
	 * Only the other constructors set erReplNode, which deInit, addDistributor and dropDistributor
	 * all use.
	 */
	public ERDistributor() {
	}

	/**
	 * Object for ER replication node
	 */
	private ERReplicationNode erReplNode = null;
	private String datastoreType = null;
	/**
	 * Used when no mode is passed. The two-connection-argument constructor also supplies 1.
	 */
	private int authenticationMode = IDSReplicationManager.REPLICATION_AUTHENTICATION_MODE_DEFAULT;  //default mode
	/**
	 * When true, the distributor name is replaced by the configured SQL server instance before
	 * use.
	 */
	private boolean autoDetectInstanceNames=true;

	/**
	 * Convenience Logger
	 */
	private final Log log = Log.getLog("LIB_DATABASE");

	/**
	 * 
	 * Constructor that creates ER distributor object with the given
	 * datastoreType,distributorName uid, pwd, distributorScriptDB params.
	 * 
	 * @param datastoreType
	 * @param distributorName
	 * @param authenticationMode 
	 * @param uid
	 * @param pwd
	 * @param distributorScriptDB
	 *            - db for holding distribution script, this db shouldn't be
	 *            present on the SQL server that is being used as distributor
	 *            soon.
	 * @param autoDetectInstanceNames
	 * 
	 * @throws DBException
	 */
	public ERDistributor(String datastoreType, String distributorName, int authenticationMode, String uid, String pwd,
			String distributorScriptDB, boolean autoDetectInstanceNames) throws DBException {
		if (log.isEnabled(DEBUG)) {
			// The password is logged only as "****" or "null".
			log.debug("ER Distributor getting initialized with datastoreType=" + datastoreType + ",DistributorName="
					+ distributorName + ",authenticationMode=" + authenticationMode + ",dbAdminUsr=" + uid + ",dbAdminPwd=" + (pwd == null ? "null" : "****")
					+ ",distributorScriptDB=" +distributorScriptDB+",autoDetectInstanceNames="+autoDetectInstanceNames);
		}
		// These fields must be assigned before getSQLServer, which reads autoDetectInstanceNames
		// and datastoreType.
		this.authenticationMode = authenticationMode;
		this.autoDetectInstanceNames = autoDetectInstanceNames;
		this.datastoreType = datastoreType;
		distributorName = getSQLServer(distributorName);
		erReplNode = new ERReplicationNode(distributorName, uid, pwd, distributorScriptDB);
	}

	/**
	 * 
	 * Constructor that creates ER distributor object with the given
	 * datastoreType, distributorHostName db of this SQL server is used for
	 * running distribution script.
	 * 
	 * @param datastoreType
	 * @param distScriptDBConn
	 * @param autoDetectInstanceNames
	 * 
	 * @throws DBException
	 */
	public ERDistributor(String datastoreType, DBConnection distScriptDBConn, boolean autoDetectInstanceNames) throws DBException {
		// Delegates with authentication mode 1.
		this(datastoreType, distScriptDBConn, IDSReplicationManager.REPLICATION_AUTHENTICATION_MODE_DEFAULT, autoDetectInstanceNames);
	}

	/**
	 * 
	 * Constructor that creates ER distributor object with the given
	 * datastoreType, distributorHostName db of this SQL server is used for
	 * running distribution script.
	 * 
	 * @param datastoreType
	 * @param distScriptDBConn
	 * @param authenticationMode
	 * @param autoDetectInstanceNames
	 * 
	 * @throws DBException
	 */
	public ERDistributor(String datastoreType, DBConnection distScriptDBConn, int authenticationMode
			, boolean autoDetectInstanceNames) throws DBException {
		if (log.isEnabled(DEBUG)) {
			log.debug("ER Distributor getting initialized with datastoreType=" + datastoreType + ",authenticationMode="
					+ authenticationMode + ",distScriptDBConn=" + (distScriptDBConn == null ? "null" : distScriptDBConn.toString())
					+ ",autoDetectInstanceNames="+autoDetectInstanceNames);
		}
		this.authenticationMode = authenticationMode;
		this.autoDetectInstanceNames = autoDetectInstanceNames ;
		this.datastoreType = datastoreType;
		// The node is built from the given connection as is, with no instance-name lookup.
		erReplNode = new ERReplicationNode(distScriptDBConn);
	}

	/**
	 * De-init ER distributor object, currently does nothing for non-ER DB.
	 * 
	 * @throws DBException
	 */
	@Override
	public void deInit() throws DBException {
		if (log.isEnabled(DEBUG)) {
			log.debug("deInit ER Distributor");
		}
		erReplNode.deInit();
	}

	/*
	 * Retrieves the SQLServer address based on the auto detect instance names flag
	 * @param host hostname
	 * @return SQL server instance name, or the given host if auto detection is off
	 * @throws DBException failure retrieving the SQLServer address
	 */
	private String getSQLServer(String host) throws DBException {
		try {
			// With auto detection off, the host is returned unchanged.
			return this.autoDetectInstanceNames ? DSConfigProp.getDSConfigProp().getSQLServerInstance(host, this.datastoreType) : host;
		} catch (Exception e) {
			// Any failure of the lookup is rethrown as DBException with the original cause
			// attached.
			throw new DBException("ERDistributor->getSQLServer failed due to:" + e.getMessage(), e);
		}
	}
	/**
	 * Assigns the given SQL server as distributor
	 * 
	 * @throws DBException
	 */
	@Override
	public boolean addDistributor() throws DBException {
		if (log.isEnabled(DEBUG)) {
			log.debug("Adding Distributor");
		}
		// The mode chosen at construction is passed on to the replication node.
		return erReplNode.addDistributor(authenticationMode);
	}

	/**
	 * Deletes the distributor role assigned to the given SQL server
	 * 
	 * @throws DBException
	 */
	@Override
	public boolean dropDistributor() throws DBException {
		if (log.isEnabled(DEBUG)) {
			log.debug("Dropping Distributor");
		}
		return erReplNode.dropDistributor();
	}
}
