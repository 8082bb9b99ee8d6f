package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class WorkerCellRenderer implements ListCellRenderer {
	
	static private final String [] labels;
	static {
		// Decodes the label strings
		String[] decoded = new String[2];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0005';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 70;
						break;
					case 1:
						mask = 67;
						break;
					case 2:
						mask = 101;
						break;
					case 3:
						mask = 37;
						break;
					case 4:
						mask = 77;
						break;
					case 5:
						mask = 39;
						break;
					default:
						mask = 8;
						break;
				}
				chars[index] = (char) (chars[index] ^ (16 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			break;
		}
		
		labels = decoded;
	}
	
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    	try {
    		if(value instanceof EnsembleWorker_Base == false) return new JLabel(labels[0]);
    		
    		EnsembleWorker_Base worker = (EnsembleWorker_Base)value;
    		
    		JLabel label = new JLabel(worker.workerName);
    		label.setOpaque(true);
    		label.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
    		label.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
    		
    		return label;
    	}
    	catch(Exception e) 
    	{ 
    		e.printStackTrace();
    		return new JLabel(labels[1]);
    	}
    }

}
