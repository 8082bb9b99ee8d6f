package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

// The header values of the first traces of a SEG-Y file as the dictionary reads them, one row a trace,
// under the sample count and interval of its binary file header.
public class SegyBinaryHeaderPanel extends JPanel
	{
	protected static final int traceCount = 50;
	protected Segy_Dictionary dictionary;
	protected JLabel fileHeader = new JLabel();
	protected DefaultTableModel model = new DefaultTableModel();

	public SegyBinaryHeaderPanel(Segy segy, Segy_Dictionary dictionary)
		{
		super(new BorderLayout());
		this.dictionary = dictionary;
		add(fileHeader, BorderLayout.NORTH);
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
		setSegy(segy);
		}

	public void setSegy(Segy segy)
		{
		try
			{
			model.setRowCount(0);
			model.setColumnCount(0);
			fileHeader.setText(segy.isFileOK() ? segy.samplesPerTrace() + " x " + segy.sampleInterval() + " ms, " + segy.traceCount() : "");
			if (!segy.isFileOK())
				return;
			segy.setSegyDictionary(dictionary);
			Ensemble ensemble = new Ensemble();
			segy.populateEnsemble(ensemble, 0, Math.min(traceCount, segy.traceCount()), false, false);
			for (int c = 0; c < ensemble.dictionary().size(); c++)
				model.addColumn(ensemble.dictionary().getEntry(c).name);
			for (int t = 0; t < ensemble.traceCount(); t++)
				{
				Object[] row = new Object[ensemble.dictionary().size()];
				for (int c = 0; c < row.length; c++)
					row[c] = ensemble.trace(t).header().getDouble(ensemble.dictionary().getEntry(c).index);
				model.addRow(row);
				}
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	}
