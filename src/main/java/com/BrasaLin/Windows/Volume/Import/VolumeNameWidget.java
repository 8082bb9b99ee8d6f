/*
 * Lets the user type a volume name, checks it on every edit and shows where that volume would be
 * created under the project's data path. A name passes only if it has at least three characters,
 * passes the alphanumeric check, does not start with a number and names no path that already
 * exists. Each document change reruns validateName and then broadcasts on changeListener, so a
 * listener that queries the widget sees labels that are already updated.
 */
package com.BrasaLin.Windows.Volume.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Volume.ProjectVolume;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class VolumeNameWidget extends GridLayoutWidget implements DocumentListener {

	protected GenericObjectListener changeListener;
	protected JTextField nameField;
	protected JLabel messageLabel;
	protected JLabel pathLabel;
	private static final String[] TEXTS;
	
	public VolumeNameWidget(int paddingInPixels) {
		// The title passed to the grid comes from the string table, which the static initializer
		// fills before any instance exists.
		super(paddingInPixels,TEXTS[9]);
		
		changeListener = new GenericObjectListener();
		messageLabel = new JLabel("",JLabel.LEFT);
		pathLabel = new JLabel("",JLabel.LEFT);
		nameField = new JTextField("");
		try {

			nameField.getDocument().addDocumentListener(this);
			int r=0;
			addComponent(new JLabel(TEXTS[6]), r, 0, 0.0, 0.0);
			addComponent(nameField, r, 1, 0.0, 10.0);
			++r;
			
			addComponent(new JLabel(TEXTS[4]), r, 0);
			addComponent(messageLabel, r, 1, 1.0, 10.0);
			++r;
			
			addComponent(new JLabel(TEXTS[0]), r, 0, 0.0, 0.0);
			addComponent(pathLabel, r, 1, 1.0, 10.0);
    			Tools_FontChanger.changeSizeOfFont(pathLabel, -2);
			++r;
	
			// Runs once so the labels match the empty starting field; an empty name is shorter
			// than three characters, so the red too-short message shows at once.
			validateName();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public GenericObjectListener getChangeListener() {
		return changeListener;
	}

	public String getEnteredName() {
		return nameField.getText();
	}
	
	private static int[] savedState;

	public boolean validateName() {
		
		boolean rval=false;
		
		// Read before the try block so the catch block can use it.
		int[] state = getSavedState();
		
		try
		{
			
			String name = nameField.getText();
	
			messageLabel.setText("");
			// Checks run in order and the first failure wins: "ab" stops here, while "abc" goes on
			// to the character checks.
			if (name.length() < 3) {
				messageLabel.setForeground(Color.red);
				messageLabel.setText(TEXTS[7]);
			} 
			else if (!(Tools_Strings.isAlphaNumeric(name, true, false))) {
				messageLabel.setForeground(Color.red);
				messageLabel.setText(TEXTS[3]);
			} 
			else if (Tools_Strings.startsWithNumber(name)) {
				messageLabel.setForeground(Color.red);
				messageLabel.setText(TEXTS[5]);
			}
			else
			{
				// Only a name that passes every format check updates pathLabel; an invalid name
				// leaves the last shown path in place.
				String dn = ProjectVolume.getInstance().getDataPath();
				// The candidate path is the data path with the name appended.
				String p = dn + "" + name;
				
				pathLabel.setText(p);
				if (Tools_FileSystem.exists_path(p)) {
					messageLabel.setForeground(Color.red);
					messageLabel.setText(TEXTS[8]);
				} else {
					messageLabel.setForeground(Color.blue);
					messageLabel.setText(TEXTS[1]);
					rval = true;
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			messageLabel.setText(TEXTS[2]);
			// savedState is null unless setSavedState was given an array; in that case a failure
			// also passes a new one-element array to RefractionSession.setFlags.
			if (state != null) {
				RefractionSession.setFlags(new int[1]);
		    	}
		}
		
		return rval;
	}

	// DocumentListener interface

	public void insertUpdate(DocumentEvent e) {
		try {
			validateName();
			// Broadcasts only after validation, so listeners see the new messages; the other two
			// document handlers follow the same order.
			changeListener.broadcast(this,null);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void removeUpdate(DocumentEvent e) {
		try {
			validateName();
			changeListener.broadcast(this,null);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void changedUpdate(DocumentEvent e) {
		try {
			validateName();
			changeListener.broadcast(this,null);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * @param savedState the savedState to set
	 */
	public static void setSavedState(int[] savedState) {
		VolumeNameWidget.savedState = savedState;
	}

	/**
	 * @return the savedState
	 */
	public static int[] getSavedState() {
		return savedState;
	}

	// Decodes the packed string table.
	static {
		String[] texts = new String[10];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\f';
		// Clears savedState during class setup, so validateName's catch branch skips setFlags
		// until a caller stores an array.
		setSavedState(null);
		int key = 86;
		boolean lastPart = false;
		int pos = -1;
		// Each chunk is XORed with the key combined with a mask that repeats every seven
		// characters. The character after a chunk gives the next chunk's length. When the first
		// source runs out, the loop restarts once with a second source, key and length, then
		// stops.
		while (true) {
			pos++;
			char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 30;
					break;
				case 1:
					mask = 56;
					break;
				case 2:
					mask = 65;
					break;
				case 3:
					mask = 40;
					break;
				case 4:
					mask = 82;
					break;
				case 5:
					mask = 114;
					break;
				default:
					mask = 103;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			texts[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u0019';
			pos = -1;
			key = 17;
			lastPart = true;
		}
		TEXTS = texts;
	}
}
