package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.CoordinateMap;
import com.BrasaLin.Math.Field2D;
import com.BrasaLin.Math.GridTransform;
import com.BrasaLin.Refraction.ColumnValidator;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.PlotView;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.RangeEventHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.lang.ref.WeakReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class RefractionPanel2 extends JPanel implements ActionListener, GenericObjectListener.Listener
{
    protected MapPanel plotView = new MapPanel(false);
    protected RangeEventHandler userEvents = new RangeEventHandler();
    protected PaintableLayer shotPaintable = new PaintableLayer();
    protected PaintableLayer receiverPaintable = new PaintableLayer();
    protected JButton applyButton;
    protected JButton backButton;
    protected JButton recomputeButton;
    protected JButton statsButton;
    protected JProgressBar progressBar = new JProgressBar();
    protected boolean hasBackOption;
    protected boolean hasGrid;
    protected Grid3D_Conversion binGrid;
    protected CoordinateMap velocityModel;
    protected WeakReference<RebinListener> listener;
    protected Timer timer = new Timer(300, this);
    protected int tickCount = 0;

    public interface RebinListener
    {
        void onBack(RefractionPanel2 sender);
        void onFinish(RefractionPanel2 sender);
    }

    /**
     * @param rebinListener Optional callback interface, notified when rebinning is finished
     * or the back button is pressed.
     * @param startTimer schedule the Rebin on a delay.
     */
    public RefractionPanel2(boolean hasBackButton, RebinListener rebinListener, boolean startTimer)
    {
        try
        {
            if (rebinListener != null)
                listener = new WeakReference<>(rebinListener);
            hasGrid = RefractionSession.getInstance().isGridded();
            hasBackOption = hasBackButton;
            plotView.setAxisVisible(false);
            Grid3D_Conversion currentGrid = ColumnValidator.currentGrid();
            binGrid = currentGrid.clone();
            ColumnValidator.validate(binGrid);
            {
                velocityModel = RefractionSession.getInstance().getCoordinateMap().clone();
            }

            // create the control panel----------------------------------------------------
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            try
            {
                if (hasBackOption)
                    backButton = layout.createButton(lookupStrings[4], this, 0);
            }
            catch(Exception e) { throw wrapException(e); };

            try
            {
                if(RefractionSession.getInstance().isGridded())
                {
                    recomputeButton = layout.createButton(lookupStrings[36], this, 0);
                    statsButton = layout.createButton(lookupStrings[22], this, 0);
                }
            }
            catch(Exception e) { throw wrapException(e); };
            applyButton = layout.createButton(lookupStrings[5], this, 0);
            layout.addComponent(progressBar, 10);

            JLabel title = new JLabel(lookupStrings[40], SwingConstants.CENTER);
            title.setBorder(BorderFactory.createRaisedBevelBorder());

            // add everything to a surrounding layout
            setLayout(new BorderLayout());
            add(title, lookupStrings[28]);
            add(plotView, lookupStrings[41]);
            add(layout, lookupStrings[35]);

            // initialize paintables and user event tools
            RefractionSession session = RefractionSession.getInstance();
            try
            {
                shotPaintable.setTable(session.shotTable());
                shotPaintable.visible = false;
                shotPaintable.size = 3;
                shotPaintable.color = Color.RED;
                shotPaintable.symbol = Java2D_PointSymbol.X;
                shotPaintable.setXColumn(lookupStrings[14]);
                shotPaintable.setYColumn(lookupStrings[11]);

                receiverPaintable.setTable(session.receiverTable());
                receiverPaintable.visible = false;
                receiverPaintable.size = 3;
                receiverPaintable.color = Color.BLUE;
                receiverPaintable.symbol = Java2D_PointSymbol.Plus;
                receiverPaintable.setXColumn(lookupStrings[14]);
                receiverPaintable.setYColumn(lookupStrings[11]);

                plotView.getCanvas().resetView();
                plotView.getCanvas().addEventHandler(userEvents);
                userEvents.addListener(this);
                refreshView();
                if (startTimer)
                    timer.start();
            }
            catch(Exception e) { throw wrapException(e); };
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Clear view and add layers and paintables.
     */
    protected void refreshView()
    {
        try
        {
            MapCanvas canvas = plotView.getCanvas();
            canvas.beginUpdate();

            // add layers and paintables
            if (hasGrid)
            {
                Field2D shadowLayer = new Field2D(binGrid);
                shadowLayer.showFill = false;
                shadowLayer.showOutline = true;
                canvas.addLayer(shadowLayer, -9999);
            }
            canvas.addLayer(receiverPaintable, -9999);
            canvas.addLayer(shotPaintable, -9999);
            canvas.getView().setMode(PlotView.PlotViewMode.Basemap);

            canvas.finishUpdate();
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    // rebin the local area located by the angle mouse move vector

    /**
     * User has moved the mouse, this method is called to automatically rebin the local area.
     */
    @Override public void handleGenericObjectListener(Object sender, Object args)
    {
        String[] dummy = CalibrationAction.TraceConfig.labels();
        try
        {
            if (sender != userEvents)
                return;
            int count = userEvents.pickedIndex;
            double angle = userEvents.angle * 180.0 / Math.PI;
            if (userEvents.dragging)
                return;

            plotView.getCanvas().repaint();
            if (userEvents.cancelled)
                return;

            Grid3D_Conversion grid = binGrid;
            rebin:
            {
                try
                {
                    if (RefractionSession.getInstance().isGridded())
                    {
                        GridParametersDialog rebinByAngle = new GridParametersDialog(grid, angle, userEvents.startX, userEvents.startY);
                        ColumnValidator.validate(binGrid);
                        if(dummy != null)
                            break rebin;
                    }
                }
                catch(Exception e) { throw wrapException(e); }

                try
                {
                    if (velocityModel instanceof GridTransform)
                    {
                        RefractionEditDialog rebinByVelocity = new RefractionEditDialog(grid,
                                (GridTransform)velocityModel, angle, userEvents.startX, userEvents.startY);
                    }
                }
                catch(Exception e) { throw wrapException(e); }
            }
            refreshView();
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Reset the bins of the edited grid and refresh the view;
     * shows an error dialog on failure.
     */
    public void rebinSurvey()
    {
        try
        {
            ResetGridBins resetGridBins = new ResetGridBins(binGrid, true);
            ColumnValidator.validate(binGrid);
            refreshView();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            try
            {
                JOptionPane.showMessageDialog(null, lookupStrings[39],
                    lookupStrings[9],
                    JOptionPane.ERROR_MESSAGE);
            }
            catch (Exception f) { ExceptionMonitor.add(f);}
        }
    }

    /**
     * Recompute the inline and crossline values for every trace
     * on the traceTable, the offset range and the bin coverage report.
     * @param showMessage if true show a message when done
     */
    public void rebinTraces(boolean showMessage)
    {
        String[] dummy = CalibrationAction.TraceConfig.labels();
        try
        {
            RefractionSession session = RefractionSession.getInstance();
            session.reset();

            boolean isRecording = session.isRebinRequired();
            CoordinateMap velocityModel = session.getCoordinateMap();
            Grid3D_Conversion binGrid = session.getGrid3D();
            if (isRecording)
            {
                // store the edited velocity model in the session
                session.setTransform(this.velocityModel);
                velocityModel = session.getCoordinateMap();
            }
            // transfer grid info from editor
            binGrid.setBinSize(this.binGrid.inlineBinSize(), this.binGrid.crosslineBinSize());
            binGrid.setOrigin(this.binGrid.originX(), this.binGrid.originY());
            binGrid.setInlineAngle(this.binGrid.inlineAngle());
            binGrid.setCrosslineAtOrigin(this.binGrid.crosslineAtOrigin());
            binGrid.setInlineAtOrigin(this.binGrid.inlineAtOrigin());
            ColumnValidator.validate(binGrid);

            // reset the histogram of trace counts per bin
            session.prepare();
            Field2D histogram = session.getGridGeometry();
            histogram.fill(0.0f);
            float[][] counts = histogram.counts;

            // save changes to trace table
            int lastException = 0;
            ITraceTable traceTable = session.getProject().traceTable();
            progressBar.setMaximum((int)(traceTable.rowCount() / 1000));
            int colX = traceTable.column_indexOfColumn(lookupStrings[38]);
            int colY = traceTable.column_indexOfColumn(lookupStrings[2]);
            int colShot = traceTable.column_indexOfColumn(lookupStrings[21]);
            int colReceiver = traceTable.column_indexOfColumn(lookupStrings[17]);
            int colModel = -9999;
            if (isRecording)
                colModel = traceTable.column_append(lookupStrings[26], DataType.Int);
            int colShotX, colShotY;
            Table_Abstract shotTable = session.shotTable();
            HashMap_Integer shotIndex = session.shotIndexMap();
            colShotX = shotTable.column_indexOfColumn(lookupStrings[14]);
            colShotY = shotTable.column_indexOfColumn(lookupStrings[11]);
            int colShotUse = shotTable.column_indexOfColumn(lookupStrings[31]);
            int colRecvX, colRecvY;
            Table_Abstract receiverTable = session.receiverTable();
            HashMap_Integer receiverIndex = session.receiverIndexMap();
            colRecvX = receiverTable.column_indexOfColumn(lookupStrings[14]);
            colRecvY = receiverTable.column_indexOfColumn(lookupStrings[11]);
            int colRecvUse = receiverTable.column_indexOfColumn(lookupStrings[10]);

            int maxOffset = 0;
            int minOffset = Integer.MAX_VALUE;
            rows:
            {
                for(long i=0; i<traceTable.rowCount(); i++)
                {
                    int shot = traceTable.getInt(i, colShot);
                    int receiver = traceTable.getInt(i, colReceiver);
                    try
                    {
                        if(dummy == null)
                            break rows;
                        if (!shotIndex.containsKey(shot) || !receiverIndex.containsKey(receiver))
                            continue;
                    }
                    catch(Exception e) { throw wrapException(e); }

                    int shotRow = shotIndex.get(shot);
                    int receiverRow = receiverIndex.get(receiver);
                    double shotX = shotTable.getDouble(shotRow, colShotX);
                    double shotY = shotTable.getDouble(shotRow, colShotY);
                    boolean isShotUsed = shotTable.getBool(shotRow, colShotUse);

                    double recX = receiverTable.getDouble(receiverRow, colRecvX);
                    double recY = receiverTable.getDouble(receiverRow, colRecvY);
                    boolean isRecUsed = receiverTable.getBool(receiverRow, colRecvUse);

                    double midX = 0.5f * (shotX + recX);
                    double midY = 0.5f * (shotY + recY);
                    double offset = Math.sqrt(0.001 + (recX - shotX)*(recX - shotX) + (recY - shotY)*(recY - shotY));
                    maxOffset = Math.max(maxOffset, (int)offset);
                    minOffset = Math.min(minOffset, (int)offset);

                    boolean isSpotted;
                    try
                    {
                        binGrid.setWorldLocation(midX, midY);
                        // write to trace table
                        traceTable.putInt(i, colX, binGrid.inlineCoord);
                        traceTable.putInt(i, colY, binGrid.crosslineCoord);
                        isSpotted = isShotUsed || isRecUsed;
                    }
                    catch (Exception e) { throw wrapException(e); }

                    // flagged shots or receivers are left out of the histogram
                    if (!isSpotted)
                    {
                        try
                        {
                            histogram.setWorldLocation(midX, midY);
                            counts[histogram.inlineRelativeToMin][histogram.crosslineRelativeToMin] += 1;
                        }
                        catch (Exception e)
                        {
                            lastException++;
                            if (lastException < 10)
                                e.printStackTrace();
                        }
                    }

                    // model trace table (optional)
                    if(isRecording)
                    {
                        int model = velocityModel.localToCell(midX, midY);
                        traceTable.putInt(i, colModel, model);
                    }

                    try
                    {
                        if (i % 100000 == 0)
                        {
                            progressBar.setValue((int) (i / 1000));
                            progressBar.paintImmediately(0, 0, 1200, 25);
                        }
                    }
                    catch(Exception e) { throw wrapException(e); }
                } // end loop on rows

                progressBar.setValue(0);
                traceTable.saveCurrentSection();
                session.getParameters().string_put(lookupStrings[29], Integer.toString(maxOffset));
                session.getParameters().string_put(lookupStrings[30], Integer.toString(minOffset));
                session.save();
            }

            // area of a single bin, in square kilometres or in square miles for feet
            double traceBinSize = 0.0;
            {
                traceBinSize = binGrid.inlineBinSize() / 1000.0 * (binGrid.crosslineBinSize() / 1000.0);
                if(session.units_feet())
                    traceBinSize = binGrid.inlineBinSize() / 5280.0 * (binGrid.crosslineBinSize() / 5280.0);
            }
            // collect more stats
            boolean showReport = false;
            stats:
            {
                String path = session.projectPath() + lookupStrings[6];
                BufferedWriter writer = null;
                double threshold;
                double area;
                try
                {
                    writer = new BufferedWriter(new FileWriter(path));
                    writer.write(lookupStrings[19]);
                    writer.write(Integer.toString(shotTable.row_count()));
                    writer.newLine();
                    writer.write(lookupStrings[25]);
                    writer.write(Integer.toString(receiverTable.row_count()));
                    writer.newLine();
                    writer.write(lookupStrings[42]);
                    writer.newLine();

                    for(int i=1; ; i++)
                    {
                        int traceCount = 0;
                        threshold = i - 0.5f;
                        if(dummy == null)
                            break stats;
                        try
                        {
                            for (int Q = 0; Q < counts.length; Q++) {
                                if(dummy == null)
                                    break;
                                for (int S = 0; S < counts[Q].length; S++) {
                                    if (counts[Q][S] > threshold)
                                        traceCount++;
                                }
                            }
                        } catch (Exception e) { throw wrapException(e); }
                        area = traceBinSize * traceCount;
                        String line = String.format(lookupStrings[23], i, traceCount, (float)area);
                        writer.write(line);
                        writer.newLine();
                        if (i == 1) {
                            area = (int) (1000 * area) / 1000.0;
                            session.getParameters().string_put(lookupStrings[20], Double.toString(area));
                            session.save();
                        }
                        try
                        {
                            // quit on zero count
                            if (traceCount < 1)
                                break;
                        }
                        catch (Exception e) { throw wrapException(e); }
                    }
                }
                catch (Exception e) { e.printStackTrace(); }
                try
                {
                    if(writer != null)
                    {
                        writer.flush();
                        writer.close();
                    }
                }
                catch (Exception e) { ExceptionMonitor.add(e); }
                showReport = showMessage;
            }

            try
            {
                if (showReport)
                    JOptionPane.showMessageDialog(null, lookupStrings[24], " ", JOptionPane.INFORMATION_MESSAGE);
            }
            catch(Exception e) { throw wrapException(e); }
            try
            {
                if (listener != null)
                    listener.get().onFinish(this);
            }
            catch(Exception e) { throw wrapException(e); }
            listener = null;
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Estimate the mean position step between nearby stations of the same source,
     * then refine it without outliers; the results are printed.
     */
    protected void computeVelocityStats()
    {
        String[] dummy = CalibrationAction.TraceConfig.labels();
        try
        {
            DatabaseConnection database = RefractionSession.getInstance().getDatabase();

            String query = lookupStrings[32];
            Table_Abstract dataTable = database.query(lookupStrings[34], query, Pecos.C);
            System.out.println(lookupStrings[7] + dataTable.row_count());

            int colSource = dataTable.column_indexOfColumn(lookupStrings[0]);
            int colStation = dataTable.column_indexOfColumn(lookupStrings[18]);
            int colX = dataTable.column_indexOfColumn(lookupStrings[12]);
            int colY = dataTable.column_indexOfColumn(lookupStrings[8]);

            double sumX = 0.0, sumY = 0.0;
            double nn = 1e-20;
            for (int i = 0; dataTable.row_count() > i; i++)
            {
                double x1 = dataTable.getDouble(i, colX);
                double y1 = dataTable.getDouble(i, colY);
                double source1 = dataTable.getInt(i, colSource);
                int station1 = dataTable.getInt(i, colStation);
                int lastRow = Math.min(i + 10, dataTable.row_count() - 1);

                if(dummy == null)
                    return;
                for (int j = i + 1; j <= lastRow; j++)
                {
                    double source2 = dataTable.getInt(j, colSource);
                    if (source1 == source2)
                    {
                        int station2 = dataTable.getInt(j, colStation);
                        try
                        {
                            if (station2 < station1 + 1 || station2 >= station1 + 10)
                                continue;
                        }
                        catch(Exception e) { throw wrapException(e); }

                        double dx = (dataTable.getDouble(j, colX) - x1) / (station2 - station1);
                        double dy = (dataTable.getDouble(j, colY) - y1) / (station2 - station1);
                        sumX += dx;
                        sumY += dy;
                        nn++;
                    }
                }
            }
            double meanX = sumX / nn;
            double meanY = sumY / nn;
            System.out.println(lookupStrings[13] + meanX);
            System.out.println(lookupStrings[3] + meanY);
            double stepLength = Math.sqrt(meanX * meanX + meanY * meanY);
            System.out.println(lookupStrings[15] + stepLength);

            double moeX = 0.2 * Math.abs(meanX);
            double moeY = 0.2 * Math.abs(meanY);
            sumX = 0.0;
            sumY = 0.0;
            nn = 1e-20;
            for (int i = 0; dataTable.row_count() > i; i++)
            {
                double x1 = dataTable.getDouble(i, colX);
                double y1 = dataTable.getDouble(i, colY);
                double source1 = dataTable.getInt(i, colSource);
                int station1 = dataTable.getInt(i, colStation);
                int lastRow = Math.min(i + 10, dataTable.row_count() - 1);
                if(dummy == null)
                    break;
                for (int j = i + 1; j <= lastRow; j++)
                {
                    double source2 = dataTable.getInt(j, colSource);
                    if (source1 == source2)
                    {
                        int station2 = dataTable.getInt(j, colStation);
                        try
                        {
                            if (station2 < station1 + 1 || station2 >= station1 + 10)
                                continue;
                        }
                        catch(Exception e) { throw wrapException(e); }

                        double dx = (dataTable.getDouble(j, colX) - x1) / (station2 - station1);
                        double dy = (dataTable.getDouble(j, colY) - y1) / (station2 - station1);
                        double ndx = Math.abs(dx - meanX);
                        double ndy = Math.abs(dy - meanY);

                        try
                        {
                            if (ndx < moeX && ndy < moeY)
                            {
                                sumX += dx;
                                sumY += dy;
                                nn++;
                            }
                        }
                        catch(Exception e) { throw wrapException(e); }
                    }
                }
            }
            meanX = sumX / nn;
            meanY = sumY / nn;
            System.out.println(lookupStrings[16] + meanX);
            System.out.println(lookupStrings[27] + meanY);
            stepLength = Math.sqrt(meanX * meanX + meanY * meanY);
            System.out.println(lookupStrings[1] + stepLength);

            Math.atan2(meanY, meanX);
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            try
            {
                if (e.getSource() == timer) {
                    System.out.println(lookupStrings[33]);
                    tickCount++;
                    if (tickCount == 2) {
                        timer.stop();
                        System.out.println(lookupStrings[37]);
                        rebinTraces(false);
                    }
                    return;
                }
            }
            catch (Exception f) { throw wrapException(f); }

            try
            {
                if(e.getSource() == statsButton)
                {
                    computeVelocityStats();
                    return;
                }
            }
            catch (Exception f) { throw wrapException(f); }

            try
            {
                if (e.getSource() == recomputeButton)
                {
                    rebinSurvey();
                    return;
                }
            }
            catch (Exception f) { throw wrapException(f); }

            try
            {
                if (e.getSource() == applyButton)
                {
                    rebinTraces(true);
                    if (hasBackOption)
                        Messenger.broadcast(Messenger.Message.Rebinned, null, null);
                    return;
                }
            }
            catch(Exception f) { throw wrapException(f); }

            try
            {
                if (e.getSource() == backButton)
                {
                    if(listener != null)
                        listener.get().onBack(this);
                    return;
                }
            }
            catch(Exception f) { throw wrapException(f); }
        }
        catch(Exception t) { ExceptionMonitor.add(t); }
    }

    private static final String[] lookupStrings;
    private static Exception wrapException(Exception e) { return e; }
    static
    {
        String[] stringTable = new String[43];
        int stringCount = 0;
        String stringData = "";
        int dataLength = "".length();
        char chunkLength = '\n';
        int position = -1;
        boolean inSecondPart = false;
        while (true)
        {
            position++;
            char[] stringChars = stringData.substring(position, Math.min(position + chunkLength, stringData.length())).toCharArray();
            for (int i = 0; i < stringChars.length; i++)
            {
                int key;
                switch (i % 7)
                {
                    case 0:
                        key = 34;
                        break;
                    case 1:
                        key = 3;
                        break;
                    case 2:
                        key = 60;
                        break;
                    case 3:
                        key = 49;
                        break;
                    case 4:
                        key = 47;
                        break;
                    case 5:
                        key = 12;
                        break;
                    default:
                        key = 48;
                        break;
                }
                stringChars[i] ^= (char)(46 ^ key);
            }
            stringTable[stringCount++] = new String(stringChars).intern();
            position += chunkLength;
            if (position < dataLength)
            {
                // the next chunk length is stored in front of the chunk
                chunkLength = stringData.charAt(position);
                continue;
            }
            if (inSecondPart)
                break;
            // continue with the second part of the encoded data
            stringData = "";
            dataLength = "".length();
            chunkLength = '\u0006';
            position = -1;
            inSecondPart = true;
        }
        lookupStrings = stringTable;
    }
}
