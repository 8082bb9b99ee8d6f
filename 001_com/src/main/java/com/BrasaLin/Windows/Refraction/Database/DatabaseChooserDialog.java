package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseAccessor;
import com.BrasaLin.JDBC.DatabaseAccessors;
import com.BrasaLin.Refraction.RefractionProject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Instances of the DatabaseChooserDialog class support database selection.
 */
public class DatabaseChooserDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	protected RefractionProject project;
	protected JButton closeButton;
	protected JList directoryList;
	protected JLabel currentLabel;
	
	protected JButton newButton;
	protected JButton switchButton;
	
	protected ArrayList<String> subdirectoryNames;
	
	/**
	 * Creates a new database chooser dialog.
	 */
	public DatabaseChooserDialog() {
		closeButton = new JButton(messages[0]);
		directoryList = new JList();
		currentLabel = new JLabel();
		
		try {
			// Initialize Project
			this.project = RefractionProject.getInstance();
			
			// Set Up Content Pane
			getContentPane().setLayout(new BorderLayout());
			
			// Create Main Widget
			LinearLayoutWidget mainWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			JLabel jLabel1 = new JLabel(messages[6]);
			mainWidget.addComponent(jLabel1, 0);
			
			// Current
			this.project = RefractionProject.getInstance();
			currentLabel.setText(messages[3] + project.getDatabaseName());
			currentLabel.setForeground(Color.BLUE);
			
			Tools_FontChanger.changeSizeOfFont(currentLabel, 1);
			currentLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			mainWidget.addComponent(currentLabel, 0);
			
			// Directory List
			mainWidget.addComponent(new JScrollPane(directoryList), 10);
			
			// New series button
			newButton = mainWidget.createButton(messages[2], this, 0);
			
			// Switch to series button
			switchButton = mainWidget.createButton(messages[14], this, 0);
			
			// Load subdirectories
			this.loadSubdirectories();
			
			// Create Button Widget
			LinearLayoutWidget buttonWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonWidget.addStretch(10);
			buttonWidget.addComponent(closeButton, 0);
			buttonWidget.addStretch(10);
			
			closeButton.addActionListener(this);
			
			// Set Up Layout
			getContentPane().add(mainWidget, messages[10]);
			getContentPane().add(buttonWidget, messages[7]);
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			
			// Show
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			setTitle(messages[13]);
			setLocationRelativeTo(null);
			
			// Make Visible
			this.setVisible(true);
			this.requestFocus();
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Load the subdirectories of the project directory.
	 */
	protected void loadSubdirectories() {
		try {
			// Set Subdirectories
			String projectDirectoryName = project.getProjectDirectory();
			subdirectoryNames = Tools_FileSystem.subdirectories(projectDirectoryName, false);
			directoryList.setListData(subdirectoryNames.toArray());
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void handleGenericObjectListener(Object source, Object data) {
		
	}
	/**
	 * Create a copy of the database.
	 */
	protected void createDatabaseCopy() {
		try {
			JOptionPane.showMessageDialog(null, messages[5], "", JOptionPane.INFORMATION_MESSAGE);
			
			String name = JOptionPane.showInputDialog(null, messages[16], messages[9], JOptionPane.PLAIN_MESSAGE);
			if(name == null) {
				return;
			}
			else if(name.length() < 1) {
				return;
			}
			
			String projectDirectoryName = project.getProjectDirectory();
			String subdirectoryName = Tools_FileSystem.confirmSubDirectoryExists(projectDirectoryName, name);
			if(subdirectoryName == null) {
				JOptionPane.showMessageDialog(null, messages[4], messages[11], 0);
				
				return;
			}
			
			String from = project.getDatabaseDirectory();
			String oldName = project.getDatabaseName();
			
			/* Database Export */
			project.save();
			
			// Export shots and receivers
			String filename = subdirectoryName + messages[1];
			
			DatabaseAccessor accessor = DatabaseAccessors.createDefaultAccessor(false, filename);
			accessor.createTable(project.shotTable());
			accessor.exportTable(project.shotTable(), 0);
			accessor.createTable(project.receiverTable());
			accessor.exportTable(project.receiverTable(), 0);
			accessor = null;
			
			System.gc();
			
			// Copy the database directory contents
			Tools_FileSystem.copySubdirectory(from, subdirectoryName, messages[8]);
			
			project.setDatabaseName(name);
			
			// Add History
			History history = RefractionProject.getApplication().getHistory();
			history.addWithTime(messages[15]);
			history.add(messages[12] + oldName);
			history.add(messages[17] + name);
			history.save();
			
			// Close the database chooser dialog
			dispose();
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			Object source = event.getSource();
			
			// Switch To
			if(source == switchButton) {
				int index = directoryList.getSelectedIndex();

				String name = subdirectoryNames.get(index);
				if(name.equalsIgnoreCase(project.getDatabaseName())) {
					return;
				}
				
				project.setDatabaseName(name);
				
				this.dispose();
			}
			// New Database
			else if(source == newButton) {
				this.createDatabaseCopy();
			}
			// Close Dialog
			else if(source == closeButton) {
				this.dispose();
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	private static final String[] messages;
	static {
		String[] table = new String[18];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u0006';
		int position = -1;
		// Decode the length-prefixed chunks of the encoded tables
		OUTER:
			while(true) {
				int key = 8;
				position++;
				String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
				int pass = -1;
				while(true) {
					char[] chars = chunk.toCharArray();
					for(int index = 0; index < chars.length; index++) {
						int mask;
						switch(index % 7) {
						case 0:
							mask = 124;
							break;
						case 1:
							mask = 60;
							break;
						case 2:
							mask = 125;
							break;
						case 3:
							mask = 7;
							break;
						case 4:
							mask = 82;
							break;
						case 5:
							mask = 118;
							break;
						default:
							mask = 54;
							break;
						}
						chars[index] = (char)(chars[index] ^ (key ^ mask));
					}
					table[count++] = new String(chars).intern();
					position += chunkLength;
					if(pass == 0) {
						if(position >= encodedLength) {
							break OUTER;
						}
						chunkLength = encoded.charAt(position);
					}
					else {
						if(position < encodedLength) {
							chunkLength = encoded.charAt(position);
							continue OUTER;
						}
						// Switch to the second table
						encoded = "";
						encodedLength = ""
								.length();
						chunkLength = '9';
						position = -1;
					}
					key = 39;
					position++;
					chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
					pass = 0;
				}
			}
		messages = table;
	}
}
