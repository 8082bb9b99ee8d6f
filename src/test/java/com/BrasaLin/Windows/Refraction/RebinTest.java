package com.BrasaLin.Windows.Refraction;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.Math.GridTransform;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class RebinTest
{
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
}
