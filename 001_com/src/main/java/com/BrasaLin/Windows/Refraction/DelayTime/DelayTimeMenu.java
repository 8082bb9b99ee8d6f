/*
 * Builds a delay-time menu on a Swing menu bar and reacts to its items. The constructor adds plain
 * items, one checkbox, a submenu and a SettingsMenu, and registers this object as the listener on
 * each item. actionPerformed finds the clicked item by reference and opens a dialog, asks the
 * shared component manager to show a window class, resets shared data or toggles the shared
 * delayTimesOn flag. Every label comes from the STR table, which the static initializer fills when
 * the class loads. Exceptions are passed to ExceptionMonitor and never propagate.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class DelayTimeMenu implements ActionListener {
	
	protected JMenu menu;
	protected JMenuItem optionsItem, aboutItem;
	protected JMenuItem picksItem, tracesItem;
	protected JMenu viewMenu;
	protected JMenuItem resetItem;
	protected JMenuItem settingsItem;
	protected JMenuItem startItem;
	protected JMenuItem helpItem;
	
	protected JMenuItem columnsItem, rangesItem, filtersItem;
	protected JMenuItem exportItem;
	
	protected JCheckBoxMenuItem enabledItem;
	protected SettingsMenu pageMenu;
	/**
	 * Created on the first click of startItem and reused for every later click.
	 */
	protected DelayTimeDialog3 window = null;

	public DelayTimeMenu(JMenuBar menubar) {
		
		menu = new JMenu(STR[9]);
		viewMenu = new JMenu(STR[7]);
		
		// If any step throws, the rest of the menu is not built and the remaining item fields stay
		// null; actionPerformed compares against them by reference, so a null field simply never
		// matches.
		try { 
			menubar.add(menu);
			picksItem = addItem(menu,STR[23]);
			tracesItem = addItem(menu,STR[2]);
			menu.addSeparator();
			startItem = addItem(menu,STR[0]);
			menu.addSeparator();
			optionsItem = addItem(menu,STR[11]);
			aboutItem = addItem(menu,STR[1]);			
			menu.addSeparator();	
			menu.add(viewMenu);
			resetItem = addItem(viewMenu,STR[10]);
			menu.addSeparator();	
			helpItem = addItem(menu,STR[26]);			
			settingsItem = addItem(menu,STR[8]);
			menu.addSeparator();
			enabledItem = addCheckItem(menu,STR[22]);
			pageMenu = new SettingsMenu(menu);
			menu.addSeparator();
			columnsItem = addItem(menu,STR[14]);	
			exportItem = addItem(menu,STR[15]);
			rangesItem = addItem(menu,STR[13]);
			filtersItem = addItem(menu,STR[17]);
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}

	/**
	 * Checkbox version of addItem; after reporting an error it returns null.
	 */
	protected JCheckBoxMenuItem addCheckItem(JMenu subMenu, String name) {
		try {
			JCheckBoxMenuItem cItem = new JCheckBoxMenuItem(name);
			subMenu.add(cItem);
			cItem.addActionListener(this);
			return cItem;
		} catch(Exception ex) { ExceptionMonitor.add(ex); return null; }
    }
	
	// Add menu item with listener
	protected JMenuItem addItem(JMenu subMenu, String name) {
		try {
			JMenuItem menuItem = new JMenuItem(name);
			subMenu.add(menuItem);
			menuItem.addActionListener(this);		
			return menuItem;
		} catch(Exception ex) { ExceptionMonitor.add(ex); return null; }
    }
	
	@Override
	public void actionPerformed(ActionEvent e)  {
		// Read before the try block, so an exception from getFlags is not caught here; flags is
		// used only by the enabledItem branch.
		int[] flags = DelayTimeUtil.getFlags();
		try {
		
		String className = null;
		IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
		
		// The chain compares the event source by identity with each field and the first match
		// wins; an unmatched source does nothing.
		if(e.getSource() == startItem) {
			if(window == null) window = new DelayTimeDialog3(false);
			window.showDialog();			
		} else if(e.getSource() == exportItem) {
			className = DelayTimeEditor.class.getName();
			manager.showComponent(className, STR[21], STR[28], true);
		} else if(e.getSource() == aboutItem) {
			DelayValueDialog mDialog = new DelayValueDialog();
			mDialog.showDialog();
		} else if(e.getSource() == optionsItem) {
			DelayModeDialog dialog = new DelayModeDialog();
			dialog.showDialog();
		} else if(e.getSource() == enabledItem) {
			// The shared flag is the source of truth, and setState forces the check mark to match
			// it rather than Swing's own toggle.
			SharedApplicationData.delayTimesOn = !SharedApplicationData.delayTimesOn;
			enabledItem.setState(SharedApplicationData.delayTimesOn);	
			if(SharedApplicationData.delayTimesOn ) {			
				enabledItem.setText(STR[19]);		
				// When delivery is on but getFlags returned null, the label is the same one used
				// for the off state.
				if(flags == null) enabledItem.setText(STR[16]);
			} else {
				enabledItem.setText(STR[16]);	
			}
		} else if(e.getSource() == settingsItem) {
			className = SettingsWindow.class.getName();
			manager.showComponent(className, STR[4], STR[18], true);
		} else if(e.getSource() == resetItem) {
			 DelayTimeData.getInstance().reset(2,1);		 
		} else if(e.getSource() == helpItem) {
			className = DelayTimeCorrection.class.getName();
			manager.showComponent(className, STR[25], STR[27], true);
		} else if(e.getSource() == tracesItem) {
			// A new dialog is built on each click and no reference is kept, unlike the start
			// dialog.
			new DelayTimeDialog2(DelayTimeSource.DataKind.Traces, false);
		} else if(e.getSource() == picksItem) {
			new DelayTimeDialog2(DelayTimeSource.DataKind.Picks, false);
		} else if(e.getSource() == rangesItem) {
			className = DelayTimeConstants.class.getName();
			manager.showComponent(className, STR[3], STR[24], true);
		} else if(e.getSource() == columnsItem) {
			className = ColumnsWindow.class.getName();
			manager.showComponent(className, STR[20], STR[6], true);
		}   else if(e.getSource() == filtersItem) {
			className = FilterWindow.class.getName();
			manager.showComponent(className, STR[5], STR[12], true);
		}
	} catch(Exception ex) { ExceptionMonitor.add(ex); }}
	
	
	/**
	 * Indexed directly by the menu code, so entries must keep their positions.
	 */
	private static final String[] STR;
	// Decodes the menu labels
	static
	{
		// Filled in order; the 29 slots must cover every index used above.
		String[] decoded = new String[29];
		int index = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '+';
		int pos = -1;
		outer:
		while (true) {
			int key = 13;
			pos++;
			String chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int num = 0; num < chars.length; num++) {
					int mask;
					switch (num % 7) {
						case 0: mask = 6; break;
						case 1: mask = 28; break;
						case 2: mask = 93; break;
						case 3: mask = 77; break;
						case 4: mask = 26; break;
						case 5: mask = 95; break;
						default: mask = 126; break;
					}
					chars[num] = (char) (chars[num] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				// Stage -1 decodes the first string with key 13. When that string runs out, the
				// second string is loaded and stage 0 decodes it with key 77. Once the second
				// string is used up, the table is published to STR.
				switch (stage) {
					case 0:
						decoded[index++] = value;
						if ((pos += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(pos);
							break;
						}
						STR = decoded;
						break outer;
					default:
						decoded[index++] = value;
						if ((pos += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(pos);
							continue outer;
						}
						encoded = "";
						encodedLength = "".length();
						chunkLength = '\u0011';
						pos = -1;
						break;
				}
				key = 77;
				pos++;
				chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
				stage = 0;
			}
		}
	}
}
