package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyBatchConvertDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

	protected FileChooserWidget inputFolder;
	protected FileChooserWidget outputFolder;
	protected JTextField windowField;
	protected JLabel statusLabel;
	protected JButton convertButton;
	protected JButton cancelButton;
	protected JButton verifyButton;
	protected JCheckBox windowedCheckBox;

	// result of the Refraction availability check made when the dialog is built
	protected boolean refractionAvailable;

	public SegyBatchConvertDialog() {
		windowField = new JTextField(strings[17]);
		statusLabel = new JLabel("");
		windowedCheckBox = new JCheckBox(strings[4]);

		try {
			inputFolder = new FileChooserWidget(true, 3, strings[16], this);
			outputFolder = new FileChooserWidget(true, 3, strings[19], this);

			// ----------------------------------------------
			// CENTER PANEL

			LinearLayoutWidget center = LinearLayoutWidget.vert(0, null);

			center.addComponent(inputFolder, 0);
			center.addComponent(outputFolder, 0);

			GridLayoutWidget gridLayoutForm = center.createGridLayoutWidget(3, strings[0],
					0);

			gridLayoutForm.addSimple(0, new JLabel(strings[5]), windowField);

			refractionAvailable = RefractionContext.getInstance().isAvailable();

			// ----------------------------------------------
			// BOTTOM/SOUTH PANEL

			LinearLayoutWidget bottom = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,
					3, null);

			convertButton = bottom.createButton(strings[8], this, 0);
			cancelButton = bottom.createButton(strings[21], this, 0);
			verifyButton = bottom.createButton(strings[9], this, 0);

			bottom.addComponent(statusLabel, 10);
			bottom.addComponent(windowedCheckBox, 0);

			getContentPane().add(center, strings[3]);
			getContentPane().add(bottom, strings[22]);

			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			setSize(850, this.getSize().height);
			setTitle(strings[6]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object sourceObject, Object extraData) {
	}

	static private final String[] strings;
	static {
		String[] decoded = new String[23];
		int count = unpackStrings("", '\u0018', 58, decoded, 0);
		unpackStrings("", '\u0006', 44, decoded, count);
		strings = decoded;
	}

	// reads length-prefixed chunks from packed and stores each one decoded
	static private int unpackStrings(String packed, int length, int key, String[] out, int count) {
		int pos = -1;
		while (true) {
			pos++;
			out[count++] = decodeString(packed.substring(pos, Math.min(pos + length, packed.length())), key);
			pos += length;
			if (pos >= packed.length())
				return count;
			length = packed.charAt(pos);
		}
	}

	static private String decodeString(String chunk, int key) {
		int[] masks = { 61, 39, 53, 109, 84, 68, 19 };
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= key ^ masks[i % 7];
		return new String(chars).intern();
	}

	protected void convertFile(String name) {
		try {
			if (!name.endsWith(strings[12]) && !name.endsWith(strings[13])
					&& !name.endsWith(strings[1])
					&& !name.endsWith(strings[2]))
				return;

			int window = Tools_Widget.extractInteger(windowField, 100, 10, 100000);
			String inputDir = inputFolder.getPath();
			String outputDir = outputFolder.getPath();
			String input = inputDir + "" + name;
			String output = outputDir + "" + name;
			Segy segy = new Segy();
			segy.setFileName(input);
			if (!segy.isFileOK())
				return;

			if (windowedCheckBox.isSelected()) {
				String s = "";

				if (output.endsWith(strings[15]))
					s = output.substring(0,
							output.length() - strings[11].length());

				output = output + strings[10];
				segy.outputWindowedCompression(output, window);
			} else
				segy.outputCompressedVersion(output, window);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public boolean convertAll() {
		try {
			String inputDir = inputFolder.getPath();
			String outputDir = outputFolder.getPath();

			statusLabel.setForeground(Color.RED);

			if (!Tools_FileSystem.exists_path(inputDir)) {
				statusLabel.setText(strings[18]);
				return false; // failure
			}

			if (!Tools_FileSystem.exists_path(outputDir)) {
				statusLabel.setText(strings[7]);
				return false; // failure
			}

			if (outputDir.equalsIgnoreCase(inputDir)) {
				statusLabel.setText(strings[20]);
				return false; // failure
			}

			statusLabel.setForeground(Color.BLUE);
			statusLabel.setText("");
			statusLabel.paintImmediately(0, 0, 1000, 30);

			ArrayList<String> list = Tools_FileSystem.files(inputDir, false,
					false);

			for (String s : list) {
				statusLabel.setText(s);
				statusLabel.paintImmediately(0, 0, 1000, 30);

				convertFile(s);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false; // failure
		}

		return true; // success
	}

	public boolean verifyFiles() {
		try {
			String inputDir = inputFolder.getPath();

			statusLabel.setForeground(Color.RED);

			if (!Tools_FileSystem.exists_path(inputDir)) {
				statusLabel.setText(strings[14]);
				return false; // failure
			}

			statusLabel.setForeground(Color.BLUE);
			statusLabel.setText("");
			statusLabel.paintImmediately(0, 0, 1000, 30);

			ArrayList<String> list = Tools_FileSystem.files(inputDir, false,
					false);
			for (String s : list) {
				String inputFileName = inputDir + "" + s;

				statusLabel.setText(inputFileName);
				statusLabel.paintImmediately(0, 0, 1000, 30);

				Segy seg = new Segy();

				seg.setFileName(inputFileName);
				if (seg.isFileOK())
					seg.changeSampleInterval(4000);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false; // failure
		}

		return true; // success
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == verifyButton) {
				verifyFiles();
				return;
			} else if (event.getSource() == convertButton) {
				if (!convertAll())
					return;

				dispose();
			}

			if (event.getSource() == cancelButton) {
				dispose();
				return;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
