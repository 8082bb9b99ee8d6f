/*
 * Adds one menu to the given menu bar with three items, a separator before the last, and opens a
 * screen through the application's component manager when an item is clicked. One listener serves
 * all three items: it finds the clicked item by comparing the event source with the stored item
 * fields. Labels and screen titles are read by index from the strings table, which the static
 * block fills when the class loads, before any constructor can run.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Windows.Refraction.Tomography.InteractiveTomographyPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class TomographyMenu
implements ActionListener
{
	protected JMenu menu;
	protected JMenuItem launchItem;
	protected JMenuItem settingsItem;
	protected JMenuItem staticsItem;
	
	public TomographyMenu(JMenuBar menuBar)
	{
		// The menu is created before the try, so the menu field is set even if adding it to the
		// bar fails.
		menu = new JMenu(TomographyMenu.strings[6]);
		try
		{
			menuBar.add(menu);
			launchItem   = this.createItem(menu,TomographyMenu.strings[2]);
			staticsItem = this.createItem(menu,TomographyMenu.strings[5]);
			menu.addSeparator();
			settingsItem = this.createItem(menu,TomographyMenu.strings[7]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}	
	/**
	 * Makes an item, adds it to the menu and registers this as its listener. On failure it reports
	 * the exception and returns null, so the matching field stays null and no click source can
	 * equal it.
	 */
	protected JMenuItem createItem(final JMenu menu,final String name)
	{
		try
		{
			final JMenuItem item = new JMenuItem(name);
			menu.add(item);
			item.addActionListener(this);
			return item;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}	
	}
	@Override
	public void actionPerformed(final ActionEvent event)
	{
		try
		{
			final IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
			// Sources are tested one by one and each match returns; a click from any other source
			// does nothing.
			if(event.getSource() == launchItem)
			{
				manager.showComponent(TomographyPanel.class.getName(),TomographyMenu.strings[4],TomographyMenu.strings[6],true);
				return;
			}
			if(event.getSource() == settingsItem)
			{
				manager.showComponent(InteractiveTomographyPanel.class.getName(),TomographyMenu.strings[1],TomographyMenu.strings[8],true);
				return;
			}
			if(event.getSource() == staticsItem)
			{
				manager.showComponent(StaticsCorrector.class.getName(),TomographyMenu.strings[3],TomographyMenu.strings[0],true);
				return;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] strings;

	// Decodes the packed string table.
	static
	{
		// Nine slots, filled in order through count as each chunk is handled.
		final String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0014';
		int position = -1;
		outer:
		while(true)
		{
			int key = 107;
			position++;
			// Each chunk is at most chunkLength characters from position, clipped at the end of
			// packed.
			String chunk = packed.substring(position,Math.min(position + chunkLength, packed.length()));
			int pass = -1;
			while(true)
			{
				final char[] chars = chunk.toCharArray();
				for(int j=0;j<chars.length;j++)
				{
					int mask;
					switch(j % 7)
					{
						case 0:
							mask = 49;
							break;
						case 1:
							mask = 120;
							break;
						case 2:
							mask = 89;
							break;
						case 3:
							mask = 121;
							break;
						case 4:
							mask = 98;
							break;
						case 5:
							mask = 7;
							break;
						default:
							mask = 54;
							break;
					}
					chars[j] = (char)(chars[j] ^ (key ^ mask));
				}
				final String value = new String(chars).intern();
				switch(pass)
				{
					case 0:
						decoded[count++] = value;
						if((position += chunkLength) < packedLength)
						{
							chunkLength = packed.charAt(position);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if((position += chunkLength) < packedLength)
						{
							chunkLength = packed.charAt(position);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						chunkLength = '\u001a';
						position = -1;
						break;
				}
				key = 25;
				position++;
				chunk = packed.substring(position,Math.min(position + chunkLength, packed.length()));
				pass = 0;
			}
		}
		strings = decoded;
	}
}
