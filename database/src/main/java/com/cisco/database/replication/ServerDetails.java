/*
 * Holds five string values describing one server: name, id, status, state and last-changed value.
 * They are set together through the constructor and read back through getters. No setters exist,
 * so the values cannot change after construction.
 */
package com.cisco.database.replication;

public class ServerDetails 
{
    private String serverName = null;
    private String serverId = null;
    private String status = null;
    private String state = null;
    private String lastChanged = null;

    /**
     * Leaves every field null, so each getter then returns null.
     */
    public ServerDetails()
    { }
    
    public ServerDetails(String serverName, String serverId, 
                         String status, String state, String lastChanged)
    {
        this.serverName = serverName;
        this.serverId = serverId;
        this.state = state;
        this.status = status;
        this.lastChanged = lastChanged;
    }
    
    public String getServerName()
    {
        return this.serverName;
    }
    
    public String getServerId()
    {
        return this.serverId;
    }
    
    public String getStatus()
    {
        return this.status;
    }
    
    public String getState()
    {
        return this.state;
    }
    
     public String getLastChanged()
    {
        return this.lastChanged;
    }
    
}
