package com.BrasaLin.Windows.Refraction.DelayTime;

import javax.swing.JMenu;

// The legend submenu of the delay-time menu.
public class SubMenu extends JMenu
	{
	public SubMenu(JMenu parent)
		{
		parent.add(this);
		}
	}
