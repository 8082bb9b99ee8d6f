package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.RangeInputWidget;
import com.BrasaLin.Windows.Java2D.EnsembleTraceSpec;
import com.BrasaLin.Windows.Java2D.LeftAxisRenderer;
import com.BrasaLin.Windows.Java2D.TopAxisRenderer;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleCanvas;
import com.BrasaLin.Windows.Java2D.Ensemble.ColorEnsembleWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSortKey;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class ShotImageExportWidget extends LinearLayoutWidget  implements ActionListener, GenericObjectListener.Listener {
    
    protected JTextField folderField;
    protected JTextField widthField;
    protected JTextField heightField;
    protected JButton exportButton;
    protected JLabel statusLabel = new JLabel(" ");
    protected JProgressBar progressBar;
    
    public RangeInputWidget xAxis;
    public RangeInputWidget yAxis;
    public EnsembleWorker_Sequence worker;
    
    public TraceOptionsWidget traceOptions;
    public ColorEnsembleWidget ensembleDisplay;
    public PickingTablePane headerOptions;
    public PickingPanel shotOptions;
    public EnsembleGroupingWidget plotOptions;
    public RefractionPickWidget workerOptions;
    public PickPlaneComboBox pickPlaneModel;
    private static final String[] strings;
    
    // Decodes the string table.
    static {
        String[] decoded = new String[16];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u00ae';
        int pos = -1;
        outer: while (true) {
            int key = 25;
            pos++;
            String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int idx = 0; idx < chars.length; idx++) {
                    int mask;
                    switch (idx % 7) {
                        case 0:
                            mask = 53;
                            break;
                        case 1:
                            mask = 30;
                            break;
                        case 2:
                            mask = 107;
                            break;
                        case 3:
                            mask = 47;
                            break;
                        case 4:
                            mask = 68;
                            break;
                        case 5:
                            mask = 24;
                            break;
                        default:
                            mask = 10;
                            break;
                    }
                    chars[idx] = (char) (chars[idx] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                pos += chunkLength;
                if (mode == 0) {
                    if (pos >= dataLength) {
                        strings = decoded;
                        break outer;
                    }
                    chunkLength = data.charAt(pos);
                } else {
                    if (pos < dataLength) {
                        chunkLength = data.charAt(pos);
                        continue outer;
                    }
                    data = "";
                    dataLength = "".length();
                    chunkLength = '\u0003';
                    pos = -1;
                }
                key = 23;
                pos++;
                chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
                mode = 0;
            }
        }
    }
    
    public ShotImageExportWidget() {
        super(Direction.Vertical, 0, null);
        folderField = new JTextField(strings[6]);
        widthField = new JTextField(strings[14]);
        heightField = new JTextField(strings[2]);
        progressBar = new JProgressBar();
        
        try {
            
            int i = -1;
            i++;
            createGapLabel(12);
            addComponent(new JLabel(strings[i]),0);
            
            createGapLabel(12);
            GridLayoutWidget g = createGridLayoutWidget(0, 0);
            i = -1; {
                g.addSimple(++i, new JLabel(strings[3]), folderField);
                g.addSimple(++i, new JLabel(strings[1]), widthField);
                g.addSimple(++i, new JLabel(strings[13]), heightField);
            }
            
            createGapLabel(12);
            addComponent(statusLabel,0);
            
            createGapLabel(12);
            exportButton = createButton(strings[11], this, 0);
            
            addComponent(progressBar,0);
            
            addStretch(10);
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    public void updateButtonState()
    {
        try {
            statusLabel.setText(" ");
            exportButton.setEnabled(false);
            
            if(pickPlaneModel.getPlane() !=  PickPlaneEnum.Shot) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[12]);
                return;
            }
            
            if(! plotOptions.isNoGroupingSelected()) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[7]);
                return;
            }
            
            statusLabel.setForeground(Color.blue);
            statusLabel.setText(strings[15]);
            exportButton.setEnabled(true);
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    public void registerListeners() {
        try {
            plotOptions.getBroadcaster().addListener(this);
            pickPlaneModel.getBroadcaster().addListener(this);
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    public void handleGenericObjectListener(Object sender, Object param) {
        try {
            updateButtonState();
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    public void exportShotImages() {
        String cancelToken = PickingUtils.getCancelToken();
        try {
            String folderName = folderField.getText();
            
            RefractionSession refraction = RefractionSession.getInstance();
            String path_Project = refraction.projectPath();
            
            String path_ImagesFolder = Tools_FileSystem.confirmSubDirectoryExists(path_Project, strings[8]);
            String subfolderName = folderName; 
            String subfolderPath = Tools_FileSystem.confirmSubDirectoryExists(path_ImagesFolder, subfolderName);
            Tools_FileSystem.deletePathIfExists(subfolderPath);
            subfolderPath = Tools_FileSystem.confirmSubDirectoryExists(path_ImagesFolder, subfolderName);
            
            Table_Abstract shotTable = refraction.shotTable();
            int shotColIndex = shotTable.column_indexOfColumn(strings[10]);
            int skipColIndex = shotTable.column_indexOfColumn(strings[4]);
            int shotCount = shotTable.row_count();
            
            progressBar.setMaximum(shotCount);
            progressBar.setValue(0);
            progressBar.paintImmediately(0, 0, 400, 24);
            
            int width = Tools_Widget.extractInteger(widthField, 500, 300, 2000);
            int height = Tools_Widget.extractInteger(heightField, 500, 300, 2000);
            
            int yPrintOffset = 60;
            int xPrintOffset = 40;
            TopAxisRenderer topRenderer = new TopAxisRenderer();
            LeftAxisRenderer leftRenderer = new LeftAxisRenderer();
            
            BufferedImage image = new BufferedImage(width + yPrintOffset, height + xPrintOffset, BufferedImage.TYPE_INT_ARGB);    
            
            EnsembleCanvas canvas = new EnsembleCanvas(width, height);
            canvas.axes.setXRange(xAxis.getMinValue(), xAxis.getMaxValue(), xAxis.isChecked());
            canvas.axes.setYRange(yAxis.getMinValue(), yAxis.getMaxValue(), yAxis.isChecked());
            
            EnsemblePaintable paintable = new EnsemblePaintable();
            boolean uniformSpacing = workerOptions.isPrimarySelected();
            if(uniformSpacing) {
                paintable.setSortKey(EnsembleSortKey.UniformSpacing);
            }
            if(!uniformSpacing || cancelToken != null) {
                paintable.setGroup(workerOptions.getGroupingKey(), workerOptions.getGroupingValue());
                paintable.setSortKey(EnsembleSortKey.TraceHeader);
            }
            EnsembleTraceSpec ensembleTraceSpec = new EnsembleTraceSpec();
            
            ensembleTraceSpec.paintable = paintable;
            ensembleTraceSpec.layer = -9999;
            
            canvas.plot.getPaintables().add(ensembleTraceSpec);
            
            ensembleDisplay.applyTo(paintable);
            
            Ensemble ensemble = new Ensemble();
            Ensemble ensembleClone = new Ensemble();
            for(int i=0; i< shotCount;i++) {
                progressBar.setValue(i);
                progressBar.paintImmediately(0, 0, 400, 24);
                
                ensemble.clearTraces(false);
                
                int shot = shotTable.getInt(i, shotColIndex);
                boolean skip = shotTable.getBool(i, skipColIndex);
                
                if(cancelToken != null)
                    return;
                
                if(skip )
                    continue;
                
                refraction.ensemble_Shot(ensemble, shot, true);
                ensemble.resetAllKillFlags();
                ensemble.copyToOtherEnsemble(ensembleClone);
                
                ensembleClone.pickPlotData().clearRequiredList();
                
                Ensemble result = worker.work(ensembleClone);
                
                workerOptions.setHeaderDictionary(result.dictionary());
                shotOptions.setDictionary(result.dictionary());
                headerOptions.loadEnsemble(result);
                
                shotOptions.applyTraceSelection(result);
                traceOptions.applyToEnsemble(result);
                if(workerOptions.isPrimarySelected()) {
                    workerOptions.sortEnsemble(result);
                }
                paintable.setEnsemble(result);
                canvas.render();
                
                BufferedImage canvasImage = canvas.plot.getImage();
                BufferedImage topImage = topRenderer.render(width, xPrintOffset, canvas.axes.getXStart(), canvas.axes.getXEnd());
                BufferedImage leftImage = leftRenderer.render(yPrintOffset, height, canvas.axes.getYStart(), canvas.axes.getYEnd());
           
                Graphics2D g = image.createGraphics();
                 
                g.drawImage(topImage, yPrintOffset, 0, null);
                g.drawImage(leftImage, 0, xPrintOffset, null);
                g.drawImage(canvasImage, yPrintOffset, xPrintOffset, null);
                
                g = null;
                
                String fullPath = String.format(strings[5], subfolderPath, shot);
                    
                File outputImagePath = new File(fullPath);
                    
                ImageIO.write(image, strings[9], outputImagePath);
                
                if(cancelToken != null)
                    break;
        
            }
            
            progressBar.setValue(0);
            progressBar.paintImmediately(0, 0, 400, 24);
            System.gc();
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            
            if (e.getSource() == exportButton) {
                exportShotImages();
                return;
            }
            
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
