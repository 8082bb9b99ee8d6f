/*
 * Builds a wizard page for choosing the delay-time reference: a table of the settings' data, a
 * combo of reference types, and a card panel holding one option page per type. The constructor
 * creates every widget, fills the database list and adds the cards keyed by each type's
 * Description. itemStateChanged keeps the visible card in step with the combo, and actionPerformed
 * handles the database refresh and the refractor override toggle. refresh and updateView reload
 * the table model from settings.data, with refresh also rebuilding the layer list. saveSettings
 * copies every widget value back into the shared DelayTimeSettings object.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class DelayTimePage extends LinearLayoutWidget
	implements ItemListener, ActionListener, WizardPage
{
	//settings
	protected DelayTimeSettings settings;

	//delay time reference setup
	protected JComboBox<String> typeCombo; //selector for delay reference time

	//reference option pages
	protected JPanel cardPanel = new JPanel();
	/**
	 * Cards are keyed by the ReferenceType Description strings, which are also the typeCombo item
	 * texts, so the selected item text is the card name to show.
	 */
	protected CardLayout cardLayout = new CardLayout();

	//database page
	protected GridLayoutWidget databasePanel;
	protected JComboBox<String> databaseCombo; //selector for selected database
	protected JButton refreshButton;

	//surface page
	protected GridLayoutWidget surfacePanel;
	protected JTextField surfaceValueField;
	protected JTextField surfaceOffsetField;

	//refractor page
	protected GridLayoutWidget refractorPanel;
	protected JComboBox<String> layerCountCombo;
	protected JCheckBox overrideCheckBox;
	protected JTextField refractorValueField;
	protected JTextField refractorOffsetField;
	/**
	 * True only while the refractor fields hold values taken from settings rather than placeholder
	 * text, so placeholder text is never parsed back into settings.
	 */
	protected boolean valuesLoaded;

	//fixed depth page
	protected LinearLayoutWidget fixedDepthPanel;
	protected JTextField fixedDepthField; //depth field

	/**Panel with elevation text box*/
	protected LinearLayoutWidget fixedElevationPanel;
	/**Elevation text box*/
	protected JTextField fixedElevationField;

	/**Table object to show values in the data*/
	protected JTable dataTable;

	public DelayTimePage(DelayTimeSettings s)
	{
		super(Direction.Vertical, 3, null);

		// Every widget is created before the try so no field is null even if the layout code
		// throws; fixedDepthField and fixedElevationField are later replaced by the fields their
		// panels create, and saveSettings reads those replacements.
		databaseCombo = new JComboBox<String>();
		refreshButton = new JButton(labels[18]);
		surfaceValueField = new JTextField(labels[7]);
		surfaceOffsetField = new JTextField(labels[9]);
		layerCountCombo = new JComboBox<String>();
		overrideCheckBox = new JCheckBox(labels[13]);
		refractorValueField = new JTextField(labels[17]);
		refractorOffsetField = new JTextField(labels[17]);
		valuesLoaded = false;
		fixedDepthField = new JTextField(labels[14]);
		fixedElevationField = new JTextField(labels[0]);
		dataTable = new JTable();

		try
		{
			//save links
			settings = s;

			//data table
			addComponent(new JLabel(labels[8]), 0);
			dataTable.setShowGrid(true);
			dataTable.setGridColor(Color.LIGHT_GRAY);
			// The table shows settings.data through an adapter model; refresh and updateView
			// install a fresh adapter so the table reflects the current data.
			dataTable.setModel(new TableModelAdapter(settings.data));
			JScrollPane scroller = new JScrollPane(dataTable);
			addComponent(scroller, 11);
			cardPanel.setLayout(cardLayout);

			//surface page
			surfacePanel = new GridLayoutWidget(0, null);
			int Row = 0;
			surfacePanel.addSimple(Row++, new JLabel(labels[11]), surfaceValueField);
			surfacePanel.addSimple(Row++, new JLabel(labels[2]), surfaceOffsetField);
			surfacePanel.addComponent(new JLabel(""), Row, 0, 5.0, 5.0);

			//refractor page
			refractorPanel = new GridLayoutWidget(0, null);
			//fixed depth panel
			fixedDepthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			//fixed elevation panel
			fixedElevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			//text box panel objects
			fixedDepthField = fixedDepthPanel.createSubTextField(labels[1], labels[12], null);
			fixedDepthPanel.addStretch(10);
			fixedElevationField = fixedElevationPanel.createSubTextField(labels[3], "", null);
			fixedElevationPanel.addStretch(10);
			Row = 0;
			refractorPanel.addSimple(Row++, new JLabel(" "), layerCountCombo);
			refractorPanel.addSimple(Row++, new JLabel(" "), overrideCheckBox);
			refractorPanel.addSimple(Row++, new JLabel(labels[6]), refractorValueField);
			refractorPanel.addSimple(Row++, new JLabel(labels[10]), refractorOffsetField);
			refractorPanel.addComponent(new JLabel(""), Row, 0, 5.0, 5.0);
			overrideCheckBox.setSelected(false);
			overrideCheckBox.addActionListener(this);
			// The override box starts unchecked, so both refractor fields start disabled and show
			// their placeholder text until the user turns the override on.
			refractorValueField.setEnabled(overrideCheckBox.isSelected());
			refractorOffsetField.setEnabled(overrideCheckBox.isSelected());

			//database page
			databasePanel = new GridLayoutWidget(0, null);
			Row = 0;
			databasePanel.addSimple(Row++, new JLabel(labels[5]), databaseCombo);
			refreshButton.addActionListener(this);
			// The refresh button sits in column 1 under the combo, and actionPerformed rebuilds
			// the combo from the same listing used just below.
			databasePanel.addComponent(refreshButton, Row++, 1);
			databasePanel.addComponent(new JLabel(""), Row, 0, 5.0, 5.0);

			RefractionContext context = RefractionContext.getInstance();
			// The database combo is filled once here; later changes on disk only appear after the
			// refresh button is pressed.
			ArrayList<String> databases = context.listDatabases(context.getDatabaseLocation() , true);
			for(String code : databases)
			{
				databaseCombo.addItem(code);
			}

			//delay time option creation
			createGapLabel(10);

			typeCombo = createSubComboBox(labels[15], this);

			// Items are added in enum declaration order, which saveSettings relies on to map the
			// selected index back to a ReferenceType.
			for(DelayTimeSettings.ReferenceType type : DelayTimeSettings.ReferenceType.values())
			{
				typeCombo.addItem(type.Description);
			}
			// No cards exist yet when the first type is selected, so the explicit show after the
			// cards are added is what displays the initial page.
			typeCombo.setSelectedIndex(0);

			//build card panel
			cardPanel.add(fixedElevationPanel, DelayTimeSettings.ReferenceType.FixedElevation.Description);
			cardPanel.add(fixedDepthPanel, DelayTimeSettings.ReferenceType.FixedDepth.Description);
			cardPanel.add(refractorPanel, DelayTimeSettings.ReferenceType.RefractorSurface.Description);
			cardPanel.add(surfacePanel, DelayTimeSettings.ReferenceType.Surface.Description);
			cardPanel.add(databasePanel, DelayTimeSettings.ReferenceType.DatabaseColumn.Description);
			// Each card name must match a typeCombo item exactly; a type whose Description has no
			// card leaves the previous card showing.
			addComponent(cardPanel, 10);

			//show card
			cardLayout.show(cardPanel, (String)typeCombo.getSelectedItem());
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	/**
	 * Respond to requests from the GUI
	 * @param e action event
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			//check database refresh
			if(e.getSource() == refreshButton)
			{
				// Clearing first keeps repeated clicks from duplicating entries; the return skips
				// the override handling below.
				databaseCombo.removeAllItems();
				RefractionContext context = RefractionContext.getInstance();
				ArrayList<String> databases = context.listDatabases(context.getDatabaseLocation() , true);
				for(String code : databases)
				{
					databaseCombo.addItem(code);
				}
				return;
			}

			//check refractor override option
			if(e.getSource() == overrideCheckBox)
			{
				//save values if necessary
				if(valuesLoaded)
				{
					// Writing the edited text back before replacing it keeps user edits across
					// toggles: check the box, type 250, uncheck, and settings.refractorValue
					// becomes 250.0; checking again shows 250.0.
					settings.refractorValue = Tools_Widget.extractDouble(refractorValueField, 100.0, 1.0, 999999.0);
					settings.refractorOffset = Tools_Widget.extractDouble(refractorOffsetField, 0.0, -9999.0, 999999.0);
				}
				//override is off - show default text
				if(!overrideCheckBox.isSelected())
				{
					// Placeholder text is shown while the override is off, and valuesLoaded is
					// cleared so the next toggle does not save this text into settings.
					refractorValueField.setText(labels[4]);
					refractorOffsetField.setText(labels[17]);
					valuesLoaded = false;
				}
				//override is on - show stored values
				else
				{
					refractorValueField.setText(Double.toString(settings.refractorValue));
					refractorOffsetField.setText(Double.toString(settings.refractorOffset));
					valuesLoaded = true;
				}
				refractorValueField.setEnabled(overrideCheckBox.isSelected());
				refractorOffsetField.setEnabled(overrideCheckBox.isSelected());
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Reload the table and the layer list from the settings
	 */
	@Override
	public void refresh()
	{
		try
		{
			//flush model with correct values
			dataTable.setModel(new TableModelAdapter(settings.data));
			// Clearing first stops repeated refreshes from stacking items; with layerCount 3 the
			// combo gets three entries formatted with 1, 2 and 3, and a layerCount below 1 leaves
			// it empty.
			layerCountCombo.removeAllItems();
			for(int index=1; index<=settings.layerCount; index++)
			{
				layerCountCombo.addItem(String.format(labels[16], index));
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Monitor combo box changes so that the correct card is displayed
	 * @param e unused
	 */
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			//show correct card
			cardLayout.show(cardPanel, (String)typeCombo.getSelectedItem());
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public GenericObjectListener getListener() {return null;}
	@Override
	public boolean isComplete() {return true;}
	@Override
	public void saveSettings()
	{
		try
		{
			//get settings from GUI
			int index = typeCombo.getSelectedIndex();
			settings.databaseName = databaseCombo.getSelectedItem().toString();
			// Works only because typeCombo lists ReferenceType.values() in the same order, so
			// index 0 is the first enum constant.
			settings.referenceType = DelayTimeSettings.ReferenceType.values()[index];
			settings.fixedDepth = Tools_Widget.extractDouble(fixedDepthField, 200.0, -999999.0, 999999.0);
			settings.fixedElevation = Tools_Widget.extractDouble(fixedElevationField, 0.0, -999999.0, 999999.0);
			// Combo entries start at layer 1, so selected index 0 gives refractorIndex 1; an empty
			// combo returns index -1, giving 0.
			settings.refractorIndex = 1 + layerCountCombo.getSelectedIndex();
			settings.overrideRefractor = overrideCheckBox.isSelected();
			settings.refractorValue = Tools_Widget.extractDouble(refractorValueField, 100.0, 1.0, 999999.0);
			settings.refractorOffset = Tools_Widget.extractDouble(refractorOffsetField, 0.0, 0.0, 999999.0);
			settings.surfaceValue = Tools_Widget.extractDouble(surfaceValueField, 100.0, 1.0, 999999.0);
			settings.surfaceOffset = Tools_Widget.extractDouble(surfaceOffsetField, 0.0, 0.0, 999999.0);
		}
		catch(Exception e)
		{
		    ExceptionMonitor.add(e);
		}
	}
	@Override
	public void updateView()
	{
		try
		{
			dataTable.setModel(new TableModelAdapter(settings.data));
		}
		catch(Exception e)
		{
		    ExceptionMonitor.add(e);
		}
	}
	private final static String labels[];

	//decode the encoded label table
	static
	{
		// Holds one entry per label referenced by this class through labels[0] to labels[18].
		String[] decoded = new String[19];
		int count = 0;
		String[] blobs = {"", ""};
		int[] firstLengths = {4, 22};
		int[] keys = {27, 98};
		int[] mask = {38, 126, 46, 126, 28, 16, 6};
		// Each blob holds consecutive segments: the first segment's length comes from
		// firstLengths, and each later segment is preceded by one char whose code is its length.
		for(int part = 0; part < blobs.length; part++)
		{
			String blob = blobs[part];
			int length = firstLengths[part];
			int pos = 0;
			while(true)
			{
				char[] chars = blob.substring(pos, Math.min(pos + length, blob.length())).toCharArray();
				for(int k = 0; k < chars.length; k++)
				{
					// Each char is XORed with the part's key combined with a mask entry that
					// repeats every 7 chars of the segment.
					chars[k] = (char)(chars[k] ^ (keys[part] ^ mask[k % 7]));
				}
				// Segments fill decoded in order across both blobs, so the second blob's labels
				// follow directly after the first's.
				decoded[count++] = new String(chars).intern();
				pos += length;
				if(pos >= blob.length())
				{
					break;
				}
				// The length char itself is skipped by the pos++ below so it is not decoded as
				// part of the next segment.
				length = blob.charAt(pos);
				pos++;
			}
		}
		labels = decoded;
	}
}
