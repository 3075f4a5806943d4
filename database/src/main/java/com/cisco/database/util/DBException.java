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
        String temp = ex.getSQLState();
        String retValue = "";

        // Returns an empty string unless the first exception has a nonzero error code or a
        // non-empty SQLState, even if later exceptions in the chain carry details.
        if (ex.getErrorCode() != 0 || (temp != null && temp.length() > 0)) {
            StringBuffer tempStr = new StringBuffer();
            SQLException fristEx = ex;
            tempStr.append("\n[SQLException] " + formatSQLException(ex));
            // Adds one line for each exception reached through getNextException, until the chain
            // ends.
            while (ex.getNextException() != null) {
                ex = ex.getNextException();
                tempStr.append("\n\t [Nested SQLException]" + formatSQLException(ex));
            }

            // The first exception's toString is appended unless it is a SQLWarning.
            if (!(fristEx instanceof SQLWarning)) {
                tempStr.append(fristEx.toString());
            }
            retValue = tempStr.toString();
        }

        return retValue;
    }

    protected static String formatSQLException(SQLException ex) {
        return "(ErrorMsg=" + ex.getMessage() + " SQLState=" + ex.getSQLState() + ", SQLErr#=" + ex.getErrorCode() + ")";
    }
}
