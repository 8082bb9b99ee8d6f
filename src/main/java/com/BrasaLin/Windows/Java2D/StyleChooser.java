package com.BrasaLin.Windows.Java2D;

import javax.swing.JComboBox;

// Chooses a line style: 0 solid, 1 dashed, 2 dotted.
public class StyleChooser extends JComboBox<String>
	{
	public StyleChooser()
		{
		super(new String[] {"\u2014\u2014\u2014", "- - -", "\u00b7 \u00b7 \u00b7"});
		}

	public int getSelectedStyle()
		{
		return getSelectedIndex();
		}
	}
