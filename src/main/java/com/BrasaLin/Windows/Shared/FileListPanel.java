/*
 * Keeps file paths as strings in a list model, shown in a scrolling list with add and remove
 * buttons below. Both buttons do nothing when editable is false; otherwise they change the model
 * and then broadcast through listener, while setItems changes it with no broadcast. multiSelect
 * decides whether the chooser allows several files.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

// A titled list of file paths that the user can add to and remove from when editable.
public class FileListPanel extends JPanel
	{
	public boolean editable = true;
	public boolean multiSelect = true;
	protected DefaultListModel<String> model = new DefaultListModel<>();
	protected JList<String> list = new JList<>(model);
	protected GenericObjectListener listener = new GenericObjectListener();

	public FileListPanel(String title)
		{
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(title));
		add(new JScrollPane(list), BorderLayout.CENTER);
		JButton add = new JButton("+");
		JButton remove = new JButton("-");
		add.addActionListener(e -> addFiles());
		remove.addActionListener(e -> removeSelected());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(add);
		buttons.add(remove);
		add(buttons, BorderLayout.SOUTH);
		}

	protected void addFiles()
		{
		if (!editable)
			return;
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(multiSelect);
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		// Paths are appended as absolute paths with no check for duplicates, so a file chosen
		// twice appears twice.
		File[] files = multiSelect ? chooser.getSelectedFiles() : new File[] {chooser.getSelectedFile()};
		for (File file : files)
			model.addElement(file.getAbsolutePath());
		listener.broadcast(this, null);
		}

	protected void removeSelected()
		{
		if (!editable)
			return;
		// removeElement drops the first equal entry, so each selected value removes one
		// occurrence.
		for (String item : list.getSelectedValuesList())
			model.removeElement(item);
		// Broadcasts even when nothing was selected and the model is unchanged.
		listener.broadcast(this, null);
		}

	public ArrayList<String> getItems()
		{
		// Returns a new list, so callers can change it without touching the model.
		return new ArrayList<>(Collections.list(model.elements()));
		}

	public void setItems(ArrayList<String> items, boolean append)
		{
		if (!append)
			model.clear();
		for (String item : items)
			model.addElement(item);
		}

	public GenericObjectListener getListener()
		{
		return listener;
		}
	}
