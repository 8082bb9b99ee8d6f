package com.BrasaLin.Windows.Refraction.Tomography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.Refraction.Eikonal2D.EikonalModel;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.ModelSession;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyPanel;
import com.BrasaLin.Windows.ScreenTabs;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class TomographyRunTest
{
	@Rule
	public KeptState kept = new KeptState();

	RefractionSession session;

	ScreenTabs tabs;

	// a project in a temp folder with two picks: 1500 m/s in the west, 2500 m/s 1 km east, both at 20 m
	@Before
	public void twoPicks() throws Exception
	{
		session = new RefractionSession(Files.createTempDirectory("tomo").toString(), false);
		kept.keep(RefractionSession.class, "instance");
		RefractionSession.setInstance(session);
		kept.keep(SharedApplicationData.singleton(), "componentManager");
		tabs = ScreenTabs.install();
		ModelSession picks = session.getModel();
		picks.setPick(0, 0, 1500, 20);
		picks.commit();
		picks.setPick(1000, 0, 2500, 20);
		picks.commit();
	}

	// the VNS run of the tomography panel makes the session's field; its result screen draws the map and the section
	@Test
	public void vnsRunBuildsTheFieldTheResultScreenDraws()
	{
		InteractiveTomographyPanel panel = new InteractiveTomographyPanel();
		panel.runVns();
		assertTrue(panel.vnsSolver.completed);
		TomographyPanel screen = (TomographyPanel) tabs.screen;

		TomographyModel model = session.getTomographyModel();
		assertSame(panel.vnsSolver.getResult(), model.field);
		model.sample(0, 0, false, true);
		assertEquals(1500, model.sampledValue, 100);
		model.sample(1000, 0, false, true);
		assertEquals(2500, model.sampledValue, 100);
		assertEquals(1500, screen.map.valueAt(0, 0), 100);
		assertEquals(model.sectionSamples, screen.section.values.length);
		assertTrue(screen.section.values[0][0] < screen.section.values[model.sectionSamples - 1][0]);
	}

	// with the traces reduced at 3000 m/s, a refractor dragged flat at 60 ms on gather A is drawn there (the picks
	// kept unreduced); the next gather shows no line until one is picked on it; a line rising there as 2500 m/s
	// would after the reduction (times in ms) is kept as 2500 m/s
	@Test
	public void theGatherShowsOnlyTheCurrentPickReducedAsItsTraces() throws Exception
	{
		kept.table(InteractiveTomographyPanel.class, "labels")[24] = "reduce";
		InteractiveTomographyPanel panel = new InteractiveTomographyPanel();
		session.getModel().setPick(500, 0, 1000, 20);
		((JCheckBox) ((JPanel) panel.velocitySlider.getComponent(0)).getComponent(0)).doClick();
		panel.mouseHandler.mousePressed(null, 200, 60);
		panel.mouseHandler.mouseDragged(null, 600, 60);
		panel.mouseHandler.mouseDragged(null, 1000, 60);
		panel.mouseHandler.mouseReleased(null, 1000, 60);
		// 200 px over 0..1000 m and 0..500 ms: 60 ms is row 24
		int[] rows = redRows(panel);
		assertTrue(rows[0] >= 23 && rows[1] <= 25);

		session.getModel().setPick(700, 0, 1000, 20);
		panel.applyVelocityFromText();
		assertEquals(-1, redRows(panel)[1]);
		panel.mouseHandler.mousePressed(null, 200, 20 + 200 * (1000.0 / 2500 - 1000.0 / 3000));
		panel.mouseHandler.mouseDragged(null, 1000, 20 + 1000 * (1000.0 / 2500 - 1000.0 / 3000));
		panel.mouseHandler.mouseReleased(null, 1000, 0);
		assertEquals(2500, session.getModel().picks.get(3)[2], 1);
	}

	// the gather's wiggles are drawn as the panel sets them: the fill colour on, the line colour off
	@Test
	public void gatherWigglesTakeTheFillNotTheLine()
	{
		InteractiveTomographyPanel panel = new InteractiveTomographyPanel();
		EnsemblePaintable wiggles = new EnsemblePaintable();
		panel.ensembleBasePanel.applyTo(wiggles);
		assertFalse(wiggles.firstColorEnabled);
		assertTrue(wiggles.secondColorEnabled);
	}

	// the first and last rows with red in the gather display painted over 0..1000 m and 0..500 ms
	static int[] redRows(InteractiveTomographyPanel panel)
	{
		MapCanvas canvas = (MapCanvas) panel.ensembleView.getComponent(0);
		canvas.setSize(200, 200);
		canvas.getView().setView(0, 0, 1000, 500);
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		canvas.paint(image.getGraphics());
		int[] rows = {-1, -1};
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
			{
				Color c = new Color(image.getRGB(x, y));
				if (c.getRed() > 150 && c.getGreen() < 100 && c.getBlue() < 100)
				{
					rows[0] = rows[0] < 0 ? y : rows[0];
					rows[1] = y;
				}
			}
		return rows;
	}

	// OK in the eikonal window solves: the session's model is its result, its mean profile the EikonalModel file; the
	// tomography menu's result item then draws it, map and section sharing its height; without picks the run is not
	// accepted
	@Test
	public void eikonalRunLeavesTheModelAndItsFile() throws Exception
	{
		TomographyWindow[] made = new TomographyWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			made[0] = new TomographyWindow(TomographyWindow.ModelType.Eikonal3D, TomographyWindow.Interpolation.InteractivePicks);
			made[0].actionPerformed(new ActionEvent(made[0].okButton, 0, ""));
		});
		TomographyWindow window = made[0];
		assertTrue(window.accepted);
		assertSame(session.getTomographyModel(), window.getResult());
		assertTrue(new EikonalModel(session.folderPath("Eikonal")).isValid());
		SwingUtilities.invokeAndWait(() -> new TomographyMenu(new JMenuBar()).classItem.doClick());
		ProjectLabels result = (ProjectLabels) tabs.screen;
		assertNotNull(result.section);
		int[] mapHeight = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			frame.add(result);
			frame.pack();
			frame.setSize(600, 600);
			frame.validate();
			mapHeight[0] = result.mapPanel.getHeight();
			frame.dispose();
		});
		assertTrue(mapHeight[0] > 200);

		session.getModel().clear();
		SwingUtilities.invokeAndWait(() -> window.actionPerformed(new ActionEvent(window.okButton, 0, "")));
		assertTrue(!window.accepted);
		SwingUtilities.invokeAndWait(() -> window.dispose());
	}
}
