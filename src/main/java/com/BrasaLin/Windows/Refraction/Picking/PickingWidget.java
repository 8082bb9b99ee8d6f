/*
 * A vertical panel with an option group at the top and two content panels below it, each under its
 * own heading drawn larger and in blue. The option group's selected index tells callers which mode
 * is active: 1 means the first mode, 2 the second, and any other index neither. A trace can be
 * stored on the widget for later use. All label text comes from a static array decoded at class
 * load.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.OptionGroupWidget;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PickingWidget
extends LinearLayoutWidget {	
	
	protected ContentPanel firstPanel, secondPanel;
	protected OptionGroupWidget parameterWidget;
	protected EnsembleTrace trace;
	
	public boolean isFirstMode() { return parameterWidget.getSelectedIndex() == 1; }
	public boolean isSecondMode() { return parameterWidget.getSelectedIndex() == 2; }
	
	/**
	 * Only stores the reference; nothing in the widget reacts to the new trace here.
	 */
	public void setTrace(EnsembleTrace trace) {
		try {
			this.trace = trace;
			
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	public PickingWidget() {
		super(Direction.Vertical, 0, null);
		
		firstPanel = new ContentPanel();
		secondPanel = new ContentPanel();
		
		try {
			parameterWidget = new OptionGroupWidget(Direction.Vertical, labels[2], labels[4], labels[0], labels[5]);
			addComponent(parameterWidget, 0);
			
			JLabel j = new JLabel(labels[1]);
			// The heading font is enlarged by 3 and colored blue to set it apart from the option
			// labels.
			Tools_FontChanger.changeSizeOfFont(j, 3); j.setForeground(Color.blue);		
			addComponent(j, 0);
			addComponent(firstPanel, 10);			
			
			j = new JLabel(labels[3]);
			Tools_FontChanger.changeSizeOfFont(j, 3); j.setForeground(Color.blue);		
			addComponent(j, 0);
			addComponent(secondPanel, 10);
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		} // try
	} // PickingWidget()
	
	/**
	 * Adds nothing to JPanel; both content areas are of this type.
	 */
	protected class ContentPanel
	extends JPanel {	
		
	} // ContentPanel{}
	
	private static final String[] labels = getLabels();
	private static final String[] getLabels() {
		String[] result = new String[6];
		// The second block goes on filling the six-slot array from where the first block stopped.
		int count = decodeBlock("", 28, 127, result, 0);
		decodeBlock("", 29, 71, result, count);
		return result;
	} // getLabels()
	
	// Each block is a run of encoded chunks; every chunk after the first is preceded by its length.
	private static int decodeBlock(String data, int chunkLength, int key, String[] result, int count) {
		int length = data.length();
		int pos = 0;
		while(true) {
			// The last chunk may be shorter than its stated length, so its end is clipped to the
			// data length.
			result[count++] = decode(data.substring(pos, Math.min(pos + chunkLength, data.length())), key);
			pos += chunkLength;
			if(pos >= length) return count;
			// The character after each chunk gives the next chunk's length as its numeric value.
			chunkLength = data.charAt(pos);
			pos++;
		}
	} // decodeBlock()
	
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			int mask;
			switch(i % 7) {
				case 0: mask = 51; break;
				case 1: mask = 33; break;
				case 2: mask = 126; break;
				case 3: mask = 70; break;
				case 4: mask = 95; break;
				case 5: mask = 106; break;
				default: mask = 2; break;
			}
			// Each character is XORed with the key combined with a mask that repeats every seven
			// positions; this file uses its own mask set.
			chars[i] = (char)(chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	} // decode()
	
} // PickingWidget{}
