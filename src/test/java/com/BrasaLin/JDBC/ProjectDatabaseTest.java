package com.BrasaLin.JDBC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.Table_Abstract;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;

import org.junit.Test;

public class ProjectDatabaseTest
{
	@Test
	public void writesATableAndReadsItBack() throws Exception
	{
		File project = Files.createTempDirectory("project").toFile();
		DatabaseConnection db = new DriverTableSource(false, new File(project, "shots").getPath());
		db.executeUpdate("CREATE TABLE SHOTS (ID INT, ELEV DOUBLE, LINE VARCHAR(20))");
		try (PreparedStatement st = db.getConnection().prepareStatement("INSERT INTO SHOTS VALUES (?, ?, ?)"))
		{
			for (int i = 1; i <= 2; i++)
			{
				st.setInt(1, i);
				st.setDouble(2, 100.5 * i);
				st.setString(3, "L" + i);
				st.executeUpdate();
			}
		}
		db.getConnection().commit();
		db.close();
		assertTrue(new File(project, "shots.mv.db").isFile());

		db = new DriverTableSource(false, new File(project, "shots").getPath());
		Table_Abstract t = db.query("SHOTS", "SELECT ID, ELEV, LINE FROM SHOTS ORDER BY ID", 0);
		db.close();
		assertEquals(2, t.row_count());
		assertEquals(3, t.column_count());
		assertEquals(2, t.getInt(1, 0));
		assertEquals(201.0, t.getDouble(1, 1), 0.0);
		assertEquals("L2", t.getString(1, 2));
	}
}
