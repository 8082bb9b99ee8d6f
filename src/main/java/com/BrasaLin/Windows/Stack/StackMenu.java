package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class StackMenu implements ActionListener {
	public StackMenu( JMenuBar menuBar) {
		stackMenu = new JMenu( strings[4]);

		try {
			//add to menu bar
			menuBar.add( stackMenu);

			//add submenu items
			openItem = createItem( stackMenu, strings[0]);
			timeDialogItem = createItem( stackMenu, strings[11]);
			stackMenu.addSeparator();
			ensembleItem = createItem( stackMenu, strings[9]);
		} //end try
		catch( Exception e) {
			ExceptionMonitor.add(e);
		} //end catch
	} //end constructor

	protected JMenuItem createItem( JMenu menu, String text) {
		JMenuItem returnVal = null;

		try {
			//create menu item
			returnVal = new JMenuItem( text);
			menu.add( returnVal);
			returnVal.addActionListener( this);
		} //end try
		catch( Exception e) {
			ExceptionMonitor.add(e);
		} //end catch

		return returnVal;
	} //end method createItem

	protected void raiseError() throws Exception {
		try {
			throw new Exception( strings[13]);
		} //end try
		catch( Exception e) {
			ExceptionMonitor.add(e);
		} //end catch
	} //end raiseError method

	protected void exportXtGeo() {
		int i, shotNumber;
		Table_Abstract shotTable;
		String fileName;
		String[] flags;
		com.BrasaLin.Seismic.XtGeo.XtGeoWriter xtg;
		int numberOfShots, column, traceLength;
		Ensemble shotEnsemble;
		EnsembleTrace sampleTrace;
		flags = StackFlags.getFlags();

		try {
			//get filename
			fileName = Tools_Chooser.getFileName();

			//get shot table
			shotTable = RefractionSession.getInstance().shotTable();

			//get first shot record
			column = shotTable.column_indexOfColumn( strings[5]);
			shotNumber = shotTable.getInt( 0, column);

			//get shot ensemble
			shotEnsemble = new Ensemble();
			RefractionSession.getInstance().ensemble_Shot( shotEnsemble, shotNumber, true);

			//get length of sample
			sampleTrace = shotEnsemble.trace( 0);
			traceLength = sampleTrace.data().length();

			//create XtGeo instance
			//100 record limit
			numberOfShots = Math.min( 100, shotTable.row_count());
			xtg = new com.BrasaLin.Seismic.XtGeo.XtGeoWriter( fileName, traceLength);
			xtg.writeHeader( strings[20], strings[10], numberOfShots);

			//loop through the shots
			for( i=0; i < numberOfShots; i++) {
				//get the ensemble
				shotNumber = shotTable.getInt( i, column);
				RefractionSession.getInstance().ensemble_Shot( shotEnsemble, shotNumber, true);

				//write the ensemble
				xtg.writeEnsemble( shotEnsemble, shotNumber, -9999, -9999);
				System.out.println( String.format( strings[8], i, shotTable.row_count()));
				if ( flags != null) return;
			} //end for i

			//close XtGeo
			xtg.close();
		} //end try
		catch( Exception e) {
			ExceptionMonitor.add(e);
		} //end catch
	} //end exportXtGeo method

	protected void onCustomAction() {
	} //end custom action method

	//*********************************************************************
	//overriden method from interface ActionListener()
	//*********************************************************************
	@Override
	public void actionPerformed( ActionEvent ae) {
		try {
			//get component manager
			IComponentManager compMgr = SharedApplicationData.singleton().getComponentManager();

			//handle selected menu item
			if( this.hookItem == ae.getSource()) {
				onCustomAction();
			} //end if()
			else if (exportItem == ae.getSource()) {
				exportXtGeo();
			} //end else if()
			else if( ae.getSource() == volumeItem) {
				compMgr.showComponent( com.BrasaLin.Windows.Volume.VolumeWindow.class.getName(), strings[6], strings[14], true);
			} //end if()
			else if( ae.getSource() == lwrsItem) {
				compMgr.showComponent( com.BrasaLin.Windows.LWRS.PickingPanel.class.getName(), strings[17], strings[7], true);
			} //end else if()
			else if (ae.getSource() == ensembleItem) {
				compMgr.showComponent( com.BrasaLin.Windows.Java2D.Ensemble.EnsembleWindow.class.getName(), strings[15], strings[16], true);
			} //end else if()
			else if( ae.getSource() == timeDialogItem) {
				//show time dialog
				compMgr.showComponent( TimeDialog.class.getName(), strings[18], strings[3], true);
			} //end else if()
			else if( ae.getSource() == openItem) {
				//show stack window
				compMgr.showComponent( StackWindow.class.getName(), strings[2], strings[19], true);
			} //end if()
			else if( ae.getSource() == this.synthesisItem) {
				compMgr.showComponent( com.BrasaLin.Windows.Synthetic.SyntheticPanel.class.getName(), strings[12], strings[1], true);
			} //end else if()
		} //end try
		catch( Exception e) {
			ExceptionMonitor.add(e);
		} //end catch
	} //end method actionPerformed

	//*********************************************************************
	//variables
	//*********************************************************************
	protected JMenu stackMenu;
	protected JMenuItem openItem;
	protected JMenuItem timeDialogItem;
	protected JMenuItem placeholderItem;
	protected JMenuItem synthesisItem;
	protected JMenuItem lwrsItem;
	protected JMenuItem volumeItem;
	protected JMenuItem ensembleItem;
	protected JMenuItem exportItem;
	protected JMenuItem hookItem;
	private static final String[] strings;
	static {
		String[] tempStringsArray = new String[21];
		int internCount = 0;
		String encodedStr = "";
		int encodedLength = "".length();
		char chunkLength = '\u0018';
		int position = -1;
		deobfuscate: while (true) {
			int key = 10;
			position++;
			String readStr = encodedStr.substring(position, Math.min(position + chunkLength, encodedStr.length()));
			int mode = -1;
			while (true) {
				char[] tempCharArray = readStr.toCharArray();
				for (int xStart = 0; xStart < tempCharArray.length; xStart++) {
					int mask;
					switch (xStart % 7) {
						case 0:
							mask = 77;
							break;
						case 1:
							mask = 45;
							break;
						case 2:
							mask = 82;
							break;
						case 3:
							mask = 106;
							break;
						case 4:
							mask = 66;
							break;
						case 5:
							mask = 97;
							break;
						default:
							mask = 34;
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
						chunkLength = '\u000e';
						position = -1;
						break;
				} //end switch
				key = 47;
				position++;
				readStr = encodedStr.substring(position, Math.min(position + chunkLength, encodedStr.length()));
				mode = 0;
			} //end while
		} //end while deobfuscate
	} //end static initializer
} //end class StackMenu
