/*
 * Tests GeometryImportPanel's run and GeometryTableBuilder's pairing check. The shared run helper
 * writes a two-trace SEG-Y input with Segy_Exporter and writes layout and data text files. It
 * records their paths and a few settings in a GeometryLoader, fills the classes' string slots
 * through the KeptState rule, and clicks Run on the EDT. The tests then read the output through
 * Segy with the same two-entry dictionary and as raw bytes of the first trace header. They also
 * check the file length when a bigger old file was already at the output path.
 */
package com.BrasaLin.Windows.Geometry;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.Geometry.GeometryTableBuilder;
import com.BrasaLin.Geometry.SettingsStore;
import com.BrasaLin.KeptState;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class GeometryImportPanelTest
{
	@Rule
	public KeptState kept = new KeptState();

	/**
	 * Writes the text in the platform default charset and returns the path, ready to be stored in
	 * the geometry settings.
	 */
	static String write(File dir, String name, String text) throws Exception
	{
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}

	// The run keeps the SEG-Y traces whose record (FFID) and channel the source, receiver and trace tables place, writes
	// the matched source's and receiver's values at the header bytes their layouts give (the source X scaled by 10, with
	// its coordinate scalar at bytes 71-72, the elevation scalar at 69-70 left 0), and lists the others as missing.
	// Keys, column names, file modes and message formats are hidden: placeholders of their slots, the modes "rw" and
	// "r", formats "%s %d".
	@Test
	public void theRunKeepsTheTracesTheGeometryPlaces() throws Exception
	{
		File home = Files.createTempDirectory("home").toFile();
		String out = new File(home, "out.sgy").getPath();
		GeometryImportPanel panel = run(home, out);
		// outputTable ends with one row whose first index column is 11, the FFID of the trace not
		// written; the kept trace read below has FFID 10.
		assertEquals(1, panel.outputTable.row_count());
		assertEquals(11, panel.outputTable.getInt(0, panel.firstIndexColumn));
		Segy segy = new Segy();
		segy.setFileName(out);
		segy.setSegyDictionary(dictionary());
		Ensemble read = new Ensemble();
		segy.populateEnsemble(read, 0, (int) segy.traceCount(), true, false);
		assertEquals(1, read.traceCount());
		assertEquals(10, read.trace(0).header().getInt(read.dictionary().getEntryIndex("Trace", "FFID")));
		// The first trace header follows the 3600-byte SEG-Y file header (3200 text bytes plus 400
		// binary bytes) and is 240 bytes long. slice makes the offsets below zero-based within it,
		// so header byte 9 is offset 8.
		ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(new File(out).toPath()), 3600, 240).slice();
		assertEquals(10, header.getInt(8));
		// Offset 72 is byte 73, the source x from sh.txt: 50.5 scaled by 10 gives 505, and -10 at
		// offset 70 (bytes 71-72) is the standard sign for dividing by 10.
		assertEquals(505, header.getInt(72));
		// Offset 80 is byte 81, the unscaled receiver x: 600 comes from the r.txt line that starts
		// with 1, not the one with 700.
		assertEquals(600, header.getInt(80));
		assertEquals(-10, header.getShort(70));
		assertEquals(0, header.getShort(68));
	}

	// An output path naming a larger existing file: the file ends with the one kept trace, no bytes of the old file.
	@Test
	public void theRunTruncatesALargerOldOutputFile() throws Exception
	{
		File home = Files.createTempDirectory("home").toFile();
		File out = new File(home, "out.sgy");
		// Fills the path with 20000 zero bytes, more than the output will need.
		Files.write(out.toPath(), new byte[20000]);
		run(home, out.getPath());
		// The expected length is 3600 + 240 + 4 × 4 = 3856 bytes (file header, one trace header,
		// four 4-byte samples), so none of the 20000 old bytes are left.
		assertEquals(3600 + 240 + 4 * 4, out.length());
	}

	// A shot table with a group column (b9) against a trace table without one (b14): the tables are not paired, and the
	// message says why. Column names and the message are hidden: b.. placeholders of their slots.
	@Test
	public void aGroupColumnMissingFromTheTraceTableStopsThePairing() throws Exception
	{
		// Slots 0 to 23 get b0 to b23, so the column names below and the expected message b16 come
		// from these slots.
		for (int i = 0; i < 24; i++) kept.table(GeometryTableBuilder.class, "lookupStrings")[i] = "b" + i;
		Table_Memory shots = new Table_Memory(), traces = new Table_Memory();
		for (String name : new String[] { "b1", "b9", "b12", "b10" }) shots.column_append(name, DataType.Int);
		for (String name : new String[] { "b17", "b8", "b7" }) traces.column_append(name, DataType.Int);
		GeometryTableBuilder builder = new GeometryTableBuilder(shots, traces, null);
		assertEquals(false, builder.isLoaded());
		assertEquals("b16", builder.getErrorMessage());
	}

	/**
	 * The dictionary's positions are zero-based offsets (FFID at 8 is read raw at offset 8 above),
	 * while the layout files give one-based bytes (73 lands at offset 72).
	 */
	static Segy_Dictionary dictionary()
	{
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addEntry("Trace", "FFID", DataType.Int, DataType.Int, 8, Segy_Dictionary.Modification.None, 1);
		dictionary.addEntry("Trace", "Channel", DataType.Int, DataType.Int, 12, Segy_Dictionary.Modification.None, 1);
		return dictionary;
	}

	GeometryImportPanel run(File home, String out) throws Exception
	{
		// The same stations layout serves source and receiver stations; its four columns b1, b12,
		// b10 and x line up with the four fields of each s.txt and r.txt line.
		String stations = write(home, "stations.txt", "b1\tInt\t1\tfalse\tfalse\tfalse\nb12\tInt\t2\tfalse\tfalse\tfalse\nb10\tInt\t3\tfalse\tfalse\tfalse\nx\tDouble\t4\tfalse\tfalse\tfalse\n");
		// Source x goes to byte 73 with the scale flag set; receiver x goes to byte 81 without it.
		String sourceHeader = write(home, "sh.txt", "x\tInt\t73\tfalse\ttrue\tfalse\n");
		String receiverHeader = write(home, "rh.txt", "x\tInt\t81\tfalse\tfalse\tfalse\n");
		String relations = write(home, "relations.txt", "b7\tInt\t1\tfalse\tfalse\tfalse\nb8\tInt\t2\tfalse\tfalse\tfalse\nb17\tInt\t3\tfalse\tfalse\tfalse\n");
		Segy_Dictionary dictionary = dictionary();
		Ensemble ensemble = new Ensemble();
		// The header entries are prepared into the ensemble's dictionary before any trace is
		// added, so the FFID and Channel indexes looked up below exist.
		dictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
		// Two traces, FFID 10 and 11, both on channel 1 with four samples each; x.txt names only
		// FFID 10.
		for (int ffid : new int[] { 10, 11 })
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putInt(ensemble.dictionary().getEntryIndex("Trace", "FFID"), ffid);
			trace.header().putInt(ensemble.dictionary().getEntryIndex("Trace", "Channel"), 1);
			trace.data().insertArray(new float[] { 1, 2, 3, 4 }, 4);
		}
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.dictionary = dictionary;
		exporter.filePath = new File(home, "in.sgy").getPath();
		exporter.sampleCount = 4;
		exporter.sampleInterval = 2f;
		exporter.prepareFile();
		exporter.appendEnsemble(ensemble);

		kept.set(SharedApplicationData.singleton(), "homePath", home.getPath());
		kept.table(SharedApplicationData.class, "stringTable")[42] = "s42";
		kept.table(GeometryLoader.class, "lookupStrings")[5] = "s5";
		kept.set(SettingsStore.class, "pathKeySuffix", "p1");
		kept.set(GeometryLoader.class, "firstPublicString", "t9");
		kept.set(GeometryLoader.class, "secondPublicString", "t24");
		kept.set(GeometryLoader.class, "thirdPublicString", "t19");
		for (int i = 0; i < 24; i++) kept.table(GeometryTableBuilder.class, "lookupStrings")[i] = "b" + i;
		// All 48 panel slots get s0 to s47 first, then slots 39 and 12 get file modes and slots
		// 17, 29 and 43 get format strings that accept the arguments the run passes.
		for (int i = 0; i < 48; i++) kept.table(GeometryImportPanel.class, "STRINGS")[i] = "s" + i;
		kept.table(GeometryImportPanel.class, "STRINGS")[39] = "rw";
		kept.table(GeometryImportPanel.class, "STRINGS")[12] = "r";
		kept.table(GeometryImportPanel.class, "STRINGS")[17] = "%s %d";
		kept.table(GeometryImportPanel.class, "STRINGS")[29] = "%d %d";
		kept.table(GeometryImportPanel.class, "STRINGS")[43] = "%d %d";
		GeometryLoader geometry = new GeometryLoader("g1");
		// Both station keys, t9 and t24, point at the same layout file.
		for (String key : new String[] { "t9", "t24" }) geometry.setPath(key, stations);
		geometry.setPath("s46", sourceHeader);
		geometry.setPath("s18", receiverHeader);
		geometry.getParameters().int_put("s27", 1);
		geometry.setPath("t19", relations);
		// Each of s30, s1, s31 and s5 gets a one-file list; the last is the SEG-Y input written
		// above.
		geometry.getParameters().stringList_put("s30", new java.util.ArrayList<>(List.of(write(home, "s.txt", "1 0 1 50.5\n"))));
		geometry.getParameters().stringList_put("s1", new java.util.ArrayList<>(List.of(write(home, "r.txt", "2 0 1 700\n1 0 1 600\n"))));
		geometry.getParameters().stringList_put("s31", new java.util.ArrayList<>(List.of(write(home, "x.txt", "10 1 0\n"))));
		geometry.getParameters().stringList_put("s5", new java.util.ArrayList<>(List.of(exporter.filePath)));
		// The panel is built and Run is clicked in one EDT task, and the tests read the output as
		// soon as this returns.
		GeometryImportPanel[] panel = new GeometryImportPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new GeometryImportPanel(geometry);
			panel[0].outputPathField.setText(out);
			panel[0].runButton.doClick();
		});
		return panel[0];
	}
}
