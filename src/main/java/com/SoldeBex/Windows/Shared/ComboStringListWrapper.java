package com.SoldeBex.Windows.Shared;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Objects;

import javax.swing.JComboBox;

import com.SoldeBex.Shared.GenericObjectListener;

/**
 * Combo box of strings. Reloading its list keeps the preferred (else the current) choice when the new list has it;
 * each new selection is broadcast to listener() with the chosen string.
 */
public class ComboStringListWrapper extends JComboBox<String>
{
	private GenericObjectListener listener = new GenericObjectListener();
	private String preferredSelected;
	private boolean loading = false;

	public ComboStringListWrapper()
	{
		this(null);
	}

	public ComboStringListWrapper(String preferredSelected)
	{
		this.preferredSelected = preferredSelected;
		addItemListener(e -> {
			if (!loading && e.getStateChange() == ItemEvent.SELECTED)
				listener.broadcast(this, getSelectedString());
		});
	}

	public GenericObjectListener listener()
	{
		return listener;
	}

	public String getSelectedString()
	{
		return (String) getSelectedItem();
	}

	public void setStringArray(ArrayList<String> strings)
	{
		String previous = getSelectedString();
		loading = true;
		try {
			removeAllItems();
			for (String s : strings)
				addItem(s);
			String choice = preferredSelected != null && strings.contains(preferredSelected) ? preferredSelected : previous;
			if (choice != null && strings.contains(choice))
				setSelectedItem(choice);
		} finally {
			loading = false;
		}
		if (!Objects.equals(previous, getSelectedString()))
			listener.broadcast(this, getSelectedString());
	}

	/** Choice to select whenever the list has it. */
	public void setPreferredSelected(String preferred)
	{
		preferredSelected = preferred;
		for (int i = 0; i < getItemCount(); i++)
			if (Objects.equals(getItemAt(i), preferred))
				setSelectedIndex(i);
	}
}
