/*
 * Drives a SliderWidget on the Swing event thread and checks a typed value against the range 1000
 * to 22000. While the range is locked, 50000 is cut to 22000 and the listener receives the widget
 * itself. Once unlocked, 50000 widens the top, the slider sits at its last step, and step 0 still
 * gives 1000.
 */
package com.SoldeBex.Windows.Parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class SliderWidgetTest
{
	@Test
	public void typedValueStaysInLockedRangeAndWidensAnOpenOne() throws Exception
	{
		Object[] reported = new Object[1];
		SliderWidget[] made = new SliderWidget[1];
		SwingUtilities.invokeAndWait(() -> {
			made[0] = new SliderWidget(source -> reported[0] = source, null, "v", 0, 3000.0, 1000.0, 22000.0);
			made[0].field.setText("50000");
			made[0].field.postActionEvent();
		});
		SliderWidget slider = made[0];
		assertEquals(22000.0, slider.getDoubleValue(), 0);
		assertSame(slider, reported[0]);

		SwingUtilities.invokeAndWait(() -> {
			slider.setRangeLocked(false);
			slider.field.setText("50000");
			slider.field.postActionEvent();
		});
		assertEquals(50000.0, slider.getDoubleValue(), 0);
		assertEquals(SliderWidget.STEPS, slider.slider.getValue());
		SwingUtilities.invokeAndWait(() -> slider.slider.setValue(0));
		assertEquals(1000.0, slider.getDoubleValue(), 0);
	}
}
