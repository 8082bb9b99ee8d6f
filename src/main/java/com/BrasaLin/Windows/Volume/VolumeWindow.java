package com.BrasaLin.Windows.Volume;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Volume.ProjectVolume;
import com.BrasaLin.Volume.SeismicVolume;
import com.BrasaLin.Windows.Volume.Stack.SequenceSplitPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JPanel;

// The volume screen: chooses one of the project's seismic volumes (the folders of its data path) and shows
// the worker sequence and traces of the volume chosen.
public class VolumeWindow extends JPanel
	{
	protected JComboBox<String> volumeCombo = new JComboBox<String>();
	protected Component volumePane;

	public VolumeWindow()
		{
		super(new BorderLayout());
		try
			{
			File[] folders = new File(ProjectVolume.getInstance().getDataPath()).listFiles(File::isDirectory);
			for (int i = 0; folders != null && i < folders.length; i++)
				volumeCombo.addItem(folders[i].getName());
			volumeCombo.setSelectedIndex(-1);
			volumeCombo.addActionListener(e -> openVolume());
			add(volumeCombo, BorderLayout.NORTH);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	protected void openVolume()
		{
		try
			{
			if (volumePane != null)
				remove(volumePane);
			volumePane = new SequenceSplitPane(new SeismicVolume((String) volumeCombo.getSelectedItem()));
			add(volumePane, BorderLayout.CENTER);
			revalidate();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	}
