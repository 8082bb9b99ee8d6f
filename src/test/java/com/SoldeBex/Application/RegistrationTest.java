/*
 * Fills a RegistrationDlg's private text fields by reflection, clicks its OK button with a
 * synthesized MouseEvent, and checks whether a fresh InfoCookie then reads as valid. Before each
 * test, the shared home path is pointed at a new temporary folder, so no cookie exists at the
 * start. The dialog's text-table slots that its checks read are also filled before each test.
 */
package com.SoldeBex.Application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class RegistrationTest
{
	@Rule
	public KeptState kept = new KeptState();

	@Before
	public void homeInATempFolder() throws Exception
	{
		kept.set(SharedApplicationData.singleton(), "homePath", Files.createTempDirectory("home").toString() + File.separator);
		// the dialog's hidden texts where its checks use them: the activation key's separator and the key patterns
		String[] t = kept.table(RegistrationDlg.class, "TEXTS");
		t[16] = "-";
		t[7] = "\\w+";
		t[0] = "\\w+";
	}

	private static InfoCookie register(String name) throws Exception
	{
		InfoCookie cookie = new InfoCookie();
		String[][] fields = { { "nameField", name }, { "companyField", "Survey Co" }, { "emailField", "a@b.example" },
				{ "activationField", "ABC-123-XYZ" }, { "serialField1", "123456" }, { "serialField2", "789012" },
				{ "serialField3", "345678" } };
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				RegistrationDlg dlg = new RegistrationDlg(cookie);
				// The panel is placed in a JDialog that is never shown.
				new JDialog().add(dlg);
				for (String[] f : fields) ((JTextField) field(dlg, f[0])).setText(f[1]);
				JButton ok = (JButton) field(dlg, "okButton");
				// The event is dispatched straight to the button as a single MOUSE_CLICKED at (1,
				// 1), not through doClick.
				ok.dispatchEvent(new MouseEvent(ok, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
			}
			catch (Exception e) { throw new RuntimeException(e); }
		});
		return cookie;
	}

	private static Object field(Object o, String name) throws Exception
	{
		// getDeclaredField finds only fields declared on the object's own class; setAccessible
		// allows reading private ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void okInTheDialogWritesTheCookieTheNextStartFinds() throws Exception
	{
		assertFalse(new InfoCookie().isValid());
		InfoCookie cookie = register("Ann Surveyor");
		assertTrue(new InfoCookie().isValid());
		assertTrue(new String(Files.readAllBytes(new File(cookie.getCookieLocation()).toPath())).contains("Ann Surveyor"));
		// Deleting the cookie file makes a fresh InfoCookie invalid again, which also leaves the
		// home folder clean.
		cookie.deleteCookieFile();
		assertFalse(new InfoCookie().isValid());
	}

	@Test
	public void aOneLetterNameIsRefused() throws Exception
	{
		register("A");
		assertFalse(new InfoCookie().isValid());
	}
}
