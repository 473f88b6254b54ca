/*
 * Tests the page generator and the contact updater against the database and .str files written
 * into a temporary folder. Each test first makes deposition entries with entry(), which assigns a
 * BMRB number and applies status changes in order. It then writes save frames with put(), built by
 * citation() or contacts(). The HTML tests compare each whole page from ExtractHTML with text
 * built from head(template), the expected rows and END, after page() has blanked the date. The
 * contact tests drive UpdateContactInfo through its fields and buttons, then read ENTRYLOG back
 * with contactsOf() or one aggregate query.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Database → Generate HTML Pages (ExtractHTML) and Update Contact Info, over NMR-STAR files. */
class StarFilesTest extends EtsTestBase
{
	/**
	 * JUnit makes a new folder for each test, so the .str files and pages of one test never meet
	 * those of another.
	 */
	@TempDir Path dir;

	/**
	 * Every generated page is expected to close with END once page() has emptied the line after
	 * "Last updated:".
	 */
	static final String TAG = Globals.relInsertHtmlTag, END = "<P><I>Last updated:\n\n</I></P>\n</BODY>\n</HTML>\n";

	// An entry with that BMRB number, then the status changes "status level" in turn.
	static String entry(int bmrb, String... changes)
	{
		// Each step gets its own Entry object; the deposition number returned by new_Dep is what
		// ties the calls together.
		String depNum = new Entry().new_Dep();
		assertTrue(new Entry().assign_BMRBNum("" + bmrb, depNum));
		// Each change is split at its space, so "rel 2" gives status "rel" at level 2; asserting
		// the result makes a refused change fail the test during setup.
		for (String c : changes) assertTrue(new Entry().change_Dep_Status(depNum, c.split(" ")[0], Integer.parseInt(c.split(" ")[1]), ""));
		return depNum;
	}

	void put(String file, String text) throws Exception
	{
		// The parent folders are made first so nested names such as "bmr4001/bmr4001.str" can be
		// written.
		Files.createDirectories(dir.resolve(file).getParent());
		Files.writeString(dir.resolve(file), text);
	}

	// NMR-STAR 2.1 entry_citation save frame.
	static String citation(String family, String title)
	{
		// The first author has a middle initial and the second has "." in its place; listed()
		// expects the second as a family name and a given initial only, so "." produces no
		// initial.
		return "data_x\nsave_cit\n_Saveframe_category entry_citation\nloop_\n_Author_family_name\n_Author_given_name\n_Author_middle_initials\n"
			+ family + " John Q.\nDoe Ann .\nstop_\n_Citation_title\n;\n" + title + "\n;\n_Journal_abbreviation 'J. Biomol. NMR'\n"
			+ "_Journal_volume 12\n_Page_first 100\n_Page_last 110\n_Year 2004\nsave_\n";
	}

	static String listed(int bmrb, String authors, String title)
	{
		// Builds the expected block for one release: the link made of the three Globals pieces
		// around the BMRB number (twice), then the authors, the quoted title, journal, volume, the
		// first and last page on their own lines, and the year in parentheses.
		return Globals.relListHeader + bmrb + Globals.relListMiddle + bmrb + Globals.relListTail + "\n" + authors + "\"" + title
			+ "\"\nJ. Biomol. NMR\n12\n100-\n110\n(2004)\n";
	}

	// The template head up to the insert tag line.
	static String head(String template) throws Exception
	{
		String t = Files.readString(Path.of(template));
		// The cut keeps the tag itself and adds a newline, so the generated rows are expected to
		// start on the line after the tag.
		return t.substring(0, t.indexOf(TAG) + TAG.length()) + "\n";
	}

	// A made page with its last-updated date taken out.
	static String page(Path out, int i) throws Exception
	{
		// The pairing with templates in the asserts shows the order of Globals.htmls: index 0 is
		// the release list, 1 on hold, 2 received and 5 the re-release list.
		return Files.readString(out.resolve(Globals.htmls[i])).replaceFirst("Last updated:\n.+\n", "Last updated:\n\n");
	}

	@Test
	void generateHtmlPagesFromMenu() throws Exception
	{
		// Two entries are on hold, one with a release date set by hand. One is returned to the
		// author and one is processing complete. Three are released, one at levels 1 and 2, which
		// makes it the only re-release.
		entry(4001, "oh 1");
		entry(4006, "oh 1");
		sql("UPDATE ENTRYLOG SET ONHOLD_STATUS = '06/30/26' WHERE BMRBNUM = 4006");
		entry(4002, "rta 1");
		entry(4007, "pc 1");
		entry(4003, "rel 1");
		entry(4004, "rel 1");
		entry(4005, "rel 1", "rel 2");
		put("str/bmr4003.str", citation("Smith", "Lysozyme & <shifts>"));
		put("str/bmr4005.str", citation("Roe", "Ubiquitin"));
		Path out = Files.createDirectories(dir.resolve("html"));
		// Today's date in MM/DD/YY comes from the database, the format the pages use for received
		// and returned dates.
		String d = value("SELECT TO_CHAR(LOCALTIMESTAMP, 'MM/DD/YY')");

		new ETS(dataBase).htmlItem.doClick();
		ExtractHTML window = window(ExtractHTML.class);
		// The .str folder is given with a closing slash; the output folder is given without one.
		window.DIR.setText(dir.resolve("str") + "/");
		window.HTMLDIR.setText(out.toString());
		window.generateButton.doClick();

		// On hold, the entry with a set release date comes first; the one without shows "On
		// publication". On the received page only the rta entry gets a "Returned to author" line.
		assertEquals(head(Globals.onHoldList) + "<P>BMRB entry 4006<BR>\nRecieved:\t" + d + "<BR>\nRelease:\t06/30/26\n</P>\n"
			+ "<P>BMRB entry 4001<BR>\nRecieved:\t" + d + "<BR>\nRelease:\tOn publication\n</P>\n" + END, page(out, 1));
		assertEquals(head(Globals.receivedList) + "<P>BMRB entry 4007<BR>\nRecieved:\t" + d + "<BR>\n</P>\n"
			+ "<P>BMRB entry 4002<BR>\nRecieved:\t" + d + "<BR>\nReturned to author:\t" + d + "<BR>\n</P>\n" + END, page(out, 2));
		// newest release first; 4004 has no file and is passed over
		String ubiquitin = listed(4005, "Roe,  J.  Q.,  Doe,  A.  ", "Ubiquitin");
		// The title's &, < and > are expected as HTML entities.
		assertEquals(head(Globals.relList) + ubiquitin + listed(4003, "Smith,  J.  Q.,  Doe,  A.  ", "Lysozyme &amp; &lt;shifts&gt;")
			+ END, page(out, 0));
		assertEquals(head(Globals.reRelList) + ubiquitin + END, page(out, 5));
		// Generating closes the window as well as writing the pages.
		assertFalse(window.isDisplayable());
	}

	@Test
	void releasePagesWithoutListedEntries() throws Exception
	{
		// Here the pages are written into the same folder as the .str files.
		String str = dir + "/", out = dir.toString();
		// released more than 2 months ago: not listed
		String old = entry(4001, "rel 1");
		put("bmr4001.str", citation("Smith", "Old"));
		// Moving the release log back three months puts it outside the two-month window, so the
		// page shows only the "No new entries" heading.
		sql("UPDATE LOGTABLE SET LOGDATE = LOCALTIMESTAMP - INTERVAL '3 MONTH' WHERE DEPNUM = " + old);
		assertTrue(ExtractHTML.generateRel(str, out, true));
		assertEquals(head(Globals.relList) + "<H4>No new entries released in the past 2 months.</H4>\n" + END, page(dir, 0));
		// the only released entry has no file: the page is still made in its template
		entry(4002, "rel 1");
		assertTrue(ExtractHTML.generateRel(str, out, true));
		assertTrue(page(dir, 0).startsWith(head(Globals.relList)), page(dir, 0));
		assertTrue(page(dir, 0).endsWith(END));
		// a file that does not parse
		put("bmr4002.str", "data_x\nsave_cit\n_Year\n");
		// A _Year tag with no value makes generateRel return false.
		assertFalse(ExtractHTML.generateRel(str, out, true));
	}

	// Templates with a part after the list, and the .str folder given without its closing slash.
	@Test
	void templateTailsAndStarFolderWithoutSlash() throws Exception
	{
		entry(4003, "rel 1");
		put("bmr4003.str", citation("Smith", "Lysozyme"));
		String tail = "<P>Contact us</P>\n", str = dir.toString(), out = Files.createDirectories(dir.resolve("html")).toString();
		// The template paths are saved so that the finally block can restore them even when a
		// generator throws.
		String[] saved = {Globals.relList, Globals.onHoldList, Globals.receivedList};
		try {
			for (int i = 0; i < 3; i++) put("t" + i, Files.readString(Path.of(saved[i])) + tail);
			Globals.relList = dir + "/t0";
			Globals.onHoldList = dir + "/t1";
			Globals.receivedList = dir + "/t2";
			// With &&, the first method to return false stops the later ones from running.
			assertTrue(ExtractHTML.generateRel(str, out, true) && ExtractHTML.generateOnHold(str, out) && ExtractHTML.generateReceived(str, out));
		} finally {
			Globals.relList = saved[0];
			Globals.onHoldList = saved[1];
			Globals.receivedList = saved[2];
		}
		// The text that the template has after its tag line, here the appended tail, is expected
		// between the rows and END.
		assertEquals(head(saved[0]) + listed(4003, "Smith,  J.  Q.,  Doe,  A.  ", "Lysozyme") + "\n" + tail + END, page(Path.of(out), 0));
		for (int i = 1; i < 3; i++) assertEquals(head(saved[i]) + "\n" + tail + END, page(Path.of(out), i));
	}

	// A contact person loop, NMR-STAR 2.1 or 3.0, with rows "Family Given Email".
	static String contacts(boolean v3, String rows)
	{
		// With v3 each tag gets the "_Contact_person." prefix, and the frame category tag changes
		// as well.
		String p = v3 ? "_Contact_person." : "_";
		return "data_x\nsave_c\n" + (v3 ? "_Entry.Sf_category entry_information" : "_Saveframe_category contact_persons")
			+ "\nloop_\n" + p + "Family_name\n" + p + "Given_name\n" + p + "Email_address\n" + rows + "\nstop_\nsave_\n";
	}

	static String contactsOf(int bmrb) throws Exception
	{
		// In SQL, || with a NULL yields NULL, so an empty CONTACT_PERSON1 or AUTHOR_EMAIL makes
		// the whole result null; only the second person is given a "-".
		return value("SELECT CONTACT_PERSON1||'|'||COALESCE(CONTACT_PERSON2,'-')||'|'||AUTHOR_EMAIL FROM ENTRYLOG WHERE BMRBNUM = " + bmrb);
	}

	@Test
	void updateContactInfoByBmrbNumber() throws Exception
	{
		entry(4001);
		put("bmr4001/bmr4001.str", contacts(false, "Smith John js@x.org\nDoe Ann ad@x.org\nRoe Max mr@x.org"));
		ETS ets = new ETS(dataBase);
		// Selecting the first table row is what fills BMRB_NUM in the window that the menu item
		// opens.
		ets.table.setRowSelectionInterval(0, 0);
		ets.contactItem.doClick();
		UpdateContactInfo window = window(UpdateContactInfo.class);
		assertEquals("4001", window.BMRB_NUM.getText());
		window.DIR.setText(dir.toString());
		List<String> done = answer(0);
		window.updateButton.doClick();
		assertEquals(List.of("All updates finished successfully."), done);
		// Names are stored as given name then family name. Only the first two rows become
		// contacts, and only their two emails are joined, with a comma.
		assertEquals("John Smith|Ann Doe|js@x.org,ad@x.org", contactsOf(4001));

		// NMR-STAR 3.0 file
		entry(4002);
		// The 3.0 file is found by its "_3.str" name, and the "." email is left out of
		// AUTHOR_EMAIL.
		put("bmr4002/bmr4002_3.str", contacts(true, "Lee Kim kim@x.org\nPark Jo ."));
		window = new UpdateContactInfo("4002");
		window.DIR.setText(dir + "/");
		answer(0);
		window.updateButton.doClick();
		assertEquals("Kim Lee|Jo Park|kim@x.org", contactsOf(4002));

		// no BMRB number
		window = new UpdateContactInfo("");
		List<String> refused = answer(0);
		window.updateButton.doClick();
		assertEquals(List.of("ERROR: A value for BMRBNUM must be provided."), refused);
		// After the refusal the window can still be closed.
		assertTrue(window.closeButton.isEnabled());
	}

	// A one-digit BMRB number whose directory has only a data file; then a date not in DD-MON-YYYY.
	@Test
	void updateContactInfoOneDigitAndBadDate() throws Exception
	{
		// Renumbering the entry to 7 gives a folder that holds only data_7.str.
		sql("UPDATE ENTRYLOG SET BMRBNUM = 7 WHERE DEPNUM = " + entry(4001));
		put("bmr7/data_7.str", contacts(false, "Roe Max ."));
		UpdateContactInfo window = new UpdateContactInfo("7");
		window.DIR.setText(dir.toString());
		List<String> done = answer(0);
		window.updateButton.doClick();
		assertEquals(List.of("All updates finished successfully."), done);
		assertEquals("Max Roe", value("SELECT CONTACT_PERSON1 FROM ENTRYLOG WHERE BMRBNUM = 7"));

		window = new UpdateContactInfo("");
		window.Update_DATERANGE.doClick();
		// A start date in ISO form is not in the DD-MON-YYYY form the field shows by default.
		window.START_DATE.setText("2004-01-01");
		List<String> shown = answer(0);
		window.updateButton.doClick();
		assertTrue(shown.get(0).startsWith("Error updating the contact information."), "" + shown);
		assertTrue(window.closeButton.isEnabled());
	}

	// Update by date: without overwrite only entries with no contact, then all of them.
	UpdateContactInfo byDate(boolean overwrite) throws Exception
	{
		UpdateContactInfo window = new UpdateContactInfo("");
		window.Update_DATERANGE.doClick();
		window.OVERWRITE_CB.setSelected(overwrite);
		window.DIR.setText(dir.toString());
		assertEquals("01-JAN-2004", window.START_DATE.getText());
		for (int run = 0; run < 2; run++) {  // a second run lists its own failures only
			List<String> shown = answer(0);
			window.updateButton.doClick();
			assertTrue(shown.get(0).startsWith("Error updating the contact information."), "" + shown);
			// Failed_Entries is private and is read by reflection; on both runs it holds only the
			// folder without files.
			Field failed = UpdateContactInfo.class.getDeclaredField("Failed_Entries");
			failed.setAccessible(true);
			assertEquals(List.of("bmr4003"), failed.get(window));
		}
		return window;
	}

	@Test
	void updateContactInfoByDate() throws Exception
	{
		entry(4001);
		// This entry already has a contact, which only an overwrite may replace.
		sql("UPDATE ENTRYLOG SET CONTACT_PERSON1 = 'Old One' WHERE DEPNUM = " + entry(4002));
		entry(4003);
		entry(4004);
		// Its log date falls before the default start date, so the entry is outside the range and
		// stays empty.
		sql("UPDATE LOGTABLE SET LOGDATE = '2003-06-01' WHERE DEPNUM = " + entry(4005));
		for (int n : new int[] {4001, 4002, 4005}) put("bmr" + n + "/bmr" + n + ".str", contacts(false, "Smith" + n + " John ."));
		// the entry's own file has no contact: its data file is read instead
		put("bmr4004/bmr4004.str", "data_x\n");
		put("bmr4004/data_4004.str", contacts(false, "Roe Max ."));
		String all = "SELECT string_agg(COALESCE(CONTACT_PERSON1, '-'), '|' ORDER BY DEPNUM) FROM ENTRYLOG";

		byDate(false);
		// The entry without files and the entry out of range stay "-"; the entry with an existing
		// contact keeps it.
		assertEquals("John Smith4001|Old One|-|Max Roe|-", value(all));
		byDate(true);
		// With overwrite, only the entry that already had a contact changes.
		assertEquals("John Smith4001|John Smith4002|-|Max Roe|-", value(all));
	}
}
