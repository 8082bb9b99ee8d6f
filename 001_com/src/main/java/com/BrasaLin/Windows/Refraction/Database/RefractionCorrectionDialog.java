package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.PlaneFit;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RefractionCorrectionDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
	protected RefractionContext project;

	protected JButton cancelButton = new JButton(names[1]);
	protected JButton okButton = new JButton(names[15]);
	
	protected ComboStringListWrapper stringListCombo = new ComboStringListWrapper();

	protected ArrayList<JTextField> xFields = new ArrayList<JTextField>();
	protected ArrayList<JTextField> yFields = new ArrayList<JTextField>();
	protected ArrayList<JTextField> zFields = new ArrayList<JTextField>();

	public RefractionCorrectionDialog()
	{
		super();
		
		try
		{
			// Find and setup project
			project=RefractionContext.getInstance();

			// Get saved settings from the project
			ParameterTree t=project.parameters().
				ParameterTree_get(names[27]);
			
			// Setup gui
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget outsideWidget=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,
				3,null);
	
			// Correction table name
			LinearLayoutWidget tableLayout=outsideWidget.createLinearLayoutWidget(
				LinearLayoutWidget.Direction.Vertical,3,names[9],0);
			tableLayout.addComponent(stringListCombo,0);
			stringListCombo.listener().addListener(this);
			
			// Planes points
			GridLayoutWidget plane=outsideWidget.createGridLayoutWidget(3,0);

			for(int index=0;index<3;++index)
			{
				// Defaults values for:
				// x, y and z
				String string_x="";
				String string_y="";
				String string_z="";

				// Column labels
				String text=names[8]+String.valueOf(index+1);

				// Setup input fields
				JTextField textField_x=new JTextField(string_x);
				JTextField textField_y=new JTextField(string_y);
				JTextField textField_z=new JTextField(string_z);

				try
				{
					plane.addSimple(index,new JLabel(text),textField_x,textField_y,textField_z);
					
					// Add fields to lists
					xFields.add(textField_x);
					yFields.add(textField_y);
					zFields.add(textField_z);

					// Set default values for fields
					textField_x.setText(t.string_get(names[20]+String.valueOf(index),""));
					textField_y.setText(t.string_get(names[5]+String.valueOf(index),""));
					textField_z.setText(t.string_get(names[22]+String.valueOf(index),""));
				}
				catch(final Exception e)
				{
					throw e;
				}
			}
			
			// Setup OK and Cancel buttons
			LinearLayoutWidget buttonWidget=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			buttonWidget.addStretch(10);
			buttonWidget.addComponent(okButton,0);
			buttonWidget.addComponent(cancelButton,0);
			buttonWidget.addStretch(10);

			// Listen for button clicks
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			// Fill container
			getContentPane().add(outsideWidget,names[21]);
			getContentPane().add(buttonWidget,names[7]);

			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

			pack();

			// Setup datasets
			populateComboBox();
			
			setTitle(names[23]);

			setLocationRelativeTo(null);

			setVisible(true);
			requestFocus();
		}
		catch(final Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected void populateComboBox()
	{
		try
		{
			// Select which table lists are queried
			boolean isStaticTables=true;
			boolean isRangeOfRangeStatics=true;
			
			ArrayList<String> dataList=null;
			
			if(isRangeOfRangeStatics&&!isStaticTables)
				dataList=getDatabase().tableNames(names[10]);
			
			if(!isRangeOfRangeStatics&&isStaticTables)	
				dataList=getDatabase().tableNames(names[25]);
			
			if(isRangeOfRangeStatics&&isStaticTables)
				dataList=getDatabase().tableNamesMatching(names[26],names[16]);
			
			stringListCombo.setEnabled(dataList!=null);
			
			// Table names to remove from possible correction tables
			ArrayList<String> excludedTables=new ArrayList<String>();
			excludedTables.add(names[17]);
			excludedTables.add(names[19]);
			excludedTables.add(names[12]);
			excludedTables.add(names[6]);
			excludedTables.add(names[2]);
			excludedTables.add(names[11]);
			excludedTables.add(names[4]);
			excludedTables.add(names[18]);
			excludedTables.add(names[0]);
			
			if(dataList!=null)
			{
				for(String table : excludedTables)
					if(dataList.contains(table))
						dataList.remove(table);
				
				// Update slot selections
				stringListCombo.setStringArray(dataList);
			}
		}
		catch(final Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void saveFields()
	{
		try
		{
			// Get saved settings from the project
			ParameterTree t=project.parameters().
				ParameterTree_get(names[13]);
			
			// Store field values
			for(int i=0;i<3;i++)
			{
				try
				{
					t.string_put(names[24]+String.valueOf(i),xFields.get(i).getText());
					t.string_put(names[29]+String.valueOf(i),yFields.get(i).getText());
					t.string_put(names[28]+String.valueOf(i),zFields.get(i).getText());
				}
				catch(final Exception e)
				{
					throw e;
				}
			}

			project.saveParameters();
		}
		catch(final Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected boolean applyCorrection()
	{
		try
		{
			// Make plane object from fields
			double x;
			double y;
			double z;

			PlaneFit plane=new PlaneFit();
			
			for(int i=0;i<3;++i)
			{
				try
				{
					x=Double.valueOf(xFields.get(i).getText());
					y=Double.valueOf(yFields.get(i).getText());
					z=Double.valueOf(zFields.get(i).getText());
	
					plane.addPoint(x,y,z);
				}
				catch(final Exception e)
				{
					throw e;
				}
			}
			
			plane.fit();
			
			// Get selected correction table name
			String table_name=stringListCombo.getSelectedString();
			
			for(int table_number=0;table_number<=1;++table_number)
			{
				Table_Abstract table=project.shotTable();

				if(table_number==1)
					table=project.receiverTable();
				
				// Find coordinates
				int column_x=table.column_indexOfColumn(names[14]);
				int column_y=table.column_indexOfColumn(names[3]);
				
				// Find correction column
				int column_correction=table.column_indexOfColumn(table_name);
	
				double xx=0;
				double yy=0;
				
				double dz=0;
	
				for(int row=0;row<table.row_count();++row)
				{
					xx=table.getDouble(row,column_x);
					yy=table.getDouble(row,column_y);
					
					dz=plane.coefficientA*xx+plane.b*yy+plane.c;
	
					try
					{
						table.putDouble(row,column_correction,dz);
					}
					catch(final Exception e)
					{
						throw e;
					}
				}
			}
			
			// Add correction slot to statics tables
			DatabaseConnection database=project.database();

			database.addCorrectionSlot(project.shotTable(),table_name);
			database.addCorrectionSlot(project.receiverTable(),table_name);
			
			// Update views
			project.updateViews();
		}
		catch(final Exception e)
		{
			ExceptionMonitor.add(e);
			
			try
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			catch(final Exception e1)
			{
				ExceptionMonitor.add(e1);
			}

			return false;
		}

		return true;
	}
	
	protected DatabaseConnection getDatabase()
	{
		try
		{
			DatabaseConnection c=RefractionContext.getInstance().database();
		
			return c;
		}
		catch(final Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		return null;
	}

	public void handleGenericObjectListener(Object sender, Object data)
	{
		
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource()==okButton)
			{
				saveFields();
				
				if(applyCorrection())
					dispose();
			}
			else if(e.getSource()==cancelButton)
			{
				saveFields();
				dispose();
			}
		}
		catch(final Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	static private final String[] names;
	static {
		// Decode the string table: length-prefixed parts of two encoded strings
		String[] names_=new String[30];
		int namesIndex=0;
		String serialized="";
		int serializedLength="".length();
		char serializedNameLength='\n';
		int serializedIndex=-1;
		int key=41;
		boolean lastPart=false;
		
		while(true)
		{
			++serializedIndex;
			char[] chars=serialized.substring(serializedIndex,Math.min(serializedIndex+serializedNameLength, serialized.length())).toCharArray();

			for(int i=0;i<chars.length;i++)
			{
				int mask;
				switch(i%7)
				{
					case 0:
						mask=112;
						break;
					case 1:
						mask=93;
						break;
					case 2:
						mask=80;
						break;
					case 3:
						mask=95;
						break;
					case 4:
						mask=44;
						break;
					case 5:
						mask=37;
						break;
					default:
						mask=91;
						break;
				}
				chars[i]=(char)(chars[i]^(key^mask));
			}

			names_[namesIndex++]=new String(chars).intern();
			serializedIndex+=serializedNameLength;

			if(serializedIndex<serializedLength)
			{
				serializedNameLength=serialized.charAt(serializedIndex);
				continue;
			}

			if(lastPart)
				break;

			// Continue with the second encoded string
			serialized="";
			serializedLength="".length();
			serializedNameLength='\u0002';
			serializedIndex=-1;
			key=126;
			lastPart=true;
		}
		
		names=names_;
	}
}
