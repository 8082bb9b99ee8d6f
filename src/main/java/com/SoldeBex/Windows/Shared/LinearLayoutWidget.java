/*
 * Swing panel that lines its components up in one GridBagLayout column or row. The count field
 * gives each added component the next cell along that line. The caller's weight applies along the
 * line, and the cross-axis weight is fixed at 1. Nested helpers build a child LinearLayoutWidget
 * or GridLayoutWidget, add it as the next cell, and return it for the caller to fill. setEnabled
 * passes the flag down to the direct children.
 */
package com.SoldeBex.Windows.Shared;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel that lines up its components in one row or column (GridBagLayout); a component's weight is its share
 * of the extra space along that line.
 */
public class LinearLayoutWidget extends JPanel
{
	public enum Direction { Vertical, Horizontal }

	private Direction direction;
	private int spacing;
	/**
	 * Index of the next cell along the line. It only grows: each addComponent takes the current
	 * value and then adds one.
	 */
	private int count = 0;

	public LinearLayoutWidget(Direction direction, int spacing, String title)
	{
		super(new GridBagLayout());
		this.direction = direction;
		this.spacing = spacing;
		if (title != null)
			setBorder(BorderFactory.createTitledBorder(title));
	}

	public static LinearLayoutWidget vert(int spacing, String title)
	{
		return new LinearLayoutWidget(Direction.Vertical, spacing, title);
	}

	public static LinearLayoutWidget horz(int spacing, String title)
	{
		return new LinearLayoutWidget(Direction.Horizontal, spacing, title);
	}

	public void addComponent(Component component, double weight)
	{
		boolean vertical = direction == Direction.Vertical;
		GridBagConstraints c = new GridBagConstraints();
		// Vertical puts every component in column 0 at row count; horizontal puts it in row 0 at
		// column count.
		c.gridx = vertical ? 0 : count;
		c.gridy = vertical ? count : 0;
		// Only the along-line weight comes from the caller. The other axis always gets 1.0, so the
		// line takes up all the room across.
		c.weightx = vertical ? 1.0 : weight;
		c.weighty = vertical ? weight : 1.0;
		// A positive weight fills both ways. A zero weight still stretches across the width in a
		// vertical line, but keeps its preferred size in a horizontal one. For example, a
		// horizontal weight-0 label stays its natural size, while a weight-10 field fills its
		// cell.
		c.fill = weight > 0 ? GridBagConstraints.BOTH : (vertical ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE);
		c.insets = new Insets(spacing, spacing, spacing, spacing);
		count++;
		add(component, c);
	}

	/** Empty space that takes the given share of the extra room. */
	public void addStretch(int weight)
	{
		// An empty JLabel holds no content, so only its weight matters: it soaks up that share of
		// the leftover space.
		addComponent(new JLabel(), weight);
	}

	/** Fixed gap of the given size in pixels. */
	public void createGapLabel(int size)
	{
		JLabel gap = new JLabel();
		// Both the preferred and minimum size are set, so GridBagLayout, which falls back to
		// minimum sizes when room is short, still keeps the gap at size.
		gap.setPreferredSize(new Dimension(size, size));
		gap.setMinimumSize(new Dimension(size, size));
		addComponent(gap, 0);
	}

	public void addHorzPair(Component first, double firstWeight, Component second, double secondWeight)
	{
		// The inner row has zero spacing, so only this panel's insets surround the pair. The row
		// is added with weight 0, so it takes no extra room along this line.
		LinearLayoutWidget row = horz(0, null);
		row.addComponent(first, firstWeight);
		row.addComponent(second, secondWeight);
		addComponent(row, 0);
	}

	public JButton createButton(String text, ActionListener listener, double weight)
	{
		JButton button = new JButton(text);
		if (listener != null)
			button.addActionListener(listener);
		addComponent(button, weight);
		return button;
	}

	public JLabel createLabel(String text, int alignment, double weight)
	{
		JLabel label = new JLabel(text, alignment);
		addComponent(label, weight);
		return label;
	}

	public JTextField createTextField(String text, ActionListener listener, double weight)
	{
		JTextField field = new JTextField(text);
		if (listener != null)
			field.addActionListener(listener);
		addComponent(field, weight);
		return field;
	}

	/** Labelled text field on a row of its own. */
	public JTextField createSubTextField(String label, String text, ActionListener listener)
	{
		// The row is added with weight 0. The label, also at weight 0, keeps its size, and the
		// field's weight of 10 is the only positive one in the row, so the field takes all the
		// extra width.
		LinearLayoutWidget row = createHorizontal(0, null, 0);
		row.addComponent(new JLabel(label), 0);
		return row.createTextField(text, listener, 10);
	}

	/** Labelled combo box on a row of its own. */
	public JComboBox<String> createSubComboBox(String label, ItemListener listener)
	{
		LinearLayoutWidget row = createHorizontal(0, null, 0);
		row.addComponent(new JLabel(label), 0);
		JComboBox<String> combo = new JComboBox<String>();
		if (listener != null)
			combo.addItemListener(listener);
		// The combo box gets the row's extra width the same way the text field does in
		// createSubTextField.
		row.addComponent(combo, 10);
		return combo;
	}

	public LinearLayoutWidget createLinearLayoutWidget(Direction direction, int spacing, String title, double weight)
	{
		// The child takes the next cell of this line and is returned empty, for the caller to
		// fill.
		LinearLayoutWidget widget = new LinearLayoutWidget(direction, spacing, title);
		addComponent(widget, weight);
		return widget;
	}

	public LinearLayoutWidget createVertical(int spacing, String title, double weight)
	{
		return createLinearLayoutWidget(Direction.Vertical, spacing, title, weight);
	}

	public LinearLayoutWidget createHorizontal(int spacing, String title, double weight)
	{
		return createLinearLayoutWidget(Direction.Horizontal, spacing, title, weight);
	}

	public GridLayoutWidget createGridLayoutWidget(int spacing, String title, double weight)
	{
		GridLayoutWidget widget = new GridLayoutWidget(spacing, title);
		addComponent(widget, weight);
		return widget;
	}

	public GridLayoutWidget createGridLayoutWidget(int spacing, double weight)
	{
		return createGridLayoutWidget(spacing, null, weight);
	}

	/** Enables or disables the whole panel with everything in it. */
	@Override
	public void setEnabled(boolean enabled)
	{
		// Only the direct children get the flag. A nested LinearLayoutWidget passes it on through
		// this same override, but other containers, such as a GridLayoutWidget, set only their own
		// state.
		super.setEnabled(enabled);
		for (Component component : getComponents())
			component.setEnabled(enabled);
	}
}
