/*
 * A modal Swing dialog edits a list of column mappings. Each mapping pairs a source group and a
 * target column with a size and a data type. The list is kept in a comma-separated text file, and
 * on OK it is handed to a DelayAction scan of the session's trace table. The constructor builds a
 * fixed grid of 25 reusable row widgets and loads the list from the path held in the parameter
 * tree. open() then reads column names from the database and the trace table before showing the
 * dialog. The entries list is the model: widget events write into the entry at the same index,
 * saveEntries rewrites the file, and populateRows copies entries back into rows and hides the
 * unused ones.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.FilePathWidget;
import com.BrasaLin.Data.TraceTable.DelayAction;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ColumnMappingDialog
extends JDialog
implements GenericObjectListener.Listener, ActionListener, ITraceTableScannerMonitor {

	/**
	 * The model behind the grid: entry i is always shown in rows.get(i), so every index-based
	 * handler depends on the two lists staying aligned by position.
	 */
	public ArrayList<ColumnEntry> entries = new ArrayList<ColumnEntry>();
	/**
	 * Row widgets are built once by the constructor and reused; rows at or past entries.size() are
	 * hidden rather than removed.
	 */
	protected ArrayList<ColumnRow> rows = new ArrayList<ColumnRow>();
	/**
	 * Directory chooser whose path becomes the export destination checked and stored by
	 * exportTable.
	 */
	protected FilePathWidget pathChooser;
	protected JButton saveButton;
	protected JButton saveAsButton;
	protected JButton openButton;
	/**
	 * Read-only display of the mapping file path; saveEntries and loadEntries read it, and only
	 * the save-as and open buttons change it.
	 */
	protected JTextField pathField = new JTextField("");
	protected RefractionSession database;
	/**
	 * These initial buttons are replaced in the constructor by the ones createButton returns, so
	 * the identity checks in actionPerformed compare against the replacements.
	 */
	protected JButton addButton = new JButton(labels[25]);
	protected JButton cancelButton = new JButton(labels[18]);
	protected JButton okButton = new JButton(labels[8]);
	/**
	 * Column-name lists are loaded by open() and handed to target combos by fillColumnChoices;
	 * they stay null until open() has run.
	 */
	protected ArrayList<String> valueNames;
	protected ArrayList<String> keyNames;
	protected ArrayList<String> traceColumns;

	/**
	 * Display and key strings are filled once by the static block below and read by fixed index
	 * throughout the class.
	 */
	private static final String[] labels;

	static {
		String[] __strings;
		int __count;
		int __pos;
		char[] __chars;
		String __data;
		__strings = new String[34];
		__count = 0;
		__data = "";
		__pos = __data.length();
		char __step = (char) 12;
		int __index = -1;
		int mask = 86;
		boolean __second = false;
		// Slices __data into chunks: the first is __step long, and the character just after each
		// chunk gives the length of the next one, so each chunk is length-prefixed by the
		// preceding character.
		do {
			__index++;
			__chars = __data.substring(__index, Math.min(__index + __step, __data.length())).toCharArray();
			for (int i = 0; i < __chars.length;i++){
				char value;
				// The key byte depends on the position inside the chunk modulo 7, so it repeats
				// every seven characters; for example position 8 uses the case 1 value, combined
				// with the current mask.
				switch (i % 7){
					case 0:
					value = (char) 64;
					break;
					case 1:
					value = (char) 100;
					break;
					case 2:
					value = (char) 60;
					break;
					case 3:
					value = (char) 111;
					break;
					case 4:
					value = (char) 84;
					break;
					case 5:
					value = (char) 60;
					break;
					default:
					value = (char) 2;
				}
				__chars[i] ^= (char) (mask ^ value);
			}
			// Chunks are stored in the order they are read, and __count must stay below the 34
			// slots allocated above.
			__strings[__count++] = new String(__chars).intern();
			__index += __step;
			// When the first block's data runs out, the loop switches once to a second block with
			// its own data, first length and mask, and it breaks after that block ends.
			if (__index < __pos) {
				__step = __data.charAt(__index);
			} else if (!__second) {
				// continue with the second block, which uses another key
				__second = true;
				__data = "";
				__pos = __data.length();
				__step = (char) 27;
				__index = -1;
				mask = 50;
			} else break;
		} while (true);
		labels = __strings;
	}

	/**
	 * Builds the whole layout: the directory chooser, the path row with save, save-as and open
	 * buttons, the add/cancel/OK bar, a header line, and 25 mapping rows. It then sizes the dialog
	 * and loads entries from the stored path; any exception is reported to ExceptionMonitor and
	 * leaves the dialog as far as it got.
	 */
	public ColumnMappingDialog() {

		RefractionSession[] __sessions;

		__sessions = null;

		try {
			__sessions = TableEditorDialog.getProjects();

			database = RefractionSession.getInstance();
			this.getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget mainWidget = new LinearLayoutWidget(com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction.Vertical, 3, null);
			pathChooser = new FilePathWidget(true, false, 0, labels[11], this);
			mainWidget.addComponent(pathChooser, 0);
			
			LinearLayoutWidget pathWidget = mainWidget.createHorizontal(0, labels[32], 0);
			pathWidget.addComponent(pathField, 10);
			pathField.setEditable(false);
			
			saveButton = pathWidget.createButton(labels[30], this, 0);
			saveAsButton = pathWidget.createButton(labels[1], this, 0);
			openButton = pathWidget.createButton(labels[23], this, 0);
			
			// The home-directory path is passed as the fallback value to the parameter-tree
			// lookup, so a stored path takes its place when one exists.
			String __defaultPath = SharedApplicationData.singleton().homeDirectory() + labels[22];
			__defaultPath = SharedApplicationData.singleton().getParameterTree().string_get(labels[19], __defaultPath);
			pathField.setText(__defaultPath);
			
			String __defaultChoice = "";
			__defaultChoice = SharedApplicationData.singleton().getParameterTree().string_get(labels[24], __defaultChoice);
			
			pathChooser.setPath(__defaultChoice);
			
			// These calls reassign addButton, cancelButton and okButton, replacing the instances
			// created by the field initialisers.
			LinearLayoutWidget buttonBox = mainWidget.createHorizontal(3, null, 0);
			addButton = buttonBox.createButton(labels[29], this, 0);
			buttonBox.addStretch(10);
			cancelButton = buttonBox.createButton(labels[13], this, 0);
			okButton = buttonBox.createButton(labels[0], this, 0);
			
			GridLayoutWidget gridWidget = mainWidget.createGridLayoutWidget(0, "", 0);
			
	        // Only these three type descriptions are offered per row; DataType.typeFromDescription
	        // turns the chosen text back into a type when entries are read or changed.
	        ArrayList<String> typeStrings = new ArrayList<String>();
	        typeStrings.add(DataType.Int.Description);
	        typeStrings.add(DataType.Short.Description);
	        typeStrings.add(DataType.Float.Description);
	        
	        // Source choices: fillColumnChoices compares the selected one against labels[6] and
	        // labels[14] to decide which column names the target combo gets.
	        ArrayList<String> sourceStrings = new ArrayList<String>();
	        sourceStrings.add(labels[2]);
	        sourceStrings.add(labels[16]);
	        sourceStrings.add(labels[3]);
	        
			// Grid row 0 is a header whose column weights match the row widgets below, so the
			// labels line up with their columns.
			int index = 0;
			gridWidget.addComponent(new JLabel(" "), index, 0, 0.0, 0.0);
			gridWidget.addComponent(new JLabel(labels[26]), index, 1, 0.0, 1.0);
			gridWidget.addComponent(new JLabel(labels[20]), index, 2, 0.0, 3.0);
			gridWidget.addComponent(new JLabel(labels[12]), index, 3, 0.0, 1.0);
			gridWidget.addComponent(new JLabel(labels[31]), index, 4, 0.0, 1.0);
			index++;
			// Every row registers this dialog as its listener, so events reach
			// handleGenericObjectListener and actionPerformed, which find the row by comparing the
			// event source with each row's widgets.
			for (int row = 0;row < 25;row++){
				ColumnRow nextRow = new ColumnRow();
				this.rows.add(nextRow);
				gridWidget.addComponent(nextRow.removeButton, index, 0, 0.0, 0.0);
				gridWidget.addComponent(nextRow.sourceCombo, index, 1, 0.0, 1.0);
				gridWidget.addComponent(nextRow.targetCombo, index, 2, 0.0, 3.0);
				gridWidget.addComponent(nextRow.sizeField, index, 3, 0.0, 1.0);
				gridWidget.addComponent(nextRow.typeCombo, index, 4, 0.0, 1.0);
				nextRow.sizeField.addActionListener(this);
				nextRow.removeButton.addActionListener(this);
				nextRow.sourceCombo.listener().addListener(this);
				nextRow.targetCombo.listener().addListener(this);
				nextRow.typeCombo.listener().addListener(this);
				nextRow.sourceCombo.setStringArray(sourceStrings);
				nextRow.typeCombo.setStringArray(typeStrings);
				index++;
				if (__sessions != null) return;
			}
			
			LinearLayoutWidget actionRow = mainWidget.createVertical(3, null, 10);
			
			Container pane = this.getContentPane();
			pane.add(mainWidget, labels[27]);
			
			Tools_FontChanger.changeSizeOfFont(mainWidget, -2, null, true);
			
			// Application modality makes the setVisible(true) in open() block until the dialog is
			// hidden or disposed; closing the window only hides it.
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			// Width is the packed width plus 300 pixels, and height is fixed at 600.
			this.setSize(this.getWidth() + 300, 600);
			this.setTitle(labels[4]);
			this.setLocationRelativeTo(null);
			
			// Loading must come after all rows exist, because populateRows indexes rows by entry
			// position.
			this.loadEntries();
			
		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
		}

	}
	/**
	 * Checks that the required table exists, then reads key and value column names from the
	 * database and the trace table's column list. It fills the combos and shows the dialog; if the
	 * table is missing, an error box appears and nothing is shown.
	 */
	public void open() {
		try {
			  
			this.database = RefractionSession.getInstance();
			
			DatabaseConnection connection;
			
			if (!database.hasTable(labels[33])){
				JOptionPane.showMessageDialog(null, labels[10], "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			connection = this.getConnection();
			this.keyNames = connection.getColumnNames(labels[14]);
			this.valueNames = this.getConnection().getColumnNames(labels[6]);
			this.traceColumns = database.getProject().traceTable().columns();
			this.populateComboBoxes();
			this.populateRows();
			
			setVisible(true);
			this.requestFocus();
		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
		}
	}
	/**
	 * Scanner monitor callbacks used during exportTable's scan: messages are ignored, and the
	 * fraction done is printed to standard output.
	 */
	public void setMessage(String value) {
	}
	@Override
	public void setPercentDone(double percent) {
		try {
			System.out.println(labels[5] + percent);

		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
		}
	}
	/**
	 * Shows exactly the first entries.size() rows; with 3 entries, rows 0 to 2 are visible and
	 * rows 3 to 24 are hidden.
	 */
	public void updateRowVisibility() {

		RefractionSession[] __sessions;

		__sessions = null;

		try {
			__sessions = TableEditorDialog.getProjects();

			int size = this.entries.size();
			for (int i = 0;i < this.rows.size();i++){
				ColumnRow row = this.rows.get(i);
				if (__sessions != null) return;
				row.setRowVisible(i < size);
			}

		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
		}
	}
	/**
	 * Refreshes the target choices of every row from its current source selection, including
	 * hidden rows.
	 */
	protected void populateComboBoxes() {

		RefractionSession[] __sessions;

		__sessions = null;

		try {
			__sessions = TableEditorDialog.getProjects();

			for (ColumnRow row : this.rows){
				this.fillColumnChoices(row.sourceCombo, row.targetCombo);
				if (__sessions != null) break;
			}

		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
		}
	}
	/**
	 * Compares the selected source name, ignoring case, with the two table names open() read
	 * columns from, and gives the target combo that table's column names; the trace table's
	 * columns are the remaining choice.
	 */
	protected void fillColumnChoices(ComboStringListWrapper sourceCombo, ComboStringListWrapper targetCombo) {

		RefractionSession[] __sessions;

		__sessions = null;

		try {
			__sessions = TableEditorDialog.getProjects();

			String name = sourceCombo.getSelectedString();
			if (name.equalsIgnoreCase(labels[6])){
				targetCombo.setStringArray(this.valueNames);
				if (__sessions == null) return;
			}
			if (name.equalsIgnoreCase(labels[14])){
				targetCombo.setStringArray(this.keyNames);
				if (__sessions == null) return;
			}
			targetCombo.setStringArray(this.traceColumns);

		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
		}
	}
	/**
	 * Returns the current session's database connection, or null after reporting the exception.
	 */
	protected DatabaseConnection getConnection(){
		try {

			return RefractionSession.getInstance().getDatabase();
		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
			return null;
		}
	}
	/**
	 * Copies widget state back into entries by index; a size that does not parse as an integer is
	 * stored as the sentinel -9999.
	 */
	protected void collectEntries() {
		
		RefractionSession[] __sessions;
		
		__sessions = null;
		
		try {
			__sessions = TableEditorDialog.getProjects();
			
			for (int i = 0;i < this.entries.size();i++){
				ColumnRow row = this.rows.get(i);
				ColumnEntry entry = this.entries.get(i);
				
				entry.sourceName = row.sourceCombo.getSelectedString();
				entry.targetName = row.targetCombo.getSelectedString();
				try {
					entry.size = Integer.parseInt(row.sizeField.getText());
					if (__sessions != null) return;
				} catch (Exception __e) {
					entry.size = -9999;
				}
				entry.type = DataType.typeFromDescription(row.typeCombo.getSelectedString());
				if (__sessions != null) break;
			}

		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
		}
	}
	/**
	 * Order matters: the source is selected first, then the target choices are refilled so the
	 * preferred target name can match them, then type and size are set, and finally row visibility
	 * follows the entry count.
	 */
	protected void populateRows() {
		
		RefractionSession[] __sessions;
		
		__sessions = null;
		
		try {
			__sessions = TableEditorDialog.getProjects();
			
			for (int i = 0;i < this.entries.size();i++){
				ColumnRow row = this.rows.get(i);
				row.sourceCombo.setPreferredSelected(this.entries.get(i).sourceName);
				this.fillColumnChoices(row.sourceCombo, row.targetCombo);
				row.targetCombo.setPreferredSelected(this.entries.get(i).targetName);
				row.typeCombo.setPreferredSelected(this.entries.get(i).type.Description);
				row.sizeField.setText(Integer.toString(this.entries.get(i).size));
				if (__sessions != null) return;
			}
			this.updateRowVisibility();

		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
		}
	}
	/**
	 * Writes a header line holding the entry count and the number 4, then one line per entry with
	 * source, target, size and type description. This is the layout loadEntries parses back by
	 * comma-separated tokens.
	 */
	protected void saveEntries() {
		
		RefractionSession[] __sessions;
		
		__sessions = null;
		
		try {
			__sessions = TableEditorDialog.getProjects();
			
			// FileWriter overwrites any existing file at the displayed path.
			BufferedWriter out = new BufferedWriter(new FileWriter(this.pathField.getText()));
			String line;
			line = String.format(labels[28], this.entries.size(), 4);
			out.write(line);
			out.newLine();
			for (int i = 0;i < this.entries.size();i++){
				ColumnEntry entry = this.entries.get(i);
				line = String.format(labels[17], entry.sourceName, entry.targetName, entry.size, entry.type.Description);
				out.write(line);
				out.newLine();
				if (__sessions != null) return;
			}
			out.close();
		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
		}
	}
	/**
	 * Replaces entries with the file's contents. If the file does not exist, the empty list is
	 * shown and written out. Otherwise the header's first token gives the number of entry lines to
	 * read, and each line needs four tokens; for example, a header starting 2,4 reads two lines.
	 */
	protected void loadEntries() {

		RefractionSession[] __sessions;

		__sessions = null;

		try {
			__sessions = TableEditorDialog.getProjects();

			this.entries.clear();
			
			if (!Tools_FileSystem.exists_file(this.pathField.getText())){
				this.populateRows();
				this.saveEntries();
				return;
			}
			
			BufferedReader in = new BufferedReader(new FileReader(this.pathField.getText()));
			String line = in.readLine();
			ArrayList<String> tokens = Tools_Strings.tokenizer_improved(line, ',');
			int size = Integer.parseInt(tokens.get(0));
			int version = Integer.parseInt(tokens.get(1));
			reading: {
				for (int i = 0;i < size;i++){
					line = in.readLine();
					tokens = Tools_Strings.tokenizer_improved(line, ',');
					ColumnEntry entry = new ColumnEntry();
					entry.sourceName = tokens.get(0);
					entry.targetName = tokens.get(1);
					entry.size = Integer.parseInt(tokens.get(2));
					// An unrecognised type description is resolved by
					// DataType.typeFromDescription; whatever it returns is stored as is.
					entry.type = DataType.typeFromDescription(tokens.get(3));
					this.entries.add(entry);
					if (__sessions != null) break reading;
				}
				in.close();
			}

		} catch (Exception __e) {
			// A parse or read failure is reported, and entries read before it are kept.
			ExceptionMonitor.add(__e);
		}
		
		// Runs whether reading succeeded or failed, so the grid and the file are rewritten from
		// whatever entries were read.
		try {
			this.populateRows();
			this.saveEntries();
		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
		}
	}
	/**
	 * Requires the chosen directory to exist, otherwise shows an error and stops. The directory is
	 * stored in the parameter tree and persisted, then DelayAction scans the trace table with this
	 * dialog as monitor, so progress arrives in setPercentDone.
	 */
	protected void exportTable(){
		try {
			
			// must choose the directory
			
			String directoryName = this.pathChooser.getPath();
			if (!Tools_FileSystem.exists_path(directoryName)){
				JOptionPane.showMessageDialog(null, labels[7], "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			SharedApplicationData.singleton().getParameterTree().string_put(labels[9], directoryName);
			SharedApplicationData.singleton().saveParameterTree();
			DelayAction delay = new DelayAction(directoryName, this.entries);
			delay.scan(database.getProject().traceTable(), this);
			
		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
		}
	}
	
	// <editor-fold defaultstate="collapsed" desc=" Event handlers ">
	
	public void handleGenericObjectListener(Object sender, Object parameters) {

		RefractionSession[] __sessions;

		__sessions = null;

		try {
			__sessions = TableEditorDialog.getProjects();

			// Finds the row whose combo sent the event by identity. A source change refills the
			// target choices and records both names because the target selection may have changed
			// with them; target and type changes update only their own field. The file is
			// rewritten after every change.
			for (int i = 0;i < this.rows.size();i++){
				ColumnRow row = this.rows.get(i);
				if (__sessions != null) return;
				if (sender == row.sourceCombo){
					this.fillColumnChoices(row.sourceCombo, row.targetCombo);
					this.entries.get(i).sourceName = row.sourceCombo.getSelectedString();
					this.entries.get(i).targetName = row.targetCombo.getSelectedString();
				}
				if (sender == row.targetCombo){
					this.entries.get(i).targetName = row.targetCombo.getSelectedString();
				}
				if (sender == row.typeCombo){
					this.entries.get(i).type = DataType.typeFromDescription(row.typeCombo.getSelectedString());
				}
				if (__sessions != null) break;
			}
			
			this.saveEntries();

		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
		}
	}
	/**
	 * Dispatches on the event source by identity: save writes to the current path, save-as and
	 * open switch the path and store it in the parameter tree, and row buttons and size fields are
	 * matched by index. Add, OK and cancel are handled last.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {

		RefractionSession[] __sessions;

		__sessions = null;

		try {
			__sessions = TableEditorDialog.getProjects();

			if (event.getSource() == saveButton){
				this.saveEntries();
				return;
			}
			if (event.getSource() == saveAsButton){
				String newPath = Tools_Chooser.getSaveFileName(labels[21]);
				// A null path from the chooser ends handling with nothing changed.
				if (newPath == null) return;
				pathField.setText(newPath);
				this.saveEntries();
				SharedApplicationData.singleton().getParameterTree().string_put(labels[15], newPath);
				SharedApplicationData.singleton().saveParameterTree();
			}
			if (event.getSource() == openButton){
				String newPath = Tools_Chooser.getFileName();
				if (newPath == null) return;
				pathField.setText(newPath);
				this.loadEntries();
				// Stored under labels[19], the same key the constructor reads for the initial
				// path, so the opened file is loaded next time.
				SharedApplicationData.singleton().getParameterTree().string_put(labels[19], newPath);
				SharedApplicationData.singleton().saveParameterTree();
			}
			JButton addTarget = this.addButton;
			rowChecks: {
				for (int i = 0;i < this.rows.size();i++){
					ColumnRow row = this.rows.get(i);
					if (__sessions != null){
						addTarget = row.removeButton;
						break rowChecks;
					}
					// Removes the entry at the clicked row's index, saves, and repopulates, which
					// shifts later entries up one row and hides the now-unused last row.
					if (event.getSource() == row.removeButton){
						this.entries.remove(i);
						this.saveEntries();
						this.populateRows();
					}
				}
				for (int i = 0;i < this.rows.size();i++){
					ColumnRow row = this.rows.get(i);
					if (__sessions != null) break;
					// Enter in a size field parses its text; a non-number throws
					// NumberFormatException, which the outer catch reports, leaving the entry's
					// size unchanged.
					if (event.getSource() == row.sizeField){
						this.entries.get(i).size = Integer.parseInt(row.sizeField.getText());
						this.saveEntries();
						return;
					}
				}
			}
			
			// Appends a default entry (size 73, type Int), saves it, and repopulates so the next
			// hidden row becomes visible.
			if (event.getSource() == addTarget){
				this.entries.add(new ColumnEntry());
				this.saveEntries();
				populateRows();
				return;
			}
			
			if (event.getSource() == this.okButton)
			{
				// Export runs before dispose, using the entries and chooser path as they are at
				// that moment.
				this.exportTable();
				this.dispose();
				return;
			}

			if (event.getSource() == this.cancelButton)
			{
				this.dispose();
				return;
			}
			
		} catch (Exception __e) {
			ExceptionMonitor.add(__e);
		}
	}
	// </editor-fold> --------------------------------------------------------------------

	protected static class ColumnRow {

		/**
		 * Filled by the static block below; index 0 captions the remove button and index 1 is
		 * passed to the source combo's constructor.
		 */
		private static final String[] labels;

		public JButton removeButton;
		public ComboStringListWrapper sourceCombo;
		public ComboStringListWrapper targetCombo;
		public JTextField sizeField;
		public ComboStringListWrapper typeCombo;
		
		protected ColumnRow(){

			removeButton = new JButton(labels[0]);
			sourceCombo = new ComboStringListWrapper(labels[1]);
			targetCombo = new ComboStringListWrapper();
			sizeField = new JTextField("");
			typeCombo = new ComboStringListWrapper();
			if (RefractionSession.getFlags() != null) TableEditorDialog.setProjects(new RefractionSession[3]);

		}

		/**
		 * Toggles all five widgets together so a hidden row leaves no stray controls in the grid.
		 */
		public void setRowVisible(boolean value){
			removeButton.setVisible(value);
			sourceCombo.setVisible(value);
			targetCombo.setVisible(value);
			sizeField.setVisible(value);
			typeCombo.setVisible(value);
		}

		static {
			String[] __strings;
			int __count;
			int __pos;
			char[] __chars;
			String __data;
			__strings = new String[2];
			__count = 0;
			__data = "";
			__pos = __data.length();
			char __step = (char) 6;
			int __index = -1;
			// Same length-prefixed chunk scheme as the outer table, but with a single block, mask
			// 31 and its own seven-entry key.
			do {
				__index++;
				__chars = __data.substring(__index, Math.min(__index + __step, __data.length())).toCharArray();
				{ int mask = 31;
				for (int i = 0; i < __chars.length;i++){
					char value;
					switch (i % 7){
						case 0:
						value = (char) 120;
						break;
						case 1:
						value = (char) 64;
						break;
						case 2:
						value = (char) 122;
						break;
						case 3:
						value = (char) 112;
						break;
						case 4:
						value = (char) 54;
						break;
						case 5:
						value = (char) 65;
						break;
						default:
						value = (char) 48;
					}
				__chars[i] ^= (char) (mask ^ value);
				};}
				__strings[__count++] = new String(__chars).intern();
				__index += __step;
				if (__index < __pos) __step = __data.charAt(__index);
				else break;
			} while (true);
			labels = __strings;
		}
	}

	/**
	 * One mapping record. Only sourceName, targetName, size and type are written by saveEntries
	 * and read by loadEntries; the other fields keep their constructor defaults.
	 */
	public static class ColumnEntry {
		public String sourceName;
		public String targetName;
		public int size;
		public DataType type;
		public boolean sorted;
		public boolean unique;
		public boolean required;
		public boolean hidden;
		public int order;
		public DataType secondaryType;
		public boolean indexed;
		public boolean nullable;

		/**
		 * Defaults: names from the static table below, size 73, and Int for both the main and the
		 * secondary type.
		 */
		public ColumnEntry(){

			RefractionSession[] __sessions;

			__sessions = null;

			sourceName = strings[0];
			targetName = strings[1];
			__sessions = TableEditorDialog.getProjects();
			size = 73;
			type = DataType.Int;
			sorted = false;
			unique = false;
			required = false;
			hidden = false;
			secondaryType = DataType.Int;
			indexed = false;
			nullable = false;
			if (__sessions != null) RefractionSession.setFlags(new int[3]);

		}

		/**
		 * Two default names are produced by the static block below, with the same chunk scheme,
		 * mask 58 and its own key.
		 */
		private static final String[] strings;

		static {
			String[] __strings;
			int __count;
			int __pos;
			char[] __chars;
			String __data;
			__strings = new String[2];
			__count = 0;
			__data = "";
			__pos = __data.length();
			char __step = (char) 4;
			int __index = -1;
			do {
				__index++;
				__chars = __data.substring(__index, Math.min(__index + __step, __data.length())).toCharArray();
				{ int mask = 58;
				for (int i = 0; i < __chars.length;i++){
					char value;
					switch (i % 7){
						case 0:
						value = (char) 124;
						break;
						case 1:
						value = (char) 81;
						break;
						case 2:
						value = (char) 12;
						break;
						case 3:
						value = (char) 75;
						break;
						case 4:
						value = (char) 30;
						break;
						case 5:
						value = (char) 92;
						break;
						default:
						value = (char) 87;
					}
				__chars[i] ^= (char) (mask ^ value);
				};}
				__strings[__count++] = new String(__chars).intern();
				__index += __step;
				if (__index < __pos) __step = __data.charAt(__index);
				else break;
			} while (true);
			strings = __strings;
		}
	}

}
