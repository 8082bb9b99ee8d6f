package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.KeptState;
import com.BrasaLin.JDBC.RecordingDatabase;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

public class VelocityEntryDialogTest
{
	@Rule
	public KeptState kept = new KeptState();

	// a layer's button sends its velocity for the layer's velocity column to the project database, once for each of the
	// two station tables. The statements are hidden: minimal formats "%s %s" stand in, and the database keeps them.
	@Test(timeout = 20000)
	public void aLayersButtonSetsItsVelocityColumn() throws Exception
	{
		RefractionSession before = RefractionSession.getInstance();
		RefractionSession session = new RefractionSession(Files.createTempDirectory("vel").toString(), false);
		session.getDelayTimeCalculator().getModel().setEntry(0, 0, 0, new double[] { 50, 120 });
		List<String> sql = new ArrayList<>();
		try
		{
			kept.table(VelocityEntryDialog.class, "labels")[4] = "%d";
			kept.table(VelocityEntryDialog.class, "labels")[5] = BorderLayout.CENTER;
			kept.table(VelocityEntryDialog.class, "labels")[3] = BorderLayout.SOUTH;
			kept.table(VelocityEntryDialog.class, "labels")[7] = "%s %s";
			kept.table(VelocityEntryDialog.class, "labels")[6] = "%s %s";
			kept.set(session, "database", RecordingDatabase.create(sql, null));
			RefractionSession.setInstance(session);
			TraceDelayDialogsTest.open(VelocityEntryDialog.class, VelocityEntryDialog::new, d -> {
				d.rowFields.get(1).setText("2500");
				d.rowButtons.get(1).doClick();
				d.closeButton.doClick();
			});
		}
		finally { RefractionSession.setInstance(before); }
		assertEquals(List.of("executeUpdate[Vel2 2500.0]", "executeUpdate[Vel2 2500.0]"),
			sql.stream().filter(c -> c.startsWith("executeUpdate")).toList());
	}
}
