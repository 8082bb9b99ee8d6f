package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@SuppressWarnings("serial")
public class ModelLayerWidget extends LinearLayoutWidget implements DocumentListener, ItemListener, ActionListener {
	protected JLabel label=new JLabel("");
	protected JComboBox combo;
	protected JButton button;

	public ModelLayerWidget() {
		super(Direction.Horizontal, 3, null);
		try {
			label=createLabel(texts[2],0,10);
			combo=createSubComboBox(texts[0],this);
			button=createButton(texts[3],this,10);
			Dimension d=new Dimension();
			d.height=25;
			d.width=300;
			label.setMaximumSize(d);
			combo.setMaximumSize(d);
			ModelType[] layers=ModelType.values();
			for(int i=0;i<layers.length;i++) combo.addItem(layers[i]);	
			addStretch(10);	
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Select a layer item
	 * @param item Layer object
	 */
	public void selectItem(Layer item) {
		label.setText(texts[1]+Integer.toString(item.getIndex() + 1));
		int selectIndex=-1;
		int count=combo.getItemCount();
		for(int i=0;i<count;i++) {
			if (combo.getItemAt(i) == item.getType()) selectIndex=i;
		}
		if (selectIndex >= 0)
			combo.setSelectedIndex(selectIndex);				
	}
	/**
	 * Get label text
	 * @return String label text
	 */
	public String getLabelText() {
		return label.getText();
	}
	/**
	 * Set label text
	 * @param text String
	 */
	public void setLabelText(String text) {
		label.setText(text);
	}
	@Override
	public void insertUpdate(DocumentEvent arg0) {		
	}

	@Override
	public void removeUpdate(DocumentEvent arg0) {		
	}

	@Override
	public void changedUpdate(DocumentEvent arg0) {		
	}

	@Override
	public void itemStateChanged(ItemEvent arg0) {		
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {		
	}
	
	private static final String[] texts;
	// UI texts are stored encoded as length-prefixed chunks in two sources
	static {
		String[] decoded=new String[4];
		int count=decode("",'\u0004',45,decoded,0);
		decode("",'\u0004',14,decoded,count);
		texts=decoded;
	}
	/**
	 * Decode the chunks of one source into the given array
	 * @return int next free index in the array
	 */
	private static int decode(String source,char first,int key,String[] out,int index) {
		int length=source.length();
		int pos=0;
		char chunk=first;
		while(true) {
			char[] chars=source.substring(pos,Math.min(pos+chunk, source.length())).toCharArray();
			for(int i=0;i<chars.length;i++) {
				int mask;
				switch(i%7) {
					case 0: mask=127; break;
					case 1: mask=29; break;
					case 2: mask=123; break;
					case 3: mask=12; break;
					case 4: mask=127; break;
					case 5: mask=114; break;
				default: mask=41;
				}
				chars[i]^=key^mask;
			}
			out[index++]=new String(chars).intern();
			pos+=chunk;
			if(pos>=length) return index;
			chunk=source.charAt(pos++);
		}
	}
}
