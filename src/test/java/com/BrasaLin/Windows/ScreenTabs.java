package com.BrasaLin.Windows;

import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

/** The main window's tab manager as far as the menus use it: makes the screen of the class name and keeps the last
 * one made, shows none. */
public class ScreenTabs implements IComponentManager
{
	public Object screen;

	public static ScreenTabs install()
	{
		ScreenTabs tabs = new ScreenTabs();
		SharedApplicationData.singleton().setComponentManager(tabs);
		return tabs;
	}

	public void showComponent(String className, String title, String toolTip, boolean flag) { showAndLockComponent(className, title, toolTip); }

	public Object showAndLockComponent(String className, String title, String toolTip)
	{
		try { return screen = Class.forName(className).getDeclaredConstructor().newInstance(); }
		catch (Exception e) { throw new RuntimeException(e); }
	}

	public void closeSelectedComponent() {}
	public void closeAllComponents() {}
	public void closeLeftSelectedComponent() {}
	public void closeRightSelectedComponent() {}
	public void closeAllLeftComponents() {}
	public void closeAllRightComponents() {}
}
