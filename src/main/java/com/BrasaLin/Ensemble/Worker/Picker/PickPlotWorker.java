package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsemblePicker;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PickPlotWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {
	// work results
	protected Ensemble currentEnsemble = null;
	protected float[] cachedValues = null;

	// Gui elements
	protected JTabbedPane _dataPane;
	protected SliderWidget _overlapSlider;
	protected JTextField _pickNameEdit;



	protected JButton _refreshEditorButton;

	protected JCheckBox _firstBreakCheck;
	protected JCheckBox _generateLimitsCheck;

	protected JTextField _firstBreakText;
	protected JCheckBox _maxPickingCheckBox;
	protected JTextField _maxPickingText;

	protected JCheckBox _checkErrorBox;
	protected JTextField _checkErrorMinText;
	protected JTextField _checkErrorMaxText;

	public boolean _enErrorCheck= false;
	public double _minError = 0.00;
	public double _maxError = 0.00;




	protected String _textName;

	////////////////////////////////////////////////////////////////////////////////////////
	private static final String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[55];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '"';
		int pos = -1;
		outer: while (true) {
			int key = 108;
			pos++;
			String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				while (index < chars.length) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 103;
							break;
						case 1:
							mask = 89;
							break;
						case 2:
							mask = 120;
							break;
						case 3:
							mask = 6;
							break;
						case 4:
							mask = 65;
							break;
						case 5:
							mask = 30;
							break;
						default:
							mask = 99;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
				String value = new String(chars).intern();
				switch (mode) {
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < dataLength) {
							chunkLength = data.charAt(pos);
							break;
						}
						strings = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < dataLength) {
							chunkLength = data.charAt(pos);
							continue outer;
						}
						data = "";
						dataLength = "".length();
						chunkLength = '\u0005';
						pos = -1;
						break;
				}
				key = 48;
				pos++;
				chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
				mode = 0;
			}
		}
	}
	////////////////////////////////////////////////////////////////////////////////////////


	public PickPlotWorker() {
		_textName = strings[0];
		try {
			editable = true;
			category = strings[6];
			description = strings[50];
			category = strings[34];
			enabled = true;
		}
		catch (Exception a_e) {
			ExceptionMonitor.add(a_e);
		}
	}


	@Override
	public String uniqueID() {
		return strings[25];
	}

	public void handleParameterWidgetChanged(Object a_source) {



		try {
			applyWidgets(true);
		}
		catch (Exception a_e) {
			ExceptionMonitor.add(a_e);
		}
	}


	@Override
	public void getParametersFromWidget() {
		try {
			if (_dataPane == null)
				return;

			applyWidgets(false);
		}
		catch (Exception a_e) {
			ExceptionMonitor.add(a_e);
		}
	}


	@Override
	public boolean hasEditorWidget() {
		return true;
	}


	@Override
	public JComponent editorWidget() throws Exception {

		LinearLayoutWidget layoutTab = null;
		GridLayoutWidget gridTab = null;
		String refreshButtonString = "";		// Button String

		int[] pickerKey = PickerKeys.get();

		try {
			if (_dataPane == null) {
				RefractionSession refractionSession = RefractionSession.getInstance();
				boolean GUIFlag = refractionSession.isAdvanced();   //Check the mode

				_dataPane = new JTabbedPane();

				layoutTab = LinearLayoutWidget.vert(3, null);
				_dataPane.addTab(strings[13], layoutTab);


				//Title name
				String titleName = strings[46];
				JLabel titleJ = new JLabel(titleName);
				titleJ.setBorder(BorderFactory.createRaisedBevelBorder());

				layoutTab.addComponent(titleJ, 0);



				//Marker size
				double markerSize = parameters.double_get(strings[28], 20);

				_overlapSlider = new SliderWidget(this, null, strings[15], 0, markerSize, 0.1, 100.0);
				_overlapSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(_overlapSlider, -1, null, true);
				layoutTab.addComponent(_overlapSlider, 0);


				//Set the default pick name

				String sPick = strings[1];
				_pickNameEdit = new JTextField(sPick);
				_pickNameEdit.addActionListener(this);
				_pickNameEdit.setEnabled(false);	 //Disable typing

				LinearLayoutWidget hor1 = layoutTab.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0 ,strings[24] , 0);
				LinearLayoutWidget hor2 = hor1.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0 , null , 0);
				hor2.addComponent(new JLabel(strings[9]),0 );
				hor2.addComponent(_pickNameEdit,10 );


				if(GUIFlag) {
					refreshButtonString = strings[39];

					if(pickerKey == null){
						refreshButtonString = strings[43];
					}
				}
				else
					refreshButtonString = strings[43];



				//Update Button

				_refreshEditorButton = layoutTab.createButton(refreshButtonString, this, 0);

				if(GUIFlag){

					//****** Option Tab *****
					layoutTab = LinearLayoutWidget.vert(3, null);
					_dataPane.addTab(strings[23], layoutTab);

					_generateLimitsCheck = new JCheckBox(strings[53]);
					boolean autoGen = parameters.bool_get(strings[17], false);
					_generateLimitsCheck.setSelected(autoGen);
					_generateLimitsCheck.addActionListener(this);

					parameters.double_get(strings[11], 200);


					_firstBreakText = new JTextField(strings[40]);
					_firstBreakText.addActionListener(this);

					hor1 = layoutTab.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0, strings[44], 0);
					hor1.addComponent(new JLabel(strings[14]),0);
					hor1.addComponent(_firstBreakText,10);
					hor1.addComponent(_generateLimitsCheck,0);




					//Pick limitation
					_maxPickingCheckBox = new JCheckBox(strings[26]);
					_maxPickingCheckBox.addActionListener(this);
					boolean pickFlag = parameters.bool_get(strings[45], false);
					_maxPickingCheckBox.setSelected(pickFlag);


					_maxPickingText = new JTextField();
					_maxPickingText.addActionListener(this);

					String pickString = strings[19];
					_maxPickingText.setText(pickString);

					if(parameters.double_exists(strings[20])){
						double widthRadius = parameters.double_get(strings[20], 100);
						_maxPickingText.setText(Double.toString(widthRadius));
					}

					hor1 = layoutTab.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0, strings[7], 0);
					hor1.addComponent(_maxPickingCheckBox,0);
					hor1.addComponent(_maxPickingText,10);
					_maxPickingText.setEditable(_maxPickingCheckBox.isSelected() );
					_maxPickingText.setEnabled(_maxPickingCheckBox.isSelected() );


					hor1 = layoutTab.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[32], 0);

					_firstBreakCheck= new JCheckBox(strings[33]);
					boolean firBreakFlag = parameters.bool_get(strings[37], false);
					_firstBreakCheck.setSelected(firBreakFlag);
					_firstBreakCheck.addActionListener(this);

					hor1.addComponent(_firstBreakCheck,0 );
					hor1.addComponent(new JLabel(strings[22]), 0);
				}

				//Checking Error
				layoutTab = LinearLayoutWidget.vert(3, null);
				_dataPane.addTab(strings[30], layoutTab);

				gridTab = layoutTab.createGridLayoutWidget(0, strings[31], 0);

				int mm = 0;
				_checkErrorBox= new JCheckBox(strings[3]);
				boolean chkFlag = parameters.bool_get(strings[36], false);
				_checkErrorBox.setSelected(chkFlag);
				gridTab.addComponent(_checkErrorBox, mm,1, 1.0,10.0  );
				mm++;

				_checkErrorMinText = new JTextField(parameters.string_get(strings[54], ""));
				_checkErrorMaxText = new JTextField(parameters.string_get(strings[51], strings[29]));

				gridTab.addSimple(mm++, new JLabel(strings[21]), _checkErrorMinText );
				gridTab.addSimple(mm++, new JLabel(strings[4]), _checkErrorMaxText );
				layoutTab.addStretch(10);


				Tools_FontChanger.changeSizeOfFont(_dataPane, -2, null, true);

			}
			return _dataPane;
		}

		catch (Exception a_e) {
			ExceptionMonitor.add(a_e);
			throw a_e;
		}
	}


	public void reloadEditorWidgetFromParams() {


	}


	public void markReloadNeeded() {
		try {
			parameters.bool_put(strings[18], true);
		}
		catch (Exception a_e) {
			ExceptionMonitor.add(a_e);
		}
	}


	protected void applyWidgets(boolean a_announce) {
		try {
			if (_dataPane == null)
				return;

			try {
				parameters.double_put(strings[28], _overlapSlider.getDoubleValue());
				if(_firstBreakCheck!=null)
					parameters.bool_put(strings[37],  _firstBreakCheck.isSelected());
			}
			catch (Exception a_e) {
				throw a_e;
			}


			try {
				if(_generateLimitsCheck != null){
					parameters.bool_put(strings[17], _generateLimitsCheck.isSelected());
				}
			}
			catch (Exception a_e) {
				throw a_e;
			}


			try {
				if(_firstBreakText!=null){
					parameters.double_put(strings[11],
							Tools_Widget.extractDouble(_firstBreakText, 200, 1, 1000));
				}
			}
			catch (Exception a_e) {
				throw a_e;
			}


			try {
				if(_maxPickingCheckBox!=null){
					parameters.bool_put(strings[45], _maxPickingCheckBox.isSelected() );
					parameters.double_put(strings[20],
							Tools_Widget.extractDouble(_maxPickingText, 100, 0, 200000));
					_maxPickingText.setEditable(_maxPickingCheckBox.isSelected() );
					_maxPickingText.setEnabled(_maxPickingCheckBox.isSelected() );
				}
			}
			catch (Exception a_e) {
				throw a_e;
			}

			try {
				parameters.bool_put(strings[12], _checkErrorBox.isSelected());
				parameters.double_put(strings[8],
						Tools_Widget.extractDouble(_checkErrorMinText, 0, 0, 1000000));		//Finding min value

				parameters.double_put(strings[42],
						Tools_Widget.extractDouble(_checkErrorMaxText, 0, 0, 1000000));		//Finding max value

				_enErrorCheck = parameters.bool_get(strings[12], false);
				_minError = parameters.double_get(strings[8],0);			//Min
				_maxError = parameters.double_get(strings[42],1E6);		//Max
				if (a_announce)
					broadcast(this, strings[16]);

			}
			catch (Exception a_e) {
				throw a_e;
			}


		}
		catch (Exception a_e) {
			ExceptionMonitor.add(a_e);
		}
	}


	@Override
	public String getColumnName() {
		try {
			return strings[1];

		} catch (Exception a_e) {
			ExceptionMonitor.add(a_e);
			return "";
		}
	}

	@Override
	public void itemStateChanged(ItemEvent a_e) {
		try {
			applyWidgets(true);
		}
		catch (Exception a_e2) {
			ExceptionMonitor.add(a_e2);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try{

			//Update
			if (_refreshEditorButton == e.getSource()) {
				broadcast(this, strings[5]);
			}
			else
				applyWidgets(true);

		} catch (Exception a_e) {
			ExceptionMonitor.add(a_e);
		}
	}



	protected void work(Ensemble a_ensemble) throws Exception {
		try {

			double markerSize = 0;
			String pickName = "";


			RefractionSession refractionSession = RefractionSession.getInstance();
			boolean GUIFlag = refractionSession.isAdvanced();   //Check the mode


			//Common area for both GUI and non-GUI modes

			currentEnsemble = a_ensemble;


			parameters.bool_get(strings[27],  false);

			//Marker size Field
			markerSize = parameters.double_get(strings[10], 20);


			if(markerSize < 0.1)
				markerSize = 0.1;
			if(markerSize > 100)
				markerSize = 100;


			pickName= strings[35];

			parameters.bool_get(strings[52], false);

			boolean maxPickFlag = false;
			maxPickFlag = parameters.bool_get(strings[49], false);
			double widthRadius = 200;


			widthRadius = parameters.double_get(strings[47], 200);

			//markerSize to PickSize
			double pickSize0=(markerSize*0.01f);

			try {
				EnsemblePicker.createPicks(a_ensemble, pickName, (float)pickSize0, maxPickFlag, 0, (float)widthRadius);

				if(maxPickFlag)
					EnsemblePicker.limitPicks(a_ensemble, pickName, (float)widthRadius);

			}
			catch (Exception a_e) {
				throw a_e;
			}


			//
			// First Break
			//
			boolean pickingFlag = parameters.bool_get(strings[2], false );
			double pickStaticSearchSize = 0;//searchRadius

			if(pickingFlag){
				pickStaticSearchSize = parameters.double_get(strings[48], 100);
				EnsemblePicker.searchPicks(a_ensemble, pickName, 0, (float)pickStaticSearchSize );
			}

			///
			/// Plot pick
			///
			try {

				a_ensemble.pickPlotData().addRequiredPick(pickName);

				if(!GUIFlag) {   //Only for Non Gui Mode
					a_ensemble.pickPlotData().add(pickName, Color.red, 9, Java2D_PointSymbol.FilledOval);
				}
			}
			catch (Exception a_e) {
				throw a_e;
			}


			enabled = true;
			outputPickName = pickName;
		}

		catch (Exception a_e) {

			ExceptionMonitor.add(a_e);
			workSucceeded = false;
			errorMessage = a_e.getMessage();
		}
	}

	/**
	 * Provides access to output ensembles.
	 */

	public int outputCount() {
		// has only one output.
		return 1;
	}


	public boolean outputValid(int a_index) throws Exception {
		try {
			if (a_index != 0)
				return false;
			return (currentEnsemble != null);
		}
		catch (Exception a_e) {
			throw passThrough(a_e);
		}
	}

	public String outputName(int a_index) throws Exception {
		String name;
		try {
			name = (a_index == 0 ? strings[38] : strings[41]);
		}
		catch (Exception a_e) {
			throw passThrough(a_e);
		}

		return name;
	}


	@Override
	public Ensemble output(int a_index) throws Exception {
		try {
			return (a_index == 0 ? currentEnsemble : null);
		}
		catch (Exception a_e) {
			throw passThrough(a_e);
		}
	}

	private static Exception passThrough(Exception e) {
		return e;
	}
}
