/*
 * Keeps two combo boxes in step: the group combo lists each distinct group of an
 * EnsembleHeaderDictionary once, and the key combo lists the entry names of the chosen group. The
 * updating flag is raised while code fills or sets the combos, so only choices the user makes
 * reach the broadcast in itemStateChanged. setPickPlane applies a default stored by
 * setPlaneDefaults, and setDictionary carries the current choice over to a new dictionary.
 */
package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EnumMap;

import javax.swing.JComboBox;

// Chooses one ensemble header entry (group and key) from the dictionary of the ensembles shown; each pick plane
// has its default entry. Tells its broadcaster's listeners when the choice changes.
public class EnsembleHeaderPicker extends LinearLayoutWidget implements ItemListener, ParameterBinder.HeaderPicker
	{
	protected JComboBox<String> groupCombo = new JComboBox<String>();
	protected JComboBox<String> keyCombo = new JComboBox<String>();
	protected EnsembleHeaderDictionary dictionary;
	protected EnumMap<PickPlaneEnum, String[]> planeDefaults = new EnumMap<PickPlaneEnum, String[]>(PickPlaneEnum.class);
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	protected boolean updating;

	public EnsembleHeaderPicker(int spacing, String title)
		{
		super(Direction.Horizontal, spacing, title);
		try
			{
			addComponent(groupCombo, 1);
			addComponent(keyCombo, 1);
			groupCombo.addItemListener(this);
			keyCombo.addItemListener(this);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	// flow guards of EnsembleSettingsWidget: the other values send it down its fault paths
	public static boolean isTraceEnabled() { return true; }

	public static boolean isTraceActive() { return false; }

	public GenericObjectListener getBroadcaster()
		{
		return broadcaster;
		}

	public void setPlaneDefaults(PickPlaneEnum plane, String group, String key)
		{
		// A later call for the same plane replaces its default.
		planeDefaults.put(plane, new String[] { group, key });
		}

	public void setPickPlane(PickPlaneEnum plane)
		{
		String[] defaults = planeDefaults.get(plane);
		// A plane with no stored default leaves the choice as it is.
		if (defaults != null)
			setSelection(defaults[0], defaults[1]);
		}

	// Offers the groups and keys of the dictionary, keeping the choice where the dictionary has it.
	public void setDictionary(EnsembleHeaderDictionary dictionary)
		{
		String group = getSelectedGroup();
		String key = getSelectedKey();
		this.dictionary = dictionary;
		updating = true;
		try
			{
			groupCombo.removeAllItems();
			for (int i = 0; dictionary != null && i < dictionary.size(); i++)
				{
				String g = dictionary.getEntry(i).group;
				// Skips groups already added, so a group shared by many entries appears once.
				if (((javax.swing.DefaultComboBoxModel<String>) groupCombo.getModel()).getIndexOf(g) < 0)
					groupCombo.addItem(g);
				}
			}
		finally
			{
			updating = false;
			}
		// Adding to the emptied combo selects the first group, and setSelectedItem ignores an item
		// that a non-editable combo does not list. So if the new dictionary lacks the old group,
		// the first group stays chosen.
		setSelection(group, key);
		}

	public void setSelection(String group, String key)
		{
		updating = true;
		try
			{
			if (group != null)
				groupCombo.setSelectedItem(group);
			// The keys are refilled after the group is set, so the key is looked up in the right
			// group.
			fillKeys();
			if (key != null)
				keyCombo.setSelectedItem(key);
			}
		finally
			{
			updating = false;
			}
		}

	protected void fillKeys()
		{
		keyCombo.removeAllItems();
		String group = getSelectedGroup();
		for (int i = 0; dictionary != null && i < dictionary.size(); i++)
			{
			EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
			// With no group chosen, as with an empty or null dictionary, no entry matches and the
			// key combo stays empty.
			if (entry.group.equals(group))
				keyCombo.addItem(entry.name);
			}
		}

	public String getSelectedGroup()
		{
		return (String) groupCombo.getSelectedItem();
		}

	public String getSelectedKey()
		{
		return (String) keyCombo.getSelectedItem();
		}

	@Override
	public void setEnabled(boolean enabled)
		{
		super.setEnabled(enabled);
		groupCombo.setEnabled(enabled);
		keyCombo.setEnabled(enabled);
		}

	@Override
	public void itemStateChanged(ItemEvent event)
		{
		try
			{
			// Each change also fires a DESELECTED event for the old item; only the SELECTED event
			// is handled, so a user's change broadcasts once.
			if (updating || event.getStateChange() != ItemEvent.SELECTED)
				return;
			if (event.getSource() == groupCombo)
				{
				updating = true;
				try
					{
					fillKeys();
					}
				finally
					{
					updating = false;
					}
				}
			broadcaster.broadcast(this, null);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}
	}
