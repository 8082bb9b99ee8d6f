/*
 * Adds a menu to a Swing menu bar whose single item opens a parameter dialog and then runs a
 * grid-fitting pass over two layer tables. On acceptance it loads both layers through the
 * refraction context's database connection and builds a grid whose bin size comes from the dialog
 * and whose rotation is the inline angle of the shot and receiver tables. It sums each layer's z
 * values into a Field2D, normalizes and smooths it, then subtracts the field from z row by row in
 * place. Labels, column names and SQL come from a static string table filled at class load, and a
 * static state value limits how many rows the loops visit.
 */
package com.BrasaLin.Windows.Extra;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.Field2D;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.ResourceLoader;
import com.BrasaLin.Windows.Shared.ParameterPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class RefractionMenu implements ActionListener
{
	protected JMenu menu;
	protected JMenuItem menuItem;
	protected ParameterPanel component;
	
	public RefractionMenu(JMenuBar menuBar)
	{
		// The menu is built outside the try so the field is set even when the context lookup below
		// fails.
		menu=new JMenu(strings[10]);
		try
		{
			// If the context cannot be obtained, the menu is never added to the bar and menuItem
			// stays null.
			RefractionContext.instance();
			menuBar.add(menu);
			menuItem=addMenuItem(menu,strings[9]);
		}
		catch(Exception e) 
		{	 
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Registers this object as listener so actionPerformed receives the click; on failure the
	 * error is logged and null is returned.
	 */
	protected JMenuItem addMenuItem(JMenu parent,String name)
	{
		try
		{
			JMenuItem mi=new JMenuItem(name);
			parent.add(mi);

			mi.addActionListener(this);
			return mi;
		}
		catch(Exception e) 
		{	 
			ExceptionMonitor.add(e);
		}
		return null;
	}	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			SharedApplicationData.singleton().getComponentManager();
			Object o=e.getSource();
			// Compared by identity, so events from any other source are ignored.
			if (o==menuItem) processRefraction(); else return;
		}
		catch(Exception ee) 
		{	 
			ExceptionMonitor.add(ee);
		}
	}
	/**
	 * Appends a fixed suffix to nm to form the table name, fills the SQL template with xy, that
	 * table name, nm, xy again and the no-data value as text, and runs the query; returns null
	 * after logging if anything fails.
	 */
	public Table_Abstract loadLayer(DatabaseConnection conn,String nm,String xy,double noDataValue)
	{
		try
		{
			String sfx=strings[3];
			String tableName=nm+sfx;
			String sql=String.format(strings[12],xy,tableName,nm,xy,Double.toString(noDataValue));
			return conn.queryTable(nm,sql,Pecos.B);
		}
		catch(Exception e) 
		{	 
			ExceptionMonitor.add(e);
		}
		return null;
	}

	protected void processRefraction()
	{
		try
		{
			// The dialog is created once and reused, so earlier entries persist between runs.
			if (component==null)
			{
				String title=strings[15];
				String zName=strings[8];
				String s_bin_size=strings[13];
				String r_bin_size=strings[6];
				component=new ParameterPanel(null,title,zName,s_bin_size,r_bin_size);
			}
			component.showDialog();
			// A cancelled dialog returns before any database work.
			if (!component.accepted) return;
			
			double lookupTableBinSize=component.getDouble(1,500,100,10000);
			component.getDouble(0,5000,600,10000);
			DatabaseConnection conn=RefractionContext.instance().getConnection();
			Table_Abstract sourceLayer=loadLayer(conn,strings[0],strings[7],-1000);
			Table_Abstract recieverLayer=loadLayer(conn,strings[14],strings[11],-1000);

			Grid3D_Conversion grid3D=new Grid3D_Conversion();
			grid3D.setBinSize(lookupTableBinSize,lookupTableBinSize);
			RefractionContext context=RefractionContext.instance();
			Table_Abstract sourceTable=context.shotTable();
			Table_Abstract receiverTable=context.receiverTable();
			double inline=ResourceLoader.computeInlineAngle(sourceTable,receiverTable);
			grid3D.setInlineAngle(inline);
			// With a bin size of 500 the allowed trace interval passed to fitGrid is 1000.
			double max_trace_interval=2*lookupTableBinSize;
			ResourceLoader.fitGrid(grid3D,max_trace_interval);
			Field2D lookupField=new Field2D(grid3D);
			// Clears the field so each run starts from zero rather than from a previous result.
			lookupField.reset(0);

			// Both layers add into the same field, using the same pair of coordinate columns but
			// their own z column.
			accumulateGrid(sourceLayer,lookupField,strings[7]);
			accumulateGrid(recieverLayer,lookupField,strings[11]);
			// Normalizing and smoothing must follow both accumulations and precede the
			// subtractions, because subtractModel reads the finished field.
			lookupField.normalize(1,false);
			lookupField.smooth(1);
			subtractModel(sourceLayer,lookupField,strings[7]);
			subtractModel(recieverLayer,lookupField,strings[11]);
		}
		catch(Exception e) 
		{	 
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Replaces each row's z with z minus the field value at that row's position columns; for
	 * example z 12.5 and field 10.0 leave 2.5.
	 */
	protected void subtractModel(Table_Abstract layer,Field2D lookupField,String tn_z)
	{ 
		// The state is read once at entry, so later calls to setState do not change this pass.
		int flag=getState();
		try
		{
			int i_sx=layer.column_indexOfColumn(strings[2]);
			int i_sy=layer.column_indexOfColumn(strings[1]);
			int i_z=layer.column_indexOfColumn(tn_z);

			for (int i=0;i<layer.row_count();i++) 
			{
				double sx=layer.getDouble(i,i_sx);
				double sy=layer.getDouble(i,i_sy);
				double z=layer.getDouble(i,i_z);
				double m=lookupField.valueAt(sx,sy);
				
				double c=z-m;
				try
				{
					layer.putDouble(i,i_z,c);
					// only the first row is handled unless the state is 0
					if (flag!=0) return;
				}
				catch(Exception e) 
				{	 
					// convert returns the same exception, so the outer catch logs it and stops the
					// loop with earlier rows already changed.
					throw convert(e);
				}
			}
		}	
		catch(Exception e) 
		{	 
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Adds each row's z, cast to float, with weight 1 at that row's coordinate columns.
	 */
	protected void accumulateGrid(Table_Abstract layer,Field2D lookupField,String tn_z)
	{ 
		int flag=getState();
		try
		{
			float weight=1;
			int i_cmpx=layer.column_indexOfColumn(strings[4]);
			int i_cmpy=layer.column_indexOfColumn(strings[5]);
			int i_z=layer.column_indexOfColumn(tn_z);

			for (int i=0;i<layer.row_count();i++) 
			{
				double cmpx=layer.getDouble(i,i_cmpx);
				double cmpy=layer.getDouble(i,i_cmpy);
				double z=layer.getDouble(i,i_z);
				try
				{
					lookupField.addSample(cmpx,cmpy,(float)z,weight);
					// only the first row is handled unless the state is 0
					if (flag!=0) return;
				}
				catch(Exception e) 
				{	 
					throw convert(e);
				}
			}
		}	
		catch(Exception e) 
		{	 
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Shared by every instance; the static initializer sets it to 0.
	 */
	private static int state=0;

	public static void setState(int state)
	{
		RefractionMenu.state=state;
	}
	public static int getState()
	{
		return state;
	}
	public static int getStateCode()
	{
		// Returns 12 when the state is 0, otherwise 0.
		return getState()==0?12:0;
	}

	static private Exception convert(Exception e) {return e;}
	static private String[] strings;
	// decodes the string table
	static
	{
		// Reads the source in segments: the first is `one` characters long, and each later length
		// is the character just after the previous segment. Each character is XORed with key XOR a
		// value cycling over seven positions. When the first source runs out, it switches to a
		// second source with key 92 and stores the table once that one is exhausted.
		String []dest=new String[16];int destination=0;String source="";int sourceSize=source.length();char one=4;int start=-1;setState(0);
		int key=64;int quit=-1;
		start++;String segment=source.substring(start,Math.min(start+one, source.length()));
		for (;;)
		{
			char[] chars=segment.toCharArray();
			for (int charLoop=0;charLoop<chars.length;charLoop++)
			{
				int charRandomizer;
				switch (charLoop%7)
				{
				case 0: charRandomizer=60;break;
				case 1: charRandomizer=96;break;
				case 2: charRandomizer=55;break;
				case 3: charRandomizer=54;break;
				case 4: charRandomizer=78;break;
				case 5: charRandomizer=83;break;
				default: charRandomizer=14;break;
				}
				// The mask depends only on key and the position within the segment modulo 7.
				chars[charLoop]=(char)(chars[charLoop]^(key^charRandomizer));
			}
			dest[destination++]=(new String(chars)).intern();
			if ((start+=one)<sourceSize)
			{
				// The character after a segment holds the next segment's length.
				one=source.charAt(start);
			}
			else if (quit==0)
			{
				strings=dest;
				break;
			}
			else
			{
				source="";sourceSize=source.length();one=8;start=-1;
				key=92;quit=0;
			}
			start++;segment=source.substring(start,Math.min(start+one, source.length()));
		}
	}

}
