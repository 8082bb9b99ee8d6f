/*
 * A label and a text field side by side. Every change to the field's document broadcasts through
 * listener with no value, so each typed or deleted character sends one message and receivers read
 * getValue themselves.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// A labelled text field; tells its listener when the text changes.
public class PathFieldWidget extends JPanel implements DocumentListener
	{
	protected JTextField field;
	protected GenericObjectListener listener = new GenericObjectListener();

	public PathFieldWidget(int columns, String label)
		{
		super(new BorderLayout(4, 0));
		field = new JTextField(columns * 10);
		add(new JLabel(label), BorderLayout.WEST);
		add(field, BorderLayout.CENTER);
		field.getDocument().addDocumentListener(this);
		}

	public String getValue()
		{
		return field.getText();
		}

	public GenericObjectListener getListener()
		{
		return listener;
		}

	public void insertUpdate(DocumentEvent e)
		{
		listener.broadcast(this, null);
		}

	public void removeUpdate(DocumentEvent e)
		{
		listener.broadcast(this, null);
		}

	/**
	 * Attribute changes broadcast too, so all three document events are treated alike.
	 */
	public void changedUpdate(DocumentEvent e)
		{
		listener.broadcast(this, null);
		}
	}
