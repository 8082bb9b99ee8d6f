package com.BrasaLin.Windows.Refraction.FWI;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.ModelSession;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.PlotView;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;

public class FWIPanelTest
{
	@Rule
	public KeptState kept = new KeptState();

	// a line picked on the map draws the section of the session's tomography model below it
	@Test
	public void pickedLineShowsTheModelSection() throws Exception
	{
		RefractionSession session = new RefractionSession(Files.createTempDirectory("fwi").toString(), false);
		kept.keep(RefractionSession.class, "instance");
		RefractionSession.setInstance(session);
		ModelSession picks = session.getModel();
		picks.setPick(0, 0, 1500, 20);
		picks.commit();
		picks.setPick(1000, 0, 2500, 20);
		picks.commit();
		session.setVelocityField(picks.buildField(session.getGrid3D()));

		FWIPanel panel = new FWIPanel();
		panel.pickHandler.startX = 0;
		panel.pickHandler.endX = 800;
		panel.handleGenericObjectListener(panel.pickHandler, null);
		MapCanvas canvas = panel.plotPanel.getCanvas(0);
		canvas.resetView();
		PlotView view = canvas.getView();
		// 800 m of line over 40 m of depth (twice the picks' 20 m), with the view's margin
		assertEquals(800 / 40.0, view.getViewWidth() / view.getViewHeight(), 1e-6);
	}

	// opened on a saved model of the 3 x 2 bins of 25 m, the source map is fitted to them at its first painting
	@Test
	public void theSourceMapOpensFittedToTheModel() throws Exception
	{
		RefractionSession session = new RefractionSession(Files.createTempDirectory("fwi").toString(), false);
		kept.keep(RefractionSession.class, "instance");
		RefractionSession.setInstance(session);
		session.getGrid3D().setBinCounts(3, 2);
		File folder = new File(session.fwiDirectory(), "m");
		folder.mkdirs();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(folder, "model"))))
		{
			out.writeInt(1);
			out.writeDouble(0);
			out.writeDouble(10);
			for (int i = 0; i < 6; i++)
				out.writeFloat(1500 + 100 * i);
		}

		// the source kinds' names are hidden: named, the first (the mean map) is chosen
		kept.names(FWIPanel.ParameterPanel.class, "texts");
		MapCanvas canvas = new FWIPanel().sourcePanel.basemap.getCanvas();
		canvas.setSize(200, 200);
		canvas.paint(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
		assertEquals(-12.5 - 0.05 * 75, canvas.getView().getViewX(), 1e-9);
		assertEquals(1.1 * 75, canvas.getView().getViewWidth(), 1e-9);
	}
}
