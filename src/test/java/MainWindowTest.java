/*
 * Drives the main ETS window the way a user does, through its menu items, the entry table's
 * setValueAt and the DepView form, then reads ENTRYLOG, LOGTABLE and WEEKLY_STATS back with SQL.
 * Modal dialogs are answered by EtsTestBase.answer, which must be started before the click that
 * opens them. Status changes that send mail reach a GreenMail server whose port is set before each
 * test.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

/** The main window: the entry table, its cells and the Entry and Help menus. */
class MainWindowTest extends EtsTestBase
{
	/**
	 * An SMTP server on a free port per test class, so the on-hold mail can be caught.
	 */
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

	/**
	 * An Integer, so answer presses it as the option rather than typing it.
	 */
	static final Integer OK = JOptionPane.OK_OPTION;

	@BeforeEach
	void smtp() { Globals.smtpPort = "" + greenMail.getSmtp().getPort(); }

	// As main does after the login.
	static ETS open()
	{
		ETS win = new ETS(dataBase);
		// As after a login, the static ETS.myTable refers to this window.
		ETS.myTable = win;
		win.setVisible(true);
		return win;
	}

	static void select(ETS win, String depNum)
	{
		// Selects the view row whose first column is that DEPNUM; with no such row the selection
		// stays as it was.
		for (int r = 0; r < win.table.getRowCount(); r++)
			if (depNum.equals("" + win.table.getValueAt(r, 0))) win.table.setRowSelectionInterval(r, r);
	}

	static String entry(String depNum, String cols) throws Exception
	{
		return value("SELECT " + cols + " FROM ENTRYLOG WHERE DEPNUM = " + depNum);
	}

	@Test
	void tableSortsAndEditsCells() throws Exception
	{
		Entry e = new Entry();
		String first = e.new_Dep(), second = e.new_Dep(), last = e.new_Dep();
		ETS win = open();
		assertEquals(3, win.table.getRowCount());
		// Before any header click the rows run newest first: last, second, first.
		assertEquals(last + second + first, "" + win.table.getValueAt(0, 0) + win.table.getValueAt(1, 0) + win.table.getValueAt(2, 0));
		// The first click on a header sorts ascending, bringing the oldest entry to the top.
		win.table.getRowSorter().toggleSortOrder(0); // a header click
		assertEquals(first, "" + win.table.getValueAt(0, 0));
		// Back to descending, so view row 0 is the last entry again for the edits below.
		win.sorter.sortByColumn(0, false);

		// view row 0 is the last entry, model row 2: the cell editor writes through JTable.setValueAt
		assertTrue(win.table.isCellEditable(0, 11));
		// Columns 0, 2 and 24 stay closed even to an Admin.
		assertFalse(win.table.isCellEditable(0, 0) || win.table.isCellEditable(0, 2) || win.table.isCellEditable(0, 24));
		assertTrue(win.table.isCellEditable(0, 23)); // RESTART_ID, allowed to an Admin
		win.table.setValueAt("hen lysozyme", 0, 11);
		win.table.setValueAt("01/15/24", 0, 5);
		win.table.setValueAt("4321", 0, 1);
		// Month 13 is no date, so the write is refused.
		win.table.setValueAt("13/45/23", 0, 5); // rejected: the stored date and the cell stay
		assertEquals("01/15/24", win.table.getValueAt(0, 5));
		assertEquals("hen lysozyme|2024-01-15|4321", entry(last, "MOLECULAR_SYSTEM||'|'||CAST(SUBMISSION_DATE AS DATE)||'|'||BMRBNUM"));
		assertNull(entry(first, "MOLECULAR_SYSTEM"));
		assertEquals("hen lysozyme", win.table.getValueAt(0, 11)); // the table shows what was typed
		// Three edits were stored (columns 11, 5 and 1), each logged once; the refused date logs
		// nothing.
		assertEquals("3", value("SELECT COUNT(*) FROM LOGTABLE WHERE ACTDESC LIKE 'ENTRY UPDATED:%' AND DEPNUM = " + last));
		win.table.setValueAt("a 5\" tube", 0, 21); // a double quote inside the text is kept
		assertEquals("a 5\" tube", entry(last, "COMMENTS"));
	}

	@Test
	void annotatorEditsOnlyWhatThePrivilegesAllow() throws Exception
	{
		// The privileges are changed before the Annotator 2 login, so the session reads them with
		// ON HOLD and COMMENTS closed.
		sql("UPDATE USER_UPDATE_PRIVS SET ONHOLD_STATUS = 'N', COMMENTS = 'N' WHERE USER_TYPE = 'Annotator 2'");
		login("ann2", "Annotator 2");
		String depNum = new Entry().new_Dep();
		sql("UPDATE ENTRYLOG SET BMRBNUM = 4100 WHERE DEPNUM = " + depNum);
		ETS win = open();
		for (int col : new int[] {1, 5, 6, 10}) // BMRBNUM, SUBMISSION_, ACCESSION_, RELEASE_DATE: N
			assertFalse(win.table.isCellEditable(0, col), "" + col);
		assertTrue(win.table.isCellEditable(0, 7)); // AUTHOR_RETURN_DATE: Y
		win.table.setValueAt("02/03/24", 0, 7);
		assertEquals("2024-02-03", entry(depNum, "CAST(AUTHOR_RETURN_DATE AS DATE)"));
		// Started before the edit, since the message dialog it opens is modal and blocks
		// setValueAt until it is answered.
		List<String> messages = answer(OK);
		win.table.setValueAt("4200", 0, 1);
		assertTrue(messages.get(0).startsWith("Only and Admin user"), messages.toString());
		assertEquals("4100", entry(depNum, "BMRBNUM"));
		// the form keeps the on-hold status and the comments closed as well
		select(win, depNum);
		win.editEntryItem.doClick();
		DepView form = window(DepView.class);
		// The same privileges close these fields in the edit form.
		assertFalse(form.ONHOLD_STATUS.isEditable() || form.COMMENTS.isEditable());
	}

	@Test
	void newAndEditEntryForms() throws Exception
	{
		ETS win = open();
		win.newEntryItem.doClick();
		DepView form = window(DepView.class);
		String depNum = form.DEPNUM.getText();
		form.MOLECULAR_SYSTEM.setText("ubiquitin");
		// Saving closes the form and stores the entry, and the table shows it at row 0.
		form.saveButton.doClick();
		assertFalse(form.isShowing());
		assertEquals("nd|ubiquitin", entry(depNum, "STATUS||'|'||MOLECULAR_SYSTEM"));
		assertEquals("ubiquitin", win.table.getValueAt(0, 11));

		select(win, depNum);
		win.editEntryItem.doClick();
		form = window(DepView.class);
		assertEquals("ubiquitin", form.MOLECULAR_SYSTEM.getText());
		assertTrue(form.ONHOLD_STATUS.isEditable() && form.COMMENTS.isEditable());
		form.PDB_CODE.setText("1UBQ");
		form.ACCESSION_DATE.setText("03/04/24");
		form.saveButton.doClick();
		// Fields left alone in the form keep the values of a new entry: dep, Author and Pub.
		assertEquals("ubiquitin|1UBQ|2024-03-04|dep|Author|Pub",
			entry(depNum, "MOLECULAR_SYSTEM||'|'||PDB_CODE||'|'||CAST(ACCESSION_DATE AS DATE)||'|'||SUBMIT_TYPE||'|'||SOURCE||'|'||ONHOLD_STATUS"));
		assertEquals("1UBQ", win.table.getValueAt(0, 15));
	}

	@Test
	void copyAndDeleteEntries() throws Exception
	{
		String depNum = new Entry().new_Dep();
		sql("UPDATE ENTRYLOG SET MOLECULAR_SYSTEM = 'myoglobin' WHERE DEPNUM = " + depNum);
		ETS win = open();
		select(win, depNum);
		// OK for the message that reports the copy.
		List<String> messages = answer(OK);
		win.copyEntryItem.doClick();
		assertEquals("[Copy Entry done.]", messages.toString());
		assertEquals(2, win.table.getRowCount());
		String copy = value("SELECT DEPNUM FROM ENTRYLOG WHERE DEPNUM <> " + depNum);
		assertEquals("myoglobin|nd", entry(copy, "MOLECULAR_SYSTEM||'|'||STATUS"));
		assertEquals("CLONED DEPOSITION FROM ENTRY DEPNUM=" + depNum, value("SELECT ACTDESC FROM LOGTABLE WHERE DEPNUM = " + copy));

		// only by a BMRB number, after a confirmation
		select(win, copy);
		messages = answer(OK);
		win.deleteEntryItem.doClick();
		// The copy has no BMRB number yet, so the delete stops at this message.
		assertEquals("[Only an entry with a BMRB number can be deleted.]", messages.toString());
		sql("UPDATE ENTRYLOG SET BMRBNUM = 4007 WHERE DEPNUM = " + copy);
		// reload brings the number set by SQL into the table before the copy is selected again.
		win.reload();
		select(win, copy);
		// Answering No to the confirmation leaves both entries.
		messages = answer(JOptionPane.NO_OPTION);
		win.deleteEntryItem.doClick();
		assertEquals("2", value("SELECT COUNT(*) FROM ENTRYLOG"));
		select(win, copy);
		// Yes to the confirmation, then OK to the message that reports the delete.
		messages = answer(JOptionPane.YES_OPTION, OK);
		win.deleteEntryItem.doClick();
		assertEquals("[Delete BMRB entry 4007?, Delete Entry done.]", messages.toString());
		assertEquals(depNum, value("SELECT string_agg(DEPNUM::text, ',') FROM ENTRYLOG"));
		assertEquals(1, win.table.getRowCount());
	}

	@Test
	void assignNumbersAndChangeStatus() throws Exception
	{
		Entry e = new Entry();
		String a = e.new_Dep(), b = e.new_Dep();
		ETS win = open();
		select(win, a);
		// The blank is typed into the number prompt and OK closes the second dialog, whose message
		// is messages.get(1). The number comes out as 4000, the base of the range 4000-4999 that
		// login gives admin.
		List<String> messages = answer("", OK); // blank: the next free number of the user's range
		win.assignBmrbItem.doClick();
		assertEquals("Assign BMRB Number done.", messages.get(1));
		assertEquals("4000", entry(a, "BMRBNUM"));
		assertEquals("1", value("SELECT COUNT(*) FROM LOGTABLE WHERE NEWSTATUS = 'rp' AND DEPNUM = " + a));
		// 4000 is already held by entry a, and 5000 lies past the range, so both must fail and
		// leave b without a number.
		for (String taken : new String[] {"4000", "5000"}) { // taken; outside the range 4000-4999
			select(win, b);
			messages = answer(taken, OK);
			win.assignBmrbItem.doClick();
			assertEquals("Assign BMRB Number failed.", messages.get(1), taken);
			assertNull(entry(b, "BMRBNUM"));
		}
		select(win, a);
		// The new status, its level, then OK for the result message.
		messages = answer("ip", "1", OK); // statements after the failed update still work
		win.changeStatusItem.doClick();
		assertEquals("Change Status done.", messages.get(2));
		assertEquals("ip|admin", entry(a, "STATUS||'|'||PROCESSED_BY"));

		select(win, a);
		answer("oh", "1", OK);
		win.changeStatusItem.doClick();
		assertEquals("oh-1|Y", entry(a, "STATUS||'|'||LIT_SEARCH_REQUIRED"));
		assertNotNull(entry(a, "ONHOLD_DATE"));
		// Putting the entry on hold sends one mail to Globals.mdb.
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		assertEquals("BMRB entry 4000 is on hold", greenMail.getReceivedMessages()[0].getSubject());
		assertEquals(Globals.mdb, greenMail.getReceivedMessages()[0].getAllRecipients()[0].toString());
		// The hold is counted once in OH, and nothing is released yet.
		assertEquals("1|0", value("SELECT SUM(OH)||'|'||SUM(REL) FROM WEEKLY_STATS"));

		select(win, a);
		answer("rel", "1", OK);
		win.changeStatusItem.doClick();
		assertEquals("rel-1|Released", entry(a, "STATUS||'|'||ONHOLD_STATUS"));
		// The release date is the LOGDATE of the latest rel row in LOGTABLE.
		assertEquals("1", entry(a, "COUNT(*) FILTER (WHERE RELEASE_DATE = (SELECT MAX(LOGDATE) FROM LOGTABLE WHERE NEWSTATUS = 'rel'))"));
		// Release takes the entry out of OH and into REL. IP keeps its count of 1 from the earlier
		// change, and ND counts both new entries.
		assertEquals("0|1|1|2", value("SELECT SUM(OH)||'|'||SUM(REL)||'|'||SUM(IP)||'|'||SUM(ND) FROM WEEKLY_STATS"));
		assertEquals("ip 1,oh 1,rel 1", value("SELECT string_agg(NEWSTATUS||' '||STATUSLEVEL, ',' ORDER BY LOGID) FROM LOGTABLE WHERE ACTDESC = 'STATUS CHANGED' AND DEPNUM = " + a));
	}

	@Test
	void queryByExampleAndShowAll() throws Exception
	{
		Entry e = new Entry();
		String hen = e.new_Dep();
		e.new_Dep();
		sql("UPDATE ENTRYLOG SET MOLECULAR_SYSTEM = 'Hen lysozyme' WHERE DEPNUM = " + hen);
		ETS win = open();
		win.qbeItem.doClick();
		DepView query = window(DepView.class);
		// Upper case LYSO still finds Hen lysozyme, so the query matches a part of the text in any
		// case.
		query.MOLECULAR_SYSTEM.setText("LYSO");
		query.Do_Query.doClick();
		assertEquals(1, win.table.getRowCount());
		assertEquals(hen, "" + win.table.getValueAt(0, 0));
		win.showAllItem.doClick();
		assertEquals(2, win.table.getRowCount());
	}

	@Test
	void aboutAndClose() throws Exception
	{
		ETS win = open();
		List<String> messages = answer(OK);
		win.aboutItem.doClick();
		// The About message includes AboutETS.compileTime.
		assertTrue(messages.get(0).contains(AboutETS.compileTime), messages.toString());
		// File → Exit's close, without its System.exit
		JDBCAdapter.close();
		// After JDBCAdapter.close the static connection is still set, so it can be asked whether
		// it is closed.
		assertTrue(JDBCAdapter.connection.isClosed());
	}
}
