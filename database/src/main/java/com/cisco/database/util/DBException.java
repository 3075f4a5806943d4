/*
 * Database-layer exception whose message, when the inherited detail is an SQLException, gains a
 * trace of that exception and each one chained after it through getNextException. getMessage
 * delegates to traceSQLException, which formats every link with formatSQLException.
 */
package com.cisco.database.util;

import com.cisco.app.ApplicationException;
import com.cisco.wfapi.WFNonDisplayableException;

import java.sql.SQLException;
import java.sql.SQLWarning;

public class DBException extends ApplicationException implements WFNonDisplayableException {
    public DBException() {
        super();
    }

    public DBException(String s) {
        super(s);
    }

    public DBException(String s, Throwable e) {
        super(s, e);
    }

    /**
     * This routine unwinds the chain of chained SQLExceptions, creating
     * a string buffer that contains state information.
     */
    public String getMessage() {
        String retValue = super.getMessage();

        /* If we have any details, check to see if it's for a SQLException */
        if(detail instanceof SQLException) {
            retValue += ", SQLException Details: " + traceSQLException((SQLException)detail);
        }
        return retValue;
    }

    protected static String traceSQLException(SQLException ex) {
        String sqlState = ex.getSQLState();
        String retValue = "";

        // Traces only when the vendor error code is nonzero or the SQL state is non-empty;
        // otherwise the empty string is returned, so getMessage ends with a bare ", SQLException
        // Details: ".
        if (ex.getErrorCode() != 0 || (sqlState != null && sqlState.length() > 0)) {
            StringBuffer trace = new StringBuffer();
            SQLException firstEx = ex;
            trace.append("\n[SQLException] " + formatSQLException(ex));
            // ex is reassigned while walking, so firstEx keeps the head of the chain for the
            // toString below.
            while (ex.getNextException() != null) {
                ex = ex.getNextException();
                trace.append("\n\t [Nested SQLException]" + formatSQLException(ex));
            }

            // The full toString of the head exception is appended unless it is an SQLWarning.
            if (!(firstEx instanceof SQLWarning)) {
                trace.append(firstEx.toString());
            }
            retValue = trace.toString();
        }

        return retValue;
    }

    protected static String formatSQLException(SQLException ex) {
        return "(ErrorMsg=" + ex.getMessage() + " SQLState=" + ex.getSQLState() + ", SQLErr#=" + ex.getErrorCode() + ")";
    }
}
