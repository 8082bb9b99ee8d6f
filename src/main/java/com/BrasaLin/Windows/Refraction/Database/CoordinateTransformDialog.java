package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.PlaneModel;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class CoordinateTransformDialog
	extends JDialog
	implements
		GenericObjectListener.Listener,
		ActionListener
{
	protected RefractionSession session;
	protected JButton           closeButton;
	protected JButton           okButton;
	
	protected ComboStringListWrapper columnCombo;
	
	protected ArrayList<JTextField> xFields;
	protected ArrayList<JTextField> yFields;
	protected ArrayList<JTextField> zFields;
	
	
	public CoordinateTransformDialog() {
		super();
		
		//Class variable initialization
		closeButton   = new JButton(strings[8]);
		okButton      = new JButton(strings[4]);
		columnCombo   = new ComboStringListWrapper();
		xFields       = new ArrayList<JTextField>();
		yFields       = new ArrayList<JTextField>();
		zFields       = new ArrayList<JTextField>();
		
		
		try {
			session = RefractionSession.getInstance();
			
			ParameterTree tree = session.getParameters().ParameterTree_get(strings[15]);
			
			//Set the layout
			getContentPane().setLayout(new BorderLayout());

			//Set the column options
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			LinearLayoutWidget columnLayout = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[24], 0);
			columnLayout.addComponent(columnCombo, 0);
			columnCombo.listener().addListener(this);
			
			//Reference points of the transformation
			GridLayoutWidget transFormGrid = layout.createGridLayoutWidget(3, 0);
			for (int i = 0; i < 3; i++) {
				String desc = strings[21] + String.valueOf(i + 1);
				
				JTextField field1 = new JTextField("");
				JTextField field2 = new JTextField("");
				JTextField field3 = new JTextField("");
				
				transFormGrid.addSimple(i, new JLabel(desc), field1, field2, field3);
				xFields.add(field1);
				yFields.add(field2);
				zFields.add(field3);
				
				field1.setText(tree.string_get(strings[22] + String.valueOf(i), ""));
				field2.setText(tree.string_get(strings[18] + String.valueOf(i), ""));
				field3.setText(tree.string_get(strings[11] + String.valueOf(i), ""));
			}

			//Set the button options
			LinearLayoutWidget hbox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			hbox.addStretch(10);
			hbox.addComponent(okButton, 0);
			hbox.addComponent(closeButton, 0);
			hbox.addStretch(10);

			okButton.addActionListener(this);
			closeButton.addActionListener(this);
			
			//Add the wrapped widgets to the content pane
			getContentPane().add(layout, strings[3]);
			getContentPane().add(hbox, strings[10]);
			
			//Set the title and geometry
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			populateColumnCombo();
			setTitle(strings[16]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	protected void populateColumnCombo() {
		try {
			ArrayList<String> columns = null;
			
			if (true && !true)
				columns = getDatabase().getColumnNames(strings[13]);
			if (!true && true)
				columns = getDatabase().getColumnNames(strings[19]);
			if (true && true)
				columns = getDatabase().commonColumns(strings[14], strings[0]);
			
			columnCombo.setEnabled(columns != null);
			
			//Remove excluded columns
			ArrayList<String> remove = new ArrayList<String>();
			remove.add(strings[23]);
			remove.add(strings[1]);
			remove.add(strings[9]);
			remove.add(strings[7]);
			remove.add(strings[27]);
			remove.add(strings[25]);
			remove.add(strings[6]);
			remove.add(strings[20]);
			remove.add(strings[17]);
			
			if (columns != null) {
				for (String string: remove) {
					if (columns.contains(string))
						columns.remove(string);
				}
				
				columnCombo.setStringArray(columns);
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	
	//******************************************************************
	//** Save Values
	//******************************************************************
	protected void saveValues() {
		try {
			
			//Save the transformation points
			ParameterTree matrixTree = session.getParameters().ParameterTree_get(strings[29]);
			for (int i = 0; i < 3; i++) {
				matrixTree.string_put(strings[28] + String.valueOf(i), xFields.get(i).getText());
				matrixTree.string_put(strings[12] + String.valueOf(i), yFields.get(i).getText());
				matrixTree.string_put(strings[2] + String.valueOf(i), zFields.get(i).getText());
			}
			
			session.saveParameters();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	//******************************************************************
	//** Apply Transform
	//******************************************************************
	protected boolean applyTransform() {
		boolean result = false;
		
		//Fit the plane through the three points
		try {
			PlaneModel plane = new PlaneModel();
			for (int i = 0; i < 3; i++) {
				double x = Double.valueOf(xFields.get(i).getText());
				double y = Double.valueOf(yFields.get(i).getText());
				double z = Double.valueOf(zFields.get(i).getText());
				plane.addPoint(x, y, z);
			}
			
			plane.solve();
			
			//Calculate the values
			String columnName = columnCombo.getSelectedString();
			for (int i = 0; i <= 1; i++) {
				Table_Abstract table = session.shotTable();
				if (i == 1)
					table = session.receiverTable();
				
				//Look up the column indices
				int xIndex     = table.column_indexOfColumn(strings[5]);
				int yIndex     = table.column_indexOfColumn(strings[26]);
				int valueIndex = table.column_indexOfColumn(columnName);
				
				for (int j = 0; j < table.row_count(); j++) {
					double x = table.getDouble(j, xIndex);
					double y = table.getDouble(j, yIndex);
					double z = plane.xCoefficient * x + plane.b * y + plane.c;
					table.putDouble(j, valueIndex, z);
				}
			}
			
			//Write the updated column of both tables
			DatabaseConnection db = session.getDatabase();
			db.updateColumnValues(session.shotTable(), columnName);
			db.updateColumnValues(session.receiverTable(), columnName);
			session.tablesChanged();
			result = true;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			
			//Restore the default cursor
			try {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			catch (Exception e2) {
				ExceptionMonitor.add(e2);
			}
		}
		
		return result;
	}
	
	
	protected DatabaseConnection getDatabase() {
		DatabaseConnection result = null;
		try {
			result = RefractionSession.getInstance().getDatabase();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return result;
	}
	
	
	/** **************************************************************
	 * Listener callback; nothing needs handling here
	 */
	@Override
	public void handleGenericObjectListener(Object event, Object source) {
	}
	

	/** **************************************************************
	 * Respond to a button press
	 * @param event The press event
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == okButton) {
				saveValues();
				if (!applyTransform()) return;
				dispose();
			}
			
			else if (event.getSource() == closeButton) {
				saveValues();
				dispose();
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	private static final String[] strings;
	static {
		String[] decoded = new String[30];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0004';
		int position = -1;
		outer: while (true) {
			int key = 19;
			position++;
			String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (mode) {
						case 0:
							decoded[count++] = value;
							if ((position += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(position);
								break;
							}
							strings = decoded;
							break outer;
						default:
							decoded[count++] = value;
							if ((position += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(position);
								continue outer;
							}
							encoded = "";
							encodedLength = "".length();
							chunkLength = '\u0002';
							position = -1;
							break;
						}
						key = 82;
						position++;
						chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
						mode = 0;
						break;
					}
					int mask;
					switch (index % 7) {
					case 0:
						mask = 69;
						break;
					case 1:
						mask = 83;
						break;
					case 2:
						mask = 107;
						break;
					case 3:
						mask = 3;
						break;
					case 4:
						mask = 3;
						break;
					case 5:
						mask = 110;
						break;
					default:
						mask = 93;
						break;
					}
					chars[index] = (char)(chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
}
