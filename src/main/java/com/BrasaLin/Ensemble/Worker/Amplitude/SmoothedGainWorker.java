/*
 * Applies a time-varying gain to each trace of an ensemble in place. The gain is the ratio of a
 * sliding-window sum of absolute amplitudes to the running total of the envelope so far, raised to
 * an integer power and floored at 0.2. editorWidget builds, on demand, a slider for the window in
 * milliseconds and a text field for the power. storeParameters copies both into the inherited
 * parameters map and broadcasts only when asked. work reads the map, processes each trace through
 * two reused buffers and keeps the ensemble as its single output.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Listens to its own slider and text field, so edits go directly into the parameters that work
 * reads.
 */
public class SmoothedGainWorker extends EnsembleWorker_Base
	implements IParameterWidgetListener, ActionListener
{
// -------------------------------------------------------------------
	protected Ensemble inputEnsemble;
	/**
	 * Copy of the current trace that is scaled and then written back; it is reused across traces
	 * and reallocated when the length changes.
	 */
	protected float []scratchBuffer;
	/**
	 * Absolute amplitudes of the trace with the first two spans zeroed, sized like scratchBuffer.
	 */
	protected float []envelope;
	
// -------------------------------------------------------------------
	protected LinearLayoutWidget layout;

	protected SliderWidget windowSlider;
	protected JTextField windowField;

// -------------------------------------------------------------------
	private static final String []STRINGS;

	/**
	 * Fills STRINGS once at class load by the same two-block scheme, with its own masks, keys and
	 * first chunk lengths; under key 67 the first char of a chunk is XORed with 67 ^ 70 = 5.
	 */
	static
	{
		// Decodes the text table: two packed blocks of length-prefixed, xor-masked chunks.
		String []table = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 9;
		int pos = -1;
		int key = 67;
		boolean lastBlock = false;
		while (true)
		{
			pos++;
			// Chunks are clipped at the block end, so the final one may be shorter.
			char []chars = packed.substring(pos, Math.min(pos + chunkLength, packed.length())).toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				int mask;
				switch (j % 7)
				{
					case 0:		mask = 70;	break;
					case 1:		mask = 77;	break;
					case 2:		mask = 89;	break;
					case 3:		mask = 78;	break;
					case 4:		mask = 105;	break;
					case 5:		mask = 84;	break;
					default:	mask = 91;	break;
				}
				chars[j] = (char)(chars[j] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();

			pos += chunkLength;
			if (pos < packedLength)
			{
				// The char that follows each chunk supplies the next chunk's length.
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;

			lastBlock = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 32;
			pos = -1;
			key = 82;
		}
		STRINGS = table;
	}

// ===================================================================
	public SmoothedGainWorker ()
	{
		// No parameter defaults are stored here; work and editorWidget fall back to their own
		// defaults until storeParameters runs.
		inputEnsemble = null;
		scratchBuffer = null;
		envelope = null;
		try
		{
			workerName = STRINGS[3];
			category = STRINGS[5];
			description = STRINGS[0];
			enabled = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
// -------------------------------------------------------------------
	public String uniqueID ()	{return STRINGS[12];}
// -------------------------------------------------------------------
	@Override
	public void handleParameterWidgetChanged (Object caller)
	{
		try
		{
			// A slider change stores both values and broadcasts.
			storeParameters(true);
		}
		catch (Exception e)	{ExceptionMonitor.add(e);}
	}
// -------------------------------------------------------------------------------
	@Override
	public void actionPerformed (ActionEvent event)
	{
		try
		{
			// Only Enter in the power field triggers a store; other action sources are ignored.
			if (event.getSource() == windowField)
				storeParameters(true);
		}
		catch (Exception e)	{ExceptionMonitor.add(e);}
	}
// -------------------------------------------------------------------------------
	protected void storeParameters (boolean fireEvent)
	{
		try
		{
			if (layout == null)
				return;

			// The power comes from the text field, not a slider, and is parsed again on every
			// store.
			int power = Tools_Widget.extractInteger(windowField, 2, 1, 20);
			try
			{
				parameters.int_put(STRINGS[8], power);
				parameters.double_put(STRINGS[6], windowSlider.getDoubleValue());
				// Both values are always written, but the broadcast follows only when fireEvent is
				// true, which lets getParametersFromWidget sync silently.
				if (fireEvent == true)
					broadcast(this, STRINGS[9]);
			}
			catch (Exception ee)	{throw ee;}
		}
		catch (Exception e)	{ExceptionMonitor.add(e);}
	}
// ===================================================================
	@Override
	public boolean hasEditorWidget ()	{return true;}
// -------------------------------------------------------------------
	@Override
	public JComponent editorWidget () throws Exception
	{
		try
		{
			// Built once: the slider spans 1 to 500 ms, starting from the stored window (default
			// 50), and the power field shows the stored integer (default 2).
			if (layout == null)
			{
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				double d = parameters.double_get(STRINGS[6], 50.0);
				windowSlider = new SliderWidget(this, null, STRINGS[11], 0, d, 1.0, 500.0);
				windowSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);

				layout.addComponent(windowSlider, 0);

				// Labelled power entry field in a grid row.

				GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
				int power = parameters.int_get(STRINGS[8], 2);
				windowField = new JTextField(Integer.toString(power));
				windowField.addActionListener(this);
				grid.addSimple(1, new JLabel(STRINGS[2]), windowField);

				layout.addStretch(10);
			}
			return layout;
		}
		catch (Exception e)	{ExceptionMonitor.add(e); throw e;}
	}
// -------------------------------------------------------------------
	@Override
	public void getParametersFromWidget ()
	{
		try
		{
			if (layout == null)
				return;

			// Passes false, so syncing from the widgets here sends no broadcast.
			storeParameters(false);
		}
		catch (Exception e)	{ExceptionMonitor.add(e);}
	}
// -------------------------------------------------------------------
	@Override
	public void reloadEditorWidgetFromParams ()	{}
// ===================================================================
	protected void work (Ensemble inputE)
		throws Exception
	{
		String stepError = RmsWorker.getLabel();
		try
		{
			// Kept before processing so that output(0) returns this ensemble even if processing
			// fails partway.
			inputEnsemble = inputE;

			int power = parameters.int_get(STRINGS[7], 2);
			double spanMs = parameters.double_get(STRINGS[1], 50.0);

			for (int i = 0; i < inputE.traceCount(); i++)
			{
				EnsembleTrace t = inputE.trace(i);
				if (stepError != null)			break;
				if (t.hasData() == false)		continue;

				FloatArrayWrapper d = t.data();

				// Both buffers follow the current trace length and are reallocated whenever it
				// changes.
				if (scratchBuffer == null)							scratchBuffer = new float[d.length()];
				if (scratchBuffer.length != d.length())		scratchBuffer = new float[d.length()];
				if (envelope == null)								envelope = new float[d.length()];
				if (envelope.length != d.length())				envelope = new float[d.length()];

				d.copyToArray(scratchBuffer);

				int spanSamps = (int) (spanMs / d.getSampleInterval());	// convert spanMs to a number of samples
				// The span is at least 2 samples: 50 ms at a 4 ms interval gives 12, while at a 50
				// ms interval the computed 1 is raised to 2.
				spanSamps = Math.max(2, spanSamps);

				// Zeroes the first 2*spanSamps envelope entries, so a trace needs at least that
				// many samples; a shorter one indexes past the array end, and the exception sends
				// control to the catch, which marks the run failed.
				for (int j = 0; j < (spanSamps * 2); j++)
				{
					envelope[j] = 0;
					if (stepError != null)	break;
				}
				// The rest of the envelope holds the magnitude of each sample.
				for (int j = spanSamps * 2; j < scratchBuffer.length; j++)
				{
					envelope[j] = Math.abs(scratchBuffer[j]);
					if (stepError != null)	break;
				}

				// Now fill the array with the results of the smoothed gain.

				double s = 0.0;			// starting sum
				double c = 1e-40;		// tiny start keeps the ratio defined

				// Primes s with the first spanSamps envelope values; these leading samples are
				// never scaled and keep their input values.
				for (int j = 0; j < spanSamps; j++)
				{
					s += envelope[j];
					c += envelope[j];
					if (stepError != null)	break;
				}
				// From spanSamps on, s is the sum of the last spanSamps envelope values ending at
				// j, and c is the sum of all envelope values up to j, so s/c lies between 0 and 1.
				for (int j = spanSamps; j < scratchBuffer.length; j++)
				{
					s -= envelope[j - spanSamps];
					s += envelope[j];
					c += envelope[j];

					// Example with power 2: a ratio of 0.5 gives 0.25, and 0.4 gives 0.16, which
					// the floor raises to 0.2. Where the envelope is still zeroed, s is 0, so
					// those samples get the 0.2 floor.
					double gain = s / c;
					gain = Math.pow(gain, power);
					gain = Math.max(gain, 0.2);
					scratchBuffer[j] = scratchBuffer[j] * (float)gain;
					if (stepError != null)	break;
				}
				// Writes the scaled copy back into the trace, overwriting the input samples.
				d.insertArray(scratchBuffer, scratchBuffer.length);
			}
		}
		catch (Exception e)	{ExceptionMonitor.add(e); workSucceeded = false; errorMessage = e.getMessage();}
	}
// ===================================================================
	public int outputCount ()
	{
		// There is one output only; other indices are reported invalid and yield null.
		return 1;
	}
// -------------------------------------------------------------------
	public boolean outputValid (int i) throws Exception
	{
		try
		{
			// True only once work has stored an ensemble.
			if (i == 0)
				return inputEnsemble != null;
		}
		catch (Exception e)	{throw e;}
		return false;
	}
// -------------------------------------------------------------------
	public String outputName (int i) throws Exception
	{
		try
		{

			// Index 0 gets the real output name, and any other index gets a fallback name rather
			// than an exception.
			if (i == 0)
				return STRINGS[10];
			else
				return STRINGS[4];
		}
		catch (Exception e)	{throw e;}
	}
// -------------------------------------------------------------------
	public Ensemble output (int i) throws Exception
	{
		try
		{
			// Returns the very ensemble passed to work, whose trace data work overwrote.
			if (i == 0)
				return inputEnsemble;

			return null;
		}
		catch (Exception e)	{throw e;}
	}
// ===================================================================
}
