package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionSession;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

// The legend submenu of the delay-time menu: one line a layer of the project's delay model, the station columns of
// its delay time, elevation and velocity, made again each time the submenu opens.
public class SubMenu extends JMenu implements MenuListener
	{
	public SubMenu(JMenu parent)
		{
		parent.add(this);
		addMenuListener(this);
		}

	public void refresh()
		{
		removeAll();
		int count = RefractionSession.getInstance().getDelayTimeCalculator().getModel().layerCount();
		for (int k = 0; k <= count; k++)
			{
			JMenuItem item = new JMenuItem(Pecos.getColNameDT(k) + " " + Pecos.getColNameElev(k) + " " + Pecos.getColNameVel(k));
			item.setEnabled(false);
			add(item);
			}
		}

	public void menuSelected(MenuEvent e) { refresh(); }

	public void menuDeselected(MenuEvent e) { }

	public void menuCanceled(MenuEvent e) { }
	}
