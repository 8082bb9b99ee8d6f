package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.CompassStack;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class ModelDialog 

	   extends JDialog 
	   implements ActionListener

	{
	protected JTextField 				spacingField 		= new JTextField(texts[11]);
	protected JTextField  				intervalField 		= new JTextField(texts[8]);
	protected JProgressBar				progressBar 		= new JProgressBar();
	protected JButton 					runButton 			= new JButton(texts[15]);
	protected JButton 					closeButton;
	
	protected JTextField 
		minOffsetField 		= new JTextField(""),
		maxOffsetField 		= new JTextField(texts[23]);
		
	protected JCheckBox 
		optionCheckBox		= new JCheckBox(texts[14]);	
	
	protected double
		startX, startY, endX, endY, 
		lineOffset = 0;
		
	protected boolean
		batchMode;	
	
	protected int receiverCount;
	
	public SeismicLine result = null;

	private static final String[] texts;

	// decodes the dialog's texts
	static
		{
		String[] decoded = new String[25];
		int index = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\n';
		int position = -1;
		outer:
		while (true)
			{
			int key = 24;
			position++;
			String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
			int mode = -1;
			while (true)
				{
				char[] chars = chunk.toCharArray();
				for (int charIndex = 0; charIndex < chars.length; charIndex++)
					{
					int mask;
					switch (charIndex % 7)
						{
						case 0:
							mask = 90;
							break;
						case 1:
							mask = 45;
							break;
						case 2:
							mask = 120;
							break;
						case 3:
							mask = 12;
							break;
						case 4:
							mask = 99;
							break;
						case 5:
							mask = 2;
							break;
						default:
							mask = 61;
							break;
						}
					chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
					}
				String value = new String(chars).intern();
				switch (mode)
					{
					case 0:
						decoded[index++] = value;
						if ((position += chunkLength) < packedLength)
							{
							chunkLength = packed.charAt(position);
							break;
							}
						texts = decoded;
						break outer;
					default:
						decoded[index++] = value;
						if ((position += chunkLength) < packedLength)
							{
							chunkLength = packed.charAt(position);
							continue outer;
							}
						packed = "";
						packedLength = "".length();
						chunkLength = '\u0005';
						position = -1;
						break;
					}
				key = 103;
				position++;
				chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
				mode = 0;
				}
			}
		}
	
	 public ModelDialog (double ap_startX, double ap_startY, double ap_endX, double ap_endY, boolean ap_batchMode, double ap_lineOffset, int receiverCount)
		{
		try 
			{
			batchMode = ap_batchMode;
			lineOffset = ap_lineOffset;
			this.receiverCount = receiverCount;
			startX = ap_startX;
			startY = ap_startY;
			endX = ap_endX;
			endY = ap_endY;

			getContentPane().setLayout (new BorderLayout());
			
			LinearLayoutWidget topLLW = new LinearLayoutWidget (LinearLayoutWidget.Direction.Vertical, 3, null);
			
			// Spacing and interval info
			GridLayoutWidget spacingGLW = topLLW.createGridLayoutWidget (3, 0);			

			ParameterTree parameters = RefractionSession.getInstance().getParameters();
			spacingField.setText 	(parameters.string_get(texts[2], texts[8]));
			intervalField.setText 	(parameters.string_get(texts[5], texts[8]));
			minOffsetField.setText 	(parameters.string_get(texts[21], ""));
			maxOffsetField.setText 	(parameters.string_get(texts[1], texts[16]));

			spacingGLW.addSimple (0, new JLabel(texts[6]), spacingField);
			spacingGLW.addSimple (1, new JLabel(texts[7]), intervalField);
			spacingGLW.addSimple (2, new JLabel(texts[9]), minOffsetField);
			spacingGLW.addSimple (3, new JLabel(texts[10]), maxOffsetField);

			
			if (!batchMode)
				{
				if (RefractionSession.getInstance().isAdvanced())
					topLLW.addComponent (optionCheckBox, 0);
				}
			
			runButton.addActionListener (this);
			topLLW.addComponent (runButton, 0);

			topLLW.addComponent (progressBar, 0);

			LinearLayoutWidget bottomLLW = new LinearLayoutWidget (LinearLayoutWidget.Direction.Horizontal, 3, null);
			bottomLLW.addStretch (10);
			closeButton = bottomLLW.createButton (texts[4], this, 0);
			bottomLLW.addStretch (10);
			
			getContentPane().add (topLLW, texts[22]);
			getContentPane().add (bottomLLW, texts[24]);
			
			setModalityType (Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation (JDialog.DISPOSE_ON_CLOSE);
			pack();
			setTitle (texts[3]);
			setLocationRelativeTo (null); // centers on screen
			setVisible (true);
			requestFocus();
			}
		catch (Exception anException)
			{
			ExceptionMonitor.add (anException);
			}
		}
	
	 protected void computeModel()
		{
		boolean forceRecompute = false;
		
	      try
	      	{
		      	{
		    	CompassStack   compassStack   = RefractionSession.getInstance().getStack();
		    	
		      	forceRecompute = RefractionSession.getInstance().isAutoRecompute();
		      	RefractionSession.getInstance().setAutoRecompute(false);
		    
		    	String stackName = compassStack.nextEntryName();
		    	if (!compassStack.addEntry(stackName))
		    		{
		    		RefractionSession.getInstance().setAutoRecompute(forceRecompute);
		    		return;
		    		}
		    	
		    	// validate inputs
		    	double 
		    		dx = endX - startX, dy = endY - startY,
		    		length = Math.sqrt (dx * dx + dy * dy + 1);
		    	final double 
		    		minGrid = length / 400,	// at most 400 points per line
		    		maxGrid = length / 40;	// at least 40 points per line
		    	final double 
		    		spacing = Tools_Widget.extractDouble (spacingField, 100, minGrid, maxGrid),	
		    		interval = Tools_Widget.extractDouble (intervalField, 100, 10, 1000);
		    	final double 
		    		minOffset = Tools_Widget.extractDouble (minOffsetField, 0, 0, 1000000), 
		    		maxOffset = Tools_Widget.extractDouble(maxOffsetField, 50000, minOffset + 1, minOffset + 1000000);

		    	RefractionSession theRefractionApp = RefractionSession.getInstance();
		    	{
		    		ParameterTree parameters = theRefractionApp.getParameters();
		    		
		    		parameters.string_put(texts[12], spacingField.getText());
		    		parameters.string_put(texts[18], intervalField.getText());
		    		parameters.string_put(texts[19], minOffsetField.getText());
		    		parameters.string_put(texts[17], maxOffsetField.getText());

		    		theRefractionApp.saveParameters();
		    	}
	
		    	ITraceTable traceTable = theRefractionApp.getProject().traceTable();
	
		    	long count = traceTable.rowCount();
			    progressBar.setMaximum ((int) (count / 10));
			
		    	Ensemble ensemble = new Ensemble();

		    	String rootDirectory = Tools_FileSystem.confirmSubDirectoryExists (compassStack.getDirectory(), stackName);
		    	
		    	SeismicLine line = new SeismicLine (rootDirectory, 
		    			startX, startY, endX, endY, spacing, interval);
		    	
		    	line.minRange = minOffset;
		    	line.maxRange = maxOffset;
		  
		    	line.snapToStart = RefractionSession.getInstance().isReverseX();
		    	line.snapToEnd = optionCheckBox.isSelected();

		    	int 	
		    		pbHeight = progressBar.getSize().height,
		    		pbWidth = progressBar.getSize().width;
		    	long progress = 0;
		    
		    	RefractionSession.getInstance().prepare();
	
		    	while (progress < count)
		    		{
		    		progressBar.setValue ((int) (progress / 10));
		    		progressBar.paintImmediately (0, 0, pbWidth, pbHeight );
		
		    		theRefractionApp.readTraces(ensemble, progress, 5000, true);
	    			
		    		line.indexEnsemble (ensemble);
		    			    	
			    	progress += 5000;
			    	
			    	if (((int) (progress / 5000)) % 20 == 0)
			    		System.out.println (texts[0] + Double.toString((100.0 * progress) / count));
		    		}
		    	
		    	// save all data at once after we have covered all the traces
		    	line.saveMetadata();

		    	compassStack.refresh ();
		    	
		    	RefractionSession.getInstance().unloadTraceTable();      
		    	
		    	// present the result to the external world
		    	result = line;
		    	
		    	dispose();
		    	}
	      	}
	      catch (Exception anException)
	      	{
	      	ExceptionMonitor.add (anException);
	      	}
		
		try
			{
			RefractionSession.getInstance().setAutoRecompute(forceRecompute);
			dispose();
			}
		catch (Exception anException)
			{
			ExceptionMonitor.add (anException);
			}
			
		try
			{
			RefractionSession.getInstance().unloadTraceTable();
			dispose();
			}
		catch (Exception anException)
			{
			ExceptionMonitor.add (anException);
			}
		
		}
	 
	 protected void computeArray()
		{
		boolean forceRecompute = false;
		
	 	try
	 		{
			CompassStack   compassStack   = RefractionSession.getInstance().getStack();
			
			// suspend recompute. We do it here manually
			forceRecompute = RefractionSession.getInstance().isAutoRecompute();
			RefractionSession.getInstance().setAutoRecompute(false);

			int middleNumber = compassStack.getCurrentNumber();
			
			receiverCount = Math.max (receiverCount, 3);
			if (receiverCount % 2 == 0)	// make it odd
				++receiverCount;
			
			int halfReceiverCount = receiverCount / 2;
		    double 
		    	dx = endX - startX, dy = endY - startY,
		    	length = Math.sqrt (dx * dx + dy * dy + 1);
			final double 
				minGrid = length / 400,	// at most 400 points per line
				maxGrid = length / 40;	// at least 40 points per line
			final double 
				spacing = Tools_Widget.extractDouble(spacingField, 100, minGrid, maxGrid),	
				interval = Tools_Widget.extractDouble(intervalField, 100, 10, 1000);
			final double 
				minOffset = Tools_Widget.extractDouble(minOffsetField, 0, 0, 1000000), 
				maxOffset = Tools_Widget.extractDouble(maxOffsetField, 50000, minOffset + 1, minOffset + 1000000);
			
			// compute normal direction to the principal line
			double 
				angle = Math.atan2 (dy, dx) + Math.PI / 2,
				offsetX = lineOffset * Math.cos (angle),
				offsetY = lineOffset * Math.sin (angle);
			      
			// create a SeismicLine for each parallel line of the array
			final ArrayList<SeismicLine> lines = new ArrayList<SeismicLine> ();

			String lineEntryDirectory;

			for (int lineNumber = -halfReceiverCount, areaNumber = middleNumber
					; lineNumber <= halfReceiverCount
					; lineNumber++, areaNumber++)
				{			
				String 
					lineName = texts[13] + Integer.toString(areaNumber + halfReceiverCount);
				lineEntryDirectory = compassStack.getDirectory() + "" + lineName;

				if (!compassStack.addEntry (lineName))
					{
					RefractionSession.getInstance().setAutoRecompute(forceRecompute);
					return;
					}

				double 
					start_x = startX + offsetX * lineNumber,
					start_y = startY + offsetY * lineNumber,
					end_x = endX + offsetX * lineNumber,
					end_y = endY + offsetY * lineNumber;
			
				SeismicLine line = new SeismicLine (lineEntryDirectory, 
						start_x, start_y, end_x, end_y, spacing, interval);
				
			    line.minRange = minOffset;
			    line.maxRange = maxOffset;
			  
			    line.snapToStart = RefractionSession.getInstance().isReverseX();
			    line.snapToEnd = false;
			    
				lines.add(line);				
				}
				
		    RefractionSession theRefractionApp = RefractionSession.getInstance();
		    ITraceTable traceTable = theRefractionApp.getProject().traceTable();

		    long count = traceTable.rowCount();
			progressBar.setMaximum ((int) (count / 100));
	
			Ensemble ensemble = new Ensemble();

		    int 	
		    	pbHeight = progressBar.getSize().height,
		    	pbWidth = progressBar.getSize().width;
		    long progress = 0;
	    	
	    	while (progress < count)
		    	{
	    		progressBar.setValue ((int) (progress / 100));
	    		progressBar.paintImmediately (0, 0, pbWidth, pbHeight );
			
	    		theRefractionApp.readTraces(ensemble, progress, 5000, true);				
			
			    // assign each trace to the corresponding point on the corresponding cross-section line
			    for (SeismicLine line : lines)
			    	line.indexEnsemble (ensemble);
			    
		    	progress += 5000;
		    	
		    	if (((int) (progress / 5000)) % 20 == 0)
		    		System.out.println (texts[20] + Double.toString((100.0 * progress) / count));
		    
		    	} // while (progress < count)
	    	
	    	// save all data at once after we have covered all the traces
	    	for (SeismicLine line : lines)
		    	line.saveMetadata();
	    	
		   	compassStack.refresh();

		    // present the result to the external world
		    result = lines.get(halfReceiverCount);
	 		}
		catch (Exception anException)
			{
			ExceptionMonitor.add (anException);
			}

		try
			{
			RefractionSession.getInstance().setAutoRecompute(forceRecompute);
			dispose();
			}
		catch (Exception anException)
			{
			ExceptionMonitor.add (anException);
			}
		}

	@Override
	public void actionPerformed (ActionEvent actionEvent)
		{
		try
			{
			if (actionEvent.getSource() == runButton)
				{
				if (batchMode)
					computeArray();
				else 
					computeModel();	
					
				return;
				}
			if (actionEvent.getSource() == closeButton)
				{
				dispose();
				return;
				}
			}
		catch (Exception anException)
			{
			ExceptionMonitor.add (anException);
			}
		}
	}
