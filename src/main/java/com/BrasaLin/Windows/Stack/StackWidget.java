/*
 * Lists the subfolder names of the session's stack directory, read once in the constructor. A
 * single selection becomes a SeismicLine opened on that directory joined with the name. After each
 * new line, the listener given to the constructor is told, and getSelectedLine then returns that
 * line. Failures in either step go to ExceptionMonitor, which can leave the list unfilled or keep
 * the previous line.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Seismic.SeismicLine;

import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The project's stack lines (the folders of its compass stack) in a list: the line chosen is opened and the
 * listener told. What the first argument chooses is not known; the widget does not use it.
 */
public class StackWidget extends LinearLayoutWidget implements ListSelectionListener
{
	protected JList<String> lineList = new JList<String>();
	protected GenericObjectListener notifier = new GenericObjectListener();
	protected SeismicLine selectedLine;

	public StackWidget(boolean flag, GenericObjectListener.Listener listener, int spacing)
	{
		super(LinearLayoutWidget.Direction.Vertical, spacing, null);
		try
		{
			notifier.addListener(listener);
			ArrayList<String> names = Tools_FileSystem.subdirectories(RefractionSession.getInstance().getStack().getDirectory(), false);
			lineList.setListData(names.toArray(new String[0]));
			lineList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			lineList.addListSelectionListener(this);
			addComponent(new JScrollPane(lineList), 10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public SeismicLine getSelectedLine()
	{
		return selectedLine;
	}

	public void valueChanged(ListSelectionEvent e)
	{
		try
		{
			// Skips the intermediate events of a drag and the null value of a cleared selection,
			// so listeners hear once for each settled choice.
			if (e.getValueIsAdjusting() || lineList.getSelectedValue() == null)
				return;
			// The path is the directory string and the folder name joined with no separator added
			// between them.
			selectedLine = new SeismicLine(RefractionSession.getInstance().getStack().getDirectory() + lineList.getSelectedValue());
			notifier.broadcast(this, null);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
