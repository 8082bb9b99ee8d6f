package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SqlQueryDialog extends JDialog implements ActionListener, ListSelectionListener, ItemListener, DocumentListener, SqlPopupButton.SelectionListener
{
protected LinearLayoutWidget buttonBar    = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
protected JButton            closeButton  = new JButton(STRINGS[36]);
protected JList              tableList    = new JList();
protected ArrayList<String>  tableNames   = new ArrayList<String>();
protected JList              sqlList      = new JList();
protected ArrayList<String>  sqlStatements = new ArrayList<String>();
protected JTextField         sqlTextField = new JTextField("");
protected JTextField         firstPreview  = new JTextField("");
protected JTextField         secondPreview = new JTextField("");
protected JTextField         previewField = new JTextField("");
protected JButton            runFirstButton = new JButton(STRINGS[2]);
protected JButton            runSecondButton = new JButton(STRINGS[28]);
protected JCheckBox          confirmCheckBox = new JCheckBox(STRINGS[10]);
protected JButton            runPreviewButton = new JButton(STRINGS[16]);
protected JLabel             statusLabel      = new JLabel(" ", SwingConstants.CENTER);
protected GridLayoutWidget   gridPanel      = new GridLayoutWidget(3, null);
protected LinearLayoutWidget mainPanel      = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
protected DatabaseConnection dataAccess     = null;
protected String             dbType         = null;
protected boolean            refractionMode = false;
protected JButton            addButton      = null;
protected boolean            isSqlServer    = false;
protected boolean            isOracle       = false;
protected boolean			 updating       = false;
public    boolean            confirmed      = false;
public    String             resultText     = "";

private static final String[] STRINGS;

//Decodes the dialog's text table when the class is loaded
static
{String[] strings = new String[39];
 int count = 0;
 String data = "";
 int dataLength = data.length();
 char chunkLength = '\u0004';
 int position = -1;

 decodeLoop:
 while(true)
 {int keyBase = 57;
  position++;
  String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
  int mode = -1;

  while(true)
  {char[] chars = chunk.toCharArray();
   for(int index = 0; index < chars.length; index++)
   {int key;
    switch(index % 7)
    {case 0:
      key = 88;
      break;
     case 1:
      key = 73;
      break;
     case 2:
      key = 58;
      break;
     case 3:
      key = 49;
      break;
     case 4:
      key = 47;
      break;
     case 5:
      key = 39;
      break;
     default:
      key = 92;
      break;
    }//END switch(index % 7)
    chars[index] = (char)(chars[index] ^ (keyBase ^ key));
   }//END for(int index = 0; index < chars.length; index++)

   strings[count++] = new String(chars).intern();
   position += chunkLength;

   if(mode == 0)
   {if(position >= dataLength)
    {break decodeLoop;
    }//END if(position >= dataLength)
    chunkLength = data.charAt(position);
   }
   else
   {if(position < dataLength)
    {chunkLength = data.charAt(position);
     continue decodeLoop;
    }//END if(position < dataLength)
    data        = "";
    dataLength  = data.length();
    chunkLength = '\u0004';
    position    = -1;
   }

   keyBase = 7;
   position++;
   chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
   mode = 0;
  }
 }

 STRINGS = strings;
}



public SqlQueryDialog(String passDbType,Frame passParent,String passTitle,DatabaseConnection passDataAccess)
{super(passParent,passTitle,true);
 try
 {if(AppType.isRefraction())
  {RefractionSession rs = RefractionSession.getInstance();
   if(passDataAccess == rs.getDatabase())
   {try
    {isSqlServer = passDbType.equalsIgnoreCase(STRINGS[4]);
     isOracle    = passDbType.equalsIgnoreCase(STRINGS[31]);

     if(isSqlServer || isOracle)
     {refractionMode = true;
     }//END if(isSqlServer || isOracle)

    }
    catch(Exception ex)
    {throw ex;
    }
   }//END if(passDataAccess == rs.getDataAccess())

  }//END if(AppType.isRefraction())

  if(AppType.isVelocity())
  {isSqlServer = passDbType.equalsIgnoreCase(STRINGS[37]);
   isOracle    = passDbType.equalsIgnoreCase(STRINGS[20]);

   refractionMode = isSqlServer || isOracle;

  }//END if(AppType.isVelocity())

   dataAccess = passDataAccess;
   dbType     = passDbType;

   getContentPane().setLayout(new BorderLayout());

   getContentPane().add(mainPanel,STRINGS[8]);  

   tableNames.add(STRINGS[25]);
   tableNames.add(STRINGS[1]);
   tableNames.add(STRINGS[14]);
   tableNames.add(STRINGS[33]);
   mainPanel.createLabel(STRINGS[26],2,0);
   mainPanel.addComponent(new JScrollPane(tableList),10);
   tableList.setListData(tableNames.toArray());
   tableList.addListSelectionListener(this);
   tableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

   mainPanel.createLabel(STRINGS[38],2,0);
   mainPanel.addComponent(new JScrollPane(sqlList),20);
   sqlList.setListData(sqlStatements.toArray());
   sqlList.addListSelectionListener(this);
   sqlList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

   mainPanel.createLabel(STRINGS[9],2,0);
   mainPanel.addComponent(sqlTextField,0);
   sqlTextField.getDocument().addDocumentListener(this);

   mainPanel.addComponent(gridPanel,0);
   if(refractionMode)
   {try
    {gridPanel.addComponent(firstPreview,0,0,1.0D,10.0D);
     gridPanel.addComponent(runFirstButton,0,1,1.0D,0.0D);

     gridPanel.addComponent(secondPreview,1,0,1.0D,10.0D);
     gridPanel.addComponent(runSecondButton,1,1,1.0D,0.0D);

     gridPanel.addComponent(confirmCheckBox,2,1,1.0D,0.0D);
     confirmCheckBox.setSelected(true);
     gridPanel.addComponent(statusLabel,2,0,1.0D,10.0D);

     runFirstButton.addActionListener(this);
     runSecondButton.addActionListener(this);

     firstPreview.setEditable(false);
     secondPreview.setEditable(false);
    }
    catch(Exception ex)
    {throw ex;
    }
   }
   else
   {gridPanel.addComponent(previewField,0,0,1.0D,10.0D);
    gridPanel.addComponent(runPreviewButton,0,1,1.0D,0.0D);
    gridPanel.addComponent(statusLabel,1,0,1.0D,10.0D);
    runPreviewButton.addActionListener(this);
    previewField.setEditable(false);
   }

   buttonBar.addComponent(closeButton,0);
   buttonBar.addStretch(12);
   addButton = buttonBar.createButton(STRINGS[29],this,0);
   closeButton.addActionListener(this);

   loadSqlList();

   getContentPane().add(buttonBar,STRINGS[35]);

   setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
   setSize(950,780);
   setLocationRelativeTo(null);
   setVisible(true);

 }
 catch(Exception ex)
 {ExceptionMonitor.add(ex);
 }
 }

public void loadSqlList()
{try
 {sqlStatements = SharedApplicationData.singleton().getListSQL(STRINGS[0]);
  sqlList.setListData(sqlStatements.toArray());
 }
 catch(Exception ex)
 {ExceptionMonitor.add(ex);
 }
 }

@Override
public void itemStateChanged(ItemEvent ie){}

@Override
public void valueChanged(ListSelectionEvent lse)
{try
 {if(updating)
  {return;
  }//END if(updating)

  updating = true;

  if(lse.getSource() == tableList)
  {int index = tableList.getSelectedIndex();

   try
   {if(index >= 0)
    {sqlTextField.setText(tableNames.get(index));
    }//END if(index >= 0)

   }
   catch(Exception ex)
   {throw ex;
   }
   sqlList.clearSelection();

  }//END if(lse.getSource() == tableList)

  if(lse.getSource() == sqlList)
  {int index = sqlList.getSelectedIndex();

   try
   {if(index >= 0)
    {sqlTextField.setText(sqlStatements.get(index));
    }//END if(index >= 0)
   }
   catch(Exception ex)
   {throw ex;
   }
   
   tableList.clearSelection();


  }//END if(lse.getSource() == sqlList)

 }
 catch(Exception ex)
 {ExceptionMonitor.add(ex);
 }
 updating = false;
 }

protected void executeFirst()
{try
 {if(confirmCheckBox.isSelected())
  {int answer = JOptionPane.showConfirmDialog(this,
                                              STRINGS[21],
                                              STRINGS[34],
                                              JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE,null);

   if(answer != JOptionPane.YES_OPTION)
   {return;
   }//END if(answer != JOptionPane.YES_OPTION)

  }//END if(confirmCheckBox.isSelected())

  try
  {String commandString = firstPreview.getText();

   dataAccess.executeUpdate(commandString);
   if(AppType.isRefraction())
   {RefractionSession rs = RefractionSession.getInstance();
    rs.refreshFirst();
   }//END if(AppType.isRefraction())

  }
  catch(Exception ex)
  {throw ex;
  }
  
 }
 catch(Exception ex)
 {String message = ex.getMessage();
  ExceptionMonitor.add(ex);
  try
  {JOptionPane.showMessageDialog(null,STRINGS[15],STRINGS[13],JOptionPane.ERROR_MESSAGE);
  }
  catch(Exception ex1)
  {ExceptionMonitor.add(ex1);
  }

 }
 }

protected void executeSecond()
{try
 {if(confirmCheckBox.isSelected())
  {int answer = JOptionPane.showConfirmDialog(this,
                                              STRINGS[22],
                                              STRINGS[32],
                                              JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE,null);

   if(answer != JOptionPane.YES_OPTION)
   {return;
   }//END if(answer != JOptionPane.YES_OPTION)

  }//END if(confirmCheckBox.isSelected())
  
  try
  {String commandString = secondPreview.getText();

   dataAccess.executeUpdate(commandString);
   if(AppType.isRefraction())
   {RefractionSession rs = RefractionSession.getInstance();
    rs.refreshSecond();
   }//END if(AppType.isRefraction())

  }
  catch(Exception ex)
  {throw ex;
  }
  
 }
 catch(Exception ex)
 {String message = ex.getMessage();
  ExceptionMonitor.add(ex);
  try
  {JOptionPane.showMessageDialog(null,STRINGS[27],STRINGS[17],JOptionPane.ERROR_MESSAGE);
  }
  catch(Exception ex1)
  {ExceptionMonitor.add(ex1);
  }
  
 }
 }

protected void runPreview()
{try
 {try
  {String commandString = previewField.getText();

   dataAccess.executeUpdate(commandString);

  }
  catch(Exception ex)
  {throw ex;
  }
  
 }
 catch(Exception ex)
 {String message = ex.getMessage();
  ExceptionMonitor.add(ex);
  try
  {JOptionPane.showMessageDialog(null,STRINGS[27],STRINGS[19],JOptionPane.ERROR_MESSAGE);
  }
  catch(Exception ex1)
  {ExceptionMonitor.add(ex1);
  }

 }
 }

@Override
public void onSelect(SqlPopupButton spb,String passString)
{try
 {sqlTextField.setText(passString);
 }
 catch(Exception ex)
 {ExceptionMonitor.add(ex);
 }

 }

public void confirmSelection()
{try
 {confirmed  = true;
  resultText = sqlTextField.getText();
  dispose();
 }
 catch(Exception ex)
 {ExceptionMonitor.add(ex);
 }
 }

@Override
public void actionPerformed(ActionEvent ae)
{try
 {if(ae.getSource() == runFirstButton)
  {executeFirst();
   return;
  }//END if(ae.getSource() == runFirstButton)

  if(ae.getSource() == runSecondButton)
  {executeSecond();
   return;
  }//END if(ae.getSource() == runSecondButton)

  if(ae.getSource() == runPreviewButton)
  {try
   {if(dbType.equalsIgnoreCase(STRINGS[18]))
    {confirmSelection();
     return;
    }//END if(dbType.equalsIgnoreCase(STRINGS[18]))

    runPreview();
    return;
   }
   catch(Exception ex)
   {throw ex;
   }
   
  }//END if(ae.getSource() == runPreviewButton)

  if(ae.getSource() == addButton)
  {String sqlText = sqlTextField.getText();

   if(sqlText == null)
   {return;
   }//END if(sqlText == null)

   if(sqlText.length() <  1)
   {return;
   }//END if(sqlText.length() <  1)

   SharedApplicationData.singleton().appendSQL(STRINGS[5], sqlText);
   loadSqlList();
  }//END if(ae.getSource() == addButton)

  if(ae.getSource() == closeButton)
  {dispose();
   return;
  }//END if(ae.getSource() == closeButton)

 }
 catch(Exception ex)
 {ExceptionMonitor.add(ex);
 }
 }

protected void updateButtons()
{try
 {boolean isSelect = false;
  String sql       = sqlTextField.getText();
  firstPreview.setText(STRINGS[30] + sql);     
  secondPreview.setText(STRINGS[3] + sql);

  try
  {isSelect = Tools_Strings.startsWithIgnoreCase(sql, STRINGS[6]);
   if(!isSelect)
   {isSelect = Tools_Strings.startsWithIgnoreCase(sql, STRINGS[7]);
   }//END if(!isSelect)
  }
  catch(Exception ex)
  {throw ex;
  }

  runSecondButton.setEnabled(!isSelect);
  runFirstButton.setEnabled(!isSelect);

  if(isSelect)
  {statusLabel.setText(STRINGS[24]);
   statusLabel.setForeground(Color.red);
   return;
  }//END if(isSelect)

  statusLabel.setText(STRINGS[12]);
  statusLabel.setForeground(Color.blue);
 }
 catch(Exception ex)
 {ExceptionMonitor.add(ex);
 }
 }

protected void updatePreview()
{try
 {String sql = sqlTextField.getText();
  previewField.setText(STRINGS[23] + dbType + STRINGS[11] + sql); 
  runPreviewButton.setEnabled(true);
 }
 catch(Exception ex)
 {ExceptionMonitor.add(ex);
 }
 }

@Override
public void insertUpdate(DocumentEvent de)
{try
 {try
  {if(refractionMode)
   {updateButtons();
    return;
   }//END if(refractionMode)

   updatePreview();
  }
  catch(Exception ex)
  {throw ex;
  }
  
 }
 catch(Exception ex)
 {ExceptionMonitor.add(ex);
 }
 }

@Override
public void removeUpdate(DocumentEvent de)
{try
 {try
  {if(refractionMode)
   {updateButtons();
    return;
   }//END if(refractionMode)

   updatePreview();
  }
  catch(Exception ex)
  {throw ex;
  }
  
 }
 catch(Exception ex)
 {ExceptionMonitor.add(ex);
 }
 }

@Override
public void changedUpdate(DocumentEvent de)
{try
 {try
  {if(refractionMode)
   {updateButtons();
    return;
   }//END if(refractionMode)

   updatePreview();
  }
  catch(Exception ex)
  {throw ex;
  }
  
 }
 catch(Exception ex)
 {ExceptionMonitor.add(ex);
 }
 }

}//END public class SqlQueryDialog extends JDialog implements ActionListener, ListSelectionListener, ItemListener, DocumentListener, SqlPopupButton.SelectionListener
