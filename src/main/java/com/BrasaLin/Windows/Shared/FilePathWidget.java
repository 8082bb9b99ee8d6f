/*
 * Holds a path in a text field, with an optional label and a browse button. The owner is
 * registered on listener at construction and gets the new path when the user presses Enter in the
 * field or approves the chooser; setPath alone sends nothing. directoryMode limits the chooser to
 * folders, and setOutputMode switches it to a save dialog.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// A labelled path field with a browse button; tells its owner when the path changes.
public class FilePathWidget extends JPanel
	{
	public boolean active;
	public boolean directoryMode;
	public boolean pathSelectionOrOutputOnly;
	protected JTextField field = new JTextField();
	protected GenericObjectListener listener = new GenericObjectListener();
	protected String directory;

	public FilePathWidget(boolean active, int columns, String label, GenericObjectListener.Listener owner)
		{
		this(active, false, columns, label, owner);
		}

	public FilePathWidget(boolean active, boolean directoryMode, int columns, String label, GenericObjectListener.Listener owner)
		{
		super(new BorderLayout(4, 0));
		this.active = active;
		this.directoryMode = directoryMode;
		// The width is ten text columns per unit, so 3 gives 30; zero or less keeps the field's
		// default width.
		if (columns > 0)
			field.setColumns(columns * 10);
		if (label != null)
			add(new JLabel(label), BorderLayout.WEST);
		add(field, BorderLayout.CENTER);
		JButton browse = new JButton("...");
		browse.addActionListener(e -> browse());
		add(browse, BorderLayout.EAST);
		field.addActionListener(e -> listener.broadcast(this, getPath()));
		listener.addListener(owner);
		}

	protected void browse()
		{
		String path = getPath();
		// With an empty field the chooser starts in the folder set by setDirectory; otherwise it
		// starts at the typed path.
		JFileChooser chooser = new JFileChooser(path.isEmpty() ? directory : path);
		if (directoryMode)
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int result = pathSelectionOrOutputOnly ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
		if (result == JFileChooser.APPROVE_OPTION)
			{
			setPath(chooser.getSelectedFile().getAbsolutePath());
			listener.broadcast(this, getPath());
			}
		}

	public String getPath()
		{
		return field.getText();
		}

	public void setPath(String path)
		{
		field.setText(path);
		}

	public void setDirectory(String directory)
		{
		this.directory = directory;
		}

	public void setOutputMode()
		{
		pathSelectionOrOutputOnly = true;
		}

	public GenericObjectListener getListener()
		{
		return listener;
		}
	}
