package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.Font;
import java.nio.charset.Charset;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

// The textual (EBCDIC) file header of a SEG-Y file: 40 lines of 80 characters.
public class SegyTextualHeaderPanel extends JPanel
	{
	protected JTextArea text = new JTextArea(40, 80);

	public SegyTextualHeaderPanel(Segy segy, Segy_Dictionary dictionary)
		{
		super(new BorderLayout());
		text.setEditable(false);
		text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		add(new JScrollPane(text), BorderLayout.CENTER);
		try
			{
			String header = new String(segy.ebcdicBytes(), Charset.forName("Cp037"));
			StringBuilder lines = new StringBuilder();
			for (int i = 0; i + 80 <= header.length(); i += 80)
				lines.append(header, i, i + 80).append('\n');
			text.setText(lines.toString());
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	}
