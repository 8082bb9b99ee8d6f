/*
 * Shows a modal dialog listing the subdirectories of the statics project root, where the user
 * picks one or more of them and a target path; pressing Import packages the choice into an action
 * list. The constructor builds the layout and fills the list, then blocks in setVisible until
 * Import or Cancel disposes the window, so callers read getImportAction afterwards. reopenDialog
 * repeats that cycle on the same instance. Selection changes and path-widget notifications both go
 * through updateImportButtonState, which decides whether Import is enabled. Labels and parameter
 * keys come from a static string table built once at class load.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.ProjectPathChooser;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ImportSelectionDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ListSelectionListener {

	protected JButton importButton = new JButton(stringTable[9]);
	protected JButton cancelButton = new JButton(stringTable[3]);
	protected JCheckBox optionCheckBox = new JCheckBox(stringTable[10]);
	protected ProjectPathChooser targetPathWidget = new ProjectPathChooser(3, ProjectPathChooser.PathScope.Statics);
	protected JList<String> projectList = new JList<String>();
	protected DefaultListModel<String> listModel = new DefaultListModel<String>();
	/**
	 * Filled in step with listModel, so a selected list index maps directly to the directory name
	 * read on import.
	 */
	protected ArrayList<String> subdirectoryNames = new ArrayList<String>();
	/**
	 * Stays null until Import succeeds, so a cancelled or closed dialog returns null from
	 * getImportAction.
	 */
	protected com.BrasaLin.Action.ActionList importAction = null;

	public ImportSelectionDialog() {
		super();
		try {
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget mainPane = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			String chooseTargetText = stringTable[6];
			JLabel chooseTargetLabel = new JLabel(chooseTargetText);
			chooseTargetLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			mainPane.addComponent(chooseTargetLabel, 0);
			mainPane.createGapLabel(12);
			mainPane.addComponent(targetPathWidget, 0);
			// Registering here lets changes in the target path re-evaluate the Import button
			// through handleGenericObjectListener.
			targetPathWidget.getListener().addListener(this);
			JLabel label = new JLabel(stringTable[8]);
			mainPane.addComponent(label, 0);
			JScrollPane scrollPane = new JScrollPane(projectList);
			mainPane.addComponent(scrollPane, 10);
			projectList.addListSelectionListener(this);

			LinearLayoutWidget buttonPane = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonPane.addComponent(importButton, 0);
			buttonPane.addComponent(cancelButton, 0);
			importButton.addActionListener(this);
			cancelButton.addActionListener(this);

			buttonPane.addStretch(10);
			buttonPane.addComponent(optionCheckBox, 0);
			// Starts checked; its state is passed into the import parameters as a boolean.
			optionCheckBox.setSelected(true);

			getContentPane().add(mainPane, stringTable[5]);
			getContentPane().add(buttonPane, stringTable[0]);

			// Application-modal, so setVisible(true) below does not return until the dialog is
			// hidden or disposed.
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			// Closing the window only hides it, so reopenDialog can show the same instance again.
			setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
			setSize(350, 600);
			setTitle(stringTable[11]);
			setLocationRelativeTo(null);
			loadProjectList();

			setVisible(true);
			requestFocus();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return;
		}
	}

	protected void loadProjectList() {
		String[] guardFlags = GuardFlags.current();
		try {
			listModel.clear();
			subdirectoryNames.clear();
			String rootPath = SharedApplicationData.staticsProjectPath();
			ArrayList<String> nameList = Tools_FileSystem.subdirectories(rootPath, false);
			// Sorting before filling keeps the list alphabetical while listModel and
			// subdirectoryNames stay index-aligned.
			Collections.sort(nameList);
			for (String name : nameList) {
				String path = rootPath + "" + name;
				boolean exists = Tools_FileSystem.exists_path(path);
				if (guardFlags != null) return;
				if (exists) {
					listModel.addElement(name);
					subdirectoryNames.add(name);
				}
				if (guardFlags != null) break;
			}
			projectList.setModel(listModel);
			// Selection was reset by the new model, so the button state is recomputed.
			updateImportButtonState();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return;
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent arg0) {
		try {
			updateImportButtonState();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return;
		}
	}

	public void reopenDialog() {
		try {
			// Cleared first so a result from an earlier session is not returned if this one is
			// cancelled.
			importAction = null;
			loadProjectList();
			setVisible(true);
			requestFocus();
			updateImportButtonState();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return;
		}
	}

	protected boolean updateImportButtonState() {
		try {
			// Disabled up front so every early return leaves it off; for example, a valid path
			// with zero selected rows returns false and the button stays disabled.
			importButton.setEnabled(false);
			boolean pathValid = targetPathWidget.isPathValid();
			if (!pathValid) return false;
			int[] selected = projectList.getSelectedIndices();
			if (selected == null) return false;
			if (selected.length < 1) return false;
			importButton.setEnabled(true);
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	@Override
	public void handleGenericObjectListener(Object arg0, Object arg1) {
		try {
			updateImportButtonState();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return;
		}
	}

	public com.BrasaLin.Action.ActionList getImportAction() {
		return importAction;
	}

	public String getTargetPath() {
		try {
			return targetPathWidget.getPath();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			// On failure a fixed string from the table is returned instead of the widget's path.
			return stringTable[4];
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String[] guardFlags = GuardFlags.current();
		try {
			if (e.getSource() == importButton) {
				// Re-checks the gate so the action is only built with a valid path and at least
				// one selected row.
				if (!updateImportButtonState()) return;
				importAction = new com.BrasaLin.Action.ActionList();
				ArrayList<String> subdirectories = new ArrayList<String>();
				int[] selected = projectList.getSelectedIndices();
				for (int i = 0; i < selected.length; i++) {
					String name = subdirectoryNames.get(selected[i]);
					subdirectories.add(name);
					if (guardFlags != null) return;
				}
				com.BrasaLin.Action.Import.StaticsImportAction params = new com.BrasaLin.Action.Import.StaticsImportAction();
				String rootPath = SharedApplicationData.staticsProjectPath();
				// The same values are stored both as keyed parameters and as direct fields on the
				// action.
				params.parameters.string_put(stringTable[2], rootPath);
				params.parameters.string_put(stringTable[1], targetPathWidget.getPath());
				params.parameters.stringList_put(stringTable[7], subdirectories);
				params.parameters.bool_put(stringTable[12], optionCheckBox.isSelected());
				params.rootPath = rootPath;
				params.targetPath = targetPathWidget.getPath();
				params.projects = subdirectories;
				importAction.add(params);
				// Disposing ends the modal wait in the constructor or in reopenDialog, and
				// importAction is then ready to read.
				dispose();
				return;
			}
			// Events from any other source are ignored; Cancel disposes without setting
			// importAction.
			if (e.getSource() != cancelButton) return;
			dispose();
		} catch (Exception x) {
			ExceptionMonitor.add(x);
			return;
		}
	}

	private final static String[] stringTable;

	// Decodes the dialog's string table from two blocks of length-prefixed segments.
	static {
		String[] buf = new String[13];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// The first block's first segment length is given here; each later segment length is read
		// from the character that follows the previous segment.
		int segmentLength = 5;
		int position = -1;
		int key = 126;
		boolean lastBlock = false;
		while (true) {
			// Steps past the length character, or from -1 to 0 at the start of a block.
			position++;
			String segment = data.substring(position, Math.min(position + segmentLength, data.length()));
			buf[count++] = new String(dec(segment.toCharArray(), key)).intern();
			position += segmentLength;
			if (position < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// After the first block runs out, the second block is decoded with its own data, first
			// segment length and key, and the loop ends when that block runs out too.
			data = "";
			dataLength = "".length();
			segmentLength = '3';
			position = -1;
			key = 66;
			lastBlock = true;
		}
		stringTable = buf;
	}

	/**
	 * Each character is XORed with the key combined with one of seven masks, chosen by index
	 * modulo 7. Because XOR undoes itself, applying this twice with the same key restores the
	 * input.
	 */
	private final static char[] dec(char[] chars, int key) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 113;
					break;
				case 1:
					mask = 107;
					break;
				case 2:
					mask = 48;
					break;
				case 3:
					mask = 62;
					break;
				case 4:
					mask = 48;
					break;
				case 5:
					mask = 43;
					break;
				default:
					mask = 119;
					break;
			}
			// Works in place on the given array, which is also returned.
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return chars;
	}
}
