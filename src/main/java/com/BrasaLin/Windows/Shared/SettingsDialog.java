package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceListWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.Timer;

public class SettingsDialog extends JDialog implements ActionListener 
{
	protected SequenceListWidget sequenceView;

	// Range widgets:	
	protected JCheckBox firstCheck = new JCheckBox(strings[8]);
	
	protected JTextField minField = new JTextField("");
	protected JTextField maxField = new JTextField(strings[4]);
	
	// Angle widgets:
	protected JCheckBox angleCheck = new JCheckBox(strings[9]);
	
	protected JTextField startAngleField = new JTextField(strings[11]);
	protected JTextField endAngleField = new JTextField(strings[6]);	
	
	protected JCheckBox enableCheck = new JCheckBox(strings[10]);

	// Buttons:
	
	protected JButton okButton;
		
	protected Timer timer = new Timer(1000,this);

	
	public SettingsDialog()
	{		
		try
		{
			RefractionSession context = RefractionSession.getInstance();					
			
			LinearLayoutWidget layout = LinearLayoutWidget.vert(5,null);

			getContentPane().setLayout(new BorderLayout());
			
			EnsembleWorker_Sequence sequenceWorker = RefractionSession.getInstance().getSequenceWorker();
			sequenceWorker.removeAllListeners();			
			
			sequenceView = new SequenceListWidget(sequenceWorker);			

			sequenceWorker.setSelectedIndex(0);															 	
			enableCheck.setSelected(context.isEnabledSetting());
			
			layout.addComponent(enableCheck,0);
			
			GridLayoutWidget grid = layout.createGridLayoutWidget(0,strings[12],0);
			grid.addSimple(0,new JLabel(""),firstCheck);
			grid.addSimple(1,new JLabel(strings[15]),minField);
			grid.addSimple(2,new JLabel(strings[5]),maxField);
			
			firstCheck.setSelected(context.isRangeEnabled());
			minField.setText(Double.toString(context.getRangeMin()));
			maxField.setText(Double.toString(context.getRangeMax()));
			
			grid = layout.createGridLayoutWidget(0,strings[3],0);
			grid.addSimple(0,new JLabel(""),angleCheck);
			grid.addSimple(1,new JLabel(strings[7]),startAngleField);
			grid.addSimple(2,new JLabel(strings[14]),endAngleField);
			
			angleCheck.setSelected(context.isAngleEnabled());
			startAngleField.setText(Double.toString((180 * context.getStartAngle()) / Math.PI));
			endAngleField.setText(Double.toString((180 * context.getEndAngle()) / Math.PI));			
			
			layout.addComponent(sequenceView,10);
			sequenceView.setBorder(BorderFactory.createLineBorder(Color.black));
			
			getContentPane().add(layout,strings[0]);
			
			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);

			buttonLayout.addStretch(10);
			
			okButton  = buttonLayout.createButton(strings[1],this,0);
			
			buttonLayout.addStretch(10);
			
			getContentPane().add(buttonLayout,strings[2]);

			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);			
			
			pack();							
		
			setSize(getSize().width + 190, getSize().height + 500);			
			setTitle(strings[13]);
			
			setLocationRelativeTo(null);
			
			timer.start();	
			setVisible(true);
			requestFocus();				
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}		
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		try
		{
			RefractionSession context = RefractionSession.getInstance();
			
			if(e.getSource() == okButton)
			{
				context.setEnabledSetting(enableCheck.isSelected());
				context.refreshSettings();
				
				context.setRangeEnabled(firstCheck.isSelected());
				
				double min,max;
				
				min = Tools_Widget.extractDouble(minField,0.0,0.0,30000.0);
				max = Tools_Widget.extractDouble(maxField,min + 100,min + 100,30000.0);
				
				context.setRangeMin(min);
				context.setRangeMax(max);				
				
				double startAngle,endAngle;
				
				startAngle = Tools_Widget.extractDouble(startAngleField,0.0,-360.0,360.0);
				endAngle = Tools_Widget.extractDouble(endAngleField,45.0,2.0,90.0);	

				startAngle = (Math.PI * startAngle)/180.0;
				endAngle = (Math.PI * endAngle)/180.0;
				
				context.setAngleEnabled(angleCheck.isSelected());
				context.setStartAngle(startAngle);
				context.setEndAngle(endAngle);				
				
				dispose();
			}
			
			if(e.getSource() == timer)
			{				
			
			}			
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}		
	}

	
	private static final String[] strings;

	
	// Decodes the string table.
	static
	{
		String[] strArray = new String[16];
		int intVal = 0;
		String str1 = "";
		int str1Length = str1.length();
		char ch = '\u0006';
		int rand = -1;
		outer:
		while (true)
		{
			rand++;
			String str2 = str1.substring(rand, Math.min(rand + ch, str1.length()));
			int specialNumber = 78;			
			for (int i = -1; ; i = 0) 
			{
				char[] charArray = str2.toCharArray();
				int arrayLength = charArray.length;
				char[] randomStrArray = charArray;
				int specialNumber2 = specialNumber;
				for (int strPosition = 0; arrayLength > strPosition; strPosition++)
				{
					char cs = randomStrArray[strPosition];
					int xorIndex;
					switch (strPosition % 7)
					{
						case 0:
							xorIndex = 72;
							break;
						case 1:
							xorIndex = 115;
							break;
						case 2:
							xorIndex = 35 / 5;		
							break;
						case 3:
							xorIndex = 9 * 4;			
							break;
						case 4:
							xorIndex = 48 / 3 + 86;	
							break;
						case 5:
							xorIndex = 83;		
							break;
						default:
							xorIndex = 30 + 18 + 34;
					}
					int xorValue = xorIndex ^ specialNumber2;
					int charInt = cs;
					int newValue = charInt ^ xorValue;
					randomStrArray[strPosition] = (char)newValue;
				}	
				String newStr = new String(randomStrArray).intern();				
				switch (i)
				{
					case 0:
						strArray[intVal++] = newStr;
						rand += ch;
						if (str1Length <= rand) break outer;
						ch = str1.charAt(rand);		
						break;
					default:
						strArray[intVal++] = newStr;
						rand += ch;
						if (str1Length > rand)
						{
							ch = str1.charAt(rand);
							continue outer;
						}
						str1 = "";
						str1Length = str1.length();
						ch = '\u0010';
						rand = -1;				
						break;
				}
				specialNumber = 16;
				rand++;
				str2 = str1.substring(rand, Math.min(rand + ch, str1.length()));
			}			
		}
		strings = strArray;
	}
	
}
