package com.BrasaLin.Ensemble.Worker.Picker;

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
import com.BrasaLin.Ensemble.EnsemblePicks;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PickerWorker
	extends
	EnsembleWorker_Base
	implements
	IParameterWidgetListener,
	ActionListener,
	ItemListener
{
	protected Ensemble ensemble = null;
	protected float[] pickValues = null;
	protected JTabbedPane tabs;
	protected SliderWidget sizeSlider;
	protected JTextField valueField;
	protected JComboBox<String> typeCombo;
	protected JComboBox<String> pickNameCombo;
	protected JButton sendButton;
	protected JCheckBox enabledCheckBox;
	protected JTextField lowerField;
	protected JTextField upperField;
	public boolean enabled=false;
	public double lowerValue=0.0;
	public double upperValue=0.0;
	protected String workerName;
	private static final String[] strings;

	public PickerWorker()
	{
		workerName = strings[4];
		try {
			v = true;
			l = strings[23];
			m = strings[21];
			n = strings[7];
			s = true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public String uniqueID()
		{ return strings[24]; }
	
	public void handleParameterWidgetChanged(Object o)
	{
		try {
			pushParameters(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void getParametersFromWidget()
	{
		try {
			if (tabs == null) return;
			pushParameters(false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public boolean hasEditorWidget() { return true; }
	
	public JComponent editorWidget()
		throws
		Exception
	{
		String sessionTag = PeakPickerWorker.getSessionTag();

		try {		
			if (tabs == null) {
	
				// get runtime information from refraction context.
				RefractionContext cx = RefractionContext.instance();
				boolean isInteractive = cx.isInteractive();
				
				tabs = new JTabbedPane();
		
				LinearLayoutWidget w = LinearLayoutWidget.vert(3,null);
				tabs.addTab(strings[26],w);
		
				{
					String txt = strings[8];
					JLabel lbl = new JLabel(txt);
					lbl.setBorder(BorderFactory.createRaisedBevelBorder());
					w.addComponent(lbl,0);				
				}
		
				double d = C.double_get(strings[47], 20.0);
				sizeSlider = 
					new SliderWidget(
						this, 
						null,
						strings[18], 
						0,						
						d,
						0.1,
						100.0);
				sizeSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(sizeSlider,-1,null,true);		
				w.addComponent(sizeSlider,0);
						
				// build type combo
				this.typeCombo = new JComboBox<>();
				this.pickNameCombo = new JComboBox<>();
											
					typeCombo.addItem(strings[45]);
					typeCombo.addItem(strings[14]);
					typeCombo.addItem(strings[15]);
					typeCombo.addItem(strings[34]);
					typeCombo.addItem(strings[16]);
					typeCombo.addItem(strings[1]);
												
					pickNameCombo.addItem(strings[45]);		
					pickNameCombo.addItem(strings[38]);
					pickNameCombo.addItem(strings[28]);
					pickNameCombo.addItem(strings[43]);
					pickNameCombo.addItem(strings[3]);
					pickNameCombo.addItem(strings[12]);
									
				// pick up prior parameters
				
				String s1 = C.string_get(strings[17], strings[28]);
				String s2 = C.string_get(strings[10], strings[45]);
				typeCombo.setSelectedItem(s1);
				pickNameCombo.setSelectedItem(s2);
						
				// install listeners
				
				typeCombo.addActionListener(this);
				pickNameCombo.addActionListener(this);
											
				LinearLayoutWidget lin = w.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,strings[2],0);
				
				LinearLayoutWidget l2 = lin.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,null,0);		
				l2.addComponent(new JLabel(strings[13]),0);
				l2.addComponent(typeCombo,10);
		
				l2 = lin.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,null,0);		
				l2.addComponent(new JLabel(strings[46]),0);
				l2.addComponent(pickNameCombo,10);
		
				String buttonText = "";
				
				if (isInteractive) {
					buttonText = strings[48];
					if (sessionTag != null) 
						buttonText = strings[19];
				}
				else buttonText = strings[19];						

				this.sendButton = w.createButton(buttonText, this,0);

				// option tab
			
				w = LinearLayoutWidget.vert(3,null);
				tabs.addTab(strings[31],w);
	
				GridLayoutWidget grid = w.createGridLayoutWidget(0,strings[6],0);
				int row=0;
				{
					this.enabledCheckBox = new JCheckBox(strings[30]);
					boolean q = C.bool_get(strings[9],false);
					enabledCheckBox.setSelected(q);
					grid.addComponent(enabledCheckBox,row,1,1.0,10.0);
					row++;
				}
					
				lowerField = new JTextField(C.string_get(strings[37],""));
				upperField = new JTextField(C.string_get(strings[27],strings[20]));
									
				grid.addSimple(row++,new JLabel(strings[29]),lowerField);
				grid.addSimple(row++,new JLabel(strings[32]),upperField);
	
				w.addStretch(10);
	
				Tools_FontChanger.changeSizeOfFont(tabs,-2,null,true);
			}
			
			return tabs;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public void reloadEditorWidgetFromParams() {		
	}

	public void requestRefresh() {
		try {
			C.bool_put(strings[42], true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	protected void pushParameters(boolean notifyChange)
	{
		try {
			if (tabs == null) return;
			
			C.double_put(strings[11], sizeSlider.getDoubleValue());
			
			C.string_put(strings[35],typeCombo.getSelectedItem().toString());
			
			C.string_put(strings[10],pickNameCombo.getSelectedItem().toString());			
	
			C.bool_put(strings[44],enabledCheckBox.isSelected());
			
			double d = Tools_Widget.extractDouble(this.lowerField, 0.0, 0.0, 1.0E6);
			C.double_put(strings[41],d);
			
			d = Tools_Widget.extractDouble(this.upperField, 0.0, 0.0, 1.0E6);
			C.double_put(strings[39],d);
			
			enabled = C.bool_get(strings[44],false);
			
			lowerValue = C.double_get(strings[41],0.0);		
			upperValue = C.double_get(strings[39],1.0e6);		
			
			if (notifyChange) 
				broadcast(this, strings[33]);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
		
	public String getColumnName()
	{
		try {
			return C.string_get(strings[0], strings[5]);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return "";
		}
	}
		
	public void itemStateChanged(ItemEvent e)
	{
		try {
			pushParameters(true);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void actionPerformed(ActionEvent e)
	{
		try {
			if (sendButton == e.getSource())
			{
				broadcast(this, strings[36]);
				return;
			}
			pushParameters(true);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
		
	protected void work(Ensemble before)
			throws Exception
	{
		try {
			RefractionContext cx = RefractionContext.instance();
			boolean isInteractive = cx.isInteractive();
								
			ensemble = before;
			double d = C.double_get(strings[11],20.0);
			d = Math.max(d, 0.1);
			d = Math.min(d, 100.0);
			String pickType = C.string_get(strings[35],strings[38]);
			String pickName = C.string_get(strings[10],strings[45]);
			boolean enableCalculators = C.bool_get(strings[40],false);
			
			d = 0.01f * d;
			try {
				EnsemblePicks.addPick(before,pickType,pickName,(float)d);
				before.pickPlotData().addRequiredPick(pickName);
				
				if (!isInteractive)
					before.pickPlotData().add(pickName, Color.red, 9, Java2D_PointSymbol.FilledOval);
			}
			catch (Exception add) {
				throw wrapError(add);
			}			
			F = true;
			G = pickName;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			D = false;
			E = ex.getMessage();
		}
	}
	
	public int outputCount()
		{ return 1; }
	
	public boolean outputValid(int index)
			throws Exception
	{
		try {
			if (index != 0) {
				return false;
			}
					
			return (ensemble != null);		
		}
		catch (Exception ex) { throw wrapError(ex); }
	}
	
	public String outputName(int index)
			throws Exception
	{
		try {
			if (index == 0) return strings[25];		
			return strings[22];
		}
		catch (Exception ex) { throw wrapError(ex); }
	}
		
	// Does not buffer any calculations.
	public Ensemble output(int index)
			throws Exception
	{
		try {
			if (index == 0) return ensemble;
			return null;
		}
		catch (Exception ex) { throw wrapError(ex); }
	}

	// Returns the given exception unchanged.
	private static Exception wrapError(Exception e)
	{
		return e;
	}

	// Decodes the string table used by this worker.
	static
	{
		String[] decoded = new String[49];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u0004';
		int position = -1;
		outer: while (true) {
			int key = 6;
			position++;
			String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 14;
							break;
						case 1:
							mask = 34;
							break;
						case 2:
							mask = 81;
							break;
						case 3:
							mask = 108;
							break;
						case 4:
							mask = 68;
							break;
						case 5:
							mask = 8;
							break;
						default:
							mask = 79;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (mode) {
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < dataLength) {
							chunkLength = data.charAt(position);
							break;
						}
						strings = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((position += chunkLength) < dataLength) {
							chunkLength = data.charAt(position);
							continue outer;
						}
						data = "";
						dataLength = ""
								.length();
						chunkLength = '\t';
						position = -1;
						break;
				}
				key = 88;
				position++;
				chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
				mode = 0;
			}
		}
	}
}
