package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.Windows.ASCII.AsciiValue;
import com.BrasaLin.Windows.Shared.OptionGroupWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

public class GeometryValidationPanel extends JSplitPane implements GenericObjectListener.Listener, ActionListener {
	
	protected GeometryLoader model;
	
	protected JButton refreshButton;
	protected LinearLayoutWidget leftPanel, rightPanel;
	protected OptionGroupWidget sectionOne, sectionTwo;
	
	protected Color okColor = new Color(200, 255, 200);
	protected Color errorColor = new Color(255, 200, 200);
	protected Color defaultColor = Color.LIGHT_GRAY;
	
	protected ArrayList<CheckRow> rows = new ArrayList<>();
	
	private static final String[] TEXT;
	
	// Decodes the packed string table.
	static {
		String[] decoded = new String[48];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u001a';
		int pos = -1;
		outer: while (true) {
			int key = 31;
			pos++;
			String chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (stage) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									break;
								}
								TEXT = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									continue outer;
								}
								packed = "";
								packedLength = ""
										.length();
								chunkLength = '\'';
								pos = -1;
								break;
						}
						key = 54;
						pos++;
						chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 42;
							break;
						case 1:
							mask = 76;
							break;
						case 2:
							mask = 120;
							break;
						case 3:
							mask = 122;
							break;
						case 4:
							mask = 66;
							break;
						case 5:
							mask = 26;
							break;
						default:
							mask = 5;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
	
	public GeometryValidationPanel(GeometryLoader model) {
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {
			this.model = model;
			leftPanel = LinearLayoutWidget.vert(3, null);
			rightPanel = LinearLayoutWidget.vert(3, null);
			
			buildLayout();
			
			setLeftComponent(leftPanel);
			setRightComponent(rightPanel);
			
            validateSectionOne();
            validateSectionTwo();
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	protected JComponent createSpacer(LinearLayoutWidget panel) {
		try {
			LinearLayoutWidget spacer = LinearLayoutWidget.vert(0, null);
			spacer.addStretch(10);
			return spacer;
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
		return null;
	}
	
	protected CheckRow findRow(String section, String item) { try {
		for (CheckRow r : rows) {
			if (r.section.equalsIgnoreCase(section) && r.item.equalsIgnoreCase(item)) {
				return r;
			}
		}
		return null;
	} catch (Exception ex) { ExceptionMonitor.add(ex); }
	return null;}
	
	protected void addSectionOne() { try {
		sectionOne = new OptionGroupWidget(LinearLayoutWidget.Direction.Vertical, 
				TEXT[22],
				TEXT[33],
				TEXT[0],
				TEXT[45]
		);
		sectionOne.getListener().addListener(this);
		leftPanel.addComponent(sectionOne, 0);
	} catch (Exception ex) { ExceptionMonitor.add(ex); } }
	
	protected void addSectionTwo() { try {
		sectionTwo = new OptionGroupWidget(LinearLayoutWidget.Direction.Vertical, 
				TEXT[17],
				TEXT[46],
				TEXT[38],
				TEXT[45]
		);
		sectionTwo.getListener().addListener(this);
		leftPanel.addComponent(sectionTwo, 0);
	} catch (Exception ex) { ExceptionMonitor.add(ex); } }
	
	protected void buildCheckRows() { try {
		int ri;
		AsciiValue dirValue = model.getAsciiFile(GeometryLoader.thirdConstant);
		AsciiValue dataValue = model.getAsciiFile(GeometryLoader.firstConstant);
		AsciiValue folderValue = model.getAsciiFile(GeometryLoader.secondConstant);
		GridLayoutWidget grid;
		CheckRow cr;
		
		grid = leftPanel.createGridLayoutWidget(0, TEXT[6], 0);
		ri = 0;
		grid.addSimple(ri++, new JLabel(" "), new JLabel(TEXT[44], SwingConstants.CENTER), new JLabel(TEXT[23], SwingConstants.CENTER));
		cr = new CheckRow(dataValue, TEXT[19], TEXT[16], grid, ri++, rows);
		cr = new CheckRow(dataValue, TEXT[42], TEXT[4], grid, ri++, rows);
		cr = new CheckRow(dataValue, TEXT[42], TEXT[41], grid, ri++, rows);
		
		grid = leftPanel.createGridLayoutWidget(0, TEXT[35], 0);
		ri = 0;
		grid.addSimple(ri++, new JLabel(" "), new JLabel(TEXT[11], SwingConstants.CENTER), new JLabel(TEXT[20], SwingConstants.CENTER));
		cr = new CheckRow(folderValue, TEXT[28], TEXT[24], grid, ri++, rows);
		cr = new CheckRow(folderValue, TEXT[47], TEXT[45], grid, ri++, rows);
		cr = new CheckRow(folderValue, TEXT[47], TEXT[3], grid, ri++, rows);
		
		grid = leftPanel.createGridLayoutWidget(0, TEXT[34], 0);
		ri = 0;
		grid.addSimple(ri++, new JLabel(" "), new JLabel(TEXT[11], SwingConstants.CENTER), new JLabel(TEXT[20], SwingConstants.CENTER));
		cr = new CheckRow(dirValue, TEXT[43], TEXT[25], grid, ri++, rows);
		cr = new CheckRow(dirValue, TEXT[37], TEXT[30], grid, ri++, rows);
		cr = new CheckRow(dirValue, TEXT[37], TEXT[15], grid, ri++, rows);
		cr = new CheckRow(dirValue, TEXT[37], TEXT[14], grid, ri++, rows);
		cr = new CheckRow(dirValue, TEXT[37], TEXT[8], grid, ri++, rows);
		cr = new CheckRow(dirValue, TEXT[37], TEXT[7], grid, ri++, rows);
		cr = new CheckRow(dirValue, TEXT[37], TEXT[36], grid, ri++, rows);
		cr = new CheckRow(dirValue, TEXT[37], TEXT[31], grid, ri++, rows);
		cr = new CheckRow(dirValue, TEXT[37], TEXT[1], grid, ri++, rows);
		cr = new CheckRow(dirValue, TEXT[37], TEXT[27], grid, ri++, rows);
		cr = new CheckRow(dirValue, TEXT[37], TEXT[26], grid, ri++, rows);
		
	} catch (Exception ex) { ExceptionMonitor.add(ex); } }
	protected class CheckRow { public AsciiValue source; public JLabel valueLabel, statusLabel; public String section, item;
		private static final String[] LABELS;
		
		// Decodes the packed string table.
		static {
			String[] decoded = new String[4];
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			char chunkLength = '\u0002';
			int pos = -1;
			outer: while (true) {
				int key = 75;
				pos++;
				String chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
				int stage = -1;
				while (true) {
					char[] chars = chunk.toCharArray();
					int charCount = chars.length;
					int index = 0;
					while (true) {
						if (charCount <= index) {
							String value = new String(chars).intern();
							switch (stage) {
								case 0:
									decoded[count++] = value;
									if ((pos += chunkLength) < packedLength) {
										chunkLength = packed.charAt(pos);
										break;
									}
									LABELS = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((pos += chunkLength) < packedLength) {
										chunkLength = packed.charAt(pos);
										continue outer;
									}
									packed = "";
									packedLength = "".length();
									chunkLength = '\u0002';
									pos = -1;
									break;
							}
							key = 48;
							pos++;
							chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
							stage = 0;
							break;
						}
						int mask;
						switch (index % 7) {
							case 0:
								mask = 93;
								break;
							case 1:
								mask = 85;
								break;
							case 2:
								mask = 63;
								break;
							case 3:
								mask = 16;
								break;
							case 4:
								mask = 100;
								break;
							case 5:
								mask = 55;
								break;
							default:
								mask = 39;
								break;
						}
						chars[index] = (char) (chars[index] ^ (key ^ mask));
						index++;
					}
				}
			}
		}
		
		public CheckRow(AsciiValue source, String section, String item, GridLayoutWidget grid, int ri, ArrayList<CheckRow> rows) { 
			this.source = source;
			this.section = section;
			this.item = item;
			
			valueLabel = new JLabel("", SwingConstants.CENTER);
			statusLabel = new JLabel("", SwingConstants.CENTER);
			statusLabel.setOpaque(true);
			
			JLabel displayLabel = new JLabel(item, JLabel.RIGHT);
			
			grid.addSimple(ri, displayLabel, valueLabel, statusLabel);
			
			rows.add(this);
		}
		public boolean updateStatus(boolean exists) { try {
			if (exists) {
				this.valueLabel.setText(LABELS[1]);
				if (source.hasItem(item)) {
					this.statusLabel.setText(LABELS[2]);
					this.statusLabel.setBackground(okColor);
					return true;
				} else {
					this.statusLabel.setText(LABELS[3]);
					this.statusLabel.setBackground(errorColor);
					return false;
				}
			} else { 
				this.valueLabel.setText(LABELS[0]);
				this.statusLabel.setText("");
				this.statusLabel.setBackground(defaultColor);
				return true;
			}
		} catch (Exception ex) { ExceptionMonitor.add(ex); return false; } }
	}
	protected boolean validateSectionTwo() { try {
		int cail = 0;
		boolean text = (sectionTwo.getSelectedIndex() == 0);
		boolean dir = (sectionTwo.getSelectedIndex() == 0 || sectionTwo.getSelectedIndex() == 1);
		
		if (!findRow(TEXT[47], TEXT[45]).updateStatus(true)) {cail++;};
		if (!findRow(TEXT[47], TEXT[24]).updateStatus(dir)) {cail++;};
		if (!findRow(TEXT[47], TEXT[3]).updateStatus(text)) {cail++;};
		if (!findRow(TEXT[37], TEXT[40]).updateStatus(dir)) {cail++;};
		if (!findRow(TEXT[37], TEXT[10]).updateStatus(text)) {cail++;};
		if (!findRow(TEXT[37], TEXT[21]).updateStatus(true)) {cail++;};
		if (!findRow(TEXT[37], TEXT[32]).updateStatus(true)) {cail++;};
		if (!findRow(TEXT[37], TEXT[13]).updateStatus(true)) {cail++;};
		if (!findRow(TEXT[37], TEXT[12]).updateStatus(true)) {cail++;};
		if (!findRow(TEXT[37], TEXT[5]).updateStatus(true)) {cail++;};
		
		return cail == 0;
	} catch (Exception ex) { ExceptionMonitor.add(ex); return false; } }
	protected boolean validateSectionOne() { try {
		int cail = 0;
		boolean text = (sectionOne.getSelectedIndex() == 0);
		boolean dir = (sectionOne.getSelectedIndex() == 0 || sectionOne.getSelectedIndex() == 1);
		
		if (!findRow(TEXT[42], TEXT[45]).updateStatus(true)) {cail++;};
		if (!findRow(TEXT[42], TEXT[24]).updateStatus(dir)) {cail++;};
		if (!findRow(TEXT[42], TEXT[3]).updateStatus(text)) {cail++;};
		
		if (!findRow(TEXT[37], TEXT[29]).updateStatus(true)) {cail++;};
		if (!findRow(TEXT[37], TEXT[9]).updateStatus(true)) {cail++;};
		if (!findRow(TEXT[37], TEXT[2]).updateStatus(dir)) {cail++;};
		if (!findRow(TEXT[37], TEXT[18]).updateStatus(text)) {cail++;};
						
		return cail == 0;
	} catch (Exception ex) { ExceptionMonitor.add(ex); return false; } }
	
	protected void buildLayout() { try {
		refreshButton = leftPanel.createButton(TEXT[39], this, 0);
		addSectionOne();
		addSectionTwo();
		buildCheckRows();
		
		leftPanel.addStretch(11);
	} catch (Exception ex) { ExceptionMonitor.add(ex); } }
	
	protected JComponent createSplitPane() { try {
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		return splitPane;
	} catch (Exception ex) { ExceptionMonitor.add(ex); } return null; }

	@Override public void handleGenericObjectListener(Object sender, Object arguments) { try {
		validateSectionOne();
		validateSectionTwo();
	} catch (Exception ex) { ExceptionMonitor.add(ex); } }
	@Override public void actionPerformed(ActionEvent e) { try {
		validateSectionOne();
		validateSectionTwo();
	} catch (Exception ex) { ExceptionMonitor.add(ex); } }

}
