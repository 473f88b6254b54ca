import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Database menu of the main window: Export / Import Tables and Rebuild Statistics. */
class DatabaseTest extends EtsTestBase
{
	/**
	 * The export writes one file here for each name in Globals.export_file_names.
	 */
	@TempDir Path dir;

	// The rows of ENTRYLOG as the main table shows them, of LOGTABLE to the second, WEEKLY_STATS and PROC_TIME_VIEW.
	static String tables() throws Exception
	{
		String all = "";
		// Each query's rows are turned into text, sorted and joined by ';', so row order does not
		// matter. LOGDATE is cut to whole seconds. Each table gives one line.
		for (String q : new String[] {"SELECT " + Globals.entrylog_sel_cols + " FROM ENTRYLOG",
			"SELECT LOGID, DEPNUM, ACTDESC, NEWSTATUS, STATUSLEVEL, LOGIN, date_trunc('second', LOGDATE) FROM LOGTABLE",
			"SELECT * FROM WEEKLY_STATS", "SELECT MONTH, YEAR, STATUS FROM PROC_TIME_VIEW"})
			all += value("SELECT string_agg(t::text, ';' ORDER BY t::text) FROM (" + q + ") t") + "\n";
		return all;
	}

	// Export then Import gives the same rows back (an entry without BMRB number and empty dates: NULL;
	// the times of day of LOGDATE and LAST_UPDATED), drops what came after, re-creates PROC_TIME_VIEW and
	// the indexes, and leaves autocommit on (also when it fails): a failing statement does not undo later ones.
	@Test
	void exportThenImport() throws Exception
	{
		Entry entry = new Entry();
		// One entry gets BMRB number 4001 and a status change. The other keeps no number, so its
		// NULLs must survive the round trip.
		String numbered = entry.new_Dep(), unnumbered = entry.new_Dep();
		assertTrue(entry.assign_BMRBNum("4001", numbered));
		assertTrue(entry.change_Dep_Status(numbered, "rta", 1, "STATUS CHANGED"));
		sql("UPDATE ENTRYLOG SET MOLECULAR_SYSTEM = 'hen lysozyme', LAST_UPDATED = '2022-05-06 07:08:09' WHERE DEPNUM = " + numbered);
		sql("UPDATE LOGTABLE SET LOGDATE = '2021-03-04 13:14:15' WHERE NEWSTATUS = 'rta'");
		String before = tables();
		assertTrue(before.contains("20220506070809") && before.contains("2021-03-04 13:14:15") && before.contains("(3,2021,rta)"), before);

		ETS main = new ETS(dataBase);
		// The folder path answers the input dialog, and 0 presses OK on the result message, which
		// is messages.get(1).
		List<String> exported = answer(dir.toString(), 0);
		main.exportItem.doClick();
		assertEquals("Export Tables done.", exported.get(1));
		// An entry added after the export must be gone once the import is done.
		entry.new_Dep();
		String kept = tables();
		// an import that fails (a file missing, a bad row) says so and leaves autocommit on
		Path missing = Files.createDirectory(dir.resolve("missing")), bad = Files.createDirectory(dir.resolve("bad"));
		for (String file : Globals.export_file_names) {
			if (!file.contains("Weekly")) Files.copy(dir.resolve(file), missing.resolve(file));
			Files.writeString(bad.resolve(file), Files.readString(dir.resolve(file)) + "1\tx\n");
		}
		for (Path broken : new Path[] {missing, bad}) {
			List<String> failed = answer(broken.toString(), 0);
			main.importItem.doClick();
			assertEquals("Import Tables failed.", failed.get(1), broken.toString());
			assertTrue(JDBCAdapter.connection.getAutoCommit(), broken.toString());
			if (broken == missing) assertEquals(kept, tables()); // checked before the old tables are dropped
		}
		List<String> imported = answer(dir.toString(), 0);
		main.importItem.doClick();
		assertEquals("Import Tables done.", imported.get(1));
		assertEquals(before, tables());
		// Eight indexes whose names end in _ix and a digit must exist again after the import.
		assertEquals("8", value("SELECT COUNT(*) FROM pg_indexes WHERE indexname ~ '_ix[0-9]$'"));

		// 4001 is taken again after the import, so assigning it to the other entry fails.
		assertFalse(entry.assign_BMRBNum("4001", unnumbered));
		assertTrue(entry.change_Dep_Status(unnumbered, "ip", 1, "STATUS CHANGED"));
		// Reopening the connection shows that the status change was committed, not held in an open
		// transaction.
		JDBCAdapter.close();
		assertTrue(JDBCAdapter.connection.isClosed());
		dataBase = new JDBCAdapter(Globals.dbURL, Globals.dbDriver, Globals.dbUser, Globals.dbPassword);
		assertEquals("ip", value("SELECT STATUS FROM ENTRYLOG WHERE DEPNUM = " + unnumbered));
	}

	// Over 100 status changes are each logged and counted (do_stats commits only outside autocommit);
	// Rebuild Statistics counts LOGTABLE again to the same WEEKLY_STATS (an obsolete entry not at all)
	// and leaves autocommit on.
	@Test
	void statusChangesCountedAndRebuilt() throws Exception
	{
		Entry entry = new Entry();
		String busy = entry.new_Dep(), released = entry.new_Dep(), obsolete = entry.new_Dep();
		// 101 changes, one more than 100.
		for (int i = 0; i < 101; i++)
			assertTrue(entry.change_Dep_Status(busy, "ip", 1, "STATUS CHANGED"), "change " + i);
		for (String status : new String[] {"pc", "rta", "arr", "oh", "rel"})
			assertTrue(entry.change_Dep_Status(released, status, 1, "STATUS CHANGED"), status);
		// A blank number assigns the next free one of the user's range, so the entry can then be
		// made obsolete.
		assertTrue(entry.assign_BMRBNum("", obsolete));
		assertTrue(entry.change_Dep_Status(obsolete, "obs", 1, "STATUS CHANGED"));
		String stats = "SELECT string_agg(t::text, ';') FROM WEEKLY_STATS t";
		String live = value(stats);
		// ND is 2 because the obsolete entry counts nowhere. OH is 0 because the later release
		// takes the entry from OH to REL.
		assertEquals("2|0|0|101|1|1|1|0|1", value("SELECT concat_ws('|', ND, RP, PRC, IP, PC, RTA, ARR, OH, REL) FROM WEEKLY_STATS"));
		// Spoils two counts, so only a real rebuild can bring them back.
		sql("UPDATE WEEKLY_STATS SET ND = 99, IP = 0");

		List<String> said = answer(0);
		new ETS(dataBase).rebuildItem.doClick();
		assertEquals("[Rebuild Statistics done.]", said.toString());
		assertEquals(live, value(stats));
		assertTrue(JDBCAdapter.connection.getAutoCommit());

		// a rebuild that meets an SQL error (here at its first count) says so and keeps the counts
		sql("ALTER TABLE WEEKLY_STATS ADD CHECK (ND < 1) NOT VALID");
		said = answer(0);
		new ETS(dataBase).rebuildItem.doClick();
		assertEquals("[Rebuild Statistics failed.]", said.toString());
		assertEquals(live, value(stats));
		assertTrue(JDBCAdapter.connection.getAutoCommit());
	}
}
