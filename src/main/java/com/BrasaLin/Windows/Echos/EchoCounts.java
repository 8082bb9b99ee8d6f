/*
 * Each refresh opens a survey from the shared EchoConfig and fills a list with the names of its
 * lines. The line ids are kept in an array that lines up with the list by index. The page is
 * complete once a survey is open and a line is chosen; applySettings then writes that line's id
 * into the config.
 */
package com.BrasaLin.Windows.Echos;

import java.awt.Color;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Echos.XtLineInfo;
import com.BrasaLin.Windows.Wizard.WizardStep;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

/** The wizard page that opens the Echos survey named on the page before and chooses one of its lines. */
public class EchoCounts extends LinearLayoutWidget implements WizardStep
{
	private final EchoConfig config;
	private final DefaultListModel<String> lineNames = new DefaultListModel<String>();
	private final JList<String> lineList = new JList<String>(lineNames);
	private final JLabel messageLabel = new JLabel();
	/**
	 * Index i holds the id of the line listed at row i; the array is rebuilt on each refresh.
	 */
	private long[] lineIds = new long[0];

	public EchoCounts(EchoConfig config)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		this.config = config;
		lineList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		addComponent(new JScrollPane(lineList), 10);
		messageLabel.setForeground(Color.red);
		addComponent(messageLabel, 0);
	}

	@Override
	public void refresh()
	{
		// Cleared first, so a failed open leaves an empty list and only the red error message.
		lineNames.clear();
		lineIds = new long[0];
		messageLabel.setText("");
		try
		{
			config.survey = EchosLibrary.openSurvey(config.description, config.title, config.selectedIndex);
			int count = config.survey.getLineCount();
			lineIds = new long[count];
			for (int i = 0; i < count; i++)
			{
				XtLineInfo line = config.survey.getLine(i);
				lineIds[i] = line.getLineId();
				lineNames.addElement(line.getLineText());
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			messageLabel.setText(ex.getMessage());
		}
	}

	@Override
	public boolean isComplete()
	{
		return config.survey != null && lineList.getSelectedIndex() >= 0;
	}

	@Override
	public void applySettings()
	{
		int index = lineList.getSelectedIndex();
		// With no line chosen, the config keeps its earlier value.
		if (index >= 0)
			config.pageIndex = (int) lineIds[index];
	}

	@Override
	public void reset()
	{
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}
}
