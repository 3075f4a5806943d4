package com.cisco.database.replication;

import com.cisco.security.ShadowAccessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * Program to generate migration insert commands. The command files are
 * written to /tmp.
 * 
 */
public class DataMigrator {

	private static final String MODIFIED = "MODIFIED";
	private static final String NONE = "NONE";
	private static final String DELETED = "DELETED";
	private static final String NEW = "NEW";

	public Connection getConnection(String dbName) {
		Connection conn = null;
		String ip_addr = null; // IP address in des format (xxx.xxx.xxx.xxx)
		String hostname = null; // hostname to Identify TCPHOST in sqlhosts
		String password = null; // this password will be used to conenct to informix
		String fileName = "uccx_ids.env";
		String idsenv = "INFORMIXSERVER";
		String shortHostName = null;
		BufferedReader reader = null;

		String InformixDriver = "com.informix.jdbc.IfxDriver";
		int IFXPORT = 1504;
		String IFXUSR = "uccxuser"; // here should be the user of JDBC (informix user)
		
		try{
			InetAddress iaddr = InetAddress.getLocalHost();
			ip_addr = iaddr.getHostAddress(); // here should be the IP address of Informix server
			hostname = iaddr.getHostName().split("\\.")[0]; // here should be the same name as the one in /etc/hosts
			shortHostName = hostname;
		} catch ( UnknownHostException e){
			System.out.println( e.getMessage());
			System.out.println( "CdrUtils getDBConnection setting ip_addr = localhost ");
			ip_addr = "localhost";
		}
		try{
			String idsenvfile = System.getenv("UCCX_HOME") + File.separator + "bin" + File.separator + fileName;

			reader = new BufferedReader(new FileReader(idsenvfile));
			// Reads until no buffered input remains. If no line matches, hostname stays the short
			// local host name.
			while( reader.ready() ){
				String line = reader.readLine();

				// Lines are NAME=value. The +1 skips the '=', so "INFORMIXSERVER=srv1" gives 0 +
				// 14 + 1 = 15 and yields "srv1". A match anywhere in the line counts, and the
				// first matching line wins.
				int index = line.indexOf( idsenv );
				if( index >= 0 ){
					index += idsenv.length() + 1;  // +1  == equal
					hostname = line.substring(index);
					break;
				}
			}
			
		// The password comes from ShadowAccessor under the "default" key and is only used in the
		// connection URL below.
		password = new ShadowAccessor().getPassword("default");		
		System.out.println( " CdrUtils -> getDBConnection got password");
		} catch( IOException e){
			hostname = shortHostName.toLowerCase();
			hostname = hostname.replace('-','_') + "_uccx";
			System.out.println( e.getMessage());
			System.out.println( "CdrUtils getDBConnection setting hostname = " + hostname );
		} catch( Exception e){
					password = "<db-password>";
					System.out.println( e.getMessage());
					System.out.println( "CdrUtils getDBConnection setting password");
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
			}
		}
		try{
			Class.forName(InformixDriver);  ///searching for the driver
	
			final String IFXCRACONURL = "jdbc:informix-sqli://" + ip_addr + ":" + IFXPORT + "/" + dbName + ":" + "INFORMIXSERVER=" + hostname + ";user=" + IFXUSR + ";password=" + password;
	
			conn = DriverManager.getConnection(IFXCRACONURL);  //conenct to the database
	
		} catch( Exception e ){
			System.out.println("unable to getDBConnection: " + e.getMessage());
			e.printStackTrace();
		}

		// Returns null when the driver cannot be loaded or the connection fails.
		return conn;
	}

	/**
	 * Maps each column name of tableName to its colno and type name. The result is empty if the
	 * table is unknown or any query fails.
	 */
	private HashMap<String, ColumnInfo> getColumnList(Connection cnx,
			String tableName) {
		String sql = "SELECT c.colname, c.colno FROM syscolumns c, systables t WHERE t.tabid = c.tabid AND t.tabname = ?"
				+ " ORDER BY c.colno";
		// WHERE 1 = 0 returns no rows but still yields the table's result-set metadata, which
		// supplies the type names.
		String sql2 = "SELECT * from " + tableName + " WHERE 1 = 0";

		Statement st = null;
		Statement st2 = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		HashMap<String, ColumnInfo> colMap = new HashMap<String, ColumnInfo>();

		try {
			PreparedStatement ps = cnx.prepareStatement(sql);
			// Kept in st so the finally block closes the prepared statement.
			st = ps;
			ps.setString(1, tableName);
			rs = ps.executeQuery();

			st2 = cnx.createStatement();
			rs2 = st2.executeQuery(sql2);

			ResultSetMetaData metaData = rs2.getMetaData();

			while (rs.next()) {
				ColumnInfo colInfo = new ColumnInfo(rs.getString(1),
						rs.getInt(2), metaData.getColumnTypeName(rs.getInt(2)));
				colMap.put(rs.getString(1), colInfo);

			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (st != null)
					st.close();
			} catch (SQLException e) {
			}
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}

			try {
				if (st2 != null)
					st2.close();
			} catch (SQLException e) {
			}

			try {
				if (rs2 != null)
					rs2.close();
			} catch (SQLException e) {
			}
		}
		return colMap;
	}

	private void closeConnection(Connection cnx) {
		try {
			cnx.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs runMigScript.sh with the database name and script path and echoes its output. Returns
	 * true only for exit value 0.
	 */
	private boolean executeMigrationScript(String migScriptFile, String dbName) {
		boolean isMigExecuted = false;
		String[] cmd = new String[3];
		cmd[0] = System.getenv("UCCX_HOME") + File.separator + "bin"
				+ File.separator + "runMigScript.sh";
		cmd[1] = dbName;
		cmd[2] = migScriptFile;

		BufferedReader in = null;

		try {
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();

			in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = null;
			while ((line = in.readLine()) != null) {
				System.out.println(line);
			}

			int exitVal = p.waitFor();
			System.out.println("Process exitValue == " + exitVal);
			if (exitVal == 0) {
				isMigExecuted = true;
			} else {
				isMigExecuted = false;
			}

		} catch (IOException e) {
			isMigExecuted = false;
			e.printStackTrace();
		} catch (InterruptedException e) {
			isMigExecuted = false;
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}

		return isMigExecuted;
	}

	/**
	 * The column snapshot must be taken before the script runs, because the diff compares it with
	 * the post-script snapshot. The return value reflects only the script's exit status; command
	 * files are written either way. Without a database connection nothing runs and the result is
	 * false.
	 */
	private boolean generateCommands(String[] tables, String dbName,
			String migScriptFile) {
		boolean isMigExecuted = false;

		Connection cnx = getConnection(dbName);
		if (cnx == null) {
			return isMigExecuted;
		}

		// Capture column information of old-tables
		HashMap<String, HashMap<String, ColumnInfo>> oldTblInfo = new HashMap<String, HashMap<String, ColumnInfo>>();
		for (String tbl : tables) {
			HashMap<String, ColumnInfo> oldColList = getColumnList(cnx, tbl);
			oldTblInfo.put(tbl, oldColList);
		}

		// Execute migration script to migrate table column information
		try {
				isMigExecuted = executeMigrationScript(migScriptFile, dbName);
				System.out.println("Migration status : " + isMigExecuted);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Capture column information of migrated tables
		HashMap<String, HashMap<String, ColumnInfo>> newTblInfo = new HashMap<String, HashMap<String, ColumnInfo>>();
		for (String tbl : tables) {
			HashMap<String, ColumnInfo> newColList = getColumnList(cnx, tbl);
			newTblInfo.put(tbl, newColList);
		}

		/* Generate/diff migration information */

		// Retrieve diff for each table
		HashMap<String, HashMap<String, ColumnInfo>> migTblInfo = new HashMap<String, HashMap<String, ColumnInfo>>();
		for (String tbl : tables) {
			System.out.println("TABLE -- " + tbl);

			// Old-cols and new-cols info
			HashMap<String, ColumnInfo> oldColInfo = oldTblInfo.get(tbl);
			HashMap<String, ColumnInfo> newColInfo = newTblInfo.get(tbl);

			HashMap<String, ColumnInfo> migColInfo = new HashMap<String, ColumnInfo>();

			System.out.println("OLD-COLS:");
			System.out.println(oldColInfo);
			System.out.println("\n");

			System.out.println("NEW-COLS:");
			System.out.println(newColInfo);

			// Get de-referenced col-names
			Set<String> colNames = oldColInfo.keySet();

			for (String colname : colNames) {

				ColumnInfo oldCol = oldColInfo.get(colname);

				// A matched column is removed from newColInfo, so afterwards it holds only columns
				// the script added. Those are not copied into migColInfo.
				if (newColInfo.containsKey(colname)) {
					// colname is present in old-cols and new-cols: set
					// operation as MODIFIED/NONE
					ColumnInfo newCol = newColInfo.get(colname);

					// TODO : Check if column is redefined
					newColInfo.remove(colname);
					boolean isModified = !newCol.equals(oldCol);
					if (isModified) {
						oldCol.setOperation(MODIFIED);
					} else {
						oldCol.setOperation(NONE);
					}

					migColInfo.put(colname, oldCol);

				} else {
					System.out.println("Column: " + colname
							+ " is dropped from table: " + tbl);
					// A column present before the script but absent after it is marked DELETED. It
					// stays in the map so its position is kept.
					oldCol.setOperation(DELETED);
					migColInfo.put(colname, oldCol);
				}

			}

			// if we push all remaining ones from newColInfo into
			// oldColInfo, then operation will become NEW
			// TODO : we can add the logic during generateCommands() --> if the
			// colno entry is not found in oldCol map, then its a new one.
			// And why not we just keep all new cols in newCols map with
			// operation "NEW" itself, when diff is executed!

			// for diff at table level
			migTblInfo.put(tbl, migColInfo);
		}

		closeConnection(cnx);

		generateCmdFiles(migTblInfo, dbName, migScriptFile);

		return isMigExecuted;
	}

	private void generateCmdFiles(
			HashMap<String, HashMap<String, ColumnInfo>> migTblInfo,
			String dbName, String migScriptFile) {
		// Process diff-cols
		Set<String> tables = migTblInfo.keySet();
		for (String tbl : tables) {
			HashMap<String, ColumnInfo> migColInfo = migTblInfo.get(tbl);
			System.out.println("Migration table: " + tbl);
			System.out.println(migColInfo);

			// Generate col-info array from migColInfo for generating INSERT
			// + SELECT statements
			Set<String> cols = migColInfo.keySet();
			ColumnInfo[] colArr = new ColumnInfo[cols.size()];
			for (String col : cols) {
				ColumnInfo colInfo = migColInfo.get(col);
				// Slots are indexed by colno - 1, so colnos must run 1..size without gaps. For
				// example, colnos 1, 2 and 3 fill slots 0, 1 and 2.
				colArr[colInfo.getColno() - 1] = colInfo;
			}

			// Generate INSERT command
			StringBuffer insCols = new StringBuffer();
			StringBuffer valCols = new StringBuffer();
			int fieldNo = 1;

			for (ColumnInfo columnInfo : colArr) {
				if (!columnInfo.getOperation().equals(DELETED)) {
					if (fieldNo == 1) {
						insCols.append(columnInfo.getColname());
						valCols.append("f0").append(fieldNo);
					} else {
						insCols.append(",").append(columnInfo.getColname());
						if (fieldNo < 10) {
							// Positions below 10 are padded to two digits: f09, then f10.
							valCols.append(",f0").append(fieldNo);
						} else {
							valCols.append(",f").append(fieldNo);
						}
					}
				}
				// The counter advances for DELETED columns too, so each placeholder matches the
				// column's old position. With columns 1..3 and column 2 deleted, the values are
				// f01,f03.
				fieldNo++;
			}
			// The field count is colArr.length and includes DELETED columns, so the .dat file is
			// read with every old field. For example: FILE "/tmp/t.dat" DELIMITER ";" 3;
			String command = "FILE \"/tmp/" + tbl + ".dat\" DELIMITER \";\" "
					+ colArr.length + "; \n";
			command += "INSERT INTO " + tbl + "(" + insCols.toString()
					+ ") \n";
			command += "VALUES (" + valCols.toString() + ");";

			System.out.println("COMMAND:");
			System.out.println(command);
			System.out.println("\n");

			writeToFile(command, dbName, migScriptFile);
		}
	}

	/**
	 * Capture generated informix command into a file
	 * 
	 * @param command
	 * @param dbName
	 * @param migScriptFile
	 */
	private void writeToFile(String command, String dbName, String migScriptFile) {

		// Strips the directory and everything from the first '.': "/opt/mig/v2.sql" becomes "v2".
		// A name with no '.' after the last '/' throws StringIndexOutOfBoundsException.
		migScriptFile = migScriptFile.substring(migScriptFile.lastIndexOf("/") + 1);
		migScriptFile = migScriptFile.substring(0, migScriptFile.indexOf("."));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String fmtedDate = sdf.format(new Date());

		// The file is named /tmp/cmd_<script>_<dbName>_<yyyyMMdd>, so every table of a run, and
		// every run on the same day, shares one file.
		String fileName = "/tmp/cmd_" + migScriptFile + "_" + dbName + "_" + fmtedDate;
		System.out.println("Command filename: " + fileName);
		File file = new File(fileName);

		FileWriter fw = null;
		try {
			// An existing file is appended to. Otherwise a new file is created.
			if (file.exists()) {
				fw = new FileWriter(file, true);
			} else {
				fw = new FileWriter(file, false);
			}

			fw.write("\n");
			fw.write(command);
			fw.write("\n");

			fw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fw != null)
					fw.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Arguments are the database name, the migration script path, then zero or more table names.
	 * Fewer than two arguments throws ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) {
		String dbName = args[0];
		String migScriptFile = args[1];
		String[] tables = new String[args.length - 2];
		for (int i = 0; i < (args.length - 2); i++) {
			tables[i] = args[i + 2];
		}

		DataMigrator dm = new DataMigrator();
		boolean isMigExecuted = dm.generateCommands(tables, dbName,
				migScriptFile);
		
		// Exit code 1 means the migration script did not run or did not exit with 0.
		if(!isMigExecuted) {
			System.exit(1);
		} else {
			System.exit(0);
		}
	}
}
