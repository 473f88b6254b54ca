/*
 * Presents database rows as a Swing table model and moves three tables (ENTRYLOG, LOGTABLE,
 * WEEKLY_STATS) between the database and tab-separated text files, besides logging status changes
 * and keeping weekly counters. The constructor opens one connection and prepares the shared
 * statements that most other methods, static or not, rely on, so an adapter must be constructed
 * before do_log, do_stats, rebuild_stats, getOpenOnHolds or close are called. executeQuery fills
 * the rows and column names that the table-model methods read, and setValueAt sends edits back
 * through Entry.update_Dep. Import checks file headers, drops and recreates the tables, loads one
 * file per table in a fixed order and then adds indexes; export writes files in the same header
 * and "."-for-null layout that import reads back.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

/**
* A TableModel that gets its data from a given database table via a given JDBC database 
* connection.
*
* JDBCAdapter uses a Vector (rows) of Vector (each row) of Object (each value). 
*/
public class JDBCAdapter extends AbstractTableModel
{
	/**
	 * Static, so each constructor call replaces the connection used by every instance and by the
	 * static helpers.
	 */
	public static Connection connection;
	/**
	 * Shared statement for ad hoc queries and DDL; running a new query on it closes the result set
	 * it returned before.
	 */
	public static Statement statement;
	/**
	 * Seven placeholders, bound in column order by do_log.
	 */
	private static PreparedStatement log_pstat;
	/**
	 * Prepared by the constructor and closed by close_prep_statements.
	 */
	private PreparedStatement entry_pstat;
	/**
	 * Inserts a zero-filled WEEKLY_STATS row for a week; do_stats binds its nine placeholders.
	 */
	private static PreparedStatement stats_ins_pstat;
	/**
	 * Shared by executeQuery, exportData, getOpenOnHolds and calcDate, so it holds whichever
	 * result set was opened last; close() closes that one.
	 */
	public static ResultSet resultSet;
	/**
	 * Empty until the first executeQuery, so getColumnCount reports zero columns before then.
	 */
	String[] columnNames = {};
	Class[] columnTypes = {};
	/**
	 * One Vector per row, each holding the column values in result-set order; replaced as a whole
	 * by each query.
	 */
	Vector rows = new Vector();
	/**
	 * Taken from the first query only, and read by getColumnClass, isCellEditable and
	 * dbRepresentation.
	 */
	ResultSetMetaData metaData;
	/**
	 * Holds the last id fetched by do_log.
	 */
	private static int logtab_logid=0;
	/**
	 * Scratch values for parseDate; being static, they are shared by all callers.
	 */
	private static int parse_year=0;
	private static String parse_month=" ", parse_day = " ";
	// Number of stats updates after which the pending work is committed.
	private static int Commit_point=0;

	/**
	*  Create the JDBCAdapter object and make the connection to the database.
	*/
	public JDBCAdapter(String URL, String driverName, String user, String password) {
		// Failures are only printed, so connection or statement can stay null; executeQuery and
		// exportTable check for that.
		try {
			// Loads the driver class by name so DriverManager can find a driver for the URL.
			Class.forName(driverName);
			connection = DriverManager.getConnection(URL, user, password);
			// Auto-commit is the resting state; the import methods and rebuild_stats switch it off
			// for a batch and switch it back on after committing.
			connection.setAutoCommit(true);

			statement = connection.createStatement();
			// Hints the driver to fetch 1000 rows per round trip for large queries.
			statement.setFetchSize(1000);

			// Create the prepared statements
			entry_pstat = connection.prepareStatement("INSERT INTO ENTRYLOG " +
								"(DepNum, BMRBNum, STATUS, PROCESSED_BY, NMR_DEP_CODE, " +
								"SUBMISSION_DATE, ACCESSION_DATE, AUTHOR_RETURN_DATE, " +
								"ONHOLD_STATUS, ONHOLD_DATE, RELEASE_DATE, MOLECULAR_SYSTEM, " +
								"CONTACT_PERSON1, CONTACT_PERSON2, AUTHOR_VIEW_CODE, PDB_CODE, RCSB_CODE, " +
								"SUBMIT_TYPE, SOURCE, LIT_SEARCH_REQUIRED, AUTHOR_EMAIL, " +
								"COMMENTS, NMRSTAR_DATA, RESTART_ID, LAST_UPDATED) " +
								"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, LOCALTIMESTAMP)");
			log_pstat = connection.prepareStatement("INSERT INTO LOGTABLE " +
								"(LOGID,DepNum,ACTDESC,NEWSTATUS,STATUSLEVEL,LOGIN,LOGDATE) VALUES (?,?,?,?,?,?,?)");
			// WEEK_ENDING is the end of the date's WW week: weeks 52 and 53 use the second and
			// third parameters, and other weeks add WW*7-1 days to the fourth. For 15 MAR 2004
			// (day 75, WW 11) that is 01 JAN 2004 23:59:59 plus 76 days, giving 17 MAR 2004
			// 23:59:59. Week 53 is stored as 52, and all nine counters start at zero.
			stats_ins_pstat = connection.prepareStatement("INSERT INTO WEEKLY_STATS (" +
									"WEEK_ENDING,WEEK,MONTH,YEAR,ND,RP,PRC,IP,PC,RTA,ARR,OH,REL) " +
									"VALUES (CASE to_char(to_date(?,'DD MON YYYY'),'WW') WHEN '52' THEN to_date(?,'DD MON YYYY HH24:MI:SS') " +
									"WHEN '53' THEN to_date(?,'DD MON YYYY HH24:MI:SS') "+
									"ELSE to_date(?,'DD MON YYYY HH24:MI:SS') + " +
									"((CAST(to_char(to_date(?,'DD MON YYYY'),'WW') AS INT) * 7)-1) END, " +
									"CASE to_char(to_date(?,'DD MON YYYY'),'WW') WHEN '53' THEN 52 " +
									"ELSE CAST(to_char(to_date(?,'DD MON YYYY'),'WW') AS INT) "+
									"END, " +
									"CAST(to_char(to_date(?,'DD MON YYYY'),'MM') AS INT), " +
									"CAST(to_char(to_date(?,'DD MON YYYY'),'YYYY') AS INT),0,0,0,0,0,0,0,0,0)");
			statement.setEscapeProcessing(true);
		} catch (ClassNotFoundException e) {
			System.err.println("Cannot find the database driver classes.");
			System.err.println(e);
		} catch (SQLException e) {
			System.err.println("Cannot connect to this database.");
			System.err.println(e);
		}
	}

/**
 * Once set, later queries reuse the first query's column names and metadata, so they must return
 * the same columns in the same order.
 */
boolean metaDataDone = false;
	/**
	*  Make a new query object to execute the provided sql.  Fill the rows vector
	*  with vectors that populate the table.
	*/
	public void executeQuery(String query) {
		// Guards against a constructor whose connection attempt failed.
		if (connection == null || statement == null) {
		System.err.println("There is no database to execute the query.");
		return;
		}
		try {
			// Stored in the shared static field, so other methods may see or replace this result
			// set.
			resultSet = statement.executeQuery(query);
			if (!metaDataDone) {
				metaData = resultSet.getMetaData();
				int columnCount = metaData.getColumnCount();
				columnNames = new String[columnCount];
				for(int ii=0; ii<columnCount; ii++) {
					columnNames[ii] = metaData.getColumnLabel(ii+1);
				}

				metaDataDone = true;
			}
			// A new Vector instead of clearing the old one, so the previous rows are dropped
			// before reading.
			rows = new Vector();  // remove any old data from the table
			while (resultSet.next()) {
				Vector newRow = new Vector();
				// JDBC columns are 1-based; the count comes from columnNames, that is, from the
				// first query.
				for (int i = 1; i <= getColumnCount(); i++) {
					newRow.addElement(resultSet.getObject(i));
				}
				rows.addElement(newRow);
			}
			resultSet.close();
			// Swing's JTable treats a null event as a full structure change, so it rereads columns
			// and rows.
			fireTableChanged(null);  // notify everyone that we have a new table.
		} catch (SQLException e) {
			System.err.println(e);
			e.printStackTrace();
		}
	}
	

	/**
	*  Make sure that no tables exist and they are recreated.
	*/
	public boolean removeAllElements() {
		// All three drops share one try, so a failing drop (for example, a missing table) skips
		// the drops after it; drop errors are only printed and do not change the result.
		try {
			statement.executeUpdate("DROP TABLE entrylog CASCADE");
		 	statement.executeUpdate("DROP TABLE LogTable CASCADE");
			statement.executeUpdate("DROP TABLE Weekly_Stats CASCADE");
		} catch (SQLException e) { System.err.println("JDBCAdapter.removeAllElements while attempting to drop existing tables..  Error:  "+e); }
		try {
			// Only creation errors make this return false, which importTable uses to stop before
			// loading.
			statement.executeUpdate(Globals.CreateLogTable);
			statement.executeUpdate(Globals.CreateEntryLog);
			statement.executeUpdate(Globals.CreateWeeklyStats);
			// The view is created after the tables it reads from.
			statement.executeUpdate(Globals.CreateProcTimeView);
		} catch (SQLException e) { System.err.println("JDBCAdapter.removeAllElements while attempting to create data tables..  Error:  "+e); 
			return false; }

	return true;
	}

	/**
	*  Create indexes on the newly create tables.
	*/
	public void indexTables() {
		// One try for all indexes: the first failure skips the rest, and errors are only printed,
		// so importTable still reports success.
		try {
			statement.executeUpdate("CREATE INDEX ENTRYLOG_IX1 ON ENTRYLOG(DepNum)");
			statement.executeUpdate("CREATE INDEX ENTRYLOG_IX2 ON ENTRYLOG(LAST_UPDATED)");
			statement.executeUpdate("CREATE INDEX ENTRYLOG_IX3 ON ENTRYLOG(DEPNUM,STATUS)");
		 	statement.executeUpdate("CREATE INDEX LOGTABLE_IX1 ON LOGTABLE(DepNum,NEWSTATUS)");
			statement.executeUpdate("CREATE INDEX LOGTABLE_IX2 ON LOGTABLE(DepNum,NEWSTATUS,LOGDATE)");
			statement.executeUpdate("CREATE INDEX LOGTABLE_IX3 ON LOGTABLE(DepNum,NEWSTATUS,STATUSLEVEL,LOGDATE)");
			statement.executeUpdate("CREATE INDEX WEEKLY_STATS_IX1 ON WEEKLY_STATS(WEEK,YEAR)");
			statement.executeUpdate("CREATE INDEX WEEKLY_STATS_IX2 ON WEEKLY_STATS(WEEK_ENDING)");
		} catch (SQLException e) { System.err.println("JDBCAdapter.indexTables error:  "+e); }
	}

	/**
	*  Import table from the given path.
	*/
	public boolean importTable(String path, String[] files) {

		// Carries the result of the last importer that ran; it starts true so that a list with no
		// files reports success.
		boolean success = true;
		// Check the head of every file first, so that a missing or wrong file leaves the old tables.
		for (int i=0; i<files.length; i++) {
			try {
				// Reads just the two header lines that exportData writes: the marker line and a
				// line ending with the file name.
				BufferedReader head = new BufferedReader(new FileReader(path+files[i]));
				String str = head.readLine(), secondLine = head.readLine();
				head.close();
				// The null checks reject files with fewer than two lines before startsWith is
				// called on them.
				if (str == null || secondLine == null || !str.startsWith("### Output Generated by ETS ###") || !secondLine.endsWith(files[i]))
					return false;
			} catch (IOException e) { System.err.println("JDBCAdapter: importTable(): opening: "+path+files[i]+".\n\t"+e); return false; }
		}
		// Make sure the old tables are all dropped and recreated.
		if (!removeAllElements())
			return false;

		BufferedReader infile;
		infile = null;
		// The position in files picks the importer: 0 loads ENTRYLOG, 1 loads LOGTABLE and 2 loads
		// WEEKLY_STATS; later positions are header-checked but load nothing.
		for (int i=0; i<files.length; i++) {
			String file = path+files[i];
			try {
				// Opened again because the header check above closed its reader.
				infile = new BufferedReader(new FileReader(file));
			} catch (IOException e) {
				System.err.println("JDBCAdapter: importTable(): opening: "+file+".\n\t"+e);
				return false;
			}

			try {
				if (infile != null) {
					String str = infile.readLine();
					String secondLine = infile.readLine();
					if (!str.startsWith("### Output Generated by ETS ###") || !secondLine.endsWith(files[i])) {
						infile.close();
						return false;
					}
					System.out.println("Processing the file:\t" + files[i] + "\nwith secondLine of:\t"+ secondLine);
					// Closed here because each importer reopens the file itself and skips the
					// header lines by their first character.
					infile.close();
					
					if (i == 0) { 
						success = importEntryLog(file); 
					}
					if (i == 1) {
						success = importLogTable(file);
					}
					if (i == 2) {
						success = importWeeklyStats(file);
					}
				}
				else {
					continue;
				}
				// An importer that fails on an insert returns before its own commit, leaving
				// auto-commit off; rolling back here discards that file's rows and restores
				// auto-commit. Rows from earlier files are already committed, and the old tables
				// are already dropped.
				if (!success) {
					try { if (!connection.getAutoCommit()) { connection.rollback(); connection.setAutoCommit(true); } }
					catch (SQLException e) { System.err.println("JDBCAdapter: importTable(): "+e); }
					return false;
				}
			} catch (IOException e) {
				System.err.println("JDBCAdapter: importTable(): reading: "+file+".\n\t"+e);
				return false;
			}
		}
		// Get indexes set.
		indexTables();

		return (success);
	}

	/**
	*  Import EntryLog from the given file.
	*/
	public boolean importEntryLog(String file) {
		// A file that cannot be opened leaves infile null, skips the loop and still reaches the
		// commit below, returning false.
		boolean success = true;
		BufferedReader infile;
		infile = null;
		try {
			infile = new BufferedReader(new FileReader(file));
		} catch (IOException e) {
			System.err.println("ERROR: JDBCAdapter: importEntrylog(): opening: "+e);
			success = false;
		}
		try {
			// Auto-commit off so the whole file commits once, after the loop.
			connection.setAutoCommit(false);
		} catch (SQLException e) {
			System.err.println("JDBCAdapter: : SQL error: "+e);
		}
		try {
			// Loop over file and process records
			if (infile != null) {
				StringBuffer sql_stmt = new StringBuffer("");
				// Reads while the reader reports buffered or available input.
				while (infile.ready() == true) {
					String str = infile.readLine();
					// Only lines starting with a digit from 1 to 9 are records; the # header lines
					// and the column-name line exportData writes (which begins with a space) are
					// skipped.
					if (  !str.startsWith("#") && str != null  && (str.startsWith("1") || str.startsWith("2") ||
							str.startsWith("3") || str.startsWith("4") ||str.startsWith("5") || str.startsWith("6") ||
							str.startsWith("7") || str.startsWith("8") ||str.startsWith("9")))  {
						ETSStringTokenizer tok = new ETSStringTokenizer(str, "\t" );
						try {
							// One buffer is reused for every record, so it is emptied first.
							sql_stmt.setLength(0);
							Vector params = new Vector();
							sql_stmt.append("INSERT INTO ENTRYLOG (DepNum,BMRBNum,STATUS,PROCESSED_BY,NMR_DEP_CODE,SUBMISSION_DATE,ACCESSION_DATE,AUTHOR_RETURN_DATE,ONHOLD_STATUS,ONHOLD_DATE,RELEASE_DATE,MOLECULAR_SYSTEM,CONTACT_PERSON1,CONTACT_PERSON2,AUTHOR_VIEW_CODE,PDB_CODE,RCSB_CODE,SUBMIT_TYPE,SOURCE,LIT_SEARCH_REQUIRED,AUTHOR_EMAIL,COMMENTS,NMRSTAR_DATA,RESTART_ID,LAST_UPDATED) VALUES(");
							// For each column, see which type (STRING, NUMBER, or DATE) is should be to insert the value differently.
							for (int i=1; i<Globals.col.length; i++) {
								String val = tok.nextToken();
								// "." is how exportData writes a null; it becomes "" here and
								// executeInsert binds "" as SQL NULL.
								if (val.equals(".")) 
									val = "";
								params.addElement(val);
								// The first two values always get plain placeholders.
								if (i<3) 
									sql_stmt.append("?,");
								// A name ending in DATE is parsed as MM/DD/YY; one ending in
								// UPDATED gets a timestamp with no trailing comma, so that column
								// must be the last value.
								if (i>=3)
									if (Globals.col[i-1].endsWith("DATE"))
										sql_stmt.append("TO_DATE(?,'MM/DD/YY'),");
									else if (!Globals.col[i-1].endsWith("UPDATED"))
										sql_stmt.append("?,");
									else sql_stmt.append("TO_TIMESTAMP(?,'YYYYMMDDHH24MISS')");
							}
							sql_stmt.append(")");
							// A failed insert throws into the catch below, which returns at once,
							// skipping the commit so importTable can roll the file back.
							executeInsert(sql_stmt.toString(), params);
						} catch (SQLException e) { success = false; System.err.println("JDBCAdapter: importEntryLog(): inserting to table: "+e); e.printStackTrace(); return (success); }
					}
				}
			}
		} catch (IOException e) {
			System.err.println("ERROR: JDBCAdapter: importEntryLog(): reading: "+e);
			success = false;
		}
		finally {
			// Closes the reader on every path, including the early return from the insert catch.
			try { if (infile != null) infile.close(); } catch (IOException e) { System.err.println("ERROR: JDBCAdapter: importEntryLog(): closing: "+e); }
		}
		try {
			// Commits every row of the file in one transaction and restores auto-commit.
			connection.commit();
			connection.setAutoCommit(true);
		} catch (SQLException e) {
			System.err.println("JDBCAdapter: : SQL error: "+e);
		}

		return (success);
	}

	/**
        *  Import Logtable from the given file.
        */
	public boolean importLogTable(String file) {
		// Same flow as importEntryLog: open, turn off auto-commit, insert each record, commit; an
		// insert failure returns before the commit.
		boolean success = true;
		BufferedReader infile;
		infile = null;
		try {
			infile = new BufferedReader(new FileReader(file));
		} catch (IOException e) {
			System.err.println("ERROR: JDBCAdapter: importLogTable(): opening: "+e);
			success = false;
		}
		try {
			connection.setAutoCommit(false);
		} catch (SQLException e) {
			System.err.println("JDBCAdapter: : SQL error: "+e);
		}
		try {
			// Loop over file and process records
			if (infile != null) {
				StringBuffer sql_stmt = new StringBuffer("");
                                while (infile.ready() == true) {
                                        String str = infile.readLine();
                       	                // Lines starting with a digit from 1 to 9 are records;
                       	                // header and column-name lines are skipped.
                       	                if (  !str.startsWith("#") && str != null  && (str.startsWith("1") || str.startsWith("2") ||
                               	                str.startsWith("3") || str.startsWith("4") ||str.startsWith("5") || str.startsWith("6") ||
                                       	        str.startsWith("7") || str.startsWith("8") ||str.startsWith("9")))  {
						ETSStringTokenizer tok = new ETSStringTokenizer(str, "\t" );
                                               	try {
							sql_stmt.setLength(0);
							Vector params = new Vector();
							sql_stmt.append("INSERT INTO LOGTABLE (LOGID,DepNum,ACTDESC,NEWSTATUS,STATUSLEVEL,LOGIN,LOGDATE) VALUES (");
							// For each column, see which type (STRING, NUMBER, or DATE) is should be to insert the value differently.
							for (int i=0; i<Globals.lt_col.length; i++) {
								String val = tok.nextToken();
								if (val.equals(".")) { val=""; }	
								params.addElement(val);
								// Positions 0 to 5 take plain placeholders; any position from 6 on
								// is parsed as MM/DD/YYYY HH24:MI:SS with no trailing comma, so
								// only the last value can be the log timestamp.
								if (i == 0 || i == 1 || i == 4) { sql_stmt.append("?,"); }
								else if (i == 2 || i == 3 || i == 5) {sql_stmt.append("?,"); }
								else { sql_stmt.append("TO_TIMESTAMP(?,'MM/DD/YYYY HH24:MI:SS')"); }
                                                        }
                                                        sql_stmt.append(")");
                                                        // Values are bound in the order they were read,
                                                        // matching the placeholders just built.
                                                        executeInsert(sql_stmt.toString(), params);
                                                } catch (SQLException e) { success = false; System.out.println(sql_stmt.toString()); System.err.println("JDBCAdapter: importEntryLog(): inserting to table: "+e); e.printStackTrace(); return (success); }
					}
                                }
			}
		} catch (IOException e) {
			System.err.println("ERROR: JDBCAdapter: importEntryLog(): reading: "+e);
			success = false;
		}
		finally {
			try { if (infile != null) infile.close(); } catch (IOException e) { System.err.println("ERROR: JDBCAdapter: importLogTable(): closing: "+e); }
		}
		try {
			connection.commit();
			connection.setAutoCommit(true);
		} catch (SQLException e) {
			System.err.println("JDBCAdapter: : SQL error: "+e);
		}

		return (success);

	}

	/**
	*  Import Weekly Stats from the given file.
	*/
	public boolean importWeeklyStats(String file) {
		// Same flow as the other importers, with its own column rules.
		boolean success = true;
		BufferedReader infile;
		infile = null;
		try {
			infile = new BufferedReader(new FileReader(file));
		} catch (IOException e) {
			System.err.println("ERROR: JDBCAdapter: importWeeklyStats(): opening: "+e);
			success = false;
		}
		try {
			connection.setAutoCommit(false);
		} catch (SQLException e) {
			System.err.println("JDBCAdapter: : SQL error: "+e);
		}
		try {
			// Loop over file and process records
			if (infile != null) {
				StringBuffer sql_stmt = new StringBuffer("");
                                while (infile.ready() == true) {
                                        String str = infile.readLine();
       	                                // Unlike the other two importers, a leading 0 is also
       	                                // accepted as a record line.
       	                                if (  !str.startsWith("#") && str != null  && (str.startsWith("0") || str.startsWith("1") ||
               	                                str.startsWith("2") || str.startsWith("3") ||str.startsWith("4") || str.startsWith("5") ||
                                       	        str.startsWith("6") || str.startsWith("7") ||str.startsWith("8") || str.startsWith("9")))  {
                               		ETSStringTokenizer tok = new ETSStringTokenizer(str, "\t" );
					try {
						sql_stmt.setLength(0);
						Vector params = new Vector();
						sql_stmt.append("INSERT INTO WEEKLY_STATS (WEEK_ENDING, WEEK, MONTH, YEAR, ND, RP, PRC, IP, PC, RTA, ARR, OH, REL) VALUES (");
						// For each column, see which type (STRING, NUMBER, or DATE) is should be to insert the value differently.
						for (int i=0; i<Globals.ws_col.length; i++) {
							String val = tok.nextToken();
							if (val.equals(".")) { val=""; }
							params.addElement(val);
							// The first value is the week-ending date as MM/DD/YY; the column
							// named REL gets no trailing comma, so it must come last.
							if (i == 0) { sql_stmt.append("TO_DATE(?,'MM/DD/YY'),"); }
							else if (!Globals.ws_col[i].equals("REL")) {sql_stmt.append("?,"); }
							else { sql_stmt.append("?"); }
                                                }
                                                sql_stmt.append(")");
                                               	executeInsert(sql_stmt.toString(), params);
                                        } catch (SQLException e) { success = false; System.out.println(sql_stmt.toString()); System.err.println("JDBCAdapter: importWeeklyStats(): inserting to table: "+e); e.printStackTrace(); return (success); }
					}
                                }
			}
		} catch (IOException e) {
			System.err.println("ERROR: JDBCAdapter: importWeeklyStats(): reading: "+e);
			success = false;
		}
		finally {
			try { if (infile != null) infile.close(); } catch (IOException e) { System.err.println("ERROR: JDBCAdapter: importWeeklyStats(): closing: "+e); }
		}
		try {
			connection.commit();
			connection.setAutoCommit(true);
		} catch (SQLException e) {
			System.err.println("JDBCAdapter: : SQL error: "+e);
		}

		return (success);

	}

	/**
	*  Run an INSERT with the given values bound to its placeholders in order.
	*/
	private void executeInsert(String sql, Vector params) throws SQLException {
		// A new statement is prepared for every row because each importer builds its SQL text per
		// record.
		PreparedStatement ins_pstat = connection.prepareStatement(sql);
		try {
			for (int p=0; p<params.size(); p++) {
				// Every value is bound as a string, leaving type conversion to the database; ""
				// becomes NULL. For example, the fields [12, "", 05/01/03] bind as "12", NULL and
				// "05/01/03".
				ins_pstat.setString(p+1, "".equals(params.elementAt(p)) ? null : (String)params.elementAt(p));
			}
			ins_pstat.executeUpdate();
		} finally {
			// Closed in finally so a failed insert does not leave the statement open; the
			// SQLException still reaches the importer.
			ins_pstat.close();
		}
	}

	/**
	*  Double the single quotes in a value so it can be embedded in an SQL string literal.
	*/
	private String checkEscape(String str) {
		// Splits on quotes and rejoins the pieces with doubled quotes, adding a leading pair if
		// the value began with a quote and trimming the trailing pair unless it ended with one.
		// Example: O'Brien gives tokens O and Brien, builds O''Brien'' and trims it to O''Brien.
		String escaped_str = "";
		boolean start_single_quote=false;
		boolean end_single_quote=false;

		// Values with no quote are returned unchanged.
		if (str.indexOf("'") >=0 ) {
			// Is there a single quote right before the value?
			if (str.startsWith("'")) { start_single_quote=true; }
			//Is there a single quote after the value?
			if  (str.endsWith("'")) { end_single_quote=true; }
			StringTokenizer st = new StringTokenizer(str,"'");
			if (start_single_quote == true) { escaped_str="''"; }
			while (st.hasMoreTokens()) {
                                escaped_str = escaped_str + st.nextToken() + "''";
                        }
			if (end_single_quote == false) {
				escaped_str = escaped_str.substring(0,escaped_str.length()-2);
			}
		} else { escaped_str = str; }

		return escaped_str;
	}

	/**
	*  Export table from the given path for each of the relevant tables.
	*/
	public boolean exportTable(String path) {

		// Guards against a constructor whose connection attempt failed.
		if (connection == null || statement == null) {
			System.err.println("There is no database to execute the query.");
			return false;
		}
		String myPath=path;
		// The file names are appended directly, so the directory must end in a slash.
		if (!myPath.endsWith("/")) { myPath=path+"/"; }
		// Ordered by DEPNUM so files written for the same data list entries in the same order.
		String entrylog_qry="SELECT "+Globals.entrylog_sel_cols+" FROM ENTRYLOG ORDER BY DEPNUM";

		// The three files are written in a fixed order, and the first failure stops the rest;
		// files already written stay on disk.
		if (!exportData(myPath,Globals.export_file_names[0],Globals.col,entrylog_qry)) { return false; }
		if (!exportData(myPath,Globals.export_file_names[1],Globals.lt_col,Globals.lt_load)) { return false; }
		if (!exportData(myPath,Globals.export_file_names[2],Globals.ws_col,Globals.ws_load)) { return false; }

	return true;
	}

	/**
	*  Export table data from a given table based on the query provided.
	*/
	private boolean exportData(String path, String file, String[] col, String qry) {
		String file_path = path+file;
		int subtract = 0;
		BufferedWriter outfile;
		// For the entry log file the last column is left out (subtract 1).
		try {
			outfile = new BufferedWriter(new FileWriter(file_path));
			// The marker at the start of the first line and the file name at the end of the second
			// are what importTable checks before loading.
			outfile.write("### Output Generated by ETS ### "+new Date()+"\n##################### "+file+"\n################### "+"All Data:\n\n"); outfile.flush();
		} catch (IOException e) { System.err.println("Error in JDBCAdapter.exportData.   "+e); return false; }
			//  Output all column names.
		try {
			// Starts with a space, so the importers' first-digit test skips this line when the
			// file is read back.
			StringBuffer line = new StringBuffer(" ");
			// This subtraction is what importEntryLog's loop starting at index 1 expects.
			if (file.startsWith("ETS-Entry")) { subtract=1; }
			for (int j=0; j<(col.length-subtract); j++) { line.append(col[j]); line.append("\t"); }
			outfile.write(line.toString()+"\n");
			// Runs on the shared statement and replaces the shared result set.
			resultSet = statement.executeQuery(qry);
			// The column labels of the export query, not of the table shown.
			ResultSetMetaData exportMetaData = resultSet.getMetaData();
			line.delete(0,line.length());
			// This label line is skipped on import only as long as the first label does not begin
			// with a digit.
			for(int ii=0; ii<(col.length-subtract); ii++) {
				line.append(exportMetaData.getColumnLabel(ii+1)); line.append("\t");
			}
			outfile.write(line.toString()+"\n\n"); outfile.flush();
			while (resultSet.next()) {
				StringBuffer line2 = new StringBuffer("");
				for (int i = 1; i <= (col.length-subtract); i++) {
					String one_col = resultSet.getString(i);
					// Nulls are written as ".", which the importers turn back into NULL.
					if (one_col == null) { one_col = "."; }
					line2.append(one_col); line2.append("\t");
				}
				// Flushed per row, so a failure partway leaves the rows written so far in the
				// file.
				outfile.write(line2.toString()+"\n"); outfile.flush();
			}
			resultSet.close();
			outfile.close();
		} catch (SQLException e) {
			System.err.println("JDBCAdapter.exportData while attempting to execute query:\n\n "+qry+"\n\n.  Error:  "+e); return false; }
		catch (Exception e) { System.err.println("Error in JDBCAdapter.exportData.   "+e); return false; }
		finally {
			// Also reached after the normal close; closing an already closed writer or result set
			// has no effect.
			try { outfile.close(); if (resultSet != null) resultSet.close(); } catch (Exception e) { System.err.println("Error in JDBCAdapter.exportData.   "+e); }
		}

	return true;
	}

	/**
	*  Date parser converting an MM/DD/YY(YY) date to the DD Mon YYYY format.
	*/
	private String parseDate(String adate) {
		// Expects month/day/year separated by "/". Example: 3/7/05 gives "7 Mar 2005", and
		// 12/25/98 gives "25 Dec 1998".
		StringTokenizer st = new StringTokenizer(adate,"/");
		parse_month = st.nextToken(); parse_day = st.nextToken();
		parse_year = Integer.parseInt(st.nextToken());
		// Months accept one or two digits; an unknown month is printed and kept as it was given.
		if (parse_month.equals("01") || parse_month.equals("1")) { parse_month = "Jan"; }
		else if (parse_month.equals("02") || parse_month.equals("2")) { parse_month = "Feb"; }
		else if (parse_month.equals("03") || parse_month.equals("3")) { parse_month = "Mar"; }
		else if (parse_month.equals("04") || parse_month.equals("4")) { parse_month = "Apr"; }
		else if (parse_month.equals("05") || parse_month.equals("5")) { parse_month = "May"; }
		else if (parse_month.equals("06") || parse_month.equals("6")) { parse_month = "Jun"; }
		else if (parse_month.equals("07") || parse_month.equals("7")) { parse_month = "Jul"; }
		else if (parse_month.equals("08") || parse_month.equals("8")) { parse_month = "Aug"; }
		else if (parse_month.equals("09") || parse_month.equals("9")) { parse_month = "Sep"; }
		else if (parse_month.equals("10")) { parse_month = "Oct"; }
		else if (parse_month.equals("11")) { parse_month = "Nov"; }
		else if (parse_month.equals("12")) { parse_month = "Dec"; }
		else { System.out.println("THE MONTH IS: "+parse_month+", and the whole thing is : "+adate); }
		// Find the year
		if (parse_year < 100) {
			// Two-digit years below 70 go to the 2000s and others to the 1900s; years of 100 or
			// more are kept as given.
			if (parse_year < 70) parse_year += 2000;
			else                   parse_year += 1900;
		}
		String date = parse_day+" "+parse_month+" "+parse_year;	
	return date;
	}

	/**
	*  Log function for the ETS class
	*/
	public static boolean do_log(int depnum, String actdesc, String newstatus, int statuslevel, String login, String date) {
		// The id is fetched before the input is validated, so a rejected call still takes one.
		logtab_logid = Entry.get_next_logid();

		try {
			// A single-space login becomes "System", and a null or empty one gets a fixed default.
			if (login != null && login.equals(" ")) { login = "System"; }
			if (login == null || login.equals("")) { login="BMRB"; }
			// Negative deposition numbers are allowed only for the "LOGGED IN" action.
			if (depnum < 0 && !"LOGGED IN".equals(actdesc)) { System.err.println("Invalid DepNum."); return false; }
			log_pstat.setInt(1,logtab_logid); log_pstat.setInt(2,depnum); log_pstat.setString(3,actdesc);
			log_pstat.setString(4,newstatus); log_pstat.setInt(5,statuslevel); log_pstat.setString(6,login);
			// The date is bound as text, and the database converts it to LOGDATE; the insert
			// follows the connection's current commit mode.
			log_pstat.setString(7,date);
			log_pstat.executeUpdate();
		} catch (SQLException e) { 
			System.err.println("do_log SQLExecption:  " +e);
			System.err.println("Attempting to insert values:\n\t"+logtab_logid+", "+depnum+", "+
						actdesc+", "+newstatus+", "+statuslevel+","+login+", "+ date+".");
			return false; }

	return true;	
	}

	/**
	* do_stats function inserts and updates the data in stats table based on the type of transaction.
	*/
	public static boolean do_stats(String date, String sql, int add_remove) {
		// Determine if a record exists for a given week and if it doesn't, create one with 0 values.
		StringTokenizer st = new StringTokenizer(date," ");
		// Expects "DD MON YYYY"; the first two tokens are skipped and the third is the year. For
		// 15 MAR 2004 the bounds become 31 DEC 2004 23:59:59 and 01 JAN 2004 23:59:59.
		st.nextToken();st.nextToken();
		String year = st.nextToken();
		String year_end_str = "31 DEC "+year+" 23:59:59";
		String year_start_str = "01 JAN "+year+" 23:59:59";
		// Starting at -1 means no insert happens if the count query returns no row.
		int count=-1;
		String chk_qry = "";
		PreparedStatement chk_pstat = null;
		try {
			// A row is keyed by week (53 folded into 52), month and year, so a week that spans two
			// months gets one row per month.
			chk_qry = "SELECT COUNT(*) FROM WEEKLY_STATS WHERE WEEK=CASE TO_CHAR(TO_DATE(?,'DD MON YYYY'),'WW') WHEN '53' THEN 52 ELSE CAST(TO_CHAR(TO_DATE(?,'DD MON YYYY'),'WW') AS INT) END AND MONTH=CAST(TO_CHAR(TO_DATE(?,'DD MON YYYY'),'MM') AS INT) AND YEAR=CAST(TO_CHAR(TO_DATE(?,'DD MON YYYY'),'YYYY') AS INT)";
			chk_pstat = connection.prepareStatement(chk_qry);
			for (int p=1; p<=4; p++) { chk_pstat.setString(p,date); }
			ResultSet rset = chk_pstat.executeQuery();
			if (rset.next()) { count = rset.getInt(1); }
			// Bindings follow the placeholder order of stats_ins_pstat: the date for the week
			// test, the year end for weeks 52 and 53, the year start for other weeks, then the
			// date for WEEK, MONTH and YEAR.
			if (count == 0) {
				stats_ins_pstat.setString(1,date); stats_ins_pstat.setString(2,year_end_str); stats_ins_pstat.setString(3,year_end_str);
				stats_ins_pstat.setString(4,year_start_str);
				stats_ins_pstat.setString(5,date); stats_ins_pstat.setString(6,date);
				stats_ins_pstat.setString(7,date); stats_ins_pstat.setString(8,date);
				stats_ins_pstat.setString(9,date);
				stats_ins_pstat.executeUpdate(); 
			}		
		rset.close();
		} catch (SQLException e) { System.err.println("JDBCAdapter.do_stats SQLExecption failed query resulted in insert error:   "+chk_qry); 
						System.err.println("SQLExecption:  " +e);
						return false;
        	} finally {
			try { if (chk_pstat != null) chk_pstat.close(); } catch (SQLException e) { System.err.println("SQLExecption:  " +e); }
		}

		// Now update the existing record with new information.
		String qry = "";
		PreparedStatement upd_pstat = null;
		try {
			// The column name and amount are joined into the SQL text, so sql must be a
			// WEEKLY_STATS column; for example, "oh" with -1 gives SET oh=oh+-1.
			qry="UPDATE WEEKLY_STATS SET "+sql+"="+sql+"+"+add_remove+" WHERE WEEK=CASE TO_CHAR(TO_DATE(?,'DD MON YYYY'),'WW') WHEN '53' THEN 52 ELSE CAST(TO_CHAR(TO_DATE(?,'DD MON YYYY'),'WW') AS INT) END AND MONTH=CAST(TO_CHAR(TO_DATE(?,'DD MON YYYY'),'MM') AS INT) AND YEAR=CAST(TO_CHAR(TO_DATE(?,'DD MON YYYY'),'YYYY') AS INT)";
			upd_pstat = connection.prepareStatement(qry);
			for (int p=1; p<=4; p++) { upd_pstat.setString(p,date); }
			upd_pstat.executeUpdate();
			// The counter is static across calls: the 101st update resets it and commits if
			// auto-commit is off, so long rebuilds commit in batches.
			Commit_point++;
			if (Commit_point > 100) {
				Commit_point = 0;
				if (!connection.getAutoCommit()) connection.commit();
			}
		} catch (SQLException e) { System.err.println("do_stats SQLExecption while running query:  "+qry+" with error:  "+ e); return false; }
		finally {
			try { if (upd_pstat != null) upd_pstat.close(); } catch (SQLException e) { System.err.println("SQLExecption:  " +e); }
		}

	return true;	
	}

	/**
	* rebuild_stats function forces ETS to recreate all stats based on the LOGTABLE data.
	*/
	public static boolean rebuild_stats() {

		// A dot is printed for each 100 entries to show progress.
		int its=100;
		int count=0;
		// Entries in status dev, awd or obs are left out of the counts.
		String each_entry = "SELECT DISTINCT DEPNUM FROM ENTRYLOG WHERE STATUS NOT IN ('dev','awd','obs') " +
					"ORDER BY DEPNUM";

		Statement statement1 = null;
	try {
		// Per-entry queries get their own statement, since running a new query on a Statement
		// closes the result set it last returned.
		statement1 = connection.createStatement();
		// Auto-commit off so the truncate and the counts commit together at the end, apart from
		// the batches do_stats commits every 101 updates.
		connection.setAutoCommit(false);
		// Clears every counter first so counts are rebuilt from zero rather than added to.
		JDBCAdapter.statement.executeUpdate("TRUNCATE TABLE WEEKLY_STATS");
		ResultSet res = RunSQL.runQuery(each_entry);
		String qry="";
		System.out.print("Rebuilding weekly_stats table:  ");
		while (res.next()) {
			count++;
			int db_depnum = res.getInt("DEPNUM"); 
			if (count==its) { System.out.print("."); count=0; }
			String db_nstat = "", db_log_date = "";
			String rta_date = "", ip_date = "", pc_date = "", rp_date = "", arr_date="",oh_date="", rel_date="";
			boolean rel = false, ohc = false, rta = false, ip = false, pc = false, rp=false,arr=false;
			// Only status levels up to 1 count, and ordering by LOGID replays each entry's
			// statuses in the order they were logged.
			qry= "SELECT NEWSTATUS,TO_CHAR(LOGDATE,'DD MON YYYY') AS LOGDATE FROM LOGTABLE WHERE DEPNUM="+db_depnum+
				" AND NEWSTATUS IN ('nd','rp','prc','ip','pc','rta','arr','oh','rel') AND STATUSLEVEL <= 1 ORDER BY LOGID";
			ResultSet lt_res = statement1.executeQuery(qry);
			while (lt_res.next()) {
				db_nstat = lt_res.getString("NEWSTATUS"); db_log_date = lt_res.getString("LOGDATE");
				// Only the first "arr" of an entry is counted.
				if (db_nstat.equals("arr")) {
					if (!arr) {
						if (!JDBCAdapter.do_stats(db_log_date,db_nstat,+1)) {
							System.out.println("ARR Statistics: "+db_depnum+" not loaded in database");
						}
						arr_date = db_log_date;
					}
					arr = true;
					continue;
				}
				// Every status other than "arr" adds one to its week's column each time it
				// appears, repeats included; a failed update is only printed and the rebuild goes
				// on.
				if (!JDBCAdapter.do_stats(db_log_date,db_nstat,+1)) {
					System.out.println(db_nstat+" Statistics: "+db_depnum+" not loaded in database");
				}
				if (db_nstat.equals("oh")) { ohc=true; oh_date=db_log_date; }
				if (db_nstat.equals("rel")) { rel=true; rel_date = db_log_date; } 
				if (db_nstat.equals("rta")) { rta=true; rta_date = db_log_date; } 
				if (db_nstat.equals("ip")) { ip=true; ip_date = db_log_date; } 
				if (db_nstat.equals("pc")) { pc=true; pc_date = db_log_date; } 
				if (db_nstat.equals("rp")) { rp=true; rp_date = db_log_date; } 
			} // loop over each logtable entry
			// A released entry that was on hold is taken off the on-hold count at its last log date.
			if (rel) { 
				if (ohc) {
					// db_log_date still holds the date of the last row read by the inner loop.
					if (!JDBCAdapter.do_stats(db_log_date,"oh",-1)) {
						System.out.println(db_nstat+" Statistics: "+db_depnum+" not loaded in database");
					}
				}
			}
		} // loop over each entry

		// clean up
		res.close();
		System.out.println("\n\nDone with rebuild.");
		connection.commit();
		connection.setAutoCommit(true);
	} catch (SQLException e) { System.err.println("JDBCAdapter.rebuild_stats SQL Execption:   "); 
						System.err.println("SQLExecption:  " +e);
		// Rolls back work since the last batch commit in do_stats and restores auto-commit.
		try { connection.rollback(); connection.setAutoCommit(true); } catch (SQLException e2) { System.err.println("SQLExecption:  " +e2); }
		return false;
        } finally {
		try { if (statement1 != null) statement1.close(); } catch (SQLException e) { System.err.println("SQLExecption:  " +e); }
	}
	return true;
	}

	/**
	* getOpenOnHolds provides the number of open onholds for a given deposition.
	*/
	public static int getOpenOnHolds(int db_depnum) {

		// Returned if the query yields no row; errors also return -1.
		int ohc=-1;
		String qry="";
		try {
			// Adds 1 for each oh and subtracts 1 for each rel; for oh, oh, rel the sum is 1. With
			// no matching rows SUM is NULL, which getInt reads as 0.
			qry="SELECT SUM(CASE NEWSTATUS WHEN'oh' THEN 1 WHEN 'rel' THEN -1 ELSE 0 END) AS OHC FROM LOGTABLE WHERE DepNum="+db_depnum+"";
			resultSet = statement.executeQuery(qry);
			if (resultSet.next()) { ohc = resultSet.getInt("OHC"); }
			resultSet.close();
      		} catch (SQLException e) {  
			System.err.println("JDBCAdapter:  Error in function getOpenOnHolds.."+qry);
			System.err.println(e);
			return -1;
		}

	return ohc;
	}

	/**
	* calcDate provides a date based on a given date minus a given number of days.
	*/
	public String calcDate(String datestr, int days) {
		String new_date = "";
		String qry="";
		try {
			// The day count is joined into the SQL text while the date is bound; for example, 15
			// MAR 2004 and 7 give 08 MAR 2004.
			qry="SELECT TO_CHAR(TO_DATE(?,'DD MON YYYY')-"+days+",'DD MON YYYY')";
			PreparedStatement date_pstat = connection.prepareStatement(qry);
			date_pstat.setString(1,datestr);
			resultSet = date_pstat.executeQuery();
			// Keeps the last row's value, and "" if there is none.
			while (resultSet.next()) { new_date = resultSet.getString(1); }
			resultSet.close();
			date_pstat.close();
      		} catch (SQLException e) {  
			System.err.println("JDBCAdapter:  Error in function calcDate.."+qry);
			System.err.println(e);
			return "";
		}
		return new_date;
	}

	/**
	*  Close the tables and release ALL resources so the object can be removed.
	*/
	public static void close() throws SQLException {
		System.out.println("Closing db connection");
      	  	try {
                	// Commits any pending batch before closing, so counters updated with
                	// auto-commit off are kept.
                	if (!connection.getAutoCommit()) connection.commit();
			// Closed in order from statement to connection; an exception stops the remaining
			// closes and is only printed.
			stats_ins_pstat.close();
			resultSet.close();
			statement.close(); 
			connection.close(); 
      	  	} catch (SQLException e) { System.err.println("JDBCAdapter:  Error in function close..");
			System.err.println(e); }
	}

	/**
        *  Close the prepared statements
        */
        public void close_prep_statements() throws SQLException {
		System.out.println("Closing preparred statements.");
                try {
				// Commits pending work first, as close() does.
				if (!connection.getAutoCommit()) connection.commit();
                        	entry_pstat.close();
                        	log_pstat.close();
				stats_ins_pstat.close();
                	} catch (SQLException e) {
			System.err.println("JDBCAdapter:  Error in function close_prep_statements..");
			System.err.println(e);
                	}
        }

	public String getColumnName(int column) {
		// Empty string for a missing name; the index must lie within the first query's columns.
		if (columnNames[column] != null) {
			return columnNames[column];
		} else {
			return "";
		}
	}
	public Class getColumnClass(int column) {
		int type;
		try {
			// Reads the type from the first query's metadata; if that fails, the superclass
			// default is used.
			type = metaData.getColumnType(column+1);
		} catch (SQLException e) {
			return super.getColumnClass(column);
		}
		// Each SQL type is mapped to a Java class the table can render; types not listed, such as
		// TIMESTAMP or NUMERIC, fall back to Object.
		switch(type) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			return String.class;
		case Types.BIT:
			return Boolean.class;
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return Integer.class;
		case Types.BIGINT:
			return Long.class;
		case Types.FLOAT:
		case Types.DOUBLE:
			return Double.class;
		case Types.DATE:
			return java.sql.Date.class;
		default:
			return Object.class;
		}
	}

	/**
	 * Column positions are those of the first query's columns, so this mapping assumes that query
	 * lists ENTRYLOG's columns in table order. Columns 12, 13 and 20 share the contact-info
	 * privilege, and a permitted column is editable only if the metadata marks it writable.
	 */
	public boolean isCellEditable(int row, int column) {
		try {
			// Below is the assignment of columns which cannot be edited.
			if (column == 0 || column == 2) { return false; }
			else if (column >= 24) { return false; }
			else if (column == 1 && !Globals.upriv_BMRBNUM) { return false; }
			else if (column == 3 && !Globals.upriv_PROCESSED_BY) { return false; }
			else if (column == 4 && !Globals.upriv_NMR_DEP_CODE) { return false; }
			else if (column == 5 && !Globals.upriv_SUBMISSION_DATE) { return false; }
			else if (column == 6 && !Globals.upriv_ACCESSION_DATE) { return false; }
			else if (column == 7 && !Globals.upriv_AUTHOR_RETURN_DATE) { return false; }
			else if (column == 8 && !Globals.upriv_ONHOLD_STATUS) { return false; }
			else if (column == 9 && !Globals.upriv_ONHOLD_DATE) { return false; }
			else if (column == 10 && !Globals.upriv_RELEASE_DATE) { return false; }
			else if (column == 11 && !Globals.upriv_MOLECULAR_SYSTEM) { return false; }
			else if (column == 12 && !Globals.upriv_CONTACT_INFO) { return false; }
			else if (column == 13 && !Globals.upriv_CONTACT_INFO) { return false; }
			else if (column == 14 && !Globals.upriv_AUTHOR_VIEW_CODE) { return false; }
			else if (column == 15 && !Globals.upriv_PDB_CODE) { return false; }
			else if (column == 16 && !Globals.upriv_RCSB_CODE) { return false; }
			else if (column == 17 && !Globals.upriv_SUBMIT_TYPE) { return false; }
			else if (column == 18 && !Globals.upriv_SOURCE) { return false; }
			else if (column == 19 && !Globals.upriv_LIT_SEARCH_REQUIRED) { return false; }
			else if (column == 20 && !Globals.upriv_CONTACT_INFO) { return false; }
			else if (column == 21 && !Globals.upriv_COMMENTS) { return false; }
			else if (column == 22 && !Globals.upriv_NMRSTAR_DATA) { return false; }
			else if (column == 23 && !Globals.upriv_RESTART_ID) { return false; }
			else { return metaData.isWritable(column+1); }
		} catch (SQLException e) {
			// A metadata error makes the cell read-only.
			return false;
		}
	}

	public int getColumnCount() {
		// Comes from the first query's column names, which also bounds how many values
		// executeQuery reads per row.
		return columnNames.length;
	}

	public int getRowCount() {
		// Counts only the rows loaded by the latest executeQuery.
		return rows.size();
	}

	public Object getValueAt(int aRow, int aColumn) {
		// aRow selects the row Vector and aColumn the value within it.
		return ((Vector)rows.elementAt(aRow)).elementAt(aColumn);
	}

	public String dbRepresentation(int column, Object value) {
		// Null becomes the word "null", which setValueAt turns into SQL NULL.
		if (value == null) {
			return "null";
		}
		int type;
		try {
			type = metaData.getColumnType(column+1);
		} catch (SQLException e) {
			return value.toString();
		}
		// Numbers, bits and dates are returned bare; any other type is wrapped in double quotes,
		// which setValueAt strips again.
		switch(type) {
		case Types.INTEGER:
		case Types.DOUBLE:
		case Types.FLOAT:
			return value.toString();
		case Types.BIT:
			// BIT values become "1" or "0".
			return ((Boolean)value).booleanValue() ? "1" : "0";
		case Types.DATE:
			return value.toString();
		default:
			return "\""+value.toString()+"\"";
		}
	}

	public void setValueAt(Object aValue, int aRow, int aColumn) {
		String column = getColumnName(aColumn);
		String value = dbRepresentation(aColumn, aValue);

		// Remove the extra " from the value if they exist.  These often to the fron and end of differently entered values.
		while (value.startsWith("\"") || value.endsWith("\"")) {
			if (value.indexOf('"') == 0) value = value.substring(value.indexOf('"')+1, value.length());
			else value = value.substring(0, value.lastIndexOf('"'));
		}

		String sql="";
		// If the current column is a date, check formatting
		if (!column.endsWith("DATE")) {
			// Builds the SET part passed to Entry.update_Dep: empty or "null" means NULL, and
			// other text is quoted with its single quotes doubled, so O'Neil gives COLUMN =
			// 'O''Neil'.
			if (value.equals("null") || value==null || value.equals("")) {sql=column + " = " + "NULL";}
			else sql=column + " = " + "'" + value.replaceAll("'","''")+"'";
		} else if (value.equals("null") || value==null || value.equals("")) {sql=column + " = " + "NULL"; } 
			else sql=column + " = " + "TO_DATE('"+value.replaceAll("'","''")+"','MM/DD/YY')"; 
		// Get the dep id for passing the sql statement to update
		String dep_id = dbRepresentation(0,this.getValueAt(aRow,0));
		while (dep_id.indexOf('"') > -1) {
			// A quote at position 0 or 1 is dropped along with what precedes it, and any later
			// quote cuts the rest; "123" with quotes becomes 123.
			if (dep_id.indexOf('"') == 0 || dep_id.indexOf('"') == 1) dep_id = dep_id.substring(dep_id.indexOf('"')+1, dep_id.length());
			else dep_id = dep_id.substring(0, dep_id.indexOf('"'));
		}

		// STATUS is never changed from the table; BMRBNUM only by an Admin user.
		if (column.equalsIgnoreCase("STATUS")) {
		}
		else if (column.equalsIgnoreCase("BMRBNUM")) {
			// Non-admin users get an error dialog, and neither the database nor the cached row
			// changes.
			if (!Globals.Admin_user) {
				JOptionPane.showMessageDialog(null, "Only and Admin user can edit this field.\nNo change will be made.","ERROR",JOptionPane.ERROR_MESSAGE);
				System.err.println("Only an Admin user can change this value.  Value not changes.\n");
			} else {
				Entry entry_obj = new Entry();
				// The cached row is updated only when update_Dep reports success, so the table
				// keeps showing what the database holds.
				if (!entry_obj.update_Dep(dep_id,sql)) {
					System.err.println("Update Failed. Invalid input.");
				} else { System.out.println("Dep Number Modified: "+dep_id); ((Vector)rows.elementAt(aRow)).setElementAt(aValue, aColumn); }
			}
		} else {
			// Every other column follows the same path: the database is updated first, then the
			// cached row.
			Entry entry_obj = new Entry();
			if (!entry_obj.update_Dep(dep_id,sql)) {
				System.err.println("Update Failed. Invalid input.");
			} else { System.out.println("Dep Number Modified: "+dep_id); ((Vector)rows.elementAt(aRow)).setElementAt(aValue, aColumn); }
		}
	}
}
