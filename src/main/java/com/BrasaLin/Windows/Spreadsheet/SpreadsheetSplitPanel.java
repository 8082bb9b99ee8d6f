package com.BrasaLin.Windows.Spreadsheet;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.FilePathWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class SpreadsheetSplitPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ApplicationFrame {
	@Override
	public String getTitle() {
		return strings[5];
	}

	@Override
	public String getDescription() {
		return strings[2];
	}

	@Override
	public String getHelpKey() {
		return strings[3];
	}

	@Override
	public boolean isFrameEnabled() {
		return false;
	}

	public SpreadsheetSplitPanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);

		try {
			setLeftComponent(createLeftPanel());
			setRightComponent(createRightPanel());
		} //end try
		catch (Exception e) {
			ExceptionMonitor.add(e);
		} //end catch
	} //end constructor

	protected JComponent createLeftPanel() {
		JComponent returnVal = null;

		try {
			LinearLayoutWidget panel = LinearLayoutWidget.vert( 0, null);

			mainWidget = new FilePathWidget( false, false, 0, strings[6], this);
			panel.addComponent( mainWidget, 0);

			actionButton = panel.createButton( strings[1], this, 0);

			panel.addStretch( 10);

			//resize fonts
			Tools_FontChanger.changeSizeOfFont( panel, -2, null, true);

			//return value
			returnVal = panel;
		} //end try
		catch (Exception e) {
			ExceptionMonitor.add(e);
		} //end catch

		return returnVal;
	} //end method createLeftPanel

	protected JComponent createRightPanel() {
		JComponent returnVal = null;

		try {
			//set up panel
			LinearLayoutWidget panel = LinearLayoutWidget.vert( 0, null);

			//resize fonts
			Tools_FontChanger.changeSizeOfFont( panel, -2, null, true);

			//return value
			returnVal = panel;
		} //end try
		catch (Exception e) {
			ExceptionMonitor.add(e);
		} //end catch

		return returnVal;
	} //end method createRightPanel

	public boolean allowsRefresh() {
		return true;
	}


	public boolean allowsReset() {
		return true;
	}

	public void refreshState() {
		try {
			boolean enabled = false;

			//get path
			String path = mainWidget.getPath();

			//analyze path
			if (path.endsWith( strings[0])) enabled = allowsRefresh();
			if (path.endsWith( strings[4])) enabled = allowsReset();
			actionButton.setEnabled(enabled);
		} //end try
		catch (Exception e) {
			ExceptionMonitor.add(e);
		} //end catch
	} //end method refreshState

	public void handleGenericObjectListener(Object source, Object originalSource) {
		try {
			//check component
			if (source != this.mainWidget) return;

			//refresh state
			refreshState();
		} //end try
		catch (Exception e) {
			ExceptionMonitor.add(e);
		} //end catch
	} //end method handleGenericObjectListener

	@Override
	public void actionPerformed( ActionEvent ae) {
		try {
			//check component
			if (ae.getSource() != this.actionButton) return;

			//refresh state
			refreshState();
		} //end try
		catch (Exception e) {
			ExceptionMonitor.add(e);
		} //end catch
	} //end method action call

	//*************************************************************************
	//variables
	//*************************************************************************
	protected FilePathWidget mainWidget;
	protected JButton actionButton;

	private static int[] intState;
	public static void setIntState(int[] intSetState) {intState = intSetState;}
	public static int[] getIntState() {return intState;}
	private static final String[] strings;
	static {
		String[] tempStringsArray = new String[7];
		int[] intArrayTemp = new int[1];
		int internCount = 0;
		String encodedStr = "";
		int encodedLength = "".length();
		setIntState(intArrayTemp);
		char chunkLength = '\u0003';
		int position = -1;
		deobfuscate: while (true) {
			int key = 34;
			position++;
			String readStr = encodedStr.substring(position, Math.min(position + chunkLength, encodedStr.length()));
			int mode = -1;
			while (true) {
				char[] tempCharArray = readStr.toCharArray();
				for (int xStart = 0; xStart < tempCharArray.length; xStart++) {
					int mask;
					switch (xStart % 7) {
						case 0:
							mask = 69;
							break;
						case 1:
							mask = 54;
							break;
						case 2:
							mask = 53;
							break;
						case 3:
							mask = 68;
							break;
						case 4:
							mask = 45;
							break;
						case 5:
							mask = 83;
							break;
						default:
							mask = 57;
							break;
					}
					tempCharArray[xStart] = (char) (tempCharArray[xStart] ^ (key ^ mask));
				} //end for xStart
				String decodedStr = new String(tempCharArray).intern();
				switch (mode) {
					case 0:
						tempStringsArray[internCount++] = decodedStr;
						if ((position += chunkLength) < encodedLength) {
							chunkLength = encodedStr.charAt(position);
							break;
						}
						strings = tempStringsArray;
						break deobfuscate;
					default:
						tempStringsArray[internCount++] = decodedStr;
						if ((position += chunkLength) < encodedLength) {
							chunkLength = encodedStr.charAt(position);
							continue deobfuscate;
						}
						//switch to the second encoded block
						encodedStr = "";
						encodedLength = "".length();
						chunkLength = '&';
						position = -1;
						break;
				} //end switch
				key = 14;
				position++;
				readStr = encodedStr.substring(position, Math.min(position + chunkLength, encodedStr.length()));
				mode = 0;
			} //end while
		} //end while deobfuscate
	} //end static initializer
} //end class SpreadsheetSplitPanel
