package com.SoldeBex.Windows.Parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SliderWidgetTest
{
	@Test
	public void typedValueStaysInLockedRangeAndWidensAnOpenOne()
	{
		Object[] reported = new Object[1];
		SliderWidget slider = new SliderWidget(source -> reported[0] = source, null, "v", 0, 3000.0, 1000.0, 22000.0);
		slider.field.setText("50000");
		slider.field.postActionEvent();
		assertEquals(22000.0, slider.getDoubleValue(), 0);
		assertSame(slider, reported[0]);

		slider.setRangeLocked(false);
		slider.field.setText("50000");
		slider.field.postActionEvent();
		assertEquals(50000.0, slider.getDoubleValue(), 0);
		assertEquals(SliderWidget.STEPS, slider.slider.getValue());
		slider.slider.setValue(0);
		assertEquals(1000.0, slider.getDoubleValue(), 0);
	}
}
