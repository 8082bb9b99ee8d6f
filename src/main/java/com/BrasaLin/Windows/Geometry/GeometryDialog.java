/*
 * A modal dialog that collects a path prefix and two file paths, checks them, and on OK writes
 * them into a new GeometryLoader run that is saved and initialized. The path chooser and both
 * FileRow instances send every change through GenericObjectListener to
 * handleGenericObjectListener, which calls refreshState. refreshState keeps OK disabled and shows
 * a red message until the prefix and both files pass their checks. Because the dialog is modal, a
 * caller opens it with showDialog and reads accepted and resultKey after that call returns. All
 * visible text comes from the static strings table built when the class loads.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.Geometry.SettingsStore;
import com.BrasaLin.Windows.Refraction.ProjectPathChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class GeometryDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

	/**
	 * A widget to choose the path prefix used by the geometry run.
	 */
    protected ProjectPathChooser refractionModel;
    
    protected JButton okButton;
    protected JButton cancelButton;
	protected FileRow firstRow;
	protected FileRow secondRow;
    protected JLabel statusLabel;
    
    /**
     * Set to true when the dialog is accepted.
     */
    public boolean accepted;
    
    /**
     * The path prefix chosen when the dialog was accepted.
     */
    public String resultKey;
    
    /**
     * Passing true to the JDialog constructor makes the dialog modal, with its title taken from
     * strings[13]. Any exception during layout goes to ExceptionMonitor, which can leave the
     * dialog only partly built.
     */
    public GeometryDialog(Frame parent) {
        super(parent, strings[13], true);
        refractionModel = new ProjectPathChooser(3, ProjectPathChooser.PathScope.Geometry);
        statusLabel = new JLabel(strings[9], JLabel.CENTER);
        accepted = false;
        
        try {
        	LinearLayoutWidget vert = LinearLayoutWidget.vert(0, null);
        	{
        		vert.addComponent(refractionModel, 0);
        		refractionModel.scope = ProjectPathChooser.PathScope.Geometry;
        		// Registering this dialog makes every prefix change re-run refreshState.
        		refractionModel.getListener().addListener(this);
        	}
        	// The grid has three columns, one for each widget a FileRow places: label, path field
        	// and browse button.
        	GridLayoutWidget grid = vert.createGridLayoutWidget(3, strings[1], 0);
        	{
        		{String[] t1 = strings;
        		// Both rows get this dialog as owner, so typing in either field triggers
        		// refreshState.
        		firstRow = new FileRow(grid, 0, t1[7], this);
        		secondRow = new FileRow(grid, 1, t1[5], this);
        		}
        	}
        	LinearLayoutWidget buttons = vert.createHorizontal(0, null, 0);
        	{
        		{String[] t1 = strings;
        		okButton = buttons.createButton(t1[3], this, 0);
        		cancelButton = buttons.createButton(t1[0], this, 0);
        		buttons.addComponent(statusLabel, 10);
        		}
        	}
            
            getContentPane().setLayout(new BorderLayout());
            // BorderLayout accepts only its region names as constraints, so strings[11] must hold
            // one of them or add throws.
            getContentPane().add(vert, strings[11]);
            // Closing through the window frame only hides the dialog and leaves accepted
            // unchanged; only the two buttons set it.
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            pack();
            // The packed width is widened by 200 pixels so the path fields have room for long
            // paths.
            setSize(getSize().width + 200, getSize().height);
            setLocationRelativeTo(null);
        } catch (Exception ex) {
        	ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * The method starts from the failing state (red text, OK disabled) and only re-enables OK if
     * every check passes. The checks run in order, so the message names the first failing input.
     * For example, with a valid prefix but a missing first file, the label shows strings[2] and
     * the second file is never checked.
     */
    protected void refreshState() {
    	try {
	        statusLabel.setForeground(Color.red);
	        okButton.setEnabled(false);
	        
	        if (!refractionModel.isPathValid()) {statusLabel.setText(strings[4]); return;}
	        if (!firstRow.isFileValid()) {statusLabel.setText(strings[2]); return;}
	        if (!secondRow.isFileValid()) {statusLabel.setText(strings[12]); return;}
	        
	        statusLabel.setText(strings[8]);
	        statusLabel.setForeground(Color.blue);
	        okButton.setEnabled(true);
    	} catch (Exception ex) {
    		ExceptionMonitor.add(ex);
    	}
    }
    
    /**
     * refreshState has to run before setVisible, because setVisible blocks on a modal dialog until
     * it is disposed or hidden.
     */
    public void showDialog() {
    	try {
	        refreshState();
	        setVisible(true);
	        requestFocus();
    	} catch (Exception ex) {
    		ExceptionMonitor.add(ex);
    	}
    }
    
    /**
     * The sender and message are ignored; any notification triggers a full re-check of all three
     * inputs.
     */
    @Override
    public void handleGenericObjectListener(Object sender, Object message) {
    	try {
    		refreshState();
    	} catch (Exception ex) {
    		ExceptionMonitor.add(ex);
    	}
    }
    
	/**
	 * This is not an interface override; it re-runs the same validation as the other callbacks.
	 */
	public void onItemChanged(ItemEvent arg0) {
    	try {
    		refreshState();
    	} catch (Exception ex) {
    		ExceptionMonitor.add(ex);
    	}
	}
    
    /**
     * resultKey is assigned before the loader is built, so it keeps the prefix even if a later
     * step throws. The steps run in this order: stamp the parameters, set both paths, update the
     * ASCII files, save, save the ASCII files, initialize. A failure at any step is logged and not
     * rethrown, so actionPerformed still marks the dialog accepted.
     */
    protected void execute() {
    	try {
    		resultKey = refractionModel.getPathPrefix();
        	GeometryLoader run = new GeometryLoader(resultKey);
        	{
        		// The run parameters record the application version and the current time as text
        		// from Date.toString.
        		run.getParameters().string_put(strings[10], Pecos.VERSION);
        		run.getParameters().string_put(strings[6], new Date().toString());
        		// Both paths are read straight from the text fields as typed, with no trimming.
        		run.setPath(SettingsStore.firstConstant, firstRow.pathField.getText());
        		run.setPath(SettingsStore.secondConstant, secondRow.pathField.getText());
        		
        		run.getAsciiFile(SettingsStore.firstConstant).update();
        		run.getAsciiFile(SettingsStore.secondConstant).refresh();
        	}
        	run.save();
        	run.saveAsciiFiles();
        	run.initialize();
    	} catch (Exception ex) {
    		ExceptionMonitor.add(ex);
    	}
    }

    /**
     * Only the OK and Cancel buttons register this listener. refreshState runs first for either
     * one. OK runs execute before setting accepted and disposing, so a caller sees accepted only
     * after the run has been attempted.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
    	try {
    		refreshState();
	        if (e.getSource() == okButton) {
	            execute();
	            accepted = true;
	            dispose();
	        } else if (e.getSource() == cancelButton) {
	            accepted = false;
	            dispose();
	        }
    	} catch (Exception ex) {
    		ExceptionMonitor.add(ex);
    	}
	}
    
    /**
     * A wrapper class to place a label, file path text box, and browse 
     * button on a row of a dialog window.
     */
    protected class FileRow implements DocumentListener, ActionListener {
    	
    	/**
    	 * Notifies the owner of every change to the file path.
    	 */
    	protected GenericObjectListener listener = new GenericObjectListener();
    	
    	public JTextField pathField;
    	public JLabel label;
    	public JButton browseButton;
    	/**
    	 * When false, updateBackground keeps the field white whether or not the file exists.
    	 */
    	public boolean checkEnabled;
    	
        /**
         * A light red tint marks a path that does not name an existing file.
         */
        protected Color invalidColor = new Color(255, 200, 200);
    	
        /**
         * Initialize this GUI component.
         * @param grid The grid on which to add these widgets.
         * @param row The row index on which to create these widgets.
         * @param labelText The text that describes the object represented by the file.
         * @param owner The object that will act on changes to any one of the
         * 	file paths in this dialog window. 
         */
        public FileRow(GridLayoutWidget grid, int row, String labelText, GenericObjectListener.Listener owner) {
        	try {
        		this.pathField = new JTextField();
        		this.label = new JLabel();
		        this.browseButton = new JButton(blankText);
		        this.checkEnabled = true;
		    	
	            label.setText(labelText);
	            grid.addSimple(row, 
	            		label, pathField, browseButton,
	            		0, 10, 0);
	            // Listeners are attached only after the widgets are placed in the grid, so the
	            // document and button callbacks run against a built row.
	            pathField.getDocument().addDocumentListener(this);
	            browseButton.addActionListener(this);
	            listener.addListener(owner);
	            
	            updateBackground();
        	} catch (Exception ex) {
        		ExceptionMonitor.add(ex);
        	}
        }
        
        public GenericObjectListener getListener() {return listener;}
        
        /**
         * Any exception from the file check counts as invalid, so refreshState keeps OK disabled
         * instead of failing.
         */
        public boolean isFileValid() {
        	try {
        		return Tools_FileSystem.exists_file(pathField.getText());
        	} catch (Exception ex) {
        		ExceptionMonitor.add(ex);
        		return false;
        	}
        }
        
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				if (e.getSource() == browseButton) {
		            // let the user pick a file
		            String path = Tools_Chooser.getFileName();
		            try 
		            {
		                if (path != null) pathField.setText(path);
		            } catch (Exception ex) {
		        		ExceptionMonitor.add(ex);
		        	}
				}
			} catch (Exception ex) {
        		ExceptionMonitor.add(ex);
        	}
		}
		
		/**
		 * The field turns red only when checking is enabled and the file check fails; every other
		 * case is white.
		 */
		protected void updateBackground() {
			try {
				if (!checkEnabled) pathField.setBackground(Color.white);
				else if (!isFileValid()) pathField.setBackground(invalidColor);
				else pathField.setBackground(Color.white);
			} catch (Exception ex) {
        		ExceptionMonitor.add(ex);
        	}
		}
		
		@Override
		public void insertUpdate(DocumentEvent e) {
			try {
				updateBackground();
				listener.broadcast(this, null);
			} catch (Exception ex) {
        		ExceptionMonitor.add(ex);
        	}
		}
		@Override
		public void removeUpdate(DocumentEvent e) {
			try {
				updateBackground();
				listener.broadcast(this, null);
			} catch (Exception ex) {
        		ExceptionMonitor.add(ex);
        	}
		}
		@Override
		public void changedUpdate(DocumentEvent e) {
			try {
				updateBackground();
				listener.broadcast(this, null);
			} catch (Exception ex) {
        		ExceptionMonitor.add(ex);
        	}
		}
		
		/**
		 * This is the browse button caption, built at class load by XOR-ing each character with 5
		 * and with a value that cycles every seven positions.
		 */
		private static final String blankText;
		static {
			String z = "";
			char[] x = z.toCharArray();
	    	int length = x.length;
	    	int key2 = 5;
	    	for (int i2 = 0; i2 < length; i2 += 1)
	    		x[i2] = (char) (x[i2]^(key2^(
	    				i2%7==0?81:i2%7==1?111:i2%7==2?98:i2%7==3?120:i2%7==4?24:i2%7==5?119:3)));
	    	z = new String(x).intern();
	    	blankText = z;
		}
	}

	/**
	 * This holds 14 texts built at class load. Each segment is read from the current source at its
	 * current length and XOR-ed with the key and a seven-step cycle. The character right after a
	 * segment gives the next segment's length. For example, with step 6 starting at index 0,
	 * characters 0 to 5 form a segment, index 6 holds the next length, and the next segment starts
	 * at index 7. When the first source runs out, reading moves to a second source with length 28
	 * and key 44.
	 */
	private static final String[] strings;
	static {
		String[] k = new String[14];
		int number = 0;
		String y = "";
		int length = y.length();
		char numberStep = 6;
		int key = 112;
		boolean lastPart = false;
		int i = -1;
		while (true) {
			i += 1;
			char[] chars = y.substring(i, Math.min(i + numberStep, y.length())).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] = (char) (chars[j] ^ (key ^ (j%7==0?124:j%7==1?117:j%7==2?89:j%7==3?43:j%7==4?42:j%7==5?56:120)));
			}
			k[number++] = new String(chars).intern();
			i += numberStep;
			if (i < length) {
				numberStep = y.charAt(i);
			} else if (!lastPart) {
				// the second encoded block is decoded with its own key
				y = "";
				length = y.length();
				numberStep = 28;
				key = 44;
				i = -1;
				lastPart = true;
			} else {
				break;
			}
		}
		strings = k;
	}
}
