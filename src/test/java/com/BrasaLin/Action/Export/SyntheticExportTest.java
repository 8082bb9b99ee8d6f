package com.BrasaLin.Action.Export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;

public class SyntheticExportTest
{
	@Rule
	public KeptState kept = new KeptState();

	static ByteBuffer read(File file) throws Exception
	{
		return ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** The export writes a 72-byte record per synthetic shot and receiver, and a 12-byte first-break pick per pair. */
	@Test
	public void writesShotReceiverAndPickRecords() throws Exception
	{
		File out = new File(Files.createTempDirectory("synthetic").toFile(), "out");
		// the creator's parameter keys, table and column names: shot table A (key As26), receiver table B (key Bs26)
		String[][] creator = { { "28", "k28" }, { "1", "k1" }, { "49", "k49" }, { "44", "A" }, { "0", "B" }, { "46", "As26" }, { "20", "As26" },
			{ "51", "Bs26" }, { "33", "c33" }, { "45", "c45" }, { "38", "c38" }, { "32", "c32" }, { "24", "c24" }, { "19", "c19" },
			{ "27", "c27" }, { "16", "c16" } };
		for (String[] slot : creator)
			kept.table(SyntheticCreator.class, "strings")[Integer.parseInt(slot[0])] = slot[1];
		// the export's file suffixes and the columns of a record
		String[][] export = { { "25", "s25" }, { "27", "s27" }, { "16", "s16" }, { "26", "s26" }, { "21", "c33" }, { "19", "c45" },
			{ "14", "c38" }, { "5", "c38" }, { "7", "c32" }, { "18", "c24" }, { "11", "c19" }, { "22", "s22" }, { "2", "s2" }, { "8", "s8" } };
		for (String[] slot : export)
			kept.table(SyntheticExport.class, "strings")[Integer.parseInt(slot[0])] = slot[1];
		SyntheticExport action = new SyntheticExport();
		action.outputPath = out.getPath();
		action.parameters = new ParameterTree();
		action.parameters.int_put("k28", 4);
		action.parameters.int_put("k1", 9);
		action.parameters.int_put("k49", 4);
		assertTrue(action.execute(null));
		assertTrue(out.isDirectory());
		ByteBuffer shots = read(new File(out.getPath() + "s25"));
		assertEquals(4 * 72, shots.limit());
		assertEquals(90909, shots.getInt(0));
		assertEquals(1000, shots.getInt(4));
		assertEquals(100, shots.getInt(8));
		assertEquals(100.0, shots.getDouble(40), 0.0);
		ByteBuffer receivers = read(new File(out.getPath() + "s27"));
		assertEquals(9 * 72, receivers.limit());
		assertEquals(1008, receivers.getInt(8 * 72 + 4));
		ByteBuffer picks = read(new File(out.getPath() + "s16"));
		assertEquals(4 * 4 * 12, picks.limit());
		assertEquals(1000, picks.getInt(0));
		assertTrue(picks.getFloat(8) > 0);
	}

	/** Shots spread past the right edge of a 3 x 3 receiver grid take receivers of the grid only (all 100 m apart, the
	 * shots 200 m across): the search window's column end is clamped to the grid as its row end is. */
	@Test
	public void receiversOfShotsPastTheRightEdgeAreInTheGrid() throws Exception
	{
		kept.names(SyntheticCreator.class, "strings");
		ParameterTree parameters = new ParameterTree();
		parameters.int_put("s28", 16);
		parameters.int_put("s1", 9);
		parameters.int_put("s49", 8);
		parameters.double_put("s11", 200);
		for (String key : new String[] { "s26", "s12", "s21" }) parameters.double_put(key, 100);
		SyntheticCreator creator = new SyntheticCreator();
		creator.createGeometry(parameters);
		for (int shot = 1000; shot < 1016; shot++)
			for (int receiver : creator.findReceivers(shot))
				assertTrue(shot + ": " + receiver, receiver >= 1000 && receiver < 1009);
	}
}
