/*
 * A wizard page that shows a model's name and description in red and offers up to three mutually
 * exclusive radio options. refresh hides every option, then relabels and reveals the first two
 * according to the model's weathering, elevation and datum flags. applySettings tests the same
 * flags in the same order and writes the matching ChangeType into the model. Labels come from a
 * static text table filled once when the class loads.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel.ChangeType;
import com.BrasaLin.Windows.Wizard.WizardStep;

@SuppressWarnings("serial")
public class DelayTimeChoicePage extends LinearLayoutWidget implements WizardStep {
	protected DelayTimeModel model;
	protected JLabel primaryLabel = new JLabel("");
	protected JLabel secondaryLabel = new JLabel("");
	protected JRadioButton firstOption = new JRadioButton("");
	protected JRadioButton secondOption = new JRadioButton("");
	protected JRadioButton thirdOption = new JRadioButton("");

	/**
	 * Any exception while building the layout goes to ExceptionMonitor instead of being thrown, so
	 * the page can end up only partly built.
	 */
	public DelayTimeChoicePage(DelayTimeModel model) {
		super(Direction.Vertical, 3, null);
		try {
			this.model = model;
			primaryLabel.setForeground(Color.red);
			secondaryLabel.setForeground(Color.red);
			
			// Row 0 pairs a caption with the model name and row 1 pairs a caption with the
			// description.
			GridLayoutWidget grid=createGridLayoutWidget(3, 0);
			grid.addSimple(0, new JLabel(texts[5]), primaryLabel);
			grid.addSimple(1, new JLabel(texts[7]), secondaryLabel);
			createGapLabel(12);
			// The ButtonGroup keeps at most one of the three options selected at a time.
			ButtonGroup group = new ButtonGroup();
			LinearLayoutWidget radio=createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null,10);
			radio.addComponent(firstOption, 0);
			group.add(firstOption);
			radio.addComponent(secondOption, 0);
			group.add(secondOption);
			radio.addComponent(thirdOption, 0);
			group.add(thirdOption);
			radio.addStretch(10);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void reset() {
		
	}
	/**
	 * Validate option(s) selected
	 * @return boolean result (true = valid)
	 */
	@Override
	public boolean isComplete() {
		return true;
	}

	@Override
	public GenericObjectListener getListener() {
		return null;
	}
	
	@Override
	public void applySettings() {
		try {
			// Starting from Nothing means that unmatched flags, or a selected option with no
			// action, leave no change. The blocks run in order, so a later match overwrites an
			// earlier one.
			model.changeType=ChangeType.Nothing;			
			if (model.weathering) {
				if (firstOption.isSelected()) model.changeType=ChangeType.ModifyWeathering;		
			}
			// An elevationCount of zero or less maps the first option to ModifyElevations, while
			// one or more maps the second option. This mirrors the two label sets chosen in
			// refresh.
			if (model.elevation && model.elevationCount <= 0) {
				if (firstOption.isSelected()) model.changeType=ChangeType.ModifyElevations;		
			}						
			if (model.elevation && model.elevationCount >= 1) {
				if (secondOption.isSelected()) model.changeType=ChangeType.ModifyElevations;		
			}
			if (model.datum) {
				if (secondOption.isSelected()) model.changeType=ChangeType.ModifyElevations;		
			}									
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void refresh() {
		try {
			primaryLabel.setText(model.name);
			secondaryLabel.setText(model.getDescription());
			// Hiding every option first ensures that only options for the current flags show.
			// thirdOption is never made visible here.
			firstOption.setVisible(false);
			secondOption.setVisible(false);
			thirdOption.setVisible(false);	
			// Each refresh resets the selection to the first option.
			firstOption.setSelected(true);
			
			if (model.weathering) {
				firstOption.setText (texts[4]);
				secondOption.setText (texts[1]);
				firstOption.setVisible(true);
				secondOption.setVisible(true);						
			}
			if (model.elevation && model.elevationCount <= 0) {
				firstOption.setText (texts[6]);
				secondOption.setText (texts[9]);
				firstOption.setVisible(true);
				secondOption.setVisible(true);											
			}
			if (model.elevation && model.elevationCount >= 1) {
				firstOption.setText (texts[2]);
				secondOption.setText (texts[8]);
				firstOption.setVisible(true);
				secondOption.setVisible(true);										
			}
			// datum is tested last, so when several flags are set its labels replace the earlier
			// ones.
			if (model.datum) {
				firstOption.setText (texts[0]);
				secondOption.setText (texts[3]);
				firstOption.setVisible(true);
				secondOption.setVisible(true);										
			}						
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	private static final String[] texts;
	// UI texts are stored encoded as length-prefixed chunks in two sources
	static {
		String[] decoded=new String[10];
		// The first call fills from index 0 and returns the next free slot, where the second call
		// continues.
		int count=decode("",'\u007f',58,decoded,0);
		decode("",'_',16,decoded,count);
		texts=decoded;
	}
	/**
	 * Decode the chunks of one source into the given array
	 * @return int next free index in the array
	 */
	private static int decode(String source,char first,int key,String[] out,int index) {
		// The first chunk's length is the first parameter, and each later length is the character
		// that follows the previous chunk. For example, with first 5, characters 0 to 4 form one
		// entry, the character at 5 gives the next length, and reading resumes at 6.
		int length=source.length();
		int pos=0;
		char chunk=first;
		while(true) {
			// Math.min clips a final chunk whose stated length runs past the end of the source.
			char[] chars=source.substring(pos,Math.min(pos+chunk, source.length())).toCharArray();
			for(int i=0;i<chars.length;i++) {
				int mask;
				switch(i%7) {
					case 0: mask=62; break;
					case 1: mask=27; break;
					case 2: mask=99; break;
					case 3: mask=9; break;
					case 4: mask=117; break;
					case 5: mask=27; break;
				default: mask=42;
				}
				// The mask cycles through seven values by position within the chunk and is
				// combined by XOR with the per-source key.
				chars[i]^=key^mask;
			}
			out[index++]=new String(chars).intern();
			pos+=chunk;
			// Decoding stops once pos reaches or passes the end, and every chunk adds exactly one
			// entry.
			if(pos>=length) return index;
			chunk=source.charAt(pos++);
		}
	}

}
