package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

import javax.swing.JComponent;

// Balances trace amplitudes: each trace with data is scaled to a largest absolute sample of one.
public class AmplitudeWorker extends EnsembleWorker_Base
{
	protected Ensemble ensemble;
	protected float[] buffer = new float[0];

	public AmplitudeWorker()
	{
		enabled = true;
	}

	@Override
	public String uniqueID() {return getClass().getName();}
	@Override
	public boolean hasEditorWidget() {return false;}
	@Override
	public JComponent editorWidget() {return null;}
	@Override
	public void reloadEditorWidgetFromParams() {}
	@Override
	public void getParametersFromWidget() {}

	@Override
	protected void work(Ensemble input) throws Exception
	{
		ensemble = input;
		for (int i = 0; i < input.traceCount(); i++)
		{
			if (!input.trace(i).hasData())
				continue;
			FloatArrayWrapper data = input.trace(i).data();
			float max = data.absoluteMax();
			if (max <= 0f)
				continue;
			if (buffer.length != data.length())
				buffer = new float[data.length()];
			data.copyToArray(buffer);
			for (int k = 0; k < buffer.length; k++)
				buffer[k] /= max;
			data.insertArray(buffer, buffer.length);
		}
	}

	@Override
	public int outputCount() {return 1;}
	@Override
	public boolean outputValid(int index) {return ensemble != null;}
	@Override
	public String outputName(int index) {return workerName;}
	@Override
	public Ensemble output(int index) {return ensemble;}
}
