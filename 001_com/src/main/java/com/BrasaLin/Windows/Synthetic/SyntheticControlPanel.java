package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.ParameterManager;
import com.SoldeBex.Windows.Parameter.Parameter_Grid;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Java2D.Paintables.ModelGrid;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PlotInteractionHandler;
import com.BrasaLin.Windows.Java2D.MapLayers;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.MapCanvas;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

//@[.class:"SyntheticControlPanel",,"The Synthetic Control Panel",,,,,]
public class SyntheticControlPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener
{
    //@[.globals:,,,,,,,,,,,,,]
    protected ParameterManager signalParams;
    protected String signalSection;
    protected JButton generateSignalButton;

    protected ParameterManager pulseParams;
    protected String pulseSection;
    protected JButton pulseButton;

    protected ParameterManager resampleParams;
    protected String resampleSection;
    protected JButton resampleButton;
    protected JButton scaleButton;

    protected JButton clearButton;
    protected JButton editButton;
    protected JButton loadButton;
    protected JButton saveButton;


    protected ParameterManager playbackParams;
    protected String playbackSection;
    protected JButton playButton;

    protected MapPanel plotPanel;
    protected SignalSource signalSource;
    protected PlotInteractionHandler plotHandler;
    protected ModelGrid resultSeries;


    //@[.constructor:,,,,,,,,,,,,,]
    public SyntheticControlPanel()
    {//start

        super(JSplitPane.HORIZONTAL_SPLIT);
        String[] text = labels;
        signalSection = text[1]; pulseSection = text[40]; resampleSection = text[26]; playbackSection = text[27];
        signalSource = new SignalSource();

        try
        {//start

            JTabbedPane tabPane = new JTabbedPane();
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);

            LinearLayoutWidget layout2 = layout.createVertical(0, text[33], 0);
            signalParams = new ParameterManager(null); Parameter_Grid grid = signalParams.create_Parameter_Grid(signalSection, text[32]);
            grid.addRow(text[19], text[47], text[62]); grid.addRow(text[9], text[7], text[28]); grid.addRow(text[12], text[66], text[56]); grid.addRow(text[13], text[22], text[41]);
            layout2.addComponent(signalParams.editor(), 0); generateSignalButton = layout2.createButton(text[14], this, 0);

            layout2 = layout.createVertical(0, text[29], 0);
            pulseParams = new ParameterManager(null); grid = pulseParams.create_Parameter_Grid(pulseSection, text[43]);
            grid.addRow(text[30], text[30], text[2]); grid.addRow(text[46], text[46], text[50]); grid.addRow(text[8], text[67], ""); grid.addRow(text[44], text[24], text[3]); grid.addRow(text[60], text[60], text[38]);
            layout2.addComponent(pulseParams.editor(), 0); pulseButton = layout2.createButton(text[31], this, 0);

            layout2 = layout.createVertical(0, text[48], 0);
            resampleParams = new ParameterManager(null); grid = resampleParams.create_Parameter_Grid(resampleSection, text[43]);
            grid.addRow(text[58], text[36], text[4]);
            layout2.addComponent(resampleParams.editor(), 0); resampleButton = layout2.createButton(text[21], this, 0);
            scaleButton = layout2.createButton(text[15], this, 0);

            editButton = layout.createButton(text[16], this, 0);
            clearButton = layout.createButton(text[64], this, 0);
            layout.addStretch(10);
            loadButton = layout.createButton(text[52], this, 0);
            saveButton = layout.createButton(text[20], this, 0);
            layout.addStretch(10);
            tabPane.addTab(text[65], layout);

            layout = LinearLayoutWidget.vert(0, null);
            layout2 = layout.createVertical(0, text[61], 0);
            playbackParams = new ParameterManager(null); grid = playbackParams.create_Parameter_Grid(playbackSection, text[43]);
            grid.addRow(text[53], text[37], text[25]); grid.addRow(text[35], text[23], text[39]);
            layout2.addComponent(playbackParams.editor(), 0); playButton = layout2.createButton(text[17], this, 0);
            layout.addStretch(10);
            tabPane.addTab(text[11], layout);

            this.setLeftComponent(tabPane);

            plotPanel = new MapPanel(false); this.setRightComponent(plotPanel);
            plotHandler = new PlotInteractionHandler(); plotHandler.addListener(this); plotHandler.polygonMode = true;
            this.refreshPlot();
            this.configurePlot();

            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
        }//end try
        catch(Exception ex)
        {ExceptionMonitor.add(ex);}
    }//end constructor

    //@[.additionalControlPanelInterfaceFunctions:,,,,,,,,,,,,,]
    public void handleGenericObjectListener(Object sender, Object eventObj)
    {//start

        boolean debugFlag = isDebugOff();
        try
        {
            if(sender == plotHandler)
            {
                if(plotHandler.editing) return; if(plotHandler.closed == false) return;
                int vertices = plotHandler.getPointCount(); if(plotHandler.getPointCount() < 3) return;
                resultSeries = new ModelGrid();
                resultSeries.xValues = new double[vertices];
                resultSeries.yValues = new double[vertices];
                resultSeries.fillColor = new Color(100, 100, 100, 100);
                for(int i = 0; i < vertices; i++)
                {//start
                    resultSeries.xValues[i] = plotHandler.getPointX(i);
                    resultSeries.yValues[i] = plotHandler.getPointY(i);
                    if(!debugFlag) return; if(debugFlag) continue;
                }//next i
                this.refreshPlot();
            }//end if
        }//end try
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }//end handleGenericObjectListener

    //@[.plotting functions:,,,,,,,,,,,,,]
    protected void configurePlot()
    {//start

        try
        {//start
            MapCanvas canvas = plotPanel.getCanvas(); canvas.resetView(); canvas.resetZoom(); canvas.setEventHandler(plotHandler);
        }//end try
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }//end method

    protected void refreshPlot()
    {//start

        try
        {//start
            MapCanvas canvas = plotPanel.getCanvas(); canvas.clearPaintables();
            try
            {//start
                canvas.addPaintable(this.signalSource, -9999);
                if(this.resultSeries != null)
                {canvas.addPaintable(resultSeries, -9999);}
            }//end try
            catch (Exception ex)
            {throw ex;}
            canvas.getLayers().setAxisMode(MapLayers.AxisMode.Inverted);
            canvas.refresh();
        }//end try
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }//end method

    //@[.control panel's action performed:,,,,,,,,,,,,]
    @Override
    public void actionPerformed(ActionEvent ev)
    {try
    {//start
        if(ev.getSource() == loadButton)
        {//start
            String fileName;
            fileName = Tools_Chooser.getFileName();
            if(fileName == null) return;
            signalSource.load(fileName);
            refreshPlot();
        }//end if

        if(ev.getSource() == saveButton)
        {//start
            String fileName;
            fileName = Tools_Chooser.getSaveFileName(labels[54]);
            if(fileName == null) return;
            signalSource.save(fileName);
            refreshPlot();
        }//end if

        if(ev.getSource() == scaleButton)
        {//start
            if(this.resultSeries == null) return;
            double scalar = this.resampleParams.getGridDouble(this.resampleSection, labels[5], 0, 0, +50);
            this.signalSource.scaleRegion(this.resultSeries, scalar);
            refreshPlot();
        }//end if

        if(ev.getSource() == resampleButton)
        {//start
            double spacing = this.resampleParams.getGridDouble(this.resampleSection, labels[58], 0, 0, +50);
            this.signalSource.resample(spacing);
            refreshPlot();
        }//end if

        if(ev.getSource() == playButton)
        {//start
            double duration = this.playbackParams.getGridDouble(this.playbackSection, labels[42], +2000, +500, +5000);
            double timeDelta = this.playbackParams.getGridDouble(this.playbackSection, labels[55], +2000, +500, +5000);
            String component = labels[34];
            signalSource.generatePlayback(component, duration, 0.001*timeDelta, 25, 50, 1111);
            refreshPlot();
        }//end if

        if(ev.getSource() == editButton)
        {//start
            if(this.resultSeries == null) return;
            String spacingText = JOptionPane.showInputDialog(null, labels[57], labels[63], JOptionPane.CLOSED_OPTION);
            if(spacingText == null) return;
            double spacing = Tools_Widget.extractDouble(spacingText, +2000, +1000, +6000);
            this.signalSource.applySpacing(this.resultSeries, spacing);
            refreshPlot();
        }//end if

        if(ev.getSource() == clearButton)
        {this.resultSeries = null; refreshPlot(); return;}

        if(ev.getSource() == pulseButton)
        {//start

            double x1 = this.pulseParams.getGridDouble(this.pulseSection, labels[49], 0000d,      +0, +20000);
            double x2 = this.pulseParams.getGridDouble(this.pulseSection, labels[0], x1+10.00d,  x1+5, x1+100000);
            double y1 = this.pulseParams.getGridDouble(this.pulseSection, labels[51], 0000d,      +0, +6000);
            double y2 = this.pulseParams.getGridDouble(this.pulseSection, labels[59], y1+10.00d,  y1+10, +226000);
            double freq = this.pulseParams.getGridDouble(this.pulseSection, labels[60], +2000, +1000, +6000);

            this.signalSource.generatePulse(x1, x2, y1, y2, freq);
            this.refreshPlot();
        }//end if

        if(ev.getSource() == generateSignalButton)
        {//start
            double duration = this.signalParams.getGridDouble(this.signalSection, labels[6], +5000, +1000, +20000);
            double voltage = this.signalParams.getGridDouble(this.signalSection, labels[18], +3000, +600, +20000);
            double frequency = this.signalParams.getGridDouble(this.signalSection, labels[45], +1500, +1000, +5000);
            double pixelsPerSecond = this.signalParams.getGridDouble(this.signalSection, labels[10], +5000, +1000, +5000);
            this.signalSource.generateSignal(duration, voltage, frequency, pixelsPerSecond);
            this.refreshPlot();
        }//end if

    }catch (Exception ex){ExceptionMonitor.add(ex);}
    }//end actionPerformed

    //@[.String Literals:,,,,,,,,,,,,,]
    private static boolean debugFlag;
    public static void setDebugFlag(boolean x)
    {
        debugFlag = x;
    }
    public static boolean isDebugFlag()
    {
        return debugFlag;
    }
    public static boolean isDebugOff()
    {
        if (isDebugFlag()) return false;
        else return true;
    }


    private static final String[] labels;

    // Decodes the label table: two encoded blocks of length-prefixed segments, XOR-masked per character
    static
    {
        String[] buf = new String[68];
        int count = 0;
        String data = "";
        int bound = data.length();
        char segmentLength = '\u0006';
        int pos = -1;
        setDebugFlag(false);
        int key = 20;
        boolean secondBlock = false;
        while (true)
        {
            pos++;
            char[] chars = data.substring(pos, Math.min(pos + segmentLength, data.length())).toCharArray();
            for (int idx = 0; idx < chars.length; idx++)
            {
                int mask;
                switch (idx % 7)
                {
                    case 0: mask = 80; break;
                    case 1: mask = 89; break;
                    case 2: mask = 108; break;
                    case 3: mask = 53; break;
                    case 4: mask = 125; break;
                    case 5: mask = 14; break;
                    default: mask = 20; break;
                }
                chars[idx] = (char) (chars[idx] ^ (key ^ mask));
            }
            buf[count++] = new String(chars).intern();
            if ((pos += segmentLength) < bound)
            {
                segmentLength = data.charAt(pos);
                continue;
            }
            if (secondBlock)
                break;
            data = "";
            bound = data.length();
            segmentLength = '\f';
            pos = -1;
            key = 122;
            secondBlock = true;
        }
        labels = buf;
    }

    private static Exception passThrough(Exception e)
    {
        return (e);
    }
}//end class
