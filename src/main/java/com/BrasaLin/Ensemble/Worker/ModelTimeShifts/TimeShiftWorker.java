/*
 * Shifts the start time of the traces in an ensemble by times taken from the refraction session's
 * model save task, and exposes the shifted ensemble as its single output. work loads the task if
 * it is not loaded, prepares each shot in turn and resolves header entries by name. Then, for each
 * trace not flagged in either of two boolean headers, it asks the task for a shift keyed by two
 * integer header values and moves the trace's first-sample coordinate by that value times -1000.
 * The editor widget is an empty vertical layout whose creation also registers the worker with the
 * Messenger singleton. The ensemble field set by work is what the output methods return.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.GLI.ModelSaveTask;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class TimeShiftWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, GenericObjectListener.Listener, Messenger.Listener
{

	/**
	 * Last ensemble handed to work. It is set before any early return, so outputValid(0) becomes
	 * true after the first call even when no trace was shifted.
	 */
	protected Ensemble ensemble = null;
	protected float shiftValues[] = null;
	protected LinearLayoutWidget layoutWidget = null;
	/**
	 * Marks a header entry as not found; in that case -9999 itself is what timeShift receives for
	 * that argument.
	 */
	protected int invalidIndex = -9999;

	/**
	 * The static initializer has filled stringTable by class initialisation, so these lookups see
	 * decoded values. Errors are logged and the worker is still constructed.
	 */
	public TimeShiftWorker()
	{
		try
		{

			usesMessenger = true;

			workerName = TimeShiftWorker.stringTable[11];

			category  = TimeShiftWorker.stringTable[5];

			description = TimeShiftWorker.stringTable[2];

			selectable = true;

			enabled = true;
		}
		catch (Exception e3)
		{

						ExceptionMonitor.add(e3);
		}
	}

	public void handleMessenger(Messenger.Message m, Object o, Object p)
	{
	}
	/****************************************************************************
	*     
	* 	 Title:       handleGenericObjectListener
	* 
	* 	 Description:  Receive a message from other objects.
	* 
	* 	     Sender:  Object that sent message
	* 	     Object:  additional information associated with the message
	* 
	****************************************************************************/

	public void handleGenericObjectListener(Object sender, Object o)
	{

	}
	/****************************************************************************
	*     
	* 	 Title:       uniqueID
	* 
	* 	 Description:  Return unique class ID for this object.
	* 
	****************************************************************************/

	@Override
	public String uniqueID()
	{
		return TimeShiftWorker.stringTable[0];
	}
	/**************************************************************************** 
	*     
	* 	 Title:       actionPerformed 
	* 
	* 	 Description:  Inherited from java ActionListener. 
	* 
	*     e:  The action event. 
	* 
	****************************************************************************/

	@Override
	public void actionPerformed(ActionEvent e)
	{

		{

			try
			{
				// Collecting parameters does nothing here, so the effect of an action is the
				// broadcast that tells listeners the worker changed.
				getParametersFromWidget();
				this.broadcast(this, TimeShiftWorker.stringTable[22]);
			}
			catch (Exception e1)
			{

								ExceptionMonitor.add(e1);
			}
		}
	}
	/**************************************************************************** 
	*     
	* 	 Title:       handleParameterWidgetChanged 
	* 
	* 	 Description:  Receive a message from the parameter widget. 
	* 
	*     parameter: Object from the parameter widget. 
	* 
	****************************************************************************/

	public void handleParameterWidgetChanged(Object o)
	{
	}
	/**************************************************************************** 
	*     
	* 	 Title:       getParametersFromWidget 
	* 
	* 	 Description:  The widget holds no parameters, so nothing is collected. 
	* 
	****************************************************************************/

	@Override
	public void getParametersFromWidget()
	{

		{

			try
			{
				// No parameters are collected even after the widget exists; the null check only
				// returns early before one is built.
				if (layoutWidget == null)
				{

					return;
				}
			}
			catch (Exception e)
			{

								ExceptionMonitor.add(e);
			}
		}
	}
	public void setOption(boolean b)
	{

		{

			try
			{
				// Stores b under a fixed key in the inherited parameters tree; failures are
				// logged, not thrown.
				parameters.bool_put(TimeShiftWorker.stringTable[19], b);
			}
			catch (Exception e)
			{

								ExceptionMonitor.add(e);
			}
		}
	}
	/**************************************************************************** 
	*     
	* 	 Title:       hasEditorWidget 
	* 
	* 	 Description:  Return true, this worker has an interactive parameter widget. 
	* 
	****************************************************************************/

	@Override
	public boolean hasEditorWidget()
	{

		return true;
	}
	/**************************************************************************** 
	*     
	* 	 Title:       editorWidget 
	* 
	* 	 Description:  Build an interactive parameter widget for this object. 
	* 
	 * @throws Exception 
	****************************************************************************/

	@Override
	public JComponent editorWidget() throws Exception
{

		{

			{

				try
				{
					try
					{
						// Built once: the null check keeps later calls from creating a second
						// layout and from adding this worker to the Messenger listeners again.
						if (layoutWidget == null)
						{

							layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

							Messenger.singleton().addListener(this);
						}
					}
					catch (Exception e)
					{
						// passException returns its argument unchanged, so this rethrows the
						// original exception to the outer handler, which logs it and throws it on
						// to the caller.
						throw passException(e);
					}
				}
				catch (Exception e1)
				{

					{

						ExceptionMonitor.add(e1);

						throw e1;
					}
				}
				return layoutWidget;

			}
		}
	}
	/**************************************************************************** 
	*     
	* 	 Title:       work 
	* 
	* 	 Description:  Shift the first sample of each trace in the ensemble by the model time. 
	* 
	*     input:    An ensemble 
	* 
	 * @throws Exception 
	****************************************************************************/

	protected void work(Ensemble input) throws Exception
{

		{

			{

				// Read once per work call. RuntimeFlags.isActive returns true, so the shot loop
				// takes its continue path and the trace loop does not return early.
				boolean TimeShiftWorker_work = RuntimeFlags.isActive();
				try
				{
					ensemble = input;

					// An empty ensemble is passed through untouched, and workSucceeded is left as
					// it was.
					if (ensemble.traceCount() < 1)
					{
						return;
					}
					// If the refraction session is not ready, the input is likewise left unshifted
					// and the run is not marked as failed.
					if (!RefractionSession.getInstance().isReady())
					{
						return;
					}
					ModelSaveTask modelSaveTask = RefractionSession.getInstance().getModelSaveTask();

					try
					{
						// The model is loaded on first use and reused by later calls while the
						// task reports it as loaded.
						if (!modelSaveTask.isLoaded())
						{
							modelSaveTask.load();
						}
					}
					catch (Exception e)
					{
						throw passException(e);
					}

					// Prepares shots 1 through shotCount() in ascending order. With shotCount() of
					// 3 it calls prepareShot(1), (2) and (3), and on the fourth pass reads a
					// boolean parameter and leaves the loop. A shotCount() below 1 prepares
					// nothing.
					int shot = 1;
					while (true)
					{
						if (shot <= modelSaveTask.shotCount())
						{
							try
							{
								modelSaveTask.prepareShot(shot);
								shot++;

								if(!TimeShiftWorker_work)
									break;

								if(TimeShiftWorker_work)
									continue;
							}
							catch (Exception e)
							{
								// A failure while preparing a shot ends work through the outer
								// handler.
								throw passException(e);
							}

							RefractionSession.setFlags(new int[4]);
						}
						parameters.bool_get(TimeShiftWorker.stringTable[6], true);
						break;
					}

					if(modelSaveTask == null)
					{
						this.errorMessage = TimeShiftWorker.stringTable[20];

						workSucceeded = false;

						return;
					}

					// Header indices are resolved once per ensemble rather than per trace. The two
					// boolean flag entries are looked up directly, while the two integer entries
					// are looked up only when containsEntry finds them.
					int interactive_index = ensemble.dictionary().getEntryIndex(TimeShiftWorker.stringTable[14], TimeShiftWorker.stringTable[13]);

					int first_sol_index = invalidIndex;

					boolean found = ensemble.dictionary().containsEntry(TimeShiftWorker.stringTable[17], TimeShiftWorker.stringTable[18]);

					if(found)
					{
						first_sol_index = ensemble.dictionary().getEntryIndex(TimeShiftWorker.stringTable[17], TimeShiftWorker.stringTable[1]);
					}

					int second_flag_index = ensemble.dictionary().getEntryIndex(TimeShiftWorker.stringTable[10], TimeShiftWorker.stringTable[16]);

					int last_sol_index = invalidIndex;	

					found = ensemble.dictionary().containsEntry(TimeShiftWorker.stringTable[23], TimeShiftWorker.stringTable[21]);

					if(found)
					{
						last_sol_index = ensemble.dictionary().getEntryIndex(TimeShiftWorker.stringTable[23], TimeShiftWorker.stringTable[8]);
					}

					EnsembleHeaderDictionary dictionary = ensemble.dictionary();

					// Two Double-typed entries are added to the dictionary before the trace loop.
					dictionary.addEntry(TimeShiftWorker.stringTable[12], TimeShiftWorker.stringTable[7], DataType.Double);

					ensemble.dictionary().addEntry(TimeShiftWorker.stringTable[3], TimeShiftWorker.stringTable[15], DataType.Double);

					for (int traceNum = 0; traceNum < ensemble.traceCount(); traceNum++)
					{
						EnsembleTrace trace = ensemble.trace(traceNum);

						if(!TimeShiftWorker_work)
							return; 

						// Traces flagged in either header entry keep their time.
						boolean skipTrace;

						try
						{
							// A header read failure here aborts the whole ensemble through the
							// outer handler, unlike a failure in timeShift below.
							skipTrace = trace.header().getBool(interactive_index) || trace.header().getBool(second_flag_index);
						}
						catch (Exception e)
						{
							throw passException(e);
						}

						// When an entry was not found, invalidIndex (-9999) is passed to timeShift
						// for that argument.
						int ensembleNumber = first_sol_index == invalidIndex ? invalidIndex : trace.header().getInt(first_sol_index);
						int traceNumber = last_sol_index == invalidIndex ? invalidIndex : trace.header().getInt(last_sol_index);

						float timeVaue = 0;

						if (!skipTrace)
						{
							try
							{
								// The shift is scaled by 1000 and applied with the opposite sign:
								// a timeShift of 0.012 becomes 12 and moves the first-sample
								// coordinate by -12.
								timeVaue = (float)modelSaveTask.timeShift(ensembleNumber, traceNumber);

								timeVaue = timeVaue * 1000;

								trace.data().addShiftToFirstSampleCoord(-timeVaue);
							}
							catch (Exception e1)
							{
								// A failing lookup or shift is swallowed, and the loop moves on to
								// the next trace.
								timeVaue = 0;
							}
						}
					}
				}
				catch (Exception e)
				{

										// Any exception reaching here is logged and reported as a
										// failed run carrying its message; the ensemble field
										// still refers to the input.
										ExceptionMonitor.add(e);

					workSucceeded = false;

					this.errorMessage = e.getMessage();
				}
			}
		}
	}
	/**************************************************************************** 
	*     
	* 	 Title:       outputCount 
	* 
	* 	 Description:  Get the number of outputs from this worker. 
	* 
	****************************************************************************/

	public int outputCount()
	{

		return 1;
	}
	/**************************************************************************** 
	*     
	* 	 Title:       outputValid 
	* 
	* 	 Description:  For a given output number, determine if the output is valid. 
	* 
	*     index:  Output number to test 
	* 
	 * @throws Exception 
	****************************************************************************/

	public boolean outputValid(int index) throws Exception
{

		{

			{

				try
				{
					if (index == 0) {

						// Only output 0 exists, and it is valid once work has stored an ensemble.
						return (ensemble != null);
					}
				}
				catch (Exception e)
				{
					throw passException(e);
				}
				return false;
			}
		}
	}
	/**************************************************************************** 
	*     
	* 	 Title:       outputName 
	* 
	* 	 Description:  For a given index, return a name for this output. 
	* 
	*     index:  Output number to name. 
	* 
	 * @throws Exception 
	****************************************************************************/

	public String outputName(int index) throws Exception
{

		{

			{

				try
				{
					if (index == 0) {

						// Index 0 gets the output's name; any other index gets a second fixed
						// string.
						return TimeShiftWorker.stringTable[4];
					}
				}
				catch (Exception e)
				{
					throw passException(e);
				}

				return TimeShiftWorker.stringTable[9];
			}
		}
	}
	/**************************************************************************** 
	*     
	* 	 Title:       output 
	* 
	* 	 Description:  For a given output number, return the data object specified by that output. 
	* 
	*     index:   Output number. 
	* 
	 * @throws Exception
	* 
	****************************************************************************/

	@Override
	public Ensemble output(int index) throws Exception 
{

		{

			{

				try
				{

					if(index == 0)
					{
						// Returns the same object that was passed to work, not a copy.
						return this.ensemble;
					}
				}
				catch (Exception e)
				{
					throw passException(e);
				}

				return null;
			}
		}
	}
	/**************************************************************************** 
	*     
	* 	 Title:     reloadEditorWidgetFromParams 
	* 
	* 	 Description: Does nothing; the widget holds no parameters. 
	* 
	****************************************************************************/

	public void reloadEditorWidgetFromParams()
	{
	}
	/**
	 * Returns its argument unchanged, so throw passException(e) rethrows the original exception.
	 */
	private static Exception passException(Exception e)
	{
		return e;
	}

	private static final String[] stringTable;

	// Decodes the packed string table.
	static
	{
		// Fills the 24 entries of stringTable when the class is initialised, before the
		// constructor and uniqueID use them.
		String[] table = new String[24];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// Length of the first chunk; each later chunk's length is the character stored just before
		// it in packed.
		char chunkLength = '\u0012';
		// Starts at -1 so the increment at the top of the loop lands on the first character of the
		// current chunk; on later passes it steps past the length character.
		int position = -1;
		int seed = 109;
		boolean lastPart = false;

		while (true)
		{
			position++;
			char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();

			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				// Each character is XORed with seed XOR a mask chosen by its position modulo 7, so
				// the seven masks repeat. For example, position 9 uses case 2, mask 104, and with
				// seed 109 the key is 109 ^ 104 = 5.
				switch (index % 7)
				{
				case 0: mask = 113; break;
				case 1: mask = 94; break;
				case 2: mask = 104; break;
				case 3: mask = 4; break;
				case 4: mask = 51; break;
				case 5: mask = 65; break;
				default: mask = 31; break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
			}

			// Strings are interned. count advances once per chunk, so more than 24 chunks would
			// overrun the table.
			table[count++] = new String(chars).intern();

			// Moves from the chunk start past its characters onto the next length character; if
			// that position is beyond packed, the current part is done.
			position += chunkLength;
			if (position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			// Two parts are decoded in sequence. After the first, the second starts with its own
			// chunk length, a reset position and seed 76, and finishing it ends the loop.
			if (lastPart)
			{
				break;
			}
			lastPart = true;
			packed = "";
			packedLength = "".length();
			chunkLength = '\b';
			position = -1;
			seed = 76;
		}

		stringTable = table;
	}
}
