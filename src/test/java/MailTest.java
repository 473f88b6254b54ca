import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;

import javax.swing.SwingUtilities;

import jakarta.mail.Message.RecipientType;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

/** Mail → Email and the e-mail editor alone, sending through ETS_Mail. */
class MailTest extends EtsTestBase
{
	/**
	 * A new SMTP server on a free port. smtp() points Globals.smtpPort at it before each test.
	 */
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

	@BeforeEach
	void smtp() { Globals.smtpPort = "" + greenMail.getSmtp().getPort(); }

	static void type(Email_Editor e, String from, String to, String cc, String subject, String body)
	{
		e.From_field.setText(from);
		e.To_field.setText(to);
		e.Cc_field.setText(cc);
		e.Subject_field.setText(subject);
		e.Email_text.setText(body);
	}

	static String addresses(MimeMessage m, RecipientType type) throws Exception
	{
		return InternetAddress.toString(m.getRecipients(type));
	}

	// Mail → Email on the main window: to and cc with several addresses each, then the editor closes.
	@Test
	void mailMenuSendsToSeveralAddresses() throws Exception
	{
		new ETS(dataBase).emailItem.doClick();
		Email_Editor editor = window(Email_Editor.class);
		assertEquals("ETS Email Editor", editor.getTitle());
		type(editor, "ann@bmrb.test", "a@x.org, b@x.org", "c@x.org,d@x.org", "Entry 4001", "Dear author,\nplease reply.");
		editor.Send_B.doClick();
		// Four copies arrive, one per recipient: two To and two Cc.
		assertTrue(greenMail.waitForIncomingEmail(5000, 4));
		MimeMessage m = greenMail.getReceivedMessages()[0];
		assertEquals("a@x.org, b@x.org", addresses(m, RecipientType.TO));
		assertEquals("c@x.org, d@x.org", addresses(m, RecipientType.CC));
		assertEquals("ann@bmrb.test", InternetAddress.toString(m.getFrom()));
		assertEquals("Entry 4001", m.getSubject());
		// Line ends arrive as \r\n; dropping \r compares the body with the \n that was typed.
		assertEquals("Dear author,\nplease reply.", GreenMailUtil.getBody(m).replace("\r", ""));
		assertEquals(4, greenMail.getReceivedMessages().length);
		assertFalse(editor.isShowing());
		assertTrue(Email_Editor.Message_Sent);
	}

	// The editor alone: an empty To sends nothing, says so and keeps it open; with a To it sends and closes.
	@Test
	void editorAloneNeedsARecipient() throws Exception
	{
		Email_Editor.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> { });  // main shows the editor on the event thread
		Email_Editor editor = window(Email_Editor.class);
		type(editor, "ann@bmrb.test", "", "", "Hello", "text");
		// OK answers the message about the empty To.
		answer(0);
		editor.Send_B.doClick();
		assertTrue(editor.isShowing());
		assertFalse(Email_Editor.Message_Sent);
		assertEquals(0, greenMail.getReceivedMessages().length);
		editor.To_field.setText("a@x.org");
		editor.Send_B.doClick();
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		MimeMessage m = greenMail.getReceivedMessages()[0];
		assertEquals("a@x.org", addresses(m, RecipientType.TO));
		// An empty Cc adds no Cc header at all.
		assertNull(m.getRecipients(RecipientType.CC));
		assertEquals("Hello", m.getSubject());
		assertFalse(editor.isShowing());
	}

	// No SMTP server on the port: the mail is not sent and ETS_Mail says so.
	@Test
	void noServerReturnsFalse() throws Exception
	{
		// Binds a free port and closes it at once, so nothing listens there.
		try (ServerSocket free = new ServerSocket(0)) { Globals.smtpPort = "" + free.getLocalPort(); }
		assertFalse(new ETS_Mail().ETS_Mail("a@x.org", "", "ann@bmrb.test", "s", "b"));
	}
}
