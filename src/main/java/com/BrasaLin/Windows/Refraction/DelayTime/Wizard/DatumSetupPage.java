/*
 * Builds a vertical wizard page that shows the settings' upper and lower table data in two grids
 * and lets the user pick how the datum elevation is given. A mode combo drives a CardLayout that
 * swaps among a fixed-elevation panel, a fixed-depth panel and a database-column panel, each keyed
 * by an ElevationMode Description. applySettings copies the chosen mode and the field values back
 * into the shared DelayTimeSettings, and commitSettings runs a range check on the settings data
 * after that copy. Methods that touch widgets or settings catch exceptions and pass them to
 * ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.ColumnValidator;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class DatumSetupPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardStep {
	/**
	 * Shared settings object: reset and refresh read its table data, and applySettings writes the
	 * user's choices straight into it.
	 */
	protected DelayTimeSettings settings;
	
	protected JComboBox<String> modeCombo;
	
	/**
	 * Cards are registered under ElevationMode Description strings, and itemStateChanged shows a
	 * card by the combo's item text, so the two strings must match exactly.
	 */
	protected JPanel cardPanel = new JPanel();
	protected CardLayout cardLayout = new CardLayout();
	
	protected JTextField speedField;
		
	protected GridLayoutWidget databasePanel;
	protected JComboBox<String> databaseCombo = new JComboBox<String>();
		/**
		 * Field initializers can read labels because the static block has filled it before any
		 * instance exists; clicks on this button reload databaseCombo in actionPerformed.
		 */
		protected JButton refreshButton = new JButton(labels[7]);
	protected LinearLayoutWidget fixedDepthPanel;
		/**
		 * The constructor replaces this instance and elevationField with fields built by
		 * createSubTextField, so applySettings reads the replacements that sit on the panels.
		 */
		protected JTextField depthField = new JTextField(labels[9]);
		protected JTextField depthOffsetField = new JTextField("");
	protected LinearLayoutWidget elevationPanel;
		protected JTextField elevationField = new JTextField(labels[11]);
		
	protected JTable upperTable = new JTable();
	protected JTable lowerTable = new JTable();
	
	public DatumSetupPage(DelayTimeSettings settings) {
		super(LinearLayoutWidget.Direction.Vertical, 0, null);
		
		// One failure logs the exception and skips the rest of the layout, so later fields such as
		// modeCombo can stay null.
		try {
			this.settings = settings;
			
			this.addComponent(new JLabel(labels[5]), 0);
			
			upperTable.setShowGrid(true);
			upperTable.setGridColor(Color.LIGHT_GRAY);
			// The adapter wraps the settings list rather than a snapshot; reset and refresh
			// install a new adapter when the list may have been replaced.
			upperTable.setModel(new TableModelAdapter(settings.upperTableData));
			
			this.addComponent(new JScrollPane(upperTable), 11);
			
			this.addComponent(new JLabel(labels[0]), 0);
			
			lowerTable.setShowGrid(true);
			lowerTable.setGridColor(Color.LIGHT_GRAY);
			lowerTable.setModel(new TableModelAdapter(settings.lowerTableData));
			
			this.addComponent(new JScrollPane(lowerTable), 11);

			cardPanel.setLayout(cardLayout);
			
			databasePanel = new GridLayoutWidget(0, null);

				// i tracks the grid row: the combo sits on row 0, the refresh button on row 1 and
				// a blank label on row 2.
				int i = 0;
				
				databasePanel.addSimple(i++, new JLabel(labels[2]), databaseCombo);
				
				refreshButton.addActionListener(this);
				
				databasePanel.addComponent(refreshButton, i++, 1);
				databasePanel.addComponent(new JLabel(""), i, 0, 5.0, 5.0);
				
				RefractionSession session = RefractionSession.getInstance();
				// Same query that actionPerformed repeats: the column names of the session's
				// current database.
				ArrayList<String> databaseNames = session.getColumnNames(session.getDatabase(), true);
				for (String database : databaseNames) databaseCombo.addItem(database);
				
			fixedDepthPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				elevationPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				depthField = fixedDepthPanel.createSubTextField(labels[4], labels[8], null);
				depthOffsetField = fixedDepthPanel.createSubTextField(labels[12], "", null);
				
				fixedDepthPanel.addStretch(10);
				
				elevationField = elevationPanel.createSubTextField(labels[10], "", null);

				elevationPanel.addStretch(10);
				
			createGapLabel(14);
			
			modeCombo = createSubComboBox(labels[3], this);
				
				// Items go in ElevationMode.values() order, and applySettings maps the selected
				// index back through values(), so the combo and the enum must keep the same order.
				for (Enum<DelayTimeSettings.ElevationMode> mode : DelayTimeSettings.ElevationMode.values()) modeCombo.addItem(((DelayTimeSettings.ElevationMode) mode).Description);
				modeCombo.setSelectedIndex(0);
				
				// Cards are added after the combo is filled, so any show call fired while filling
				// finds no card; the explicit show at the end of the constructor picks the first
				// card.
				cardPanel.add(elevationPanel, DelayTimeSettings.ElevationMode.FixedElevation.Description);
				cardPanel.add(fixedDepthPanel, DelayTimeSettings.ElevationMode.FixedDepth.Description);
				cardPanel.add(databasePanel, DelayTimeSettings.ElevationMode.DatabaseColumn.Description);
			
			this.addComponent(cardPanel, 10);
			
			speedField = createSubTextField(labels[6], labels[13], null);

			createGapLabel(14);
			
			cardLayout.show(cardPanel, (String) modeCombo.getSelectedItem());
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	@Override
	public GenericObjectListener getListener() {
		return null;
	}

	@Override
	public boolean isComplete() {
		return true;
	}

	@Override
	public void reset() {
		try {
			// Fresh adapters let both tables reflect lists that may have been replaced in settings
			// since construction.
			upperTable.setModel(new TableModelAdapter(settings.upperTableData));
			lowerTable.setModel(new TableModelAdapter(settings.lowerTableData));
			
			ArrayList<String> velocities = ColumnValidator.validNames(labels[1]);
			Collections.sort(velocities);

		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void applySettings() {
		try {
			// With no selection the index is -1, values()[-1] throws, and the catch skips every
			// assignment below.
			int index = modeCombo.getSelectedIndex();
			settings.elevationMode = DelayTimeSettings.ElevationMode.values()[index];

			// An empty databaseCombo makes getSelectedItem return null, so toString throws and
			// speed, depth, offset and elevation keep their old values.
			settings.databaseColumn = databaseCombo.getSelectedItem().toString();
			// All four numbers are written whatever mode is chosen, so settings also keep values
			// from the hidden cards.
			settings.speed = Tools_Widget.extractDouble(speedField, 200.0, 10.0, 999999.0);
			settings.depth = Tools_Widget.extractDouble(depthField, 200.0, -999999.0, 999999.0);
			settings.depthOffset = Tools_Widget.extractDouble(depthOffsetField, 0.0, 0.0, 999999.0);
			settings.elevation = Tools_Widget.extractDouble(elevationField, 0.0, -999999.0, 999999.0);
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	protected void commitSettings() {
		try {
			// applySettings runs first so the check sees current input; it catches its own errors,
			// so checkRange still runs if the copy stopped partway.
			applySettings();
			ColumnValidator.checkRange(settings.data, -888.0, 888.0);
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void refresh() {
		try {
			// Only the upper table is rebuilt here; the lower table keeps its adapter until reset.
			upperTable.setModel(new TableModelAdapter(settings.upperTableData));
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == refreshButton) {
				// Clearing first stops names from piling up; the first name added then becomes the
				// selection, so any earlier choice is lost.
				databaseCombo.removeAllItems();
				
				RefractionSession session = RefractionSession.getInstance();
				ArrayList<String> databaseNames = session.getColumnNames(session.getDatabase(), true);
				for (String database : databaseNames) databaseCombo.addItem(database);
			}
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent arg0) {
		try {
			// Item events fire for both the deselected and the selected item, so show may run
			// twice; both calls use the current selection.
			cardLayout.show(cardPanel, (String) modeCombo.getSelectedItem());
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	/**
	 * Filled once by the static block and read by index throughout the class, including field
	 * initializers.
	 */
	private static final String[] labels;
	
	// Builds the string table
	static {
		// Each step takes a chunk of source whose length comes from the char just before it, XORs
		// every char with key ^ mask, interns it and appends it to decoded. When the first source
		// runs out, a second source is read the same way with a different key, and the array is
		// then published as labels.
		String[] decoded = new String[14];
		int count = 0;
		String source = "";
		int length = "".length();
		char chunkLength = '\u0010';
		int position = -1;
		outer: while (true) {
			int key = 47;
			position++;
			String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				while (true) {
					if (chars.length <= index) {
						String value = new String(chars).intern();
						switch (pass) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < length) {
									chunkLength = source.charAt(position);
									break;
								}
								labels = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < length) {
									chunkLength = source.charAt(position);
									continue outer;
								}
								source = "";
								length = "".length();
								chunkLength = ')';
								position = -1;
								break;
						}
						key = 127;
						position++;
						chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
						pass = 0;
						break;
					}
					int mask;
					// The mask repeats every seven chars, so each char's position in its chunk
					// picks the value mixed with key.
					switch (index % 7) {
						case 0:
							mask = 3;
							break;
						case 1:
							mask = 106;
							break;
						case 2:
							mask = 48;
							break;
						case 3:
							mask = 20;
							break;
						case 4:
							mask = 27;
							break;
						case 5:
							mask = 79;
							break;
						default:
							mask = 114;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
}
