/*
 * Holds one row of receive queue details per server, with every count and timestamp kept as a
 * String and the replicate id as an Integer that may be null. Both constructors set replTableName
 * to an empty string rather than null. It is the only field that can change after construction,
 * through setReplTableName.
 */
package com.cisco.database.replication;

public class CdrReceiveQueueDetails{

	private String serverName ;
	private Integer replId;
	private String txn;
	private String inserts ;
	private String deletes ;
	private String updates ;
	private String lastTargetApply;
	private String lastSourceCommit ;
	private String replTableName;

	public CdrReceiveQueueDetails(){
		serverName = null;
		replId = null;
		txn = null;
		inserts = null;
		deletes = null ;
		updates =  null;
		lastTargetApply  = null;
		lastSourceCommit = null;
		replTableName = "" ;
	}

	public CdrReceiveQueueDetails(String serverName,
			Integer replId, String txn, String inserts,
			String deletes, String updates,
			String lastTargetApply, String lastSourceCommit){
		this.serverName = serverName;
		this.replId = replId;
		this.txn = txn;
		this.inserts = inserts;
		this.deletes = deletes;
		this.updates = updates;
		this.lastTargetApply = lastTargetApply;
		this.lastSourceCommit = lastSourceCommit;
		this.replTableName = "" ;
	}

	public String getServerName() {
		return serverName;
	}
	public Integer getReplId() {
		return replId;
	}
	public String getTxn() {
		return txn;
	}
	public String getInserts() {
		return inserts;
	}
	public String getDeletes() {
		return deletes;
	}
	public String getUpdates() {
		return updates;
	}
	public String getLastTargetApply() {
		return lastTargetApply;
	}
	public String getLastSourceCommit() {
		return lastSourceCommit;
	}

	public String getReplTableName() {
		return replTableName;
	}

	/**
	 * Accepts null, which replaces the empty-string default, and getReplTableName then returns
	 * null.
	 */
	public void setReplTableName(String replTableName) {
		this.replTableName = replTableName;
	}
}
