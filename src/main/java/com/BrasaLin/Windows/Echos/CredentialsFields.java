package com.BrasaLin.Windows.Echos;

import javax.swing.JTextField;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

/** The entries that name an Echos study and survey (called user name and password by the pages) and the mode to open it in. */
public class CredentialsFields extends LinearLayoutWidget
{
	private final JTextField userField;
	private final JTextField passwordField;
	private final JTextField portField;

	public CredentialsFields()
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		userField = createSubTextField(null, "", null);
		passwordField = createSubTextField(null, "", null);
		portField = createSubTextField(null, "0", null);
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
		return passwordField.getText();
	}

	public int getPort()
	{
		return Integer.parseInt(portField.getText().trim());
	}
}
