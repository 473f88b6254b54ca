import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
* What the tests share: the program's own connection (the JDBCAdapter) on a database made anew
* from the schema before each test, session values as after a login, and answers to option dialogs.
*/
abstract class EtsTestBase
{
	static JDBCAdapter dataBase;

	@BeforeEach
	void newDatabase() throws Exception
	{
		// Closes the previous test's connection before a new JDBCAdapter replaces the static one.
		if (JDBCAdapter.connection != null) JDBCAdapter.connection.close();
		dataBase = new JDBCAdapter(Globals.dbURL, Globals.dbDriver, Globals.dbUser, Globals.dbPassword);
		// DROP SCHEMA ... CASCADE removes every table, view and sequence, so each test starts from
		// the schema file alone.
		sql("DROP SCHEMA public CASCADE; CREATE SCHEMA public; " + Files.readString(Path.of("src/main/resources/ets-schema.sql")));
		Globals.Active_Filter = ETS.allEntries;
		login("admin", "Admin");
	}

	@AfterEach
	void closeWindows() throws Exception
	{
		// on the event thread: a dispose from this thread can wait forever on an event that the
		// event thread drops while it disposes the same window (a dialog's shared owner frame)
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	// Sets the session as PasswordDialog does after a login of that user, made here with that type.
	static void login(String login, String userType) throws Exception
	{
		// ON CONFLICT keeps a second login of the same user from failing on LOGIN. The password is
		// stored as cryptPwd makes it, so checkLogin accepts secret1.
		sql("INSERT INTO USERS (LOGIN, PWD, USER_TYPE, FIRSTNAME, LASTNAME, EMAIL, BMRBNUM_BASE, BMRBNUM_MAX) VALUES ('"
			+ login + "', '" + PasswordDialog.cryptPwd("secret1") + "', '" + userType + "', 'Ann', 'Smith', '" + login + "@bmrb.test', 4000, 4999)"
			+ " ON CONFLICT (LOGIN) DO NOTHING");
		if (!new PasswordDialog(null, false).checkLogin(login, "secret1")) throw new IllegalStateException("login " + login);
	}

	static void sql(String sql) throws Exception
	{
		Statement st = JDBCAdapter.connection.createStatement();
		st.execute(sql);
		st.close();
	}

	// The first column of the first row of a query, as text; null when there is no row.
	static String value(String query) throws Exception
	{
		ResultSet rs = RunSQL.runQuery(query);
		// A null result from runQuery after an SQL error throws NullPointerException here.
		String value = rs.next() ? rs.getString(1) : null;
		rs.close();
		return value;
	}

	// The last shown window of that class.
	static <T extends Window> T window(Class<T> type)
	{
		// Later windows replace earlier matches, so the last showing one wins. The result is null
		// when none shows.
		T found = null;
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing()) found = type.cast(w);
		return found;
	}

	/**
	* Answers the next option dialogs in turn, from another thread: a String is typed into an input
	* dialog (or chosen from its list), an Integer is the option pressed, anything else presses OK.
	* Returns the messages of the dialogs answered.
	*/
	static List<String> answer(Object... answers)
	{
		// Synchronized because the answering thread adds messages while the test thread reads
		// them.
		List<String> messages = Collections.synchronizedList(new ArrayList<String>());
		Thread answering = new Thread(() -> {
			for (Object answer : answers) {
				JOptionPane pane = null;
				// Waits up to 2400 × 25 ms = 60 s for a dialog. If none shows, the remaining
				// answers are dropped.
				for (int i = 0; i < 2400 && pane == null; i++) {
					pane = showingPane();
					if (pane == null) sleep(25);
				}
				if (pane == null) return;
				sleep(250);  // let the caller's modal loop start: a dialog hidden before it does never returns
				messages.add(String.valueOf(pane.getMessage()));
				JOptionPane shown = pane;
				// Runs on the event thread. The input value is set before setValue, since setValue
				// closes the dialog and the caller then reads the input.
				SwingUtilities.invokeLater(() -> {
					if (answer instanceof String) shown.setInputValue(answer);
					shown.setValue(answer instanceof Integer ? answer : Integer.valueOf(JOptionPane.OK_OPTION));
				});
				while (shown.isShowing()) sleep(25);
			}
		});
		// A daemon thread, so one still waiting for a dialog never keeps the JVM alive.
		answering.setDaemon(true);
		answering.start();
		return messages;
	}

	private static JOptionPane showingPane()
	{
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing()) {
				JOptionPane pane = find(((JDialog) w).getContentPane());
				if (pane != null) return pane;
			}
		return null;
	}

	private static JOptionPane find(Container c)
	{
		if (c instanceof JOptionPane) return (JOptionPane) c;
		for (Component child : c.getComponents())
			if (child instanceof Container && find((Container) child) != null) return find((Container) child);
		return null;
	}

	static void sleep(long ms)
	{
		try { Thread.sleep(ms); } catch (InterruptedException e) { }
	}
}
