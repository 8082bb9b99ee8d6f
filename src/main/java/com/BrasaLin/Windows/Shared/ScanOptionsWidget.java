/*
 * Stacks three check boxes labelled 1, 2 and 3 in one column. All start unchecked, reset clears
 * them, and each getter reports one box's current state.
 */
package com.BrasaLin.Windows.Shared;

import java.awt.GridLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

// Three on/off settings of a table scan.
public class ScanOptionsWidget extends JPanel
	{
	protected JCheckBox primary = new JCheckBox("1");
	protected JCheckBox secondary = new JCheckBox("2");
	protected JCheckBox tertiary = new JCheckBox("3");

	public ScanOptionsWidget()
		{
		super(new GridLayout(0, 1));
		add(primary);
		add(secondary);
		add(tertiary);
		}

	public void reset()
		{
		primary.setSelected(false);
		secondary.setSelected(false);
		tertiary.setSelected(false);
		}

	public boolean getPrimarySetting()
		{
		return primary.isSelected();
		}

	public boolean getSecondarySetting()
		{
		return secondary.isSelected();
		}

	public boolean getTertiarySetting()
		{
		return tertiary.isSelected();
		}
	}
