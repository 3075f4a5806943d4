package com.cisco.database.common;

import com.cisco.database.util.DBConnection;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Properties;

/**
 *
 * A DataSource class represents a database resource under a certain JDBC
 * driver with metadata for creating a connection to the resource.
 */

public class DataSource implements LogLevels
{
    private String dsn;

    /**
     * Default wait between repair attempts: 10*1000 = 10000 ms.
     */
    private final static long DEFAULT_RETRY_CONNECT_INTERVAL = 10*1000; //10seconds delay
    
    private String driver;
    private String url;
    private String uid;
    private String pwd;
    private String defaultDatabase;
    private Properties conProperties;
    private int maxConnection = 0;
    private boolean bPooled = false;
    private SimpleConnectionPool pool = null;
    /**
     * Set only by init() and by a successful repair, and cleared by destroy(). While false,
     * getConnection() refuses and repairConnection() just closes what it is given.
     */
    private boolean bValid = false; //flag indicate whether the datasource is valid or not
    /**
     * While true, getConnection() refuses. It is set before the repair thread starts and cleared
     * by that thread when a reconnect succeeds.
     */
    private boolean bRepairing = false; //flag indicate whether a repair thread
                                        // is active or not
    private long retryConnectInterval = DEFAULT_RETRY_CONNECT_INTERVAL; // delay between test
                                                // connections for a invalid datasource

    private Log log = null;
    
    private String sDbHostName;
    
    private int m_nDBConnectionAllocRetryCnt=0;

    private RepairThread repairThread = null;
    
    /**
     * singular constructor for the datasource
     * @param bPooled whether or not using a simple pool for multiple connections
     * @param url JDBC url for this datasource
     * @param driver JDBC driver
     * @param dsn logical name of the datasource
     * @param uid user id used to authenicate to the datasource
     * @param pwd password used to authenicate to the datasource
     * @param defaultDatabase specify what database resource to talk to under
     *        the JDBC connection.
     * @param conProperties properties for JDBC driver(optional)
     * @param maxConnection max number of connections in a connection pool
     * @param int nConnPoolSize..."the size of the connection pool for db provider iDB
     * @param sDbHostName The Database hostname as passed in the INI file.
     * @param log  Logger - the initilaized Logger
     * @param nDBConnectionAllocRetryCnt the retry count incase we fail to get a DBConnection.
     */
    public DataSource( boolean bPooled,
                String url,
                String driver,
                String dsn,
                String uid,
                String pwd,
                String defaultDatabase,
                Properties conProperties,
                int    maxConnection,
                int    nConnPoolSize,
                String sDbHostName,
                Log    log,
                int    nDBConnectionAllocRetryCnt)
    {
        this.driver = driver;
        this.dsn = dsn;
        this.url = url;
        this.uid = uid;
        this.pwd = pwd;
        this.defaultDatabase = defaultDatabase;
        this.conProperties = conProperties;
        this.maxConnection = maxConnection;
        this.bPooled = bPooled;
        this.log = log;
        this.sDbHostName = sDbHostName;

        if (bPooled)
        {
            // The static must be set before the pool is built, because the pool sizes its slot
            // array from it when constructed. It is shared by every pool created afterwards.
            SimpleConnectionPool.MAX_CONNECTION = nConnPoolSize;
            pool = new SimpleConnectionPool(this, maxConnection, log);
            // The pool may override the requested size. With a pool size of 10, a request of 4
            // stays 4, but a request of 0 or 12 becomes the pool default of 2.
            this.maxConnection = pool.getCapacity();
        }
        
        m_nDBConnectionAllocRetryCnt=nDBConnectionAllocRetryCnt;
        
        log.debug("Retry count if connection allocation fails is " + m_nDBConnectionAllocRetryCnt );
        log.debug("DataSource created for Server:" + this.sDbHostName);
    }

    public DataSource( boolean bPooled,
                String url,
                String driver,
                String dsn,
                String uid,
                String pwd,
                String defaultDatabase,
                Properties conProperties,
                int    maxConnection,
                int    nConnPoolSize,
                String dbHostName,
                Log    log)
    {
    	this(bPooled,
                url,
                driver,
                dsn,
                uid,
                pwd,
                defaultDatabase,
                conProperties,
                maxConnection,
                nConnPoolSize,
                dbHostName,
                log,0);
    }

    public DataSource( boolean bPooled,
                String url,
                String driver,
                String dsn,
                String uid,
                String pwd,
                String defaultDatabase,
                Properties conProperties,
                String dbHostName,
                Log    log)
    {
        // Defaults are one connection and a pool capacity of 10.
        this(bPooled,
            url,
            driver,
            dsn,
            uid,
            pwd,
            defaultDatabase,
            conProperties,
            1,  //max connection
            10, //connection pool capacity
            dbHostName,
            log,0);
    }

    /**
     * Is this DataSource pooled or not
     *
     * @return true if this DataSource is pooled
     */
    public boolean isPooled()
    {
        // destroy() nulls the pool, so a destroyed pooled source reports false here.
        return bPooled && pool != null;
    }

    /**
     * Get the URL of this DataSource
     *
     * @return the JDBC url
     */
    public String getURL()
    {
        return url;
    }
    
    /**
     * Get the db hostname as specified in the ini file.
     *
     * @return the dbhostname as a string
     */
    public String getDbHostName()
    {
        return sDbHostName;
    }

    /**
     * Get the reconnection retry interval milliseconds
     *
     * @return the interval value
     */
    public long getRetryConnectInterval()
    {
        return retryConnectInterval;
    }

    /**
     * Get the repairing status of this DataSource
     *
     * @return true if this DataSource is being repaired
     */
    public synchronized boolean isBeingRepaired()
    {
        return bRepairing;
    }

    /**
     * Set the repairing status of this DataSource
     */
    public synchronized void setRepairingStatus(boolean b)
    {
        bRepairing = b;
    }

    /**
     * Verify if this Datasource has been initialized and ready to use
     *
     * @return true if this DataSource has been initialized and ready to use
     */
    public boolean isDatasourceInitialized()
    {
        return bValid;
    }

    /**
     * Reachability of this DataSource
     *
     * @return true if this DataSource is reachable
     */
    public synchronized boolean isReachable()
    {
        // Any failure gives false, including the refusal while invalid or repairing.
        boolean bStatus = false;
        Connection con = null;

        try
        {
            if ((con = getConnection()) != null)
            {
                try
                {
                    // For a pooled source, close() goes through the proxy and returns the
                    // connection to the pool instead of closing it.
                    con.close();
                    bStatus = true;
                }
                catch(SQLException cex)
                {
                    bStatus = false;
                }
            }
            else
            {
                bStatus = false;
            }
        }
        catch (Exception ex)
        {
            bStatus = false;
            if (con != null)
            {
                try
                {
                    con.close();
                }
                catch(SQLException cex)
                {
                    // do nothing
                }
            }
        }
        finally
        {
            con = null;
        }

        return bStatus;
    }

    /**
     * Get a connection to this DataSource
     */
    public synchronized Connection getConnection() throws Exception
    {
        log.debug("Datasource:getConnection:called:");
        log.debug("getConnection:db state:bValid=" + bValid );
        log.debug("getConnection:state:isBeingRepaired?:" + isBeingRepaired());
        // This is checked before any allocation, so callers fail fast until init() succeeds or a
        // repair finishes.
        if (!bValid || isBeingRepaired())
        {
            log.debug("Datasource is in an invalid or repairing state");
            throw new Exception("Datasource " + url + " is in an invalid or repairing state");
        }

        Connection con = null;
        try
        {
            if (isPooled())
            {
                log.debug("DataSource:getConnection:get from pool");
                // Blocks until the pool has a free permit. It returns a pooling proxy, or null
                // when all slots are taken.
                con = pool.getConnection();
            }
            else
            {
                log.debug("DataSource:getConnection:use driver provided pooling");
                con = allocateConnection();
            }

            // A null connection counts as bad, so callers always get either a usable connection or
            // an exception.
            if (isBadConnection(con))
            {
                throw new SQLException("database connection is bad...");
            }

            // Runs "database <name>" on every handed-out connection so it works against
            // defaultDatabase. This is skipped when defaultDatabase is null or empty.
            if (con != null && defaultDatabase != null && defaultDatabase.length() > 0)
            {
                Statement s = con.createStatement();
                s.setQueryTimeout(300); //5 mins for a statement
                s.executeUpdate("database " + defaultDatabase);
                s.close();
            }
        }
        catch(SQLException ex)
        {
            traceSQLException("Failed to get a valid connection for datasource: " + dsn, ex);
            if (con != null)
            {
                // Takes the broken connection out of the pool and starts a repair thread, after
                // which later calls fail until the repair succeeds.
                repairConnection(con);
                con = null;
            }
            throw ex;
        }

        return con;
    }

    /**
     * Returns true if the connection is bad.
     *
     * @param Connection c Connection to check
     *
     * @return true if the connection is closed or bad, false otherwise
     */
    public static boolean isBadConnection(Connection c)
    {
        // Starts as bad, so an exception from the check leaves the result true.
        boolean isBad = true;
        try {
            isBad = !verifyConnection(c);
        }
        catch (Exception ex) {
            isBad = true;
        }
        return isBad;
    }

    /**
     * Verifies the validity of a JDBC connection.
     *
     * @param c the Connection object to be verified.
     * @return true if the connection is valid; false, otherwise.
     */
    private static boolean verifyConnection(Connection c)
    throws SQLException
    {
        if ((c == null) || c.isClosed())
        {
            return false;
        }
        // hack to check if the connection is good.
        // This metadata call must reach the database, so a broken connection fails here with an
        // SQLException.
        ResultSet rs = c.getMetaData().getSchemas();
        rs.close();
        
        return true;
    }


    /**
     * Allocate a connection to this DataSource
     *
     * @return a connection to this DataSoruce
     */
    protected synchronized Connection allocateConnection() throws Exception
    {
        Connection con = null;
        
        try
        {
        	// Uses sDbHostName, uid, pwd and defaultDatabase, not url or driver. The cast to byte
        	// keeps only the low 8 bits of the retry count, so 300 becomes 44.
        	con = new DBConnection(sDbHostName, uid, pwd,defaultDatabase,(byte)m_nDBConnectionAllocRetryCnt).getInternalJDBCConn();
        }
        catch(Exception ex)
        {
            if (con != null)
            {
                // just in case
                closeConnection(con);
                con = null;
            }

            log.debug("Failed to get Connection for " + sDbHostName + ":dsn being" + this.dsn);
            throw ex;
        }

        try
        {
            // Reading metadata here also exercises the new connection. If any call fails, the
            // connection is closed and the exception rethrown, so it is never returned.
            log.debug(LogLevels.DEBUG,
                      "Connection created with the following attributes: \n" +
                      con.getMetaData().getCatalogTerm() + "=" + con.getCatalog() +
                      "\nURL="+ con.getMetaData().getURL() +
                      "\nMaxConnection=" + con.getMetaData().getMaxConnections() +
                      "\nMaxStatement=" + con.getMetaData().getMaxStatements());
            return con;
        }
        catch (SQLException ex)
        {
            try
            {
                traceSQLException("Exception occurred while validating connection properties " + dsn + " ", ex);
                con.close();
            }
            catch(SQLException cex)
            {
                traceSQLException("Exception occurred when closing connection " + dsn + " ", cex);
            }

            throw ex;
        }
    }

    /**
     * Close connection passed in.
     * Note: this call will not throw exception, but will catch the exception
     * thrown from JDBC layer and print out debug info with underline JDBC layer
     * error.
     *
     * @param con the connection to be closed
     */
    protected synchronized void closeConnection(Connection con)
    {
        try
        {
            con.close();
        }
        catch(SQLException ex)
        {
            traceSQLException("Exception occurred when closing connection " + url + " ", ex);
        }
    }


    /**
     * Repair a broken database connection.
     * If there is an active repair thread for this connection, it will try, again,
     * to reconnect to the broken database connection.
     * Otherwise, it will start a repair thread.
     *
     * Note:
     * This method is
     * 1. called from getConnection when a bad connection is detected.
     * 2. a synchronized method.
     *
     * @param con the broken connection
     */
    private synchronized void repairConnection(Connection con)
    {
        // bValid is also false before init() succeeds, not only after destroy().
        if (bValid == false) //datasource has been destroyed
        {
            closeConnection(con);
            return;
        }

        if (this.isPooled())
        {
            // Release must come first, because it finds the entry in the slot array to return its
            // permit. destroyConnection then closes the real connection and removes the slot.
            pool.releaseConnection(con);
            pool.destroyConnection(con);
        }
        
        log.log("ModuleRunTimeFailure", new Object[] {"DATABASE " + this.defaultDatabase, 
        		new Integer(13), "DATABASE " + this.defaultDatabase, " Database connection is lost, repair thread started." });

        // Only one repair thread runs per source. Failures while it runs just discard the
        // connection.
        if (this.isBeingRepaired() == false)
        {
            startRepair();
        }
    }

    /**
     * Start a repair thread to repair this datasource, if it has
     * not been started
     */
    private synchronized void startRepair()
    {
        log.debug(Thread.currentThread().getName() + ":startRepair: is called");
        // Set before start() so that getConnection() refuses at once, not only once the thread is
        // running.
        setRepairingStatus(true);

        repairThread = new RepairThread();
        // A daemon thread, so a repair that is still looping does not keep the JVM alive.
        repairThread.setDaemon(true);
        repairThread.start();
    }

    /**
     * Initiate data source
     *
     * @throw ClassNotFoundException if could not find the JDBC driver class
     * @throw Exception, other exception throw during initialization
     */
    public synchronized void init() throws ClassNotFoundException, Exception
    {
        // Loads the driver class given to the constructor, failing with ClassNotFoundException
        // before any connection attempt.
        Class.forName(driver);

        bValid = false;
        int count = 1;
        // Up to 5 attempts. Only SQLState "37000" with vendor code 4060 on attempts 1 to 4 is
        // retried, after a 6 s wait, so at most 24 s is spent waiting. Any other failure, or that
        // error on attempt 5, starts a repair and rethrows.
        while ((count <= 5) && !bValid)
        {
            try
            {
                // Goes straight to the pool or the driver, because getConnection() refuses while
                // bValid is false.
                testDatasource();
                bValid = true;
            }
            catch (SQLException ex)
            {
                if (count <= 4 &&
                        "37000".equals(ex.getSQLState()) &&
                        ex.getErrorCode() == 4060)
                {
                    traceSQLException("Datasource " + dsn + " init test failed, count=" + count, ex);
                }
                else
                {
                    if (isBeingRepaired() == false)
                    {
                        startRepair();
                    }
                    throw ex;
                }

                try
                {
                    //datasource has not been ready...wait for sometime
                    Thread.sleep(6 * 1000);
                    count++;
                }
                catch(InterruptedException iex)
                {
                    // Restores the interrupt flag and returns with bValid still false and no
                    // repair started.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            catch (Exception e)
            {
                if (log.isEnabled(DEBUG))
                {
                    log.debug(DEBUG, "Datasource " + dsn + " init test failed, count=" + count, e);
                }
                if (isBeingRepaired() == false)
                {
                    startRepair();
                }
                throw e;
            }
        }

        if ((bValid == false) && (isBeingRepaired() == false))
        {
            startRepair();
        }
    }

    /**
     * Test this datasource
     *
     * @throw Exception if failed to connect to this datasource
     *        including the case where the connection returned is still in bad status.
     */
    private synchronized void testDatasource() throws Exception
    {
        Connection con = null;

        try
        {
            if (isPooled())
            {
                con = pool.getConnection();
            }
            else
            {
                con = allocateConnection();
            }

            if (con != null && defaultDatabase != null && defaultDatabase.length() > 0)
            {
                //use default database
                Statement s = con.createStatement();
                try
                {
                    s.setQueryTimeout(300); //5 mins
                    s.executeUpdate("database " + defaultDatabase);
                }
                finally
                {
                    s.close();
                }
            }
        }
        finally
        {
            // Closed also when the test fails. For a pooled source, close() on the proxy releases
            // the connection back to the pool.
            if (con != null)
            {
                closeConnection(con);
            }
        }
    }

    /**
     * Destroy this datasource including closing all its connections
     */
    public synchronized void destroy(long timeout)
    {
        // Cleared first, so from here on getConnection() refuses and repairConnection() only
        // closes connections.
        bValid = false;

        if (isPooled())
        {
            // Waits up to timeout ms for checked-out connections to come back. Those still in use
            // when it ends stay open.
            pool.drian(timeout);
            pool = null;
        }

        if (repairThread != null)
        {
            // Detaches and interrupts the repair thread so its loop ends.
            repairThread.close();
        }
    }

    public void traceSQLWarning(String message, SQLWarning warning)
    {
        log.debug(message + " X/OPEN error=" + warning.getSQLState() + " vendor error=" +
            warning.getErrorCode(), warning);

        // The first warning is always logged; chained warnings only when DEBUG is enabled.
        while (warning.getNextWarning() != null)
        {
            warning = warning.getNextWarning();
            if (log.isEnabled(DEBUG))
            {
                log.debug(DEBUG, "Nested SQLWarning: X/OPEN error=" + warning.getSQLState() + " vendor error=" +
                    warning.getErrorCode(), warning);
            }
        }
    }

    public void traceSQLException(String message, SQLException ex)
    {
        log.debug(message + " X/OPEN error=" + ex.getSQLState() + " vendor error=" +
            ex.getErrorCode(), ex);

        // The first exception is always logged; chained exceptions only when DEBUG is enabled.
        while (ex.getNextException() != null)
        {
            ex = ex.getNextException();
            if (log.isEnabled(DEBUG))
            {
                log.debug(DEBUG, "Nested SQLException: X/OPEN error=" + ex.getSQLState() + " vendor error=" +
                    ex.getErrorCode(), ex);
            }
        }
    }

    class RepairThread extends Thread
    {
        public RepairThread()
        {
        }

        public void close()
        {
            // The field is cleared before interrupting. run() loops only while it is the current
            // repairThread, so it stops even if the interrupt lands outside sleep().
            Thread t = repairThread;
            repairThread = null;
            t.interrupt();
        }

        public void run()
        {
            log.debug(" Datasource connection repair thread started:" + dsn);
            boolean bSuccess = false;
            Thread thisThread = Thread.currentThread();

            // Loops until an attempt succeeds or close() is called.
            while(thisThread == repairThread)
            {
                Connection con = null;
                try
                {
                    con = allocateConnection();

                    // repair only counts as done once the default database, if any, is usable
                    if (con != null)
                    {
                        if (defaultDatabase != null && defaultDatabase.length() > 0)
                        {
                            //use default db
                            Statement s = con.createStatement();
                            s.setQueryTimeout(300);
                            s.executeUpdate("database " + defaultDatabase);
                            s.close();
                        }

                        // getConnection() needs both flags to allow it: not repairing and valid.
                        DataSource.this.setRepairingStatus(false);

                        synchronized (DataSource.this)
                        {
                            // destroy() detaches this thread first, and a destroyed source stays
                            // invalid.
                            if (thisThread == repairThread)
                            {
                                bSuccess = true;
                                bValid = true;
                            }
                        }
                        break;
                    }
                }
                catch (Exception ex)
                {
                    if (log.isEnabled(DEBUG))
                    {
                        log.debug(DEBUG, "RepairThread:failed:", ex);
                    }
                }
                finally
                {
                    // Each attempt's connection is closed whether or not it succeeds; it only
                    // proves the database is back.
                    if (con != null)
                    {
                        closeConnection(con);
                        con = null;
                    }
                }

                try
                {
                    // The wait is retryConnectInterval, 10 s by default. An interrupt ends the
                    // thread as aborted.
                    Thread.sleep(DataSource.this.getRetryConnectInterval());
                }
                catch(InterruptedException ex)
                {
                    break;
                }
            }

            if (bSuccess == true)
            {
                log.debug(" Datasource connection repair thread done");
            }
            else
            {
                log.debug("Datasource connection repair thread aborted");
            }
        }
    }
}
