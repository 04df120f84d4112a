package cyranex.myihome.hsql;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The server's HSQLDB database, kept in the library folder; it holds the photo data.
 *
 */
public class HSQLDB {
	private static Log log = LogFactory.getLog(HSQLDB.class);
	private static String url = null;

	/**
	 * Opens (or creates) the database in the given library folder.
	 */
	public static synchronized void start(String libraryPath) throws Exception {
		Class.forName("org.hsqldb.jdbcDriver");
		url = "jdbc:hsqldb:file:" + libraryPath + File.separator + "db" + File.separator + "myihome";
		Connection con = getConnection();
		try {
			Statement st = con.createStatement();
			try {
				st.execute("CREATE CACHED TABLE photo (id BIGINT PRIMARY KEY, path VARCHAR(1024), lastmodified BIGINT)");
			} catch (SQLException e) {
				// the table is there already
			}
			st.close();
		} finally {
			con.close();
		}
		if (log.isInfoEnabled()) {
			log.info("[start()] " + url);
		}
	}

	public static synchronized Connection getConnection() throws SQLException {
		if (url == null)
			throw new SQLException("HSQLDB not started");
		return DriverManager.getConnection(url, "sa", "");
	}

	public static synchronized void shutdown() throws SQLException {
		if (url == null)
			return;
		Connection con = getConnection();
		try {
			con.createStatement().execute("SHUTDOWN");
		} finally {
			con.close();
			url = null;
		}
	}
}
