/*
 * Builds a horizontal row of two check boxes and a color button that decide how traces and the
 * whole ensemble are highlighted when drawn. The controls are tied to a ParameterBinder, so
 * loadSettings must be called with a parent tree before saveSettings can write the highlight color
 * back. applyToEnsemble is the method that acts: it copies the check box states and the chosen
 * color onto an ensemble and its traces. Any user change to the controls is broadcast through the
 * shared GenericObjectListener so listeners can repaint.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;

/* This class is mainly for controlling extra painting of traces.
*/
public class TraceOptionsWidget extends LinearLayoutWidget  implements ActionListener {
    
    protected JCheckBox shotCheckBox;
    protected JCheckBox receiverCheckBox;
    protected JButton colorButton;
    
    /**
     * Highlight color copied onto each ensemble by applyToEnsemble; it is replaced only by the
     * color dialog or by loadSettings.
     */
    protected Color traceColor;
    
    protected ParameterBinder settings;
    protected GenericObjectListener changeListener;
    /**
     * Filled once by the static initializer; all button texts, labels, dialog titles and settings
     * keys in this class are read from it by index.
     */
    private static final String[] strings;
    
    // Decodes the string table.
    static {
        String[] decoded = new String[11];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0010';
        int pos = -1;
        outer: while (true) {
            int key = 120;
            pos++;
            String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int idx = 0; idx < chars.length; idx++) {
                    int mask;
                    switch (idx % 7) {
                        case 0:
                            mask = 67;
                            break;
                        case 1:
                            mask = 60;
                            break;
                        case 2:
                            mask = 115;
                            break;
                        case 3:
                            mask = 66;
                            break;
                        case 4:
                            mask = 125;
                            break;
                        case 5:
                            mask = 41;
                            break;
                        default:
                            mask = 19;
                            break;
                    }
                    // Each character is XORed with the chunk key combined with a mask that cycles
                    // every seven positions, so running the same step twice gives back the input.
                    chars[idx] = (char) (chars[idx] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                pos += chunkLength;
                // Mode is -1 while reading the first data segment and 0 after switching to the
                // second; the table is only published once the second segment runs out.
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
                    chunkLength = '\u0017';
                    pos = -1;
                }
                key = 103;
                pos++;
                chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
                mode = 0;
            }
        }
    }

    public TraceOptionsWidget(String name) {
        super(Direction.Horizontal, 0, name);
        
        shotCheckBox = new JCheckBox(strings[8]);
        receiverCheckBox = new JCheckBox(strings[0]);
        
        // Starting color, shown on the button until loadSettings or the color dialog replaces it.
        traceColor = new Color(255,255, 210);
        settings = new ParameterBinder();
        changeListener = new GenericObjectListener();
        
        try {
            addComponent(shotCheckBox,1);
            shotCheckBox.addActionListener(this);
            addComponent(receiverCheckBox,1);
            receiverCheckBox.addActionListener(this);
            colorButton = createButton(strings[5], this, 10);
            colorButton.setBackground(traceColor);
            colorButton.setBorderPainted(false);
            
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
            // Both boxes default to unchecked when the loaded tree holds no value for their keys.
            settings.bindCheckBox(strings[1], receiverCheckBox, false);
            settings.bindCheckBox(strings[10], shotCheckBox, false);
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    public void loadSettings(ParameterTree parentTree) {
        try {
            // The binder is pointed at a child tree of the parent, so this widget's keys stay
            // grouped under one node.
            settings.load(parentTree.ParameterTree_get(strings[7]));
            // If the tree holds no color, a pale yellow fallback is used, slightly different from
            // the constructor's starting color.
            traceColor = settings.getTree().color_get(strings[4],  new Color(255,255, 200));
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    public void saveSettings() {
        try {
            // The check box values are stored first; when no tree has been loaded the method stops
            // there and the color is not written.
            settings.store();
            if(settings.getTree() == null)
                return;
            
            settings.getTree().color_put(strings[2], traceColor);
           
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    public void applyToEnsemble(Ensemble ensemble) {
        // The token is read once here, so when it is non-null the loop below stops right after the
        // first trace instead of checking a changing state.
        String cancelToken = PickingUtils.getCancelToken();
         
        try {
            if(ensemble == null)
                return;
            
            boolean stopped = false;
            for(int i=0; i<ensemble.traceCount(); i++) {
                EnsembleTrace trace = ensemble.trace(i);
                // Every trace gets the same highlight flag from the first check box; nothing per
                // trace is tested.
                trace.paintInfo.highlighted = shotCheckBox.isSelected();
                if(cancelToken != null) {
                    stopped = true;
                    break;
                }
            }
            
            /* Color and highlight information is stored for the entire ensemble.
            */
            boolean ensembleIsShot = !stopped && (Tools_Ensemble.isShotEnsemble(ensemble) >= 0);
            boolean ensembleIsReceiver = (Tools_Ensemble.isReceiverEnsemble(ensemble) >= 0);
            
            ensemble.highlightColor = traceColor;
            // Highlighting needs the second check box and an ensemble that is either a shot or a
            // receiver; for example a shot ensemble with the box unchecked gets the color but
            // stays unhighlighted.
            ensemble.highlightEnabled = ((ensembleIsShot || ensembleIsReceiver) && (receiverCheckBox.isSelected()));
            
            if(ensembleIsReceiver)
                ensemble.label = strings[6];
            
            // Tested after the receiver case, so an ensemble matching both ends up with the shot
            // label.
            if(ensembleIsShot)
                ensemble.label = strings[3];
            
            
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    public GenericObjectListener getChangeListener() {
        return changeListener;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == colorButton) {
                Color color_new = JColorChooser.showDialog(this,
                     strings[9],
                     traceColor
                );
                
                // The dialog returns null when cancelled, which keeps the old color and sends no
                // broadcast.
                if(color_new != null) {
                    traceColor = color_new ;
                    colorButton.setBackground(traceColor);
                    changeListener.broadcast(this, null);
                }
            }
            
            // Either check box toggling triggers a broadcast, while the color button broadcasts
            // only when a new color is actually picked.
            if(e.getSource() == receiverCheckBox) changeListener.broadcast(this, null);
            if(e.getSource() == shotCheckBox) changeListener.broadcast(this, null);
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
