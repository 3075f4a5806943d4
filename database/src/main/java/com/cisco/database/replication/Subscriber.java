package com.cisco.database.replication;

import com.cisco.database.util.DBException;

/**
 * Subscriber is an interface that defines the operations on a replication
 * subscriber.
 *
 */

public interface Subscriber 
{
    
        /**
     * De-initializes the subscriber object and does the necessary cleanup
     * 
     * @throws DBException
     */
    public void deInit()throws DBException;


    /**
     * Will purge any remaining extra subscriptions/publications in the
     * primary database for this DS type
     * 
     * @param publication The publication name to which the subscribers can be
     *                    possibly associated with.
     * @return  returns the status of the operation
     * @throws DBException
     */
    public boolean extraCleanSubscriber(String publication) throws DBException;
}
