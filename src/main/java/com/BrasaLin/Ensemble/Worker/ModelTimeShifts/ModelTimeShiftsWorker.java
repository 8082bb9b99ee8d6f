package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.Eikonal2D.EikonalModel;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ModelTimeShiftsWorker extends EnsembleWorker_Base
										implements
											IParameterWidgetListener,
											ActionListener,
											GenericObjectListener.Listener,
											Messenger.Listener
{
	protected Ensemble                  			ensemble     = null;
	protected float[]                				timeShifts   = null;
	protected LinearLayoutWidget        			layout;
	protected ComboStringListWrapper    			folderList;
	protected JButton                   			runButton;
	protected EikonalModel           			solver;
	protected boolean                   			updating     = true;
	protected int                       			shotIndex    = -9999;
	private static final String[]       			lookupStrings;

	static
	{
		String[] strings = new String[27];
		int count = decodeStrings("", 25, '\n', strings, 0);
		decodeStrings("", 62, '\u0004', strings, count);
		lookupStrings = strings;
	}

	/***********************************************************************
	 * @fn decodeStrings
	 ***********************************************************************
	 * Decodes the length-prefixed chunks of a packed string into target,
	 * starting at index count, and returns the next free index.
	 ***********************************************************************
	 */
	private static int decodeStrings(String packed, int key, int firstLength, String[] target, int count)
	{
		int length = packed.length();
		int chunkLength = firstLength;
		int position = -1;
		while(true)
		{
			++position;
			char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
			for(int j = 0; j < chars.length; ++j)
			{
				chars[j] = (char)(chars[j] ^ (key ^ maskFor(j % 7)));
			}
			target[count++] = new String(chars).intern();
			position += chunkLength;
			if(position >= length)
			{
				return count;
			}
			chunkLength = packed.charAt(position);
		}
	}

	private static int maskFor(int index)
	{
		switch(index)
		{
			case 0:
				return 77;
			case 1:
				return 39;
			case 2:
				return 10;
			case 3:
				return 42;
			case 4:
				return 99;
			case 5:
				return 86;
			default:
				return 66;
		}
	}

	public ModelTimeShiftsWorker()
	{
		super();
		try
		{
			enabled = true;
			workerId = lookupStrings[23];
			category = lookupStrings[5];
			workerName = lookupStrings[2];
			enabled = true;
			editable = true;
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}

	@Override
	public void handleMessenger(Messenger.Message message,
			Object sender,
			Object userData)
	{
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object userData)
	{
		try
		{
			if(sender != folderList)
			{
				return;
			}
			if(updating)
			{
				return;
			}

			String folderFullPath = folderList.getSelectedString();
			parameters.string_put(lookupStrings[4], folderFullPath);

			loadSolver();
			broadcast(this, lookupStrings[13]);
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}
	
	@Override
	public String uniqueID()
	{
		return lookupStrings[19];
	}
	
	/***********************************************************************
	 * @fn refreshFolderList
	 ***********************************************************************
	 * Fills the combo box with the subdirectories of the configured
	 * folder, updating the current selection.
	 ***********************************************************************
	 */
	protected void refreshFolderList()
	{
		try
		{
			updating = true;
			
			RefractionSession session = RefractionSession.getInstance();
			String folderFullPath = session.folderPath(lookupStrings[12]);
			ArrayList<String> folderNames =
				Tools_FileSystem.subdirectories(folderFullPath, false);
			folderList.setStringArray(folderNames);
			
			String currFolder = parameters.string_get(lookupStrings[4], "");
			try{
			if(currFolder.length() > 1)
			{
				folderList.setPreferredSelected(currFolder);
			}
			}catch(Exception error)
			{
				throw wrapException(error);
			}
			try{
			if((folderList.getItemCount() >= 1)&&(solver == null))
			{
				folderFullPath = folderList.getSelectedString();
				parameters.string_put(lookupStrings[4], folderFullPath);
	
				loadSolver();
				broadcast(this, lookupStrings[14]);
			}
			}catch(Exception error)
			{
				throw wrapException(error);
			}
			updating = false;
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}
	
	/***********************************************************************
	 * @fn loadSolver
	 ***********************************************************************
	 * Attempts to create an EikonalModel for the folder stored in the
	 * parameters; the solver is cleared if it is not valid.
	 ***********************************************************************
	 */
	protected void loadSolver()
	{
		try
		{
			solver = null;
			shotIndex = -9999;
			String currFolder = parameters.string_get(lookupStrings[26], "");
			if(currFolder.length() < 1)
			{
				return;
			}
			solver = new EikonalModel(currFolder);
			if(solver.isValid() == false)
			{
				solver = null;
			}
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}

	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			refreshFolderList();
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}
	
	@Override
	public void handleParameterWidgetChanged(Object changedObject)
	{
	}
	
	/***********************************************************************
	 * @fn getParametersFromWidget
	 ***********************************************************************
	 * Stores the folder selected in the widget in the parameters.
	 ***********************************************************************
	 */
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if(layout == null)
			{
				return;
			}
			if(folderList.getItemCount() < 1)
			{
				return;
			}
			String folderFullPath = folderList.getSelectedString();
			parameters.string_put(lookupStrings[4], folderFullPath);
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}
	
	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}
	
	/***********************************************************************
	 * @fn editorWidget
	 ***********************************************************************
	 * Creates the layout widget for viewing and editing the parameters
	 * the first time the editor is requested, and returns it.
	 ***********************************************************************
	 */
	@Override
	public JComponent editorWidget()
		throws Exception
	{
		try
		{
			if(layout == null)
			{
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				folderList = new ComboStringListWrapper();
				folderList.listener().addListener(this);
				JLabel foldersLabel = new JLabel(lookupStrings[11]);
				layout.addComponent(foldersLabel, 0);
				layout.createGapLabel(15);
				layout.addComponent(folderList, 0);
				
				runButton = layout.createButton(lookupStrings[20], this, 0);

				layout.addStretch(10);
				
				refreshFolderList();
				loadSolver();
				
				Messenger.singleton().addListener(this);
			}

			return layout;
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
			throw error;
		}
	}
	
	protected void work(Ensemble input) throws Exception
	{
		boolean absoluteTimeModelUnits = WorkerState.isSet();
		try
		{
			ensemble = input;
			if(ensemble.traceCount() < 1)
			{
				return;
			}
			
			if(RefractionSession.getInstance().isReady() == false)
			{
				return;
			}
			if(solver == null)
			{
				try{loadSolver();}catch(Exception error){throw wrapException(error);}
			}
			if(solver == null)
			{
				errorMessage = lookupStrings[21];
				workSucceeded = false;
				return;
			}
			
			int shotIndex = Tools_Ensemble.isShotEnsemble(input);
			if(shotIndex < 0)
			{
				errorMessage = lookupStrings[9];
				workSucceeded = false;
				return;
			}
			
			EnsembleHeaderDictionary fileDict = ensemble.dictionary();
			int sourceXdictKey = fileDict.getEntryIndex(lookupStrings[25], lookupStrings[22]);
			int sourceYdictKey = ensemble.dictionary().getEntryIndex(lookupStrings[18], lookupStrings[10]);
			int sourceZdictKey = ensemble.dictionary().getEntryIndex(lookupStrings[18], lookupStrings[24]);
			int sourceDepthdictKey = -9999;
			if(ensemble.dictionary().containsEntry(lookupStrings[18], lookupStrings[0]))
			{
				sourceDepthdictKey = ensemble.dictionary().getEntryIndex(lookupStrings[18], lookupStrings[7]);
			}
			
			EnsembleHeaderDictionary traceDict = ensemble.dictionary();
			int recxdictKey = traceDict.getEntryIndex(lookupStrings[1], lookupStrings[15]);
			int recydictKey = ensemble.dictionary().getEntryIndex(lookupStrings[8], lookupStrings[6]);
			int reczdictKey = ensemble.dictionary().getEntryIndex(lookupStrings[8], lookupStrings[3]);
			
			double sourceX = ensemble.trace(0).header().getDouble(sourceXdictKey);
			double sourceY = ensemble.trace(0).header().getDouble(sourceYdictKey);
			double sourceZ = ensemble.trace(0).header().getDouble(sourceZdictKey);
			double sourceDepth = 0.0;
			if(sourceDepthdictKey >= 0)
			{
				sourceDepth = ensemble.trace(0).header().getDouble(sourceDepthdictKey);
			}
			double maxOffset = Tools_Ensemble.maximumOffset(ensemble);
			try
			{
				solver.setSource(-9999, sourceX, sourceY, sourceZ, sourceDepth, maxOffset);

				if(shotIndex != this.shotIndex)
				{
					this.shotIndex = shotIndex;
				}
			}
			catch(Exception error)
			{
				throw wrapException(error);
			}
			
			for(int i = 0; i < ensemble.traceCount(); ++i)
			{
				EnsembleTrace trace = ensemble.trace(i);
				double recX = trace.header().getDouble(recxdictKey);
				double recY = trace.header().getDouble(recydictKey);
				double recZ = trace.header().getDouble(reczdictKey);
				float arrivalTime = solver.travelTime(-9999, recX, recY, recZ);
				try
				{
					if(absoluteTimeModelUnits)
					{
					}
					else
					{
						if(arrivalTime < 20000.0F)
						{
							trace.data().addShiftToFirstSampleCoord(-arrivalTime);
						}
					}
				}
				catch(Exception error)
				{
					throw wrapException(error);
				}
				if(absoluteTimeModelUnits)
				{
					break;
				}
			}
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
			workSucceeded = false;
			errorMessage = error.getMessage();
		}

		try
		{
			if(RefractionSession.getFlags() == null)
			{
				return;
			}
		}
		catch(Exception error)
		{
			throw wrapException(error);
		}

		WorkerState.set(absoluteTimeModelUnits == false);
	}
	
	public int outputCount()
	{
		return 1;
	}
	
	public boolean outputValid(int index)
		throws Exception
	{
		try
		{
			if(index != 0)
			{
				return false;
			}
			return ensemble != null;
		}
		catch(Exception error)
		{
			throw wrapException(error);
		}
	}

	public String outputName(int index)
		throws Exception
	{
		try
		{
			if(index == 0)
			{
				return lookupStrings[16];
			}
		}
		catch(Exception error)
		{
			throw wrapException(error);
		}
		return lookupStrings[17];
	}

	@Override
	public Ensemble output(int index)
		throws Exception
	{
		try
		{
			if(index == 0)
			{
				return ensemble;
			}
			return null;
		}
		catch(Exception error)
		{
			throw wrapException(error);
		}
	}

	public void reloadEditorWidgetFromParams()
	{
	}

	private static Exception wrapException(Exception error)
	{
		return error;
	}

}
