/*
 * A text field ten columns wide per unit of width; getValue returns its text as typed.
 */
package com.BrasaLin.Windows.Shared;

import javax.swing.JTextField;

// A free-text option field.
public class OptionWidget extends JTextField
	{
	public OptionWidget(int columns)
		{
		super(columns * 10);
		}

	public String getValue()
		{
		return getText();
		}
	}
