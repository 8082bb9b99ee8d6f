/*
 * Adds a menu with one item to a menu bar; choosing the item asks the shared component manager to
 * show the SettingsStore component. The menu and item labels and the name passed to the manager
 * come from a static string table built when the class loads. The same static block installs a
 * two-element values array.
 */
package com.BrasaLin.Windows.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Windows.Refraction.GLI.SettingsStore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class GLIMenu implements ActionListener
{
	/**
	 * Uses strings in a field initializer, which works because the static block fills the table
	 * before any instance is created.
	 */
	protected JMenu menu=new JMenu(strings[1]);
	protected JMenuItem menuItem;
	protected boolean enabled=true;
	
	/**
	 * Registers this object as listener for the new item; on failure the error is logged and null
	 * is returned.
	 */
	protected JMenuItem addMenuItem(JMenu parent,String name)
	{
		try
		{
			JMenuItem mi=new JMenuItem(name);
			parent.add(mi);

			mi.addActionListener(this);
			return mi;
		}
		catch(Exception e) 
		{	 
			ExceptionMonitor.add(e);
		}
		return null;
	}	
	public GLIMenu(JMenuBar menuBar)
	{
		try
		{
			menuBar.add(menu);
			if (!enabled) menu.setEnabled(false);
			menuItem=addMenuItem(menu,strings[0]); 
		}
		catch(Exception e) 
		{	 
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			IComponentManager wm=SharedApplicationData.singleton().getComponentManager();
			Object o=e.getSource();
			// The same table entry is passed as both name arguments, and the component is
			// requested only for this menu's own item.
			if (o==menuItem) wm.showComponent(SettingsStore.class.getName(),strings[2],strings[2],true); else return;
		}
		catch(Exception ee) 
		{	 
			ExceptionMonitor.add(ee);
		}
	}
	/**
	 * The setter stores the given reference itself, so callers share the array.
	 */
	private static String[] values;
	public static void setValues(String[] values)
	{
		GLIMenu.values=values;
	}
	public static String[] getValues()
	{
		return values;
	}

	static private String[] strings;
	// decodes the string table
	static
	{
		// Reads one source in segments, 20 characters first and then the length held by the
		// character after each segment. Each character is XORed with key 66 XOR a value cycling
		// over seven positions, and the finished array is stored once the source is exhausted.
		String []dest=new String[3];int destination=0;String source="";int sourceSize=source.length();char one=20;String source0[]=new String[2];GLIMenu.setValues(source0);int start=-1;
		int key=66;
		for (;;)
		{
			start++;
			char[] chars=source.substring(start,Math.min(start+one, source.length())).toCharArray();
			for (int charLoop=0;charLoop<chars.length;charLoop++)
			{
				int charRandomizer;
				switch (charLoop%7)
				{
				case 0: charRandomizer=73;break;
				case 1: charRandomizer=11;break;
				case 2: charRandomizer=71;break;
				case 3: charRandomizer=31;break;
				case 4: charRandomizer=111;break;
				case 5: charRandomizer=115;break;
				default: charRandomizer=103;break;
				}
				chars[charLoop]=(char)(chars[charLoop]^(key^charRandomizer));
			}
			dest[destination++]=(new String(chars)).intern();
			if ((start+=one)>=sourceSize)
			{
				strings=dest;
				break;
			}
			one=source.charAt(start);
		}
	}

}
