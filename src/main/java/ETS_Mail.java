import java.util.Properties;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
* Sends a plain-text e-mail through the SMTP server of the settings (Globals.smtpHost, smtpPort).
*/
public class ETS_Mail
{
	// to and cc may hold several addresses separated by commas; an empty cc or from is left out.
	public boolean ETS_Mail(String to, String cc, String from, String subject, String body) {
		try {
			Properties props = new Properties();
			// Host and port are passed as strings, as read from the system properties.
			props.put("mail.smtp.host", Globals.smtpHost);
			props.put("mail.smtp.port", Globals.smtpPort);
			MimeMessage msg = new MimeMessage(Session.getInstance(props));
			// From is set only when it is non-blank.
			if (from != null && from.trim().length() > 0) msg.setFrom(new InternetAddress(from));
			// A malformed address list or a failed send throws. Every exception is logged and
			// turns into false.
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			if (cc != null && cc.trim().length() > 0) msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
			msg.setSubject(subject);
			msg.setText(body);
			Transport.send(msg);
			return true;
		} catch (Exception e) {
			System.err.println("ETS_Mail: the message to " + to + " was not sent:  " + e);
			return false;
		}
	}
}
