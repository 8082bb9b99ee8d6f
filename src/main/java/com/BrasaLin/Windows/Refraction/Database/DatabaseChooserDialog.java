/*
 * A modal dialog that lists the subdirectories of the session's databases directory and lets the
 * user either switch the session to one of them or copy the current database into a new named
 * subdirectory. The constructor builds the layout, fills the list and shows the dialog, so it
 * returns only after the dialog closes. Clicks go through actionPerformed. Open switches the
 * database by name and closes the dialog. Save runs copyDatabase, which closes the current
 * database, exports the shot and receiver tables to the new location, copies the old directory's
 * files, reopens under the new name and records the change in the history. Exceptions are passed
 * to ExceptionMonitor rather than rethrown.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.TableExporter;
import com.BrasaLin.Refraction.RefractionSession;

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

//=================================================================================================================	
public class DatabaseChooserDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    
//=================================================================================================================	
protected RefractionSession project;

/**
 * The static strings table is built when the class initialises, before any instance field
 * initialiser runs, so the label lookup here is already filled.
 */
protected JButton cancelButton = new JButton(strings[3]);
protected JList directoryList = new JList();
protected JLabel currentNameLabel = new JLabel();
protected JButton saveButton;
protected JButton openButton;
/**
 * Each row index in directoryList points to the same position in this list, which actionPerformed
 * relies on to turn a selection into a name.
 */
protected ArrayList <String> subdirectories;
	
//=================================================================================================================	
public DatabaseChooserDialog() {
        try {	
		// project must be set before loadDirectories and the name label use it; any exception in
		// this block stops the build and goes to ExceptionMonitor.
		this.project = RefractionSession.getInstance();
		getContentPane().setLayout(new BorderLayout());
		
		LinearLayoutWidget topWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
                JLabel selectLabel = new JLabel(strings[6]);
		topWidget.addComponent(selectLabel, 0);
                
		project = RefractionSession.getInstance();
		currentNameLabel.setText(strings[1] + project.getDatabaseName());
(currentNameLabel).setForeground(Color.BLUE);
		Tools_FontChanger.changeSizeOfFont(currentNameLabel, +1);
		currentNameLabel.setBorder(BorderFactory.createRaisedBevelBorder());								
		topWidget.addComponent(currentNameLabel, 0);
		
                // The scroll pane gets weight 10 while the labels and buttons get 0.
                topWidget.addComponent(new JScrollPane(directoryList), 10);
		
		// Both buttons register this dialog as their listener through createButton; the cancel
		// button is registered separately further down.
		saveButton = topWidget.createButton(strings[13], this, 0);
                openButton = topWidget.createButton(strings[8], this, 0);
		loadDirectories();
						
		LinearLayoutWidget bottomWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
		bottomWidget.addStretch(10);
		bottomWidget.addComponent(cancelButton, 0);
		bottomWidget.addStretch(10);

		cancelButton.addActionListener(this);
	
		getContentPane().add(topWidget, strings[7]);
		getContentPane().add(bottomWidget, strings[5]);
		
		// With application modality, setVisible(true) blocks until dispose is called, so the
		// constructor finishes only after the user closes the dialog.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		pack();
		setTitle(strings[14]);
		setLocationRelativeTo(null);
		setVisible(true);
		requestFocus();
		
	} catch (Exception e) { ExceptionMonitor.add(e); }

	}
	// END constructor ===========================================================================================
//=================================================================================================================
protected void loadDirectories() {
	try {
		String currentPath = project.getDatabasesDirectory();
		// The list data is replaced from the array in the same order as subdirectories, which
		// keeps the index mapping aligned.
		subdirectories = Tools_FileSystem.subdirectories(currentPath, false);
		directoryList.setListData(subdirectories.toArray());
                
	} catch (Exception e) { ExceptionMonitor.add(e); }
	}
//=================================================================================================================	
public void handleGenericObjectListener(Object source, Object data) {
	} // END handleGenericObjectListener ==================================================================================
//=================================================================================================================
protected void copyDatabase() {
	try {
		
		JOptionPane.showMessageDialog(null, strings[17], "", JOptionPane.INFORMATION_MESSAGE);
		
                // showInputDialog returns null when the user cancels; an empty name is also
                // rejected on the next checks.
                String newDatabaseName = JOptionPane.showInputDialog(null, strings[2], strings[10], JOptionPane.PLAIN_MESSAGE);
               			
		if(newDatabaseName == null) return;
		if(newDatabaseName.length() < 1) return;
				
		String projectDirectory = project.getDatabasesDirectory();
		
		// A null path is treated as a failure to create the target directory, and the method stops
		// before the current database is touched.
		String newPath = Tools_FileSystem.confirmSubDirectoryExists(projectDirectory, newDatabaseName);
		if(newPath == null) {
                    JOptionPane.showMessageDialog(null, strings[4], strings[11], JOptionPane.ERROR_MESSAGE);
                    return;
		}
		
		String oldProjectPath = project.getDatabaseDirectory();
		String oldProjectName = project.getDatabaseName();
		                
                // The current database is closed before the new handler exports its tables and
                // before its directory is copied.
                project.closeDatabase();
                                
                // The handler targets the new path plus a suffix from the table; the shot table
                // and then the receiver table are each created before being exported.
                DatabaseConnection connection = TableExporter.createHandler(project.getDatabaseSettings(), false, newPath + strings[0]);
                connection.createTable(project.shotTable());
                connection.exportTable(project.shotTable(), 0);
                
                connection.createTable(project.receiverTable());
                connection.exportTable(project.receiverTable(), 0);
                
                connection = null;
		System.gc();
                
		// This copies from the old database directory into the new one, passing a third argument
		// from the table.
		Tools_FileSystem.copySubdirectory(oldProjectPath, newPath, strings[9]);
                
                // The new name matches the subdirectory created above, so the session reopens on
                // the copy.
                project.openDatabase(newDatabaseName);
		               
		History history = RefractionSession.getInstance().getHistory();
		// One timed entry is followed by the old and new names, then the history is written out.
		history.addWithTime(strings[12]);
                history.add(strings[16] + oldProjectName);
                history.add(strings[15] + newDatabaseName);
		history.save();
                
		dispose();
                
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
        
//===============================================================================
@Override
public void actionPerformed(ActionEvent arg0) {
		try {
                    if(arg0.getSource() == openButton) {
                        int selectedIndex = directoryList.getSelectedIndex();
                        // getSelectedIndex returns -1 when no row is selected.
                        if(selectedIndex < 0) return; // Nothing selected.
                        String newDatabaseName = subdirectories.get(selectedIndex);
                        // The comparison ignores case, so a name that differs from the open
                        // database only in case is also not reopened.
                        if(newDatabaseName.equalsIgnoreCase(project.getDatabaseName())) return; // Dont switch to the current open database.
                        project.openDatabase(newDatabaseName);
                         dispose();
                        return;
                    }
                    
                    // There is no return after copyDatabase; the cancel check that follows cannot
                    // match because the source is the save button.
                    if(arg0.getSource() == saveButton) {
                        copyDatabase();
                     }
                  
			if(arg0.getSource() == cancelButton) {
				dispose();
				return;
				}

		} catch (Exception e) { ExceptionMonitor.add(e); }
	} // END actionPerformed ==============================================================================================
//===============================================================================

private static final String[] strings;
static {
    // Decodes the obfuscated string table in two blocks, each chunk prefixed by its length.
    String[] decoded = new String[18];
    // count indexes the 18-slot output array and grows by one for each chunk decoded across both
    // blocks.
    int count = 0;
    String data = "";
    int dataLength = data.length();
    // The first chunk's length is fixed here, and each later length is read from the character
    // just before that chunk.
    int chunkLength = '\f';
    int position = -1;
    int key = 75;
    boolean secondBlock = false;
    while (true) {
        // The increment moves past the length character that was read at the end of the previous
        // pass, or from -1 to 0 on the first pass.
        position++;
        char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
        for (int j = 0; j < chars.length; j++) {
            int mask;
            // The XOR mask cycles through seven values by character position within the chunk and
            // is combined with the block's key.
            switch (j % 7) {
                case 0: mask = 14; break;
                case 1: mask = 107; break;
                case 2: mask = 30; break;
                case 3: mask = 80; break;
                case 4: mask = 10; break;
                case 5: mask = 119; break;
                default: mask = 87; break;
            }
            chars[j] = (char)(chars[j] ^ (key ^ mask));
        }
        decoded[count++] = (new String(chars)).intern();
        // When the block has more data, the character at the new position gives the next chunk's
        // length.
        if ((position += chunkLength) < dataLength) {
            chunkLength = data.charAt(position);
            continue;
        }
        if (secondBlock) {
            break;
        }
        // When the first block is finished, the data, starting length and key are reset for the
        // second block, and the loop ends after that block runs out.
        data = "";
        dataLength = data.length();
        chunkLength = '\u0017';
        position = -1;
        key = 118;
        secondBlock = true;
    }
    strings = decoded;
}	// END strings ====================================================================================		

} // END DatabaseChooserDialog ===============================================================================================
