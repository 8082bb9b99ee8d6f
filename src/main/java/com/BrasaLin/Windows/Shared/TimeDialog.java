/*
 * A cell renderer that reuses one label for every cell; it must be opaque for its background
 * colour to be painted.
 */
package com.BrasaLin.Windows.Shared;

import java.awt.Color;
import java.awt.Component;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

// Renders a Color cell as a filled swatch, optionally bordered.
public class TimeDialog extends JLabel implements TableCellRenderer
	{
	protected boolean bordered;

	public TimeDialog(boolean bordered)
		{
		this.bordered = bordered;
		setOpaque(true);
		}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column)
		{
		// The value must be a Color; any other type throws ClassCastException.
		setBackground((Color) value);
		// When bordered, a matte edge 2 pixels high and 5 wide, in the selection colour or the
		// table background, insets the swatch.
		setBorder(bordered ? BorderFactory.createMatteBorder(2, 5, 2, 5, selected ? table.getSelectionBackground() : table.getBackground()) : null);
		return this;
		}
	}
