package com.SoldeBex.Windows.Parameter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

/**
 * A number set with a slider or typed in its field, with an optional check box; each change is reported to the
 * listener. Typed values are kept inside the range while it is locked, else the range grows to take them.
 */
public class SliderWidget extends JPanel
{
	static final int STEPS = 1000;

	private IParameterWidgetListener listener;
	private JCheckBox check;
	JSlider slider = new JSlider(0, STEPS);
	JTextField field = new JTextField(6);
	private double value, minimum, maximum;
	private boolean rangeLocked = true;
	private boolean updating = false;

	/** checkText: text of a check box, none if null; style: 0 in every caller. */
	public SliderWidget(IParameterWidgetListener listener, String checkText, String label, int style,
			double value, double minimum, double maximum)
	{
		super(new BorderLayout(3, 0));
		this.listener = listener;
		this.minimum = minimum;
		this.maximum = maximum;
		JPanel west = new JPanel(new FlowLayout(FlowLayout.LEADING, 3, 0));
		if (checkText != null) {
			check = new JCheckBox(checkText);
			check.addActionListener(e -> changed());
			west.add(check);
		}
		west.add(new JLabel(label));
		add(west, BorderLayout.WEST);
		add(slider, BorderLayout.CENTER);
		add(field, BorderLayout.EAST);
		showValue(value);
		slider.addChangeListener(e -> {
			if (updating)
				return;
			this.value = this.minimum + slider.getValue() * (this.maximum - this.minimum) / STEPS;
			field.setText(format(this.value));
			if (!slider.getValueIsAdjusting())
				changed();
		});
		field.addActionListener(e -> typed());
	}

	public double getDoubleValue()
	{
		return value;
	}

	public boolean isCheckSelected()
	{
		return check != null && check.isSelected();
	}

	public void setRangeLocked(boolean locked)
	{
		rangeLocked = locked;
	}

	/** Takes the number typed in the field. */
	private void typed()
	{
		double typed;
		try {
			typed = Double.parseDouble(field.getText().trim());
		} catch (NumberFormatException e) {
			showValue(value);
			return;
		}
		if (rangeLocked)
			typed = Math.max(minimum, Math.min(maximum, typed));
		else {
			minimum = Math.min(minimum, typed);
			maximum = Math.max(maximum, typed);
		}
		showValue(typed);
		changed();
	}

	private void showValue(double newValue)
	{
		value = newValue;
		updating = true;
		slider.setValue(maximum > minimum ? (int) Math.round((value - minimum) / (maximum - minimum) * STEPS) : 0);
		updating = false;
		field.setText(format(value));
	}

	private static String format(double v)
	{
		return v == Math.rint(v) && Math.abs(v) < 1e15 ? Long.toString((long) v) : Double.toString(v);
	}

	private void changed()
	{
		if (listener != null)
			listener.handleParameterWidgetChanged(this);
	}
}
