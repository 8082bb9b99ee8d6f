/*
 * Swing panel that places components by row and column in a GridBagLayout. Every add and create
 * helper ends in the seven-argument addComponent, so fill, insets and weights are set in one
 * place. That method builds a new GridBagConstraints for each call and uses the panel's spacing as
 * equal insets on all four sides. The create methods build a label, button or text field, place
 * it, and return it so the caller can keep a reference.
 */
package com.SoldeBex.Windows.Shared;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel that places components in rows and columns (GridBagLayout). Weights are each cell's share of the
 * extra space: weightY down, weightX across.
 */
public class GridLayoutWidget extends JPanel
{
	/**
	 * Inset in pixels on every side of every cell; set once in the constructor and copied into
	 * each new constraint.
	 */
	private int spacing;

	public GridLayoutWidget(int spacing)
	{
		// A null title means the panel gets no border.
		this(spacing, null);
	}

	public GridLayoutWidget(int spacing, String title)
	{
		super(new GridBagLayout());
		this.spacing = spacing;
		if (title != null)
			setBorder(BorderFactory.createTitledBorder(title));
	}

	public void addComponent(Component component, int row, int column, double weightY, double weightX, int height, int width)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.gridx = column;
		c.weighty = weightY;
		c.weightx = weightX;
		c.gridheight = height;
		c.gridwidth = width;
		// A cell with vertical weight fills both ways; otherwise it fills only across, so it
		// widens with the column but keeps its preferred height. For example, weightY 0 and
		// weightX 1 gives a field that grows wider but not taller.
		c.fill = weightY > 0 ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(spacing, spacing, spacing, spacing);
		add(component, c);
	}

	public void addComponent(Component component, int row, int column, double weightY, double weightX)
	{
		addComponent(component, row, column, weightY, weightX, 1, 1);
	}

	public void addComponent(Component component, int row, int column)
	{
		addComponent(component, row, column, 0, 0, 1, 1);
	}

	/** One row, a component a column; the first column keeps its size, the others share the width. */
	public void addSimple(int row, Component... components)
	{
		// The position in the varargs becomes the column. Column 0 gets weightX 0 and keeps its
		// size; every later column gets weightX 1, so they share the extra width equally.
		for (int i = 0; i < components.length; i++)
			addComponent(components[i], row, i, 0, i == 0 ? 0 : 1);
	}

	/** One row with the width share of each column given. */
	public void addSimple(int row, Component c0, Component c1, Component c2, int w0, int w1, int w2)
	{
		// The int weights widen to double when addRow passes them to addComponent.
		addRow(row, new Component[] { c0, c1, c2 }, new int[] { w0, w1, w2 });
	}

	public void addSimple(int row, Component c0, Component c1, Component c2, Component c3, Component c4,
			int w0, int w1, int w2, int w3, int w4)
	{
		addRow(row, new Component[] { c0, c1, c2, c3, c4 }, new int[] { w0, w1, w2, w3, w4 });
	}

	private void addRow(int row, Component[] components, int[] weights)
	{
		// weights must have at least as many entries as components, or the loop throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < components.length; i++)
			addComponent(components[i], row, i, 0, weights[i]);
	}

	public JLabel createLabel(String text, int row, int column)
	{
		JLabel label = new JLabel(text);
		addComponent(label, row, column);
		return label;
	}

	public JButton createButton(String text, ActionListener listener, int row, int column)
	{
		JButton button = new JButton(text);
		// A null listener is allowed; the button is then added without an action.
		if (listener != null)
			button.addActionListener(listener);
		addComponent(button, row, column);
		return button;
	}

	public JTextField createTextField(String text, int row, int column, double weightY, double weightX, int height, int width)
	{
		JTextField field = new JTextField(text);
		addComponent(field, row, column, weightY, weightX, height, width);
		return field;
	}
}
