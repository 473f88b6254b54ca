/*
 * Tests the command line of ETS, mostly through ETS.runCommand in this JVM and once by starting a
 * separate java process on the class ETS. The effects are read back from ENTRYLOG, LOGTABLE and
 * WEEKLY_STATS in the database that EtsTestBase makes before each test.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

/** The command line: ETS COMMAND ..., as other programs call it. */
class CommandLineTest extends EtsTestBase
{
	static boolean run(String... args) { return ETS.runCommand(args); }

	// The program's own start: a new entry exits 0, an unknown command 1.
	@Test
	void mainExitsWithTheResult() throws Exception
	{
		assertEquals(0, start("new"));
		assertEquals("nd", value("SELECT STATUS FROM ENTRYLOG"));
		assertEquals(1, start("nonsense"));
	}

	static int start(String... args) throws Exception
	{
		// For start("new") the full command has six parts: java, the database URL property, -cp,
		// the class path, ETS and new.
		String[] command = new String[4 + args.length];
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		command[1] = "-Dets.db.url=" + Globals.dbURL;
		command[2] = "-cp";
		// target/classes goes after the test class path so that the child JVM finds the program's
		// own classes.
		command[3] = System.getProperty("java.class.path") + File.pathSeparator + "target/classes";
		String[] full = new String[command.length + 1];
		System.arraycopy(command, 0, full, 0, 4);
		full[4] = "ETS";
		System.arraycopy(args, 0, full, 5, args.length);
		// inheritIO sends the child's output to the test's console, and waitFor returns the
		// child's exit code.
		return new ProcessBuilder(full).inheritIO().start().waitFor();
	}

	@Test
	void newEntryWithValues() throws Exception
	{
		assertTrue(run("new", "--MOLECULAR_SYSTEM", "hen", "lysozyme", "--NMR_DEP_CODE", "12", "--SOURCE", "RCSB"));
		// The row shows the two words of --MOLECULAR_SYSTEM joined by a space and NMR_DEP_CODE 12
		// kept as bmr12. Pub, N and dep appear although no option sets them.
		assertEquals("hen lysozyme|bmr12|RCSB|Pub|N|dep", value("SELECT MOLECULAR_SYSTEM||'|'||NMR_DEP_CODE||'|'||SOURCE||'|'||ONHOLD_STATUS||'|'||LIT_SEARCH_REQUIRED||'|'||SUBMIT_TYPE FROM ENTRYLOG"));
		assertEquals("NEW DEPOSITION", value("SELECT ACTDESC FROM LOGTABLE WHERE DEPNUM > 0"));
		assertEquals("1", value("SELECT ND FROM WEEKLY_STATS"));
	}

	@Test
	void updateAndAppend() throws Exception
	{
		String depNum = new Entry().new_Dep();
		assertTrue(run("update", "--query", "--DEPNUM", depNum, "--update", "--PDB_CODE", "1ABC", "--AUTHOR_EMAIL", "a@x.org"));
		// --append adds 2XYZ after 1ABC with a space, fills the empty COMMENTS with first, and
		// keeps the AUTHOR_EMAIL set by the first command.
		assertTrue(run("update", "--query", "--PDB_CODE", "1ABC", "--append", "--PDB_CODE", "2XYZ", "--COMMENTS", "first"));
		assertEquals("1ABC 2XYZ|first|a@x.org", value("SELECT PDB_CODE||'|'||COMMENTS||'|'||AUTHOR_EMAIL FROM ENTRYLOG"));
		assertEquals("2", value("SELECT COUNT(*) FROM LOGTABLE WHERE ACTDESC LIKE 'ENTRY UPDATED:%'"));
		// a query that finds no single entry updates nothing
		assertFalse(run("update", "--query", "--PDB_CODE", "9NO", "--update", "--COMMENTS", "x"));
		// With no --query and no --update the command fails.
		assertFalse(run("update", "--PDB_CODE", "1ABC"));
	}

	@Test
	void findStatusAndGetStatus() throws Exception
	{
		String depNum = new Entry().new_Dep();
		sql("UPDATE ENTRYLOG SET BMRBNUM = 4321, PDB_CODE = '1AAA 2BBB' WHERE DEPNUM = " + depNum);
		assertEquals("4321", new Entry().find_BMRB_num(new String[] {"--PDB_CODE", "2BBB"}).trim());
		// No entry with 3CCC gives an empty string, while a match may carry spaces, hence the trim
		// above.
		assertEquals("", new Entry().find_BMRB_num(new String[] {"--PDB_CODE", "3CCC"}));
		assertTrue(run("find", "--PDB_CODE", "1AAA"));
		assertTrue(run("status", "4321", "rel", "1"));
		assertEquals("rel-1", new Entry().get_Entry_Status("4321"));
		assertNotNull(value("SELECT RELEASE_DATE FROM ENTRYLOG WHERE BMRBNUM = 4321"));
		assertTrue(run("getstatus", "4321"));
		assertFalse(run("status", "9999", "rel", "1"));
		assertFalse(run("getstatus", "9999"));
		// status with a BMRB number but without a status and a level fails.
		assertFalse(run("status", "4321"));
	}
}
