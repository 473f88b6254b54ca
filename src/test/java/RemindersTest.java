/*
 * Tests the reminders and releasereminders commands run through ETS.runCommand, with the mail
 * caught by a GreenMail SMTP server on a free port. Before each test, the star-file directory and
 * the reminder template prefix are pointed into a temporary directory, and the annotator jdoe and
 * his template letter are added. The tests then insert rta entries whose AUTHOR_RETURN_DATE lies a
 * set number of days back. The asserts read the received messages by subject, and the STATUS and
 * LOGTABLE rows the command leaves.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import jakarta.mail.Message.RecipientType;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

/** reminders PROPERTIES_FILE [test] and releasereminders EMAIL. */
class RemindersTest extends EtsTestBase
{
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

	static final String PROPS = "src/main/resources/reminders.properties"; // days 21, 35, 49; deletion 56
	static final String ANNO = "jdoe@bmrb.test";
	@TempDir Path dir;
	/**
	 * Read when the test object is made, before setUp changes these static fields, so restore can
	 * put them back for later tests.
	 */
	String starDir = Globals.starFile_Dir, template = Globals.author_Reminder_Template_Letter;

	@BeforeEach
	void setUp() throws Exception
	{
		Globals.smtpPort = "" + greenMail.getSmtp().getPort();
		Globals.starFile_Dir = dir + "/star/";
		// A prefix: the annotator's initials are appended to it to name his letter.
		Globals.author_Reminder_Template_Letter = dir + "/reminder_";
		// the annotator John Doe: his letters are reminder_jd
		sql("INSERT INTO USERS (LOGIN, USER_TYPE, FIRSTNAME, LASTNAME, EMAIL) VALUES ('jdoe', 'Annotator 1', 'John', 'Doe', '" + ANNO + "')");
		// The letter for John Doe, whose initials are jd.
		Files.writeString(dir.resolve("reminder_jd"), "Template of JD\n");
	}

	@AfterEach
	void restore() { Globals.starFile_Dir = starDir; Globals.author_Reminder_Template_Letter = template; }

	// An entry in rta-1 (rta level 1 logged) returned to the author days ago, with its return letter or not.
	void entry(int bmrb, int days, String author, boolean letter) throws Exception
	{
		// DEPNUM equals BMRBNUM here, and the rta level 1 row in LOGTABLE is the status change the
		// reminder counts up from.
		sql("INSERT INTO ENTRYLOG (DEPNUM, BMRBNUM, STATUS, PROCESSED_BY, AUTHOR_RETURN_DATE, AUTHOR_EMAIL) VALUES ("
			+ bmrb + ", " + bmrb + ", 'rta-1', 'jdoe', CURRENT_DATE - INTERVAL '" + days + " days', " + (author == null ? "NULL" : "'" + author + "'") + ");"
			+ "INSERT INTO LOGTABLE VALUES (nextval('logid_seq'), " + bmrb + ", 'STATUS CHANGED', 'rta', 1, 'jdoe', LOCALTIMESTAMP)");
		if (letter) {
			// The return letter is read from bmr<number>/work under the star-file directory.
			Path work = Files.createDirectories(dir.resolve("star/bmr" + bmrb + "/work"));
			Files.writeString(work.resolve("return_" + bmrb + ".ltr"), "Return letter " + bmrb + "\n");
		}
	}

	static boolean run(String... args) { return ETS.runCommand(args); }

	// subject -> the message (one copy per recipient is received)
	static Map<String, MimeMessage> mails() throws Exception
	{
		// Sorted by subject. Copies of one message to several recipients share a subject, so they
		// collapse into one entry.
		Map<String, MimeMessage> m = new TreeMap<>();
		for (MimeMessage msg : greenMail.getReceivedMessages()) m.put(msg.getSubject(), msg);
		return m;
	}

	static String to(MimeMessage m, RecipientType type) throws Exception { return InternetAddress.toString(m.getRecipients(type)); }

	/**
	 * Carriage returns and the outer blank lines are dropped, so bodies can be compared as plain
	 * text.
	 */
	static String body(MimeMessage m) { return GreenMailUtil.getBody(m).replace("\r", "").trim(); }

	@Test
	void testModeMailsTheTestAddressOnly() throws Exception
	{
		entry(4001, 21, "a@x.org", true);
		// 22 days matches none of the reminder days, so no mail is sent for 4002.
		entry(4002, 22, "b@x.org", true); // not a reminder day
		assertTrue(run("reminders", PROPS, "test"));
		Map<String, MimeMessage> mails = mails();
		assertEquals("[Reminder: BMRB entry 4001]", mails.keySet().toString());
		MimeMessage m = mails.get("Reminder: BMRB entry 4001");
		// In test mode the mail goes only to Globals.test_Email, and the body names the author
		// address it would have used.
		assertEquals(Globals.test_Email, to(m, RecipientType.TO));
		String body = body(m);
		assertTrue(body.startsWith("Dear Annotator,\n\nThis test e-mail"), body);
		assertTrue(body.contains("TO:\ta@x.org\n"), body);
		assertTrue(body.endsWith("Template of JD\nReturn letter 4001"), body);
		assertEquals("rta-1", value("SELECT STATUS FROM ENTRYLOG WHERE BMRBNUM = 4001"));
		// Test mode neither moves the status nor logs the reminder.
		assertNull(value("SELECT ACTDESC FROM LOGTABLE WHERE ACTDESC = '" + Globals.reminderComment + "'"));
	}

	@Test
	void remindersMailTheAuthorAndLogTheStatus() throws Exception
	{
		entry(4001, 35, "a@x.org", true);
		assertTrue(run("reminders", PROPS));
		// One message goes to the author and one to each of the two Cc addresses.
		assertTrue(greenMail.waitForIncomingEmail(5000, 3));
		MimeMessage m = mails().get("Reminder: BMRB entry 4001");
		assertEquals("a@x.org", to(m, RecipientType.TO));
		assertEquals(ANNO + ", " + Globals.mdb, to(m, RecipientType.CC));
		assertEquals(ANNO, InternetAddress.toString(m.getFrom()));
		assertEquals("Template of JD\nReturn letter 4001", body(m));
		assertEquals("rta-2", value("SELECT STATUS FROM ENTRYLOG WHERE BMRBNUM = 4001"));
		// The reminder raises rta-1 to rta-2 and logs level 2 under the logged-in user admin.
		assertEquals("rta|2|admin", value("SELECT NEWSTATUS||'|'||STATUSLEVEL||'|'||LOGIN FROM LOGTABLE WHERE ACTDESC = '" + Globals.reminderComment + "'"));
	}

	// Over-due, no return letter, no author address: the annotator is told instead.
	@Test
	void annotatorGetsTheNotices() throws Exception
	{
		entry(4002, 56, "a@x.org", true);
		entry(4003, 21, "b@x.org", false);
		entry(4004, 49, null, true);
		assertTrue(run("reminders", PROPS));
		Map<String, MimeMessage> mails = mails();
		// In TreeMap order: 56 days reaches the deletion limit, 4003 has no letter file, and 4004
		// has no author address.
		assertEquals("[BMRB entry 4002 has no author response for more than 56 days., BMRB entry File not found., ERROR:  Reminder: BMRB entry 4004]",
			mails.keySet().toString());
		for (MimeMessage m : mails.values()) assertEquals(ANNO, to(m, RecipientType.TO));
		// The notice names the full path of the missing letter.
		assertTrue(body(mails.get("BMRB entry File not found.")).contains(dir + "/star/bmr4003/work/return_4003.ltr was not found"));
		String error = body(mails.get("ERROR:  Reminder: BMRB entry 4004"));
		assertTrue(error.contains("no author e-mail address") && error.endsWith("Template of JD\nReturn letter 4004"), error);
		// An entry without a letter keeps its status.
		assertEquals("rta-1", value("SELECT STATUS FROM ENTRYLOG WHERE BMRBNUM = 4003"));
	}

	@Test
	void badPropertiesReturnFalse() throws Exception
	{
		entry(4001, 21, "a@x.org", true);
		// A properties file that does not exist makes the command fail.
		assertFalse(run("reminders", dir + "/none.properties"));
		// The file gives a deletion day count but no reminder days, which fails even in test mode.
		Path noDays = Files.writeString(dir.resolve("p.properties"), "deletion.days=30\n");
		assertFalse(run("reminders", noDays.toString(), "test"));
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	void releaseRemindersReportOnHolds() throws Exception
	{
		// None of these four is reported: ONHOLD_DATE 40 days back, a hold to 2060, Pub, and no
		// hold status.
		sql("INSERT INTO ENTRYLOG (DEPNUM, BMRBNUM, ONHOLD_STATUS, ONHOLD_DATE) VALUES (1, 4011, 'None', CURRENT_DATE - INTERVAL '40 days'),"
			+ " (2, 4012, '12/31/60', NULL), (3, 4013, 'Pub', CURRENT_DATE), (4, 4014, NULL, CURRENT_DATE)");
		assertTrue(run("releasereminders", "boss@x.org"));
		assertEquals(0, greenMail.getReceivedMessages().length);
		sql("INSERT INTO ENTRYLOG (DEPNUM, BMRBNUM, ONHOLD_STATUS, ONHOLD_DATE) VALUES (5, 4015, 'None', CURRENT_DATE - INTERVAL '10 days'),"
			+ " (6, 4016, '01/02/20', NULL)");
		assertTrue(run("releasereminders", "boss@x.org"));
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		MimeMessage m = greenMail.getReceivedMessages()[0];
		assertEquals("boss@x.org", to(m, RecipientType.TO));
		String body = body(m);
		// 4015 has held for 10 days, and 4016 has a past hold date, which is printed as
		// 02-JAN-2020.
		assertTrue(body.contains("\t4015\t") && body.contains("\t4016\t 02-JAN-2020"), body);
		assertFalse(body.contains("4011") || body.contains("4012") || body.contains("4013") || body.contains("4014"), body);
		// Only one report mail, sent by the second run.
		assertEquals(1, greenMail.getReceivedMessages().length);
	}
}
