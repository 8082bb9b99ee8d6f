package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Export.EnsembleTraceExporter;
import com.BrasaLin.Action.Export.ExportTracesAction;
import com.BrasaLin.Action.Export.ShotListExportAction;
import com.BrasaLin.Action.Export.SubdirectoryExportAction;
import com.BrasaLin.Action.Export.SyntheticExport;
import com.BrasaLin.Action.Export.TraceMuteExport;
import com.BrasaLin.Action.Import.TraceValueImporter;
import com.BrasaLin.Action.QC.QcAction;
import com.BrasaLin.Action.TraceTable.OffsetCalculator;
import com.BrasaLin.Action.TraceTable.OffsetCalculator;
import com.BrasaLin.Data.TraceTable.LayeredModel;
import com.BrasaLin.Data.TraceTable.TravelTimeModel;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.ContentDialog;
import com.BrasaLin.Windows.Refraction.RefractionWindow;
import com.BrasaLin.Windows.Segy.SegyPathDialog;
import com.BrasaLin.Windows.Shared.ParameterPanel;
import com.BrasaLin.Windows.Synthetic.SyntheticParametersDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * The Class PickMenu.
 */
public class PickMenu implements ActionListener {
	
	/** The main menu. */
	protected JMenu mainMenu;
	
	/** The save item. */
	protected JMenuItem saveItem;
	
	/** The load item. */
	protected JMenuItem loadItem;
	
	/** The import item. */
	protected JMenuItem importItem;
	
	/** The backup item. */
	protected JMenuItem backupItem;
	
	/** The restore item. */
	protected JMenuItem restoreItem;
	
	/** The results item. */
	protected JMenuItem resultsItem;
	
	/** The plot item. */
	protected JMenuItem plotItem;
	
	/** The batch item. */
	protected JMenuItem batchItem;
	
	/** The statics item. */
	protected JMenuItem staticsItem;
	
	/** The settings item. */
	protected JMenuItem settingsItem;
	
	/** The window item. */
	protected JMenuItem windowItem;
	
	/** The model run item. */
	protected JMenuItem modelRunItem;
	
	/** The report item. */
	protected JMenuItem reportItem;
	
	/** The qc item. */
	protected JMenuItem qcItem;
	
	/** The grid item. */
	protected JMenuItem gridItem;
	
	/** The reset item. */
	protected JMenuItem resetItem;
	
	/** The export summary item. */
	protected JMenuItem exportSummaryItem;
	
	/** The export picks item. */
	protected JMenuItem exportPicksItem;
	
	/** The export traces item. */
	protected JMenuItem exportTracesItem;
	
	/** The export directory item. */
	protected JMenuItem exportDirectoryItem;
	
	/** The synthetic item. */
	protected JMenuItem syntheticItem;
	
	/** The segy item. */
	protected JMenuItem segyItem;
	
	/** The export item. */
	protected JMenuItem exportItem;
	
	/** The shot import item. */
	protected JMenuItem shotImportItem;
	
	/** The pick menu. */
	protected JMenu pickMenu;
	
	/** The coords item. */
	protected JMenuItem coordsItem;
	
	/** The combined coords item. */
	protected JMenuItem combinedCoordsItem;
	
	/** The coords only item. */
	protected JMenuItem coordsOnlyItem;
	
	/** The ffid item. */
	protected JMenuItem ffidItem;
	
	/** The ffid check item. */
	protected JMenuItem ffidCheckItem;
	
	/** The ffid point item. */
	protected JMenuItem ffidPointItem;
	
	/** The point number item. */
	protected JMenuItem pointNumberItem;
	
	/** The combined line item. */
	protected JMenuItem combinedLineItem;
	
	/** The combined line point item. */
	protected JMenuItem combinedLinePointItem;
	
	/** The line point item. */
	protected JMenuItem linePointItem;
	
	/** The line point check item. */
	protected JMenuItem linePointCheckItem;
	
	/** The export menu. */
	protected JMenu exportMenu;
	
	/** The expand memory item. */
	protected JMenuItem expandMemoryItem;
	
	/** The first break clear item. */
	protected JMenuItem firstBreakClearItem;
	
	/** The secondary clear item. */
	protected JMenuItem secondaryClearItem;
	
	/** The smooth item. */
	protected JMenuItem smoothItem;
	
	/** The pick edit item. */
	protected JMenuItem pickEditItem;
	
	/** The line pick edit item. */
	protected JMenuItem linePickEditItem;
	
	/** The double velocity item. */
	protected JMenuItem doubleVelocityItem;
	
	/** The layered model item. */
	protected JMenuItem layeredModelItem;
	
	/** The gradient model item. */
	protected JMenuItem gradientModelItem;
	
	/** The pick column editor. */
	protected com.BrasaLin.Windows.Refraction.Picking.AddColumnDialog pickColumnEditor;
	
	/** The pick smoother. */
	protected com.BrasaLin.Windows.Refraction.Picking.PickSmoother pickSmoother;
	
	/** The pick editor. */
	protected com.BrasaLin.Windows.Refraction.Picking.TraceTablePickingDialog pickEditor;
	
	/** The line pick editor. */
	protected com.BrasaLin.Windows.Refraction.Picking.TraceTablePickingDialog linePickEditor;
	
	/** The synthetic dialog. */
	protected com.BrasaLin.Windows.Synthetic.SyntheticParametersDialog syntheticDialog;
	
	/** The segy dialog. */
	protected com.BrasaLin.Windows.Segy.SegyPathDialog segyDialog;
	
	/** The model runner. */
	protected com.BrasaLin.Windows.Refraction.Picking.EnsembleImportDialog modelRunner;
	
	/** The grid dialog. */
	ParameterPanel gridDialog;
	
	/** The layer dialog. */
	ParameterPanel layerDialog;
	
	/** The report writer. */
	protected com.BrasaLin.Windows.Refraction.Picking.QcParameterDialog reportWriter;
	
	/** The decoded string table. */
	static final String[] strings;
	
	// Decodes the packed string table.
	static {
		String[] decoded = new String[129];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\b';
		int position = -1;
		outer: while (true) {
			int seed = 37;
			position++;
			String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
			int segment = -1;
			while (true) {
				int currentSegment = segment;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int currentSeed = seed;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (currentSegment) {
						case 0:
							decoded[count++] = value;
							if ((position += chunkLength) < packedLength) {
								chunkLength = packed.charAt(position);
								break;
							}
							strings = decoded;
							break outer;
						default:
							decoded[count++] = value;
							if ((position += chunkLength) < packedLength) {
								chunkLength = packed.charAt(position);
								continue outer;
							}
							packed = "";
							packedLength = "".length();
							chunkLength = '\u0004';
							position = -1;
							break;
						}
						seed = 29;
						position++;
						chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
						segment = 0;
						break;
					}
					int key;
					switch (index % 7) {
					case 0:
						key = 119;
						break;
					case 1:
						key = 118;
						break;
					case 2:
						key = 93;
						break;
					case 3:
						key = 92;
						break;
					case 4:
						key = 83;
						break;
					case 5:
						key = 83;
						break;
					default:
						key = 10;
						break;
					}
					chars[index] = (char) (chars[index] ^ (currentSeed ^ key));
					index++;
				}
			}
		}
	}
	
	/**
	 * Instantiates a new pick menu.
	 *
	 * @param menuBar the menu bar
	 */
	public PickMenu(JMenuBar menuBar)
	{
		mainMenu=new JMenu(strings[44]);
		pickMenu=new JMenu(strings[27]);
		exportMenu=new JMenu(strings[113]);
		pickColumnEditor=new com.BrasaLin.Windows.Refraction.Picking.AddColumnDialog();
		pickSmoother =new com.BrasaLin.Windows.Refraction.Picking.PickSmoother();
		pickEditor=new com.BrasaLin.Windows.Refraction.Picking.TraceTablePickingDialog(false);
		linePickEditor=new com.BrasaLin.Windows.Refraction.Picking.TraceTablePickingDialog(true);
		
		try
		{
			RefractionSession pickSession = RefractionSession.getInstance();
			String advanced_mode = pickSession.getParameters().string_get(strings[71],strings[72]);
	
			boolean is_advanced_mode_enabled = advanced_mode.equalsIgnoreCase(strings[109]);
			boolean is_pro_edition = pickSession.isAdvanced();

				try {
					menuBar.add(mainMenu);

					saveItem=addMenuItem(mainMenu,strings[43]);
					mainMenu.addSeparator();
					loadItem=addMenuItem(mainMenu,strings[37]);
					importItem=addMenuItem(mainMenu,strings[105]);
					if(is_pro_edition)	{
							backupItem=addMenuItem(mainMenu,strings[117]);
							restoreItem=addMenuItem(mainMenu,strings[108]);
					}
					mainMenu.addSeparator();
					
					resultsItem=addMenuItem(mainMenu,strings[79]);
					plotItem=addMenuItem(mainMenu,strings[28]);
					mainMenu.addSeparator();
					gridItem=addMenuItem(mainMenu,strings[30]);
					mainMenu.addSeparator();
					
					settingsItem=addMenuItem(mainMenu,strings[116]);
					windowItem=addMenuItem(mainMenu,strings[52]);
					mainMenu.addSeparator();
					
					staticsItem=addMenuItem(mainMenu,strings[34]);
					mainMenu.addSeparator();
							
					mainMenu.add(pickMenu);
						
					coordsItem=addMenuItem(pickMenu,strings[23]);
					combinedCoordsItem=addMenuItem(pickMenu,strings[19]);
					coordsOnlyItem=addMenuItem(pickMenu,strings[32]);
					pickMenu.addSeparator();
						
					ffidItem=addMenuItem(pickMenu,strings[60]);
					ffidCheckItem=addMenuItem(pickMenu,strings[104]);
					pickMenu.addSeparator();
						
					ffidPointItem=addMenuItem(pickMenu,strings[67]);
					pointNumberItem=addMenuItem(pickMenu,strings[57]);
						pickMenu.addSeparator();
							
					combinedLineItem=addMenuItem(pickMenu,strings[58]);
					pickMenu.addSeparator();
								
					linePointItem=addMenuItem(pickMenu,strings[106]);
					linePointCheckItem=addMenuItem(pickMenu,strings[22]);
					
					mainMenu.add(exportMenu);
					
					expandMemoryItem=addMenuItem(exportMenu,strings[33]);
						
					firstBreakClearItem=addMenuItem(exportMenu,strings[50]);
					secondaryClearItem=addMenuItem(exportMenu,strings[97]);
							
					smoothItem=addMenuItem(exportMenu,strings[45]);
					pickEditItem=addMenuItem(exportMenu,strings[40]);
					linePickEditItem=addMenuItem(exportMenu,strings[3]);
						
						exportMenu.addSeparator();
						
						layeredModelItem=addMenuItem(exportMenu,strings[102]);
					gradientModelItem=addMenuItem(exportMenu,strings[100]);
					mainMenu.addSeparator();
						
					resetItem=addMenuItem(mainMenu,strings[41]);
					reportItem=addMenuItem(mainMenu,strings[69]);
					qcItem=addMenuItem(mainMenu,strings[42]);
					exportSummaryItem=addMenuItem(mainMenu,strings[75]);
					exportPicksItem=addMenuItem(mainMenu,strings[103]);
					exportTracesItem=addMenuItem(mainMenu,strings[12]);
					exportDirectoryItem=addMenuItem(mainMenu,strings[15]);
					syntheticItem=addMenuItem(mainMenu,strings[73]);
					mainMenu.addSeparator();
					segyItem=addMenuItem(mainMenu,strings[111]);
						
						if(is_advanced_mode_enabled) {
							mainMenu.addSeparator();
								
								exportItem=addMenuItem(mainMenu,strings[61]);
								shotImportItem=addMenuItem(mainMenu,strings[92]);
						}
	
				}
				catch(Exception exception) {
					throw exception;		
				}
			
		}
		catch(Exception exception) {
			ExceptionMonitor.add(exception);
		}

		
	}
	
	/**
	 * Adds the menu item.
	 *
	 * @param menu the menu
	 * @param label the label
	 * @return the j menu item
	 */
	protected JMenuItem addMenuItem(JMenu menu,String label)
	{
		try
		{
			JMenuItem item=new JMenuItem(label);
			menu.add(item);
			item.addActionListener(this);
			return item;
		}
		catch(Exception exception) {
			ExceptionMonitor.add(exception);
		}
		return null;
	}
	
	/**
	 * Doubles the non-negative velocity values of the trace table.
	 */
	protected void rescaleVelocities() {
		
		RefractionSession[] sessions=PickingSession.getSessions();
			
		try {		
			ITraceTable table=RefractionSession.getInstance().getProject().traceTable();
			
			if(!table.column_exists(strings[35])) {
				return;
			}
			
			long row;
			int velocity_index=table.column_indexOfColumn(strings[35]);
			
			for(row=0;row<table.rowCount();row++) {
				float velocity=table.getFloat(row,velocity_index);
		    		
				try {					
					if(sessions==null) {
						return;
					}
											
					if(velocity>=0) {
							table.putFloat(row,velocity_index,2.0f*velocity);
					}
				}
				catch(Exception exception) {
					throw exception;
				}
				
				try {
					if(row%200000==0) {
				    	System.out.println(strings[14]+row);
				    }
				}
				catch(Exception exception) {
					throw exception;
				}
		    		
				if(sessions==null) {
					break;
				}
		    }
		    
		    table.saveCurrentSection();
		}
		catch(Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	/**
	 * Run grid model.
	 */
	protected void runGridModel() {		
		try {			
			int result=JOptionPane.showConfirmDialog(null,strings[66],strings[65],JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE,null);
			
			if(result!=JOptionPane.OK_OPTION) {
				return;
			}
			
			try {
				if(gridDialog==null) {
					gridDialog=new ParameterPanel(null,strings[83],strings[56],strings[8],strings[7]);
				}
			}
			catch(Exception exception) {
				throw exception;
			}
						
			gridDialog.showDialog();
		
			if(!gridDialog.accepted) {
				return;
			}
			
			double velocity1=gridDialog.getValue(0,3000,500,10000);
			double velocity2=gridDialog.getValue(1,500,100,2000);
			double velocity3=gridDialog.getValue(2,velocity1+100,velocity1+50,30000);
			
			double velocity_range=velocity3-velocity1;
			double times=velocity_range/velocity2;
			
			TravelTimeModel model=new TravelTimeModel();
			model.stepCount=times;
			model.startVelocity=velocity1;
			model.stepVelocity=velocity2;
			
			ITraceTable table=RefractionSession.getInstance().getProject().traceTable();
			
			model.apply(table,null);
				
			JOptionPane.showMessageDialog(null,strings[78],strings[78],JOptionPane.INFORMATION_MESSAGE);
	
		}
		catch(Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	/**
	 * Run layer model.
	 */
	protected void runLayerModel() {		
		try {			
			int result=JOptionPane.showConfirmDialog(null,strings[125],strings[94],JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE,null);
			
			if(result!=JOptionPane.OK_OPTION) {
				return;
			}
			
			try {
				if(layerDialog==null) {
					layerDialog=new ParameterPanel(null,strings[51],strings[118],strings[25],strings[91],strings[55],strings[63]);
				}
			}
			catch(Exception exception) {
				throw exception;
			}
						
			layerDialog.setValue(0,strings[127]);
			layerDialog.setValue(1,strings[128]);
			layerDialog.setValue(2,strings[64]);
			layerDialog.setValue(3,"");
			layerDialog.setValue(4,strings[101]);
			
			layerDialog.showDialog();
		
			if(!layerDialog.accepted) {
				return;
			}
			
			double velocity1=layerDialog.getValue(0,3000,500,10000);
			double depth2=layerDialog.getValue(1,100,-100,100000);
			double velocity2=layerDialog.getValue(2,velocity1+100,velocity1+50,30000);
			double depth3=layerDialog.getValue(3,depth2-400,depth2-5000,depth2-50);
			double velocity3=layerDialog.getValue(4,velocity2+100,velocity2+50,30000);
			
			LayeredModel model=new LayeredModel();
			model.velocities[0]=velocity1;
			model.velocities[1]=velocity2;
			model.velocities[2]=velocity3;
			model.depths[1]=depth2;
			model.depths[2]=depth3;
			
			ITraceTable table=RefractionSession.getInstance().getProject().traceTable();
			
			model.apply(table,null);
				
			JOptionPane.showMessageDialog(null,strings[90],strings[78],JOptionPane.INFORMATION_MESSAGE);
	
		}
		catch(Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	/**
	 * Runs the function of the selected menu item.
	 *
	 * @param action_event the menu item event
	 */
	@Override
	public void actionPerformed(ActionEvent action_event)
	{
		try
		{			
			RefractionSession pickSession = RefractionSession.getInstance();
			ParameterTree pTree = pickSession.getParameters();

			String advanced_mode = pTree.string_get(strings[119],strings[4]);
	
			boolean is_advanced_mode_enabled = advanced_mode.equalsIgnoreCase(strings[21]);
			
			SharedApplicationData sharedApplicationData = SharedApplicationData.singleton();
			IComponentManager component_manager = sharedApplicationData.getComponentManager();
					
			if(action_event.getSource()==gridItem)
			{			
				ParameterPanel dialog=new ParameterPanel(null,strings[121],strings[20],strings[59],strings[87]);
				dialog.setValue(0,strings[123]);
				dialog.setValue(1,strings[10]);
				dialog.setValue(2,strings[76]);
				dialog.setMessage(strings[2]);
				
				if(!dialog.accepted) {
					return;
				}
				
				double velocity1=dialog.getValue(0,5000,500,20000);
				double depth_increment=dialog.getValue(1,1000,100,10000);
				double max_velocity=dialog.getValue(2,30000,2000,100000);
				
				pickSession.setSearchRange(velocity1,max_velocity, depth_increment);
				
				pickSession.runAction(new OffsetCalculator());
				return;
			}
			
			if(action_event.getSource()==gradientModelItem) {
				runLayerModel();
				return;
			}
			
			if(action_event.getSource()==layeredModelItem) {
				runGridModel();
				return;
			}
			
			if(action_event.getSource()==saveItem)
			{
				pickSession.save();
			}
			else if(action_event.getSource()==ffidPointItem)
			{
				PickSelectionDialog pickSelectionDialog = new PickSelectionDialog(false,com.BrasaLin.Windows.Refraction.Picking.PickSelectionDialog.Mode.FFIDPointNumber, true);
				pickSelectionDialog.showDialog();
			}
			else if(action_event.getSource()==ffidItem)
			{
				PickSelectionDialog pickSelectionDialog = new PickSelectionDialog(false,com.BrasaLin.Windows.Refraction.Picking.PickSelectionDialog.Mode.FFID, true);
				pickSelectionDialog.showDialog();
			}
			else if(action_event.getSource()==coordsItem)
			{
				PickSelectionDialog pickSelectionDialog = new PickSelectionDialog(false,com.BrasaLin.Windows.Refraction.Picking.PickSelectionDialog.Mode.Coords, true);		
				pickSelectionDialog.showDialog();
			}
			else if(action_event.getSource()==combinedLineItem)
			{
				PickSelectionDialog pickSelectionDialog = new PickSelectionDialog(false,com.BrasaLin.Windows.Refraction.Picking.PickSelectionDialog.Mode.CombinedLinePoint, true);	
				pickSelectionDialog.showDialog();
			}
			else if(action_event.getSource()==linePointItem)
			{
				PickSelectionDialog pickSelectionDialog = new PickSelectionDialog(false,com.BrasaLin.Windows.Refraction.Picking.PickSelectionDialog.Mode.LinePoint, true);
				pickSelectionDialog.showDialog();
			}
			else if(action_event.getSource()==shotImportItem)
			{
				if(!pickSession.shotTable().column_exists(strings[62])) {
					JOptionPane.showMessageDialog(null,strings[48],strings[11],JOptionPane.ERROR_MESSAGE);
					return;
				}
					
				ITraceTable traceTable=pickSession.getProject().traceTable();
					
				if(!traceTable.column_exists(strings[46])) {
					JOptionPane.showMessageDialog(null,strings[53], strings[81], JOptionPane.ERROR_MESSAGE);
					return;
				}
					
				String shot_path=Tools_Chooser.getFileName();
					
				if(shot_path==null) {
					return;
				}
					
				ParameterPanel shotDialog = new ParameterPanel(null,strings[120], strings[36]);
				shotDialog.setValue(0,"");
				shotDialog.setMessage(strings[24]);
				
				if(!shotDialog.accepted) {
					return;
				}
					
				com.BrasaLin.Action.Import.TraceValueImporter shotImporter=new TraceValueImporter();
				shotImporter.filePath=shot_path;
				shotImporter.offset=shotDialog.getValue(0,0,-10000,10000);	
					
				pickSession.runAction(shotImporter);
	            
			}
			else if(action_event.getSource()==exportItem)
			{
				if(!pickSession.shotTable().column_exists(strings[16])) {
					JOptionPane.showMessageDialog(null,strings[98], strings[88], JOptionPane.ERROR_MESSAGE);
					return;
				}
	            	        
				String save_path=Tools_Chooser.getSaveFileName(strings[6]);
					
				if(save_path==null) {
					return;
				}
					
				EnsembleTraceExporter exporter=new EnsembleTraceExporter();
				exporter.outputPath=save_path;
				exporter.xColumn=strings[0];				
	
				pickSession.runAction(exporter);
			}
			else if(action_event.getSource()==coordsOnlyItem)
			{
			    PickSelectionDialog pickSelectionDialog = new PickSelectionDialog(true,com.BrasaLin.Windows.Refraction.Picking.PickSelectionDialog.Mode.Coords, false);
			    pickSelectionDialog.showDialog();
	        }
		    else if(action_event.getSource()==combinedCoordsItem)
	        {
		    	PickSelectionDialog pickSelectionDialog = new PickSelectionDialog(true,com.BrasaLin.Windows.Refraction.Picking.PickSelectionDialog.Mode.Coords, true);
		    	pickSelectionDialog.showDialog();
	        }
	        else if(action_event.getSource()==pointNumberItem)
	        {
	        	if(!pickSession.shotTable().column_exists(strings[74])) {
	        		JOptionPane.showMessageDialog(null,strings[84],strings[124], JOptionPane.ERROR_MESSAGE);
	        		return;
	        	}
		            
	        	PickSelectionDialog pickSelectionDialog = new PickSelectionDialog(true,com.BrasaLin.Windows.Refraction.Picking.PickSelectionDialog.Mode.FFIDPointNumber, true);
	        	pickSelectionDialog.showDialog();    
	        }
	        else if(action_event.getSource()==ffidCheckItem)
	        {
	        	if(!pickSession.shotTable().column_exists(strings[96])) {
	        		JOptionPane.showMessageDialog(null,strings[5],strings[124], JOptionPane.ERROR_MESSAGE);
	        		return;
	        	}
	            
	        	ITraceTable traceTable=pickSession.getProject().traceTable();
	            
	        	if(!traceTable.column_exists(strings[86])) {
	        		JOptionPane.showMessageDialog(null,strings[17],strings[124],JOptionPane.ERROR_MESSAGE);
	        		return;
	        	}
	            
	        	PickSelectionDialog pickSelectionDialog = new PickSelectionDialog(true,com.BrasaLin.Windows.Refraction.Picking.PickSelectionDialog.Mode.FFID, true);
	        	pickSelectionDialog.showDialog();    
	        }
	        else if(action_event.getSource()==combinedLinePointItem)
	        {
	        	PickSelectionDialog pickSelectionDialog = new PickSelectionDialog(true,com.BrasaLin.Windows.Refraction.Picking.PickSelectionDialog.Mode.CombinedLinePoint, true);
	        	pickSelectionDialog.showDialog();
	        }
	        else if(action_event.getSource()==linePointCheckItem)
	        {
	        	PickSelectionDialog pickSelectionDialog = new PickSelectionDialog(true,com.BrasaLin.Windows.Refraction.Picking.PickSelectionDialog.Mode.LinePoint, true);
	        	pickSelectionDialog.showDialog();
	        }
			else if(action_event.getSource()==doubleVelocityItem)
			{
				rescaleVelocities();
			}
			else if(action_event.getSource()==modelRunItem)
			{
				if(modelRunner==null)
				{
					modelRunner = new com.BrasaLin.Windows.Refraction.Picking.EnsembleImportDialog();
				}
				
				modelRunner.showDialog();
				
				if(modelRunner.confirmed)
				{
					modelRunner.queueImportWorker();
				}
			}
			else if(action_event.getSource() == windowItem)
			{
				new RefractionWindow();
			}
			else if(action_event.getSource() == settingsItem)
			{
				new ContentDialog(false,false);
			}
			else if(action_event.getSource() == staticsItem)
			{
				String componentPath = DelayTimeCorrection.class.getName();
				component_manager.showComponent(componentPath, strings[39],strings[34], true);
			}
			else if(action_event.getSource()==batchItem)
			{
				String componentPath = BatchComponent.class.getName();
				component_manager.showComponent(componentPath,strings[47],strings[54], false);
			}
			else if(action_event.getSource() == restoreItem)
			{
				sharedApplicationData.choice = strings[31];
				
				String componentPath = ParameterComponent.class.getName();
				component_manager.showComponent(componentPath,strings[26],strings[68], false);
			}
			else if(action_event.getSource() == backupItem)
			{
				sharedApplicationData.choice = strings[70];
				
				String componentPath = ParameterComponent.class.getName();
				component_manager.showComponent(componentPath,strings[18],strings[1], false);
			}
			else if(action_event.getSource() == importItem)
			{
				sharedApplicationData.choice = strings[49];
				
				String componentPath = ParameterComponent.class.getName();
				component_manager.showComponent(componentPath,strings[93],strings[9],false);	
			}
			else if(action_event.getSource() == loadItem)
			{
				sharedApplicationData.choice = strings[38];
				
				String componentPath = ParameterComponent.class.getName();
				component_manager.showComponent(componentPath,strings[95],strings[99],false);
			}
			else if(action_event.getSource() == resultsItem)
			{
				String componentPath = ResultsComponent.class.getName();
				component_manager.showComponent(componentPath,strings[107],strings[114], false);
			}
			else if(action_event.getSource() == plotItem)
			{
				String componentPath = PlotComponent.class.getName();
				component_manager.showComponent(componentPath,strings[122],strings[110], false);
			}
			else if(action_event.getSource()==expandMemoryItem)
			{
				if(pickSession.getProject().traceTable().needToExpandTableMemory(DataType.Float))
				{
					JOptionPane.showMessageDialog(null,strings[29],strings[112], JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				pickColumnEditor.showDialog();
				if(pickColumnEditor.confirmed) {
					Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
				}	
				
				return;
			}
			else if(action_event.getSource()==linePickEditItem)
			{
				linePickEditor.showDialog();
				
				if(linePickEditor.completed)
				{
					 Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
				}
			}
			else if(action_event.getSource()==pickEditItem)
			{
				pickEditor.showDialog();
				
				if(pickEditor.completed)
				{
					Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
				}
	        }
			else if(action_event.getSource()==firstBreakClearItem)
			{
									
				TraceTablePickDialog.getInstance().showWithPreset(null);
				
				if(TraceTablePickDialog.getInstance().completed)
				{
					Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
				}			
			}
		
			else if(action_event.getSource()==secondaryClearItem)
			{
				TraceTablePickDialog.getInstance().showWithPreset(null);
				
				if(TraceTablePickDialog.getInstance().completed)
				{
					Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
				}
			}
			else if(action_event.getSource()==smoothItem)
			{				
				if(!is_advanced_mode_enabled) {
					JOptionPane.showMessageDialog(null,strings[115],strings[80],JOptionPane.WARNING_MESSAGE);
					return;
				}
				
				pickSmoother.smooth();
			}
			else if(action_event.getSource()==resetItem)
			{
				pickSession.runAction(new OffsetCalculator());
			}
			else if(action_event.getSource()==qcItem)
			{
				pickSession.runAction(new QcAction());
			}
			else if(action_event.getSource()==reportItem)
			{
				if(reportWriter==null) {
					reportWriter=new com.BrasaLin.Windows.Refraction.Picking.QcParameterDialog();
				}
				
				try {
					reportWriter.showDialog();
					if(reportWriter.accepted) {
						reportWriter.runQcAction();
					}
				}
				catch(Exception exception) {
					throw exception;
				}
	        }
			else if(action_event.getSource()==exportDirectoryItem)
			{
	            String path=Tools_Chooser.getDirectory(strings[13]);
	            
	            if(path==null) {
	            	return;
	            }
	            
	            SubdirectoryExportAction exporter=new SubdirectoryExportAction();
	            exporter.outputDirectory=path;
	            
	            pickSession.runAction(exporter);
	        }		    
			else if(action_event.getSource()==exportTracesItem)
			{
				String directory_path=Tools_Chooser.getDirectory(strings[126]);
			  
				if(directory_path==null) {
					return;
				}
				
				ExportTracesAction exporter=new ExportTracesAction();
				if(pickSession.getMutePolygon()!=null) {
					int result=JOptionPane.showConfirmDialog(null,strings[85],"",JOptionPane.YES_NO_OPTION);
					exporter.applyFilter=result==0;
					exporter.filter=pickSession.getMutePolygon();
				}
				  
				exporter.outputDirectory=directory_path;			    
				pickSession.runAction(exporter);
	    	}
			else if(action_event.getSource()==syntheticItem)
			{
				if(syntheticDialog==null) {
	    		  syntheticDialog=new com.BrasaLin.Windows.Synthetic.SyntheticParametersDialog();
				}
	    	  
				syntheticDialog.showDialog();
				if(!syntheticDialog.accepted) {
					return;
				}
				
				SyntheticExport exporter=new SyntheticExport();
				exporter.outputPath=syntheticDialog.getDirectory();
				exporter.parameters=syntheticDialog.getParameters();
				
				pickSession.runAction(exporter);
			}
			else if(action_event.getSource()==segyItem)
			{
				if(segyDialog==null) {
					segyDialog=new com.BrasaLin.Windows.Segy.SegyPathDialog();
				}
				
				segyDialog.showDialog();
				
				if(!segyDialog.confirmed) {
					return;
				}
			}
	    	
			if(action_event.getSource()==exportPicksItem)
			{
				String save_path=Tools_Chooser.getSaveFileName(strings[89]);
	            
	            if(save_path==null) {
	            	return;
	            }
	            	    
				TraceMuteExport exporter=new TraceMuteExport();
				
				if(pickSession.getMutePolygon()!=null) {
					int result=JOptionPane.showConfirmDialog(null,strings[82],"",JOptionPane.YES_NO_OPTION);
					exporter.muteEnabled=result==0;
					exporter.mutePolygon=pickSession.getMutePolygon();
				}
				
				exporter.outputPath=save_path;			    
				pickSession.runAction(exporter);
	    	}
			
			if(action_event.getSource()==exportSummaryItem)
			{
				String save_path=Tools_Chooser.getSaveFileName(strings[77]);
	            
	            if(save_path==null) {
	            	return;
	            }
				
	            ShotListExportAction exporter=new ShotListExportAction();
								
				if(pickSession.getMutePolygon()!=null) {
					int result=JOptionPane.showConfirmDialog(null,strings[82],"",JOptionPane.YES_NO_OPTION);
					exporter.useFilter=result==0;
					exporter.filter=pickSession.getMutePolygon();
				}
				
				exporter.outputPath=save_path;				
				pickSession.runAction(exporter);
	        }
	   		  		  			
		}
		catch(Exception exception) {
			ExceptionMonitor.add(exception);
		}

	} 

}
