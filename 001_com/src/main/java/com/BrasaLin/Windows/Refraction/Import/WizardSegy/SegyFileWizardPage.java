package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * This class defines the Segy file wizard page.
 */
public class SegyFileWizardPage extends LinearLayoutWidget implements WizardPage, ActionListener {

	/**
	 * This stores the settings
	 */
	protected ImportSettings settings;

	/**
	 * This stores a change listener.
	 */
	protected GenericObjectListener listener;

	/**
	 * This displays the currently selected file name.
	 */
	protected JTextField pathField;

	/**
	 * This allows the user to save a new file name for the data.
	 */
	protected JButton saveButton;

	/**
	 * This allows the user to open an existing file for use for the data.
	 */
	protected JButton openButton;

	/**
	 * This allows the user to run the import process.
	 */
	protected JButton runButton;

	/**
	 * This displays the status of the Segy file.
	 */
	protected JLabel statusLabel;

	/**
	 * This displays messages that prevent importing from running.
	 */
	protected JLabel messageLabel;

	/**
	 * Constructor
	 * @param zSettings Represents the settings.
	 */
	public SegyFileWizardPage (ImportSettings zSettings) {
		super(Direction.Vertical, 3, null);
		try {

			// assign defaults
			listener = new GenericObjectListener();
			pathField = new JTextField("");
			statusLabel = new JLabel(" ");
			messageLabel = new JLabel(" ");

			settings = zSettings;

			JLabel label = new JLabel(strings[8]);
			label.setBorder(BorderFactory.createRaisedBevelBorder());
			addComponent(label, 0);

			createGapLabel(30);

			LinearLayoutWidget layout = createHorizontal(0, strings[2], 0);
			layout.addComponent(pathField, 10);
			pathField.setEditable(false);
			layout = createHorizontal(0, null, 0);
			openButton = layout.createButton(strings[0], this, 0);
			saveButton = layout.createButton(strings[11], this, 0);
			layout.addStretch(10);
			addComponent(messageLabel, 0);

			createGapLabel(30);

			layout = createHorizontal(0, strings[7],
				0);
			runButton = layout.createButton(strings[4], this, 0);
			layout.addComponent(statusLabel, 10);
			addStretch(10);
		} catch (Exception zException) {
			ExceptionMonitor.add(zException);
		}
	}

	/**
	 * This method clears all data files.
	 */
	@Override
	public void reset() {

	}

	// interface methods

	/**
	 * This method returns the change listener.
	 * @return listener.
	 */
	@Override
	public GenericObjectListener getChangeListener() {
		return listener;
	}

	/**
	 * This method validates the input, and returns the result.
	 * @return success.
	 */
	@Override
	public boolean validatePage() {
		RefractionContext[] refractionTable = ImportSettings.getRefractionTable();
		try {
			runButton.setEnabled(false);
			statusLabel.setText("");
			if (!settings.dictionary.isFileNameValid()) {
				messageLabel.setForeground(Color.red);
				messageLabel.setText(strings[10]);
				return false;
			}
			messageLabel.setText(" ");

			// check data
			if (settings.dictionary.isValidPreStack()) {
				runButton.setEnabled(true);
				statusLabel.setForeground(Color.blue);
				statusLabel.setText(strings[1]);
				if (refractionTable == null) {
					return true;
				}
			}

			statusLabel.setForeground(Color.red);
			statusLabel.setText(strings[3]);
			return true;
		} catch (Exception zException) {
			ExceptionMonitor.add(zException);
			return false;
		}
	}

	/**
	 * This method applies changes from the user or another input source.
	 */
	@Override
	public void applySettings() {

	}

	/**
	 * This method runs each time the page is shown.
	 */
	@Override
	public void onPageShown() {
		try {

			validatePage();

		} catch (Exception zException) {
			ExceptionMonitor.add(zException);
		}
	}

	/**
	 * This broadcasts action performed events.
	 * @param zEvent Represents the incoming event.
	 */
	@Override
	@SuppressWarnings ("nls")
	public void actionPerformed (ActionEvent zEvent) {
		try {
			if (zEvent.getSource() == runButton) {
				listener.broadcast(this, strings[6]);
				return;
			} else if (zEvent.getSource() == saveButton) {
				String fullFileName = Tools_Chooser.getSaveFileName(Segy_Dictionary.extensions);
				if (fullFileName == null) {
					return;
				}
				settings.dictionary.removeAll();
				settings.dictionary.addDefaultEntries();
				settings.dictionary.setFileName(fullFileName);
				pathField.setText(fullFileName);
				validatePage();
				return;
			} else if (zEvent.getSource() != openButton) {
				return;
			}
			FileNameExtensionFilter filter = new FileNameExtensionFilter(strings[9], Segy_Dictionary.extensions);
			String fullFileName = Tools_Chooser.getFileName(strings[5], filter);
			if (fullFileName == null) {
				return;
			}
			settings.dictionary.setOpenFileName(fullFileName);
			pathField.setText(settings.dictionary.getFileName());
			validatePage();
		} catch (Exception zException) {
			ExceptionMonitor.add(zException);
		}
	}
	
	private static final String[] strings;
	static {
		String[] strs = new String[12];
		int i = 0;
		String temp = "";
		int shift = "".length();
		char key = (char) 13;
		int startIndex = -1;
		search : while (true) {
			int mask = 78;
			startIndex++;
			String substr = temp.substring(startIndex, Math.min(startIndex + key, temp.length()));
			int id = -1;
			while (true) {
				char[] chars = substr.toCharArray();
				for (int j = 0; j < chars.length; j++) {
					int salt;
					switch (j % 7) {
					case 0:
						salt = 32;
						break;
					case 1:
						salt = 88;
						break;
					case 2:
						salt = 40;
						break;
					case 3:
						salt = 68;
						break;
					case 4:
						salt = 71;
						break;
					case 5:
						salt = 15;
						break;
					default:
						salt = 43;
						break;
					}
					chars[j] = (char) (chars[j] ^ (mask ^ salt));
				}
				String value = new String(chars).intern();
				if (id == 0) {
					strs[i++] = value;
					if ((startIndex += key) < shift) {
						key = temp.charAt(startIndex);
					} else {
						break search;
					}
				} else {
					strs[i++] = value;
					if ((startIndex += key) < shift) {
						key = temp.charAt(startIndex);
						continue search;
					}
					// switch to the second data block
					temp = "";
					shift = "".length();
					key = (char) 40;
					startIndex = -1;
				}
				mask = 82;
				startIndex++;
				substr = temp.substring(startIndex, Math.min(startIndex + key, temp.length()));
				id = 0;
			}
		}
		strings = strs;
	}
}
