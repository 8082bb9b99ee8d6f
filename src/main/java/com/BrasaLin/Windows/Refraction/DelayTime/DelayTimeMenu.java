/*
 * Builds a delay-time menu inside a given menu bar and handles the clicks on its items. The
 * constructor adds items through addMenuItem and addCheckBoxItem, which register this object as
 * their listener, so their actions arrive at actionPerformed. That method tells the items apart by
 * comparing the event source with the stored item fields. Depending on the item, it creates a
 * dialog, flips the shared delay-times flag, resets the delay-time table or asks the application's
 * component manager to show a component named by its class. All menu texts come from the labels
 * array, which the static initializer fills before any constructor runs.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class DelayTimeMenu implements ActionListener {

	protected JMenu menu;
	protected JMenuItem sweepItem;
	protected JMenuItem calibrateItem;
	protected JMenuItem picksItem;
	protected JMenuItem tracesItem;
	protected JMenu optionsMenu;
	protected JMenuItem resetItem;
	protected JMenuItem configItem;
	protected JMenuItem panelItem;
	protected JMenuItem settingsItem;
	protected JMenuItem reportItem;
	protected JMenuItem exportItem;
	protected JMenuItem helpItem;
	protected JMenuItem viewItem;
	
	protected JCheckBoxMenuItem enabledCheckBox;
	protected SubMenu legend;

	/**
	 * Created on the first panel-item click and reused after that, so repeated clicks show the
	 * same dialog instance.
	 */
	protected DelayTimeDialog3 dialog = null;
	
	/**
	 * Items are added in display order, with separators between groups; if any step throws, the
	 * exception goes to ExceptionMonitor and the later items are not built, leaving their fields
	 * null.
	 */
	public DelayTimeMenu(JMenuBar menubar) {
		menu = new JMenu(labels[15]);
		optionsMenu = new JMenu(labels[19]);
		
		try {
			menubar.add(menu);

			picksItem = addMenuItem(menu, labels[8]);
			tracesItem = addMenuItem(menu, labels[2]);
			
			menu.addSeparator();
			panelItem = addMenuItem(menu, labels[21]);
			
			menu.addSeparator();
			sweepItem = addMenuItem(menu, labels[7]);
			calibrateItem = addMenuItem(menu, labels[9]);
			
			menu.addSeparator();
			menu.add(optionsMenu);
			resetItem = addMenuItem(optionsMenu, labels[24]);
			
			menu.addSeparator();
			settingsItem = addMenuItem(menu, labels[4]);
			configItem = addMenuItem(menu, labels[25]);
			
			menu.addSeparator();
			enabledCheckBox = this.addCheckBoxItem(menu, labels[22]);
			legend = new SubMenu(menu);

			menu.addSeparator();
			reportItem = addMenuItem(menu, labels[0]);
			viewItem = this.addMenuItem(menu, labels[11]);
			exportItem = this.addMenuItem(menu, labels[12]);
			helpItem = this.addMenuItem(menu, labels[28]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns null instead of throwing when creation or registration fails, after handing the
	 * exception to ExceptionMonitor.
	 */
	protected JCheckBoxMenuItem addCheckBoxItem(JMenu menu, String text) {
		JCheckBoxMenuItem item = null;
		
		try {
			item = new JCheckBoxMenuItem(text);
			menu.add(item);
			item.addActionListener(this);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
		
		return item;
	}
	
	/**
	 * Follows the same pattern as addCheckBoxItem for plain items; the listener registration is
	 * what routes each item's clicks to actionPerformed.
	 */
	protected JMenuItem addMenuItem(JMenu menu, String text) {
		JMenuItem item = null;
		
		try {
			item = new JMenuItem(text);
			menu.add(item);
			item.addActionListener(this);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
		return item;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Sessions are fetched before the dispatch, but only the enabled-checkbox branch uses
		// them.
		RefractionSession[] sessions = AppState.getSessions();
		
		try {
			IComponentManager manager = SharedApplicationData.singleton().getComponentManager();

			// Branches compare by reference, so each item maps to one branch; any exception,
			// including those rethrown by the inner blocks, ends up in ExceptionMonitor through
			// the outer catch.
			if (e.getSource() == panelItem) {
				try {
					if (dialog == null)
						dialog = new DelayTimeDialog3(false);

					dialog.showDialog();
				} catch (Exception ex) {
					throw ex;
				}
			} else if (e.getSource() == this.viewItem) {
				String classname = DelayTimePanel2.class.getName();
				String menutext = labels[14];
				String tooltip = labels[6];
				
				manager.showComponent(classname, menutext, tooltip, true);
			} else if (e.getSource() == calibrateItem) {
				DelayValueDialog cal;

				cal = new DelayValueDialog();
				cal.refresh();
			}else if(e.getSource() == sweepItem){
				DelayModeDialog del; 
				del = new DelayModeDialog();
				del.refresh();
			} else if (e.getSource() == enabledCheckBox) {
				try {
					// The flag is a static field on SharedApplicationData, so toggling it here
					// changes it for every reader of that field; the checkbox state is then set
					// from the flag so that the two agree.
					SharedApplicationData.delayTimesOn = !SharedApplicationData.delayTimesOn;
					enabledCheckBox.setState(SharedApplicationData.delayTimesOn);

					if (SharedApplicationData.delayTimesOn) {
						enabledCheckBox.setText(labels[27]);
						
						// With delay times switched on and sessions present, the method returns
						// and keeps the on-text; in the other cases execution reaches the line
						// that sets labels[16].
						if (sessions != null) {
							return;
						}
					}

					enabledCheckBox.setText(labels[16]);
				} catch (Exception ex) {
					throw ex;
				}
			}else if (e.getSource() == configItem){
				final String classname = ConfigComponent.class.getName();
				final String menutext = labels[17];
				final String tooltip = labels[26];
				manager.showComponent(classname, menutext, tooltip, true);
			} else if (e.getSource() == resetItem) {
				DelayTimeData table;

				table = DelayTimeData.getInstance();
				table.reset(2, 1);
			} else if(e.getSource() == settingsItem){				
				String classname = DelayTimeStatics.class.getName();
				String menutext = labels[3];
				String tooltip = labels[10];
				
				manager.showComponent(classname, menutext, tooltip, true);
			}else if(e.getSource() == tracesItem) {
				// The dialog object is not kept, so each click creates a new one, configured for
				// traces or picks by the enum value.
				new DelayTimeDialog2(DelayTimePanel.DelayTimePanelConfig.Traces, false);
			}else if(e.getSource() == picksItem) {
				new DelayTimeDialog2(DelayTimePanel.DelayTimePanelConfig.Picks, false);
			} else if (e.getSource() == exportItem) {
				final String classname = ExportComponent.class.getName();
				final String menutext = labels[20];
				final String tooltip = labels[23];

				manager.showComponent(classname, menutext, tooltip, true);
			} else if (e.getSource() == reportItem) {
				final String classname = ReportComponent.class.getName();
				final String menutext = labels[1];
				final String tooltip = labels[5];

				manager.showComponent(classname, menutext, tooltip, true);
			} else if (e.getSource() == helpItem) {
				final String classname = HelpComponent.class.getName();
				final String menutext = labels[18];
				final String tooltip = labels[13];

				manager.showComponent(classname, menutext, tooltip, true);
			} 

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] labels;

	static {
		// Menu labels are stored encoded and are decoded once when the class loads
		String[] decoded = new String[29];
		// The first call fills slots from 0 and returns how many it wrote; the second call starts
		// at that count, so both blocks land in consecutive slots of the 29-slot array.
		int count = decodeLabels("", 21, 99, decoded, 0);
		decodeLabels("", 49, 90, decoded, count);
		labels = decoded;
	}

	// Each encoded block is followed by a char holding the length of the next block
	private static int decodeLabels(String data, int firstLength, int key, String[] target, int index) {
		int length = data.length();
		int segmentLength = firstLength;
		int pos = 0;

		while (true) {
			// The substring end is clamped to the data length, so a segment length that runs past
			// the end yields a shorter last entry instead of an exception.
			char[] chars = data.substring(pos, Math.min(pos + segmentLength, data.length())).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				// Each char is XORed with the block key combined with mask(i); because i restarts
				// at 0 for every segment, the mask pattern restarts with each entry.
				chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
			}
			target[index++] = new String(chars).intern();

			// Example: 7 chars of data with firstLength 3 give chars 0-2 as the first entry and
			// char 3 as the next length, say 3, then chars 4-6 as the second entry; pos becomes 7,
			// reaches the length, and the method returns the starting index plus 2.
			pos += segmentLength;
			if (pos >= length) {
				return index;
			}
			segmentLength = data.charAt(pos);
			pos++;
		}
	}

	/**
	 * The value repeats every 7 positions, so position 9 gets the same value as position 2.
	 */
	private static int mask(int position) {
		switch (position % 7) {
			case 0:
				return 22;
			case 1:
				return 76;
			case 2:
				return 62;
			case 3:
				return 123;
			case 4:
				return 52;
			case 5:
				return 23;
			default:
				return 31;
		}
	}

}
