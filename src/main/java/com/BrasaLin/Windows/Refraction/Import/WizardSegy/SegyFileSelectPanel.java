package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileListPanel;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Wizard step panel that lets the user choose the set of SEG-Y input files
 * to import. Changes to the file list keep the panel's validity state up
 * to date.
 *
 */
public class SegyFileSelectPanel extends LinearLayoutWidget implements WizardStep, GenericObjectListener.Listener {

	/** transient state: the settings object */
	protected SegyImportSettings settings = null;

	/** transient state: the file list panel */
	protected FileListPanel fileList = new FileListPanel(STRINGS[3]);

	/** transient state: the status label */
	protected JLabel statusLabel = new JLabel(" ");

	/** transient state: the number of bytes in all accepted SEG-Y files */
	protected double totalByteCount = 0;


	
	/**
	 * Constructor.
	 * 
	 *
	 * @param settings the settings object
	 */
	public SegyFileSelectPanel(SegyImportSettings settings) {
		super(Direction.Vertical, 3, null);

		try {


			/** save the settings object */
			this.settings = settings;


			/** add the file list panel */
			addComponent(fileList, 10);


			/** add the status label */
			addComponent(statusLabel, 0);

			
			/** add a listener to handle changes to the file list */
			fileList.getListener().addListener(this);


		}

		catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}
	
	


	/**
	 * Reset the panel
	 * 
	 * 
	 */
	@Override
	public void reset() {
	}
	
	

	/** 
	 * Handle something changing in the panel
	 * 
	 
	 *
	 * @param sourceObj the source object that generated the event
	 * @param changeObj the object that was changed/added/deleted, or null
	 */
	public void handleGenericObjectListener(Object sourceObj, Object changeObj) {

		try {

			/** re-validate */
			isComplete();


		}

		catch (Exception e) {
			ExceptionMonitor.add(e);
		}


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
	 * Scan all SEG-Y files
	 * 
	 
	 *
	*/
	protected void scanSegyFiles() {



		/* --- Local Objects --- */

		/** set of all available files */
		ArrayList<String> filteredPathsArray = new ArrayList<String>();
		

		int code = SegyImportSettings.getCode();

		
		

		/** try to scan all presently available files */
		try {


			/** reset the byte count */
			totalByteCount = 0;


			/** get the list of fpaths */
			for (String fpath : fileList.getItems()) {


				/** try to read the file, and exit on error */
				try {


					/** create a SEG-Y object */
					Segy segy = new Segy();
					
					
					/** try to read from the file */
					try {
						segy.setFileName(fpath);
					}
					
					catch (Exception e) {
						throw e;
					}
					

					if (code==0)
						return;
										

					/** if OK, then add */
					try {
						if (segy.isFileOK()) {

							/** try to add */
							try {


							
								/** add the path */
								filteredPathsArray.add(fpath);


								/** add to the bytes read */
								totalByteCount += segy.fileByteCount();
								
					
								if (code==0)
									break;
										


							}

							catch (Exception e) {
								throw e;
							}

						}

						else {
							/** warn the user */
							JOptionPane.showMessageDialog(null, fpath + STRINGS[0], " ", JOptionPane.ERROR_MESSAGE);
						}

					}

					catch (Exception e) {
						throw e;
					}

				}

				
				/** pass errors on to the outer handler */
				catch (Exception e) {
					throw e;
				}


							
				if (code==0)
					break;
										

			}
			
			
			
			/** set the file list panel */
			fileList.setItems(filteredPathsArray, false);
			
			

		}


		/** dump errors */
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}
	




	/**
	 * Validate the panel contents, return true if those contents are valid,
	 * otherwise false, and set the message string accordingly.
	 * 
	 
	 *
	 * @return true if those contents are valid, otherwise false
	*/
	@Override
	public boolean isComplete() {




		/** try to validate and exit on error */
		try {


			/** scan all files */
			scanSegyFiles();
			
			
			/** give up if no files are available */
			if (fileList.getItems().size() < 1) {

				/** set the status */
				statusLabel.setForeground(Color.red);
				statusLabel.setText(STRINGS[1]);


				/** notify of invalid state */
				return false;

			}
			
			
			/** otherwise, set the status */
			else {

				/** set the status */
				statusLabel.setForeground(Color.blue);
				statusLabel.setText(STRINGS[2]);

				
				/** notify of valid state */
				return true;

			}


		}


		/** dump errors */
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}





		/** an error occurred */
		return false;

	}






	/**
	 * Apply the contents of the panel to the settings object
	 * 
	 
	 *
	 */
	@Override
	public void applySettings() {

		
		/** try to apply and exit on error */
		try {
		
			settings.extraEntries = fileList.getItems();

			
		}

		
		/** dump exceptions or errors */
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}


	
	/**
	 * Re-validate the panel
	 * 
	 
	 *
	 */
	@Override
	public void refresh() {

		/** try to validate and exit on error */
		try {

			/** validate the panel */
			isComplete();
			
			

		}


		/** catch exceptions and warning messages */
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		

	}

	
	
	
	
	
	/** string table */
	private static final String[] STRINGS;

	
	
	/** decodes the string table */
	static {
		
		String[] table = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u001a';
		int pos = -1;
		outer: while (true) {
			int key = 59;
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
								partLength = '\u0002';
								pos = -1;
								break;
						}
						key = 123;
						pos++;
						part = packed.substring(pos, Math.min(pos + partLength, packed.length()));
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 94;
							break;
						case 1:
							mask = 50;
							break;
						case 2:
							mask = 46;
							break;
						case 3:
							mask = 54;
							break;
						case 4:
							mask = 16;
							break;
						case 5:
							mask = 46;
							break;
						default:
							mask = 55;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
		
	}

}
