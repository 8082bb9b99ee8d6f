/*
 * Presents a wizard page with explanatory text and two mutually exclusive radio buttons, each
 * followed by a block of label entries, for choosing DelayTimeSettings.refractorUsage. reset
 * copies the stored usage into the button selection, and applySettings copies the selection back
 * into the shared settings. The action, item and refresh handlers do nothing, and isComplete
 * always returns true, so the page never holds the wizard back.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Shared.LabelBuilder;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class RefractorChoicePage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardStep {
	protected DelayTimeSettings settings;
	
	/**
	 * Grouping makes selecting one button clear the other; reset relies on that, setting only the
	 * button that matches.
	 */
	protected ButtonGroup buttonGroup = new ButtonGroup();
	protected JRadioButton deepestButton, intermediateButton;
	
	public RefractorChoicePage(DelayTimeSettings settings) {
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		try {
			// A builder turns added lines or entries into one text for a single JLabel; each block
			// gets a fresh builder so its lines stay separate.
			LabelBuilder labelBuilder = new LabelBuilder();
			
			labelBuilder.addLine(labels[10]);
			labelBuilder.addLine(labels[0]);
			labelBuilder.addLine(labels[4]);
			
			this.addComponent(new JLabel(labelBuilder.build()), 0);
			
			this.createGapLabel(10);
			
			labelBuilder = new LabelBuilder();
			labelBuilder.addLine(labels[9]);
			this.addComponent(new JLabel(labelBuilder.build()), 0);
			
			this.createGapLabel(20);
			
			deepestButton = new JRadioButton(labels[11]);
			intermediateButton = new JRadioButton(labels[8]);
			
			buttonGroup.add(deepestButton);
			buttonGroup.add(intermediateButton);
			
			// Default choice, so one button is selected before reset ever runs.
			deepestButton.setSelected(true);
			
			this.addComponent(deepestButton, 0);
			
			labelBuilder = new LabelBuilder();
			// Each addEntry call takes two labels; labels[5] is the second part of the last entry
			// in both option blocks.
			labelBuilder.addEntry(labels[1], labels[12]);
			labelBuilder.addEntry(labels[7], labels[6]);
			labelBuilder.addEntry(labels[13], labels[5]);
			
			this.addComponent(new JLabel(labelBuilder.build()), 0);
			
			this.createGapLabel(20);
			
			this.addComponent(intermediateButton, 0);
			
			labelBuilder = new LabelBuilder();
			labelBuilder.addEntry(labels[3], labels[2]);
			labelBuilder.addEntry(labels[14], labels[5]);
			
			this.addComponent(new JLabel(labelBuilder.build()), 0);
			
			this.addStretch(10);
			
			// Assigned last: if an earlier step throws, settings stays null, and later reset or
			// applySettings calls throw NullPointerException into ExceptionMonitor.
			this.settings = settings;
		}
		catch (Exception e) {
			// Constructor failures go to standard error, unlike the other methods, which report to
			// ExceptionMonitor.
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean isComplete() {
		return true;
	}

	@Override
	public void reset() {
		try {
			try {
				// A usage matching neither constant leaves the selection as it is; the inner catch
				// rethrows, so a failure here skips the second check.
				if (settings.refractorUsage == DelayTimeSettings.RefractorUsage.AlwaysUseDeepestRefractor) deepestButton.setSelected(true);
			}
			catch (Exception exception) {
				throw exception;
			}
			try {
				if (settings.refractorUsage == DelayTimeSettings.RefractorUsage.JustUseIntermediateDatum) intermediateButton.setSelected(true);
			}
			catch (Exception exception) {
				throw exception;
			}
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void applySettings() {
		try {
			try {
				// Both checks run on their own, and the button group lets at most one be true;
				// with neither selected, refractorUsage stays unchanged.
				if (deepestButton.isSelected()) settings.refractorUsage = DelayTimeSettings.RefractorUsage.AlwaysUseDeepestRefractor;
			}
			catch (Exception exception) {
				throw exception;
			}
			try {
				if (intermediateButton.isSelected()) settings.refractorUsage = DelayTimeSettings.RefractorUsage.JustUseIntermediateDatum;
			}
			catch (Exception exception) {
				throw exception;
			}
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Selection is read only in applySettings, so clicks need no handling.
	 */
	@Override
	public void actionPerformed(ActionEvent arg0) {

	}

	@Override
	public GenericObjectListener getListener() {
		return null;
	}

	/**
	 * Nothing on the page is derived from settings outside reset, so there is nothing to reload.
	 */
	@Override
	public void refresh() {

	}

	@Override
	public void itemStateChanged(ItemEvent arg0) {

	}
	
	/**
	 * Fifteen entries, read by index up to 14 in the constructor.
	 */
	private static final String[] labels;
	
	// Builds the string table
	static {
		// Builds labels the same way as the other page's table: chunks whose lengths come from a
		// preceding char, XORed with key ^ mask, interned and stored in order, with a second
		// source and key after the first runs out.
		String[] decoded = new String[15];
		int count = 0;
		String source = "";
		int length = "".length();
		char chunkLength = 'C';
		int position = -1;
		outer: while (true) {
			int key = 59;
			position++;
			String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				while (true) {
					if (chars.length <= index) {
						String value = new String(chars).intern();
						switch (pass) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < length) {
									chunkLength = source.charAt(position);
									break;
								}
								labels = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < length) {
									chunkLength = source.charAt(position);
									continue outer;
								}
								source = "";
								length = "".length();
								chunkLength = '\u00de';
								position = -1;
								break;
						}
						key = 62;
						position++;
						chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
						pass = 0;
						break;
					}
					int mask;
					// Seven masks repeat by char position; each is XORed with the current key
					// before being applied.
					switch (index % 7) {
						case 0:
							mask = 52;
							break;
						case 1:
							mask = 3;
							break;
						case 2:
							mask = 39;
							break;
						case 3:
							mask = 102;
							break;
						case 4:
							mask = 124;
							break;
						case 5:
							mask = 70;
							break;
						default:
							mask = 99;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
}
