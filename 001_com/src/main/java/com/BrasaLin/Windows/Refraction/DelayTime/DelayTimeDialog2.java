/*
 * Shows a dialog that loads delay time data from the current project's file path into a
 * DelayTimeCalculator model and displays it through a DataMode view. The user can open, merge,
 * replace, import, export, save or screenshot the data. The model notifies the dialog through the
 * generic listener, and every notification reruns the validation that colours the status line and
 * enables OK only when the data passes. Each file action picks a path with the chooser, changes
 * the model, then refreshes the view and revalidates. OK pushes view edits into the model and
 * hands the model to the project; Cancel leaves the project untouched; both end by disposing the
 * dialog and refreshing the controller.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionController;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeProcessor;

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

/**
 * Dialog to view, edit, load and save delay time data in a table.
 */
public class DelayTimeDialog2 extends JDialog implements ActionListener, GenericObjectListener.Listener, ClipboardOwner
	{
	/**
	 * Set by the caller, and it only changes what OK does: when true, the project update is
	 * accepted without the commit and columns prompts. The window is always application-modal
	 * whatever this holds.
	 */
	protected boolean modal = false;

	// project
	protected RefractionContext context;

	/**
	 * Supplies the initial file path and receives the edited model when OK is pressed.
	 */
	protected DelayTimeProcessor project;

	// model
	protected DelayTimeCalculator model;

	// view
	protected DataMode view;

	// status line
	protected JLabel statusLabel = new JLabel("", JLabel.CENTER);

	// decoded string table
	private static final String[] texts;
	/**
	 * Fills texts once, at class initialisation, before any instance field initializer reads it.
	 * Each pass reads a segment and XORs every char with key combined with one of seven constants
	 * chosen by the char's index mod 7. It then interns the result. After the first packed string
	 * runs out, it repeats exactly once with a second string, starting segment length 4 and key
	 * 57.
	 */
	static
		{
		String[] elements = new String[19];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int segmentLength = 6;
		int key = 8;
		// Starts at -1 because the loop pre-increments. After a 6-char segment at 0..5, pos lands
		// on 6, which holds the next length, and the increment moves reading to 7.
		int pos = -1;
		boolean secondBlock = false;
		while (true)
			{
			pos++;
			// Math.min keeps the final segment from running past the end when fewer chars remain
			// than its stated length.
			char[] ex = packed.substring(pos, Math.min(pos + segmentLength, packed.length())).toCharArray();
			for (int k = 0; k < ex.length; k++)
				switch (k % 7)
					{
					case 0 : { ex[k] = ((char)(ex[k] ^ (key ^ 106))); break; }
					case 1 : { ex[k] = ((char)(ex[k] ^ (key ^ 110))); break; }
					case 2 : { ex[k] = ((char)(ex[k] ^ (key ^ 118))); break; }
					case 3 : { ex[k] = ((char)(ex[k] ^ (key ^ 34))); break; }
					case 4 : { ex[k] = ((char)(ex[k] ^ (key ^ 22))); break; }
					case 5 : { ex[k] = ((char)(ex[k] ^ (key ^ 40))); break; }
					default : { ex[k] = ((char)(ex[k] ^ (key ^ 93))); break; }
					}
			// count has no bound check, so the packed data must yield at most 19 segments or this
			// throws ArrayIndexOutOfBoundsException.
			elements[count++] = new String(ex).intern();
			pos += segmentLength;
			if (pos < length)
				{
				// the next segment length is stored in front of each segment
				segmentLength = packed.charAt(pos);
				continue;
				}
			if (secondBlock)
				break;
			secondBlock = true;
			packed = "";
			length = packed.length();
			segmentLength = 4;
			key = 57;
			pos = -1;
			}
		texts = elements;
		}

	// button panels
	protected JButton okButton = new JButton(texts[16]);
	protected JButton cancelButton = new JButton(texts[2]);

	protected JButton saveAsButton = new JButton(texts[10]);
	protected JButton openButton = new JButton(texts[17]);
	protected JButton mergeButton = new JButton(texts[9]);
	protected JButton copyButton = new JButton(texts[7]);

	protected JButton replaceButton = new JButton(texts[5]);
	protected JButton importButton = new JButton(texts[6]);
	protected JButton exportButton = new JButton(texts[12]);

	// flag that becomes true if the user accepts the data with the ok button
	public boolean confirmed = false;

	/**
	 * Because the dialog is application-modal, setVisible(true) blocks until the dialog is
	 * disposed. requestFocus and the caller resume only after it closes. Any exception during
	 * setup is passed to ExceptionMonitor instead of propagating.
	 */
	public DelayTimeDialog2(DataMode.DataKind kind, boolean modal)
		{
		try
			{
			this.modal = modal;

			context = RefractionContext.getCurrent();
			project = context.getDelayTime();
			String filename = project.getFilePath();

			// model
			model = new DelayTimeCalculator();
			// The file is loaded before this dialog registers as listener, so notifications from
			// the load itself do not reach it. The status is set explicitly by the updateStatus
			// call below.
			model.openFile(filename);
			model.addListener(this);

			// view
			getContentPane().setLayout(new BorderLayout());

			view = new DataMode(model, kind);

			// status line
			Tools_FontChanger.changeSizeOfFont(statusLabel, 2);

			// button panel
			LinearLayoutWidget buttonA = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonA.addComponent(okButton, 0);
			buttonA.addComponent(cancelButton, 0);
			buttonA.addComponent(statusLabel, 10);

			buttonA.addComponent(saveAsButton, 0);
			buttonA.addComponent(openButton, 0);
			buttonA.addComponent(mergeButton, 0);
			buttonA.addComponent(replaceButton, 0);
			buttonA.addComponent(copyButton, 0);
			buttonA.addComponent(importButton, 0);
			buttonA.addComponent(exportButton, 0);

			// listeners
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			saveAsButton.addActionListener(this);
			openButton.addActionListener(this);
			mergeButton.addActionListener(this);
			copyButton.addActionListener(this);
			replaceButton.addActionListener(this);
			importButton.addActionListener(this);
			exportButton.addActionListener(this);

			// layout
			getContentPane().add(view, texts[0]);
			getContentPane().add(buttonA, texts[15]);

			// initialize status line
			updateStatus();

			// show
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			// Fixed size, centred on the screen by setLocationRelativeTo(null).
			setSize(1150, 850);
			setTitle(texts[13]);
			setLocationRelativeTo(null);
			setVisible(true);

			this.requestFocus();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	/**
	 * Validates the data and sets the status label to display any detected errors.
	 * @return boolean, true if there are no errors in the data.
	 */
	protected boolean updateStatus()
		{
		try
			{
			// Disabled first so that every early return, including one caused by an exception,
			// leaves OK disabled; only the fully valid path re-enables it.
			okButton.setEnabled(false);

			// more than 0 rows?
			int nrows = model.getCount();
			// An empty table counts as invalid.
			if (nrows < 1)
				{
				statusLabel.setForeground(Color.RED);
				statusLabel.setText(texts[3]);
				return false;
				}

			// every row valid?
			for (int i = 0; i < nrows; i++)
				{
				// Stops at the first invalid row. The message carries the row count and that row's
				// zero-based index: with 5 rows and row 2 bad, it shows 5 and 2.
				if (model.isValid(i))
					{
					continue;
					}
				statusLabel.setForeground(Color.RED);
				statusLabel.setText(texts[11] + Integer.toString(nrows) + texts[8] + Integer.toString(i));
				return false;
				}

			// A whole-model check, reached only once every row passes; its text comes from
			// model.errorMessage.
			if(! model.validate())
				{
				statusLabel.setForeground(Color.RED);
				statusLabel.setText(model.errorMessage);
				return false;
				}

			statusLabel.setForeground(Color.BLUE);
			statusLabel.setText(texts[14]);

			okButton.setEnabled(true);
			return true;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			return false;
			}
		}

	@Override
	public void handleGenericObjectListener(Object sender, Object reason)
		{
		try
			{
			// Events from other senders are ignored; any event from the model reruns the full
			// validation.
			if (sender != model)
				return;

			updateStatus();
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	//
	// ClipboardOwner
	//

	@Override
	public void lostOwnership(Clipboard clip, Transferable trans)
		{}

	protected void copyScreenshot()
		{
		try
			{
			// Captures the screen pixels inside the dialog's bounds, so any window lying over it
			// is captured too. The image goes to the system clipboard with this dialog as owner.
			Rectangle area = this.getBounds();
			Robot robot_mac = new Robot();
			BufferedImage bufferedimage = robot_mac.createScreenCapture(area);

			ImageTransferable imageSelection = new ImageTransferable(bufferedimage);
			Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

			systemClipboard.setContents(imageSelection, this);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	//
	// ActionListener
	//

	@Override
	public void actionPerformed(ActionEvent e)
		{
		try
			{
			// Reset on every action; only the OK path sets it back to true.
			confirmed = false;

			if (e.getSource() == copyButton)
				{
				copyScreenshot();
				return;
				}

			if (e.getSource() == importButton)
				{
				// A null name means the chooser was cancelled, and nothing changes.
				String filename = Tools_Chooser.getFileName();
				if (filename == null)
					return;

				model.importFile(filename);

				view.refreshView();
				updateStatus();

				return;
				}

			if (e.getSource() == exportButton)
				{
				String filename = Tools_Chooser.getFileName();
				if (filename == null)
					return;

				// Export leaves the model unchanged, so no refresh or revalidation follows.
				model.exportFile(filename);

				return;
				}

			if (e.getSource() == replaceButton)
				{
				String filename = Tools_Chooser.getFileName();
				if (filename == null)
					return;

				model.replaceFile(filename);

				view.refreshView();
				updateStatus();

				return;
				}

			if (e.getSource() == mergeButton)
				{
				String filename = Tools_Chooser.getFileName();
				if (filename == null)
					return;

				model.mergeFile(filename);

				view.refreshView();
				updateStatus();

				return;
				}

			if (e.getSource() == openButton)
				{
				String filename = Tools_Chooser.getFileName();
				if (filename == null)
					return;

				model.openFile(filename);

				view.refreshView();
				updateStatus();

				return;
				}

			if (e.getSource() == saveAsButton)
				{
				// Uses the save chooser and forces the suffix held in texts[1] onto the chosen
				// name.
				String filename = Tools_Chooser.getSaveFileName(null);
				if (filename != null)
					{
					filename = Tools_Strings.confirmSuffix(filename, texts[1]);
					model.saveFile(filename);
					}

				return;
				}

			if (e.getSource() == okButton)
				{
				// View edits must reach the model before project.update, or the project would
				// receive the data without them.
				view.applyChanges();

				project.update(model);
				if (modal)
					{
					confirmed = true;

					this.dispose();
					RefractionContext.getCurrent().getController().refresh();
					view.closeView();
					return;
					}

				// Yes commits. Any other answer, including closing the prompt, rolls back and
				// closes the project. flush runs in both cases.
				int option = JOptionPane.showConfirmDialog(null, texts[18], "", JOptionPane.YES_NO_OPTION);
				if (option == JOptionPane.YES_OPTION)
					{
					project.commit();
					}
				else
					{
					project.rollback();
					project.close();
					}

				project.flush();

				// A yes only constructs a ColumnsDialog. The broadcast below is sent whatever the
				// answer.
				option = JOptionPane.showConfirmDialog(null, texts[4], "", JOptionPane.YES_NO_OPTION);
				if (option == JOptionPane.YES_OPTION)
					{
					ColumnsDialog box = new ColumnsDialog();
					}

				Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);

				confirmed = true;

				this.dispose();
				RefractionContext.getCurrent().getController().refresh();
				view.closeView();
				// The modal case returned earlier, so this always runs on the non-modal OK path.
				if (!modal)
					{
					RefractionController.getInstance().refreshDelayTime();
					}
				}

			if (e.getSource() == cancelButton)
				{
				// Cancel never calls project.update, so model edits made in this dialog are
				// dropped.
				this.dispose();
				RefractionContext.getCurrent().getController().refresh();
				view.closeView();
				return;
				}
			}
		catch (Exception e1)
			{
			ExceptionMonitor.add(e1);
			}

		}

	///////////////////////////////////////////////////////////////////////////
	//
	// transfer screen content to clip board for copying
	//
	///////////////////////////////////////////////////////////////////////////

	private class ImageTransferable implements Transferable
		{
		Image image;

		public ImageTransferable(Image image)
			{
			this.image = image;
			}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
			{
			// Only imageFlavor with a non-null image is served; anything else throws
			// UnsupportedFlavorException as the Transferable contract expects.
			if (flavor.equals(DataFlavor.imageFlavor) && image != null)
				{
				return image;
				}
			else
				{
				throw new UnsupportedFlavorException(flavor);
				}
			}

		public DataFlavor[] getTransferDataFlavors()
			{
			// Builds a new one-element array on each call, so callers cannot alter a shared list.
			DataFlavor[] flavors = new DataFlavor[1];
			flavors[0] = DataFlavor.imageFlavor;
			return flavors;
			}

		public boolean isDataFlavorSupported(DataFlavor flavor)
			{
			// Delegates to getTransferDataFlavors so the support check and the advertised flavors
			// cannot drift apart.
			DataFlavor[] flavors = getTransferDataFlavors();
			for (int i = 0; i < flavors.length; i++)
				{
				if (flavor.equals(flavors[i]))
					{
					return true;
					}
				}

			return false;
			}
		}
	}
