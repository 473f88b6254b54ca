/*
 * Holds the program-wide static state. It has site settings read once at class load from system
 * properties with built-in defaults, and session values filled in at login. It also has the
 * parallel column arrays that shape the ENTRYLOG table view, the SQL text for export, import and
 * the schema, and fixed code lists, legends and HTML fragments. Other classes read these fields
 * directly and some write them, so a change reaches every user of the field. Fields are
 * initialized in textual order, which matters where one field is built from another.
 */
import java.util.Calendar;

/**
* Constants and settings that every ETS class reads.
*
* What a site changes is read from a Java system property (java -Dets.db.url=... -jar ets.jar),
* with the default given beside it.  The README lists them all.
*/
public class Globals
{
	// ----- Settings
	public static String dbURL = System.getProperty("ets.db.url", "jdbc:postgresql://localhost:5432/ets?stringtype=unspecified");
	public static String dbDriver = "org.postgresql.Driver";
	/**
	 * The properties are read when the class loads, so a property set after Globals is first used
	 * has no effect.
	 */
	public static String dbUser = System.getProperty("ets.db.user", "ets");
	public static String dbPassword = System.getProperty("ets.db.password", "ets");
	public static String smtpHost = System.getProperty("ets.smtp.host", "localhost");
	public static String smtpPort = System.getProperty("ets.smtp.port", "25");
	public static String mdb = System.getProperty("ets.mdb", "mdb@localhost");
	public static String test_Email = System.getProperty("ets.test.email", "ets-test@localhost");
	public static String bmrbDir = System.getProperty("ets.bmrb.dir", "/bmrb/entries/");
	public static String bmrbOrigDir = System.getProperty("ets.bmrb.orig.dir", "/bmrb/orig/");
	public static String starFile_Dir = System.getProperty("ets.starfile.dir", "/bmrb/annotation/");
	public static String author_Reminder_Template_Letter = System.getProperty("ets.reminder.template", "/bmrb/letters/reminder_");
	public static String templateDir = System.getProperty("ets.html.templates", "src/main/resources/templates/");

	// ----- Session, set at login
	public static String Login = "";
	/**
	 * PasswordDialog.checkLogin overwrites Login, Admin_user and the two BMRB number bounds from
	 * the USERS row of the user who logs in; these are the values before any login.
	 */
	public static boolean Admin_user = false;
	public static int bmrbnum_Base = 1;
	public static int bmrbnum_Max = 999999;
	// Update privileges, one per USER_UPDATE_PRIVS column (the name after "upriv_").
	public static boolean upriv_BMRBNUM, upriv_PROCESSED_BY, upriv_NMR_DEP_CODE, upriv_SUBMISSION_DATE,
		upriv_ACCESSION_DATE, upriv_AUTHOR_RETURN_DATE, upriv_ONHOLD_STATUS, upriv_ONHOLD_DATE,
		upriv_RELEASE_DATE, upriv_MOLECULAR_SYSTEM, upriv_CONTACT_INFO, upriv_AUTHOR_VIEW_CODE,
		upriv_PDB_CODE, upriv_RCSB_CODE, upriv_SUBMIT_TYPE, upriv_SOURCE, upriv_LIT_SEARCH_REQUIRED,
		upriv_COMMENTS, upriv_NMRSTAR_DATA, upriv_RESTART_ID;

	// ----- ENTRYLOG columns: the 25 of the table, then one read-only column the export leaves out.
	public static String[] col = {"DEPNUM", "BMRBNUM", "STATUS", "PROCESSED_BY", "NMR_DEP_CODE",
		"SUBMISSION_DATE", "ACCESSION_DATE", "AUTHOR_RETURN_DATE", "ONHOLD_STATUS", "ONHOLD_DATE",
		"RELEASE_DATE", "MOLECULAR_SYSTEM", "CONTACT_PERSON1", "CONTACT_PERSON2", "AUTHOR_VIEW_CODE",
		"PDB_CODE", "RCSB_CODE", "SUBMIT_TYPE", "SOURCE", "LIT_SEARCH_REQUIRED", "AUTHOR_EMAIL",
		"COMMENTS", "NMRSTAR_DATA", "RESTART_ID", "LAST_UPDATED", "DAYS_OPEN"};
	/**
	 * Built by selectList() during class initialization, so it must stay after col, which
	 * selectList reads; placed above it, col would still be null and class loading would fail.
	 */
	public static String entrylog_sel_cols = selectList();
	/**
	 * columnHeaders, preferredwidth and maxwidth run parallel to col with 26 entries each;
	 * ETS.reload applies entry i to table column i.
	 */
	public static String[] columnHeaders = {"DepNum", "BMRB Num", "Status", "Processed By", "NMR Dep Code",
		"Submission Date", "Accession Date", "Author Return Date", "OnHold Status", "OnHold Date",
		"Release Date", "Molecular System", "Contact Person 1", "Contact Person 2", "Author View Code",
		"PDB Code", "RCSB Code", "Submit Type", "Source", "Lit Search", "Author Email",
		"Comments", "NMRSTAR Data", "Restart ID", "Last Updated", "Days Open"};
	public static int[] preferredwidth = {60, 70, 60, 90, 90, 100, 100, 120, 90, 80, 80, 200, 130, 130,
		100, 70, 70, 80, 70, 70, 160, 160, 90, 70, 110, 70};
	/**
	 * All zeros, the default of a new int array, so no column gets a minimum width above zero.
	 */
	public static int[] minwidth = new int[col.length];
	public static int[] maxwidth = {200, 200, 200, 300, 300, 200, 200, 200, 300, 200, 200, 900, 500, 500,
		300, 300, 300, 300, 300, 200, 600, 900, 200, 300, 300, 200};
	/**
	 * The default query of the main window; ETS replaces it with a query by example and restores
	 * it from a copy taken at class load.
	 */
	public static String Active_Filter = "SELECT " + entrylog_sel_cols + " FROM ENTRYLOG ORDER BY DEPNUM";

	// ----- Export and import of the tables
	public static String[] lt_col = {"LOGID", "DEPNUM", "ACTDESC", "NEWSTATUS", "STATUSLEVEL", "LOGIN", "LOGDATE"};
	/**
	 * Reads LOGTABLE for export with the log date as text in month/day/year and 24-hour time, in
	 * the column order of lt_col.
	 */
	public static String lt_load = "SELECT LOGID, DEPNUM, ACTDESC, NEWSTATUS, STATUSLEVEL, LOGIN, "
		+ "TO_CHAR(LOGDATE,'MM/DD/YYYY HH24:MI:SS') FROM LOGTABLE ORDER BY LOGID";
	public static String[] ws_col = {"WEEK_ENDING", "WEEK", "MONTH", "YEAR", "ND", "RP", "PRC", "IP", "PC",
		"RTA", "ARR", "OH", "REL"};
	/**
	 * The same for WEEKLY_STATS, with a two-digit year and in the column order of ws_col.
	 */
	public static String ws_load = "SELECT TO_CHAR(WEEK_ENDING,'MM/DD/YY'), WEEK, MONTH, YEAR, ND, RP, PRC, IP, PC, "
		+ "RTA, ARR, OH, REL FROM WEEKLY_STATS ORDER BY WEEK_ENDING";
	/**
	 * File names of the three exported tables, in the order EntryLog, LogTable, WeeklyStats; the
	 * import in ETS passes this array.
	 */
	public static String[] export_file_names = {"ETS-EntryLog.txt", "ETS-LogTable.txt", "ETS-WeeklyStats.txt"};

	// The same DDL as src/main/resources/ets-schema.sql.
	public static String CreateEntryLog = "CREATE TABLE ENTRYLOG (DEPNUM INTEGER PRIMARY KEY, BMRBNUM INTEGER UNIQUE, "
		+ "STATUS VARCHAR(20), PROCESSED_BY VARCHAR(30), NMR_DEP_CODE VARCHAR(60), SUBMISSION_DATE TIMESTAMP, "
		+ "ACCESSION_DATE TIMESTAMP, AUTHOR_RETURN_DATE TIMESTAMP, ONHOLD_STATUS VARCHAR(30), ONHOLD_DATE TIMESTAMP, "
		+ "RELEASE_DATE TIMESTAMP, MOLECULAR_SYSTEM VARCHAR(1000), CONTACT_PERSON1 VARCHAR(200), "
		+ "CONTACT_PERSON2 VARCHAR(200), AUTHOR_VIEW_CODE VARCHAR(60), PDB_CODE VARCHAR(200), RCSB_CODE VARCHAR(200), "
		+ "SUBMIT_TYPE VARCHAR(30), SOURCE VARCHAR(30), LIT_SEARCH_REQUIRED VARCHAR(1), AUTHOR_EMAIL VARCHAR(1000), "
		+ "COMMENTS VARCHAR(4000), NMRSTAR_DATA VARCHAR(1), RESTART_ID VARCHAR(60), LAST_UPDATED TIMESTAMP)";
	public static String CreateLogTable = "CREATE TABLE LOGTABLE (LOGID INTEGER PRIMARY KEY, DEPNUM INTEGER, "
		+ "ACTDESC VARCHAR(4000), NEWSTATUS VARCHAR(20), STATUSLEVEL INTEGER, LOGIN VARCHAR(30), LOGDATE TIMESTAMP)";
	public static String CreateWeeklyStats = "CREATE TABLE WEEKLY_STATS (WEEK_ENDING DATE, WEEK INTEGER, MONTH INTEGER, "
		+ "YEAR INTEGER, ND INTEGER, RP INTEGER, PRC INTEGER, IP INTEGER, PC INTEGER, RTA INTEGER, ARR INTEGER, "
		+ "OH INTEGER, REL INTEGER)";
	// First-level rta, oh and rel log rows with the entry's submission date (Statistics.calculate_pt).
	public static String CreateProcTimeView = "CREATE VIEW PROC_TIME_VIEW AS SELECT "
		+ "CAST(EXTRACT(MONTH FROM lt.LOGDATE) AS INTEGER) AS MONTH, CAST(EXTRACT(YEAR FROM lt.LOGDATE) AS INTEGER) AS YEAR, "
		+ "lt.NEWSTATUS AS STATUS, el.SUBMISSION_DATE, lt.LOGDATE AS FINISH_DATE FROM ENTRYLOG el, LOGTABLE lt "
		+ "WHERE el.DEPNUM = lt.DEPNUM AND lt.STATUSLEVEL = 1 AND lt.NEWSTATUS IN ('rta','oh','rel')";

	// ----- Codes and choices
	// Status codes in the order of an entry's life; "dev" stands at devPos.
	public static String[] status = {"nd", "rp", "prc", "ip", "pc", "dev", "rta", "arr", "oh", "rel"};
	/**
	 * status[5] is dev, so devPos must change if a code is inserted before dev.
	 */
	public static int devPos = 5;
	/**
	 * The choices of the status lists; the leading empty string is a blank choice, which the
	 * Change Status dialog of ETS rejects.
	 */
	public static String[] status_Enum = {"", "nd", "rp", "prc", "ip", "pc", "dev", "rta", "arr", "oh", "rel",
		"inc", "bup", "upc", "sa", "obs", "awd"};
	public static String[] Yes_No_Enum = {"", "Y", "N"};
	public static String[] problem_type_Enum = {"", "Awaiting author reply", "Missing data",
		"Format problem", "Duplicate deposition", "Citation missing"};
	public static String[] user_type_Enum = {"", "Admin", "Annotator 1", "Annotator 2"};

	// ----- Statistics window
	public static String[] sketchLegend = {"Received", "Released + On Hold", "Open"};
	public static String[] detailLegend = {"With Author", "Processing Complete", "In Process",
		"Pre-processed", "Not Started", "Open"};
	public static String[] processTimeLegend = {"RTA Days", "OH Days"};
	public static int SKETCH = 1, DETAIL = 2, PROCTIME = 3;
	public static String beginYear = "2000", beginMonth = "1", beginDate = "1";
	/**
	 * Computed once at class load as the year before the current one, with month and day set to 1.
	 */
	public static String zoomBeginYear = "" + (Calendar.getInstance().get(Calendar.YEAR) - 1), zoomBeginMonth = "1", zoomBeginDate = "1";
	public static String pt_BeginYear = "2000", pt_BeginMonth = "1";
	public static int FRAME_x = 100, FRAME_y = 100;

	// ----- Mail and reminders
	public static String reminderSubjectLine = "Reminder: BMRB entry ";
	public static String reminderComment = "AUTOMATIC REMINDER SENT";

	// ----- HTML pages (ExtractHTML)
	public static String relList = templateDir + "new_releases.html";
	/**
	 * These paths are built from templateDir at class load, so they follow ets.html.templates; a
	 * later change to templateDir does not change them.
	 */
	public static String reRelList = templateDir + "re_released.html";
	public static String onHoldList = templateDir + "on_hold.html";
	public static String receivedList = templateDir + "received.html";
	public static String allList = templateDir + "all_entries.html";
	public static String relInsertHtmlTag = "<!-- ETS LIST -->";
	public static String onHoldInsertHtmlTag = relInsertHtmlTag;
	public static String allInsertHtmlTag = relInsertHtmlTag;
	// [0] new releases, [1] on hold, [2] received, [3] all entries, [4] no page, [5] re-released
	public static String[] htmls = {"new_releases.html", "on_hold.html", "received.html", "all_entries.html", null,
		"re_released.html"};
	public static String relListHeader = "<P><A HREF=\"summary.html?bmrbId=";
	public static String relListMiddle = "\">BMRB entry ";
	public static String relListTail = "</A><BR>";
	public static String onHoldListHeader = "<P>BMRB entry ";
	public static String onHoldListTail = "<BR>";
	public static String onHoldListBreak = "</P>";
	public static String receivedListHeader = onHoldListHeader;
	public static String receivedListTail = onHoldListTail;
	public static String receivedListBreak = onHoldListBreak;
	public static String lastUpdatedHTMLStart = "<P><I>Last updated:";
	public static String lastUpdatedHTMLEnd = "</I></P>\n</BODY>\n</HTML>";

	// ----- NMR-STAR 2.1 citation tags
	public static String saveFrameName = "entry_citation";
	public static String[] nameTags = {"_Author_family_name", "_Author_given_name", "_Author_middle_initials"};
	public static String titleTag = "_Citation_title";
	public static String[] journalTags = {"_Journal_abbreviation", "_Journal_volume", "_Page_first", "_Page_last", "_Year"};
	public static String defaultStr = ".";

	// The select list of the main table: dates as MM/DD/YY, LAST_UPDATED as YYYYMMDDHH24MISS, labels in upper case.
	private static String selectList() {
		// Wraps each column but the last. A column ending in DATE becomes TO_CHAR(c,'MM/DD/YY'),
		// and LAST_UPDATED, which ends in DATED, becomes TO_CHAR(c,'YYYYMMDDHH24MISS'). Each
		// column keeps its name through a quoted alias, which PostgreSQL leaves in upper case.
		StringBuffer sel = new StringBuffer();
		for (int i = 0; i < col.length - 1; i++) {
			String c = col[i];
			if (c.endsWith("DATE")) c = "TO_CHAR(" + c + ",'MM/DD/YY')";
			else if (c.equals("LAST_UPDATED")) c = "TO_CHAR(" + c + ",'YYYYMMDDHH24MISS')";
			sel.append(c + " AS \"" + col[i] + "\", ");
		}
		// DAYS_OPEN has no column of its own: it is today's date minus the submission date in
		// whole days, so an entry submitted on March 1 and read on March 11 gives 10, and a null
		// SUBMISSION_DATE gives null.
		return sel + "CAST(CURRENT_DATE - CAST(SUBMISSION_DATE AS DATE) AS INTEGER) AS \"" + col[col.length - 1] + "\"";
	}
}
