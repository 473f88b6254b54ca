/*
 * Reads and writes rows of the USERS table by building SQL text and handing it to RunSQL. Each
 * login has its single quotes doubled so that it stays inside the SQL string literal.
 */
import java.sql.ResultSet;

/**
* The ETS users, kept in the USERS table.
*/
public class Users
{
	public static ResultSet get_user_data(String login) {
		// A login such as O'Neil goes in as 'O''Neil'. The result set closes its statement when it
		// is closed, and is null after an SQL error.
		return RunSQL.runQuery("SELECT * FROM USERS WHERE LOGIN = '" + login.replace("'", "''") + "'");
	}

	// values: the 13 columns in the order NewUser.Insert_NewUser lists them.
	public static boolean create_new_user(String values) {
		return RunSQL.runUpdate("INSERT INTO USERS (LASTNAME, FIRSTNAME, EMAIL, HPHONE, WPHONE, ADDRESS, LOGIN, PWD, "
			+ "STARTDATE, TERMINATIONDATE, USER_TYPE, BMRBNUM_BASE, BMRBNUM_MAX) VALUES (" + values + ")");
	}

	public static boolean update_old_user(String setClause, String login) {
		return RunSQL.runUpdate("UPDATE USERS SET " + setClause + " WHERE LOGIN = '" + login.replace("'", "''") + "'");
	}

	// 0 for an active Admin, -1 otherwise.
	public static int check_login(String login) {
		try {
			// Only a login whose USER_TYPE is Admin and whose TERMINATIONDATE is unset or later
			// than today counts.
			ResultSet rs = RunSQL.runQuery("SELECT COUNT(*) FROM USERS WHERE LOGIN = '" + login.replace("'", "''")
				+ "' AND USER_TYPE = 'Admin' AND (TERMINATIONDATE IS NULL OR CURRENT_DATE < TERMINATIONDATE)");
			// When runQuery returned null after an SQL error, this line throws and the catch
			// answers -1.
			rs.next();
			int count = rs.getInt(1);
			rs.close();
			return count > 0 ? 0 : -1;
		} catch (Exception e) {
			System.err.println("Users.check_login error:  " + e);
			return -1;
		}
	}
}
