package com.BrasaLin.Refraction;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.KeptState;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;

public class ColumnLoaderTest
{
	@Rule
	public KeptState kept = new KeptState();

	/** A fixed-column text file gives each station (right-aligned in its field) its value by station number; unlisted
	 * stations get -9999. */
	@Test
	public void eachStationTakesItsValueFromTheFile() throws Exception
	{
		File file = Files.createTempFile("column", ".txt").toFile();
		Files.write(file.toPath(), Arrays.asList(
			String.format("%12s%8d%5s%10.2f", "", 202, "", 1.25),
			String.format("%12s%8d%5s%10.2f", "", 201, "", -0.5)));
		Table_Abstract receivers = new Table_Memory();
		receivers.column_append("s3", DataType.Int);
		for (int i = 0; i < 3; i++)
		{
			receivers.row_increment();
			receivers.putInt(i, 0, 201 + i);
		}
		kept.table(ColumnLoader.class, "lookupStrings")[3] = "s3";
		kept.table(ColumnLoader.class, "lookupStrings")[0] = "s0";
		// loadTables() passes the project's file of a hidden name; the rows stay in the table the database is updated from
		ColumnLoader.loadFileIntoTable(file.getPath(), receivers);
		int value = receivers.column_indexOfColumn("s0");
		assertEquals(-0.5, receivers.getDouble(0, value), 0.0);
		assertEquals(1.25, receivers.getDouble(1, value), 0.0);
		assertEquals(-9999.0, receivers.getDouble(2, value), 0.0);
	}
}
