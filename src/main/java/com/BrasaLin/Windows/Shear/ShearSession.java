package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.BrasaLin.Windows.Ensemble.Sequence.SequencePanel;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleTraceGraph;

import javax.swing.JProgressBar;

// The data of the shear-wave screen: three SEG-Y files holding the three components of the same traces, and
// their rotation by the angles theta (from the first component) and phi (between the second and third):
//   first'  = c1 cos(theta) - sin(theta) (c2 cos(phi) + c3 sin(phi))
//   second' = c1 sin(theta) + cos(theta) (c2 cos(phi) + c3 sin(phi))
//   third'  = c3 cos(phi) - c2 sin(phi)
public class ShearSession
	{
	// a component file whose setFileName also says whether the samples are read
	public static class ComponentFile extends Segy
		{
		public void setFileName(String name, boolean loadData)
			{
			this.loadData = loadData;
			setFileName(name);
			}
		}

	// the rotated traces of one component
	public static class Component
		{
		public Ensemble data = new Ensemble();
		}

	public ComponentFile firstFile = new ComponentFile();
	public ComponentFile secondFile = new ComponentFile();
	public ComponentFile thirdFile = new ComponentFile();
	public Segy_Dictionary outputFile = new Segy_Dictionary();
	public String outputPath;
	public Component firstTrace = new Component();
	public Component secondTrace = new Component();
	public Component thirdTrace = new Component();
	public SequencePanel.Broadcaster sequenceBroadcaster;
	public double theta, phi;
	public boolean valid;

	// reads count traces from traceIndex on of each file, rotates them and shows them in the graph
	public void compute(EnsembleTraceGraph graph, int traceIndex, int count) throws Exception
		{
		if (!valid)
			return;
		int start = Math.max(0, Math.min(traceIndex, firstFile.traceCount() - 1));
		read(start, Math.min(count, firstFile.traceCount() - start));
		graph.setEnsemble(0, firstTrace.data);
		graph.setEnsemble(1, secondTrace.data);
		graph.setEnsemble(2, thirdTrace.data);
		}

	protected void read(int start, int count) throws Exception
		{
		firstFile.populateEnsemble(firstTrace.data, start, count, true, false);
		secondFile.populateEnsemble(secondTrace.data, start, count, true, false);
		thirdFile.populateEnsemble(thirdTrace.data, start, count, true, false);
		for (int t = 0; t < firstTrace.data.traceCount(); t++)
			rotate(firstTrace.data.trace(t), secondTrace.data.trace(t), thirdTrace.data.trace(t));
		}

	protected void rotate(EnsembleTrace first, EnsembleTrace second, EnsembleTrace third)
		{
		int n = Math.min(first.data().length(), Math.min(second.data().length(), third.data().length()));
		float[] c1 = new float[first.data().length()], c2 = new float[second.data().length()], c3 = new float[third.data().length()];
		first.data().copyToArray(c1);
		second.data().copyToArray(c2);
		third.data().copyToArray(c3);
		double ct = Math.cos(theta), st = Math.sin(theta), cp = Math.cos(phi), sp = Math.sin(phi);
		for (int i = 0; i < n; i++)
			{
			double horizontal = c2[i] * cp + c3[i] * sp;
			double a = c1[i] * ct - st * horizontal, b = c1[i] * st + ct * horizontal, c = c3[i] * cp - c2[i] * sp;
			c1[i] = (float) a;
			c2[i] = (float) b;
			c3[i] = (float) c;
			}
		first.data().insertArray(c1, c1.length);
		second.data().insertArray(c2, c2.length);
		third.data().insertArray(c3, c3.length);
		}

	// writes the rotated traces of all three files to outputPath, the three components of each trace in turn
	public void export(JProgressBar progress) throws Exception
		{
		if (!valid)
			return;
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.dictionary = outputFile;
		exporter.filePath = outputPath;
		exporter.sampleCount = firstFile.samplesPerTrace();
		exporter.sampleInterval = firstFile.sampleInterval();
		exporter.prepareFile();
		int total = firstFile.traceCount();
		progress.setMaximum(total);
		for (int t = 0; t < total; t++)
			{
			read(t, 1);
			exporter.appendEnsemble(firstTrace.data);
			exporter.appendEnsemble(secondTrace.data);
			exporter.appendEnsemble(thirdTrace.data);
			progress.setValue(t + 1);
			}
		}
	}
