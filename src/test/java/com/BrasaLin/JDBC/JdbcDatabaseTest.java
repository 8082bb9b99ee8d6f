package com.BrasaLin.JDBC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;

import java.io.File;
import java.nio.file.Files;
import java.sql.Types;

import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;

public class JdbcDatabaseTest
{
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
}
