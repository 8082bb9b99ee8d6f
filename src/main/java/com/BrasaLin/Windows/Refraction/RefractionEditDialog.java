package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.GridTransform;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

public class RefractionEditDialog extends JDialog implements ActionListener, GenericObjectListener.Listener{

    protected JButton okButton;
    protected JButton cancelButton;
    
    protected JTextField inlineAngleField;
    protected JTextField originXField;
    protected JTextField originYField;
    protected JTextField binSizeField;
    
    protected Grid3D_Conversion grid;
    protected GridTransform model;

    public RefractionEditDialog(Grid3D_Conversion grid, GridTransform model, double angle, double ox, double oy){
        okButton = new JButton(labels[8]);
        cancelButton = new JButton(labels[0]);
        inlineAngleField = new JTextField("");
        originXField = new JTextField("");
        originYField = new JTextField("");
        binSizeField = new JTextField("");
        try{
            this.grid = grid;
            this.model = model;
            getContentPane().setLayout(new BorderLayout());

            GridLayoutWidget layout = new GridLayoutWidget(3,null);

            inlineAngleField.setText(Tools_Strings.getString(angle,2));
            originXField.setText(Tools_Strings.getString(ox,1));
            originYField.setText(Tools_Strings.getString(oy,1));
            
            binSizeField.setText(Tools_Strings.getString(model.getSpacing(),2));
            
            int row = 0;
            layout.createLabel(labels[2], row, 0);
            layout.addComponent(inlineAngleField, row, 1, 1.0, 10.0);
            ++row;
            
            layout.createLabel(labels[1], row, 0);
            layout.addComponent(originXField, row, 1, 1.0, 10.0);
            ++row;

            layout.createLabel(labels[4], row, 0);
            layout.addComponent(originYField, row, 1, 1.0, 10.0);
            ++row;

            layout.createLabel(labels[7], row, 0);
            layout.addComponent(binSizeField, row, 1, 1.0, 10.0);
            ++row;            
            
            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttons.addComponent(okButton, 0);
            buttons.addComponent(cancelButton, 0);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            buttons.addStretch(10);

            getContentPane().add(layout, labels[3]);
            getContentPane().add(buttons, labels[6]);

            this.setModalityType(ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            this.pack();
            this.setTitle(labels[5]);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            this.requestFocus();
        }catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object obj) {
    }

    protected void applyChanges(){
        try{            
            double angle = grid.inlineAngle() * 180.0 / Math.PI;
            angle = Tools_Widget.extractDouble(inlineAngleField, angle, -360.0, 360.0);
            grid.setInlineAngle(angle * Math.PI / 180.0);
            
            double binSize = Tools_Widget.extractDouble(binSizeField, 100.0, 10.0, 1000.0);
            grid.setBinSize(binSize, binSize);
            
            double originx = grid.originX();
            originx = Tools_Widget.extractDouble(originXField, originx, -Double.MAX_VALUE, Double.MAX_VALUE);

            double originy = grid.originY();
            originy = Tools_Widget.extractDouble(originYField, originy, -Double.MAX_VALUE, Double.MAX_VALUE);
            grid.setOrigin(originx, originy);
        }catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        try{
            if(ae.getSource() == okButton){
                
            double rot = model.getRotation() * 180.0/Math.PI;
            rot = Tools_Widget.extractDouble(inlineAngleField, rot, -360.0, 360.0);
            model.setRotation(rot * Math.PI/180.0);
                
            double sp = Tools_Widget.extractDouble(binSizeField, model.getSpacing() , 10.0, 2000.0);
            model.setSpacing(sp);
            
            double ox = Tools_Widget.extractDouble(originXField, model.getOriginX(), -Double.MAX_VALUE, Double.MAX_VALUE);
            double oy = Tools_Widget.extractDouble(originYField, model.getOriginY(), -Double.MAX_VALUE, Double.MAX_VALUE);
            model.setOrigin(ox, oy);

                applyChanges();
                this.dispose();
            }
            if(ae.getSource() == cancelButton){
                this.dispose();
            }
        }catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    private static final String[] labels;

    // Decodes the dialog's label strings.
    static {
        String[] decoded = new String[9];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0006';
        int offset = -1;
        outer:
        while (true) {
            int key = 109;
            offset++;
            String chunk = packed.substring(offset, Math.min(offset + chunkLength, packed.length()));
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int pos = 0;
                while (true) {
                    if (charCount <= pos) {
                        String value = new String(chars).intern();
                        switch (pass) {
                            case 0:
                                decoded[index++] = value;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[index++] = value;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\b';
                                offset = -1;
                                break;
                        }
                        key = 117;
                        offset++;
                        chunk = packed.substring(offset, Math.min(offset + chunkLength, packed.length()));
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 98;
                            break;
                        case 1:
                            mask = 48;
                            break;
                        case 2:
                            mask = 44;
                            break;
                        case 3:
                            mask = 66;
                            break;
                        case 4:
                            mask = 107;
                            break;
                        case 5:
                            mask = 7;
                            break;
                        default:
                            mask = 81;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                }
            }
        }
        labels = decoded;
    }

}
