package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FilePathWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class SegyPathDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    protected JButton okButton;
    protected JButton cancelButton;
    protected FilePathWidget pathChooser;
    public String selectedPath;
    public boolean confirmed;

    public SegyPathDialog() {
        this.okButton = new JButton(strings[2]);
        this.cancelButton = new JButton(strings[3]);
        this.confirmed = false;
        try {
            this.getContentPane().setLayout(new BorderLayout());
            final LinearLayoutWidget pnl = LinearLayoutWidget.vert(3, null);
            (this.pathChooser = new FilePathWidget(false, 3, strings[5],this)).directoryMode = true;
            pnl.addComponent(this.pathChooser, 0);
            final LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttons.addComponent(this.okButton, 0);
            buttons.addComponent(this.cancelButton, 0);
            buttons.addStretch(10);
            this.getContentPane().add(pnl, strings[0]);
            this.getContentPane().add(buttons, strings[4]);
            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(1);
            this.pack();
            this.setSize(new Dimension(300, 200));
            this.setTitle(strings[1]);
            this.setLocationRelativeTo(null);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void showDialog() {
        try {
            this.confirmed = false;
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void actionPerformed(final ActionEvent ae) {
        try {
            if (ae.getSource() == this.okButton) {
                if (this.pathChooser.getPath() == null) {
                    this.confirmed = false;
                }
                else {
                    this.selectedPath = this.pathChooser.getPath();
                    this.confirmed = true;
                    this.dispose();
                }
            }
            try {
                if (ae.getSource() != this.cancelButton) {
                    return;
                }
                this.dispose();
            }
            catch (Exception inner) {
                throw inner;
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(final Object genericObject, final Object eventType) {
    }


    private static final String[] strings;

    // Decodes the dialog's text resources from length-prefixed, XOR-masked segments.
    static {
        final String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int segmentLength = '\u0006';
        int key = 82;
        boolean secondPart = false;
        int position = 0;
        while (true) {
            char[] chars = data.substring(position, Math.min(position + segmentLength, data.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 69;
                        break;
                    case 1:
                        mask = 63;
                        break;
                    case 2:
                        mask = 39;
                        break;
                    case 3:
                        mask = 50;
                        break;
                    case 4:
                        mask = 31;
                        break;
                    case 5:
                        mask = 11;
                        break;
                    default:
                        mask = 94;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                position++;
            }
            else if (!secondPart) {
                data = "";
                dataLength = data.length();
                segmentLength = '\u0005';
                key = 78;
                secondPart = true;
                position = 0;
            }
            else {
                break;
            }
        }
        strings = decoded;
    }

}
