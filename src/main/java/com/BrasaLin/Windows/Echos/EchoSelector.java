/*
 * Lists the file names of a survey's file records and lets the user choose several. The
 * index-based getters read the record shown at a list row, so callers pass indices from
 * getSelectedIndices.
 */
package com.BrasaLin.Windows.Echos;

import java.awt.BorderLayout;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import com.BrasaLin.Echos.XtParadigmFileRecList;
import com.BrasaLin.Echos.XtParadigmSurvey;

/** The trace files of an Echos survey, to choose some from; a change of choice is told as a property change. */
public class EchoSelector extends JPanel
{
	private XtParadigmFileRecList records = new XtParadigmFileRecList();
	private final JList<String> list = new JList<String>();

	public EchoSelector()
	{
		super(new BorderLayout());
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		list.addListSelectionListener(e -> {
			// Fires once a selection gesture ends, not at each step of a drag, with the selected
			// indices as the new value.
			if (!e.getValueIsAdjusting())
				firePropertyChange("selection", null, list.getSelectedIndices());
		});
		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	public void setSurvey(XtParadigmSurvey survey)
	{
		// A null survey empties the list.
		records = survey == null ? new XtParadigmFileRecList() : survey.getFileRecList();
		String[] names = new String[records.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = records.get(i).getFileName();
		list.setListData(names);
	}

	public int[] getSelectedIndices()
	{
		return list.getSelectedIndices();
	}

	public String getApiName(int index)
	{
		return records.get(index).getFileName();
	}

	public long getApiIndex(int index)
	{
		return records.get(index).getFileNumber();
	}

	public int getFileSize(int index)
	{
		return records.get(index).getFileIndex();
	}
}
