/*
 * Formats a JDBC ResultSet as text. Subclasses supply formatResultSet, and the static
 * defaultFormatResultSet writes comma-separated output: a header line of column names with their
 * types, then one line per row.
 */
package com.cisco.database.util;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public abstract class ResultSetFormatter
{

    /**
     * Formats method given result set into a string representaion and returns the same.
     *
     * @param resultSet 
     * @return
     * @throws DBException
     */
    public abstract String formatResultSet(ResultSet resultSet) throws DBException;

    /**
     * provides a default formatter for the result set.
     *
     * formats the result set in CSV format.
     * @param queryResultSet 
     * @return
     * @throws DBException
     */
    public static String defaultFormatResultSet(ResultSet queryResultSet) throws DBException
    {
        ResultSetMetaData rsmd = null;
        int headerCol,col,columnCount = 0;
        StringBuffer retVal = new StringBuffer();

        // A null result set gives an empty string, not an exception.
        if (queryResultSet != null)
        {
            try
            {
                rsmd = queryResultSet.getMetaData();
                columnCount = rsmd.getColumnCount();
                // Column indexes are 1-based. Columns id and name of types int and nvarchar give
                // the header "id(int),name(nvarchar)".
                for (headerCol = 1; headerCol <= columnCount; headerCol++)
                {
                    retVal.append(rsmd.getColumnName(headerCol));
                    retVal.append("(" + rsmd.getColumnTypeName(headerCol) + ")");
                    if (headerCol != columnCount)
                        retVal.append(",");
                    else
                        retVal.append("\n");
                }

                Object value;
                // Moves the cursor forward to the end, so the caller cannot read these rows again
                // afterward.
                while (queryResultSet.next())
                {
                    for (col = 1; col <= columnCount; col++)
                    {
                        // nvarchar uses getString, so a null prints as "null". timestamp columns
                        // print the "<Binary>" placeholder. A null in any other type prints
                        // "null-checkParamType".
                        if (rsmd.getColumnTypeName(col).equalsIgnoreCase("nvarchar"))
                            retVal.append(queryResultSet.getString(col));
                        else if (rsmd.getColumnTypeName(col).equalsIgnoreCase("timestamp"))
                            retVal.append("<Binary>");
                        else
                        {
                            value = queryResultSet.getObject(col);
                            if (value != null)
                                retVal.append(value.toString());
                            else
                            {
                                retVal.append("null-checkParamType");
                            }
                        }
                        if (col != columnCount)
                            retVal.append(",");
                        else
                            retVal.append("\n");
                    }
                }
            }
            catch (SQLException ex)
            {
                // Only SQLException is caught; it is wrapped in DBException.
                throw new DBException("printResultSet: exception has occured:",ex);
            }
        }
        return retVal.toString();
    }
}
