/*
 * Checks three helpers: ArrayUtils.arrayToString, DBException's message for a chain of
 * SQLExceptions, and ResultSetFormatter's CSV output. The formatter runs on an in-memory H2 table.
 */
package com.cisco.database.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

public class UtilTest {

    @Test
    public void arrayToStringJoinsValuesAndTreatsNullAsEmpty() {
        // Values are joined by commas inside parentheses after the prefix; int arrays are joined
        // the same way.
        assertEquals("a(1,2,3)", ArrayUtils.arrayToString("a", new String[] {"1", "2", "3"}));
        assertEquals("n(7,8)", ArrayUtils.arrayToString("n", new int[] {7, 8}));
        // A null array gives empty parentheses instead of failing.
        assertEquals("a()", ArrayUtils.arrayToString("a", (String[]) null));
    }

    @Test
    public void dbExceptionMessageUnwindsTheSqlExceptionChain() {
        SQLException first = new SQLException("first", "42000", 100);
        // The chained exception must show up as a nested entry in the message.
        first.setNextException(new SQLException("second", "08001", 200));
        String message = new DBException("query failed", first).getMessage();
        assertTrue(message, message.startsWith("query failed, SQLException Details: "));
        assertTrue(message, message.contains("[SQLException] (ErrorMsg=first SQLState=42000, SQLErr#=100)"));
        assertTrue(message, message.contains("[Nested SQLException](ErrorMsg=second SQLState=08001, SQLErr#=200)"));
        // no state and no code: no details
        assertEquals("plain, SQLException Details: ", new DBException("plain", new SQLException("x")).getMessage());
        // A cause that is not a SQLException leaves the message as given.
        assertEquals("other", new DBException("other", new RuntimeException("y")).getMessage());
    }

    @Test
    public void defaultFormatResultSetWritesHeaderAndRowsAsCsv() throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:fmt");
             Statement st = con.createStatement()) {
            st.execute("create table t(id int, name varchar(10), at timestamp)");
            // The second row has a null id and a null timestamp, to show how the formatter prints
            // nulls.
            st.execute("insert into t values (1, 'one', current_timestamp), (null, 'two', null)");
            String csv = ResultSetFormatter.defaultFormatResultSet(
                st.executeQuery("select id, name, at from t order by name"));
            // The header is each column's name with its type in parentheses. A null integer prints
            // as null-checkParamType, and timestamps print as <Binary> whether null or not. Each
            // row ends with a newline; ordering by name puts "one" first.
            assertEquals("ID(INTEGER),NAME(CHARACTER VARYING),AT(TIMESTAMP)\n"
                + "1,one,<Binary>\nnull-checkParamType,two,<Binary>\n", csv);
        }
        // A null result set gives an empty string.
        assertEquals("", ResultSetFormatter.defaultFormatResultSet(null));
    }
}
