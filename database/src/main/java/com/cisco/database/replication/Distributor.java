package com.cisco.database.replication;

import com.cisco.database.util.DBException;

/**
 Interface for Distributor
 */
public interface Distributor {

	/**
	 * De-init ER distributor object, currently does nothing for non-ER DB.
	 * 
	 * @throws DBException
	 */
	public void deInit() throws DBException;

	/**
	 * Assigns the given SQL server as distributor
	 * 
	 * @throws DBException
	 */
	public boolean addDistributor() throws DBException;

	/**
	 * Deletes the distributor role assigned to the given SQL server
	 * 
	 * @throws DBException
	 */
	public boolean dropDistributor() throws DBException;

}
