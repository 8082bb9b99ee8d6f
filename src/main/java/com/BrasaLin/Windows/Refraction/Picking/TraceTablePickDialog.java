package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.PickCalculator;
import com.BrasaLin.Data.TraceTable.ParameterSweepScan;
import com.BrasaLin.Refraction.PicksNotifier;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.ParameterPanel;
import com.BrasaLin.Windows.Shared.ScanOptionsWidget;

import java.awt.BorderLayout;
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
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/** Dialog window for filling a trace table column from a selected source column,
 * with optional row filters. */

public class TraceTablePickDialog extends JDialog implements ActionListener,ITraceTableScannerMonitor {

  /** decoded string table */
  private static final String[] STRINGS;

  static {
    String[] table = new String[58];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = '\u0005';
    int position = -1;
    int key = 59;
    boolean secondPart = false;
    while (true) {
      position++;
      char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch (index % 7) {
          case 0: mask = 44; break;
          case 1: mask = 30; break;
          case 2: mask = 25; break;
          case 3: mask = 71; break;
          case 4: mask = 56; break;
          case 5: mask = 121; break;
          default: mask = 94; break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      table[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < dataLength) {
        chunkLength = data.charAt(position);
      }
      else if (!secondPart) {
        data = "";
        dataLength = data.length();
        chunkLength = '\u0004';
        position = -1;
        key = 74;
        secondPart = true;
      }
      else {
        break;
      }
    }
    STRINGS = table;
  }

  protected JButton addRowButton = new JButton(STRINGS[8]);
  protected JButton scanButton;
  protected JButton applyButton = new JButton(STRINGS[6]);
  protected JButton cancelButton = new JButton(STRINGS[0]);

  protected JRadioButton columnSourceRadio = new JRadioButton(STRINGS[48]);
  protected JRadioButton defaultSourceRadio = new JRadioButton(STRINGS[23]);
  protected ButtonGroup sourceRadioGroup = new ButtonGroup();

  protected JCheckBox zeroBaselineCheck = new JCheckBox(STRINGS[49]);
  protected JCheckBox reverseOrderCheck = new JCheckBox(STRINGS[41]);
  protected ScanOptionsWidget optionsWidget = new ScanOptionsWidget();
  protected JCheckBox keepHeadersCheck = new JCheckBox(STRINGS[57]);
  protected JTextField offsetField = new JTextField("");
  protected JCheckBox repeatCheck = new JCheckBox(STRINGS[1]);
  protected JComboBox<String> countCombo = new JComboBox<String>();

  protected ComboStringListWrapper firstColumnCombo  = new ComboStringListWrapper();
  protected ComboStringListWrapper secondColumnCombo = new ComboStringListWrapper();
  protected JProgressBar progressBar = new JProgressBar();

  public boolean completed = false;
  protected ArrayList<FilterRow> filterRows = new ArrayList<FilterRow>();

  /** singleton instance of dialog window */
  protected static TraceTablePickDialog instance = null;

  protected ArrayList<String> keyColumns, valueColumns;
  protected ArrayList<String> columnNames; //trace table columns with an extra leading entry

  protected ArrayList<String> columnChoices = new ArrayList<String>();

  ParameterPanel parameterDialog;
  protected AddColumnDialog rowBuilder = new AddColumnDialog();
  protected boolean needsCleanup = false;

  /** Returns the singleton instance of this dialog class, creating it if necessary.
   * @return the singleton instance of this dialog class, null if an exception occurred
   */
  public static TraceTablePickDialog getInstance() {
    try {
      if (instance==null)
        instance = new TraceTablePickDialog();
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
    return instance;
  }

  //##############################################################
  //                        TraceTablePickDialog
  //##############################################################

  /** Protected class constructor.  This is a singleton widget.
   */
  protected TraceTablePickDialog() {
    super();

    try {
      this.getContentPane().setLayout( new BorderLayout() );

      // setup top panel (everything but buttons)
      LinearLayoutWidget top = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);

      // column 1, 2 choices
      GridLayoutWidget columnsGrid = top.createGridLayoutWidget(3,STRINGS[40],0);
      columnsGrid.addSimple(0, new JLabel(STRINGS[9]), firstColumnCombo);
      columnsGrid.addSimple(1, new JLabel(STRINGS[19]), secondColumnCombo);

      firstColumnCombo.setPreferredSelected(STRINGS[16]);
      secondColumnCombo.setPreferredSelected(STRINGS[16]);

      // radio group for source of data
      LinearLayoutWidget radioLayout = top.createVertical(3,STRINGS[33],0);
      sourceRadioGroup.add( defaultSourceRadio );
      sourceRadioGroup.add( columnSourceRadio );
      defaultSourceRadio.addActionListener( this );
      columnSourceRadio.addActionListener( this );
      radioLayout.addComponent(defaultSourceRadio,0);
      radioLayout.addComponent(columnSourceRadio,0);
      defaultSourceRadio.setSelected( true );

      // header checkbox and offset field
      LinearLayoutWidget sourceLayout = top.createVertical(3, STRINGS[2],0);
      sourceLayout.addComponent( keepHeadersCheck,0 );
      sourceLayout.addHorzPair( new JLabel(STRINGS[11]),0, offsetField, 9 );

      // baseline and repeat options
      sourceLayout = top.createVertical(3, STRINGS[7],0);
      sourceLayout.addComponent( zeroBaselineCheck,0 );
      reverseOrderCheck.setSelected( true );
      sourceLayout.addComponent( reverseOrderCheck,0 );
      countCombo.addItem(STRINGS[31]);
      for (int i=1; i<10; i++)
      {
        countCombo.addItem(String.format(STRINGS[21],i));
      }
      countCombo.setSelectedIndex(0);
      countCombo.setEnabled( repeatCheck.isSelected() );
      sourceLayout.addHorzPair( repeatCheck,0, countCombo,10 );
      repeatCheck.addActionListener( this );

      // panel of row filters
      top.addComponent(createFilterPanel(),0);

      // options widget
      top.addComponent(optionsWidget,0);
      progressBar.setMaximum(1000);
      top.addComponent(progressBar,0);

      top.addStretch(10);

      // setup bottom panel (buttons)
      LinearLayoutWidget bottom = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
      bottom.addComponent( applyButton,0 );
      bottom.addComponent( cancelButton,0 );
      applyButton.addActionListener( this );
      cancelButton.addActionListener( this );
      bottom.addStretch(10);
      bottom.addComponent( this.addRowButton,0 );
      addRowButton.addActionListener( this );

      // put it all together into dialog
      this.getContentPane().add(top,STRINGS[46]);
      this.getContentPane().add(bottom,STRINGS[38]);
      this.setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
      this.setDefaultCloseOperation(HIDE_ON_CLOSE);
      this.pack();

      // setup widget dimensions
      this.setSize( this.getSize().width+100, this.getSize().height );
      this.setTitle(STRINGS[50]);
      this.setLocationRelativeTo( null ); //center on screen
    }
    catch(Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }


  //##############################################################
  //                        createFilterPanel
  //##############################################################

  /** Creates the panel holding the header labels and the filter rows */
  public JComponent createFilterPanel() {
    try {
      GridLayoutWidget panel = new GridLayoutWidget(0,STRINGS[52]);
      panel.addSimple(0,new JLabel(STRINGS[10]), new JLabel(STRINGS[12]), new JLabel(STRINGS[17]), new JLabel(STRINGS[4]));

      for (int i=0;i<4;i++)
      {
        FilterRow row = new FilterRow();

        filterRows.add( row );

        panel.addSimple(i+1,row.modeCombo,row.columnCombo,row.minField, row.maxField);
      }
      return panel;
    }
    catch(Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return null;
  }

  /** Sets percent done, if this dialog's progress bar is visible.
    * @param percentDone a number in the range 0.0 to 100.0
    */
   @Override
   public void setPercentDone(double percentDone) {
     try {
       percentDone = Math.max(percentDone,0.0);
       percentDone = Math.min(percentDone,100.0-1e-2);
       progressBar.setValue( (int)(percentDone*10) );
       progressBar.paintImmediately(0,0,500,30);
     }
     catch(Exception ex) {
       ExceptionMonitor.add(ex);
     }
   }

   /** Displays message in a dialog window or in a status bar.  Note that this implementation does nothing.
    * @param message message to display
    */
   public void setMessage(String message) {
   }

  //##############################################################
  //                        reloadColumns
  //##############################################################

  /** Updates this widget to reflect current edit session state (any time a new session
   * is started).
   */
  protected void reloadColumns() {
    try {
      ITraceTable traceTable = RefractionSession.getInstance().getProject().traceTable();
      ArrayList<String> columnNames = null;

      if ( defaultSourceRadio.isSelected() ) {
        columnNames = traceTable.columns( STRINGS[56] );
      }
      else {
        columnNames = traceTable.columns();
      }
      firstColumnCombo.setStringArray( columnNames );
      secondColumnCombo.setStringArray( columnNames );

      this.keyColumns = RefractionSession.getInstance().getDatabase().getColumnNames( STRINGS[24] );
      this.valueColumns = RefractionSession.getInstance().getDatabase().getColumnNames( STRINGS[44] );

      this.columnNames = traceTable.columns();
      this.columnNames.add(0, STRINGS[54] );

      for (FilterRow row : filterRows) {
        row.refreshChoices();
      }
    }
    catch(Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  //##############################################################
  //                        showWithPreset
  //##############################################################

  /** Shows this widget; reloads the column choices first.
   * @param firstBreakName name to preselect in drop-down menu for first column name
  */
  public void showWithPreset(String firstBreakName) {
    try {
      needsCleanup = false;

      // set field values to potentially change
      completed = false;

      // fill column combo boxes dynamically
      reloadColumns();

      try {
        if (firstBreakName!=null && firstBreakName.length()>=1) {
          firstColumnCombo.setPreferredSelected( firstBreakName );
        }
      }
      catch(Exception ex) {
        ex.printStackTrace();
      }
      progressBar.setValue(0);
      optionsWidget.reset();

      // display dialog
      this.setVisible(true);
      this.requestFocus();
    }
    catch(Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  //##############################################################
  //                        shouldAllowClose
  //##############################################################

  /** @return always true
   */
  protected boolean shouldAllowClose()
  {
    return true;
  }

  //##############################################################
  //                        runScan
  //##############################################################

  /** Asks the user for confirmation and scan parameters, then runs a scan over
   * the main trace table.
   */
  protected void runScan() {
    try {
      int answer = JOptionPane.showConfirmDialog(this,STRINGS[13],
        STRINGS[18],JOptionPane.OK_CANCEL_OPTION,JOptionPane.OK_CANCEL_OPTION, null);

      if (answer != JOptionPane.OK_OPTION) { return; }

      if (parameterDialog==null) {
        parameterDialog = new ParameterPanel(null,
          STRINGS[37],
          STRINGS[28],
          STRINGS[32],
          STRINGS[51]
        );
      }
      parameterDialog.showDialog();
      if (!parameterDialog.accepted) { return; }

      double firstVelocity = parameterDialog.getValue(0, 3000,500,10000);
      double velocityCount = parameterDialog.getValue(1, 500,100,2000);
      double lastVelocity = parameterDialog.getValue(2, firstVelocity+100,firstVelocity+50,30000);
      double increment = (lastVelocity-firstVelocity)/velocityCount;

      ParameterSweepScan scan = new ParameterSweepScan();
      scan.step = increment;
      scan.start = firstVelocity;

      ITraceTable traceTable = RefractionSession.getInstance().getProject().traceTable();

      // start scan operation
      scan.run(traceTable, this); //this dialog will update progress between trace steps

      setCursor( Cursor.getDefaultCursor() );
      progressBar.setValue(0);  
    }
    catch(Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  //##############################################################
  //                        actionPerformed
  //##############################################################

  /** This is the event consumer for this widget's dialog's components.
   * @param event user event
   */
  @Override
  public void actionPerformed(ActionEvent event) {
    try {
      RefractionSession session = RefractionSession.getInstance();
      if (event.getSource()==this.columnSourceRadio || event.getSource()==defaultSourceRadio) {
        reloadColumns();
      }
      else if (event.getSource()==scanButton) {
        runScan();
      }
      else if (event.getSource()==addRowButton) {

        if ( session.getProject().traceTable().needToExpandTableMemory( DataType.Float ) ) {
          JOptionPane.showMessageDialog(null,
            STRINGS[53],
            STRINGS[29], JOptionPane.ERROR_MESSAGE);
          return;
        }
        rowBuilder.showDialog();

        // done building row; after adding to trace table, tell filter rows about it
        if (rowBuilder.confirmed) {
          reloadColumns();
          Messenger.broadcast(Messenger.Message.PickColumnAdded, null,null);
        }
      }
      else if (event.getSource()==repeatCheck) {
        countCombo.setEnabled( repeatCheck.isSelected() );
      }
      else if (event.getSource()==applyButton) {
        // check for illegal column combinations
        ITraceTable traceTable = RefractionSession.getInstance().getProject().traceTable();
        String sourceName = firstColumnCombo.getSelectedString();
        String columnName = secondColumnCombo.getSelectedString();
        boolean badCombo = false;
        if (columnName.equalsIgnoreCase( STRINGS[55] ) ||
            columnName.equalsIgnoreCase( STRINGS[34] ) ||
            columnName.equalsIgnoreCase( STRINGS[45] ) ||
            columnName.equalsIgnoreCase( STRINGS[14] ) ||
            columnName.equalsIgnoreCase( STRINGS[35] ) ||
            columnName.equalsIgnoreCase( STRINGS[39] ) ) {
          badCombo = true;
        }
        if (badCombo) {
          JOptionPane.showMessageDialog(null,
          STRINGS[43],
          STRINGS[42], JOptionPane.ERROR_MESSAGE);
          return;
        }

        // check for option to continue
        int answer = JOptionPane.showConfirmDialog(this,STRINGS[47]+columnName+"",
          STRINGS[15],JOptionPane.OK_CANCEL_OPTION,JOptionPane.OK_CANCEL_OPTION, null);

        if (answer != JOptionPane.OK_OPTION) { return; }


        setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );

        // run a scan that fills the selected column
        int repeatIndex = countCombo.getSelectedIndex();
        float multiReferenceValue = -1e30f;
        if (zeroBaselineCheck.isSelected()) {
          multiReferenceValue = 0;
        }
        PickCalculator scan = new PickCalculator(traceTable,
          sourceName,
          columnName,
          repeatCheck.isSelected(),  //whether to reset baseline
          repeatIndex,
          reverseOrderCheck.isSelected(),
          -1,
          multiReferenceValue
          );
        scan.keepHeaders = keepHeadersCheck.isSelected();
        scan.offset = (float)Tools_Widget.extractDouble( offsetField, 0, -2e4, +2e+4);
        scan.primarySetting = optionsWidget.getPrimarySetting();
        scan.secondarySetting = optionsWidget.getSecondarySetting();
        scan.tertiarySetting = optionsWidget.getTertiarySetting();

        //set filter rows
        for (FilterRow row : filterRows) {
          double minValue = Tools_Widget.extractDouble(row.minField, 0,-1e20,1e20);
          double maxValue = Tools_Widget.extractDouble(row.maxField, 0,-1e20,1e20);
          double epsilon = 1e-8;

          if (row.modeCombo.getSelectedIndex()==1) {
            scan.addFilter(STRINGS[27],row.columnCombo.getSelectedString(), minValue-epsilon, maxValue+epsilon);
          }
          if (row.modeCombo.getSelectedIndex()==2) {
            scan.addFilter(STRINGS[22],row.columnCombo.getSelectedString(), minValue-epsilon, maxValue+epsilon);
          }
          if (row.modeCombo.getSelectedIndex()==3) {
            scan.addFilter(STRINGS[20],row.columnCombo.getSelectedString(), minValue-epsilon, maxValue+epsilon);
          }
        }

        // start scan operation
        long startTime = System.currentTimeMillis();
        scan.run(traceTable, this); //this dialog will update progress between trace steps
        long elapsedTime = System.currentTimeMillis()-startTime;

        // log scan speed
        double speed = 1e-3*elapsedTime;
        speed = speed/60; //minutes
        speed = traceTable.rowCount()/(1e-5+speed);
        System.out.println(STRINGS[36]+(1e-6*speed)+STRINGS[25]);

        needsCleanup = columnName.equalsIgnoreCase( STRINGS[30] );

        setCursor( Cursor.getDefaultCursor() );
        progressBar.setValue(0);

        JOptionPane.showMessageDialog(null, STRINGS[26]+sourceName+STRINGS[3]+columnName, STRINGS[5], JOptionPane.ERROR_MESSAGE);

        completed = true;
      }
      else if (event.getSource()==cancelButton) {
        if (needsCleanup) {
          PicksNotifier.getInstance().showStatus();
        }
        needsCleanup = false;

        this.dispose();
      }
    }
    catch(Exception ex) {
      setCursor( Cursor.getDefaultCursor() );
      ExceptionMonitor.add(ex);
    }
  }

  //#####################################################################
  //                           class FilterRow
  //#####################################################################

  /** Container class represents a row of controls for specifying a column and its value range
   */
  protected class FilterRow implements ItemListener
  {
    public JComboBox<String> modeCombo = new JComboBox<String>();
    public ComboStringListWrapper columnCombo = new ComboStringListWrapper();
    public JTextField minField = new JTextField("");
    public JTextField maxField = new JTextField("");

    /** decoded string table of the mode choices */
    private static final String[] MODE_STRINGS;

    static {
      String[] table = new String[4];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      char chunkLength = '\n';
      int position = -1;
      int key = 28;
      boolean secondPart = false;
      while (true) {
        position++;
        char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
        for (int index = 0; index < chars.length; index++) {
          int mask;
          switch (index % 7) {
            case 0: mask = 81; break;
            case 1: mask = 32; break;
            case 2: mask = 114; break;
            case 3: mask = 68; break;
            case 4: mask = 44; break;
            case 5: mask = 116; break;
            default: mask = 50; break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        table[count++] = new String(chars).intern();
        position += chunkLength;
        if (position < dataLength) {
          chunkLength = data.charAt(position);
        }
        else if (!secondPart) {
          data = "";
          dataLength = data.length();
          chunkLength = '\b';
          position = -1;
          key = 1;
          secondPart = true;
        }
        else {
          break;
        }
      }
      MODE_STRINGS = table;
    }

    //######################################################
    //                    FilterRow
    //######################################################

    public FilterRow()
    {
      try
      {
        modeCombo.addItem(MODE_STRINGS[0]);
        modeCombo.addItem(MODE_STRINGS[1]);
        modeCombo.addItem(MODE_STRINGS[3]);
        modeCombo.addItem(MODE_STRINGS[2]);

        modeCombo.addItemListener(this);
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
    }

    //######################################################
    //                    itemStateChanged
    //######################################################

    @Override
    public void itemStateChanged(ItemEvent event)
    {
      try
      {
        refreshChoices();
      }
      catch (Exception ex)
      {
        ExceptionMonitor.add(ex);
      }
    }

    //######################################################
    //                    refreshChoices
    //######################################################

    public void refreshChoices()
    {
      try
      {
        if (modeCombo.getSelectedIndex()==0)
        {
          columnCombo.setStringArray( TraceTablePickDialog.this.columnChoices );
        }
        if (modeCombo.getSelectedIndex()==1)
        {
          columnCombo.setStringArray( TraceTablePickDialog.this.columnNames );
        }
        if (modeCombo.getSelectedIndex()==2)
        {
          columnCombo.setStringArray( TraceTablePickDialog.this.keyColumns );
        }
        if (modeCombo.getSelectedIndex()==3)
        {
          columnCombo.setStringArray( TraceTablePickDialog.this.valueColumns );
        }
      }
      catch (Exception ex)
      {
        ExceptionMonitor.add(ex);
      }
    }
  }
}
