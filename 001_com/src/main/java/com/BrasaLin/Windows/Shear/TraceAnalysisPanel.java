package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionApplication;
import com.BrasaLin.Windows.ApplicationFrames.PagedComponent;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay2;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSelector;
import com.BrasaLin.Windows.Java2D.RangeWidget;
import com.BrasaLin.Windows.Shared.FileSelector;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TraceAnalysisPanel
extends JSplitPane
implements ActionListener, GenericObjectListener.Listener, PagedComponent, ItemListener, ChangeListener
{

   private static final String[] STRINGS;
   protected int gridSize;
   protected int ensembleSize;
   protected boolean sliderUpdating;
   protected PairPlot firstPairPlot;
   protected PairPlot secondPairPlot;
   protected PairPlot thirdPairPlot;

   protected TraceDataset traceDataset;

   protected FileSelector firstFileChooser, secondFileChooser, thirdFileChooser, fourthFileChooser;
   protected JTextField firstAngleField, secondAngleField;
   protected JLabel firstStatusLabel, secondStatusLabel, thirdStatusLabel, fourthStatusLabel, statusLabel;

   protected JTextField traceIndexField;
   protected JTextField sampleCountField;
   protected JSlider traceSlider;

   protected EnsembleDisplay2 ensembleView;
   protected RangeWidget rangeWidget;

   protected SequenceWidget sequenceWidget;
   protected EnsembleSelector ensembleSelector;

   protected JComboBox<String> countComboBox;
   protected JComboBox<String> stepComboBox;

   protected String parameterFilePath;
   protected ParameterTree parameters;
   protected int pageIndex;

   protected JTextField outputPathField;
   protected JButton browseButton;
   protected JButton runButton;
   protected JProgressBar progressBar;

   public TraceAnalysisPanel()
   {
      super(JSplitPane.HORIZONTAL_SPLIT);

      pageIndex = 1;

      statusLabel = new JLabel("", JLabel.CENTER);
      firstStatusLabel = new JLabel("", JLabel.CENTER);
      secondStatusLabel = new JLabel("", JLabel.CENTER);
      thirdStatusLabel = new JLabel("", JLabel.CENTER);
      fourthStatusLabel = new JLabel("", JLabel.CENTER);

      firstAngleField = new JTextField(STRINGS[37]);
      secondAngleField = new JTextField("");

      parameterFilePath = "";
      parameters = new ParameterTree();
      traceDataset = new TraceDataset();
      gridSize = 6;
      ensembleSize = 4;
      traceIndexField = new JTextField("");
      sampleCountField = new JTextField(STRINGS[56]);
      traceSlider = new JSlider();
      sliderUpdating = false;

      outputPathField = new JTextField("");
      browseButton = new JButton(STRINGS[34]);
      runButton = new JButton(STRINGS[29]);
      progressBar = new JProgressBar();

      try
      {
         parameterFilePath = RefractionApplication.getInstance().projectPath() + STRINGS[4];
         parameters.read(parameterFilePath);

         setLeftComponent(createMainTabs());
         setRightComponent(createTabs());

         firstFileChooser.setFileName(parameters.string_get(STRINGS[6], ""));
         secondFileChooser.setFileName(parameters.string_get(STRINGS[26], ""));
         thirdFileChooser.setFileName(parameters.string_get(STRINGS[12], ""));
         fourthFileChooser.setFileName(parameters.string_get(STRINGS[15], ""));

         firstAngleField.setText(parameters.string_get(STRINGS[3], STRINGS[50]));
         secondAngleField.setText(parameters.string_get(STRINGS[7], ""));

         refreshFileStatus();

         traceDataset.sequenceWorker.addListener(this);
      }
      catch (Exception exception)
      {
         exception.printStackTrace();
      }
   }

   protected JComponent createTabs()
   {
      try
      {
         JTabbedPane tabbedPane;

         tabbedPane = new JTabbedPane();
         tabbedPane.addTab(STRINGS[2], createTraceTab());
         return(tabbedPane);
      }
      catch (Exception exception)
      {
         exception.printStackTrace();
         return(null);
      }
   }

   protected JComponent createTraceTab()
   {
      LinearLayoutWidget l;
      LinearLayoutWidget line;

      try
      {
         l = LinearLayoutWidget.vert(0, null);

         line = l.createHorizontal(0, null, 0);
         line.addComponent(new JLabel(STRINGS[1]), 0);
         line.addComponent(sampleCountField, 2);
         line.addComponent(new JLabel(STRINGS[38]), 0);
         line.addComponent(traceIndexField, 2);
         line.addComponent(traceSlider, 7);

         traceIndexField.addActionListener(this);
         sampleCountField.addActionListener(this);
         traceSlider.addChangeListener(this);

         ensembleView = new EnsembleDisplay2(gridSize);
         ensembleView.setEnsembleCount(ensembleSize);
         ensembleView.setTraceStep(0, 1);
         ensembleView.setSelector(ensembleSelector);
         l.addComponent(ensembleView, 10);

         return(l);
      }
      catch (Exception exception)
      {
         exception.printStackTrace();
         return(null);
      }
   }

   protected JComponent createMainTabs()
   {
      JTabbedPane tabbedPane;

      try
      {
         tabbedPane = new JTabbedPane();
         tabbedPane.addTab(STRINGS[51], createFileTab());

         sequenceWidget = new SequenceWidget(STRINGS[49], EnsembleWorker_Sequence.SequenceType.Interactive);
         traceDataset.sequenceWorker = sequenceWidget.getWorker();
         tabbedPane.addTab(STRINGS[20], sequenceWidget);

         tabbedPane.addTab(STRINGS[57], createEnsembleTab());
         tabbedPane.addTab(STRINGS[54], createPairPlotTab());

         return(tabbedPane);
      }
      catch (Exception exception)
      {
         exception.printStackTrace();
         return(null);
      }
   }

   protected JComponent createPairPlotTab()
   {
      LinearLayoutWidget l;

      try
      {
         l = LinearLayoutWidget.vert(0, null);
         firstPairPlot = new PairPlot();
         secondPairPlot = new PairPlot();
         thirdPairPlot = new PairPlot();

         l.addComponent(firstPairPlot, 5);
         l.addComponent(secondPairPlot, 5);
         l.addComponent(thirdPairPlot, 5);

         return(l);
      }
      catch (Exception exception)
      {
         exception.printStackTrace();
         return(null);
      }
   }

   protected JComponent createEnsembleTab()
   {
      LinearLayoutWidget l;
      GridLayoutWidget grid;

      try
      {
         l = LinearLayoutWidget.vert(0, null);

         ensembleSelector = new EnsembleSelector(STRINGS[22]);
         ensembleSelector.getObjectListener().addListener(this);
         l.addComponent(ensembleSelector, 0);

         int i;

         countComboBox = new JComboBox<String>();
         countComboBox.addItem(STRINGS[14]);
         for (i=1; i < 5; i++)
            countComboBox.addItem(Integer.toString(i));
         countComboBox.setSelectedIndex(1);
         countComboBox.addItemListener(this);

         stepComboBox = new JComboBox<String>();
         stepComboBox.addItem(STRINGS[36]);
         for (i=1; i <= 4; i++)
            stepComboBox.addItem(String.format(STRINGS[47], i));
         stepComboBox.setSelectedIndex(1);
         stepComboBox.addItemListener(this);

         grid = new GridLayoutWidget(0, STRINGS[31]);
         grid.addSimple(1, new JLabel(STRINGS[19]), countComboBox);
         grid.addSimple(2, new JLabel(STRINGS[40]), stepComboBox);
         l.addComponent(grid, 0);

         rangeWidget = new RangeWidget(STRINGS[24], STRINGS[55]);
         rangeWidget.getObjectListener().addListener(this);
         rangeWidget.setRange(-70.0, 100.0);
         l.addComponent(rangeWidget, 0);
         l.addStretch(9);

         Tools_FontChanger.changeSizeOfFont(l, -2, null, true, true);
         return(l);
      }
      catch (Exception exception)
      {
         exception.printStackTrace();
         return(null);
      }
   }

   @Override
   public void itemStateChanged(ItemEvent e)
   {
      try
      {
         int i, step, count;

         count = countComboBox.getSelectedIndex();
         step = stepComboBox.getSelectedIndex();
         for (i=0; i < ensembleSize; i++)
         {
            ensembleView.setTraceStep(i, step);
            ensembleView.countIndex = count;
         }
         ensembleView.applySettings();
      }
      catch (Exception exception)
      {
         ExceptionMonitor.add(exception);
      }
   }

   protected JComponent createFileTab()
   {
      LinearLayoutWidget l;
      LinearLayoutWidget panel, line;
      GridLayoutWidget grid;
      int i;

      try
      {
         l = LinearLayoutWidget.vert(0, null);

         firstFileChooser = new FileSelector(false, true, 0, STRINGS[8], this);
         secondFileChooser = new FileSelector(false, true, 0, STRINGS[44], this);
         thirdFileChooser = new FileSelector(false, true, 0, STRINGS[35], this);
         fourthFileChooser = new FileSelector(false, false, 0, STRINGS[43], this);

         l.addComponent(firstFileChooser, 0);
         l.addComponent(secondFileChooser, 0);
         l.addComponent(thirdFileChooser, 0);
         l.addComponent(fourthFileChooser, 0);

         grid = l.createGridLayoutWidget(0, STRINGS[27], 0);
         i=0;
         grid.addSimple(i++, new JLabel(STRINGS[28]), firstStatusLabel);
         grid.addSimple(i++, new JLabel(STRINGS[11]), secondStatusLabel);
         grid.addSimple(i++, new JLabel(STRINGS[45]), thirdStatusLabel);
         grid.addSimple(i++, new JLabel(STRINGS[52]), fourthStatusLabel);

         l.addComponent(statusLabel, 0);
         statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());

         grid = l.createGridLayoutWidget(0, STRINGS[32], 0);
         i=0;
         grid.addSimple(i++, new JLabel(STRINGS[30]), firstAngleField);
         grid.addSimple(i++, new JLabel(STRINGS[9]), secondAngleField);
         firstAngleField.addActionListener(this);
         secondAngleField.addActionListener(this);

         panel = l.createVertical(0, STRINGS[41], 0);
         line = panel.createHorizontal(0, null, 0);
         line.addComponent(new JLabel(STRINGS[46]), 0);
         line.addComponent(outputPathField, 10);
         browseButton = line.createButton(STRINGS[53], this, 0);
         outputPathField.setText(STRINGS[10]);

         line = panel.createHorizontal(0, null, 0);
         line.addComponent(progressBar, 10);
         runButton = line.createButton(STRINGS[18], this, 0);

         l.addStretch(9);

         Tools_FontChanger.changeSizeOfFont(l, -2, null, true, true);
         return(l);
      }
      catch (Exception exception)
      {
         exception.printStackTrace();
         return(null);
      }
   }

   @Override
   public int getPageIndex()
   {
      return(pageIndex);
   }

   @Override
   public void setPageIndex(int index)
   {
      pageIndex = index;
   }

   protected void refreshFileStatus()
   {
      try
      {
         statusLabel.setText("");
         traceDataset.firstOutput.ensemble.clearTraces(false);
         traceDataset.secondOutput.ensemble.clearTraces(false);
         traceDataset.thirdOutput.ensemble.clearTraces(false);
         ensembleView.setEnsemble(0, traceDataset.firstOutput.ensemble);
         ensembleView.setEnsemble(1, traceDataset.secondOutput.ensemble);
         ensembleView.setEnsemble(2, traceDataset.thirdOutput.ensemble);
         traceDataset.valid = false;

         traceDataset.firstInput.setFileName(firstFileChooser.getFileName(), false);
         traceDataset.secondInput.setFileName(secondFileChooser.getFileName(), false);
         traceDataset.thirdInput.setFileName(thirdFileChooser.getFileName(), false);
         traceDataset.fourthInput.setOpenFileName(fourthFileChooser.getFileName());
         parameters.string_put(STRINGS[5], firstFileChooser.getFileName());
         parameters.string_put(STRINGS[39], secondFileChooser.getFileName());
         parameters.string_put(STRINGS[0], thirdFileChooser.getFileName());
         parameters.string_put(STRINGS[17], fourthFileChooser.getFileName());
         parameters.save(parameterFilePath);

         if (!traceDataset.secondInput.isFileOK())
         {
            secondStatusLabel.setText(STRINGS[42]);
            secondStatusLabel.setForeground(Color.red);
         }
         else
         {
            secondStatusLabel.setText(Integer.toString((int)traceDataset.secondInput.traceCount()) + STRINGS[48]);
            secondStatusLabel.setForeground(Color.blue);
         }

         if (!traceDataset.thirdInput.isFileOK())
         {
            thirdStatusLabel.setText(STRINGS[25]);
            thirdStatusLabel.setForeground(Color.red);
         }
         else
         {
            thirdStatusLabel.setText(Integer.toString((int)traceDataset.thirdInput.traceCount()) + STRINGS[21]);
            thirdStatusLabel.setForeground(Color.blue);
         }

         if (!traceDataset.firstInput.isFileOK())
         {
            firstStatusLabel.setText(STRINGS[25]);
            firstStatusLabel.setForeground(Color.red);
         }
         else
         {
            firstStatusLabel.setText(Integer.toString((int)traceDataset.firstInput.traceCount()) + STRINGS[21]);
            firstStatusLabel.setForeground(Color.blue);
         }

         traceDataset.valid = (traceDataset.firstInput.isFileOK() && traceDataset.secondInput.isFileOK() && traceDataset.thirdInput.isFileOK());
         if (!traceDataset.valid)
         {
            statusLabel.setText(STRINGS[13]);
            statusLabel.setForeground(Color.red);
            updateControlsEnabled();
            ensembleView.rescale();
            ensembleView.refresh();
            return;
         }

         traceDataset.valid =
            traceDataset.firstInput.traceCount() == traceDataset.secondInput.traceCount() &&
            traceDataset.firstInput.traceCount() == traceDataset.thirdInput.traceCount();
         if (!traceDataset.valid)
         {
            statusLabel.setText(STRINGS[33]);
            statusLabel.setForeground(Color.red);
            updateControlsEnabled();
            ensembleView.rescale();
            ensembleView.refresh();
            return;
         }

         statusLabel.setText(STRINGS[16]);
         statusLabel.setForeground(Color.blue);
         updateControlsEnabled();

         traceSlider.setValue(1);
         traceSlider.setMinimum(1);
         traceSlider.setMaximum(((int)traceDataset.thirdInput.traceCount()));
         traceIndexField.setText("");

         recomputeTraces();
      }
      catch (Exception exception)
      {
         exception.printStackTrace();
      }
   }

   protected void recomputeTraces()
   {
      int startSample;
      int traceIndex;
      double rayAngle1Degrees, rayAngle2Degrees;

      try
      {
         ensembleView.clear();

         startSample = Tools_Widget.extractInteger(sampleCountField, 100, 10, 1000);
         traceIndex = Tools_Widget.extractInteger(traceIndexField, 1, 1, 100000000);
         rayAngle1Degrees = Tools_Widget.extractDouble(firstAngleField, 90.0, -360.0, 360.0);
         rayAngle2Degrees = Tools_Widget.extractDouble(secondAngleField, 90.0, -360.0, 360.0);

         parameters.double_put(STRINGS[58], rayAngle1Degrees);
         parameters.double_put(STRINGS[23], rayAngle2Degrees);
         parameters.save(parameterFilePath);

         traceDataset.firstAngle = (Math.PI * rayAngle1Degrees) / 180.0;
         traceDataset.secondAngle = (Math.PI * rayAngle2Degrees) / 180.0;
         traceDataset.compute(ensembleView, traceIndex, startSample);

         try
         {
            firstPairPlot.setTraces(traceDataset.firstOutput.ensemble.trace(0), traceDataset.secondOutput.ensemble.trace(0));
            secondPairPlot.setTraces(traceDataset.firstOutput.ensemble.trace(0), traceDataset.thirdOutput.ensemble.trace(0));
            thirdPairPlot.setTraces(traceDataset.secondOutput.ensemble.trace(0), traceDataset.thirdOutput.ensemble.trace(0));
         }
         catch (Exception exception)
         {
            exception.printStackTrace();
         }

         ensembleView.rescale();
         ensembleView.refresh();
         ensembleView.redraw();
      }
      catch (Exception exception)
      {
         exception.printStackTrace();
      }
   }

   protected void updateControlsEnabled()
   {
      try
      {
         traceSlider.setEnabled(traceDataset.valid);
         traceIndexField.setEnabled(traceDataset.valid);
         sampleCountField.setEnabled(traceDataset.valid);
      }
      catch (Exception exception)
      {
         exception.printStackTrace();
      }
   }

   @Override
   public void stateChanged(ChangeEvent e)
   {
      int index;

      try
      {
         if (e.getSource() != traceSlider)
            return;
         if (sliderUpdating)
            return;

         index = traceSlider.getValue();
         traceIndexField.setText(Integer.toString(index));
         recomputeTraces();
      }
      catch (Exception exception)
      {
         ExceptionMonitor.add(exception);
      }
   }

   protected void exportWithProgress()
   {
      try
      {
         traceDataset.outputPath = outputPathField.getText();
         traceDataset.export(progressBar);
      }
      catch (Exception exception)
      {
         ExceptionMonitor.add(exception);
      }
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      int traceIndex;

      try
      {
         if (e.getSource() == runButton)
            exportWithProgress();
         else if (e.getSource() == browseButton)
         {
            String fileName;
            fileName = Tools_Chooser.getFileName();
            if (fileName != null)
               outputPathField.setText(fileName);
         }

         if (e.getSource() == traceIndexField)
         {
            traceIndex = Tools_Widget.extractInteger(traceIndexField, 1, 1, (int)traceDataset.thirdInput.traceCount() - 2);
            traceSlider.setValue(traceIndex);
            recomputeTraces();
         }
         else if (e.getSource() == traceIndexField)
            recomputeTraces();
         else if (e.getSource() == sampleCountField)
            recomputeTraces();
      }
      catch (Exception exception)
      {
         exception.printStackTrace();
      }
   }

   public void handleGenericObjectListener(Object sender, Object eventObject)
   {
      try
      {
         if (sender == firstFileChooser
         ||  sender == secondFileChooser
         ||  sender == thirdFileChooser
         ||  sender == fourthFileChooser)
            refreshFileStatus();
         else if (sender == traceDataset.sequenceWorker)
         {
            if (traceDataset.sequenceWorker.settings.active)
               recomputeTraces();
         }
         else if (sender == ensembleSelector)
            recomputeTraces();
         else if (sender == rangeWidget)
         {
            ensembleView.setRange(rangeWidget.getMode(), rangeWidget.getMinimum(), rangeWidget.getMaximum());
            try
            {
               firstPairPlot.setRange(rangeWidget.getMinimum(), rangeWidget.getMaximum());
               secondPairPlot.setRange(rangeWidget.getMinimum(), rangeWidget.getMaximum());
               thirdPairPlot.setRange(rangeWidget.getMinimum(), rangeWidget.getMaximum());
            }
            catch (Exception exception)
            {
               exception.printStackTrace();
            }
         }
      }
      catch (Exception exception)
      {
         exception.printStackTrace();
      }
   }

   // decodes the string table
   static
   {
      String[] strings = new String[59];
      int i = 0;
      String s = "";
      int l = s.length();
      char startChar = '\u0006';
      int index = -1;
      label0: for(;;)
      {
         int key = 107;
         index++;
         String sequence = s.substring(index, Math.min(index + startChar, s.length()));
         int mode = -1;
         for(;;)
         {
            char[] chars = sequence.toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
               int mask;
               switch (k % 7)
               {
                  case 0:
                     mask = 55;
                     break;
                  case 1:
                     mask = 103;
                     break;
                  case 2:
                     mask = 72;
                     break;
                  case 3:
                     mask = 8;
                     break;
                  case 4:
                     mask = 119;
                     break;
                  case 5:
                     mask = 55;
                     break;
                  default:
                     mask = 18;
                     break;
               }
               chars[k] ^= key ^ mask;
            }
            String decoded = new String(chars).intern();
            switch(mode)
            {
               case 0:
                  strings[i++] = decoded;
                  if ((index += startChar) >= l)
                  {
                     STRINGS = strings;
                     break label0;
                  }
                  startChar = s.charAt(index);
                  break;

               default:
                  strings[i++] = decoded;
                  if ((index += startChar) < l)
                  {
                     startChar = s.charAt(index);
                     continue label0;
                  }
                  s = "";
                  l = s.length();
                  startChar = '\u0007';
                  index = -1;
                  break;
            }
            key = 78;
            index++;
            sequence = s.substring(index, Math.min(index + startChar, s.length()));
            mode = 0;
         }
      }
   }
}
