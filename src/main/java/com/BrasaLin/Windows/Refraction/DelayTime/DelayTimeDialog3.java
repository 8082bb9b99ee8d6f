package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.TableExporter;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DelayTimeDialog3 extends JDialog
    implements GenericObjectListener.Listener, ActionListener, ItemListener
{
	// generic controls
	protected JButton cancelButton = new JButton(strings[1]);
	protected JButton okButton = new JButton(strings[9]);

	//	controls we will need access to later
	protected ComboStringListWrapper projectCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper dataFolderCombo = new ComboStringListWrapper();

	protected ButtonGroup modeGroup = new ButtonGroup();
	protected JRadioButton interpolateRadio = new JRadioButton(strings[29]);
	protected JRadioButton uniformRadio = new JRadioButton(strings[19]);
	protected JRadioButton inverseDistanceRadio = new JRadioButton(strings[0]);
	protected JRadioButton inverseSquareRadio = new JRadioButton(strings[2]);
	protected JTextField radiusField = new JTextField(strings[23]);
	protected JLabel statusLabel = new JLabel("", SwingConstants.CENTER);
	protected JLabel progressLabel = new JLabel(strings[44], SwingConstants.CENTER);
	protected boolean advancedMode = false;
	
	protected JCheckBox copyExistingCheck = new JCheckBox(strings[35]);
	protected JCheckBox advancedOptionCheck = new JCheckBox(strings[7]);
	
	// constructor
	public DelayTimeDialog3(boolean advancedMode)
	{
		try
		{
			this.advancedMode = advancedMode;

			if (this.advancedMode) 	setTitle(strings[16]); 
			else	setTitle(strings[32]);
			
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget masterWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			GridLayoutWidget gridWidget = masterWidget.createGridLayoutWidget(0, strings[18], 0);
			int row = 0;
			{
				gridWidget.addSimple(row++, new JLabel(strings[25]), projectCombo);
				gridWidget.addSimple(row++, new JLabel(strings[49]), dataFolderCombo);
				gridWidget.addSimple(row++, new JLabel(strings[26]), statusLabel);
			}
			
			// make the main controls aware of the others that depend on them in ways that can't be expressed layout-wise
			projectCombo.listener().addListener(this);
			dataFolderCombo.listener().addListener(this);
			
			// interpolation options
			LinearLayoutWidget	layout2 = masterWidget.createVertical(row, strings[46], 0);
			{
				layout2.addComponent(interpolateRadio, 0);
				layout2.addComponent(uniformRadio, 0);
				layout2.addComponent(inverseDistanceRadio, 0);
				layout2.addComponent(inverseSquareRadio, 0);
				layout2.addHorzPair(new JLabel(strings[27]), 0, radiusField, 5);
				modeGroup.add(interpolateRadio);
				modeGroup.add(uniformRadio);
				modeGroup.add(inverseDistanceRadio);
				modeGroup.add(inverseSquareRadio);
				interpolateRadio.addActionListener(this);
				uniformRadio.addActionListener(this);
				inverseDistanceRadio.addActionListener(this);
				inverseSquareRadio.addActionListener(this);
				uniformRadio.setSelected(true);
				radiusField.setEnabled(!uniformRadio.isSelected());
				copyExistingCheck.setEnabled(interpolateRadio.isSelected());
				
				masterWidget.addComponent(copyExistingCheck, 0);
				masterWidget.addComponent(progressLabel, 0);
				
				if (this.advancedMode)
				{
					advancedOptionCheck.setSelected(true);
					masterWidget.addComponent(advancedOptionCheck, 0);
				}
			}

			// OK, CANCEL
			LinearLayoutWidget buttonWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
			buttonWidget.addStretch(10);
			buttonWidget.addComponent(okButton, 0);
			buttonWidget.addComponent(cancelButton, 0);
			buttonWidget.addStretch(10);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			getContentPane().add(masterWidget, strings[5]);
			getContentPane().add(buttonWidget, strings[3]);
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			pack();
			setSize(getSize().width+200, getSize().height);
			setLocationRelativeTo(null);
		}
		catch (Exception e)				{	ExceptionMonitor.add(e);		}
	}
	
	protected	DatabaseConnection	getDatabase()
	{
		try	{	return RefractionSession.getInstance().getDatabase();
		}
		catch (Exception e)				{	ExceptionMonitor.add(e);	}
		return	null;
	}
	
	@Override
	public	void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			if (sender == projectCombo)	refreshDataFolders();
			else
				if (sender == dataFolderCombo)
					updateStatus();
		}
		catch(java.lang.Exception e)				{	ExceptionMonitor.add(e);		}
	}
	
	@Override
	public	void	itemStateChanged(ItemEvent event)
	{
	}

	protected	void	refreshDataFolders()
	{
		try
		{
			String	projectsPath = SharedApplicationData.staticsProjectPath();
			String	projectName = projectCombo.getSelectedString();
			String	dataPath = projectsPath + "" + projectName;
			dataPath += strings[37]; 
			ArrayList<String>	dataFolderStrings = Tools_FileSystem.subdirectories(dataPath, false); 
			dataFolderCombo.setStringArray(dataFolderStrings);
			updateStatus();
		}
		catch(java.lang.Exception e)				{	ExceptionMonitor.add(e);		}
	}
	
	protected	void	refreshProjects()
	{
		try
		{
			String currentProjectFolderName = RefractionSession.getInstance().getProjectName();
			String parentFolderPath = SharedApplicationData.staticsProjectPath();
			ArrayList<String>	projectFolderStrings = new ArrayList<String>();
			ArrayList<String>	allProjectFolderStrings = Tools_FileSystem.subdirectories(parentFolderPath, false);
			for (String s : allProjectFolderStrings)
			{
				boolean isCurrent = s.equalsIgnoreCase(currentProjectFolderName);
				String projectFolderPath = parentFolderPath + "" + s; 
				String staticsFolderPath = projectFolderPath + strings[33];
				if (!isCurrent)
				{
					if (Tools_FileSystem.exists_file(staticsFolderPath))
					{
						projectFolderStrings.add(s);
					}
				}
			}
			projectCombo.setStringArray(projectFolderStrings);
			refreshDataFolders();
		}
		catch(java.lang.Exception e)				{	ExceptionMonitor.add(e);		}
	}
	
	public	void	showDialog()
	{
		try
		{
			try	{	refreshProjects();	}
			catch (Exception e2) {}
			
			setVisible(true);
			this.requestFocus();
		}
		catch(java.lang.Exception e)				{	ExceptionMonitor.add(e);		}
	}
	
	protected	void	updateStatus()
	{
		try
		{
			boolean ok = false;
			DatabaseConnection	database = openDatabase();
			if (database == null)
				statusLabel.setText(strings[12]);
			else
			{
				String path = getDelayTimeFilePath();
				DelayModel delayModel = new	DelayModel();
				delayModel.loadFromFile(path+strings[13]);
				if (delayModel.layerCount() < 1)
					statusLabel.setText(strings[8]);
				else
				{
					statusLabel.setText(Integer.toString(delayModel.layerCount()) + strings[36]);
					ok = true;
				}
			}
			if (ok)
				statusLabel.setForeground(Color.blue);
			else
				statusLabel.setForeground(Color.red);
			okButton.setEnabled(ok);
		}
		catch(java.lang.Exception e)				{	ExceptionMonitor.add(e);		}
	}
	
	protected	String	getDelayTimeFilePath()
	{
		try
		{
			return	getDataSetPath() + strings[31];
		}
		catch(java.lang.Exception e)				{	ExceptionMonitor.add(e);			}
		return	"";		
	}

	protected	String	getProjectPath()
	{
		try
		{
			String	projectsPath = SharedApplicationData.staticsProjectPath();
			String	projectName = projectCombo.getSelectedString();
			return	projectsPath + "" + projectName;
		}
		catch(java.lang.Exception e)				{	ExceptionMonitor.add(e);			}
		return	"";		
	}

		
	protected	String	getDataSetPath()
	{
		try
		{
			String	dataRoot = getProjectPath() + strings[42];
			String	dataFolder = dataFolderCombo.getSelectedString();
			return	dataRoot + "" + dataFolder;
		}
		catch(java.lang.Exception e)				{	ExceptionMonitor.add(e);			}
		return	"";		
	}

	protected	DatabaseConnection	openDatabase()
	{
		try
		{
			String	dataPath = getDataSetPath();
			String	dataFilePath = dataPath + strings[6];
			String proj = TableExporter.getParameterString(getProjectPath());
			DatabaseConnection	database = TableExporter.createHandler(proj, false, dataFilePath);
			return	database;
		}
		catch (Exception e)				{	ExceptionMonitor.add(e);	}
		return	null;
	}

	protected	void	interpolateColumn(Table_Abstract	newTable, Table_Abstract	oldTable, String	name)
	{
		try 
		{
			progressLabel.setForeground(Color.blue);
			progressLabel.setText(newTable.name() + strings[11] + name);
			progressLabel.paintImmediately(0, 0, getSize().width, 33);
			
			// if the old data was missing a column for one of the layers, skip it
			if (!oldTable.column_exists(name))
				return;
			
			try
			{
				if (!newTable.column_exists(name))
				{
					getDatabase().addColumn(newTable.name(), name, DataType.Double);
					newTable.column_append(name, DataType.Double);
				}
			}
			catch (Exception e2) {throw e2;}
				
			int	rekX = newTable.column_indexOfColumn(strings[24]);
			int	rekY = newTable.column_indexOfColumn(strings[47]);
			int	rekZ = newTable.column_indexOfColumn(name);
			int	otherX = oldTable.column_indexOfColumn(strings[24]);
			int	otherY = oldTable.column_indexOfColumn(strings[47]);
			int	otherZ = oldTable.column_indexOfColumn(name);
			int rejectColumn = oldTable.column_indexOfColumn(strings[21]);

			boolean const0 = uniformRadio.isSelected();
			boolean const1 = inverseDistanceRadio.isSelected();
			boolean const2 = inverseSquareRadio.isSelected();
			
			double	radiusConst = Tools_Widget.extractDouble(radiusField, (double)(1e+3), (double)(10), (double)(100e+3));	
			radiusConst *= radiusConst;
			double radiusConstBig = radiusConst*radiusConst;
			
			for (int p=0; p < newTable.row_count(); p++)
			{
				double nearestZ = Double.MAX_VALUE;
				double valueZ = 0.0;
				double weightSum = 1.0e-60;
				double valueSum = 0.0;

				double x = newTable.getDouble(p, rekX);
				double y = newTable.getDouble(p, rekY);
				
				for (int p2=0; p2<oldTable.row_count(); p2++)
				{
					if (!oldTable.getBool(p2, rejectColumn))
					{
					double dx = x - oldTable.getDouble(p2, otherX);
					double dy = y - oldTable.getDouble(p2, otherY);
					double distanceSquared = (dx*dx) + (dy*dy);
					double oldZ = oldTable.getDouble(p2, otherZ);
	
					if (distanceSquared < nearestZ)
					{
						nearestZ = distanceSquared;
						valueZ = oldZ; 
					}
	
					double weight = 1.0;
					if (const1)
						weight = radiusConst/(radiusConst+distanceSquared);
					if (const2)
						weight = radiusConstBig/(radiusConstBig+(distanceSquared*distanceSquared));
					valueSum += oldZ * weight;
					weightSum += weight;
					}
				}
				
				// inverse distance weighted fill
				if (const1)
					valueZ = valueSum / weightSum;
								
				// inverse square weighted fill
				if (const2)
					valueZ = valueSum / weightSum;
							
				newTable.putDouble(p, rekZ, valueZ);
			}
				
			getDatabase().updateColumnValues(newTable, name);
		}
		catch(java.lang.Exception e)				{	ExceptionMonitor.add(e);			}
	}

	protected	void	lookupColumn(Table_Abstract	newTable, Table_Abstract	oldTable, String	name)
	{
		try
		{
			progressLabel.setForeground(Color.blue);
			progressLabel.setText(newTable.name() + strings[48] + name);
			progressLabel.paintImmediately(0, 0, getSize().width, 33);
			
			// if the old data was missing a column for one of the layers, skip it
			if (!oldTable.column_exists(name))
				return;
			
			try
			{
				if (!newTable.column_exists(name))
				{
					getDatabase().addColumn(newTable.name(), name, DataType.Double);
					newTable.column_append(name, DataType.Double);
				}
			}
			catch (Exception e2) {throw e2;}
			
			int	rekCol1 = newTable.column_indexOfColumn(strings[20]);
			int	rekCol2 = newTable.column_indexOfColumn(strings[14]);
			int	rekCol3 = newTable.column_indexOfColumn(strings[28]);
			int	rekValueCol = newTable.column_indexOfColumn(name);
			int	otherCol1 = oldTable.column_indexOfColumn(strings[41]);
			int	otherCol2 = oldTable.column_indexOfColumn(strings[38]);
			int	otherCol3 = oldTable.column_indexOfColumn(strings[40]);
			int	otherValueCol = oldTable.column_indexOfColumn(name);

			HashMap_Integers<Double> mapOfValues = new HashMap_Integers<Double>();

			// populate the map
			for (int o=0; o < oldTable.row_count(); o++)
			{
				int index1 = oldTable.getInt(o, otherCol1);
				int index2 = oldTable.getInt(o, otherCol2);
				int index3 = oldTable.getInt(o, otherCol3);
				double oldValue = oldTable.getDouble(o, otherValueCol);

				try	{	mapOfValues.put(oldValue, index1, index2, index3);	}			
				catch (Exception e2) {throw e2;}
			}
			
			// search the map
			int missing = 0;
			for (int r=0; r < newTable.row_count(); r++)
			{
				int index1 = newTable.getInt(r, rekCol1);
				int index2 = newTable.getInt(r, rekCol2);
				int index3 = newTable.getInt(r, rekCol3);
				
				newTable.putDouble(r, rekValueCol, -999999.0);
				if (mapOfValues.containsKey(index1, index2, index3))
				{
					double matchValue = mapOfValues.get(index1, index2, index3);
					newTable.putDouble(r, rekValueCol, matchValue);
				}
				else
					missing++;
			}
			if (missing > 0)
				System.out.println(strings[30] + missing);
			getDatabase().updateColumnValues(newTable, name);
		}
		catch(java.lang.Exception e)				{	ExceptionMonitor.add(e);			}
	}
	
	protected	void	applyDelayTimes()
	{
		try
		{
			DatabaseConnection	database = openDatabase();
			
			// load delay times
			String dtFilePath = getDelayTimeFilePath();
			DelayModel	shotsData = new DelayModel();
			shotsData.loadFromFile(dtFilePath + strings[43]);
			RefractionSession session = RefractionSession.getInstance();
			session.getDelayTimeCalculator().apply(shotsData);
			
			Table_Abstract	shotTable = session.shotTable();
			Table_Abstract	rekTable = session.receiverTable();
			
			Table_Abstract	oldShotTable = database.query(strings[15], strings[39], 999999);
			Table_Abstract	oldRekTable = database.query(strings[45], strings[34], 999999);
			
			int velLayer = 0;
			int	reportHowMany = shotsData.layerCount() + 1;
			if (interpolateRadio.isSelected())
			{
				if (copyExistingCheck.isSelected())
				{
					lookupColumn(shotTable, oldShotTable, strings[4]);
					lookupColumn(rekTable, oldRekTable, strings[17]);
				}
				
				lookupColumn(shotTable, oldShotTable, Pecos.getColNameVel(velLayer));
				lookupColumn(rekTable, oldRekTable, Pecos.getColNameVel(velLayer));
				
				for (int iLayer=1; iLayer <= shotsData.layerCount(); iLayer++)
				{
					lookupColumn(rekTable, oldRekTable, Pecos.getColNameVel(iLayer));
					lookupColumn(rekTable, oldRekTable, Pecos.getColNameDT(iLayer));
					lookupColumn(rekTable, oldRekTable, Pecos.getColNameElev(iLayer));
					lookupColumn(rekTable, oldRekTable, Pecos.getColNameDtAnisAz(iLayer));
					lookupColumn(rekTable, oldRekTable, Pecos.getColNameDtAnisMag(iLayer));
					lookupColumn(rekTable, oldRekTable, Pecos.getColNameError(iLayer));
					lookupColumn(rekTable, oldRekTable, Pecos.getColNameCount(iLayer));

					lookupColumn(shotTable, oldShotTable, Pecos.getColNameVel(iLayer));
					lookupColumn(shotTable, oldShotTable, Pecos.getColNameDT(iLayer));
					lookupColumn(shotTable, oldShotTable, Pecos.getColNameElev(iLayer));
					lookupColumn(shotTable, oldShotTable, Pecos.getColNameDtAnisAz(iLayer));
					lookupColumn(shotTable, oldShotTable, Pecos.getColNameDtAnisMag(iLayer));
					lookupColumn(shotTable, oldShotTable, Pecos.getColNameError(iLayer));
					lookupColumn(shotTable, oldShotTable, Pecos.getColNameCount(iLayer));
				}
			}
			else
			{
				interpolateColumn(shotTable, oldShotTable, Pecos.getColNameVel(velLayer));
				interpolateColumn(rekTable, oldRekTable, Pecos.getColNameVel(velLayer));
				
				for (int iLayer=1; iLayer <= shotsData.layerCount(); iLayer++)
				{
					interpolateColumn(rekTable, oldRekTable, Pecos.getColNameVel(iLayer));
					interpolateColumn(rekTable, oldRekTable, Pecos.getColNameDT(iLayer));
					interpolateColumn(rekTable, oldRekTable, Pecos.getColNameElev(iLayer));
					interpolateColumn(rekTable, oldRekTable, Pecos.getColNameDtAnisAz(iLayer));
					interpolateColumn(rekTable, oldRekTable, Pecos.getColNameDtAnisMag(iLayer));
					interpolateColumn(rekTable, oldRekTable, Pecos.getColNameError(iLayer));
					interpolateColumn(rekTable, oldRekTable, Pecos.getColNameCount(iLayer));
	
					interpolateColumn(shotTable, oldShotTable, Pecos.getColNameVel(iLayer));
					interpolateColumn(shotTable, oldShotTable, Pecos.getColNameDT(iLayer));
					interpolateColumn(shotTable, oldShotTable, Pecos.getColNameElev(iLayer));
					interpolateColumn(shotTable, oldShotTable, Pecos.getColNameDtAnisAz(iLayer));
					interpolateColumn(shotTable, oldShotTable, Pecos.getColNameDtAnisMag(iLayer));
					interpolateColumn(shotTable, oldShotTable, Pecos.getColNameError(iLayer));
					interpolateColumn(shotTable, oldShotTable, Pecos.getColNameCount(iLayer));
				}
			}
			// drop the columns of layers beyond the loaded model
			for (int iLayer=reportHowMany; iLayer<6; iLayer++)
			{
				session.getDatabase().dropColumn(strings[10], Pecos.getColNameVel(iLayer));
				session.getDatabase().dropColumn(strings[10], Pecos.getColNameDT(iLayer));
				session.getDatabase().dropColumn(strings[10], Pecos.getColNameElev(iLayer));
				session.getDatabase().dropColumn(strings[10], Pecos.getColNameDtAnisAz(iLayer));
				session.getDatabase().dropColumn(strings[10], Pecos.getColNameDtAnisMag(iLayer));
				session.getDatabase().dropColumn(strings[10], Pecos.getColNameError(iLayer));
				session.getDatabase().dropColumn(strings[10], Pecos.getColNameCount(iLayer));
	
				session.getDatabase().dropColumn(strings[22], Pecos.getColNameVel(iLayer));
				session.getDatabase().dropColumn(strings[22], Pecos.getColNameDT(iLayer));
				session.getDatabase().dropColumn(strings[22], Pecos.getColNameElev(iLayer));
				session.getDatabase().dropColumn(strings[22], Pecos.getColNameDtAnisAz(iLayer));
				session.getDatabase().dropColumn(strings[22], Pecos.getColNameDtAnisMag(iLayer));
				session.getDatabase().dropColumn(strings[22], Pecos.getColNameError(iLayer));
				session.getDatabase().dropColumn(strings[22], Pecos.getColNameCount(iLayer));
			}
			
			// reload the session and all gathers
			session.refresh();
			Messenger.broadcastReloadAllGathers(this);			
			Messenger.broadcast(Messenger.Message.ColumnsModified, database, shotsData);

			if (advancedMode)
			{
				if (advancedOptionCheck.isSelected())
				{
				}
			}
			
			// cleanup before leaving
			dispose();
		}
		catch(java.lang.Exception e)				{	ExceptionMonitor.add(e);			}
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			updateStatus();
			
			//	disable some of the parameters depending on the button clicked
			radiusField.setEnabled(!uniformRadio.isSelected());
			copyExistingCheck.setEnabled(interpolateRadio.isSelected());
		
			if (event.getSource() == okButton)
			{
				applyDelayTimes();
				return;
			}
			if (event.getSource() == cancelButton)
			{
				dispose();
				return;
			}
		}
		catch(java.lang.Exception e)				{	ExceptionMonitor.add(e);			}
	}

	private static final String[] strings;

	// decodes the length-prefixed chunks of two packed strings
	static {
		String[] decoded = new String[50];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = ' ';
		int position = -1;
		int key = 33;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0: mask = 124; break;
					case 1: mask = 43; break;
					case 2: mask = 15; break;
					case 3: mask = 16; break;
					case 4: mask = 79; break;
					case 5: mask = 19; break;
					default: mask = 109; break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0003';
			position = -1;
			key = 69;
			secondPart = true;
		}
		strings = decoded;
	}
}
