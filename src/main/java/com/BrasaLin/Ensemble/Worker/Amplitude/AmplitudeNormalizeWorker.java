/*
 * Rescales each trace of an incoming ensemble in place through ArrayRenormalization, driven by a
 * gain percentage, a span in milliseconds and two flags held in the inherited parameters map. The
 * editor widget is built on demand, and its sliders and checkboxes copy their values into that map
 * and broadcast a change. work later reads the map, copies each trace into a reused buffer,
 * renormalizes the buffer and writes it back into the trace. The ensemble handed to work is kept
 * and returned as the single output, so that output only becomes valid once work has run.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Serves both as the pipeline worker and as the listener for its own sliders and checkboxes, so
 * widget events feed straight into the parameters the worker reads.
 */
public class AmplitudeNormalizeWorker extends EnsembleWorker_Base
	implements IParameterWidgetListener, ActionListener
{
// -------------------------------------------------------------------
	protected ArrayRenormalization renormalizer;
	/**
	 * Set by work and returned by output(0); it stays null until the first run, and outputValid
	 * reports exactly that.
	 */
	protected Ensemble inputEnsemble;
	/**
	 * Scratch copy of one trace, kept across traces and runs and reallocated only when a trace
	 * length differs.
	 */
	protected float []workBuffer;
	
// -------------------------------------------------------------------
	protected LinearLayoutWidget layout;

	/**
	 * These widgets are created only inside editorWidget and stay null until then, which is why
	 * getParametersFromWidget checks layout first.
	 */
	protected SliderWidget gainSlider, spanSlider;
	protected JCheckBox invertCheckBox, clampCheckBox;

// -------------------------------------------------------------------
	private static final String []STRINGS;

	/**
	 * Runs once when the class loads and fills STRINGS, the table this class takes its names,
	 * parameter keys and messages from.
	 */
	static
	{
		// Decodes the text table: two packed blocks of length-prefixed, xor-masked chunks.
		String []table = new String[20];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 27;
		int pos = -1;
		int key = 75;
		boolean lastBlock = false;
		while (true)
		{
			pos++;
			// Math.min clips the read at the block end, so a final chunk shorter than chunkLength
			// is taken as it is.
			char []chars = packed.substring(pos, Math.min(pos + chunkLength, packed.length())).toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				int mask;
				switch (j % 7)
				{
					case 0:		mask = 2;	break;
					case 1:		mask = 65;	break;
					case 2:		mask = 27;	break;
					case 3:		mask = 3;	break;
					case 4:		mask = 43;	break;
					case 5:		mask = 43;	break;
					default:	mask = 92;	break;
				}
				// Each char is XORed with key ^ mask, the mask cycling through seven values by
				// position; for the first char of a chunk under key 75 that is 75 ^ 2 = 73.
				chars[j] = (char)(chars[j] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();

			// After a chunk, the char right after it gives the next chunk's length; pos is
			// incremented at the loop head so that this length char is skipped.
			pos += chunkLength;
			if (pos < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			// Once the first block is used up, the loop switches to the second block with its own
			// key and first chunk length; using up the second block ends the loop.
			if (lastBlock)
				break;

			lastBlock = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 13;
			pos = -1;
			key = 125;
		}
		STRINGS = table;
	}

// ===================================================================
	public AmplitudeNormalizeWorker ()
	{
		// Parameter defaults are seeded here so values exist before any widget does; an exception
		// is logged and construction still completes.
		renormalizer = new ArrayRenormalization();
		inputEnsemble = null;
		workBuffer = null;
		try
		{
			workerName = STRINGS[17];
			category = STRINGS[18];
			description = STRINGS[10];
			enabled = true;
			parameters.double_put(STRINGS[13], 50.0);
			parameters.double_put(STRINGS[9], 2.0);
			parameters.bool_put(STRINGS[14], false);
			parameters.bool_put(STRINGS[12], false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
// -------------------------------------------------------------------
	public String uniqueID ()	{return STRINGS[4];}
// -------------------------------------------------------------------
	public void setLevel (double gain)
	{
		try
		{
			// Floors the requested gain at 20 before storing it, so 10 becomes 20 while 75 passes
			// through.
			gain = Math.max(20.0, gain);
			parameters.double_put(STRINGS[13], gain);
		}
		catch (Exception e)	{ExceptionMonitor.add(e);}
	}
// -------------------------------------------------------------------
	@Override
	public void handleParameterWidgetChanged (Object caller)
	{
		try
		{
			// A slider move copies all four widget values into the parameters before the
			// broadcast, so listeners see the new values.
			getParametersFromWidget();
			broadcast(this, STRINGS[7]);
		}
		catch (Exception e)	{ExceptionMonitor.add(e);}
	}
// -------------------------------------------------------------------------------
	@Override
	public void actionPerformed (ActionEvent event)
	{
		try
		{
			// A checkbox toggle takes the same path as a slider change but broadcasts a different
			// message.
			getParametersFromWidget();
			broadcast(this, STRINGS[15]);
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
			// The widgets are built once; later calls return the same layout without rereading the
			// parameters.
			if (layout == null)
			{
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				double d = parameters.double_get(STRINGS[13], 50.0);
				// The gain slider starts from the stored value (default 50) over 12 to 400, and
				// the span slider below over 1 to 50.
				gainSlider = new SliderWidget(this, null, STRINGS[0], 0, d, 12.0, 400.0);
				gainSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(gainSlider, -1, null, true);

				d = parameters.double_get(STRINGS[9], 2.0);
				spanSlider = new SliderWidget(this, null, STRINGS[9], 0, d, 1.0, 50.0);
				spanSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(spanSlider, -1, null, true);

				invertCheckBox = new JCheckBox(STRINGS[2]);
				invertCheckBox.addActionListener(this);
				invertCheckBox.setSelected(parameters.bool_get(STRINGS[14], false));

				clampCheckBox = new JCheckBox(STRINGS[16]);
				clampCheckBox.addActionListener(this);
				clampCheckBox.setSelected(parameters.bool_get(STRINGS[12], false));

				layout.addComponent(gainSlider, 0);
				layout.addComponent(spanSlider, 0);
				layout.addComponent(invertCheckBox, 0);
				layout.addComponent(clampCheckBox, 0);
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
			// Before editorWidget has run, the widgets are null and there is nothing to read.
			if (layout == null)
				return;

			parameters.double_put(STRINGS[13], gainSlider.getDoubleValue());
			parameters.double_put(STRINGS[9], spanSlider.getDoubleValue());
			parameters.bool_put(STRINGS[14], invertCheckBox.isSelected());
			parameters.bool_put(STRINGS[12], clampCheckBox.isSelected());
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
			// Stored first so that the ensemble is exposed as output even if a later step fails.
			inputEnsemble = inputE;

			double spanMs = parameters.double_get(STRINGS[11], 200.0);

			float gain = (float)parameters.double_get(STRINGS[3], 2.0);
			boolean invert = parameters.bool_get(STRINGS[1], false);
			boolean clamp = parameters.bool_get(STRINGS[6], false);

			// The gain is held as a percentage, so 50 becomes 0.5 before it reaches the
			// renormalizer.
			float gainPercent = gain * 0.01f;	// was a percent value

			// A span under 4 ms in either direction marks the run failed and leaves every trace
			// untouched.
			if (Math.abs(spanMs) < 4.0)
			{
				workSucceeded = false;
				errorMessage = STRINGS[19];
				return;
			}

			for (int i = 0; i < inputE.traceCount(); i++)
			{
				EnsembleTrace t = inputE.trace(i);
				if (stepError != null)			break;
				if (t.hasData() == false)		continue;

				FloatArrayWrapper d = t.data();

				// The buffer is allocated on first use and replaced whenever a trace length
				// differs, so each trace gets an array of its own length.
				if (workBuffer == null)						workBuffer = new float[d.length()];
				if (workBuffer.length != d.length())	workBuffer = new float[d.length()];

				d.copyToArray(workBuffer);

				// Truncates toward zero: 200 ms at a 4 ms interval gives 50 samples, and at a 3 ms
				// interval gives 66.
				int spanSamps = (int) (spanMs / d.getSampleInterval());	// convert spanMs to a number of samples

				// The invert flag is passed negated.
				renormalizer.applyPrePost(workBuffer, gainPercent, spanSamps, invert == false, clamp);

				// put the data back into the ensemble trace.

				d.insertArray(workBuffer, workBuffer.length);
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
				return STRINGS[5];
			else
				return STRINGS[8];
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
