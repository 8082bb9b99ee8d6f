package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.DialogRegistry;
import com.BrasaLin.Windows.Shared.OptionWidget;
import com.BrasaLin.Windows.Shared.PathFieldWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SegyOptionsPage extends LinearLayoutWidget
	implements WizardPage, ActionListener, GenericObjectListener.Listener
{
	// configuration settings
	protected ImportSettings settings;
	
	// registry dialog selector
	protected DialogRegistry staticsWidget =
		new DialogRegistry(3, DialogRegistry.SourceType.Statics);
		
	// file selector
	protected PathFieldWidget fileSelector =
		new PathFieldWidget(3, $(15));
		
	// option widget
	protected OptionWidget headerWidget =
		new OptionWidget(3);
	
	// values
	protected JCheckBox	    checkBox = new JCheckBox($(9));
	protected JTextField	velocityField = new JTextField($(13));
	protected JComboBox<String>	typeCombo = new JComboBox<String>();
	protected JTextField	countField = new JTextField($(5));
	
	// construction
	public SegyOptionsPage(ImportSettings settings)
	{
		super(Direction.Vertical, 3, null);
		
		try
		{
			// save settings
			this.settings = settings;

			// add static file controller
			addComponent(staticsWidget, 0);
			
			// add file selector
			addComponent(fileSelector, 0);
			
			// add option widget
			addComponent(headerWidget, 0);
			
			// value grid
			checkBox.setSelected(false);
			GridLayoutWidget grid = 
				createGridLayoutWidget(0, $(4), 0);
			int row = 0;
			grid.addSimple(row++, new JLabel(" "), checkBox, new JLabel(" "));
			grid.addSimple(row++, new JLabel($(10)), velocityField, new JLabel(" "));
			grid.addSimple(row++, new JLabel($(7)), typeCombo, new JLabel($(8)));
			grid.addSimple(row++, new JLabel($(3)), countField, new JLabel($(0), SwingConstants.LEFT));
			
			// combo items
			typeCombo.addItem($(1));
			typeCombo.addItem($(12));
			typeCombo.addItem($(6));
			typeCombo.addItem($(14));
			typeCombo.addItem($(2));
			typeCombo.addItem($(11));
			
			// spring
			addStretch(10);
			
			// listen
			fileSelector.getPathListener().addListener(this);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	// listener
	@Override
	public void reset() {}
	public void handleGenericObjectListener(Object object, Object o) {}
	@Override
	public GenericObjectListener getChangeListener()
	{
		return null;
	}
	@Override
    public void actionPerformed(ActionEvent e) 
    {
		try
		{
			handleGenericObjectListener(null, null);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	// is page valid ?
	@Override
	public boolean validate()
	{
		try
		{
			// return statics state
			return staticsWidget.isSelectionValid();
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
		return false;
	}
	
	// save settings
	@Override
	public void applySettings()
	{
		// save settings
		try
		{
			// save files
			settings.note = fileSelector.getPath();
			settings.title = staticsWidget.getSelection();
			settings.label = headerWidget.getOption();
				
			// save options
			settings.tolerance =
				(float)Tools_Widget.extractDouble(velocityField,
					25.0,				
					10.0,
					200.0);
			settings.mute = checkBox.isSelected();
			settings.offsetIndex = 1 + typeCombo.getSelectedIndex();
			settings.sampleCount = Tools_Widget.extractInteger(countField, 
				0, 0, 100000);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	// arrived
	@Override
	public void onPageShown() {}

	// decode string table
	private static final String [] labels;
	static
	{
		String [] decoded = new String [16];
		int count = decode(decoded, 0, "", '\u000f', 20);
		decode(decoded, count, "", '\u001e', 39);
		labels = decoded;
	}
	
	// decode a block of length-prefixed strings into the table
	private static int decode(String [] target, int count, String block, int length, int key)
	{
		int position = 0;
		while (true)
		{
			char [] chars = block.substring(position, Math.min(position + length, block.length())).toCharArray();
			for (int index = 0; index < chars.length; index++)
				chars[index] = (char)(chars[index] ^ (key ^ mask(index % 7)));
			target[count++] = new String(chars).intern();
			position += length;
			if (position >= block.length())
				return count;
			length = block.charAt(position);
			position++;
		}
	}
	
	// per-position mask value
	private static int mask(int index)
	{
		switch (index)
		{
			case 0: return 5;
			case 1: return 105;
			case 2: return 40;
			case 3: return 79;
			case 4: return 4;
			case 5: return 83;
			default: return 76;
		}
	}
	
	private static String $(int index) {return labels[index];}		
}
