/*
 * Adds a menu with three items to the given menu bar and opens a panel through the shared
 * component manager when an item is chosen. Item L[2] shows ProjectLabels, L[1] shows
 * TomographyHeaderUpdater, and L[6], after a separator, shows InteractiveTomographyPanel. Menu
 * text and panel titles come from the labels table built by the static initializer. Every item
 * reports to this object's actionPerformed, which tells the items apart by event source.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class TomographyMenu implements ActionListener 
{
	
	protected JMenu menu;
	protected JMenuItem item;
	
	protected JMenuItem classItem;
	protected JMenuItem lineItem;
	protected JMenuItem pickItem;
	protected JMenuItem headerItem;
	
	/**
	 * Ten entries built once; the constructor and actionPerformed between them use each index from
	 * 0 to 9.
	 */
	private static final String[] labels;

	// decodes the string table
	static 
	 {
			String[] g = new String[10];
			int x = 0;
			String k = "";
			char[] d;
			int j = k.length();
			int i = 8;
			int c = -1;
			int key;
			int g2;
			String part;
				
			decode:
			while(true)
			 {
				 key = 60;
				 c += 1;
				 part = k.substring(c,Math.min(c+i, k.length()));
				 g2 = -1;
				 while(true)
				  {
					 d = part.toCharArray();
				     // Each char is XORed with the stage key combined with a mask chosen by its
				     // index modulo 7.
				     for (int y = d.length, s = key, h = 0; y > h; h++) d[h] ^= (s ^ (h%7==0 ? 0x7f :h%7==1 ? 0x3b :h%7==2 ? 0x59 :h%7==3 ? 0x0b : h%7==4? 0x01 : h%7==5? 0x11 : 0x3e));
				 
				     g[x++] = new String(d).intern();
				     // The char after each chunk gives the next chunk's length. Stage -1 keeps
				     // reading its source and, when the source runs out, switches to a second
				     // source with key 21 and chunk length 20. Stage 0 stops at the end of its
				     // source.
				     if ((c += i) < j) {
				    	i = k.charAt(c);
				    	if (g2 != 0) continue decode;
				    	}
				     else {
				    	if (g2 == 0) break decode;
				    	k = "";
				    	j = k.length();
				    	i = 20;
				    	c = -1;
				    	}
				     key = 21;
				     c += 1;
				     part = k.substring(c,Math.min(c+i, k.length()));
				     g2 = 0;
				  }
		 	 }	      
			labels = g;
	}
	

	public TomographyMenu(JMenuBar     menuBar)
	{
		super();
		
		String[]               L = labels;
		
		// The menu is created outside the try, so only adding it to the bar and creating the items
		// are logged on failure.
		menu           = new JMenu(L[3]);
		try  
		 {
			menuBar.add(menu);
			
			classItem      = createItem(menu, L[2]);
			headerItem     = createItem(menu, L[1]);
			menu            .addSeparator();
			pickItem       = createItem(menu, L[6]);
		 } 
		catch (Exception except)
		 {
			ExceptionMonitor.add(except);
		 }
	}


	
	/**
	 * After logging, returns null if adding or wiring the item fails, so the caller's field stays
	 * null.
	 */
	protected JMenuItem createItem(JMenu menu, String text)
	{
		JMenuItem              item;
		
		try  
		 {
			menu.add(item = new JMenuItem(text));
			
			item            .addActionListener(this);
			
			return(item);
		 } 
		catch (Exception except)
		 {
			ExceptionMonitor.add(except);
			
			return(null);
		 }
	}
	



	@Override
	public void actionPerformed (ActionEvent e) 
	{
		try  
		 {
			SharedApplicationData  S = SharedApplicationData.singleton();
			IComponentManager      M = S.getComponentManager();
			
			// The source is compared by reference to the stored items, and any other source is
			// ignored.
			if (e.getSource() == pickItem)
			 {
				M.showComponent(InteractiveTomographyPanel.class.getName(),
						        labels[0],
						        labels[7],
						        true);
			 } 
			else if (e.getSource() == classItem)
			 {
				M.showComponent(ProjectLabels.class.getName(),
						        labels[9],
						        labels[4],
						        true);
			 }
			else if (e.getSource() == headerItem)
			 {
				M.showComponent(TomographyHeaderUpdater.class.getName(),
						        labels[8],
						        labels[5],
						        true                  );
			 }
		 } 
		catch (Exception except)
		 {
			ExceptionMonitor.add(except);
		 }
	}



		
} 



// class TomographyMenu
