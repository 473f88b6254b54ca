import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
* Runs SQL on the connection of the JDBCAdapter.  Each query gets a Statement of its own,
* so that a caller may keep one result open while it runs another.
*/
public class RunSQL
{
	public static ResultSet runQuery(String sql) {
		try {
			Statement stmt = JDBCAdapter.connection.createStatement();
			stmt.closeOnCompletion();
			return stmt.executeQuery(sql);
		} catch (SQLException e) {
			System.err.println("RunSQL.runQuery error:  " + e + "\n\twhile running:  " + sql);
			return null;
		}
	}

	public static boolean runUpdate(String sql) {
		try {
			Statement stmt = JDBCAdapter.connection.createStatement();
			stmt.executeUpdate(sql);
			stmt.close();
			return true;
		} catch (SQLException e) {
			System.err.println("RunSQL.runUpdate error:  " + e + "\n\twhile running:  " + sql);
			return false;
		}
	}
}
