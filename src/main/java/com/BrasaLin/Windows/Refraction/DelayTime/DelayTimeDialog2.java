package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class DelayTimeDialog2 extends JDialog implements ActionListener, GenericObjectListener.Listener, ClipboardOwner {

	protected boolean embedded;
	protected com.BrasaLin.Refraction.RefractionSession refraction;
	protected com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator delayTimeController;
	protected com.BrasaLin.Refraction.DelayTime.DelayModel delayTimeModel;
	protected DelayTimePanel panel;
	protected JLabel statusLabel = new JLabel("", JLabel.CENTER);
	protected JButton saveButton, cancelButton, saveAsButton, loadButton, mergeButton, copyImageButton, appendButton, replaceButton, importButton;
	public boolean confirmed;

	public DelayTimeDialog2(DelayTimePanel.DelayTimePanelConfig config, boolean embedded) {
		saveButton = new JButton(strings[2]);
		cancelButton = new JButton(strings[18]);
		saveAsButton = new JButton(strings[12]);
		loadButton = new JButton(strings[9]);
		mergeButton = new JButton(strings[13]);
		copyImageButton = new JButton(strings[4]);
		appendButton = new JButton(strings[11]);
		replaceButton = new JButton(strings[6]);
		importButton = new JButton(strings[5]);
		confirmed = false;
		try {
			this.embedded = embedded;
			refraction = com.BrasaLin.Refraction.RefractionSession.getInstance();
			delayTimeController = refraction.getDelayTimeCalculator();
			String path = delayTimeController.getProjectPath();
			delayTimeModel = new com.BrasaLin.Refraction.DelayTime.DelayModel();
			delayTimeModel.loadFromFile(path);
			delayTimeModel.addListener(this);
			getContentPane().setLayout(new BorderLayout());
			panel = new DelayTimePanel(delayTimeModel, config);
			Tools_FontChanger.changeSizeOfFont(statusLabel, 2);
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			layout.addComponent(saveButton, 0);
			layout.addComponent(cancelButton, 0);
			layout.addComponent(statusLabel, 10);
			layout.addComponent(saveAsButton, 0);
			layout.addComponent(loadButton, 0);
			layout.addComponent(mergeButton, 0);
			layout.addComponent(appendButton, 0);
			layout.addComponent(copyImageButton, 0);
			layout.addComponent(replaceButton, 0);
			layout.addComponent(importButton, 0);
			saveButton.addActionListener(this);
			cancelButton.addActionListener(this);
			saveAsButton.addActionListener(this);
			loadButton.addActionListener(this);
			mergeButton.addActionListener(this);
			copyImageButton.addActionListener(this);
			appendButton.addActionListener(this);
			replaceButton.addActionListener(this);
			importButton.addActionListener(this);
			getContentPane().add(panel, strings[10]);
			getContentPane().add(layout, strings[16]);
			updateStatus();
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			setSize(1150, 850);
			setTitle(strings[1]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	protected boolean updateStatus() {
		boolean valid;
		try
		{
			saveButton.setEnabled(false);
			int count = delayTimeModel.getCount();
			if (count < 1) {
			    statusLabel.setForeground(Color.RED);  // Set text color to RED
			    statusLabel.setText(strings[8]);
			    valid = false;
			    return valid;
			}
			valid = true;
			for (int k = 0; k < count; k++) {
				valid = valid && delayTimeModel.isEntryValid(k);
				if (!valid) {
				    statusLabel.setForeground(Color.RED);  // Set text color to RED
				    statusLabel.setText(strings[14] + Integer.toString(count) + strings[3] + Integer.toString(k));
					return valid;
				}
			}
			valid = valid && delayTimeModel.isValid();
			if (!valid) {
			    statusLabel.setForeground(Color.RED);  // Set text color to RED
			    statusLabel.setText(delayTimeModel.errorMessage);
			} else {
			    statusLabel.setForeground(Color.BLUE);  // Set text color to BLUE
			    statusLabel.setText(strings[15]);
			    saveButton.setEnabled(true);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			valid = false;
		}
		return valid;
	}

	public void handleGenericObjectListener(Object object, Object message) {
		try {
			if (object == delayTimeModel) {
				updateStatus();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {}

	private class ImageTransferable implements Transferable
	{
	    Image image;

	    public ImageTransferable (Image image) {
	    	this.image = image;
	    }

	    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
	        if (flavor.equals(DataFlavor.imageFlavor) && image != null) {
	            return image;
	        }
	        else {
	            throw new UnsupportedFlavorException(flavor);
	        }
	    }

	    public DataFlavor[] getTransferDataFlavors() {
	        DataFlavor[] flavors = new DataFlavor[1];
	        flavors[0] = DataFlavor.imageFlavor;
	        return flavors;
	    }

	    public boolean isDataFlavorSupported(DataFlavor flavor) {
	        DataFlavor[] flavors = getTransferDataFlavors();
	        for (int i = 0; i < flavors.length; i++) {
	            if (flavor.equals(flavors[i])) {
	                return true;
	            }
	        }

	        return false;
	    }
	}

	protected void copyScreenToClipboard() {
		try {
			Rectangle rectangle = this.getBounds();
			Robot robot = new Robot();
			BufferedImage image = robot.createScreenCapture(rectangle);
			ImageTransferable imageTransferable = new ImageTransferable(image);
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(imageTransferable, this);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	public void actionPerformed(ActionEvent arg0) {
		try {
			confirmed = false;
			if (arg0.getSource() == copyImageButton) {
				copyScreenToClipboard();
				return;
			}
			if (arg0.getSource() == replaceButton) {
				String name = Tools_Chooser.getFileName();
				if (name == null)
					return;
				delayTimeModel.replaceFromFile(name);
				panel.refresh();
				updateStatus();
				return;
			}
			if (arg0.getSource() == importButton) {
				String name = Tools_Chooser.getFileName();
				if (name == null)
					return;
				delayTimeModel.importFromFile(name);
				return;
			}
			if (arg0.getSource() == appendButton) {
				String name = Tools_Chooser.getFileName();
				if (name == null)
					return;
				delayTimeModel.appendFromFile(name);
				panel.refresh();
				updateStatus();
				return;
			}
			if (arg0.getSource() == mergeButton) {
				String name = Tools_Chooser.getFileName();
				if (name == null)
					return;
				delayTimeModel.mergeFromFile(name);
				panel.refresh();
				updateStatus();
				return;
			}
			if (arg0.getSource() == loadButton) {
				String name = Tools_Chooser.getFileName();
				if (name == null)
					return;
				delayTimeModel.loadFromFile(name);
				panel.refresh();
				updateStatus();
				return;
			}
			if (arg0.getSource() == saveAsButton) {
				String name = Tools_Chooser.getSaveFileName(null);
				if (name != null) {
					name = Tools_Strings.confirmSuffix(name, strings[0]);
					delayTimeModel.saveToFile(name);
				}
				return;
			}
			if (arg0.getSource() == saveButton) {
				int status;
				panel.clearSelection();
				delayTimeController.apply(delayTimeModel);
				if (!embedded) {
					status = JOptionPane.showConfirmDialog(null, strings[7], "",
							JOptionPane.YES_NO_OPTION);
					if (status == JOptionPane.YES_OPTION) {
						delayTimeController.discard();
					} else {
						delayTimeController.prepare();
						delayTimeController.commit();
					}
					delayTimeController.save();
					status = JOptionPane.showConfirmDialog(null, strings[17], "",
							JOptionPane.YES_NO_OPTION);
					if (status == JOptionPane.OK_OPTION) {
						new TraceScanDialog();
					}
					Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
				}
				confirmed = true;
				this.dispose();
				com.BrasaLin.Refraction.RefractionSession.getInstance().refresh();
				panel.close();
				if (!embedded) {
					com.BrasaLin.Refraction.PicksNotifier.getInstance().checkPicks();
				}
				return;
			}
			if (arg0.getSource() == cancelButton) {
				this.dispose();
				com.BrasaLin.Refraction.RefractionSession.getInstance().refresh();
				panel.close();
				return;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] strings;

	// Decodes the encoded string table: length-prefixed chunks, each XORed with a key and a 7-step mask
	static {
		String[] decoded = new String[19];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		int chunkLength = '\u0003';
		int position = -1;
		int key = 89;
		boolean secondSource = false;
		while (true) {
			position++;
			char[] chars = source.substring(position, Math.min(position + chunkLength, source.length())).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 19;
						break;
					case 1:
						mask = 39;
						break;
					case 2:
						mask = 110;
						break;
					case 3:
						mask = 114;
						break;
					case 4:
						mask = 40;
						break;
					case 5:
						mask = 116;
						break;
					default:
						mask = 87;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < sourceLength) {
				chunkLength = source.charAt(position);
				continue;
			}
			if (secondSource) {
				break;
			}
			secondSource = true;
			source = "";
			sourceLength = "".length();
			chunkLength = 'u';
			position = -1;
			key = 118;
		}
		strings = decoded;
	}


}
