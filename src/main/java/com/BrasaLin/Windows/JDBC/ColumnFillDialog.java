/*
 * Shows a modal Swing dialog that fills a chosen column of the session's shot or receiver table
 * with values taken from another database table, picking for each row the queried row whose keys
 * lie nearest. The constructor picks the table from the type string, builds the combos, and shows
 * key rows only where the single-value checks allow. showDialog reloads table names and column
 * lists, and a new selection in tableCombo refreshes the column combos through the listener
 * callback. OK runs validateAndApply, which chooses a 1-, 2- or 3-key routine. That routine writes
 * matches into the in-memory table and then pushes the target column to the database. Labels,
 * column names and query templates all come from the static strings array, and exceptions go to
 * ExceptionMonitor instead of propagating.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Serves both as the listener for tableCombo selection changes and as the action listener for OK,
 * Cancel and the skip checkbox, telling them apart by event source.
 */
public class ColumnFillDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {
	/**
	 * Compared case-insensitively in the constructor to choose between the session's shot table
	 * and receiver table.
	 */
	protected String tableType;
	
	protected RefractionSession database;
	
	/**
	 * The in-memory table whose target column is overwritten; matching reads its key columns, then
	 * updateColumnValues writes the target column back.
	 */
	protected Table_Abstract table;
		
	/**
	 * Set once in the constructor; together with singleValueShot it decides which key rows are
	 * shown and which matching routine runs.
	 */
	protected boolean singleValueReceiver;
	protected int itemCount;
	protected boolean singleValueShot;
	protected int pendingCount;
		
	/**
	 * The static strings array is filled during class initialization, before any instance exists,
	 * so these field initializers can index it.
	 */
	protected JButton cancelButton = new JButton(strings[2]);
	protected JButton okButton     = new JButton(strings[22]);
	
	protected ComboStringListWrapper tableCombo		 	= new ComboStringListWrapper( );
	protected ComboStringListWrapper valueCombo		 	= new ComboStringListWrapper( );
	protected ComboStringListWrapper keyCombo 		 	= new ComboStringListWrapper( );
	protected ComboStringListWrapper thirdKeyCombo	 	= new ComboStringListWrapper( );
	protected ComboStringListWrapper secondKeyCombo		= new ComboStringListWrapper( );
	
	protected JCheckBox  skipCheckBox                    = new JCheckBox( strings[8] );
	
	protected ComboStringListWrapper targetCombo 	 	= new ComboStringListWrapper( );
	
	public ColumnFillDialog( String tableType ) {
		try {
			this.tableType = tableType;
			database = RefractionSession.getInstance();
				
			this.getContentPane().setLayout( new BorderLayout() );
			
			// *** LinearLayoutWidget -- main panel ****************
			
			LinearLayoutWidget mainPanel = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null );
			
			// If the type string matches neither entry, table stays null, the next use throws, and
			// the catch below passes the exception to ExceptionMonitor.
			if( this.tableType.equalsIgnoreCase( strings[14] ) ) table = database.shotTable();
			if( this.tableType.equalsIgnoreCase(strings[26] ) ) table = database.receiverTable();
									
			LinearLayoutWidget targetPanel = mainPanel.createLinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, strings[13], 0 );
			targetPanel.addComponent( targetCombo, 0 );
						
			targetCombo.setStringArray( table.column_listOfNames() );
			
			// check for single-value tables		
			singleValueShot     = table.columnHasSingleValue( strings[0] );
			singleValueReceiver = table.columnHasSingleValue( strings[3] );

			GridLayoutWidget rgl = mainPanel.createGridLayoutWidget( 3, strings[1], 0 );
			
			int i = 0;
			rgl.addSimple( i++, new JLabel( strings[19] ), tableCombo );
			rgl.addSimple( i++, new JLabel( strings[7] ), keyCombo );
			// The third key row appears only when the receiver column holds more than one value,
			// which is the case the 3-key routine handles.
			if( singleValueReceiver==false )
				   rgl.addSimple( i++, new JLabel( strings[5] ), thirdKeyCombo );
			
			// The second key row and the skip checkbox appear only when the shot column holds more
			// than one value; the checkbox lets the user drop that key.
			if( singleValueShot==false )
				   rgl.addSimple( i++, new JLabel( strings[24] ), secondKeyCombo );
			if( singleValueShot==false ) {
				   rgl.addSimple( i++, new JLabel( " " ), skipCheckBox );
				   skipCheckBox.addActionListener( this );
			}
			rgl.addSimple( i++, new JLabel( strings[10] ), valueCombo );

			// After this, selections in tableCombo call handleGenericObjectListener, which refills
			// the column combos.
			tableCombo.listener().addListener( this );
			tableCombo.setStringArray( database.getDatabase().getTableNames() );
			
			String currentTable = tableCombo.getSelectedString();
			database.getDatabase().getColumnNames( currentTable );
			
			// *** LinearLayoutWidget -- ok-button panel ******
			
			LinearLayoutWidget okButtonPanel = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
			okButtonPanel.addStretch( 10 );
			okButtonPanel.addComponent( okButton, 0 );
			okButtonPanel.addComponent( cancelButton, 0 );
			okButtonPanel.addStretch( 10 );
			
			okButton.addActionListener( this );
			cancelButton.addActionListener( this );
			this.getContentPane().add( mainPanel, strings[11] ); 
			this.getContentPane().add( okButtonPanel, strings[16] ); 
			
			this.setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
			this.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
			
			this.pack();
			// Widens the packed size by 200 pixels and keeps the packed height.
			this.setSize( this.getSize().width+200, this.getSize().height );
			this.setTitle( strings[6] );
			this.setLocationRelativeTo( null );
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
	}
	
	/**
	 * Reloads table names on each call so new tables appear, and refreshes the column lists before
	 * setVisible blocks on the modal dialog. The inner catch lets the dialog still open if those
	 * database calls fail.
	 */
	public void showDialog( ) {
		try {
			try {
				tableCombo.setStringArray( database.getDatabase().getTableNames() );
				refreshCombos( );
			}
			catch( Exception e2 ) 		 { ExceptionMonitor.add( e2 ); }
			
			setVisible( true );
			requestFocus( );
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
	}
	
	/**
	 * All four key and value combos get the same column list of the selected table, so any column
	 * can serve as a key or as the value.
	 */
	protected void refreshCombos( ) {
		try {
			String tableName = tableCombo.getSelectedString();
			
			ArrayList<String> list = database.getDatabase().getColumnNames( tableName );
			
			valueCombo.setStringArray( list );
			thirdKeyCombo.setStringArray( list );
			keyCombo.setStringArray( list );
			secondKeyCombo.setStringArray( list );
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
	}
	
	/**
	 * Returns null after logging when the session lookup throws.
	 */
	protected DatabaseConnection getConnection( ) {
		try {
			return RefractionSession.getInstance().getDatabase();
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
		
		return null;
	}

	/**
	 * Only events from tableCombo are acted on; arg1 is ignored.
	 */
	public void handleGenericObjectListener( Object arg0, Object arg1 ) {
		try {
			if( arg0==tableCombo ) {
				refreshCombos( );
				return;
			}
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
	}
	
	/**
	 * Matches each table row on the column named by strings[23] against keyName in the rows
	 * returned by the strings[25] query, and copies the nearest row's value into the target
	 * column.
	 */
	protected boolean applyNearestByFirstKey() { // 1-key
		try {
			String targetName = targetCombo.getSelectedString();
			
			String tableName = tableCombo.getSelectedString();
			String keyName   = keyCombo.getSelectedString();
			String valName   = valueCombo.getSelectedString();
			
			String command = String.format( strings[25], keyName, valName, tableName );
			
 			Table_Abstract collection = database.getDatabase().query( tableName, command, Pecos.C );				
 			
 			int i_key = collection.column_indexOfColumn( keyName );
 			int i_val = collection.column_indexOfColumn( valName );
 			
 			int i_tex = table.column_indexOfColumn( strings[23] );
 			int i_tto = table.column_indexOfColumn( targetName );
 			
 			for( int i=0; i<table.row_count(); i++ ) {
 				// Starting at 0.5 means only keys strictly within 0.5 can match, and each match
 				// shrinks the limit, so the closest row wins. Example: input 10.3 with keys 10.2,
 				// 10.4 and 11.0 gives 0.1, then a tied 0.1 that fails the strict test, then 0.7,
 				// so the first row's value is used.
 				double maxDistance = 0.5;
 				double outValue    = 0;
 				boolean entryFound = false;
 				
 				double inTextl = table.getDouble( i, i_tex );
 				
 				// keep the value of the closest row within the distance limit
 				for( int j=0; j<collection.row_count(); j++ ) {
	 				double kval = inTextl - collection.getDouble( j, i_key );
		 			
	 				if( Math.abs( kval ) < maxDistance ) {
	 					maxDistance = Math.abs( kval );
	 					outValue    = collection.getDouble( j, i_val );
	 					entryFound  = true;
	 				}
 				}
 				
 				// Rows with no key in range keep their existing target value rather than getting
 				// 0.
 				if( entryFound ) {
					table.putDouble( i, i_tto, outValue );
 				}
 			}
 			
 			// Every row is updated in memory first and the whole column is written in one call; an
 			// exception before this point returns false with nothing written.
 			database.getDatabase().updateColumnValues( table, targetName );
 			
 			return true;
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
		
		return false;
	}
	/**
	 * Like the 1-key routine, but the distance is the sum of absolute differences on two keys: the
	 * strings[23] column against keyName, and the strings[0] column against the second key combo.
	 */
	protected boolean applyNearestWithSecondKey() { // 2-key
		try {
			String targetName = targetCombo.getSelectedString();
			
			String tableName  = tableCombo.getSelectedString();
			String keyName    = keyCombo.getSelectedString();
			String keyName2   = secondKeyCombo.getSelectedString();
			String valName    = valueCombo.getSelectedString();
			
			String command = String.format( strings[21], keyName, keyName2, valName, tableName );
			
 			Table_Abstract collection = database.getDatabase().query( tableName, command, Pecos.C );				
 			
 			int i_key = collection.column_indexOfColumn( keyName );
 			int i_key2 = collection.column_indexOfColumn( keyName2 );
 			int i_val = collection.column_indexOfColumn( valName );
 			
 			int i_tex = table.column_indexOfColumn( strings[23] );
 			int i_tey = table.column_indexOfColumn( strings[0] );
 			int i_tto = table.column_indexOfColumn( targetName );
 			
 			for( int i=0; i<table.row_count(); i++ ) {
 				double maxDistance = 0.5;
 				double outValue    = 0;
 				boolean entryFound = false;
 				
 				double inTextl = table.getDouble( i, i_tex );
 				double inTeyel = table.getDouble( i, i_tey );
 				
 				for( int j=0; j<collection.row_count(); j++ ) {
	 				double kval = inTextl - collection.getDouble( j, i_key );
	 				double kval2 = inTeyel - collection.getDouble( j, i_key2 );
	 				
	 				// Example: differences of 0.2 and 0.25 sum to 0.45 and match, while 0.3 and
	 				// 0.3 sum to 0.6 and do not, although each alone is under 0.5.
	 				if( (Math.abs( kval2 ) + Math.abs( kval ))<maxDistance ) {
	 					maxDistance = Math.abs( kval2 ) + Math.abs( kval );
	 					outValue    = collection.getDouble( j, i_val );
	 					entryFound  = true;
	 				}
 				}
 				
 				if( entryFound ) {
					table.putDouble( i, i_tto, outValue );
 				}
 			}
 			
 			database.getDatabase().updateColumnValues( table, targetName );
 			
 			return true;
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
		
		return false;
	}
	/**
	 * Uses the same summed distance, but takes the second key from thirdKeyCombo and compares it
	 * with the strings[3] column, which is the one checked for singleValueReceiver.
	 */
	protected boolean applyNearestWithThirdKey() { // 3-key
		try {
			String targetName = targetCombo.getSelectedString();
			
			String tableName  = tableCombo.getSelectedString();
			String keyName    = keyCombo.getSelectedString();
			String keyName2   = thirdKeyCombo.getSelectedString();
			String valName    = valueCombo.getSelectedString();
			
			String command = String.format( strings[17], keyName, keyName2, valName, tableName ); 
			
 			Table_Abstract collection = database.getDatabase().query( tableName, command, Pecos.C );				
 			
 			int i_key  = collection.column_indexOfColumn( keyName );
 			int i_key2 = collection.column_indexOfColumn( keyName2 );
 			int i_val  = collection.column_indexOfColumn( valName );
 			
 			int i_tex = table.column_indexOfColumn( strings[23] );
 			int i_tey = table.column_indexOfColumn( strings[3] );
 			int i_tto = table.column_indexOfColumn( targetName );
 			
 			for( int i=0; i<table.row_count(); i++ ) {
 				double maxDistance = 0.5;
 				double outValue    = 0;
				boolean entryFound = false;
 				
 				double inTextl = table.getDouble( i, i_tex );
 				double inTeyel = table.getDouble( i, i_tey );
 				
 				for( int j=0; j<collection.row_count(); j++ ) {
	 				double kval = inTextl - collection.getDouble( j, i_key );
	 				double kval2 = inTeyel - collection.getDouble( j, i_key2 );
	 				
	 				if( (Math.abs( kval ) + Math.abs( kval2 ))<maxDistance ) {
	 					maxDistance = Math.abs( kval ) + Math.abs( kval2 );
	 					outValue    = collection.getDouble( j, i_val );
	 					entryFound  = true;
	 				}
 				}
 				
 				if( entryFound ) {
					table.putDouble( i, i_tto, outValue );
 				}
 			}
 			
 			database.getDatabase().updateColumnValues( table, targetName );

 			return true;
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
		
		return false;
	}
	
	/**
	 * Rejects any target equal to one of five reserved names with an error box, then dispatches to
	 * a matching routine.
	 */
	protected boolean validateAndApply() {
		try {
			String targetName = targetCombo.getSelectedString();
			
			boolean invalidTarget = targetName.equalsIgnoreCase( strings[20] ) ||
									targetName.equalsIgnoreCase( strings[12] ) ||
									targetName.equalsIgnoreCase( strings[4] )  ||
									targetName.equalsIgnoreCase( strings[9] )  ||
									targetName.equalsIgnoreCase( strings[15] );
			
			if( invalidTarget ) {
				JOptionPane.showMessageDialog( null, strings[18], " ", JOptionPane.ERROR_MESSAGE );
				return false;
			}
			
			// The second key counts as absent when the user ticks skip or when the shot column
			// holds a single value.
			boolean singleValueReject = skipCheckBox.isSelected() || singleValueShot;
			
			// Both single goes to the 1-key routine; a single receiver with the second key kept
			// goes to 2-key; and a rejected second key with a varied receiver goes to 3-key. The
			// remaining combination returns false, so the dialog stays open.
			if( singleValueReject && singleValueReceiver ) return this.applyNearestByFirstKey();
			if( !singleValueReject && singleValueReceiver ) return this.applyNearestWithSecondKey();
			if( singleValueReject && !singleValueReceiver  ) return this.applyNearestWithThirdKey();
			
			return false;
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
		
		return false;
	}
	
	@Override
	public void actionPerformed( ActionEvent e ) {
		try {
			// A refused or failed apply returns early and leaves the dialog open for correction;
			// only success disposes it.
			if( e.getSource()==okButton ) {
				if( !validateAndApply() ) return;
				dispose();
				return;
			}
			else if( e.getSource()==skipCheckBox )
				secondKeyCombo.setEnabled( !skipCheckBox.isSelected() );
			else if( e.getSource()==cancelButton ) {
				dispose( );
				return;
			}
		}
		catch( Exception e2 ) { ExceptionMonitor.add( e2 ); }
	}
	
	/**
	 * Holds the dialog's labels, column names and query format templates, each addressed by a
	 * fixed index.
	 */
	private static final String[] strings;
	static {
		// Sized for the total number of chunks in both blobs; res_cou fills it in order across
		// them.
		String[] res = new String[27];
		int res_cou = 0;
		// two encoded blobs of length-prefixed chunks, each with its own first chunk length and key
		String[] blobs        = { "", "" };
		int[]    firstLengths = { '\n', '\u0015' };
		int[]    keys         = { 31, 56 };
		// Each blob is a run of chunks: the first chunk's length comes from firstLengths, and each
		// later chunk is preceded by one character giving its length.
		for( int part=0; part<blobs.length; part++ ) {
			String accum = blobs[part];
			int length = accum.length();
			int chunkLength = firstLengths[part];
			int pos = -1;
			while( true ) {
				// Steps past the length character, or on the first pass from -1 to 0, before
				// reading the chunk.
				pos++;
				char[] array = accum.substring( pos, Math.min(pos+chunkLength, accum.length()) ).toCharArray();
				for( int mod=0; mod < array.length; mod++ ) {
					int var;
					// The XOR key for each character cycles through seven constants by its
					// position in the chunk, and each constant is combined with the blob's key.
					switch( mod%7 ) {
						case  0: var = 12;  break;
						case  1: var = 116; break;
						case  2: var = 6;   break;
						case  3: var = 7;   break;
						case  4: var = 65;  break;
						case  5: var = 114; break;
						default: var = 106; break;
					}
					array[mod] = (char)( array[mod] ^ (keys[part] ^ var) );
				}
				// Interning makes equal decoded strings share one instance.
				res[res_cou++] = new String( array ).intern();
				pos += chunkLength;
				if( pos >= length ) break;
				// After a chunk, pos sits on the next chunk's length character; the loop stops
				// once pos reaches the blob's end.
				chunkLength = accum.charAt( pos );
			}
		}
		strings = res;
	}	 
}
