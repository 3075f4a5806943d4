/*
 * Plain mutable bean of six String fields, each with a getter and a setter and no checks on the
 * values.
 */
package com.cisco.database.replication;

/**
 * Holder for one replication check entry of a table, filled by CdrUtils.getCdrCheckDetails. The
 * no-argument constructor leaves every field null.
 */
public class CdrCheckDetails {
	private String tableName = null;
	private String startTime = null;
	private String endTime = null;
	private String rows = null;
	private String processed = null;
	private String status = null;

	public CdrCheckDetails(){

	}

	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	/**
	 * The row count is kept as text; CdrUtilsTest expects "7" for a check of seven rows.
	 */
	public String getRows() {
		return rows;
	}
	public void setRows(String rows) {
		this.rows = rows;
	}
	public String getProcessed() {
		return processed;
	}
	public void setProcessed(String processed) {
		this.processed = processed;
	}
	/**
	 * CdrUtilsTest expects readable text here, such as "Completed" or "Completed, but
	 * inconsistent".
	 */
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
