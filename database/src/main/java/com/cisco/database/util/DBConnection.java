package com.cisco.database.util;

import com.cisco.database.replication.CdrUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A JDBC connection to a database on the database server of a host, opened the way
 * CdrUtils.getDBConnection opens one: the Informix driver on port 1504, with the server named
 * from the host ("UCCX-Node-1" gives "uccx_node_1_uccx"). A host given as "host\instance" names
 * the server by its host part.
 */
public class DBConnection {
    private static final String INFORMIX_DRIVER = "com.informix.jdbc.IfxDriver";
    private static final int IFXPORT = 1504;

    private final String host;
    private final String uid;
    private final String pwd;
    private final String database;
    private Connection conn;

    /**
     * Opens the connection, trying up to retries times (at least once) a second apart, and throws
     * the last failure when none succeeds.
     */
    public DBConnection(String host, String uid, String pwd, String database, byte retries) throws DBException {
        this.host = host.split("\\\\")[0];
        this.uid = uid;
        this.pwd = pwd;
        this.database = database;
        String server = new CdrUtils().getGroupName(this.host).substring(2);
        String url = "jdbc:informix-sqli://" + this.host + ':' + IFXPORT + '/' + database + ':'
                + "INFORMIXSERVER=" + server + ";user=" + uid + ";password=" + pwd;
        Exception last = null;
        for (int attempt = 1; conn == null && attempt <= Math.max(1, (int) retries); attempt++) {
            try {
                if (attempt > 1)
                    Thread.sleep(1000);
                Class.forName(INFORMIX_DRIVER);
                conn = DriverManager.getConnection(url);
            } catch (Exception e) {
                last = e;
            }
        }
        if (conn == null)
            throw new DBException("Failed to connect to " + this, last);
    }

    public Connection getInternalJDBCConn() {
        return conn;
    }

    /**
     * Prepares a call with the given query timeout in seconds.
     */
    public CallableStatement getCallableStmt(String sql, int timeoutSeconds) throws SQLException {
        CallableStatement cStmt = conn.prepareCall(sql);
        cStmt.setQueryTimeout(timeoutSeconds);
        return cStmt;
    }

    /**
     * True while the connection is open and answers.
     */
    public boolean isValid() {
        try {
            return conn != null && conn.isValid(5);
        } catch (SQLException e) {
            return false;
        }
    }

    public void closeConnection() throws DBException {
        try {
            conn.close();
        } catch (SQLException e) {
            throw new DBException("Failed to close " + this, e);
        }
    }

    public String getUid() {
        return uid;
    }

    public String getPwd() {
        return pwd;
    }

    public String getDatabase() {
        return database;
    }

    public String toString() {
        return "DBConnection[host=" + host + ", uid=" + uid + ", database=" + database + ']';
    }
}
