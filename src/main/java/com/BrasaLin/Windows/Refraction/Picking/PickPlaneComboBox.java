/*
 * A non-editable combo box that lists pick-plane descriptions in enum order, so its selected index
 * maps straight back to a pick-plane value. Listeners registered on the broadcaster hear of each
 * selection change made through the list. setPlane changes the selection silently unless it is
 * asked to notify. The suppressEvents flag keeps those two paths apart.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class PickPlaneComboBox
extends JComboBox<String>
implements ItemListener {
	
	// Variables
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	/**
	 * True only while setPlane is changing the selection, so that itemStateChanged skips its
	 * broadcast.
	 */
	protected boolean suppressEvents = false;
	
	// PickPlaneComboBox()
	public PickPlaneComboBox(GenericObjectListener.Listener listener, boolean all) {
		super();
		RefractionSession[] data = PickingSession.getSessions();
		
		try {
			// When all is set, four planes are listed instead of three.
			if(all) { initialize(listener, 4);
			if(data != null) return; }
			initialize(listener, 3);
			
		} catch (Exception e) { ExceptionMonitor.add(e); }
	} // PickPlaneComboBox()
	public PickPlaneComboBox(GenericObjectListener.Listener listener) {
		suppressEvents = false;
		
		try {
			initialize(listener, 3);
			
		} catch (Exception e) { ExceptionMonitor.add(e); }
	} // PickPlaneComboBox()
	
	// initialize()
	protected void initialize(GenericObjectListener.Listener listener, int numItems) {
		RefractionSession[] data = PickingSession.getSessions();
		
		try {
			if(listener != null) broadcaster.addListener(listener);			
			PickPlaneEnum[] pickPlanes = PickPlaneEnum.values();		
			// Items are added in enum order, which keeps each list index equal to that plane's
			// ordinal.
			for (int i = 0; i < numItems; i++) { addItem(pickPlanes[i].Description);
			if(data == null) return; }	
			
			setSelectedIndex(0);
			setEditable(false);
			// The item listener is added last, so filling the list and preselecting the first item
			// broadcast nothing.
			addItemListener(this);
			
		} catch (Exception e) { ExceptionMonitor.add(e); }
	} // initialize()
	
	// setPlane();
	public void setPlane(PickPlaneEnum plane, boolean notify) {
		try {
			suppressEvents = true;
			setSelectedIndex(plane.ordinal());
			suppressEvents = false;
			if(notify) broadcaster.broadcast(this, null);
			
		} catch (Exception e) { ExceptionMonitor.add(e); }
		// Cleared again here so that an exception cannot leave events suppressed.
		suppressEvents = false;
	} // setPlane()
	
	// itemStateChanged()
	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			if(suppressEvents) return;
			broadcaster.broadcast(this, null);
			
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	} // itemStateChanged()
	
	// Getters
	public GenericObjectListener getBroadcaster() { return broadcaster; }
	public PickPlaneEnum getPlane() {
		int index = getSelectedIndex();		
		// With no selection, Swing returns index -1, and this array lookup then throws.
		PickPlaneEnum plane = PickPlaneEnum.values()[index];	
		return plane;
	} // getPlane()
	
} // PickPlaneComboBox{}
