import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
* Runs SQL on the connection of the JDBCAdapter.  Each query gets a Statement of its own,
* so that a caller may keep one result open while it runs another.  Each ? of the SQL takes
* the next of the values.
*/
public class RunSQL
{
	/**
	 * The statement closes itself when the caller closes the returned result, so every caller must
	 * close it. On an SQL error the statement is closed here and null is returned.
	 */
	public static ResultSet runQuery(String sql, String... values) {
		PreparedStatement stmt = null;
		try {
			stmt = prepare(sql, values);
			stmt.closeOnCompletion();
			return stmt.executeQuery();
		} catch (SQLException e) {
			System.err.println("RunSQL.runQuery error:  " + e + "\n\twhile running:  " + sql);
			close(stmt);
			return null;
		}
	}

	/**
	 * The statement is closed whether the update succeeds or fails. An SQL error is printed and
	 * gives false.
	 */
	public static boolean runUpdate(String sql, String... values) {
		PreparedStatement stmt = null;
		try {
			stmt = prepare(sql, values);
			stmt.executeUpdate();
			return true;
		} catch (SQLException e) {
			System.err.println("RunSQL.runUpdate error:  " + e + "\n\twhile running:  " + sql);
			return false;
		} finally {
			close(stmt);
		}
	}

	private static PreparedStatement prepare(String sql, String[] values) throws SQLException {
		PreparedStatement stmt = JDBCAdapter.connection.prepareStatement(sql);
		// setString counts parameters from 1, so values[0] fills the first ? and values[1] the
		// second.
		for (int i = 0; i < values.length; i++) stmt.setString(i + 1, values[i]);
		return stmt;
	}

	private static void close(Statement stmt) {
		try { if (stmt != null) stmt.close(); } catch (SQLException e) { }
	}
}
