package com.BrasaLin.Windows.Refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.KeptState;
import com.BrasaLin.Math.GridTransform;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;

public class RebinTest
{
	@Rule
	public KeptState kept = new KeptState();

	/** Waits on another thread for the modal dialog of the type and lets the user's hand act on it. */
	public static <T extends Window> void whenShown(Class<T> type, Consumer<T> user)
	{
		new Thread(() -> {
			try
			{
				for (int i = 0; i < 200; i++, Thread.sleep(50))
					for (Window w : Window.getWindows())
						if (type.isInstance(w) && w.isShowing())
						{
							SwingUtilities.invokeAndWait(() -> user.accept(type.cast(w)));
							return;
						}
			}
			catch (Exception e) { throw new RuntimeException(e); }
		}).start();
	}

	/** A drag on the bin map opens the grid parameters at the drag's angle and start; OK rebins the grid. */
	@Test
	public void aDragRebinsTheGridThroughTheGridParameters()
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		RefractionSession.setInstance(new RefractionSession(null, false));
		RefractionSession.getInstance().getGridGeometry();
		RefractionPanel2 panel = new RefractionPanel2(false, null, false);
		panel.userEvents.angle = Math.toRadians(30);
		panel.userEvents.startX = 500;
		panel.userEvents.startY = 700;

		whenShown(GridParametersDialog.class, d -> { d.inlineBinSizeField.setText("25"); d.okButton.doClick(); });
		panel.handleGenericObjectListener(panel.userEvents, null);
		assertEquals(30, Math.toDegrees(panel.binGrid.inlineAngle()), 1e-9);
		assertEquals(500, panel.binGrid.originX(), 1e-9);
		assertEquals(700, panel.binGrid.originY(), 1e-9);
		assertEquals(25, panel.binGrid.inlineBinSize(), 1e-9);
	}

	/** A drag that starts west and south of the zero coordinates puts the grid's origin there. */
	@Test
	public void aDragAtNegativeCoordinatesPutsTheGridOriginThere()
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		RefractionSession.setInstance(new RefractionSession(null, false));
		RefractionSession.getInstance().getGridGeometry();
		RefractionPanel2 panel = new RefractionPanel2(false, null, false);
		panel.userEvents.startX = -500;
		panel.userEvents.startY = -700;

		whenShown(GridParametersDialog.class, d -> d.okButton.doClick());
		panel.handleGenericObjectListener(panel.userEvents, null);
		assertEquals(-500, panel.binGrid.originX(), 1e-9);
		assertEquals(-700, panel.binGrid.originY(), 1e-9);
	}

	/** Before the traces are binned the drag edits the line's cell transform instead. */
	@Test
	public void aDragOnAnUnbinnedLineEditsItsCellTransform()
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		RefractionSession.setInstance(new RefractionSession(null, false));
		RefractionPanel2 panel = new RefractionPanel2(false, null, false);
		panel.userEvents.angle = Math.toRadians(-60);
		panel.userEvents.startX = 100;
		panel.userEvents.startY = 200;

		whenShown(RefractionEditDialog.class, d -> { d.binSizeField.setText("50"); d.okButton.doClick(); });
		panel.handleGenericObjectListener(panel.userEvents, null);
		GridTransform cells = (GridTransform) panel.velocityModel;
		assertEquals(-60, Math.toDegrees(cells.getRotation()), 1e-9);
		assertEquals(50, cells.getSpacing(), 1e-9);
		assertEquals(100, cells.getOriginX(), 1e-9);
		assertEquals(2, cells.localToCell(100 + 100 * Math.cos(cells.getRotation()), 200 + 100 * Math.sin(cells.getRotation())));
	}

	/** On an unbinned line a drag at negative coordinates puts the cell transform's and the grid's origin there. */
	@Test
	public void aDragAtNegativeCoordinatesPutsTheCellOriginThere()
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		RefractionSession.setInstance(new RefractionSession(null, false));
		RefractionPanel2 panel = new RefractionPanel2(false, null, false);
		panel.userEvents.startX = -100;
		panel.userEvents.startY = -200;

		whenShown(RefractionEditDialog.class, d -> d.okButton.doClick());
		panel.handleGenericObjectListener(panel.userEvents, null);
		GridTransform cells = (GridTransform) panel.velocityModel;
		assertEquals(-100, cells.getOriginX(), 1e-9);
		assertEquals(-200, cells.getOriginY(), 1e-9);
		assertEquals(-100, panel.binGrid.originX(), 1e-9);
		assertEquals(-200, panel.binGrid.originY(), 1e-9);
	}

	/** The bin map draws the project's shots (red) and receivers (blue), fitted to them, on its first painting. */
	@Test
	public void theBinMapShowsTheStations() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		kept.keep(RefractionSession.class, "instance");
		RefractionSession session = new RefractionSession(null, false);
		RefractionSession.setInstance(session);
		// shots at (1000, 2000) and (1400, 2300), receivers 100 m east of them
		Table_Abstract[] tables = { session.shotTable(), session.receiverTable() };
		for (int k = 0; k < 2; k++)
		{
			tables[k].column_append(Tools_Ensemble.keyX, DataType.Double);
			tables[k].column_append(Tools_Ensemble.keyY, DataType.Double);
			for (int i = 0; i < 2; i++)
			{
				tables[k].row_increment();
				tables[k].putDouble(i, 0, 1000 + 400 * i + 100 * k);
				tables[k].putDouble(i, 1, 2000 + 300 * i);
			}
		}
		// the panel's X and Y column names are hidden: those of the project's station tables
		kept.table(RefractionPanel2.class, "lookupStrings")[14] = Tools_Ensemble.keyX;
		kept.table(RefractionPanel2.class, "lookupStrings")[11] = Tools_Ensemble.keyY;
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> {
			MapCanvas canvas = new RefractionPanel2(false, null, false).plotView.getCanvas();
			canvas.setSize(200, 200);
			canvas.paint(image.getGraphics());
		});
		int red = 0, blue = 0;
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 200; y++)
			{
				Color c = new Color(image.getRGB(x, y));
				red += c.getRed() > 150 && c.getGreen() < 100 && c.getBlue() < 100 ? 1 : 0;
				blue += c.getBlue() > 150 && c.getGreen() < 100 && c.getRed() < 100 ? 1 : 0;
			}
		assertTrue(red > 0);
		assertTrue(blue > 0);
	}
}
