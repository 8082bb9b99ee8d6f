/*
 * Removes traces from an ensemble according to where their source, receiver or source-receiver
 * midpoint falls relative to the mute polygon held by the shared RefractionSession. A lazily built
 * editor of three checkboxes feeds boolean parameters through updateParameters, which broadcasts a
 * change notice when the user edits them. work keeps the ensemble it is given and reads three
 * flags and four header coordinates per trace. It deletes each trace that fails any enabled
 * containment test, and output then hands back that same filtered ensemble as the single output.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.MutePolygon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class RegionSelector extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
	/**
	 * Set by work and returned as output 0; it stays null until work has run, which is what
	 * outputValid checks.
	 */
	protected Ensemble ensemble = null;

	protected LinearLayoutWidget layout;
	protected JCheckBox startCheck;
	protected JCheckBox endCheck;
	protected JCheckBox centerCheck;

	public RegionSelector() { workerName=strings[8]; category=strings[15]; description=strings[1]; autoRun=false; }
	
	@Override
	public String uniqueID() { return strings[6]; }
	
	public void handleParameterWidgetChanged(Object arg)
	{ 
		try { updateParameters(true); }
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Copies the three checkbox states into the parameter set, so editorWidget must already have
	 * created the checkboxes. valueChanged is true only for user edits, so the silent sync from
	 * getParametersFromWidget stores the values without broadcasting.
	 */
	protected void updateParameters(boolean valueChanged)
	{
		try
		{
			parameters.bool_put(strings[17], startCheck.isSelected());
			parameters.bool_put(strings[16], endCheck.isSelected());
			parameters.bool_put(strings[9], centerCheck.isSelected());
			if(valueChanged) { broadcast(this, strings[10]); }
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void handleGenericObjectListener(Object sender, Object arg) { }
	
	@Override public void itemStateChanged(ItemEvent event) { }
	
	@Override
	public void actionPerformed(ActionEvent event)
	{  
		try { updateParameters(true); }
		catch(Exception e) { ExceptionMonitor.add(e); }
	} 
	
	//.....Editing Functions..................................	
	@Override
	public void getParametersFromWidget()
	{
		try
		{  
			// The checkboxes exist only once editorWidget has been called, so without this guard
			// the sync would dereference null fields.
			if(layout==null) { return; }
			updateParameters(false);
		}
		catch(Exception e) { ExceptionMonitor.add(e); } 
	}
	
	@Override public boolean hasEditorWidget() { return true; }

	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			// Built on the first call only; later calls return the same layout, so the checkboxes
			// and their listeners are created once.
			if(layout==null)
			{
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				 
				startCheck = new JCheckBox(strings[13]);
				endCheck = new JCheckBox(strings[7]);
				centerCheck = new JCheckBox(strings[3]);
				
				// Each click reaches actionPerformed, which stores the new states and broadcasts
				// the change.
				startCheck.addActionListener(this);
				endCheck.addActionListener(this);
				centerCheck.addActionListener(this);
				
				layout.addComponent(startCheck, 0);
				layout.addComponent(endCheck, 0);
				layout.addComponent(centerCheck, 0);
				
				layout.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
			}
			return layout;
		}
		catch(Exception e)
		{ 
			ExceptionMonitor.add(e);
			throw e; 
		}
	}
	
	public void reloadEditorWidgetFromParams() { }
		
	//.....Work Functions.................................................	
	protected void work(Ensemble ens) throws Exception
	{
		// Read once before the loop, so a cancel requested later in the run is not seen here. A
		// non-null reason ends work at the first trace examined, before anything is removed.
		final String cancelReason = TraceRangeSelector.getCancelReason();

		try
		{
			// Stored before the mute check, so even when no polygon exists the unfiltered ensemble
			// is still reported as a valid output.
			ensemble = ens;
		
			boolean start = parameters.bool_get(strings[2], false);
			boolean end = parameters.bool_get(strings[18], false);
			boolean center = parameters.bool_get(strings[11], false);
			MutePolygon muteOuter = RefractionSession.getInstance().getMutePolygon();
			
			if(muteOuter==null) { return; }
			
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int sourceXIndex = dictionary.getEntryIndex(strings[2], strings[12]);
			int sourceYIndex = dictionary.getEntryIndex(strings[2], strings[19]);
			int receiverXIndex = dictionary.getEntryIndex(strings[18], strings[14]);
			int receiverYIndex = dictionary.getEntryIndex(strings[18], strings[4]);
			
			// Walks from the last trace down so that removing trace i never shifts the indices
			// still to be visited.
			for(int i = ensemble.traceCount()-1; i >= 0; i--)
			{
				double sx = ensemble.trace(i).header().getDouble(sourceXIndex);
				double sy = ensemble.trace(i).header().getDouble(sourceYIndex);
				double rx = ensemble.trace(i).header().getDouble(receiverXIndex);
				double ry = ensemble.trace(i).header().getDouble(receiverYIndex);
				// Midpoint of source and receiver; for example, source (0,0) and receiver (100,40)
				// give center (50,20).
				double cx = 0.5*(sx+rx);
				double cy = 0.5*(sy+ry);
				
				boolean insideSource = muteOuter.contains(sx, sy);
				boolean insideReceiver = muteOuter.contains(rx, ry);
				boolean insideCenter = muteOuter.contains(cx, cy);
				boolean keep = true;
				
				if(cancelReason != null) { return; }
				
				// Enabled flags combine with AND, so a trace survives only if it passes every
				// selected test. With no flag set, keep stays true and nothing is removed.
				if(start) { keep = keep && insideSource; }
				if(end) { keep = keep && insideReceiver; }
				if(center) { keep = keep && insideCenter; }
				
				if(!keep) { ensemble.removeTrace(i); }
			}
		}
		catch(Exception e)
		{ 
			// Failures are recorded on the worker rather than thrown, so the caller learns of them
			// through workSucceeded and errorMessage.
			ExceptionMonitor.add(e);
			workSucceeded = false; 
			errorMessage = e.getMessage();
		}
	}	

	//.....Output Functions...............................................	
	public int outputCount() { return 1; }
	
	/**
	 * Only index 0 exists, and it is valid only after work has stored an ensemble.
	 */
	public boolean outputValid(int outputIndex) throws Exception 
	{ 
		if(outputIndex!=0) { return false; }
		return ensemble != null;
	}
	
	public String outputName(int index) throws Exception { return (index==0) ? strings[5] : strings[0]; }
	
	@Override public Ensemble output(int outputIndex) throws Exception { return (outputIndex==0) ? ensemble : null; }
		
	private static final String[] strings;
	// decodes the packed string table: two sources of length-prefixed segments, each with its own offset
	static
	{
		String[] s = new String[20];
		int si = 0;
		String key = "";
		int keyLength = key.length();
		int keyChars = 5;
		int index = -1;
		int offset = 73;
		boolean lastKey = false;
		// The first pass reads from the first source with offset 73. When that source is
		// exhausted, the loop switches to the second source with offset 79 and sets lastKey, so
		// the next exhaustion ends the loop. Each segment after the first takes its length from
		// the character that follows the previous segment.
		while(true)
		{
			index++;
			char[] keyArr = key.substring(index, Math.min(index+keyChars, key.length())).toCharArray();
			for(int i = 0, j = keyArr.length; i < j; i++)
			{
				char keyChar = keyArr[i];
				switch(i%7)
				{
					case 0: keyChar^=73; break;
					case 1: keyChar^=110; break;
					case 2: keyChar^=56; break;
					case 3: keyChar^=48; break;
					case 4: keyChar^=111; break;
					case 5: keyChar^=72; break;
					default: keyChar^=44;
				}
				keyArr[i] = (char)(keyChar ^ offset);
			}
			s[si++] = new String(keyArr).intern();
			if((index += keyChars) < keyLength)
			{
				keyChars = key.charAt(index);
				continue;
			}
			if(lastKey) { break; }
			key = "";
			keyLength = key.length();
			keyChars = 8;
			index = -1;
			offset = 79;
			lastKey = true;
		}
		strings = s;
	}
	
	private static Exception passThrough(Exception e) { return e; }
	
}
