/*
 * Starts HSQLDB on a fresh temporary library folder, adds one photo row and shuts it down. It then
 * restarts HSQLDB on the same folder and reads the row back, which shows that rows stay in the db
 * folder on disk between a shutdown and the next start.
 */
package cyranex.myihome.hsql;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

public class HSQLDBTest {

	@Test
	public void photoTableKeepsItsRowsAcrossRestarts() throws Exception {
		String library = Files.createTempDirectory("library").toString();
		HSQLDB.start(library);
		Connection con = HSQLDB.getConnection();
		con.createStatement().executeUpdate("INSERT INTO photo (id, path, lastmodified) VALUES (7, '/a.jpg', 1)");
		con.close();
		HSQLDB.shutdown();
		// After shutdown, getConnection must throw an SQLException.
		try {
			HSQLDB.getConnection();
			fail("connection after shutdown");
		} catch (java.sql.SQLException e) {
		}
		assertTrue(new File(library, "db").isDirectory());

		HSQLDB.start(library);
		con = HSQLDB.getConnection();
		ResultSet rs = con.createStatement().executeQuery("SELECT path FROM photo WHERE id = 7");
		assertTrue(rs.next());
		assertEquals("/a.jpg", rs.getString(1));
		con.close();
		HSQLDB.shutdown();
	}
}
