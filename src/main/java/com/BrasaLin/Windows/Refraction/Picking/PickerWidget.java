/*
 * A combo box over every PickType that keeps AppContext's pick type in step with the user's choice
 * and rebroadcasts each new choice to listeners registered through getChangeListener.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.AppContext;
import com.BrasaLin.Refraction.PickType;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/** Chooses the event the picker workers pick (AppContext) and tells its listeners of a change. */
public class PickerWidget
extends JComboBox<PickType>
implements ItemListener {

	protected GenericObjectListener broadcaster = new GenericObjectListener();

	public PickerWidget() {
		super(PickType.values());
		// The stored type is shown before the listener is added, so building the widget neither
		// writes back nor broadcasts.
		setSelectedItem(AppContext.getInstance().getPickType());
		addItemListener(this);
	}

	public GenericObjectListener getChangeListener() {
		return broadcaster;
	}

	public void itemStateChanged(ItemEvent e) {
		try {
			// A change fires DESELECTED for the old item and SELECTED for the new one; only
			// SELECTED is handled, so each change is stored and broadcast once.
			if(e.getStateChange() != ItemEvent.SELECTED) return;
			AppContext.getInstance().setPickType((PickType) getSelectedItem());
			broadcaster.broadcast(this, getSelectedItem());
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
}
