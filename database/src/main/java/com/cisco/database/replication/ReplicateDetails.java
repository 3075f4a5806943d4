/*
 * Holds one replicate's name, active flag, numeric id, participant and table as a plain value
 * object; after construction only the id can be changed.
 */
package com.cisco.database.replication;

public class ReplicateDetails 
{

    private String replName = null;
    private String participant = null;
    private String table = null;
    private boolean isActive = false;
    /**
     * Stays -1 when the no-argument constructor is used, until setReplID assigns a value.
     */
    private int replID = -1;

    /**
     * Leaves every string null and active false.
     */
    public ReplicateDetails()
    {
    }

    public ReplicateDetails(String name, boolean active, int ID, String part, String tab)
    {
        replName = name;   
        isActive = active;    
        replID = ID;
        participant = part;
        table = tab;
    }

    public String getReplName()
    {
        return replName;
    }

    public boolean isActive()
    {
        return isActive;
    }

    public int getReplID()
    {
        return replID;
    }

    public void setReplID(int newReplID)
    {
        replID = newReplID;
    }
    
    public String getParticipant()
    {
    	return participant;
    }
    
    public String getTable() {
    	return table;
    }
}
