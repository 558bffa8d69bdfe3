/*
 * Checks the row counter kept by HsqlTrigger. It creates a file-backed HSQLDB database in a fresh
 * temporary directory and attaches the trigger to inserts and deletes on one table. It then
 * compares the counter after three inserts and one delete. The counter is static, so it is set to
 * zero before any row changes.
 */
package com.selsavia.newprod.persistence;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.junit.Test;

/**
 * HsqlTrigger as HSQLDB fires it on a detail table (QUEUE 0: in the statement's thread): inserted
 * rows count up, deleted rows down.
 */
public class HsqlTriggerTest {

	@Test
	public void countsInsertedMinusDeletedRows() throws Exception {
		File dir = Files.createTempDirectory("hsqltrigger").toFile();
		Class.forName("org.hsqldb.jdbcDriver");
		Connection c = DriverManager.getConnection("jdbc:hsqldb:file:" + new File(dir, "db").getPath(), "sa", "");
		try {
			Statement st = c.createStatement();
			st.execute("CREATE TABLE DETAIL (ID INTEGER)");
			st.execute("CREATE TRIGGER DETAIL_INS AFTER INSERT ON DETAIL FOR EACH ROW QUEUE 0 CALL \"" + HsqlTrigger.class.getName() + "\"");
			st.execute("CREATE TRIGGER DETAIL_DEL AFTER DELETE ON DETAIL FOR EACH ROW QUEUE 0 CALL \"" + HsqlTrigger.class.getName() + "\"");
			// Resetting here, after the triggers exist and before the first insert, keeps counts
			// left by other tests out of the result.
			HsqlTrigger.setCountDetails(0);
			PreparedStatement ins = c.prepareStatement("INSERT INTO DETAIL VALUES (?)");
			for (int i = 1; i <= 3; i++) {
				ins.setInt(1, i);
				ins.executeUpdate();
			}
			PreparedStatement del = c.prepareStatement("DELETE FROM DETAIL WHERE ID = ?");
			del.setInt(1, 2);
			del.executeUpdate();
			// Three inserts minus one delete: 3 - 1 = 2.
			assertEquals(2, HsqlTrigger.countDetails());
			// SHUTDOWN closes the database files while the connection is still open; the finally
			// block only closes the connection.
			st.execute("SHUTDOWN");
		} finally {
			c.close();
		}
	}
}
