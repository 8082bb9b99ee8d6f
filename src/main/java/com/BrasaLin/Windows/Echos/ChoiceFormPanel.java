package com.BrasaLin.Windows.Echos;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import com.BrasaLin.Echos.ChoiceItem;
import com.BrasaLin.Echos.ChoiceList;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

/** The choices of one side of an Echos import, with the use flag and weight of a single choice. */
public class ChoiceFormPanel extends LinearLayoutWidget
{
	private ChoiceList choices = new ChoiceList();
	private final JList<ChoiceItem> list = new JList<ChoiceItem>();
	private final JCheckBox flagBox = new JCheckBox();
	private final JTextField weightField = new JTextField("1");
	private final JLabel notesLabel = new JLabel();

	public ChoiceFormPanel(boolean includeWeight, String heading, String mode, EchoConfig model, EchoTableSource owner,
			boolean includeDefaultTarget)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, heading);
		addComponent(notesLabel, 0);
		addComponent(new JScrollPane(list), 10);
		addComponent(flagBox, 0);
		if (includeWeight)
			addComponent(weightField, 0);
	}

	/** A new line or survey login starts a new, empty set of choices. */
	public void setSelection(String userName, String lineText, String password)
	{
		setChoiceList(new ChoiceList());
	}

	public ChoiceList getChoiceList()
	{
		return choices;
	}

	public void setChoiceList(ChoiceList choices)
	{
		this.choices = choices;
		list.setListData(choices.getItems().toArray(new ChoiceItem[0]));
	}

	public boolean getFlag() { return flagBox.isSelected(); }
	public void setFlag(boolean flag) { flagBox.setSelected(flag); }

	public float getWeight()
	{
		return Float.parseFloat(weightField.getText().trim());
	}

	public void setWeight(float weight)
	{
		weightField.setText(Float.toString(weight));
	}

	public void setNotes(String notes)
	{
		notesLabel.setText(notes);
	}

	/** The weight must be a number. */
	public boolean validateInput()
	{
		try
		{
			getWeight();
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		return true;
	}
}
