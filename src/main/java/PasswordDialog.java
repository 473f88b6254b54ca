/*
 * Asks for a login and password before the main window opens. When they match an active row of
 * USERS, it fills the session fields of Globals and logs the login. The typed password is not
 * sent: cryptPwd hashes it, and the hash is part of the query. OK and Enter in the password field
 * run the same check; a failure keeps the dialog open with a message and an empty password field.
 */
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
* The login dialog shown before the main window.  OK accepts an active user of USERS
* whose password matches; Cancel ends the program.
*/
public class PasswordDialog extends Dialog
{
	public PasswordDialog(Frame parent, boolean modal)
	{
		super(parent, "Username/Password", modal);
		// Absolute positions: every control is placed with setBounds.
		setLayout(null);
		setSize(346,200);
		setLocation(Globals.FRAME_x, Globals.FRAME_y);
		loginLabel.setText("Login:");
		loginLabel.setFont(new Font("Dialog", Font.BOLD, 14));
		add(loginLabel);
		loginLabel.setBounds(10, 38, 85, 22);
		passwordLabel.setText("Password:");
		passwordLabel.setFont(new Font("Dialog", Font.BOLD, 14));
		add(passwordLabel);
		passwordLabel.setBounds(10, 80, 90, 22);
		add(loginTextField);
		loginTextField.setBounds(110, 35, 150, 28);
		loginTextField.setFont(new Font("Dialog", Font.PLAIN, 14));
		loginTextField.setBackground(Color.white);
		add(passTextField);
		passTextField.setBounds(110, 77, 150, 28);
		passTextField.setFont(new Font("Dialog", Font.PLAIN, 14));
		add(Message);
		Message.setFont(new Font("Dialog", Font.PLAIN, 14));
		Message.setBounds(15, 165, 316, 25);
		okButtonJ.setText("OK");
		okButtonJ.setFont(new Font("Dialog", Font.BOLD, 14));
		add(okButtonJ);
		okButtonJ.setBounds(76, 120, 65, 34);
		CancelButton.setText("Cancel");
		CancelButton.setFont(new Font("Dialog", Font.BOLD, 14));
		add(CancelButton);
		CancelButton.setBounds(157, 120, 100, 34);

		SymAction lSymAction = new SymAction();
		okButtonJ.addActionListener(lSymAction);
		CancelButton.addActionListener(lSymAction);
		// Pressing Enter in the password field fires an action event, which is handled like OK.
		passTextField.addActionListener(lSymAction);
	}

	Label loginLabel = new Label();
	Label passwordLabel = new Label();
	JTextField loginTextField = new JTextField();
	JPasswordField passTextField = new JPasswordField();
	JLabel Message = new JLabel();
	JButton okButtonJ = new JButton();
	JButton CancelButton = new JButton();

	// One-way: the hex SHA-256 of the password.
	public static String cryptPwd(String pwd)
	{
		try {
			StringBuffer hex = new StringBuffer();
			// Each digest byte becomes two lower-case hex digits, negative bytes included (-1
			// gives ff), so the result is always 64 characters.
			for (byte b : MessageDigest.getInstance("SHA-256").digest(pwd.getBytes("UTF-8")))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	// Checks the login and sets the session values of Globals from USERS and USER_UPDATE_PRIVS.
	boolean checkLogin(String login, String pwd)
	{
		try {
			// Quotes in the login are doubled so the login stays inside its SQL string literal; a
			// user matches only when TERMINATIONDATE is null or still in the future.
			ResultSet rs = RunSQL.runQuery("SELECT USER_TYPE, BMRBNUM_BASE, BMRBNUM_MAX FROM USERS WHERE LOGIN = '"
				+ login.replace("'", "''") + "' AND PWD = '" + cryptPwd(pwd)
				+ "' AND (TERMINATIONDATE IS NULL OR CURRENT_DATE < TERMINATIONDATE)");
			if (!rs.next()) { rs.close(); return false; }
			String user_type = rs.getString("USER_TYPE");
			Globals.Login = login;
			Globals.Admin_user = "Admin".equals(user_type);
			Globals.bmrbnum_Base = rs.getInt("BMRBNUM_BASE");
			Globals.bmrbnum_Max = rs.getInt("BMRBNUM_MAX");
			rs.close();
			ResultSet privs = RunSQL.runQuery("SELECT * FROM USER_UPDATE_PRIVS WHERE USER_TYPE = '"
				+ (user_type == null ? "" : user_type.replace("'", "''")) + "'");
			boolean found = privs.next();
			// Sets every public field of Globals whose name starts with upriv_ from the column
			// named after that prefix, for example upriv_COMMENTS from COMMENTS. A field is true
			// only for Y, and all are false when the user type has no row.
			for (Field f : Globals.class.getFields())
				if (f.getName().startsWith("upriv_"))
					f.setBoolean(null, found && "Y".equals(privs.getString(f.getName().substring(6))));
			privs.close();
		} catch (Exception e) {
			System.err.println("PasswordDialog.checkLogin error:  " + e);
			return false;
		}
		// Reached only after a successful check; the log row carries -1 as its entry number and
		// status level.
		JDBCAdapter.do_log(-1, "LOGGED IN", "NA", -1, login, new java.sql.Timestamp(System.currentTimeMillis()).toString());
		return true;
	}

	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			Object object = event.getSource();
			if (object == okButtonJ || object == passTextField)
				okButtonJ_actionPerformed(event);
			else if (object == CancelButton)
				CancelButton_actionPerformed(event);
		}
	}

	void okButtonJ_actionPerformed(java.awt.event.ActionEvent event)
	{
		if (checkLogin(loginTextField.getText(), new String(passTextField.getPassword()))) {
			setVisible(false);
			dispose();
		} else {
			Message.setText("Login or password not valid.  Please retry.");
			// Only the password is cleared, so the login text stays for the retry.
			passTextField.setText("");
		}
	}

	void CancelButton_actionPerformed(java.awt.event.ActionEvent event)
	{
		System.exit(0);
	}
}
