/*
 * Compares two cluster nodes' copies of the db_cra and db_cra_repository databases table by table.
 * When every table of a database matches, it rewrites that database's latestsynchedtime row on the
 * first node with the current GMT time. start reads the node configuration, requires exactly two
 * nodes, and builds one UNION query per database from the first node's table list; it then reopens
 * both connections, runs execute and closes them. execute runs each query on both nodes through
 * getSyncInfo, compares the two per-table maps in isDatabaseInSync and calls updateSyncStatus. The
 * two connection fields and the two SQL strings are state that start fills and execute reads.
 */
package com.cisco.database.replication;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.crs.cluster.config.NodeConfig;
import com.cisco.database.log.Constants;
import com.cisco.database.log.Mnemonics;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * 
 * This class does the necessary DB sync checks on the tables of the CDR and
 * CDR Repository databases. If all the tables of a database are in sync
 * across both the publisher nodes, then the latestsynchedtime table of that
 * database is updated.
 * 
 */

public class UpdateLatestSynchedTime implements Constants, LogLevels, Mnemonics {

  private static final String DB_CRA = "db_cra";
  private static final String DB_CRA_REP = "db_cra_repository";
  /**
   * 10 * 60 * 1000 = 600,000 ms, ten minutes; getSQLforTablesSync subtracts it from the current
   * time to get the cutoff.
   */
  private static final long sync_err_allowed = 10 * 60 * 1000;

  /**
   * connNA is the node whose id comes first in the configuration array; it supplies the table list
   * and receives every update, while connNB is only queried.
   */
  private Connection connNA = null;
  private Connection connNB = null;

  /**
   * These stay empty until start fills them. They can also come back empty when the table list
   * query fails or finds only latestsynchedtime, and then execute skips both checks.
   */
  String sync_dbcra_SQL = "";
  String sync_dbcrarep_SQL = "";
  private final Log log = Log.getLog("LIB_DATABASE");

  public void start() throws Exception {
    CdrUtils cdrUtils = new CdrUtils();
    Config[] allNodeConfig = null;

    try {
      // Each failure is logged at debug with its stack and rethrown unchanged, so start ends
      // before any connection is opened.
      allNodeConfig = NodeConfig.getAllNodeConfig();
    } catch (ConfigNotFoundException e) {
      log.debug(getErrorStack(e));
      throw e;
    } catch (ConfigException e) {
      log.debug(getErrorStack(e));
      throw e;
    } catch (IOException e) {
      log.debug(getErrorStack(e));
      throw e;
    } catch (ClassNotFoundException e) {
      log.debug(getErrorStack(e));
      throw e;
    }

    log.debug("UpdateLatestSynchedTime::Number of nodes : " + allNodeConfig.length);

    if (allNodeConfig.length != 2) {
      throw new Exception(
          "This is not a HA setup. Hence no need to start the UpdateLatestSynchedTime synchronizer");
    }

    // get the node Id's of the publishers and then the connection to the
    // databases.
    int[] arrNodeId = new int[allNodeConfig.length];

    int i = 0;
    // The array order decides which node becomes A, and only node A is written to later.
    for (final Config c : allNodeConfig) {

      NodeConfig nodeCfg = (NodeConfig) c;

      arrNodeId[i++] = nodeCfg.getNodeId();
    }
    connNA = cdrUtils.getDBConnection(arrNodeId[0]);
    connNB = cdrUtils.getDBConnection(arrNodeId[1]);
    // Both queries are built from node A's table list alone, so a table present only on node B is
    // never checked.
    sync_dbcra_SQL = getSQLforTablesSync(connNA, DB_CRA);
    sync_dbcrarep_SQL = getSQLforTablesSync(connNA, DB_CRA_REP);

    // reset the connections
    closeConnections();

    // Fresh connections are used for the sync queries and the update.
    connNA = cdrUtils.getDBConnection(arrNodeId[0]);
    connNB = cdrUtils.getDBConnection(arrNodeId[1]);

    execute();

    closeConnections();
  }

  /**
   * Each close has its own try, so a failure on A still lets B be closed; if close throws, that
   * field keeps its old reference.
   */
  private void closeConnections() {
    try {
      if (connNA != null)
        connNA.close();
      connNA = null;
    } catch (Exception e) {
    }

    try {
      if (connNB != null)
        connNB.close();
      connNB = null;
    } catch (Exception e) {
    }
  }

  /**
   * Closes both connections without clearing the fields, then runs start again, which replaces
   * them. Any failure of start is logged, not rethrown.
   */
  private void reinit() {
    try {
      if (connNA != null)
        connNA.close();
    } catch (Exception e) {
    }
    try {
      if (connNB != null)
        connNB.close();
    } catch (Exception e) {
    }

    try {
      start();
    } catch (Exception e) {
      log.debug(getErrorStack(e));
    }
  }

  private void execute() {
    HashMap<String, SyncObj> syncA_db_cra_Map = new HashMap<String, SyncObj>();
    HashMap<String, SyncObj> syncB_db_cra_Map = new HashMap<String, SyncObj>();
    HashMap<String, SyncObj> syncA_db_cra_rep_Map = new HashMap<String, SyncObj>();
    HashMap<String, SyncObj> syncB_db_cra_rep_Map = new HashMap<String, SyncObj>();

    // Both queries must be non-empty, or neither database is checked.
    if (sync_dbcra_SQL.length() > 0 && sync_dbcrarep_SQL.length() > 0) {
      try {
        log.debug("Running the UpdateLatestSynchedTime thread as this node is a publisher");
        // DB_CRA Check
        // now check both databases (cra and cra_repository for table syncs)
        syncA_db_cra_Map.putAll(getSyncInfo(connNA, sync_dbcra_SQL));
        syncB_db_cra_Map.putAll(getSyncInfo(connNB, sync_dbcra_SQL));
        // Only node A's latestsynchedtime is updated when the maps agree.
        boolean is_dbcra_sync = isDatabaseInSync(syncA_db_cra_Map, syncB_db_cra_Map, DB_CRA);
        log.debug("DB_CRA sync status : " + is_dbcra_sync);
        if (is_dbcra_sync) {
          updateSyncStatus(connNA, DB_CRA);
        }

        // DB_CRA_REP Check
        syncA_db_cra_rep_Map.putAll(getSyncInfo(connNA, sync_dbcrarep_SQL));
        syncB_db_cra_rep_Map.putAll(getSyncInfo(connNB, sync_dbcrarep_SQL));
        boolean is_dbcrarep_sync = isDatabaseInSync(syncA_db_cra_rep_Map, syncB_db_cra_rep_Map,
            DB_CRA_REP);
        log.debug("DB_CRA_REP sync status : " + is_dbcrarep_sync);
        if (is_dbcrarep_sync) {
          updateSyncStatus(connNA, DB_CRA_REP);
        }

      } catch (Exception e) {
        log.debug(getErrorStack(e));
      }
    } else {
      log.debug("The SQLs could not be created probably because of a connection error");
    }

  }

  /**
   * The parameter shadows the connNA field. Query errors are only logged, so the table list and
   * the SQL built from it may come out partial or empty.
   */
  private String getSQLforTablesSync(Connection connNA, String dbName) {
    String getTableListSql = "SELECT TABLE FROM SYSCDR:TEMPLATETABLES WHERE DATABASE = ?";
    ArrayList<String> tableList = new ArrayList<String>();

    PreparedStatement st = null;
    ResultSet rs = null;

    try {
      st = connNA.prepareStatement(getTableListSql);
      st.setString(1, dbName);
      rs = st.executeQuery();

      // get all the tables of this database
      log.debug("CDR Sync tables ==== [");
      while (rs.next()) {
        log.debug(rs.getString(1));
        // ignore the latestsynchedTime table
        if (!"latestsynchedtime".equalsIgnoreCase(rs.getString(1).trim())) {
          tableList.add(rs.getString(1));
        }
      }
      log.debug("CDR Sync tables ==== ]");
    } catch (SQLException sqle) {
      log.debug(getErrorStack(sqle));
    } catch (Exception e) {
      log.debug(getErrorStack(e));
    } finally {
      try {
        if (st != null)
          st.close();
      } catch (Exception ex) {
      }
      try {
        if (rs != null)
          rs.close();
      } catch (Exception ex) {
      }
    }

    // We build a select query for all the tables that have
    // (cdrTime is NULL or cdrTime < syncTime)
    // we take the max of cdrtime for the check.
    long syncTime = ((new Date()).getTime() - sync_err_allowed ) / 1000;

    StringBuffer sqlBuffer = new StringBuffer();
    int i = 0;
    String tableName;

    Iterator<String> tblItr = tableList.iterator();
    while (tblItr.hasNext()) {
      // For tables A and B this gives "SELECT COUNT(*), MAX(CDRTIME), 'A' AS TABLE FROM db:A WHERE
      // ... UNION SELECT ... 'B' ...". The literal third column makes each row distinct, and
      // getSyncInfo uses it as the map key.
      if (i++ != 0) {
        sqlBuffer.append(" UNION ");
      }
      tableName = tblItr.next();
      // Locale.ROOT keeps the upper-casing independent of the default locale.
      tableName = tableName.toUpperCase(Locale.ROOT);
      sqlBuffer.append("SELECT COUNT(*), MAX(CDRTIME), '").append(tableName).append("' AS TABLE")
          .append(" FROM ").append(dbName).append(":").append(tableName).append(
              " WHERE CDRTIME is NULL or CDRTIME < ").append(syncTime);
    }
    String syncSQL = sqlBuffer.toString();
    log.debug("syncSQL : " + syncSQL);
    return syncSQL;

  }

  /**
   * Tables are taken from node A's map and looked up by the same name in node B's map. If either
   * map is empty, its sync query failed, nothing is compared and the result is false.
   */
  private boolean isDatabaseInSync(HashMap<String, SyncObj> nodeAMap,
      HashMap<String, SyncObj> nodeBMap, String dbName) {
    // Starts true only when both maps have entries; an empty map means that node's query failed or
    // found nothing.
    boolean isDBInSync = nodeAMap.size() > 0 && nodeBMap.size() > 0;

    log.debug("Number of tables compared for sync: " + nodeAMap.size() + " ---- " + nodeBMap.size());

    if (nodeAMap.size() > 0 && nodeBMap.size() > 0) {
      Set<String> tableSet = nodeAMap.keySet();
      Iterator<String> tblIter = tableSet.iterator();
      String tableName;
      SyncObj syncObjA;
      SyncObj syncObjB;

      while (tblIter.hasNext()) {
        tableName = tblIter.next();
        syncObjA = nodeAMap.get(tableName);
        syncObjB = nodeBMap.get(tableName);

        // A gap of more than 5 between B's and A's values is only logged and does not change the
        // result.
        long cdrTimeDiff = syncObjB.cdrTime - syncObjA.cdrTime;
        if (cdrTimeDiff > 5) {
          log.debug("Max CDR Time between the two nodes exceeds with a difference of "
              + cdrTimeDiff);
          log.debug("CDR Time on NodeA : " + syncObjA.cdrTime + " CDR Time on NodeB : "
              + syncObjB.cdrTime);
        }

        // Only a compareTo result of exactly -1 clears the flag. Every table is still visited, so
        // each mismatch is logged.
        if (syncObjA.compareTo(syncObjB) == -1) {
          isDBInSync = false;
          log.debug("ROWS: " + syncObjA.rows + " --- " + syncObjB.rows + " CDR TIME: "
              + syncObjA.cdrTime + " --- " + syncObjB.cdrTime);
          log.debug("The tables " + tableName + " in the database " + dbName
              + " are not in sync across nodes");
        }
      }
      if (!isDBInSync) {
        // The mnemonic is logged once per database, however many tables differ.
        log.log("DB_NOT_IN_SYNC");
      }
    }

    return isDBInSync;
  }

  private void updateSyncStatus(Connection connNA, String dbName) {
    String timeValue = "";
    log.debug("======= In the updateSyncStatus method ========");

    // The formatter uses the default time zone, so formatting the shifted date yields GMT
    // wall-clock text.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date gmtDate = convertToGmt(new Date(System.currentTimeMillis()));
    timeValue = sdf.format(gmtDate);

    String delSql, insSql;
    delSql = "DELETE FROM " + dbName + ":latestsynchedtime";
    insSql = "INSERT INTO " + dbName + ":latestsynchedtime(datesynched) VALUES(?)";

    try {
      // With auto-commit off, the delete and the insert are committed or rolled back together; a
      // failure here is only logged.
      connNA.setAutoCommit(false);
    } catch (SQLException e) {
      log.debug(getErrorStack(e));
    }

    // Success means no exception was thrown, so deleting zero rows from an empty table still
    // counts and the commit goes ahead.
    boolean isDeleted = executeQuery(connNA, delSql, null);
    log.debug("=== updateSyncStatus:deleted rows: " + isDeleted);

    boolean isInserted = executeQuery(connNA, insSql, timeValue);
    log.debug("=== updateSyncStatus:inserted rows: " + isInserted);

    try {
      // A failed delete or insert rolls back both, leaving the previous row in place.
      if (isDeleted && isInserted) {
        log.debug("=== updateSyncStatus:COMMIT =====");
        connNA.commit();
      } else {
        log.debug("=== updateSyncStatus:ROLLBACK =====");
        connNA.rollback();
      }
    } catch (SQLException e) {
      log.debug(getErrorStack(e));
    }

  }

  /**
   * Subtracts the raw offset, then the DST savings if both the shifted instant and the
   * further-shifted one fall in daylight time. In a zone one hour ahead with one hour of savings,
   * 12:00 becomes 11:00, and then 10:00 if both checks pass.
   */
  private Date convertToGmt(Date date) {
    if (null == date) {
      return null;
    }
    TimeZone tz = TimeZone.getDefault();
    Date ret = new Date(date.getTime() - tz.getRawOffset());

    // if we are now in DST, back off by the delta. Note that we are checking
    // the GMT date, this is the KEY!
    if (tz.inDaylightTime(ret)) {
      Date dstDate = new Date(ret.getTime() - tz.getDSTSavings());

      // if the function tells us that we inDST, then we have to account for
      // that
      if (tz.inDaylightTime(dstDate)) {
        ret = dstDate;
      }
    }
    return ret;
  }

  /**
   * Runs an update and returns true unless preparing, binding or executing throws; the row count
   * does not affect the result. A null param binds nothing.
   */
  private boolean executeQuery(Connection conn, String sql, String param) {
    boolean isSuccess = true;
    int rowsUpdated = 0;
    PreparedStatement st = null;

    try {
      st = conn.prepareStatement(sql);
      if (param != null)
        st.setString(1, param);

      rowsUpdated = st.executeUpdate();
    } catch (SQLException sqle) {
      isSuccess = false;
      log.debug(getErrorStack(sqle));
    } catch (Exception e) {
      isSuccess = false;
      log.debug(getErrorStack(e));
    } finally {
      try {
        if (st != null)
          st.close();
      } catch (Exception ex) {
      }
    }
    return isSuccess;

  }

  /**
   * Builds a map from table name to row count and converted MAX(CDRTIME). On an error, the map
   * holds only the rows read so far and may be empty.
   */
  private HashMap<String, SyncObj> getSyncInfo(Connection conn, String sql) {
    HashMap<String, SyncObj> syncMap = new HashMap<String, SyncObj>();
    PreparedStatement st = null;
    ResultSet rs = null;

    try {
      st = conn.prepareStatement(sql);
      rs = st.executeQuery();

      while (rs.next()) {
        // the sync will be (Count, cdrtime, tablename)
        Date cvtedDate = convertToGmt(new Date(rs.getLong(2)));
        // A repeated table name would overwrite the earlier entry.
        syncMap.put(rs.getString(3), new SyncObj(rs.getInt(1), cvtedDate.getTime()));
      }

    } catch (SQLException sqle) {
      log.debug(getErrorStack(sqle));
    } catch (Exception e) {
      log.debug(getErrorStack(e));
    } finally {
      try {
        if (st != null)
          st.close();
      } catch (Exception ex) {
      }
      try {
        if (rs != null)
          rs.close();
      } catch (Exception ex) {
      }
    }

    return syncMap;
  }

  /**
   * Renders the full stack trace as a string for the debug log.
   */
  private static String getErrorStack(Exception e) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw, true);
    e.printStackTrace(pw);
    pw.flush();
    sw.flush();
    return sw.toString();
  }
}
