/*
 * Read-only holder of four strings for one error record: server sequence number, review, time and
 * error text. The no-argument constructor leaves all four null, and there are no setters.
 */
package com.cisco.database.replication;

public class CdrErrorDetails {
	private String serverSeqNum = null;
	private String review = null;
	private String time = null;
	private String error = null;
	public CdrErrorDetails(){

	}

	public CdrErrorDetails(String serverSeqNum, String review, String time, String error){
		this.serverSeqNum = serverSeqNum;
		this.review = review;
		this.time = time;
		this.error = error;
	}

	public String getServerSeqNum() {
		return serverSeqNum;
	}
	public String getReview() {
		return review;
	}
	public String getTime() {
		return time;
	}
	public String getError() {
		return error;
	}
}
