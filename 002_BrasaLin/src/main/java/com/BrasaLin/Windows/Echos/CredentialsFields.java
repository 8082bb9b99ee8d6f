package com.BrasaLin.Windows.Echos;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

/** The entries that name an Echos study and survey (user name and password) and how to open it. */
public class CredentialsFields extends LinearLayoutWidget
{
	private final JTextField userField;
	private final JPasswordField passwordField = new JPasswordField();
	private final JTextField portField;
	private final JComboBox<String> modeBox;

	public CredentialsFields()
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		userField = createSubTextField(null, "", null);
		addComponent(passwordField, 0);
		portField = createSubTextField(null, "0", null);
		modeBox = createSubComboBox(null, null);
	}

	public void setCredentials(String userName, String password)
	{
		userField.setText(userName);
		passwordField.setText(password);
	}

	public String getUserName()
	{
		return userField.getText();
	}

	public String getPassword()
	{
		return new String(passwordField.getPassword());
	}

	public int getPort()
	{
		return Integer.parseInt(portField.getText().trim());
	}

	public int getSelectedIndex()
	{
		return modeBox.getSelectedIndex();
	}
}
