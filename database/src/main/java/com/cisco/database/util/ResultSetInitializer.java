package com.cisco.database.util;

import java.sql.ResultSet;

/**
 * An interface to initialize the result set used in library for
 * loading the data by one time initialization or one time fasing.
 *
 */
public interface ResultSetInitializer
{

    /**
     * Initializes the result set using the given query.
     * @param rs 
     * @param sql 
     * @exception DBException
     */
    public void init(ResultSet rs, String sql) throws DBException;
}
