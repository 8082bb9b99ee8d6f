package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.ResourceLoader;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@SuppressWarnings("serial")
public class ModelNamePage extends LinearLayoutWidget
	implements ItemListener, ActionListener, WizardPage, DocumentListener
{
	//settings
	protected DelayTimeSettings settings;

	//model name variable
	protected JTextField nameField;

	//panel to display name state
	protected JLabel statusLabel;

	/**Option to allow overwriting an existing model*/
	protected JCheckBox overrideCheckBox;
	protected Color statusColor;

	public ModelNamePage(DelayTimeSettings s)
	{
		super(Direction.Vertical, 3, null);

		nameField = new JTextField(labels[6]);
		statusLabel = new JLabel("");
		overrideCheckBox = new JCheckBox(labels[8]);

		statusColor = new Color(150, 150, 0);

		try
		{
			//set internal link
			settings = s;

			//add model name object
			nameField = createSubTextField(labels[9], labels[2], null);

			//revalidate the name whenever the text changes
			nameField.getDocument().addDocumentListener(this);

			addComponent(statusLabel, 0);
			addComponent(overrideCheckBox, 0);

			//override is off by default
			overrideCheckBox.setSelected(false);
			overrideCheckBox.addActionListener(this);

			addStretch(10);

			validateName();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	/**
	 * Revalidate the model name
	 */
	@Override
	public void refresh()
	{
		try
		{
			//refresh model name
			validateName();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Monitor action events for option panels
	 * @param e Action event triggered by user
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			//override option changed
			if(e.getSource() == overrideCheckBox)
			{
				validateName();
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Unused listener to monitor combo box actions
	 * @param e unused
	 */
	@Override
	public void itemStateChanged(ItemEvent e)
	{
	}
	@Override
	public GenericObjectListener getListener() {return null;}
	@Override
	public boolean isComplete() {return validateName();}
	@Override
	public void saveSettings()
	{
		try
		{
			//set default processing mode
			settings.processingMode = DelayTimeSettings.ProcessingMode.Normal;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void updateView() {}
	public boolean validateName()
	{
		try
		{
			//default setting
			settings.modelName = "";

			//get name and clear status label
			String name = nameField.getText();
			statusLabel.setText("");

			//do not save if too short
			if(name.length() < 3)
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(labels[3]);
				return false;
			}

			//verify alphanumeric
			if(!Tools_Strings.isAlphaNumeric(name, true, false))
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(labels[0]);
				return false;
			}

			//create full name
			String fullName = labels[5] + name;

			//test status of name and match
			boolean exists = ResourceLoader.exists(fullName, true, true);
			overrideCheckBox.setVisible(exists);
			if(exists)
			{
				//override not selected
				if(!overrideCheckBox.isSelected())
				{
					statusLabel.setForeground(Color.red);
					statusLabel.setText(String.format(labels[1], fullName));
					return false;
				}
				//name is overridable
				settings.modelName = fullName;
				statusLabel.setForeground(statusColor);
				statusLabel.setText(String.format(labels[4], fullName));
			}
			else
			{
				//name is new
				settings.modelName = fullName;
				statusLabel.setForeground(Color.blue);
				statusLabel.setText(String.format(labels[7], fullName));
			}

			return true;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return false;
	}
	@Override
	public void insertUpdate(DocumentEvent e)
	{
		try
		{
			//text changed, revalidate
			validateName();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void removeUpdate(DocumentEvent e)
	{
		try
		{
			//text changed, revalidate
			validateName();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void changedUpdate(DocumentEvent e)
	{
		try
		{
			//text changed, revalidate
			validateName();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	private final static String labels[];

	//decode the encoded label table
	static
	{
		String[] decoded = new String[10];
		int count = 0;
		String[] blobs = {"", ""};
		int[] firstLengths = {41, 33};
		int[] keys = {57, 62};
		int[] mask = {34, 40, 53, 34, 66, 72, 15};
		for(int part = 0; part < blobs.length; part++)
		{
			String blob = blobs[part];
			int length = firstLengths[part];
			int pos = 0;
			while(true)
			{
				char[] chars = blob.substring(pos, Math.min(pos + length, blob.length())).toCharArray();
				for(int k = 0; k < chars.length; k++)
				{
					chars[k] = (char)(chars[k] ^ (keys[part] ^ mask[k % 7]));
				}
				decoded[count++] = new String(chars).intern();
				pos += length;
				if(pos >= blob.length())
				{
					break;
				}
				length = blob.charAt(pos);
				pos++;
			}
		}
		labels = decoded;
	}
}
