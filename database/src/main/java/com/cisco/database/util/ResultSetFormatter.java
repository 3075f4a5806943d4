package com.cisco.database.util;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Subclasses supply their own formatting; defaultFormatResultSet gives a CSV form.
 */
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
        int x,cc,colmnCount = 0;
        StringBuffer retVal = new StringBuffer();

        // A null result set yields an empty string, not an exception.
        if (queryResultSet != null)
        {
            try
            {
                rsmd = queryResultSet.getMetaData();
                colmnCount = rsmd.getColumnCount();
                // The header line lists each column as name(type), for example
                // "profileName(nvarchar),profileID(int)" followed by a newline.
                for (x = 1; x <= colmnCount; x++)
                {
                    retVal.append(rsmd.getColumnName(x));
                    retVal.append("(" + rsmd.getColumnTypeName(x) + ")");
                    if (x != colmnCount)
                        retVal.append(",");
                    else
                        retVal.append("\n");
                }

                Object obj;
                // Reads from the current cursor position to the end, so the rows are consumed.
                while (queryResultSet.next())
                {
                    for (cc = 1; cc <= colmnCount; cc++)
                    {
                        // A null nvarchar is appended as "null", and timestamp columns print as
                        // "<Binary>". A null of any other type prints as "null-checkParamType".
                        if (rsmd.getColumnTypeName(cc).equalsIgnoreCase("nvarchar"))
                            retVal.append(queryResultSet.getString(cc));
                        else if (rsmd.getColumnTypeName(cc).equalsIgnoreCase("timestamp"))
                            retVal.append("<Binary>");
                        else
                        {
                            obj = queryResultSet.getObject(cc);
                            if (obj != null)
                                retVal.append(obj.toString());
                            else
                            {
                                retVal.append("null-checkParamType");
                            }
                        }
                        if (cc != colmnCount)
                            retVal.append(",");
                        else
                            retVal.append("\n");
                    }
                }
            }
            catch (SQLException ex)
            {
                throw new DBException("printResultSet: exception has occured:",ex);
            }
        }
        return retVal.toString();
    }
}
