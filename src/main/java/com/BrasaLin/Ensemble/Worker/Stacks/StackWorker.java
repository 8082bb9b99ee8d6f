/*
 * An ensemble-processing worker that offers an editor with three text fields for stacking
 * parameters: velocity, alternate width and trace count. Edits reach applyEditorValues through
 * Enter presses, item changes or parameter-widget changes. applyEditorValues clamps the values,
 * writes them to the parameter tree and broadcasts once. work stores the incoming ensemble, reads
 * its settings from the parameter tree and passes them to a shared Stacker. The single output then
 * returns that stored ensemble. Labels and parameter keys are looked up by index in a string table
 * built once at class load.
 */
package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Stack.Stacker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class StackWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {
	/// ############# DATA ##############  ############# DATA ##############  ############# DATA ##############
	protected Stacker stack = new Stacker();
	
	/**
	 * This is assigned first in work, before any stacking step can fail, so output(0) still
	 * returns it after a failed run.
	 */
	protected Ensemble inputEnsemble = null;
	protected float[] sampleBuffer = null;
	
	/// ############# CONTROL ##############  ############# CONTROL ##############  ############# CONTROL ##############
	protected LinearLayoutWidget editorPanel;
	/**
	 * These fields stay null until editorWidget builds the panel.
	 */
	protected JTextField altWidth_TextBox, velocity_TextBox, nTraces_TextBox;
	
	/**
	 * The table has 19 slots, and all lookups below index into it.
	 */
	private static final String[] STRINGS;
	
	// Decodes the encoded string table: two segments, each a series of length-prefixed chunks
	static {
		String[] decoded = new String[19];
		int count = 0;
		String[] segments = { "", "" };
		int[] firstChunkLengths = { '\u0016', '\f' };
		int[] keys = { 24, 61 };
		for (int segment = 0; segment < segments.length; segment++) {
			String data = segments[segment];
			int key = keys[segment];
			int chunkLength = firstChunkLengths[segment];
			int pos = 0;
			while (true) {
				char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
				for (int j = 0; j < chars.length; j++) {
					int mask;
					switch (j % 7) {
						case 0: mask = 120; break;
						case 1: mask = 89; break;
						case 2: mask = 123; break;
						case 3: mask = 40; break;
						case 4: mask = 96; break;
						case 5: mask = 45; break;
						default: mask = 23; break;
					}
					chars[j] = (char) (chars[j] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= data.length()) break;
				// After the first chunk, each chunk is preceded by one char giving its length; the
				// loop stops once pos reaches the end of the segment.
				chunkLength = data.charAt(pos);
				pos++;
			}
		}
		STRINGS = decoded;
	}
	
	///  ############# INITIALIZATION  ##############  ############# INITIALIZATION  ##############  ############# INITIALIZATION  ##############
	public StackWorker()
	{
		try {
			// A failure here is reported to ExceptionMonitor rather than thrown, so construction
			// never fails.
			workerName = STRINGS[6];
			category = STRINGS[8];
			workerKey = STRINGS[15];
			enabled = true;
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	public String uniqueID() { return STRINGS[10]; }
	public void handleParameterWidgetChanged(Object source) {  try { applyEditorValues(); } catch (Exception e) { ExceptionMonitor.add(e); } }
	/**
	 * This guard skips reading the text boxes when the editor has not been built yet.
	 */
	public void getParametersFromWidget() { try { if (editorPanel == null) return; applyEditorValues(); } catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	///  ############# INPUT AND OUTPUT PROPERTIES  ##############  ############# INPUT AND OUTPUT PROPERTIES  ##############  ############# INPUT AND OUTPUT PROPERTIES  ##############
	public boolean hasEditorWidget() { return true; }
	public JComponent editorWidget() throws Exception
	{
		try {
			// The panel is built only on the first call; later calls return the cached panel
			// without rereading the parameter tree.
			if (editorPanel == null) {
			
				String strVelocity, strAltWdth;
				int nTraces;
			
				RefractionSession session = RefractionSession.getInstance();
				session.prepare();
			
				editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			
				ParameterTree tree = parameters;
			
				// Load values
				nTraces = tree.int_get(STRINGS[14], 2);
				// When a key is absent, the defaults apply, and Double.toString shows them as
				// "48.0" and "16.0".
				strVelocity = Double.toString(parameters.double_get(STRINGS[5], 48.0));
				strAltWdth = Double.toString(parameters.double_get(STRINGS[7], 16.0));
			
				// Create text boxes
				velocity_TextBox = new JTextField(strVelocity);
				altWidth_TextBox = new JTextField(strAltWdth);
				nTraces_TextBox = new JTextField(Integer.toString(nTraces));
			
				// Pressing Enter in any box runs actionPerformed, which rereads all three boxes,
				// not just the edited one.
				velocity_TextBox.addActionListener(this);
				altWidth_TextBox.addActionListener(this);
				nTraces_TextBox.addActionListener(this);
			
				// Stack controls
				GridLayoutWidget stackPanel = editorPanel.createGridLayoutWidget(3, 0);
				// Rows are filled 0, 1, 2 in the order the labelled fields are added.
				int row = 0;
				stackPanel.addSimple(row++, new JLabel(STRINGS[0]), velocity_TextBox);
				stackPanel.addSimple(row++, new JLabel(STRINGS[4]), altWidth_TextBox);
				stackPanel.addSimple(row++, new JLabel(STRINGS[17]), nTraces_TextBox);
			
				// Assemble everything together
				editorPanel.addStretch(10);
				// The font change runs after every child is added, so it reaches all of them.
				Tools_FontChanger.changeSizeOfFont(editorPanel, -2, null, true);
			}
			return editorPanel;
		} catch (Exception e) { ExceptionMonitor.add(e); throw e; }
	}
	protected void applyEditorValues()
	{
		try {
			// All three values are written before the single broadcast, so listeners get one
			// notification per edit.
			int nTraces = Tools_Widget.extractInteger(nTraces_TextBox,  1, 1, 10);
			parameters.int_put(STRINGS[16], nTraces);
		
			double velocity = Tools_Widget.extractDouble(velocity_TextBox, 100.0, 32, 500);
			parameters.double_put(STRINGS[9], velocity);
		
			double altWidth =  Tools_Widget.extractDouble(altWidth_TextBox, 8.0, 4, 64);
			parameters.double_put(STRINGS[3], altWidth);
		
			broadcast(this, STRINGS[18]);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	public void reloadEditorWidgetFromParams()
	{
	}
	public String getColumnName()
	{
		try {
			// A missing key gives the empty default, leaving the column name as the bare prefix.
			String state = parameters.string_get(STRINGS[2], "");
			return STRINGS[12] +  state;
		} catch (Exception e) { ExceptionMonitor.add(e); } return "";
	}
	
	public void itemStateChanged(ItemEvent e) {  try { applyEditorValues(); } catch (Exception ee) { ExceptionMonitor.add(ee); }  }
	public void actionPerformed(ActionEvent e) {  try { applyEditorValues(); } catch (Exception ee) { ExceptionMonitor.add(ee); }  }
	
	
	/// ##################################################    Processing Step
	/// ##################################################    Processing Step
	/// ##################################################    Processing Step
	protected void work(Ensemble ensemble) throws Exception
	{
		try {
			inputEnsemble = ensemble;
		
			ParameterTree tree = parameters;
		
			int nStacks = tree.int_get(STRINGS[14], 2);
		
			// Get stack parameters
			double velocity = parameters.double_get(STRINGS[5], 48);
			double maxOffset = parameters.double_get(STRINGS[7], 16);
			double zeroOffset = parameters.double_get(STRINGS[1], 0);
		
			// The offset is capped at half the velocity: with velocity 20 and a stored 16 the
			// result is 10, while with velocity 48 it stays 16 because 24 is larger.
			maxOffset = Math.min(maxOffset, velocity/2.0f);
		
			// Velocity and offset are narrowed to float for the Stacker call.
			stack.process(ensemble, nStacks, (float)velocity, (float)maxOffset);
			// The zero offset, default 0, is applied only after process has run.
			stack.applyZeroOffset(zeroOffset);
		} catch (Exception e) { ExceptionMonitor.add(e); workSucceeded = false; errorMessage = e.getMessage(); }
	}
	public int outputCount() { return 1; }
	public boolean outputValid(int index) throws Exception {
		try {
		// This is true only for index 0 and only once work has stored a non-null ensemble.
		if (index != 0) return false; return (inputEnsemble != null);
		} catch (Exception e) { throw toException(e); }
	}
	public String outputName(int index) throws Exception {
		try {
		// Index 0 gets its own name; every other index falls through to the fallback string.
		if (index == 0) return STRINGS[13];
		} catch (Exception e) { throw toException(e); } return STRINGS[11];
	}
	public Ensemble output(int index) throws Exception {
		// This returns the exact ensemble reference passed to work, not a new object.
		try { if (index == 0) return inputEnsemble; return null;
		} catch (Exception e) { throw toException(e); }
	}
	
	/**
	 * It returns its argument unchanged, so each catch rethrows the original exception.
	 */
	private static Exception toException(Exception e) { return e; }
	
}
