package com.BrasaLin.JDBC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.BrasaLin.KeptState;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

import java.io.File;
import java.nio.file.Files;
import java.sql.Types;

import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Rule;
import org.junit.Test;

public class JdbcDatabaseTest
{
	@Rule
	public KeptState kept = new KeptState();

	static DatabaseConnection database() throws Exception
	{
		File project = Files.createTempDirectory("jdbc").toFile();
		return new DriverTableSource(false, new File(project, "project").getPath());
	}

	/** A query's columns become table columns of the kind their SQL type maps to, filled row by row. */
	@Test
	public void aQueryFillsATableWithTheColumnsItsSqlTypesMapTo() throws Exception
	{
		DatabaseConnection db = database();
		db.executeUpdate("CREATE TABLE R (N BIGINT, S SMALLINT, V REAL, D DOUBLE, B BOOLEAN, T VARCHAR(8))");
		db.executeUpdate("INSERT INTO R VALUES (7, 3, 1.5, 2.25, TRUE, 'a'), (3000000000, 4, 2.5, 3.25, FALSE, 'b'), (9000000000, 5, 3.5, 4.25, TRUE, 'c')");
		Table_Abstract t = db.query("RECEIVERS", "SELECT * FROM R ORDER BY N", 2);
		db.close();

		assertEquals("RECEIVERS", t.name());
		assertEquals(2, t.row_count());
		DataType[] kinds = { DataType.Long, DataType.Short, DataType.Float, DataType.Double, DataType.Bool, DataType.Text };
		for (int c = 0; c < kinds.length; c++)
			assertEquals(kinds[c], t.column_type(c));
		assertEquals(3000000000L, t.getLong(1, 0));
		assertEquals(4, t.getInt(1, 1));
		assertEquals(2.5f, t.getFloat(1, 2), 0f);
		assertEquals(3.25, t.getDouble(1, 3), 0.0);
		assertFalse(t.getBool(1, 4));
		assertEquals("b", t.getString(1, 5));
	}

	/** Without auto-commit each update is committed: another connection to the file sees it at once. */
	@Test
	public void updatesAreCommittedAndFailedOnesThrow() throws Exception
	{
		File project = Files.createTempDirectory("jdbc").toFile();
		String path = new File(project, "project").getPath();
		DatabaseConnection db = new DriverTableSource(false, path);
		db.executeUpdate("CREATE TABLE S (ID INT, ELEV DOUBLE)");
		assertEquals(1, db.executeUpdate("INSERT INTO S VALUES (1, 10.0)"));
		DatabaseConnection other = new DriverTableSource(true, path);
		assertEquals(1, other.query("S", "SELECT * FROM S", 0).row_count());

		db.updateDoubleWhere("S", "ELEV", 1, Double.NaN);
		assertEquals(10.0, other.query("S", "SELECT ELEV FROM S", 0).getDouble(0, 0), 0.0);
		try
		{
			db.executeUpdate("INSERT INTO MISSING VALUES (1)");
			fail();
		}
		catch (Exception expected) {}
		other.close();
		db.close();
		assertFalse(db.isOpen());
	}

	/** An Excel sheet is read whole: a column of numbers and text is a text column, a missing row reads as empty (0). */
	@Test
	public void anExcelSheetWithMixedCellsAndAMissingRowIsReadWhole() throws Exception
	{
		ExcelTableSource db = new ExcelTableSource(false, new File(Files.createTempDirectory("xls").toFile(), "project.xls").getPath());
		Sheet sheet = db.workbook.createSheet("STATIONS");
		sheet.createRow(0).createCell(0).setCellValue("STATION");
		sheet.getRow(0).createCell(1).setCellValue("ELEV");
		sheet.createRow(1).createCell(0).setCellValue(101);
		sheet.getRow(1).createCell(1).setCellValue(12.5);
		sheet.createRow(3).createCell(0).setCellValue("A7");
		Table_Abstract t = db.query("STATIONS", null, 0);

		assertEquals(3, t.row_count());
		assertEquals("101", t.getString(0, 0));
		assertEquals("A7", t.getString(2, 0));
		assertEquals(12.5, t.getDouble(0, 1), 0.0);
		assertEquals(0.0, t.getDouble(1, 0), 0.0);
	}

	/** Each table kind has its SQL type and back; REAL comes back as Float, others as text. */
	@Test
	public void tableKindsMapToSqlTypesAndBack() throws Exception
	{
		for (DataType kind : new DataType[] { DataType.Bool, DataType.Short, DataType.Int, DataType.Long, DataType.Float, DataType.Double, DataType.Text })
			assertEquals(kind, TableExporter.fromSqlType(TableExporter.toSqlType(kind)));
		assertEquals(DataType.Float, TableExporter.fromSqlType(Types.REAL));
		assertEquals(DataType.Text, TableExporter.fromSqlType(Types.DATE));
		try
		{
			TableExporter.toSqlType(null);
			fail();
		}
		catch (Exception expected) {}
		assertNull(TableExporter.createHandler(null, false, "x"));
	}

	/** A real column's finite values are written with the real-number update, not the one for values that are no good. */
	@Test
	public void aRealColumnIsWrittenWithItsValues() throws Exception
	{
		// the hidden column query, id suffix and update formats: real values are set, no-good ones set NULL
		String[] s = kept.table(JdbcDatabase.class, "strings");
		s[26] = "SELECT * FROM ";
		s[37] = "_ID";
		s[20] = "UPDATE %s SET %s = ";
		s[29] = "%s WHERE %s = %d";
		s[2] = "NULL WHERE %2$s = %3$d";
		DatabaseConnection db = database();
		db.executeUpdate("CREATE TABLE T (T_ID INT, V DOUBLE)");
		db.executeUpdate("INSERT INTO T VALUES (1, 0), (2, 0)");
		Table_Memory t = new Table_Memory();
		t.setName("T");
		t.column_append("T_ID", DataType.Int);
		t.column_append("V", DataType.Double);
		for (int r = 0; r < 2; r++)
		{
			t.row_increment();
			t.putInt(r, 0, r + 1);
			t.putDouble(r, 1, 2.5 * (r + 1));
		}
		db.updateColumnValues(t, "V");
		Table_Abstract back = db.query("T", "SELECT V FROM T ORDER BY T_ID", 0);
		db.close();
		assertEquals(2.5, back.getDouble(0, 0), 0.0);
		assertEquals(5.0, back.getDouble(1, 0), 0.0);
	}
}
