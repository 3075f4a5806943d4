/*
 * Keeps a bounded set of JDBC connections for one DataSource. A semaphore with one permit per slot
 * limits how many connections can be out at once, while the synchronized methods keep slots 0 to
 * allocated-1 filled with PooledConnection entries. getConnection takes a permit and then reuses
 * an idle slot or opens a new connection through ds.allocateConnection. Each caller gets a dynamic
 * proxy whose close() goes to releaseConnection, which marks the slot idle and returns the permit,
 * so the real connection stays open. destroyConnection and drainNotInUse close real connections
 * and pack the array again.
 */
package com.cisco.database.common;

import EDU.oswego.cs.dl.util.concurrent.Semaphore;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

class SimpleConnectionPool implements LogLevels
{
    private Semaphore available = null;
    static int MAX_CONNECTION;
    private static final int DEFAULT_CAPACITY = 2;
    private static final long WAIT_FOR_CONNECTIONS = (long)1000;
    private int maxConnection = DEFAULT_CAPACITY;
    private int allocated = 0;
    private DataSource ds = null;
    /**
     * The array length is read from the static MAX_CONNECTION each time an instance is built, so
     * that static must be set first, as DataSource does just before it constructs the pool.
     */
    private PooledConnection[] connections = new PooledConnection[MAX_CONNECTION];
    private Log log;

    SimpleConnectionPool(DataSource ds, Log log)
    {
        this(ds, DEFAULT_CAPACITY, log);
    }

    SimpleConnectionPool(DataSource ds, int maxConnection, Log log)
    {
        // A capacity outside 1..MAX_CONNECTION falls back to 2. For example, with MAX_CONNECTION
        // 10, a request of 12 or 0 gives 2, and a request of 5 gives 5.
        if (maxConnection > MAX_CONNECTION || maxConnection <= 0)
        {
            this.maxConnection = DEFAULT_CAPACITY;
        }
        else
        {
            this.maxConnection = maxConnection;
        }

        available = new Semaphore(this.maxConnection);

        this.ds = ds;
        this.log = log;
    }

    public int getCapacity()
    {
        return this.maxConnection;
    }


    public Connection getConnection()
        throws InterruptedException, Exception
    {
            // Blocks until a permit is free, so callers wait once capacity connections are out. An
            // interrupt raises InterruptedException.
            available.acquire();

                try
                {
                    return getNextAvailableConnection();
                }
                catch (Exception ex)
                {
                    if (log.isEnabled(DEBUG))
                    {
                        log.debug(DEBUG, "SimpleConnectionPool:", ex);
                    }
                    // The permit is handed back when lookup or allocation throws, so a failed call
                    // does not shrink the pool's capacity for good.
                    available.release();

                    throw ex;
                }
        }


    public void releaseConnection(Connection con)
    {
        // The permit is returned only when release found the connection in use, so closing the
        // same proxy twice does not add an extra permit.
        if (release(con) == true)
        {
            available.release();
        }
    }

    public synchronized void destroyConnection(Connection oldCon)
    {
        int idx = 0;
        // The match is by identity against the proxy held in each slot, so the caller must pass
        // the proxy it was given.
        while (idx < allocated &&
                oldCon != connections[idx].getConnection())
        {
           idx++;
        }

        if (idx < allocated)
        {
            // The real connection is closed here because closing the proxy would only release it.
            // The later slots then move down one place. For example, removing slot 0 of 3 moves
            // slots 1 and 2 to 0 and 1 and leaves allocated at 2.
            ds.closeConnection(connections[idx].getRealConnection());
            for (; idx < allocated - 1; idx++)
            {
                connections[idx] = connections[idx+1];
            }
            connections[idx] = null;
            allocated--;
        }
    }

    /**
     * Drain off all connections not in use
     *
     * @param timeout in ms
     */
    public void drian(long timeout)
    {
        boolean bDone = false;

        do
        {
            // Each round closes idle connections and waits for at most 1000 ms. With a timeout of
            // 2500 it waits 1000, 1000 and then 500, and it stops once no connections remain or
            // the time is used up.
            bDone = (drainNotInUse() <= 0);
            if (bDone == false)
            {
                try
                {
                    Thread.sleep( ((timeout > WAIT_FOR_CONNECTIONS)? WAIT_FOR_CONNECTIONS : timeout) );
                    timeout -= WAIT_FOR_CONNECTIONS;
                }
                catch(InterruptedException ex)
                {
                    // Restores the interrupt flag for the caller and gives up draining early.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        } while (bDone == false && timeout > 0);
    }


    /*
     * close and remove any connections that currently are not in use
     *
     * @return allocated - the number of connections still allocated
     */
    protected synchronized int drainNotInUse()
    {
        //unsynchronized the following for loop will cause confusions
        for (int i = 0, curAllocated = allocated; i < curAllocated; i++)
        {
            // Idle entries are closed. Busy entries move down by the number removed so far. For
            // example, [idle, busy, idle, busy] becomes [busy, busy] and the method returns 2.
            if (!connections[i].isInUse())
            {
                ds.closeConnection(connections[i].getRealConnection());
                connections[i] = null;
                allocated--;
            }
            else if (allocated < curAllocated)
            {
                // Shift down over the cleared slots so slots 0 to allocated-1 stay filled.
                connections[i - (curAllocated - allocated)] = connections[i];
                connections[i] = null;
            }
        }

        return allocated;
    }


    protected synchronized Connection getNextAvailableConnection() throws Exception
    {
        // An idle slot is reused before any new connection is opened, and a new entry is created
        // already marked in use.
        for (int i = 0; i < allocated; i++)
        {
            if (!connections[i].isInUse())
            {
                connections[i].isInUse(true);
                return connections[i].getConnection();
            }
        }

        if (allocated < maxConnection)
        {
            PooledConnection newCon = new PooledConnection(ds.allocateConnection(), true);
            connections[allocated] = newCon;
            allocated++;

            return newCon.getConnection();
        }
        else
        {
            return null;
        }
    }

    protected synchronized boolean release(Connection con)
    {
        for (int i = 0; i < allocated; i++)
        {
            if (con == connections[i].getConnection() &&
                connections[i].isInUse())
            {
                // The slot gets a new entry marked idle. Passing the proxy makes the constructor
                // keep that same proxy and take the real connection from its handler, so later
                // identity lookups still match.
                connections[i] = new PooledConnection(connections[i].getConnection(), false);
                return true;
            }
        }
        return false;
    }


    public synchronized Connection getConnectionProxy(Connection con)
    {
        // A connection that is already this pool's proxy is returned as it is, so it is never
        // wrapped twice.
        if (Proxy.isProxyClass(con.getClass()) &&
            (Proxy.getInvocationHandler(con) instanceof ProxyConnectionHandler))
        {
            return con;
        }

        Object proxy;
        try
        {
            proxy = Proxy.newProxyInstance(Connection.class.getClassLoader(),
                                           new Class[] { Connection.class},
                                           new ProxyConnectionHandler(con));
            return (Connection)proxy;
        }
        catch(NoSuchMethodException ex)
        {
            return null;
        }
    }

    class PooledConnection
    {
        /**
         * con is the proxy handed to callers. realCon is the driver's connection, which
         * destroyConnection and drainNotInUse close.
         */
        final Connection con;
        final Connection realCon;

        boolean bIsInUse = true;

        PooledConnection(Connection con, boolean bIsInUse)
        {
            //connection status, in use or not
            this.bIsInUse = bIsInUse;

            //pooling proxy for the connection
            if (Proxy.isProxyClass(con.getClass()) &&
                (Proxy.getInvocationHandler(con) instanceof ProxyConnectionHandler))
            {
                this.con = con;
                this.realCon = ((ProxyConnectionHandler)Proxy.getInvocationHandler(con)).getRealConnection();
            }
            else
            {
                this.realCon = con;
                this.con = getConnectionProxy(con);
            }
        }

        public boolean isInUse()
        {
            return bIsInUse;
        }

        public void isInUse(boolean bIsInUse)
        {
            this.bIsInUse = bIsInUse;
        }

        public Connection getConnection()
        {
            return con;
        }

        private Connection getRealConnection()
        {
            return realCon;
        }
    }


    class ProxyConnectionHandler implements InvocationHandler
    {
        private final Connection realCon;
        private final Method closeMethod;

        private ProxyConnectionHandler(Connection realCon)
            throws NoSuchMethodException
        {
            try
            {
                this.closeMethod = Connection.class.getMethod("close", null);
            }
            catch (NoSuchMethodException ex)
            {
                throw ex;
            }

            this.realCon = realCon;
        }


        public Object invoke(Object proxyCon,
                             Method method,
                             Object[] args) throws Throwable
        {

            // close() on the proxy only releases the slot, so the real connection stays open for
            // the next caller.
            if (method.equals(closeMethod))
            {
                // release
                releaseConnection((Connection)proxyCon);
                return null;
            }

            if (!this.realCon.isClosed())
            {
                try
                {
                    return method.invoke(this.realCon, args);
                }
                catch (InvocationTargetException ex)
                {
                    // the real connection's own exception, such as an SQLException
                    throw ex.getCause();
                }
            }
            else
            {
                // Once the real connection has closed, the slot is released and the caller gets an
                // SQLException. The dead entry stays in the array until destroyConnection or
                // drainNotInUse removes it.
                releaseConnection((Connection)proxyCon);

                throw new SQLException("Database connection has been closed...");
            }
        }


        public Connection getRealConnection()
        {
            return this.realCon;
        }

        /**
         * override finalize() method
         */
        protected void finalize() throws Throwable
        {
            // When the handler is garbage collected, its real connection is closed through the
            // DataSource, which logs any close failure instead of throwing it.
            ds.closeConnection(this.realCon);
        }
    }
}
