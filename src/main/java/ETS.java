/*
 * Starts the entry tracking system in one of two modes once the database connection is open. With
 * command-line arguments it runs one command through Entry or AutoReminders, prints the result and
 * exits with 0 or 1. Without arguments it shows the modal login dialog and then this window. The
 * window shows the rows of Globals.Active_Filter through the shared JDBCAdapter model, sorted by a
 * TableSorter. One SymAction listener handles every menu item: it calls Entry or opens a form,
 * then reloads the table.
 */
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
* ETS, the entry tracking system.  With no arguments: the login, then the main window with
* the ENTRYLOG table.  With arguments: one command of the command line (see usage).
*/
public class ETS extends JFrame
{
	static ETS myTable;
	/**
	 * Copied once, when the class loads, from the filter Globals starts with, so Show All Entries
	 * can bring it back after a query by example has replaced Globals.Active_Filter.
	 */
	static final String allEntries = Globals.Active_Filter;
	static final String usage = "usage: ETS [new [--COLUMN value ...] | update --query --COLUMN value ... --update|--append --COLUMN value ..."
		+ " | find --COLUMN value ... | status BMRBNUM STATUS LEVEL | getstatus BMRBNUM"
		+ " | reminders PROPERTIES_FILE [test] | releasereminders EMAIL]";

	JDBCAdapter dataBase;
	JTable table = new JTable();
	TableSorter sorter;

	public static void main(String[] args)
	{
		JDBCAdapter dataBase = new JDBCAdapter(Globals.dbURL, Globals.dbDriver, Globals.dbUser, Globals.dbPassword);
		// The adapter leaves the static connection null when it could not connect; neither mode
		// can work without it, so both stop here with exit status 1.
		if (JDBCAdapter.connection == null)
			System.exit(1);
		if (args.length > 0) {
			// Command mode has no login dialog, so the operating-system user name becomes
			// Globals.Login for the rest of the program.
			Globals.Login = System.getProperty("user.name");
			boolean ok;
			// Any exception, such as a NumberFormatException from a non-numeric status level,
			// counts as a failed command and ends with the usage text and exit status 1.
			try { ok = runCommand(args); }
			catch (Exception e) { System.err.println(e); ok = false; }
			if (!ok) System.err.println("Command failed.  " + usage);
			System.exit(ok ? 0 : 1);
		}
		// The dialog is modal, so setVisible blocks until OK accepts a login; Cancel exits, so the
		// main window is built only after a successful login.
		new PasswordDialog(new Frame(), true).setVisible(true);
		myTable = new ETS(dataBase);
		myTable.setVisible(true);
	}

	// Runs one command of the command line and prints its result.
	static boolean runCommand(String[] args)
	{
		Entry entry = new Entry();
		// The arguments after the command name. main calls this only with at least one argument,
		// so args[0] exists; for example, status 4711 rel 1 gives rest = {4711, rel, 1}.
		String[] rest = Arrays.copyOfRange(args, 1, args.length);
		String result;
		if (args[0].equals("new") && rest.length == 0)
			result = entry.new_Dep();
		else if (args[0].equals("new"))
			result = entry.new_Dep(rest) + "";
		else if (args[0].equals("update"))
			result = entry.update_Dep(rest) + "";
		else if (args[0].equals("find")) {
			// A single space from find_BMRB_num is taken as no match and turned into null, which
			// is printed and makes the command fail.
			result = entry.find_BMRB_num(rest);
			result = result.equals(" ") ? null : result.trim();
		}
		else if (args[0].equals("status") && rest.length == 3)
			result = entry.change_Entry_Status(rest[0], rest[1], Integer.parseInt(rest[2]), "STATUS CHANGED") + "";
		else if (args[0].equals("getstatus") && rest.length == 1)
			result = entry.get_Entry_Status(rest[0]);
		else if (args[0].equals("reminders") && (rest.length == 1 || rest.length == 2))
			result = new AutoReminders().AutoReminders(rest[0], rest.length == 2 && rest[1].equals("test")) + "";
		else if (args[0].equals("releasereminders") && rest.length == 1)
			result = new AutoReminders().ReleaseReminders(rest[0]) + "";
		else
			return false;
		System.out.println(result);
		// Success means a non-null result that is not the text false; the boolean results of the
		// other commands arrive here, through + "", as true or false.
		return result != null && !result.equals("false");
	}

	public ETS(JDBCAdapter dataBase)
	{
		this.dataBase = dataBase;
		setTitle("ETS - Entry Tracking System - " + Globals.Login);
		// There is no layout manager, so the scroll pane is placed with setBounds and must be
		// resized by hand whenever the window size changes.
		getContentPane().setLayout(null);
		setSize(1000, 620);
		setLocation(0, 0);
		// Closing the window goes through SymWindow to exit(), which closes the database
		// connection before the program ends.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		table.setModel(dataBase);
		sorter = new TableSorter(dataBase);
		table.setRowSorter(sorter);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		JScrollPane tablePane = new JScrollPane(table);
		getContentPane().add(tablePane);
		tablePane.setBounds(0, 0, 985, 550);

		JMenuBar menuBar = new JMenuBar();
		menuBar.add(menu("File", new JMenuItem[] {exitItem}));
		menuBar.add(menu("Entry", new JMenuItem[] {newEntryItem, editEntryItem, copyEntryItem, changeStatusItem,
			assignBmrbItem, deleteEntryItem, qbeItem, showAllItem}));
		menuBar.add(menu("Database", new JMenuItem[] {statisticsItem, rebuildItem, exportItem, importItem, htmlItem,
			contactItem}));
		menuBar.add(menu("Mail", new JMenuItem[] {emailItem}));
		menuBar.add(menu("Users", new JMenuItem[] {newUserItem, editUserItem, passwordItem}));
		menuBar.add(menu("Help", new JMenuItem[] {aboutItem}));
		setJMenuBar(menuBar);
		addWindowListener(new SymWindow());
		reload();
	}

	/**
	 * These fields are written after the constructor but are initialized before its body runs, so
	 * the menus built there get real items.
	 */
	JMenuItem exitItem = new JMenuItem("Exit");
	JMenuItem newEntryItem = new JMenuItem("New Entry");
	JMenuItem editEntryItem = new JMenuItem("Edit Entry");
	JMenuItem copyEntryItem = new JMenuItem("Copy Entry");
	JMenuItem changeStatusItem = new JMenuItem("Change Status");
	JMenuItem assignBmrbItem = new JMenuItem("Assign BMRB Number");
	JMenuItem deleteEntryItem = new JMenuItem("Delete Entry");
	JMenuItem qbeItem = new JMenuItem("Query By Example");
	JMenuItem showAllItem = new JMenuItem("Show All Entries");
	JMenuItem statisticsItem = new JMenuItem("Statistics");
	JMenuItem rebuildItem = new JMenuItem("Rebuild Statistics");
	JMenuItem exportItem = new JMenuItem("Export Tables");
	JMenuItem importItem = new JMenuItem("Import Tables");
	JMenuItem htmlItem = new JMenuItem("Generate HTML Pages");
	JMenuItem contactItem = new JMenuItem("Update Contact Info");
	JMenuItem emailItem = new JMenuItem("Email");
	JMenuItem newUserItem = new JMenuItem("New User");
	JMenuItem editUserItem = new JMenuItem("Edit User");
	JMenuItem passwordItem = new JMenuItem("Change Password");
	JMenuItem aboutItem = new JMenuItem("About");
	SymAction lSymAction = new SymAction();

	private JMenu menu(String name, JMenuItem[] items)
	{
		JMenu menu = new JMenu(name);
		for (JMenuItem item : items) {
			menu.add(item);
			item.addActionListener(lSymAction);
		}
		return menu;
	}

	// Reads the table again from Globals.Active_Filter, with the headers, widths and sort of Globals.
	void reload()
	{
		dataBase.executeQuery(Globals.Active_Filter);
		TableColumnModel cols = table.getColumnModel();
		// The width and header arrays of Globals are indexed by column, so each needs at least as
		// many entries as the query returns columns; the default select list and each array have
		// 26.
		for (int i = 0; i < dataBase.getColumnCount(); i++) {
			TableColumn tc = cols.getColumn(i);
			tc.setMaxWidth(Globals.maxwidth[i]);
			tc.setMinWidth(Globals.minwidth[i]);
			tc.setPreferredWidth(Globals.preferredwidth[i]);
			tc.setHeaderValue(Globals.columnHeaders[i]);
		}
		// Sorts on the first column, which in the default select list is DEPNUM.
		sorter.sortByColumn(0, false);
	}

	public void Execute_QBE(String query)
	{
		Globals.Active_Filter = query;
		reload();
	}

	// The values of the selected row, "" for an empty one; null, after a message, when no row is selected.
	String[] selectedRow()
	{
		if (table.getSelectedRow() < 0) {
			JOptionPane.showMessageDialog(this, "Please select an entry first.");
			return null;
		}
		// The sorter reorders the view, so the selected view row is mapped to its model row before
		// values are read.
		int row = table.convertRowIndexToModel(table.getSelectedRow());
		String[] values = new String[dataBase.getColumnCount()];
		for (int i = 0; i < values.length; i++) {
			Object value = dataBase.getValueAt(row, i);
			values[i] = value == null ? "" : value.toString();
		}
		return values;
	}

	void report(boolean ok, String job)
	{
		JOptionPane.showMessageDialog(this, job + (ok ? " done." : " failed."));
	}

	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			String[] row = null;
			// Only these items act on one row, so only they need a selection; without one,
			// selectedRow has already shown a message and the method returns before the reload.
			if (object == editEntryItem || object == copyEntryItem || object == changeStatusItem
				|| object == assignBmrbItem || object == deleteEntryItem) {
				row = selectedRow();
				if (row == null) return;
			}
			Entry entry = new Entry();
			if (object == exitItem)
				exit();
			else if (object == newEntryItem) {
				// A null deposition number is reported as a failure; otherwise the form gets the
				// same table, model and sorter as this window.
				String depNum = entry.new_Dep();
				if (depNum == null) report(false, "New Entry");
				else {
					DepView form = new DepView(depNum, "ETS New Entry " + depNum);
					form.table = table;
					form.dataBase = dataBase;
					form.sorter = sorter;
					form.setVisible(true);
				}
			}
			else if (object == editEntryItem)
				new DepView(row, "Edit Entry", table, dataBase, sorter).setVisible(true);
			else if (object == copyEntryItem)
				report(entry.copy_Dep(row[0]) != null, "Copy Entry");
			else if (object == changeStatusItem) {
				Object status = JOptionPane.showInputDialog(ETS.this, "New status of DepNum " + row[0], "Change Status",
					JOptionPane.QUESTION_MESSAGE, null, Globals.status_Enum, null);
				String level = JOptionPane.showInputDialog(ETS.this, "Status level", "1");
				// Both dialogs return null on Cancel, and the empty first choice of the status
				// list is rejected too; a level that is not an integer is reported as a failure.
				if (status != null && !status.equals("") && level != null)
					try { report(entry.change_Dep_Status(row[0], status.toString(), Integer.parseInt(level.trim()), "STATUS CHANGED"), "Change Status"); }
					catch (NumberFormatException e) { report(false, "Change Status"); }
			}
			else if (object == assignBmrbItem) {
				String bmrbNum = JOptionPane.showInputDialog(ETS.this, "BMRB number for DepNum " + row[0] + " (blank for the next free one)", "");
				if (bmrbNum != null)
					report(entry.assign_BMRBNum(bmrbNum.trim(), row[0]), "Assign BMRB Number");
			}
			else if (object == deleteEntryItem) {
				// Column 1 is BMRBNUM, read as "" when null, so an entry without one stops here
				// before Integer.parseInt could fail on the empty string.
				if (row[1].equals(""))
					JOptionPane.showMessageDialog(ETS.this, "Only an entry with a BMRB number can be deleted.");
				else if (JOptionPane.showConfirmDialog(ETS.this, "Delete BMRB entry " + row[1] + "?", "Delete Entry",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					report(entry.delete_dep(Integer.parseInt(row[1])), "Delete Entry");
			}
			else if (object == qbeItem)
				new DepView(true).setVisible(true);
			else if (object == showAllItem)
				Globals.Active_Filter = allEntries;
			else if (object == statisticsItem)
				new Statistics().setVisible(true);
			else if (object == rebuildItem)
				report(JDBCAdapter.rebuild_stats(), "Rebuild Statistics");
			else if (object == exportItem || object == importItem) {
				// One folder prompt serves both items; for the import a trailing slash is added
				// when missing, and the folder is passed with the file names of
				// Globals.export_file_names.
				String folder = JOptionPane.showInputDialog(ETS.this, "Folder of the exported tables"
					+ (object == importItem ? " (the import replaces all entries, logs and statistics)" : ""), System.getProperty("user.dir"));
				if (folder != null && object == exportItem)
					report(dataBase.exportTable(folder), "Export Tables");
				else if (folder != null)
					report(dataBase.importTable(folder.endsWith("/") ? folder : folder + "/", Globals.export_file_names), "Import Tables");
			}
			else if (object == htmlItem)
				new ExtractHTML();
			else if (object == contactItem) {
				// Unlike the row items, this one works without a selection and then passes an
				// empty BMRB number; column 1 of the model is BMRBNUM.
				int selected = table.getSelectedRow();
				Object bmrbNum = selected < 0 ? null : table.getModel().getValueAt(table.convertRowIndexToModel(selected), 1);
				new UpdateContactInfo(bmrbNum == null ? "" : bmrbNum.toString()).setVisible(true);
			}
			else if (object == emailItem)
				new Email_Editor("ETS Email Editor").setVisible(true);
			else if (object == newUserItem)
				new NewUser().setVisible(true);
			else if (object == editUserItem) {
				String login = JOptionPane.showInputDialog(ETS.this, "Login of the user", Globals.Login);
				if (login != null)
					new NewUser(login).setVisible(true);
			}
			else if (object == passwordItem)
				new UpdatePasswordDialog(ETS.this).setVisible(true);
			else if (object == aboutItem)
				JOptionPane.showMessageDialog(ETS.this, "ETS, the entry tracking system of the BMRB\nCompiled:  " + AboutETS.compileTime,
					"About ETS", JOptionPane.INFORMATION_MESSAGE);
			// Every action that gets this far ends with a reload, so the filter set by Show All
			// Entries takes effect here; exit never reaches this line because System.exit does not
			// return.
			reload();
		}
	}

	void exit()
	{
		// A failure to close is only printed; the program still ends with status 0.
		try { JDBCAdapter.close(); }
		catch (Exception e) { System.err.println(e); }
		System.exit(0);
	}

	class SymWindow extends java.awt.event.WindowAdapter
	{
		public void windowClosing(java.awt.event.WindowEvent event)
		{
			exit();
		}
	}
}
