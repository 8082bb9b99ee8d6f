/*
 * Provides a button that, when pressed, pops up the SQL strings stored under its queryName in
 * SharedApplicationData and passes the chosen one to a SelectionListener. The button registers
 * itself as its own mouse listener and as the action listener of each menu item. mousePressed
 * builds the menu, and actionPerformed forwards the selection. The listener is held through a
 * WeakReference, so it receives selections only while something else keeps it reachable.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Tools.UiFonts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class SqlPopupButton extends JButton implements ActionListener, MouseListener {
	protected String queryName;
	/**
	 * If the listener has been garbage collected, get() returns null and selections are dropped.
	 */
	protected WeakReference<SelectionListener> listenerRef;
	
	public SqlPopupButton(String type, String text, SelectionListener listener){
		try {
			this.queryName = type;
			this.setText(text);
			this.addMouseListener(this);
			this.listenerRef = new WeakReference<SelectionListener>(listener);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Only events from SqlMenuItem are handled, and the query comes from the item's field
			// rather than its displayed text.
			if(e.getSource() instanceof SqlMenuItem) {
				SqlMenuItem item = (SqlMenuItem) e.getSource();
				SelectionListener listener = this.listenerRef.get();
				if(listener!=null) listener.onSelect(this,item.query);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {
			
	}
	
	/**
	 * Shown in the error dialog when no queries are stored for queryName.
	 */
	private static final String noQueriesMessage = "";

	protected void showPopupMenu(final MouseEvent e) {
		// Reads ConflictTabbedPane's static ready flag once for this popup.
		final boolean ready = ConflictTabbedPane.isReady();
		try {
			JPopupMenu popup = new JPopupMenu();
			// The list is fetched again on each press, so changes to the stored queries show up
			// the next time the button is pressed.
			ArrayList<String> list = SharedApplicationData.singleton().getListSQL(this.queryName);
			// An empty list brings up an error dialog with no parent and returns before any menu
			// is built.
			if(list.size()<1) {
				JOptionPane.showMessageDialog(null,noQueriesMessage,"",JOptionPane.ERROR_MESSAGE); 
				return;
			}
			Iterator<String> iterator = list.iterator();
			while(iterator.hasNext()) {
				String query = iterator.next();
				SqlMenuItem item = new SqlMenuItem(query);
				item.addActionListener(this);
				popup.add(item);
				// with the ready flag set, only the first entry is added and no menu is shown
				if (ready) {
					return;
				}
			}
			// Places the popup at the press point, in the coordinates of the component that
			// received the event.
			popup.show(e.getComponent(), e.getX(), e.getY());
			popup.setVisible(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		try {
			// The menu opens on press, not on click; the other mouse callbacks do nothing.
			showPopupMenu(e);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}
	
	/**
	 * Keeps the query string on the item, so actionPerformed can pass it along without reading the
	 * label; the menu font comes from UiFonts.menuFont.
	 */
	protected class SqlMenuItem extends JMenuItem {
		public String query;
			
		public SqlMenuItem(String query) {
			try {
				this.query = query;
				this.setText(query);
				this.setFont(UiFonts.menuFont);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
	}
	
	/**
	 * Receives the button the selection came from, so one listener can serve several buttons.
	 */
	public static interface SelectionListener {
		public void onSelect(SqlPopupButton invoker,String query);
	}
}
