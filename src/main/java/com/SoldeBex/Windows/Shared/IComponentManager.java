package com.SoldeBex.Windows.Shared;

/**
 * The main window's tab manager: creates the panel of a class name and shows it in the window's tabs.
 */
public interface IComponentManager
{
	void showComponent(String className, String title, String toolTip, boolean flag);

	/** Shows the panel in a tab the user cannot close and returns it. */
	Object showAndLockComponent(String className, String title, String toolTip);

	void closeSelectedComponent();

	void closeAllComponents();

	void closeLeftSelectedComponent();

	void closeRightSelectedComponent();

	void closeAllLeftComponents();

	void closeAllRightComponents();
}
