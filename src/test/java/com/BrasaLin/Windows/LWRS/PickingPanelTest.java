package com.BrasaLin.Windows.LWRS;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.Action.QC.QcAnalysisSettings;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import org.junit.Test;

public class PickingPanelTest
{
	// a gather with a spike on t = 200 ms + offset / 2000 m/s
	static Ensemble gather() throws Exception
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

	// the screen's scan fields go to the semblance tab, which scans the station's gather over them (not the raw
	// traces); the line analysis gives the velocity of the event at its time
	@Test
	public void semblanceOverThePickParameters() throws Exception
	{
		PickingPanel panel = new PickingPanel();
		panel.startTimeField.setText("100");
		panel.endTimeField.setText("300");
		panel.stepField.setText("50");
		panel.minVelocityField.setText("1000");
		panel.maxVelocityField.setText("4000");
		panel.traceCountField.setText("31");
		panel.minOffsetField.setText("0");
		panel.maxOffsetField.setText("2000");
		panel.windowField.setText("1");
		panel.applyParameters(panel.semblancePanel.parameters);
		panel.semblancePanel.showSemblance(gather());
		assertEquals(31, panel.semblancePanel.semblance.getExtent().getWidth(), 0);
		assertEquals(250, panel.semblancePanel.semblance.getExtent().getHeight(), 0);

		QcAnalysisSettings analysis = new QcAnalysisSettings();
		panel.applyParameters(analysis.parameters);
		float[] velocities = analysis.bestVelocities(gather());
		assertEquals(5, velocities.length);
		assertEquals(2000, velocities[2], 0);
	}
}
