package com.BrasaLin;

import com.BrasaLin.Refraction.DelayTime.DelayModel;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.File;
import java.nio.file.Files;

/** Test aid: the projects and gathers several tests start from. */
public class TestProjects
{
	/** A progress monitor that shows nothing. */
	public static final IProgressMonitor QUIET = new IProgressMonitor()
	{
		public void setMessage_Level1(String message) {}
		public void setMessage_Level2(String message) {}
		public void setPercentDone(double percentDone) {}
	};

	/** Writes the rows, a row a trace, as the trace table ("traces") of the project in the folder. */
	public static TraceTable_Huge traceTable(String dir, Table_Abstract rows) throws Exception
	{
		TraceTable_Huge traces = new TraceTable_Huge(dir, "traces", rows, 16);
		traces.appendTable(rows);
		traces.finishedAppending(null);
		return traces;
	}

	/** Loads the delay model from a temp file of the text (a control point a line). */
	public static DelayModel loadDelayModel(DelayModel model, String text) throws Exception
	{
		File f = File.createTempFile("delay", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), text.getBytes());
		model.loadFromFile(f.getPath());
		return model;
	}

	/** Writes the traces' samples (2 ms apart) as the compressed trace file of the project in the folder. */
	public static void compressedTraces(File dir, Ensemble traces, int sampleCount) throws Exception
	{
		Segy_Exporter exporter = segyFile(new File(dir, "in.sgy").getPath(), null, sampleCount, 2f, traces);
		Segy segy = new Segy();
		segy.setFileName(exporter.filePath);
		segy.outputCompressedVersion(new File(dir, dir.getName() + ".csf").getPath(), sampleCount);
		new File(exporter.filePath).delete();
	}

	/** Writes the traces as a SEG-Y file, their headers through the dictionary (none: the exporter's own). */
	public static Segy_Exporter segyFile(String path, Segy_Dictionary dictionary, int sampleCount, float sampleInterval,
		Ensemble traces) throws Exception
	{
		Segy_Exporter exporter = new Segy_Exporter();
		if (dictionary != null) exporter.dictionary = dictionary;
		exporter.filePath = path;
		exporter.sampleCount = sampleCount;
		exporter.sampleInterval = sampleInterval;
		exporter.prepareFile();
		exporter.appendEnsemble(traces);
		return exporter;
	}

	/** Rows with the columns named and typed as given, a row of the values each. */
	public static Table_Memory rows(String[] columns, DataType[] types, double[][] values) throws Exception
	{
		Table_Memory rows = new Table_Memory();
		for (int c = 0; c < columns.length; c++) rows.column_append(columns[c], types[c]);
		for (double[] row : values)
		{
			int r = rows.row_increment();
			for (int c = 0; c < columns.length; c++) rows.putDouble(r, c, row[c]);
		}
		return rows;
	}

	/** Opens a project in a temp folder whose trace table has FFID (Int) 101..103 and ELEV (Double) 0, 10.5, 21. */
	public static File ffidProject() throws Exception
	{
		File project = Files.createTempDirectory("traces").toFile();
		traceTable(project.getPath(), rows(new String[] { "FFID", "ELEV" }, new DataType[] { DataType.Int, DataType.Double },
			new double[][] { { 101, 0 }, { 102, 10.5 }, { 103, 21 } }));
		RefractionSession.setInstance(new RefractionSession(project.getPath(), false));
		return project;
	}

	/** Opens a project in a temp folder of two shots (shot 1, 2), two traces each, with their samples. */
	public static File twoShotProject() throws Exception
	{
		File project = Files.createTempDirectory("shots").toFile();
		traceTable(project.getPath(), rows(new String[] { "shot" }, new DataType[] { DataType.Int },
			new double[][] { { 1 }, { 1 }, { 2 }, { 2 } }));
		Ensemble traces = new Ensemble();
		for (int i = 0; i < 4; i++) traces.addTrace().data().insertArray(new float[] { 1, -1, 0, 1 }, 4);
		compressedTraces(project, traces, 4);
		RefractionSession.setInstance(new RefractionSession(project.getPath(), false));
		return project;
	}

	/** A gather of traces at offsets 100..1000 m with a spike on t = 200 ms + offset / 2000 m/s. */
	public static Ensemble spikeGather() throws Exception
	{
		Ensemble gather = new Ensemble();
		int key = gather.dictionary().addEntry(Tools_Ensemble.groupTrace, Tools_Ensemble.keyOffset, DataType.Double);
		for (int offset = 100; offset <= 1000; offset += 100)
		{
			EnsembleTrace trace = gather.addTrace();
			trace.header().putDouble(key, offset);
			float[] samples = new float[1000];
			samples[200 + offset / 2] = 1;
			trace.data().insertArray(samples, samples.length);
			trace.data().setSampleInterval(1);
		}
		return gather;
	}
}
