package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class HybridTimeShiftWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	
	protected Ensemble ensemble = null;
	protected float shiftValues[] = null;
	protected LinearLayoutWidget layoutWidget = null;
	protected JCheckBox option1Box;
	protected JCheckBox option2Box;
	protected JCheckBox option3Box;
	protected JCheckBox option4Box;

	public HybridTimeShiftWorker()
	{
		try
		{
			category  = HybridTimeShiftWorker.stringTable[0];

			description = HybridTimeShiftWorker.stringTable[12];

			workerName = HybridTimeShiftWorker.stringTable[11];

			selectable = true;

			enabled = true;
		}
		catch (Exception e3)
		{

						ExceptionMonitor.add(e3);
		}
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
		return HybridTimeShiftWorker.stringTable[14];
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
				getParametersFromWidget();
				this.broadcast(this, HybridTimeShiftWorker.stringTable[1]);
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
	* 	 Description:  Store the check box states in the parameter tree. 
	* 
	****************************************************************************/

	@Override
	public void getParametersFromWidget()
	{

		{

			try
			{
				if (layoutWidget == null)
				{

					return;
				}
				
				parameters.bool_put(HybridTimeShiftWorker.stringTable[3], option1Box.isSelected());
				
				parameters.bool_put(HybridTimeShiftWorker.stringTable[10], option3Box.isSelected());
				
				parameters.bool_put(HybridTimeShiftWorker.stringTable[20], option2Box.isSelected());
				
				parameters.bool_put(HybridTimeShiftWorker.stringTable[19], option4Box.isSelected());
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

			try
			{
				if (layoutWidget == null)
				{

					layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

					String comment = HybridTimeShiftWorker.stringTable[7];

					JLabel text;

					text = new JLabel(comment);

					layoutWidget.addComponent(text, 0);

					layoutWidget.createGapLabel(15);

					text = new JLabel(HybridTimeShiftWorker.stringTable[13]);

					layoutWidget.addComponent(text, 0);

					layoutWidget.createGapLabel(15);

					boolean option2Val = parameters.bool_get(HybridTimeShiftWorker.stringTable[20], true);

					boolean option3Val = parameters.bool_get(HybridTimeShiftWorker.stringTable[10], true);

					boolean option1Val = parameters.bool_get(HybridTimeShiftWorker.stringTable[3], true);

					boolean option4Val = parameters.bool_get(HybridTimeShiftWorker.stringTable[19], true);

					option1Box = new JCheckBox(HybridTimeShiftWorker.stringTable[9]);

					option2Box = new JCheckBox(HybridTimeShiftWorker.stringTable[17]);
					
					option3Box = new JCheckBox(HybridTimeShiftWorker.stringTable[2]);
					
					option4Box = new JCheckBox(HybridTimeShiftWorker.stringTable[18]);

					
					option1Box.setSelected(option1Val);
					
					option2Box.setSelected(option2Val);
					
					option4Box.setSelected(option4Val);
					
					option3Box.setSelected(option3Val);
					
					layoutWidget.addComponent(option1Box,0);
					
					layoutWidget.addComponent(option2Box,0);
					
					layoutWidget.addComponent(option3Box,0);
					
					layoutWidget.addComponent(option4Box,0);

					
					option1Box.addActionListener(this);
					
					option2Box.addActionListener(this);
					
					option4Box.addActionListener(this);
					
					option3Box.addActionListener(this);
					
					layoutWidget.addStretch(10);
				}
				return layoutWidget;
			}
			catch (Exception e)
			{

								ExceptionMonitor.add(e);
				throw e;
			}
		}
	}
	/**************************************************************************** 
	*     
	* 	 Title:       work 
	* 
	* 	 Description:  Pass the ensemble and the stored options to the hybrid model. 
	* 
	*     input:    An ensemble 
	* 
	 * @throws Exception 
	****************************************************************************/

	protected void work(Ensemble input) throws Exception
{

		{

			try
			{
				ensemble = input;
				
				if (!RefractionSession.getInstance().isReady())
				{
					return;
				}
				
				Boolean withLOFF = (boolean) parameters.bool_get(HybridTimeShiftWorker.stringTable[8], true);
				
				Boolean FBConvention = (boolean) parameters.bool_get(HybridTimeShiftWorker.stringTable[5], true);
				
				Boolean ubase = (boolean) parameters.bool_get(HybridTimeShiftWorker.stringTable[16], true);
				
				Boolean reciprocityCheck = (boolean) parameters.bool_get(HybridTimeShiftWorker.stringTable[4], true);
					
				com.BrasaLin.Refraction.HybridGLI.HybridGLI hybridGLI = RefractionSession.getInstance().getHybridGli();
				
				hybridGLI.applyTimeShifts(input, withLOFF, FBConvention, ubase, reciprocityCheck);
				
			}
			catch (Exception e)
			{

								ExceptionMonitor.add(e);
				
				workSucceeded = false;
				
				this.errorMessage = e.getMessage();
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

			try
			{
				if (index == 0) {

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

			try
			{
				if (index == 0) {

					return HybridTimeShiftWorker.stringTable[15];
				}
			}
			catch (Exception e)
			{
				throw passException(e);
			}

			return HybridTimeShiftWorker.stringTable[6];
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

			try
			{

				if(index == 0)
				{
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
	/**************************************************************************** 
	*     
	* 	 Title:     reloadEditorWidgetFromParams 
	* 
	* 	 Description: Does nothing. 
	* 
	****************************************************************************/

	public void reloadEditorWidgetFromParams()
	{
	}
	private static Exception passException(Exception e)
	{
		return e;
	}

	private static final String[] stringTable;

	// Decodes the packed string table.
	static
	{
		String[] table = new String[21];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u001d';
		int position = -1;
		int seed = 90;
		boolean lastPart = false;

		while (true)
		{
			position++;
			char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();

			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
				case 0: mask = 31; break;
				case 1: mask = 78; break;
				case 2: mask = 120; break;
				case 3: mask = 112; break;
				case 4: mask = 64; break;
				case 5: mask = 118; break;
				default: mask = 21; break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
			}

			table[count++] = new String(chars).intern();

			position += chunkLength;
			if (position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart)
			{
				break;
			}
			lastPart = true;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u000b';
			position = -1;
			seed = 77;
		}

		stringTable = table;
	}
}
