package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.ProjectPathChooser;
import com.BrasaLin.Windows.Shared.PathFieldWidget;
import com.BrasaLin.Windows.Shared.OptionWidget;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Wizard step panel that lets the user choose the SEG-Y import options.
 *
 */

public class SegyImportOptionsPanel extends LinearLayoutWidget implements WizardStep, ActionListener, GenericObjectListener.Listener {

	/** internal state: the settings object */
	protected SegyImportSettings settings = null;

	/** internal state: the path chooser */
	protected ProjectPathChooser modeSelector = new ProjectPathChooser(3, ProjectPathChooser.PathScope.Statics);

	/** transient state: the file text and chooser */
	protected PathFieldWidget fileChooser = new PathFieldWidget(3, STRINGS[13]);

    /** internal state: the values panel */
    protected OptionWidget valuesPanel = new OptionWidget(3);

	/** internal state: the enable checkbox */
	protected JCheckBox enabledCheckBox = new JCheckBox(STRINGS[7]);

	/** internal state: the scale field */
	protected JTextField scaleField = new JTextField(STRINGS[1]);

	/** internal state: the value type combo box */
	protected JComboBox<String> typeCombo = new JComboBox<String>();

	/** internal state: the count field */
	protected JTextField countField = new JTextField(STRINGS[8]);


	
	/**
	 * Constructor.
	 * 
	 *
	 * @param settings the settings object
	 */
	public SegyImportOptionsPanel(SegyImportSettings settings) {
		super(Direction.Vertical, 3, null);
		try {
			
			
			/** save the settings object */
			this.settings = settings;
			
			
			/** add the path chooser */
			addComponent(modeSelector, 0);
			
			

			/** add the file text box and chooser */
			addComponent(fileChooser, 0);
			
			
			
			/** add the values panel */
			addComponent(valuesPanel, 0);
			
			enabledCheckBox.setSelected(false);


			GridLayoutWidget gridPanel = createGridLayoutWidget(0, STRINGS[5], 0);
			
			int gy = 0;
			gridPanel.addSimple(gy++, new JLabel(" "), enabledCheckBox, new JLabel(" "));
			gridPanel.addSimple(gy++, new JLabel(STRINGS[3]), scaleField, new JLabel(" "));
			gridPanel.addSimple(gy++, new JLabel(STRINGS[15]), typeCombo, new JLabel(STRINGS[12]));
			gridPanel.addSimple(gy++, new JLabel(STRINGS[2]), countField, new JLabel(STRINGS[11], SwingConstants.LEFT));

			
			typeCombo.addItem(STRINGS[0]);
			typeCombo.addItem(STRINGS[14]);
			typeCombo.addItem(STRINGS[4]);
			typeCombo.addItem(STRINGS[9]);
			typeCombo.addItem(STRINGS[10]);
			typeCombo.addItem(STRINGS[6]);


			addStretch(10);
			

			/** watch for changes */
			fileChooser.getListener().addListener(this);
			
							
		}

		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
				
	}


	
	/** 
	 * Handle something changing in the panel
	 * 
	 
	 *
	 * @param sourceObj the source object that generated the event
	 * @param changeObj the object that was changed/added/deleted, or null
	 */
	public void handleGenericObjectListener(Object sourceObj, Object changeObj) {
	}






	/**
	 * Action performed handler for combo boxes
	 * 
	 
	 *
	 * @param event the event
	 */	
	@Override
	public void actionPerformed(ActionEvent event) {


	
		/** try to handle and dump errors */
		try {


			/** handle the combo box changing */
			handleGenericObjectListener(null, null);
			
			

		}

		
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}


		
	}




	/**
	 * Reset the panel
	 * 
	 
	 */
	@Override
	public void reset() {
		
	}	
	
	
	
	
	/**
	 * Get the listener that receives listener events
	 * 
	 * 
	 * @return the listener that receives listener events
	 */
	@Override
	public GenericObjectListener getListener() {
		return null;
	}
	
	
	
	




	/**
	 * Validate the panel contents, return true if those contents are valid,
	 * otherwise false.
	 * 
	 
	 *
	 * @return true if those contents are valid, otherwise false
	*/
	@Override
	public boolean isComplete() {
		
		



		/** try to validate and exit on error */
		try {

			
			/** the panel is valid when the path chooser is complete */
			return modeSelector.isPathValid();

				
		}


		/** catch exceptions and warning messages */
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
		
		/** return invalidity, just in case */
		return false;
		
	}
	





	/**
	 * Apply the local settings to the attached settings object
	 * 
	 
	 *
	 */
	@Override
	public void applySettings() {
		

		
		/** try to apply and exit on error */
		try {

			
			/** store the file text */
			settings.footer = fileChooser.getValue();
			
			
			/** store the chosen path */
			settings.description = modeSelector.getValue();

			
			/** get the new header values */
			settings.header = valuesPanel.getValue();
			
					
			settings.traceSpacing = (float)Tools_Widget.extractDouble(scaleField, 25, 10, 200);
				
			settings.invertData = enabledCheckBox.isSelected();


			settings.fileCount = 1 + typeCombo.getSelectedIndex();
			

			settings.selectedIndex = Tools_Widget.extractInteger(countField, 0, 0, 100000);
				

			
		}
		
		
		/** dump exceptions or errors */
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}


		
	}






	/**
	 * Refresh the panel, required by the interface
	 * 
	 
	 */
	@Override
	public void refresh() {
		
	}










	
	/** string table */
	private static final String[] STRINGS;

	
	
	/** decodes the string table */
	static {
		
		String[] table = new String[16];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u001b';
		int pos = -1;
		outer: while (true) {
			int key = 118;
			pos++;
			String part = packed.substring(pos, Math.min(pos + partLength, packed.length()));
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int index = 0;
				while (true) {
					if (chars.length <= index) {
						String decoded = new String(chars).intern();
						switch (stage) {
							case 0:
								table[count++] = decoded;
								if ((pos += partLength) < packedLength) {
									partLength = packed.charAt(pos);
									break;
								}
								STRINGS = table;
								break outer;
							default:
								table[count++] = decoded;
								if ((pos += partLength) < packedLength) {
									partLength = packed.charAt(pos);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								partLength = '\u001d';
								pos = -1;
								break;
						}
						key = 94;
						pos++;
						part = packed.substring(pos, Math.min(pos + partLength, packed.length()));
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 33;
							break;
						case 1:
							mask = 50;
							break;
						case 2:
							mask = 4;
							break;
						case 3:
							mask = 80;
							break;
						case 4:
							mask = 72;
							break;
						case 5:
							mask = 53;
							break;
						default:
							mask = 19;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
		
	}

	
}
