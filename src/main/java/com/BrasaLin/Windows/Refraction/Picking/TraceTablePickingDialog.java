package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableColumnScanner;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.ScanOptionsWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog with options for scanning a trace table column <p>
 */
@SuppressWarnings("serial")
public class TraceTablePickingDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor
{

	/**
	 * One filter row on dialog
	 */
	protected class FilterRow
	{
	  		public JCheckBox      enabledCheckBox		= new JCheckBox(rowStrings[4]);
	  		public JComboBox<String>        typeCombo				= new JComboBox<String>();
	  		public ComboStringListWrapper columnCombo 			= new ComboStringListWrapper();
	  		public JTextField     lowerField			= new JTextField("");
	  		public JTextField     upperField			= new JTextField(rowStrings[3]);

	  		private static final String[] rowStrings;
	  		static
	  		{
	  			String[] decoded = new String[8];
	  			int count = 0;
	  			String encoded = "";
	  			int length = "".length();
	  			char chunkLength = '\u0004';
	  			int pos = -1;
	  			outer: while (true)
	  			{
	  				int key = 71;
	  				pos++;
	  				String chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
	  				int mode = -1;
	  				while (true)
	  				{
	  					char[] chars = chunk.toCharArray();
	  					for (int i = 0; i < chars.length; i++)
	  					{
	  						int mask;
	  						switch (i % 7)
	  						{
	  						case 0:
	  							mask = 22;
	  							break;
	  						case 1:
	  							mask = 56;
	  							break;
	  						case 2:
	  							mask = 98;
	  							break;
	  						case 3:
	  							mask = 44;
	  							break;
	  						case 4:
	  							mask = 79;
	  							break;
	  						case 5:
	  							mask = 67;
	  							break;
	  						default:
	  							mask = 85;
	  							break;
	  						}
	  						chars[i] = (char) (chars[i] ^ (key ^ mask));
	  					}
	  					String string = new String(chars).intern();
	  					switch (mode)
	  					{
	  					case 0:
	  						decoded[count++] = string;
	  						if ((pos += chunkLength) < length)
	  						{
	  							chunkLength = encoded.charAt(pos);
	  							break;
	  						}
	  						rowStrings = decoded;
	  						break outer;
	  					default:
	  						decoded[count++] = string;
	  						if ((pos += chunkLength) < length)
	  						{
	  							chunkLength = encoded.charAt(pos);
	  							continue outer;
	  						}
	  						encoded = "";
	  						length = "".length();
	  						chunkLength = '\b';
	  						pos = -1;
	  						break;
	  					}
	  					// following chunks use the second key
	  					key = 109;
	  					pos++;
	  					chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
	  					mode = 0;
	  				}
	  			}
	  		}

	  		public FilterRow()
	  		{
	  			typeCombo.addItem(rowStrings[0]);
	  			typeCombo.addItem(rowStrings[6]);
	  			typeCombo.addItem(rowStrings[2]);

	  			typeCombo.setSelectedIndex(0);
	  		}

	  		public double getLower()
	  		{
	  			return Tools_Widget.extractDouble( lowerField, 0.0, -1.0E+30, 1.0E+30);
	  		}
	  		public double getUpper()
	  		{
	  			return Tools_Widget.extractDouble( upperField, 0.0, -1.0E+30, 1.0E+30  );
	  		}
	  		public String getColumn()
	  		{
	  			try
	  			{
  					return columnCombo.getSelectedString();
	  			}
	  			catch( Exception e )
	  			{
	  				ExceptionMonitor.add(e);
	  			}

	  			return null;
	  		}
	  		public String getType()
	  		{
	  			if( typeCombo.getSelectedIndex() == 0 )
	  			{
	  				return rowStrings[5];
	  			}
	  			else if( typeCombo.getSelectedIndex() == 1 )
	  			{
	  				return rowStrings[1];
	  			}
	  			else
	  			{
	  				return rowStrings[7];
	  			}
	  		}
	}


	  protected ArrayList<FilterRow>                   rows                    = new ArrayList<FilterRow>();

	  protected JButton                                   runButton               = new JButton(strings[5]);
	  protected JButton                                   cancelButton            = new JButton(strings[33]);

	  protected JRadioButton                           allColumnsRadio         = new JRadioButton(strings[13]);
	  protected JRadioButton                           filteredColumnsRadio    = new JRadioButton(strings[11]);
	  protected ButtonGroup                        radioGroup              = new ButtonGroup();

	  protected ComboStringListWrapper             columnCombo             = new ComboStringListWrapper();
	  protected ScanOptionsWidget                     optionPanel             = new ScanOptionsWidget();
	  protected JCheckBox 					  checkBox = new JCheckBox(strings[35]);
	  protected JTextField					minValueField			= new JTextField("");
	  protected JTextField					maxValueField			= new JTextField(strings[30]);

	  protected JProgressBar                       progressBar             = new JProgressBar();

	  public    boolean                                    completed               = false;

	  protected boolean advanced = false;

	  public TraceTablePickingDialog(boolean advanced)
	  {
		  RefractionSession[] session=  PickingSession.getSessions();

	    try
	    {
	    	this.advanced = advanced;
	        this.getContentPane().setLayout( new BorderLayout() );

	        LinearLayoutWidget vlayout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null );
	        GridLayoutWidget layout2 = vlayout.createGridLayoutWidget( 3, strings[32], 0);
	        layout2.addSimple(0, new JLabel(strings[21]), columnCombo );

	    	columnCombo.setPreferredSelected( strings[14] );

	    	if( advanced == false )
	    	{
		        LinearLayoutWidget vlayout2 = vlayout.createVertical( 3, strings[0], 0);
		        radioGroup.add( filteredColumnsRadio );
		        radioGroup.add( allColumnsRadio );
		        filteredColumnsRadio.addActionListener(this);
		        allColumnsRadio.addActionListener(this);
		        vlayout2.addComponent( filteredColumnsRadio , 0);
		        vlayout2.addComponent( allColumnsRadio , 0);
		        filteredColumnsRadio.setSelected(true);
	    	}

	    	if( advanced == true )
	    	{
	    		 layout2 = vlayout.createGridLayoutWidget( 3, strings[25], 0);
	  	        layout2.addSimple(0, new JLabel(strings[4]), minValueField );
	  	        layout2.addSimple(1, new JLabel(strings[6]), maxValueField );
	    	}

	    	layout:
	    	{
	    	if( advanced == false)
	    	{
	    		LinearLayoutWidget vl = vlayout.createVertical( 3, strings[26], 0 ) ;

	    		vl.addComponent(checkBox, 0);

		        vlayout.addComponent( optionPanel, 0);

		        layout2 = vlayout.createGridLayoutWidget( 2, strings[7], 0) ;


		        int row = 0;

		        JLabel label2 = new JLabel(strings[8]);
		        label2.setForeground(Color.blue);
		        layout2.addComponent( label2, row++ , 0 , 1.0, 1.0, 1, 5);

		        layout2.addComponent( new JLabel(strings[20]), row , 0 , 1, 1);
		        layout2.addComponent( new JLabel(strings[2]), row , 1 , 1, 1);
		        layout2.addComponent( new JLabel(strings[9]), row , 2 , 1, 21);
		        layout2.addComponent( new JLabel(strings[23]), row , 3 , 1, 1);
		        layout2.addComponent( new JLabel(strings[1]), row++ , 4 , 1, 1);

		        for( int i = 0; i < 4; ++i )
		        {
		            FilterRow row2 = new FilterRow();
		            layout2.addComponent(row2.enabledCheckBox, row, 0, 1, 1);
		            layout2.addComponent(row2.typeCombo, row, 1, 1, 1);
		            layout2.addComponent(row2.columnCombo, row, 2, 1, 21);
		            layout2.addComponent(row2.lowerField, row , 3 , 1, 1);
		            layout2.addComponent(row2.upperField, row++ , 4 , 1, 1);

		            row2.typeCombo.addItemListener(this);
		            rows.add(row2);
		            if(session==null)break layout;
		        }

	    	}

	        progressBar.setMaximum(1 * 1000 );

	        vlayout.addComponent(progressBar, 0);
	        vlayout.addStretch(10);
	    	}

	        LinearLayoutWidget hlayout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
	        hlayout.addComponent(runButton, 0);
	        hlayout.addComponent(cancelButton, 0);
	        runButton.addActionListener(this);
	        cancelButton.addActionListener(this);

	        hlayout.addStretch(10);

	        this.getContentPane().add(vlayout, strings[29] );
	        this.getContentPane().add(hlayout, strings[27] );

	        this.setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
	        this.setDefaultCloseOperation( JDialog.HIDE_ON_CLOSE );
	        this.pack();
	        this.setSize( this.getSize().width + 300 , this.getSize().height );
	        this.setTitle(strings[17] );

	        this.setLocationRelativeTo(null);
	    }
	    catch( Exception e )
	    {
	      ExceptionMonitor.add( e );
	    }
	  }

	  @Override
	public void setPercentDone( double percent )
	  {
	    try
	    {
	      percent = Math.max( percent , 0.0 );
	      percent = Math.min( percent , 99.99 );
	      progressBar.setValue( (int)( percent * 10.0 ) );
	      progressBar.paintImmediately(0, 0, 500, 30);
	    }
	    catch( Exception e )
	    {
	      ExceptionMonitor.add( e );
	    }
	  }

	public void setMessage( String message )
	  {
	  }

	  /**
	   * Get database
	   * @return Database
	   */
	  protected DatabaseConnection getDatabase()
	  {
		  DatabaseConnection db = null;

	    try
	    {
	    	db = RefractionSession.getInstance().getDatabase();
	    }
	    catch( Exception e )
	    {
	      ExceptionMonitor.add( e );
	    }

	    return db;
	  }

	  /**
	   * Fill each row's column combo box according to the row's selected type
	   */
	  protected void refreshRowColumns()
	  {
		  RefractionSession[] session=  PickingSession.getSessions();
	    try
	    {
	    	ArrayList<String> columnsAll = getDatabase().getColumnNames(strings[37]);
	    	ArrayList<String> columnsFiltered = getDatabase().getColumnNames(strings[15]);


	    	ArrayList<String> firstOption = new ArrayList<String>();
	    	firstOption.add(strings[19]);

	      for( FilterRow row : rows )
	      {
	    	  if(session==null)break;
	          if( row.typeCombo.getSelectedIndex() == 0 ) //filtered
	          row.columnCombo.setStringArray(columnsFiltered);

	          else if( row.typeCombo.getSelectedIndex() == 1) //all column
	          row.columnCombo.setStringArray(columnsAll);

	          else
	          row.columnCombo.setStringArray(firstOption);

	      }
	    }
	    catch( Exception e )
	    {
	      ExceptionMonitor.add( e );
	    }
	  }

	  @Override
	public void itemStateChanged( ItemEvent arg0 )
	  {
	    try
	    {
	      refreshRowColumns();
	    }
	    catch( Exception e )
	    {
	      ExceptionMonitor.add( e );
	    }
	  }

	  /**
	   * Load columns when 'filtered' vs 'all' columns changes
	   */
	  protected void loadColumns()
	  {
		  try
		    {
			  ITraceTable tracetable = RefractionSession.getInstance().getProject().traceTable();

			  ArrayList<String> colList = null;

			  if( this.filteredColumnsRadio.isSelected() )
				  colList = tracetable.columns( strings[12] );
				else
				  colList = tracetable.columns();

			  columnCombo.setStringArray(colList);

		    }
		    catch( Exception e )
		    {
		      ExceptionMonitor.add( e );
		    }
	  }

	  /**
	   * Show this dialog
	   */
	  public void showDialog()
	  {
	    try
	    {
	      completed = false;

	      loadColumns();


	      optionPanel.reset();
	      this.refreshRowColumns();

	      progressBar.setValue(0);

	      this.setVisible(true);

	      this.requestFocus();
	    }
	    catch( Exception e )
	    {
	      ExceptionMonitor.add( e );
	    }
	  }

	  protected boolean isAcceptable()
	  {
	    return true;
	  }

	  @Override
	public void actionPerformed( ActionEvent arg0 )
	  {
		  RefractionSession[] session=  PickingSession.getSessions();
	    try
	    {
	      if( arg0.getSource() == allColumnsRadio || arg0.getSource() == filteredColumnsRadio )
	        loadColumns();
	      else if( arg0.getSource() == runButton )
	      {
	    	  ITraceTable tracetable = RefractionSession.getInstance().getProject().traceTable();

	        String columnName = this.columnCombo.getSelectedString();
	        boolean x = false;
	        x = x || columnName.equalsIgnoreCase( strings[24] );
	        x = x || columnName.equalsIgnoreCase( strings[31] );
	        x = x || columnName.equalsIgnoreCase( strings[10] );
	        x = x || columnName.equalsIgnoreCase( strings[16] );
	        x = x || columnName.equalsIgnoreCase( strings[18] );
	        x = x || columnName.equalsIgnoreCase( strings[3] );

	        if( x )
	        {
	          JOptionPane.showMessageDialog( null, strings[22], strings[36], JOptionPane.ERROR_MESSAGE  );
	          return;
	        }

	        int n;
	        n = JOptionPane.showConfirmDialog(this, strings[28] + columnName + "", strings[34], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null );
	        switch( n )
	        {
	        case JOptionPane.OK_OPTION:
	          break;
	        case JOptionPane.CANCEL_OPTION:
	          return;
	        default:
	          return;
	        }


	        this.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

	        TraceTableColumnScanner options = new TraceTableColumnScanner();


	        options.nullValue = -9999.0f;


	        options.columnIndex = tracetable.column_indexOfColumn(columnName);
	        options.advanced = advanced;
	        options.minValue = Tools_Widget.extractDouble(minValueField, 0.0, 0.0, 40000.0);
	        options.maxValue = Tools_Widget.extractDouble(maxValueField, 20000.0, 0.0, 40000.0);
	        options.primarySetting = optionPanel.getPrimarySetting();
	        options.secondarySetting = optionPanel.getSecondarySetting();
	        options.tertiarySetting = optionPanel.getTertiarySetting();
	        options.checkBoxSelected = checkBox.isSelected();

	        for( FilterRow row : rows )
	        {
	        	if(session==null)return;
	          if( row.enabledCheckBox.isSelected() )
	            options.addFilter( row.getType(), row.getColumn(), row.getLower(), row.getUpper() );
	        }

	        options.scan(tracetable, this );

	        setCursor( Cursor.getDefaultCursor() );

	        progressBar.setValue( 0 );

	        completed = true;
	      }
	      else if( arg0.getSource() == cancelButton )
	      {
	        this.dispose();
	      }
	    }
	    catch( Exception e )
	    {
	      this.setCursor( Cursor.getDefaultCursor() );
	      ExceptionMonitor.add( e );
	    }
	  }
	  private static final String[] strings;
	  static
	  {
		  String[] decoded = new String[38];
		  int count = 0;
		  String encoded = "";
		  int length = "".length();
		  char chunkLength = '\u000e';
		  int pos = -1;
		  outer: while (true)
		  {
			  int key = 15;
			  pos++;
			  String chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
			  int mode = -1;
			  while (true)
			  {
				  char[] chars = chunk.toCharArray();
				  for (int i = 0; i < chars.length; i++)
				  {
					  int mask;
					  switch (i % 7)
					  {
					  case 0:
						  mask = 20;
						  break;
					  case 1:
						  mask = 63;
						  break;
					  case 2:
						  mask = 67;
						  break;
					  case 3:
						  mask = 105;
						  break;
					  case 4:
						  mask = 71;
						  break;
					  case 5:
						  mask = 48;
						  break;
					  default:
						  mask = 92;
						  break;
					  }
					  chars[i] = (char) (chars[i] ^ (key ^ mask));
				  }
				  String string = new String(chars).intern();
				  switch (mode)
				  {
				  case 0:
					  decoded[count++] = string;
					  if ((pos += chunkLength) < length)
					  {
						  chunkLength = encoded.charAt(pos);
						  break;
					  }
					  strings = decoded;
					  break outer;
				  default:
					  decoded[count++] = string;
					  if ((pos += chunkLength) < length)
					  {
						  chunkLength = encoded.charAt(pos);
						  continue outer;
					  }
					  encoded = "";
					  length = "".length();
					  chunkLength = '\u0012';
					  pos = -1;
					  break;
				  }
				  // following chunks use the second key
				  key = 58;
				  pos++;
				  chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
				  mode = 0;
			  }
		  }
	  }
	  private static Exception wrapException(Exception s){
		  return s;
	  }
	  
}
