package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class RegistrationDlg extends javax.swing.JPanel {

    private InfoCookie cookie = null;
    private final Color errorColor = Color.pink;

    public RegistrationDlg(InfoCookie c) {
        initComponents();
        cookie = c;
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
    	
        cancelButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();
        companyLabel = new javax.swing.JLabel();
        companyField = new javax.swing.JTextField();
        emailLabel = new javax.swing.JLabel();
        emailField = new javax.swing.JTextField();
        activationLabel = new javax.swing.JLabel();
        activationField = new javax.swing.JTextField();
        nameLabel = new javax.swing.JLabel();
        nameField = new javax.swing.JTextField();
        serialField1 = new javax.swing.JTextField();
        serialLabel = new javax.swing.JLabel();
        serialField2 = new javax.swing.JTextField();
        serialField3 = new javax.swing.JTextField();
        acceptLabel = new javax.swing.JLabel();
        acceptCheckBox = new javax.swing.JCheckBox();
        licenseScrollPane = new javax.swing.JScrollPane();
        licenseTextPane = new javax.swing.JTextPane();
        warningLabel = new javax.swing.JLabel();
        eulaButton = new javax.swing.JButton();

        cancelButton.setText(TEXTS[3]);
        cancelButton.addMouseListener(new MouseAdapter() {
        	public void mouseClicked(MouseEvent evt) {
        		m_btnCancelMouseClicked(evt);
        	}
        });
        
        okButton.setText(TEXTS[13]);
        okButton.addMouseListener(new MouseAdapter() {
        	public void mouseClicked(MouseEvent evt) {
        		m_btnOKMouseClicked(evt);
        	}
        });
        
        companyLabel.setText(TEXTS[2]);

        emailLabel.setText(TEXTS[17]);

        activationLabel.setText(TEXTS[8]);

        nameLabel.setText(TEXTS[6]);

        serialLabel.setText(TEXTS[14]);

        acceptLabel.setText(TEXTS[9]);

        acceptCheckBox.setText(TEXTS[4]);

        licenseTextPane.setText(TEXTS[11]);
        licenseScrollPane.setViewportView(licenseTextPane);

        warningLabel.setForeground(new java.awt.Color(250, 25, 14));
        warningLabel.setText(TEXTS[5]);

        eulaButton.setText(TEXTS[15]);
        eulaButton.addMouseListener(new MouseAdapter() {
        	public void mouseClicked(MouseEvent evt) {
        		m_btnEULAMouseClicked(evt);
        	}
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(licenseScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 0, 32767)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(serialLabel)
                            .addComponent(acceptLabel)
                            .addComponent(acceptCheckBox))
                        .addGap(0, 0, 32767))
                    .addComponent(warningLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 533, 32767)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(eulaButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, 32767)
                        .addComponent(okButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                .addComponent(companyField, GroupLayout.Alignment.LEADING)
                                .addComponent(emailLabel, GroupLayout.Alignment.LEADING)
                                .addComponent(emailField, GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 243, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addComponent(companyLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(activationLabel)
                                    .addComponent(nameLabel))
                                .addGap(134, 134, 134))
                            .addComponent(nameField)
                            .addComponent(activationField, GroupLayout.Alignment.TRAILING)))
                    .addComponent(serialField1)
                    .addComponent(serialField2)
                    .addComponent(serialField3, GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(licenseScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(companyLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(companyField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(nameLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(nameField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(emailLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(emailField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(activationLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(activationField, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(serialLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(serialField1, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(serialField2, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(serialField3, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(acceptLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(acceptCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(warningLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 24, 32767)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton)
                    .addComponent(eulaButton))
                .addContainerGap())
        );
    }

    private void m_btnCancelMouseClicked(MouseEvent evt) {
    	//Exit the application
    	System.exit(2);
    }

    private void m_btnOKMouseClicked(MouseEvent evt) {
    	try {
    		//Verify all the field inputs for correctness
    		Boolean ready = checkFieldStatus();
    		if (ready) {
    			//Add the info to the cookie
    			saveToCookie();
    			//Close the dialog
    			Window window = SwingUtilities.getWindowAncestor(this);
    			window.setVisible(false);
    		}
    	} catch (Exception ex) {
    		ExceptionMonitor.add(ex);
    	}
    }

    private void m_btnEULAMouseClicked(MouseEvent evt) {
    	if (Desktop.isDesktopSupported()) {
    		try {
    			File f = Tools_FileSystem.createTempFileFromResource(TEXTS[1]);
    			
    			try {
    				if (f != null) {
    					Desktop.getDesktop().open(f);
    				}
    			} catch (Exception ex) {
    				throw identityException(ex);
    			}
    		} catch (Exception ex) {
    			ExceptionMonitor.add(ex);
    		}
    	}
    }

    private void saveToCookie() throws Exception {
        cookie.contact = serialField1.getText() + TEXTS[10] + serialField2.getText() + TEXTS[12] + serialField3.getText();
        cookie.label = nameField.getText();
        cookie.buildId = companyField.getText();
        cookie.owner = emailField.getText();
        cookie.region = activationField.getText();
        cookie.registered = acceptCheckBox.isSelected();
        cookie.save();
    }

    private Boolean checkFieldStatus() {
    	//Check to see if all the fields are correctly entered
    	int test = Environment.getValidationMode();

    	//Validate Name
    	if (nameField.getText().isEmpty() || nameField.getText().length() < 2) {
    		setFieldStatus(nameField, false);
    		if (test == 0) {
    			setFieldStatus(nameField, true);
    		}
    	} else {
    		setFieldStatus(nameField, true);
    	}

    	//Validate Company
    	if (companyField.getText().isEmpty() || companyField.getText().length() < 2) {
    		setFieldStatus(companyField, false);
    		if (test == 0) {
    			setFieldStatus(companyField, true);
    		}
    	} else {
    		setFieldStatus(companyField, true);
    	}

    	//Validate Email
    	if (emailField.getText().isEmpty() || emailField.getText().length() < 5 || !emailField.getText().contains("") || !emailField.getText().contains("")) {
    		setFieldStatus(emailField, false);
    		if (test == 0) {
    			setFieldStatus(emailField, true);
    		}
    	} else {
    		setFieldStatus(emailField, true);
    	}

    	//Validate Activation
    	String actKey = activationField.getText().replaceAll(TEXTS[16], "");
    	if (actKey.isEmpty() || actKey.length() < 6 || !actKey.matches(TEXTS[7])) {
    		setFieldStatus(activationField, false);
    		if (test == 0) {
    			setFieldStatus(activationField, true);
    		}
    	} else {
    		setFieldStatus(activationField, true);
    	}

    	//Validate Serial
    	String serial = serialField1.getText() + serialField2.getText() + serialField3.getText();
    	if (serial.isEmpty() || serial.length() < 16 || !serial.matches(TEXTS[0])) {
    		setFieldStatus(serialField1, false);
    		setFieldStatus(serialField2, false);
    		setFieldStatus(serialField3, false);
    		if (test == 0) {
    			setFieldStatus(serialField1, true);
    			setFieldStatus(serialField2, true);
    			setFieldStatus(serialField3, true);
    		}
    	} else {
    		setFieldStatus(serialField1, true);
    		setFieldStatus(serialField2, true);
    		setFieldStatus(serialField3, true);
    	}

    	//Accepted License
    	//Agreement doesn't need to be checked

    	//Validate all the field colors
    	//We only need a single test because they are all checked with
    	//the same method
    	return !(nameField.getBackground() == errorColor
    			|| companyField.getBackground() == errorColor
    			|| emailField.getBackground() == errorColor
    			|| activationField.getBackground() == errorColor
    			|| serialField1.getBackground() == errorColor);

    }

    private void setFieldStatus(JTextField field, Boolean status) {
    	if (field == null) {
    		return;
    	}

    	Color newColor = Color.WHITE;
    	if (status == false) {
    		newColor = errorColor;
    	}

    	field.setBackground(newColor);
    }

    //<editor-fold defaultstate="collapsed" desc=" Variable Declarations ">
    private javax.swing.JCheckBox acceptCheckBox;
    private javax.swing.JLabel acceptLabel;
    private javax.swing.JLabel activationLabel;
    private javax.swing.JTextField activationField;
    private javax.swing.JButton cancelButton;
    private javax.swing.JTextField companyField;
    private javax.swing.JLabel companyLabel;
    private javax.swing.JTextField emailField;
    private javax.swing.JLabel emailLabel;
    private javax.swing.JButton eulaButton;
    private javax.swing.JScrollPane licenseScrollPane;
    private javax.swing.JTextPane licenseTextPane;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JTextField nameField;
    private javax.swing.JTextField serialField1;
    private javax.swing.JTextField serialField2;
    private javax.swing.JTextField serialField3;
    private javax.swing.JLabel serialLabel;
    private javax.swing.JLabel warningLabel;
	//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Texts ">
    private static final String[] TEXTS;

    // Decodes the dialog texts from two encoded blocks of length-prefixed parts.
    static {
        String[] decoded = new String[18];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\t';
        int pos = -1;
        int key = 94;
        boolean secondBlock = false;
        while (true) {
            pos++;
            String part = data.substring(pos, Math.min(pos + partLength, data.length()));
            char[] chars = part.toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 16;
                        break;
                    case 1:
                        mask = 80;
                        break;
                    case 2:
                        mask = 12;
                        break;
                    case 3:
                        mask = 8;
                        break;
                    case 4:
                        mask = 46;
                        break;
                    case 5:
                        mask = 16;
                        break;
                    default:
                        mask = 60;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            partLength = '\u000f';
            pos = -1;
            key = 98;
            secondBlock = true;
        }
        TEXTS = decoded;
    }
	//</editor-fold>

    private static Exception identityException(Exception arg) {
        return arg;
    }
}
