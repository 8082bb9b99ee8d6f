/*
 * Shows two rows, each a label and a text field, at row and row+1 of a grid bag, with each field
 * bound to a key of the given parameter node. A field starts with the key's string value, or
 * empty. Pressing Enter writes the text to the key and broadcasts the key to the owner.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Rows of labelled fields; the first two edit the values of two keys of a parameter node.
public class ParameterRowWidget extends JPanel
	{
	protected ParameterTree parameters;
	protected GenericObjectListener listener = new GenericObjectListener();

	public ParameterRowWidget(String title, int row, ParameterTree parameters, GenericObjectListener.Listener owner,
			String firstKey, String secondKey, String firstLabel, String secondLabel)
		{
		super(new GridBagLayout());
		this.parameters = parameters;
		if (title != null)
			setBorder(BorderFactory.createTitledBorder(title));
		listener.addListener(owner);
		addSimple(row, new JLabel(firstLabel), keyField(firstKey));
		addSimple(row + 1, new JLabel(secondLabel), keyField(secondKey));
		}

	protected JTextField keyField(String key)
		{
		JTextField field = new JTextField(parameters.string_get(key, ""), 12);
		field.addActionListener(e -> {
			parameters.string_put(key, field.getText());
			listener.broadcast(this, key);
		});
		return field;
		}

	public void addSimple(int row, JLabel label, JComponent component)
		{
		// The label keeps relative placement, which puts it first in a new row; the component then
		// goes to column 1 and takes the spare width.
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		add(label, c);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(component, c);
		}
	}
