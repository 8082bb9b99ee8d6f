package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Extra.RefractionMenu;
import com.BrasaLin.Windows.GLI.GliMenu;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeMenu;
import com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliMenu;
import com.BrasaLin.Windows.Refraction.Picking.ParameterComponent;
import com.BrasaLin.Windows.Refraction.Picking.PickMenu;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyMenu;
import com.BrasaLin.Windows.Stack.StackMenu;
import com.BrasaLin.Windows.Synthetic.MenuBarBuilder;

import java.awt.Component;
import java.awt.Window;
import java.util.HashSet;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * The main window: every menu on one menu bar, and the screens they open by class name. Single layout: one row of
 * tabs; multi layout: a left and a right row; mixed layout: the first tab here, later screens in their own windows.
 */
public class MainWindow extends JFrame implements IComponentManager
{
	// SharedApplicationData's layouts: defaultLayout single, layoutFlow multi, layoutBorder mixed
	protected int layout = SharedApplicationData.singleton().windowLayout();
	protected JTabbedPane leftTabs = new JTabbedPane();
	protected JTabbedPane rightTabs = new JTabbedPane();
	protected HashSet<Component> lockedScreens = new HashSet<Component>();

	public MainWindow()
	{
		SharedApplicationData app = SharedApplicationData.singleton();
		app.setAppFrame(this);
		app.setComponentManager(this);
		RefractionSession.getInstance();
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		new PickMenu(menuBar);
		new DelayTimeMenu(menuBar);
		new TomographyMenu(menuBar);
		new com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyMenu(menuBar);
		new GliMenu(menuBar);
		new HybridGliMenu(menuBar);
		new StackMenu(menuBar);
		new MenuBarBuilder(menuBar);
		new RefractionMenu(menuBar);
		new com.BrasaLin.Windows.Menus.RefractionMenus(menuBar);
		new WindowMenu(menuBar);
		if (layout == SharedApplicationData.layoutFlow)
			add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftTabs, rightTabs));
		else
			add(leftTabs);
		showAndLockComponent(MainTabbedPane.class.getName(), null, null);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(1200, 800);
	}

	/** Shows a new screen of the class; with flag false an open one is selected instead (a project screen then does
	 *  the job its menu item chose again). */
	public void showComponent(String className, String title, String toolTip, boolean flag)
	{
		if (!flag && select(className)) return;
		open(className, title, toolTip);
	}

	/** Shows a new screen of the class that the close calls leave open, and returns it. */
	public Object showAndLockComponent(String className, String title, String toolTip)
	{
		Component screen = open(className, title, toolTip);
		lockedScreens.add(screen);
		return screen;
	}

	protected boolean select(String className)
	{
		for (JTabbedPane tabs : new JTabbedPane[] { leftTabs, rightTabs })
			for (int index = 0; index < tabs.getTabCount(); index++)
				if (tabs.getComponentAt(index).getClass().getName().equals(className))
				{
					tabs.setSelectedIndex(index);
					if (tabs.getComponentAt(index) instanceof ParameterComponent) ((ParameterComponent) tabs.getComponentAt(index)).doChosenJob();
					return true;
				}
		return false;
	}

	/** Creates the screen of a class name and shows it where the layout puts it; null when it cannot be made. */
	protected Component open(String className, String title, String toolTip)
	{
		try
		{
			Component screen = (Component) Class.forName(className).getDeclaredConstructor().newInstance();
			if (screen instanceof ApplicationFrame)
			{
				title = ((ApplicationFrame) screen).getTitle();
				toolTip = ((ApplicationFrame) screen).getDescription();
			}
			if (screen instanceof Window)
			{
				screen.setVisible(true);
			}
			else if (layout == SharedApplicationData.layoutBorder && leftTabs.getTabCount() > 0)
			{
				JFrame frame = new JFrame(title);
				frame.add(screen);
				frame.pack();
				frame.setVisible(true);
			}
			else
			{
				JTabbedPane tabs = layout == SharedApplicationData.layoutFlow && rightTabs.getTabCount() < leftTabs.getTabCount() ? rightTabs : leftTabs;
				tabs.addTab(title, null, screen, toolTip);
				tabs.setSelectedComponent(screen);
			}
			return screen;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	public void closeSelectedComponent() { close(leftTabs, leftTabs.getSelectedIndex()); }

	public void closeAllComponents() { closeAll(leftTabs); closeAll(rightTabs); }

	public void closeLeftSelectedComponent() { close(leftTabs, leftTabs.getSelectedIndex()); }

	public void closeRightSelectedComponent() { close(rightTabs, rightTabs.getSelectedIndex()); }

	public void closeAllLeftComponents() { closeAll(leftTabs); }

	public void closeAllRightComponents() { closeAll(rightTabs); }

	protected void close(JTabbedPane tabs, int index)
	{
		if (index >= 0 && !lockedScreens.contains(tabs.getComponentAt(index))) tabs.removeTabAt(index);
	}

	protected void closeAll(JTabbedPane tabs)
	{
		for (int index = tabs.getTabCount() - 1; index >= 0; index--) close(tabs, index);
	}
}
