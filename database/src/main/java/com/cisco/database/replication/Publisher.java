package com.cisco.database.replication;

import com.cisco.database.util.DBException;

import java.util.List;

/**
 * Fields declared in an interface are implicitly public, static and final, so these codes are
 * shared constants for every implementation.
 */
public interface Publisher
{
    /**
     * Job status codes run from -1 to 7. UNDETERMINED (-1) is kept apart from NOTIDLEORSUSPENDED
     * (0), so a check for zero does not also match a status that could not be read.
     */
    final int SQL_JOB_STATUS_UNDETERMINED = -1;
    final int SQL_JOB_STATUS_NOTIDLEORSUSPENDED = 0;
    final int SQL_JOB_STATUS_EXECUTING = 1;
    final int SQL_JOB_STATUS_WAITINGFORTHREAD = 2;
    final int SQL_JOB_STATUS_RETRY = 3;
    final int SQL_JOB_STATUS_IDLE = 4;
    final int SQL_JOB_STATUS_SUSPENDED = 5;
    final int SQL_JOB_STATUS_WAITINGFORSTEPTOFINISH = 6;
    final int SQL_JOB_STATUS_PERFORMINGCOMPLETIONACTIONS = 7;

    /**
     * These are three-state existence codes: 1 means it exists, 0 means it does not, and -1 means
     * undetermined. Because -1 is nonzero, testing a result with != 0 would count an undetermined
     * check as existing.
     */
    final int SQL_REPLICATION_SETTING_EXISTS = 1;
    final int SQL_REPLICATION_SETTING_DOESNOTEXIST = 0;
    final int SQL_REPLICATION_SETTING_UNDETERMINED = -1;
    /**
     * These action codes are 0 for stop, 1 for start and 2 for restart. They reuse the numbers of
     * the existence codes above, so a value of 1 means different things depending on which group
     * is being read.
     */
    final int SQL_REPLICATION_STOP = 0;
    final int SQL_REPLICATION_START = 1;
    final int SQL_REPLICATION_RESTART = 2;

    void deInit() throws DBException;

    
    /** This methods add publications for the publisher */
    boolean addPublication() throws DBException;
    
    /** This method drops a publication */
    boolean dropPublication() throws DBException; 
    
    /** This method adds a replication subscription */
    boolean addSubscription(String server) throws DBException;

    /** This method drops a subscription */
    boolean dropSubscription(String server) throws DBException;
    
    /** This method checks if same name publication already exists in the database */
    int doesPublicationExist() throws DBException;
    
    /** This method check if same name subscription already exists in the database */
    int doesSubscriptionExist(String server) throws DBException;
    
    /** This method sets the value for the debug option for the snapshot agent on the
     *  replication publication.
     */
    boolean setPublicationSnpAgtDebug(boolean onOrOff) throws DBException;
    
    /** This method gets the debug option value 
     *  for the snapshot agent on the publication.
     */
    int getPublicationSnpAgtDebug() throws DBException;
    
    /**
     * Subscription calls take the subscription name explicitly, while the publication-level calls
     * take no name.
     */
    boolean setSubscriptionDebug(String subscriptionName, boolean debug) throws DBException;

    /**
     * The setter takes a boolean but this getter returns an int, so the result may carry more
     * states than the two that can be set.
     */
    int getSubscriptionDebug(String subscriptionName) throws DBException;

    List<CdrReceiveQueueDetails> getHistoryDetails(String pattern) throws DBException;
    
    String getLastAction(String subscriptionName) throws DBException;
    
    /** This method give easy access to the subscription history 
     */
    String getSubscriptionHistory(String subscriptionName) throws DBException;

    /** This method prints the current information in a customizable format
     */
    String getSubscriptionHistory(String subscriptionName, com.cisco.database.util.ResultSetFormatter formatter) throws DBException;

    /** Method to get the errors reported in the replication history */
    String getSubscriptionErrors(String subscriptionName)  throws DBException;

    /** Method to get the CDR Output */
    List<CdrCheckDetails> getCdrCheckOutput()  throws DBException;

    /** Method to get the errors in the subscription that can be customized by the caller */
    String getSubscriptionErrors(String subscriptionName, com.cisco.database.util.ResultSetFormatter formatter)  throws DBException;

    /** Method to get the repl status */
    int isSnapShotReady() throws DBException;
 
    /** Method to start and stop the replication */
    boolean startStopReplication(String subscriptionName, int startOrStop) throws DBException;
    /** Method to start and stop the initialization of the replication */
    boolean startStopInitReplication(int startOrStop) throws DBException;

    
    /** Method to reinitialize the replication */
    boolean reInitSubscription(String subscriptionName) throws DBException; 
    
    /** Method to sync up snapshot of the replication*/
    boolean syncData() throws DBException; 
    
    /** Method to get the status of a replication publication agent*/
    int getPublicationAgtStatus() throws DBException;   
    
    /** Method to get the status of a replication subscription agent*/
    int getSubscriptionAgtStatus(String subscriptionName) throws DBException;   
    
    /** Method to get the status of a replication publication agent*/
    boolean isPublicationAgtRunning() throws DBException;   
    
    /** Method to get the status of a replication subscription agent*/
    boolean isSubscriptionAgtRunning(String subscriptionName) throws DBException;   
     
    /** Method to get pub snapshot agent history*/
    String getPublicationSnpAgtHistory() throws DBException;
     
    
    /** This method print snapshot agent history in a customizable format
     */
    String getPublicationSnpAgtHistory(com.cisco.database.util.ResultSetFormatter formatter) throws DBException;
     
    /** Method to get any errors thrown by the pub snapshot agent*/
    String getPublicationSnpAgtErrors() throws DBException;
    
    /** This method print snapshot agent errors in a customizable format
     */
    String getPublicationSnpAgtErrors(com.cisco.database.util.ResultSetFormatter formatter) throws DBException;
       
    /** Method to get the subscriptions for this publication */
    String getPublicationSubscriptions() throws DBException;
     
    /** This method prints subscriptions in a customizable format
     */
    String getPublicationSubscriptions(com.cisco.database.util.ResultSetFormatter formatter) throws DBException;
    
    /** This method will perform RealTime data schema change on a replicated table */
    boolean doNonTrivialReplSchemaChange(String query) throws DBException;
    
    /** This method will get retention period for the replication */
    int getRetentionPeriod() throws DBException;

    /** This method return retention period property for the replication 
     *
     *   @return 1 if enabled, 0 if disabled
     */
    int getRetentionPeriodProperty() throws DBException;

    /** This method gets repair job status  */
    int getRepairJobStatus(String jobName);

    /** This method will set retention period for the replication */
    boolean setRetentionValue(int retentionValue) throws DBException;

    /** This method is used to choose to either enable or disable retention period for the replication's snpagentprofile */
    boolean setRetentionPeriodProperty(int retentionPropValue) throws DBException;
}
