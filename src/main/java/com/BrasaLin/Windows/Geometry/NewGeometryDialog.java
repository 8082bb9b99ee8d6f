/*
 * Modal dialog that collects a geometry name and three file paths, checks them, and writes a new
 * geometry project. Name-chooser notifications and every action event rerun validateInputs, which
 * enables OK only when the name is valid and all three files exist. OK runs saveGeometry, which
 * builds a GeometryLoader for the chosen name, stores two parameters, the three paths and their
 * ASCII files, then sets confirmed and disposes the dialog; Cancel clears confirmed. Callers read
 * confirmed and selectedName once showDialog returns.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.Windows.Refraction.ProjectPathChooser;
import com.BrasaLin.Windows.Shared.OptionGroupWidget;
import com.BrasaLin.Windows.Shared.FileChooserField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class NewGeometryDialog
	extends JDialog
	implements ActionListener, GenericObjectListener.Listener
{
	protected ProjectPathChooser nameInput = new ProjectPathChooser(3, ProjectPathChooser.PathScope.Geometry);
	protected JButton okButton;
	protected JButton cancelButton;
	protected FileChooserField xField;
	protected FileChooserField yField;
	protected FileChooserField zField;
	protected JLabel statusLabel;
	protected OptionGroupWidget unitSelector;

	/**
	 * False until OK is pressed; Cancel resets it, so callers can check it after the modal call
	 * returns.
	 */
	public boolean confirmed;
	public String selectedName;

	public NewGeometryDialog(Frame frame)
	{
		// The third argument makes the dialog modal, which is what lets showDialog block its
		// caller.
		super(frame, S[21], true);
		statusLabel = new JLabel(S[1], JLabel.CENTER);
		confirmed = false;
		try
		{
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);

			panel.addComponent(nameInput, 0);
			nameInput.scope = ProjectPathChooser.PathScope.Geometry;
			// Each change in the name chooser calls handleGenericObjectListener, which
			// revalidates.
			nameInput.getListener().addListener(this);

			GridLayoutWidget paths = panel.createGridLayoutWidget(3, S[20], 0);
			xField = new FileChooserField(paths, 0, S[13], this);
			yField = new FileChooserField(paths, 1, S[15], this);
			zField = new FileChooserField(paths, 2, S[6], this);

			unitSelector = new OptionGroupWidget(LinearLayoutWidget.Direction.Horizontal,
					S[7], S[11], S[4]);
			panel.addComponent(unitSelector, 0);

			LinearLayoutWidget hpanel = panel.createHorizontal(0, null, 0);
			okButton = hpanel.createButton(S[9], this, 0);
			cancelButton = hpanel.createButton(S[14], this, 0);
			hpanel.addComponent(statusLabel, 10);

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(panel, S[3]);

			// Closing the window only hides it, leaving confirmed as it was.
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			pack();
			// Widens the packed size by 200 pixels so the path fields have room.
			setSize(getSize().width + 200, getSize().height);
			setLocationRelativeTo(null);

			xField.pathField.setText(S[12]);
			yField.pathField.setText(S[17]);
			zField.pathField.setText(S[18]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void validateInputs()
	{
		try
		{
			// Starts from the failed state; only passing every check below turns the label blue
			// and re-enables OK.
			statusLabel.setForeground(Color.red);
			okButton.setEnabled(false);
			// Checks run in order and stop at the first failure, e.g. a valid name and x file but
			// a missing y file shows the y message with OK disabled.
			if (!nameInput.isPathValid())
			{
				statusLabel.setText(S[5]);
				return;
			}
			if (!xField.fileExists())
			{
				statusLabel.setText(S[10]);
				return;
			}
			if (!yField.fileExists())
			{
				statusLabel.setText(S[0]);
				return;
			}
			if (!zField.fileExists())
			{
				statusLabel.setText(S[19]);
				return;
			}
			statusLabel.setText(S[16]);
			statusLabel.setForeground(Color.blue);
			okButton.setEnabled(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void showDialog()
	{
		try
		{
			// Validates before showing so OK starts in the right state for the current field
			// contents.
			validateInputs();
			setVisible(true);
			requestFocus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void handleGenericObjectListener(Object source, Object context)
	{
		try
		{
			validateInputs();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Any item change revalidates the inputs, the same as a name change.
	 */
	public void onItemChanged(ItemEvent e)
	{
		try
		{
			validateInputs();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void saveGeometry()
	{
		// Read once before saving; it decides whether the first branch also updates the files.
		boolean activeGeometry = GeometryTabs.isActive();
		try
		{
			// Stored in the public field so the list panel can select this name after the dialog
			// closes.
			selectedName = nameInput.getValue();
			GeometryLoader geomLoader = new GeometryLoader(selectedName);

			geomLoader.getParameters().string_put(S[2], Pecos.F);
			geomLoader.getParameters().string_put(S[8], new Date().toString());

			geomLoader.setPath(GeometryLoader.firstConstant, xField.pathField.getText());
			geomLoader.setPath(GeometryLoader.secondConstant, yField.pathField.getText());
			geomLoader.setPath(GeometryLoader.thirdConstant, zField.pathField.getText());
			// With the first unit option the files are refreshed, and updated only when geometry
			// tabs are active; any other option updates without refreshing.
			if (unitSelector.getSelectedIndex() == 0)
			{
				geomLoader.getAsciiFile(GeometryLoader.firstConstant).refresh();
				geomLoader.getAsciiFile(GeometryLoader.secondConstant).refresh();
				geomLoader.getAsciiFile(GeometryLoader.thirdConstant).refresh();
				if (activeGeometry)
				{
					geomLoader.getAsciiFile(GeometryLoader.firstConstant).update();
					geomLoader.getAsciiFile(GeometryLoader.secondConstant).update();
					geomLoader.getAsciiFile(GeometryLoader.thirdConstant).update();
				}
			}
			else
			{
				geomLoader.getAsciiFile(GeometryLoader.firstConstant).update();
				geomLoader.getAsciiFile(GeometryLoader.secondConstant).update();
				geomLoader.getAsciiFile(GeometryLoader.thirdConstant).update();
			}
			// The parameters are saved before the ASCII files.
			geomLoader.save();
			geomLoader.saveAsciiFiles();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void actionPerformed(ActionEvent evt)
	{
		try
		{
			// Every action revalidates first, including events from the file fields, whose source
			// matches neither button.
			validateInputs();
			if (evt.getSource() == okButton)
			{
				// saveGeometry logs its own exceptions and does not throw, so OK always ends with
				// confirmed set and the dialog disposed.
				saveGeometry();
				confirmed = true;
				this.dispose();
			}
			else if (evt.getSource() == cancelButton)
			{
				confirmed = false;
				this.dispose();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Filled once by the static initializer below; the dialog reads it only by index.
	 */
	private static final String[] S;
	// Decodes the string table: each chunk is prefixed by its length and XOR-masked.
	static
	{
		String[] S_ = new String[22];
		int index = 0;
		String datum = "";
		int length = datum.length();
		char c = '\034';
		int j = -1;
		int key = 31;
		boolean lastPart = false;
		// Runs over a first block of chunks, then switches datum and key for a second block, and
		// stops after that block ends.
		while (true)
		{
			j++;
			char[] h = datum.substring(j, Math.min(j + c, datum.length())).toCharArray();
			for (int m = 0; m < h.length; m++)
			{
				int mask = (m % 7 == 0 ? 28 : (m % 7 == 1 ? 65
						: (m % 7 == 2 ? 57 : (m % 7 == 3 ? 42
								: (m % 7 == 4 ? 39 : (m % 7 == 5 ? 6 : 73))))));
				h[m] = (char) (h[m] ^ (key ^ mask));
			}
			S_[index++] = new String(h).intern();
			j += c;
			if (j < length)
			{
				c = datum.charAt(j);
				continue;
			}
			if (lastPart)
				break;
			datum = "";
			length = datum.length();
			c = '\016';
			j = -1;
			key = 82;
			lastPart = true;
		}
		S = S_;
	}
}
