package com.BrasaLin.Application;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Application.InfoCookie;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;

/** Starts the program: its arguments, the application data, the licence check, the registration, the main window. */
public class Main
{
	public static final String PRODUCT = "RefractionStatics";

	public static void main(String[] args)
	{
		for (int i = 0; i < args.length; i++) Environment.e.put(i, args[i]);
		SharedApplicationData.singleton();
		LicenseManager license = LicenseManager.getInstance();
		license.loadSettings();
		if (!license.validateLicense(PRODUCT, ChangeLog_Flatirons.singleton()).booleanValue()) System.exit(1);
		InfoCookie cookie = new InfoCookie();
		if (!cookie.isValid().booleanValue()) cookie.showRegDlg();
		openMainWindow().setVisible(true);
	}

	/** All that follows the licence check: the main window with its menus and first tab. */
	public static MainWindow openMainWindow()
	{
		return new MainWindow();
	}
}
