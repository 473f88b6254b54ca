/*
 * Tests logging in, adding users, editing users and changing passwords by driving PasswordDialog,
 * NewUser and UpdatePasswordDialog as a user would. Results are checked in USERS, LOGTABLE and the
 * Globals fields set after a login. addUser writes a row directly with the password hashed by
 * PasswordDialog.cryptPwd, so stored hashes can be compared with typed passwords. logIn fills and
 * submits a dialog. A dialog that is no longer showing means the login was accepted; one still
 * showing means it was refused.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The users: log in, new user, edit user and change password, through the program's own windows. */
class UsersTest extends EtsTestBase
{
	/**
	 * The same message is expected for a wrong password, an unknown login and a terminated user.
	 */
	static final String REFUSED = "Login or password not valid.  Please retry.";

	static void addUser(String login, String type, String termination) throws Exception
	{
		// The termination value is inserted as raw SQL, so callers pass "NULL" for an active user
		// or an expression such as "CURRENT_DATE - 1" for a terminated one. Every added user gets
		// the same password and the 5000–5999 number range.
		sql("INSERT INTO USERS (LOGIN, PWD, USER_TYPE, LASTNAME, EMAIL, BMRBNUM_BASE, BMRBNUM_MAX, TERMINATIONDATE) VALUES ('"
			+ login + "', '" + PasswordDialog.cryptPwd("secret1") + "', '" + type + "', 'Smith', 'a@x.org', 5000, 5999, " + termination + ")");
	}

	// The login dialog as ETS.main shows it, filled in and OK pressed.
	static PasswordDialog logIn(String login, String pwd)
	{
		// Non-modal, so setVisible returns and the test can fill in the fields.
		PasswordDialog dialog = new PasswordDialog(null, false);
		dialog.setVisible(true);
		dialog.loginTextField.setText(login);
		dialog.passTextField.setText(pwd);
		dialog.okButtonJ.doClick();
		return dialog;
	}

	static String logins(String login) throws Exception
	{
		// The login is a LIKE pattern, so "%" counts the logins of all users.
		return value("SELECT COUNT(*) FROM LOGTABLE WHERE DEPNUM = -1 AND ACTDESC = 'LOGGED IN' AND LOGIN LIKE '" + login + "'");
	}

	@Test
	void logInThroughTheDialog() throws Exception
	{
		addUser("ann", "Annotator 2", "NULL");
		addUser("old", "Admin", "CURRENT_DATE - 1");
		PasswordDialog dialog = logIn("ann", "secret1");
		assertFalse(dialog.isShowing());
		assertEquals("ann", Globals.Login);
		// An Annotator 2 is not an admin, and the number range is read from the user's row.
		assertFalse(Globals.Admin_user);
		assertEquals(5000, Globals.bmrbnum_Base);
		assertEquals(5999, Globals.bmrbnum_Max);
		// Annotator 2 in USER_UPDATE_PRIVS: BMRBNUM N, PROCESSED_BY Y, SUBMISSION_DATE N, RELEASE_DATE N
		assertFalse(Globals.upriv_BMRBNUM);
		assertTrue(Globals.upriv_PROCESSED_BY);
		assertFalse(Globals.upriv_SUBMISSION_DATE);
		assertFalse(Globals.upriv_RELEASE_DATE);
		// RESTART_ID is granted even though it is not among the privileges listed above.
		assertTrue(Globals.upriv_RESTART_ID);
		assertEquals("1", logins("ann"));

		// wrong password, unknown login (with a quote that must not open the query), terminated user
		String[][] refused = {{"ann", "secret2"}, {"x' OR 'a'='a", "secret1"}, {"old", "secret1"}};
		for (String[] r : refused) {
			dialog = logIn(r[0], r[1]);
			assertTrue(dialog.isShowing(), r[0]);
			assertEquals(REFUSED, dialog.Message.getText());
			// The password field is cleared after each refusal, and Globals.Login keeps the last
			// accepted user.
			assertEquals("", new String(dialog.passTextField.getPassword()));
			assertEquals("ann", Globals.Login);
		}
		// The three refusals add no rows.
		assertEquals("2", logins("%")); // admin's (by the test base) and ann's
	}

	@Test
	void newUserFromTheMenu() throws Exception
	{
		new ETS(dataBase).newUserItem.doClick();
		NewUser form = window(NewUser.class);
		form.loginname.setText("bob");
		form.PWD.setText("bobpass");
		form.PWD2.setText("bobpass");
		form.UserType.setSelectedItem("Annotator 1");
		form.LASTNAME.setText("O'Brien");
		form.EMAIL.setText("bob@x.org");
		form.STARTDATE.setText("03/15/24");
		form.PWD2.setText("bobpas");
		form.Save.doClick();
		// With mismatched passwords nothing is inserted.
		assertEquals("Passwords do not match.", form.Message.getText());
		assertNull(value("SELECT LOGIN FROM USERS WHERE LOGIN = 'bob'"));
		form.PWD2.setText("bobpass");
		form.Save.doClick();
		assertEquals("Successfully Saved.", form.Message.getText());
		// The MM/DD/YY start date is stored as a date. An Annotator 1 gets the 4000–4999 range and
		// no termination date.
		assertEquals("O'Brien|bob@x.org|Annotator 1|2024-03-15|4000|4999|true", value("SELECT LASTNAME||'|'||EMAIL||'|'||USER_TYPE"
			+ "||'|'||STARTDATE||'|'||BMRBNUM_BASE||'|'||BMRBNUM_MAX||'|'||(TERMINATIONDATE IS NULL)::text FROM USERS WHERE LOGIN = 'bob'"));
		// an empty termination date leaves the user active: he logs in
		assertFalse(logIn("bob", "bobpass").isShowing());
		assertEquals("bob", Globals.Login);
		assertFalse(Globals.upriv_BMRBNUM);
		assertTrue(Globals.upriv_SUBMISSION_DATE);

		// a non-Admin may not add users; an empty login or password is refused first
		form.loginname.setText("carl");
		form.Save.doClick();
		// After bob's login the acting user is a non-admin, so the same form refuses to save.
		assertEquals("Sorry, you do not have authority to add new user. Please see the adminstrator.", form.Message.getText());
		login("admin", "Admin");
		form.PWD.setText("");
		form.Save.doClick();
		// The empty-field check comes before the duplicate check: this fails with the password
		// empty, and then with the login empty.
		assertEquals("Please fill in the Login and Password fields.", form.Message.getText());
		form.PWD.setText("carlpass");
		form.PWD2.setText("carlpass");
		form.loginname.setText("");
		form.Save.doClick();
		assertEquals("Please fill in the Login and Password fields.", form.Message.getText());
		// a login that is taken
		form.loginname.setText("bob");
		form.Save.doClick();
		// A taken login is refused; the user count stays at two and bob's stored hash is
		// unchanged.
		assertEquals("Error. New User Not Inserted.", form.Message.getText());
		assertEquals("2", value("SELECT COUNT(*) FROM USERS"));
		assertEquals(PasswordDialog.cryptPwd("bobpass"), value("SELECT PWD FROM USERS WHERE LOGIN = 'bob'"));
	}

	@Test
	void editUserFromTheMenu() throws Exception
	{
		addUser("ann", "Annotator 2", "NULL");
		ETS main = new ETS(dataBase);
		// The reply queued here is the login that Edit User asks for.
		answer("ann");
		main.editUserItem.doClick();
		NewUser form = window(NewUser.class);
		assertEquals("Smith|a@x.org|Annotator 2", form.LASTNAME.getText() + "|" + form.EMAIL.getText() + "|" + form.UserType.getSelectedItem());
		assertTrue(form.UserType.isEnabled());
		form.LASTNAME.setText("O'Hara");
		form.ADDRESS.setText("Madison");
		form.UserType.setSelectedItem("Annotator 1");
		// A second open form checks that saving one form changes only its own user's row.
		new NewUser("admin"); // another user's form open at the same time
		form.Save.doClick();
		assertEquals("Successfully Updated.", form.Message.getText());
		String row = "SELECT LASTNAME||'|'||ADDRESS||'|'||USER_TYPE||'|'||PWD FROM USERS WHERE LOGIN = ";
		// Editing leaves the stored password hash as it was.
		assertEquals("O'Hara|Madison|Annotator 1|" + PasswordDialog.cryptPwd("secret1"), value(row + "'ann'"));
		assertEquals("Smith|Admin", value("SELECT LASTNAME||'|'||USER_TYPE FROM USERS WHERE LOGIN = 'admin'"));
		assertEquals("1", value("SELECT COUNT(*) FROM USERS WHERE LOGIN = 'ann'"));

		// Reload brings back what is stored
		form.LASTNAME.setText("Other");
		form.ADDRESS.setText("");
		// Clear reloads the stored values and drops the unsaved edits.
		form.Clear.doClick();
		assertEquals("O'Hara|Madison", form.LASTNAME.getText() + "|" + form.ADDRESS.getText());

		// a non-Admin cannot change the user type
		login("ann", "Annotator 1");
		// A non-admin opening a user form has the type selector disabled.
		assertFalse(new NewUser("ann").UserType.isEnabled());
	}

	@Test
	void changePasswordFromTheMenu() throws Exception
	{
		addUser("ann", "Annotator 2", "NULL");
		login("ann", "Annotator 2");
		ETS main = new ETS(dataBase);
		assertTrue(new UpdatePasswordDialog(main, "New password", true).isModal());
		main.passwordItem.doClick();
		UpdatePasswordDialog dialog = window(UpdatePasswordDialog.class);
		// Each row gives the first field, the second field and the expected message: an empty
		// second field, a mismatch, then fewer than six characters.
		String[][] refused = {{"abcdef", "", "Passwords can not be NULL."}, {"abcdef", "abcdeg", "Passwords do not match."},
			{"abc12", "abc12", "Passwords must be at least 6"}};
		for (String[] r : refused) {
			dialog.passTextField.setText(r[0]);
			dialog.pass2TextField.setText(r[1]);
			dialog.okButtonJ.doClick();
			assertEquals(r[2], dialog.Message.getText());
			assertTrue(dialog.isShowing());
		}
		// None of the refused attempts changed the stored hash.
		assertEquals(PasswordDialog.cryptPwd("secret1"), value("SELECT PWD FROM USERS WHERE LOGIN = 'ann'"));
		dialog.passTextField.setText("abc123");
		dialog.pass2TextField.setText("abc123");
		dialog.okButtonJ.doClick();
		assertFalse(dialog.isShowing());
		// The old password is now refused and the new one accepted.
		assertTrue(logIn("ann", "secret1").isShowing());
		assertFalse(logIn("ann", "abc123").isShowing());
		// only the logged-in user's password changed
		assertFalse(logIn("admin", "secret1").isShowing());
	}
}
