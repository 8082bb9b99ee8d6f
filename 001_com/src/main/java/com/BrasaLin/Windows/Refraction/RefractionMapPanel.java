package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.Field2D;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.ResourceLoader;
import com.BrasaLin.Windows.Java2D.MapLayers;
import com.BrasaLin.Windows.Java2D.MapPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RefractionMapPanel extends LinearLayoutWidget implements ActionListener {

    public RefractionMapPanel() {
        super(LinearLayoutWidget.Direction.Vertical, 0, null);
        // ========== CREATE WIDGET ========== //
        velocityField = new JTextField(labels[1]);
        try {
            LinearLayoutWidget horizontal = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
            JLabel velocityLabel = new JLabel(labels[4]);
            horizontal.addComponent(velocityLabel, 0);
            velocityField.setMinimumSize(new Dimension(200, 20));
            velocityField.setPreferredSize(new Dimension(200, 20));
            horizontal.addComponent(velocityField, 0);
            runButton = horizontal.createButton(labels[2], this, 0);
            horizontal.addStretch(10);
            addComponent(mapPanel, 10);
            mapPanel.getCanvas().initialize();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    // ========== MASTER VARIABLES ========== //
    protected MapPanel mapPanel = new MapPanel(false);
    protected JTextField velocityField;
    protected JButton runButton;
    
    // ========== RETRIEVE REFRACTION DATA ========== //
    protected DatabaseConnection getRefractionData() {
        // ========== LOCAL VARIABLES ========== //
        RefractionContext context;
        // ========== EXECUTE ========== //
        try {
            context = RefractionContext.getInstance();
            return context.getConnection();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    @Override
    public void actionPerformed(ActionEvent aeh) {
        RefractionContext[] contexts = RefractionSession.shared.contexts();
        // ========== LOCAL VARIABLES ========== //
        double velocity;
        RefractionContext context;
        Field2D field;
        float[][] times;
        double xPoint, yPoint;
        // ========== EXECUTE ========== //
        try {
            velocity = com.SoldeBex.Tools.Tools_Widget.extractDouble(velocityField, 1000.0, 1.0, 30000.0);  
            // ========== GET FIELD ========== //
            context = RefractionContext.getInstance();
            field = context.getField();
            // ========== CALCULATE TIMES ========== //
            times = field.getValues();
            for (int inline = 0; inline < field.numInline(); inline++) {
                if (contexts == null) {
                    return;
                }
                for (int xline = 0; xline < field.numCrossline(); xline++) {
                    xPoint = field.getX(inline, xline);
                    yPoint = field.getY(inline, xline);
                    times[inline][xline] = context.getTravelTimeModel().getTime(xPoint, yPoint, (float) velocity, true);                  
                    if (contexts == null) {
                        break;
                    }
                }
                if (contexts == null) {
                    break;
                }
            }
            // ========== DISPLAY FIELD ========== //
            mapPanel.getCanvas().clearLayers();
            mapPanel.getCanvas().addLayer(field, -9999);
            mapPanel.getCanvas().addLayer(ResourceLoader.load(labels[3]), -9999);
            mapPanel.getCanvas().addLayer(ResourceLoader.load(labels[0]), -9999);
            mapPanel.getCanvas().getLayers().setAxisMode(MapLayers.AxisMode.Basemap);
            mapPanel.getCanvas().refresh();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }   
    }
    private static final String[] labels;
    // ========== DECODE LABELS ========== //
    static {
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int length = "".length();
        char chunk = '\b';
        int pos = -1;
        int key = 60;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, Math.min(pos + chunk, data.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 82;
                        break;
                    case 1:
                        mask = 54;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    case 4:
                        mask = 107;
                        break;
                    case 5:
                        mask = 121;
                        break;
                    default:
                        mask = 81;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunk) < length) {
                chunk = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            length = "".length();
            chunk = '\u0004';
            pos = -1;
            key = 23;
            secondPart = true;
        }
        labels = decoded;
    }
}
