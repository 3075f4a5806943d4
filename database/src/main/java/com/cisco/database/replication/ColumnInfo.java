/*
 * Describes one table column by name, number and type, plus an operation label that starts as NONE
 * and is set by callers.
 */
package com.cisco.database.replication;

class ColumnInfo {
	ColumnInfo(){
		
	}
	private int colno = 0;
	private String colname = "";
	private String coltype = "";
	private String operation = "NONE";

	public ColumnInfo(String colname, int colno, String coltype) {
		this.colname = colname;
		this.colno = colno;
		this.coltype = coltype;
	}	
	public String getColname() {
		return colname;
	}
	public int getColno() {
		return colno;
	}
	public void setColname(String colname) {
		this.colname = colname;
	}
	public void setColno(int colno) {
		this.colno = colno;
	}
	public void setColtype(String coltype) {
		this.coltype = coltype;
	}
	public String getColtype() {
		return coltype;
	}
	public void setOperation(String operation) {
		this.operation = operation;
	}
	public String getOperation() {
		return operation;
	}
	/**
	 * Matches on name and type only, ignoring column number and operation. A null argument throws
	 * NullPointerException.
	 */
	public boolean equals(ColumnInfo col) {
		if (colname.equals(col.colname) && coltype.equals(col.coltype)) {
			return true;
		} else {
			return false;
		}
	}
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		// A column named id, numbered 2, of type int prints as id-int-2.
		sb.append(colname).append("-").append(coltype).append("-").append(colno);		
		return sb.toString();
	}
}
