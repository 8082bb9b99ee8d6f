package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableLayer;
import com.BrasaLin.Windows.Segy.SegyTraceWidget;
import com.BrasaLin.Windows.Segy.SegyDictionaryPanel;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class SegyImportWizardPage extends LinearLayoutWidget implements WizardStep, ActionListener, GenericObjectListener.Listener, ItemListener
   {

    protected SegyImportSettings project;
    protected GenericObjectListener listeners = new GenericObjectListener();
    protected SegyDictionaryPanel segyPanel;
    protected Segy segy = new Segy();
    protected JLabel messageLabel = new JLabel(" ", JLabel.CENTER);
    protected JLabel fileNameLabel = new JLabel(" ");
    protected JButton loadButton;
    protected JProgressBar progressBar = new JProgressBar();
    protected JLabel progressLabel = new JLabel("", JLabel.CENTER);
    protected JRadioButton fullRadio = new JRadioButton(text(0));
    protected JRadioButton limitRadio = new JRadioButton(text(8));
    protected ButtonGroup radioGroup = new ButtonGroup();
    protected JTextField limitField = new JTextField(text(29));



    // status
    protected JTable primaryView = new JTable();
    protected JTable secondaryView = new JTable();

    protected Table_Abstract primaryTable;
    protected TableParser primaryParser;

    protected Table_Abstract secondaryTable;
    protected TableParser secondaryParser;

    protected long processedTraces = 0;
    protected long totalTraces = 0;

    protected JTable primaryConflictView = new JTable();
    protected JTable secondaryConflictView = new JTable();

    protected MapPanel mapPanel;
    protected SegyTraceWidget tracePreview;
    protected JButton refreshButton;
    protected JComboBox<String> fileCombo = new JComboBox<String>();
    protected int maxTraces = 1000000000;








   
   public SegyImportWizardPage(SegyImportSettings project)
       {
       super(LinearLayoutWidget.Direction.Vertical, 3, null);
       try
           {
           this.project = project;
           this.project.dictionary.conflicts = false;

           this.project.dictionary.getListenerController().addListener(this);

           this.segyPanel = new SegyDictionaryPanel(this.segy, this.project.dictionary,true);

           

           // create panel items
           JTabbedPane items = new JTabbedPane();
           items.addTab(text(27), this.segyPanel);
           items.addTab(text(30), this.createTablePanel());
           {
           LinearLayoutWidget ll = LinearLayoutWidget.vert(0, null);
           LinearLayoutWidget line = ll.createHorizontal(3, null, 0);
           this.refreshButton = line.createButton(text(1), this, 0);
           line.addComponent(this.fileCombo, 10);
           this.fileCombo.addItemListener(this);
           this.tracePreview = new SegyTraceWidget(new Segy());
           ll.addComponent(this.tracePreview, 10);
           
           items.addTab(text(12), ll);
           }
           
           
           this.addComponent(items, 10);

           LinearLayoutWidget line = this.createHorizontal(0, null, 0);
           line.addComponent(this.messageLabel, 10);
           Tools_FontChanger.changeSizeOfFont(this.messageLabel, 3);
           this.messageLabel.setForeground(Color.red);
           this.messageLabel.setText(text(13));
           
           }
       catch (Exception ex)
           {
           ExceptionMonitor.add(ex);
           }
       }

   protected JComponent createTablePanel()
       {
       
       try
           {
           LinearLayoutWidget ll = LinearLayoutWidget.vert(0, null);

           LinearLayoutWidget line = ll.createHorizontal(3, null, 0);
           this.radioGroup.add(this.fullRadio);
           this.radioGroup.add(this.limitRadio);
           line.addComponent(this.fullRadio, 0);
           line.addComponent(this.limitRadio, 0);
           line.addComponent(this.limitField, 2);
           this.limitRadio.setSelected(true);
           
           this.loadButton = line.createButton(text(17), this, 0);
           line.addComponent(this.progressBar, 4);
           line.addComponent(this.progressLabel, 12);
           
           this.progressBar.setMaximum(1000);
           this.progressBar.setMinimum(0);
           JTabbedPane grids = new JTabbedPane();
           
           // get primary status
           grids.addTab(text(4), new JScrollPane(this.primaryView));
           this.primaryView.setGridColor(Color.black);
           this.primaryView.setShowGrid(true);

           // secondary status
           grids.addTab(text(7), new JScrollPane(this.secondaryView));
           this.secondaryView.setGridColor(Color.black);
           this.secondaryView.setShowGrid(true);

           // primary conflicts
           grids.addTab(text(9), new JScrollPane(this.primaryConflictView));
           this.primaryConflictView.setGridColor(Color.black);
           this.primaryConflictView.setShowGrid(true);

           grids.addTab(text(25), new JScrollPane(this.secondaryConflictView));
           this.secondaryConflictView.setGridColor(Color.black);
           this.secondaryConflictView.setShowGrid(true);

           this.mapPanel = new MapPanel(false);
           this.mapPanel.setZoomEnabled(true, true);
           grids.addTab(text(19),this.mapPanel);
           ll.addComponent(grids, 10);
           return ll;
           }
       catch (Exception ex)
           {
           ExceptionMonitor.add(ex);
           return null;
           }
       }

   protected void refreshFileList()
       {
       RefractionSession[] context = SegyImportSettings.getRefractionTable();
       try
           {
           this.fileCombo.removeAllItems();
           // no files
           if (this.project.extraEntries.size() < 1)
               {
               this.tracePreview.setSegy(new Segy());
               return;
               }

           // add each file
           for(String fileName:this.project.extraEntries)
               {
               try
                   {
                   this.fileCombo.addItem(fileName);
                   if (context != null)
                       {
                       return;
                       }
                   }
               catch (Exception e)
                   {
                   throw e;
                   }
               }
           this.fileCombo.setSelectedIndex(0);
           }
       catch (Exception ex)
           {
           ExceptionMonitor.add(ex);
           }
       }

   protected void loadSelectedFiles()
       {
       RefractionSession[] context = SegyImportSettings.getRefractionTable();
       try
           {
           this.primaryView.setModel(new DefaultTableModel());
           this.secondaryView.setModel(new DefaultTableModel());
           this.primaryConflictView.setModel(new DefaultTableModel());
           this.secondaryConflictView.setModel(new DefaultTableModel());
           this.progressBar.setValue(0);

           

           // create result tables
           this.primaryTable = new Table_Memory();
           this.primaryTable.setName(text(22));
           this.primaryParser = new TableParser(this.primaryTable);

           this.secondaryTable = new Table_Memory();
           this.secondaryTable.setName(text(20));
           this.secondaryParser = new TableParser(this.secondaryTable);

           // try to load each segy file
           ArrayList<Segy> values = new ArrayList<Segy>();
           this.totalTraces = 0;
           this.processedTraces = 0;
           this.progressLabel.setForeground(Color.red);
           for(String fileName:this.project.extraEntries)
               {
               Segy segy = new Segy();
               try
                   {
                   segy.setFileName(fileName);
                   boolean good = segy.isFileOK();
                   if (context != null)
                       {
                       break;
                       }
                   if (good)
                       {
                       values.add(segy);

                       this.totalTraces += segy.traceCount();
                       continue;
                       }
                   }
               catch (Exception e)
                   {
                   throw e;
                   }
               this.progressLabel.setText(fileName + text(28));
               return;
               }

           this.maxTraces = 1000000000;
           if (this.limitRadio.isSelected())
               {
               this.maxTraces = Tools_Widget.extractInteger(this.limitField, 100000, 1000, 1000000000);
               }

           long conflictCount = 0;
           for(Segy segy:values)
               {
               conflictCount = this.secondaryParser.totalConflicts() + this.primaryParser.totalConflicts();
               // stop reading traces once too many conflicts were found
               if (conflictCount < 100000)
                   {
                   this.loadTraces(segy);
                   }

               if (context != null)
                   {
                   break;
                   }
               }
           this.progressBar.setValue(0);
           conflictCount = this.secondaryParser.totalConflicts() + this.primaryParser.totalConflicts();

           if (conflictCount < 1)
               {
               this.progressLabel.setForeground(Color.blue);
               this.progressLabel.setText(String.format(text(23), this.primaryTable.row_count(), this.secondaryTable.row_count(), (int)this.totalTraces));
               }

           if (conflictCount >= 1 || context != null)
               {
               // there were conflicts
               this.progressLabel.setForeground(Color.red);
               this.progressLabel.setText(text(24));
               }

           this.primaryView.setModel(new TableModelAdapter(this.primaryTable));
           this.secondaryView.setModel(new TableModelAdapter(this.secondaryTable));
           this.primaryConflictView.setModel(new TableModelAdapter(this.primaryParser.createSimpleTable()));
           this.secondaryConflictView.setModel(new TableModelAdapter(this.secondaryParser.createSimpleTable()));
           this.updateMap();
           return;
           }
       catch (Exception ex)
           {
           ExceptionMonitor.add(ex);
           }
       }

   protected void updateMap()
       {
       
       try
           {
           this.mapPanel.getCanvas().clearLayers();
           this.mapPanel.setTitle(text(31));

           PaintableLayer layer = new PaintableLayer();
           layer.setTable(this.secondaryTable);
           layer.setValueColumn(text(3));
           layer.drawSymbols = true;
           layer.size = 3;
           layer.symbol = Java2D_PointSymbol.Plus;
           layer.setXColumn(text(21));
           layer.setYColumn(text(10));
           this.mapPanel.getCanvas().addLayer(layer, -9999);

           layer = new PaintableLayer();
           layer.setTable(this.primaryTable);
           layer.setValueColumn(text(3));
           layer.drawSymbols = true;
           layer.size = 3;
           layer.symbol = Java2D_PointSymbol.X;
           layer.setXColumn(text(6));
           layer.setYColumn(text(2));
           this.mapPanel.getCanvas().addLayer(layer, -9999);


           }
       catch (Exception ex)
           {
           ExceptionMonitor.add(ex);
           }
       try
           {
           this.mapPanel.getCanvas().getView().setMode(PlotView.PlotViewMode.Basemap);
           this.mapPanel.getCanvas().refresh();
           }
       catch (Exception ex)
           {
           ExceptionMonitor.add(ex);
           }
       }

   protected void loadTraces(Segy segy)
       {
       RefractionSession[] context = SegyImportSettings.getRefractionTable();
       try
           {
           Ensemble ensemble = new Ensemble();
           this.project.dictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());


           // do the traces
           int firstTrace = 0;
           int blockSize = 2000;
           int traceBytes = segy.bytesPerTrace();
           int blob = traceBytes * blockSize;
           ByteBuffer bb = ByteBuffer_Shared.buffer(0, blob);
           bb.order(segy.binaryHeader().byteOrder);

           // open file
           RandomAccessFile file = new RandomAccessFile(segy.fileName(), "r");

           long conflictCount = this.secondaryParser.totalConflicts() + this.primaryParser.totalConflicts();
           int maximum = Math.min((int)segy.traceCount(), this.maxTraces);
           while ((firstTrace < maximum) && (conflictCount < 100000))
               {
               int lastTrace = firstTrace + blockSize - 1;
               lastTrace = Math.min(lastTrace, (int)segy.traceCount() - 1);
               int traceCount = lastTrace - firstTrace + 1;

               // prepare ensemble
               ensemble.clearTraces(false);

               if (traceCount >= 1)
                   {
                   // seek to trace data
                   long offset = 3600L + (long)firstTrace * traceBytes;
                   file.seek(offset);
                   int bytes = traceCount * segy.bytesPerTrace();
                   file.read(bb.array(), 0, bytes);

                   for(int iTrace = 0;iTrace < traceCount;iTrace++)
                       {
                       EnsembleTrace fatTrace = ensemble.addTrace();
                       offset = iTrace * segy.bytesPerTrace();

                       try
                           {
                           this.project.dictionary.fillTraceHeader(bb, (int)offset, fatTrace.header());
                           if (context != null)
                               {
                               break;
                               }
                           }
                       catch (Exception e)
                           {
                           throw e;
                           }
                       }
                   Tools_Ensemble.setHeaderValue(ensemble, text(15), text(16), 0, 1, 0);
                   Tools_Ensemble.setHeaderLong(ensemble, text(11), text(32), 0, 1L, 1L);
                   this.primaryParser.handleEnsemble(ensemble);
                   this.secondaryParser.handleEnsemble(ensemble);
                   conflictCount = this.secondaryParser.totalConflicts() + this.primaryParser.totalConflicts();
                   }
               this.processedTraces += ensemble.traceCount();
               double percent = 1000.0 * this.processedTraces / this.totalTraces;
               this.progressBar.setValue((int)percent);
               this.progressBar.paintImmediately(0, 0, 1000, 40);

               firstTrace += blockSize;
               if (context != null)
                   {
                   break;
                   }
               }

           // close file
           file.close();
           System.gc();
           }
       catch (Exception ex)
           {
           ExceptionMonitor.add(ex);
           }
       }



   @Override
   public void itemStateChanged(ItemEvent e)
       {
       try

           {
           if (e.getSource() != this.fileCombo){return;}
           if (this.fileCombo.getItemCount() < 1) {return;}
           String fileName = (String)this.fileCombo.getSelectedItem();
           Segy segy = new Segy();
           segy.setFileName(fileName);
           this.tracePreview.setSegy(segy);
           }
       catch (Exception ex)
           {
           ExceptionMonitor.add(ex);
           }
       }



   public void handleGenericObjectListener(Object sender, Object args)
       {
       try
           {
           this.isComplete();
           }
       catch (Exception ex)
           {
           ExceptionMonitor.add(ex);
           }
       }

   @Override
   public void refresh()
       {

       
       }

   @Override
   public GenericObjectListener getListener()
       {

       return this.listeners;
       }

   @Override
   public boolean isComplete()
       {
       RefractionSession[] context = SegyImportSettings.getRefractionTable();
       try
           {
           this.messageLabel.setText("");
           if (!this.project.dictionary.isFileNameValid())
               {
               this.fileNameLabel.setForeground(Color.red);
               this.fileNameLabel.setText(text(14));
               this.messageLabel.setForeground(Color.red);
               this.messageLabel.setText(text(26));
               return false;
               }
           this.fileNameLabel.setText(" ");

           if (this.project.dictionary.isValidPreStack())
               {
               this.messageLabel.setForeground(Color.blue);
               this.messageLabel.setText(text(18));
               if (context == null)
                   {
                   return true;
                   }
               }
           this.messageLabel.setForeground(Color.red);
           this.messageLabel.setText(text(5));
           return false;
           }
       catch (Exception ex)
           {
           ExceptionMonitor.add(ex);
           }
       return false;
       }

   @Override
   public void applySettings()
       {

       
       }

   @Override
   public void reset()
       {
       try
           {
           this.isComplete();
           }
       catch (Exception ex)
           {
           ExceptionMonitor.add(ex);
           }
       }

   @Override
   public void actionPerformed(ActionEvent e)
       {
       try
           {
           if (e.getSource() == this.refreshButton)
               {
               this.refreshFileList();
               return;
               }
           if (e.getSource() == this.loadButton)
               {
               this.loadSelectedFiles();
               return;
               }
           }
       catch (Exception ex)
           {
           ExceptionMonitor.add(ex);
           }
       }
   
    private static final String[] texts;
    private static String text(final int i)
        {
         return texts[i];
        }
    // decodes the text table from two length-prefixed sources
    static {
        String[] t = new String[33];
        int i = 0;
        String s = "";
        int sLen = "".length();
        char c = '\u000f';
        int step = -1;
        int key = 20;
        boolean lastSource = false;
        while (true) {
            step++;
            char[] a = s.substring(step, Math.min(step + c, s.length())).toCharArray();
            for (int j = 0; j < a.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 28;
                        break;
                    case 1:
                        mask = 103;
                        break;
                    case 2:
                        mask = 86;
                        break;
                    case 3:
                        mask = 39;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 71;
                        break;
                    default:
                        mask = 31;
                        break;
                }
                a[j] = (char) (a[j] ^ (key ^ mask));
            }
            t[i++] = new String(a).intern();
            step += c;
            if (step < sLen) {
                c = s.charAt(step);
                continue;
            }
            if (lastSource) {
                break;
            }
            s = "";
            sLen = "".length();
            c = '\t';
            step = -1;
            key = 28;
            lastSource = true;
        }
        texts = t;
    }




   }
