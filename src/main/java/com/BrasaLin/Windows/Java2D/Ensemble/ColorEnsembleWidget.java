package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ButtonIcons;
import com.BrasaLin.Tools.ButtonKind;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ColorEnsembleWidget
extends LinearLayoutWidget
implements ActionListener,
GenericObjectListener.Listener 
{
	/*
	####################################################################
	# CONSTRUCTION
	####################################################################
	*/
	public ColorEnsembleWidget(String windowTitle)
	{
	super(Direction.Vertical, 0, labels[20]);

	firstColorEnabled = new JCheckBox(labels[4]);
	firstColor = Color.BLACK;
	secondColorEnabled = new JCheckBox(labels[13]);
	secondColor = Color.RED;
	enabledCheck = new JCheckBox(labels[3]);
	autoScaleCheck = new JCheckBox(labels[7]);
	lowerBoundField = new JTextField("");
	upperBoundField = new JTextField("");
	broadcaster = new GenericObjectListener();
	flagCheck = new JCheckBox(labels[19]);
	firstRadio = new JRadioButton(labels[5]);
	secondRadio = new JRadioButton(labels[8]);
	radioGroup = new ButtonGroup();
	countField = new JTextField("");
	settingsBinder = new ParameterBinder();
	
	try
		{
		//------------------------
		//color row
		LinearLayoutWidget colorRow =
			createLinearLayoutWidget(
				Direction.Horizontal,
				0,
				null,
				0);
		//enabled check for color 1 (position 0, stretch factor 0)
		colorRow.addComponent(
			firstColorEnabled,
			0);
		firstColorEnabled.setSelected(true);
		firstColorEnabled.addActionListener(this);
		//button for color 1 (position 1, stretch factor 0)
		firstColorButton = ButtonIcons.addButtonToLayout(
			colorRow,
			ButtonKind.Color,
			labels[12],
			this);
		//in between padding (position 2, stretch factor 10)
		colorRow.addStretch(10);
		//enabled check for color 2 (position 3, stretch factor 0)
		colorRow.addComponent(
			secondColorEnabled,
			0);
		secondColorEnabled.setSelected(false);
		secondColorEnabled.addActionListener(this);
		//button for color 2 (position 4, stretch factor 0)
		secondColorButton = ButtonIcons.addButtonToLayout(
			colorRow,
			ButtonKind.Color,
			labels[11],
			this);

		//------------------------
		//range row
		colorRow =
			createLinearLayoutWidget(
				Direction.Horizontal,
				0,
				null,
				0);
		//lower bound title and field
		colorRow.addComponent(
			new JLabel(labels[0]),
			0);
		colorRow.addComponent(
			lowerBoundField,
			10);
		//upper bound title and field
		colorRow.addComponent(
			new JLabel(labels[15]),
			0);
		colorRow.addComponent(
			upperBoundField,
			10);
		//autoscale selection
		colorRow.addComponent(
			autoScaleCheck,
			0);
		upperBoundField.addActionListener(this);
		lowerBoundField.addActionListener(this);
		autoScaleCheck.addActionListener(this);
		autoScaleCheck.setSelected(true);

		//------------------------
		//enabled checkbox
		addComponent(
			enabledCheck,
			0);
		enabledCheck.addActionListener(this);
		enabledCheck.setSelected(true);

		//------------------------
		//flag checkbox
		addComponent(
			flagCheck,
			0);
		flagCheck.addActionListener(this);
		flagCheck.setSelected(false);

		//create the vertical container
		LinearLayoutWidget vertGroup =
			createVertical(
				0,
				labels[14],
				0);
		//option 1
		vertGroup.addComponent(
			firstRadio,
			0);
	
		//option 2
		vertGroup.addComponent(
			secondRadio,
			0);
		firstRadio.addActionListener(this);
		radioGroup.add(firstRadio);
		secondRadio.addActionListener(this);
		radioGroup.add(secondRadio);
		//first option selected by default
		firstRadio.setSelected(true);
		vertGroup.addHorzPair(
			new JLabel(labels[25]),
			0,
			countField,
			10);
		countField.addActionListener(this);
		countField.setEnabled(secondRadio.isSelected());

		//------------------------
		//new last item so add stretch at end
		if( windowTitle == null
		) addStretch(10);
	
		//------------------------
		//setup the font size
		Tools_FontChanger.changeSizeOfFont(
			this,
			-2,
			null,
			true);
		
		settingsBinder.bindCheckBox(
			labels[6],
			enabledCheck,
			true);
		settingsBinder.bindCheckBox(
			labels[18],
			secondColorEnabled,
			false);
		settingsBinder.bindCheckBox(
			labels[26],
			firstColorEnabled,
			true);
		settingsBinder.bindCheckBox(
			labels[1],
			autoScaleCheck,
			true);
		settingsBinder.bindCheckBox(
			labels[23],
			flagCheck,
			false);
		settingsBinder.bindTextField(
			labels[9],
			countField,
			""
			);
		settingsBinder.bindTextField(
			labels[10],
			lowerBoundField,
			labels[16]);
		settingsBinder.bindTextField(
			labels[2],
			upperBoundField,
			labels[17]);
	
		} 
	catch(Exception e
	) { ExceptionMonitor.add(e); }

	}//constructor

	public GenericObjectListener getBroadcaster()
	{
	return broadcaster;
	}

	public void handleGenericObjectListener(
		Object sourceObj,
		Object userObj)
	{
	}

	public void setBounds(
		double lowerVal,
		double upperVal
		)
	{
	try
		{
		lowerBoundField.setText(Double.toString(lowerVal));
		upperBoundField.setText(Double.toString(upperVal));
		} 
	catch(Exception e
	) { ExceptionMonitor.add(e); }
	
	}

	public void setEnabledCheck(boolean inBool)
	{
	try
		{
		enabledCheck.setSelected(inBool);
		} 
	catch(Exception e
	) { ExceptionMonitor.add(e); }
	}

	public void loadSettings(ParameterTree settingsTree)
	{
	try
		{
		settingsBinder.load(
			settingsTree.ParameterTree_get(labels[21])
			);
		} 
	catch(Exception e
	) { ExceptionMonitor.add(e); }
	}

	public void refreshSettings()
	{
	try
		{
		settingsBinder.refresh();
		} 
	catch(Exception e
	) { ExceptionMonitor.add(e); }
	}


	public void selectCustomCount()
	{
	try
		{
		//select the second option
		secondRadio.setSelected(true);
		//enable the count entry field
		countField.setEnabled(true);
		} 
	catch(Exception e
	) { ExceptionMonitor.add(e); }
	
	}
	
	public void setColorChecks(
		boolean useColor1,
		boolean useColor2)
	{
	firstColorEnabled.setSelected(useColor1);
	secondColorEnabled.setSelected(useColor2);
	}

	public void setAutoScale(boolean yesNo)
	{
	try
		{
		autoScaleCheck.setSelected(yesNo);
		} 
	catch(Exception e
	) { ExceptionMonitor.add(e); }
	
	}

	public void applyTo(
		EnsemblePaintable inPainter)
	{
	try
		{
		inPainter.autoScale =
			autoScaleCheck.isSelected();
		inPainter.upperBound =
			(float)Tools_Widget.extractDouble(
				upperBoundField,
				1.2,
				1.0,
				20.0);
		inPainter.lowerBound =
			(float)Tools_Widget.extractDouble(
				lowerBoundField,
				1.2,
				0.5,
				20.0);
		inPainter.enabled =
			enabledCheck.isSelected();
		inPainter.firstColorEnabled =
			firstColorEnabled.isSelected();
		inPainter.firstColor =
			firstColor;
		inPainter.secondColorEnabled =
			secondColorEnabled.isSelected();
		inPainter.secondColor =
			secondColor;
		inPainter.flagEnabled =
			flagCheck.isSelected();
		inPainter.firstOptionSelected =
			firstRadio.isSelected();
		inPainter.count =
			Tools_Widget.extractInteger(
				countField,
				5,
				2,
				20);
		} 
	catch(Exception e
	){ ExceptionMonitor.add(e); }
	
	}
	
	public void setColors(
		Color inColor1,
		Color inColor2)
	{
	try
		{
		secondColor = inColor2;
		firstColor = inColor1;
		} 
	catch(Exception e
	){ ExceptionMonitor.add(e); }
	
	}

	@Override
	public void actionPerformed(
		ActionEvent e)
	{
	try
		{
		//changing the second color
		if( e.getSource() ==
			secondColorButton
		){
			Color sel = JColorChooser.showDialog(
				this,
				labels[24],
				secondColor);
			if( sel == null
			) return;
			secondColor = sel;
			}
		//changing the first color
		if( e.getSource() ==
			firstColorButton
		){
			Color sel = JColorChooser.showDialog(
				this,
				labels[22],
				firstColor);
			if( sel == null
			) return;
			firstColor = sel;
			}
		//show the count if needed
		countField.setEnabled(
			secondRadio.isSelected());

		//broadcast a change
		broadcaster.broadcast(
			this,
			null);
		} 
	catch(Exception e1
	){ ExceptionMonitor.add(e1); }
	
	}





	/*
	####################################################################
	# DATA
	####################################################################
	*/
	/*
	--------------------------------------------------------------------
	# WIDGETS
	--------------------------------------------------------------------
	*/
	//two color set controls
	protected JCheckBox firstColorEnabled;
	protected JButton firstColorButton;
	protected Color firstColor;
	protected JCheckBox secondColorEnabled;
	protected JButton secondColorButton;
	protected Color secondColor;
	protected JCheckBox enabledCheck;
	protected JCheckBox autoScaleCheck;
	protected JTextField lowerBoundField;
	protected JTextField upperBoundField;
	protected GenericObjectListener broadcaster;
	protected JCheckBox flagCheck;
	protected JRadioButton firstRadio;
	protected JRadioButton secondRadio;
	protected ButtonGroup radioGroup;
	protected JTextField countField;
	
	/*
	--------------------------------------------------------------------
	# SETTINGS & STATE
	--------------------------------------------------------------------
	*/
	protected ParameterBinder settingsBinder;
	
	
	/*
	--------------------------------------------------------------------
	# STRING CONSTANTS
	--------------------------------------------------------------------
	*/
	private static final String[] labels;

	//decodes the packed label strings
	static
	{
	String[] decoded = new String[27];
	int count = 0;
	String packed = "";
	int packedLength = ""
		.length();
	char chunkLength = '\u0007';
	int offset = -1;
	outer:
	while (true)
		{
		int seed = 23;
		offset++;
		String chunk = packed.substring(offset, Math.min(offset + chunkLength, packed.length()));
		int phase = -1;
		while (true)
			{
			char[] chars = chunk.toCharArray();
			for (int index = 0; index < chars.length; index++)
				{
				int key;
				switch (index % 7)
					{
					case 0:
						key = 72;
						break;
					case 1:
						key = 99;
						break;
					case 2:
						key = 110;
						break;
					case 3:
						key = 12;
						break;
					case 4:
						key = 46;
						break;
					case 5:
						key = 21;
						break;
					default:
						key = 104;
						break;
					}
				chars[index] = (char)(chars[index] ^ (seed ^ key));
				}
			String value = new String(chars).intern();
			switch (phase)
				{
				case 0:
					decoded[count++] = value;
					if ((offset += chunkLength) < packedLength)
						{
						chunkLength = packed.charAt(offset);
						break;
						}
					labels = decoded;
					break outer;
				default:
					decoded[count++] = value;
					if ((offset += chunkLength) < packedLength)
						{
						chunkLength = packed.charAt(offset);
						continue outer;
						}
					packed = "";
					packedLength = ""
						.length();
					chunkLength = '\u0015';
					offset = -1;
					break;
				}
			seed = 17;
			offset++;
			chunk = packed.substring(offset, Math.min(offset + chunkLength, packed.length()));
			phase = 0;
			}
		}
	}
	
	}//***class
