package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class SqlQueryDialog
		extends JDialog
		implements ActionListener, ListSelectionListener, ItemListener, DocumentListener, TextSelectionWindow.TextChooser {

	protected LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
	protected JButton closeButton = new JButton(STRINGS[14]);

	protected JList tableList = new JList();
	protected ArrayList<String> tableNames = new ArrayList<String>();

	protected JList savedQueryList = new JList();
	protected ArrayList<String> savedQueries = new ArrayList<String>();

	protected JTextField sqlText = new JTextField("");

	protected JTextField refractionSqlField = new JTextField("");
	protected JTextField velocitySqlField = new JTextField("");
	protected JTextField plainSqlField = new JTextField("");

	protected JButton refractionRunButton = new JButton(STRINGS[9]);
	protected JButton velocityRunButton = new JButton(STRINGS[32]);
	protected JCheckBox confirmCheckBox = new JCheckBox(STRINGS[28]);
	protected JButton runButton = new JButton(STRINGS[38]);

	protected JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER);
	protected GridLayoutWidget optionsGrid = new GridLayoutWidget(3, null);
	protected LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

	protected DatabaseConnection sqlExecutor;
	protected String dbName;

	protected boolean refractionMode = false;
	protected JButton saveButton;
	protected boolean isModeOne = false;
	protected boolean isModeTwo = false;
	protected boolean selectionBusy = false;
	public boolean confirmed = false;
	public String sqlResult = "";

	private static final String[] STRINGS;

	// Decodes the packed string table
	static {
		String[] strings = new String[39];
		int count = 0;
		count = unpack("", 'L', 48, strings, count);
		unpack("", '\u0004', 46, strings, count);
		STRINGS = strings;
	}

	private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			out[count++] = decode(packed.substring(pos, Math.min(pos + length, packed.length())), key);
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 123;
					break;
				case 1:
					mask = 106;
					break;
				case 2:
					mask = 54;
					break;
				case 3:
					mask = 8;
					break;
				case 4:
					mask = 99;
					break;
				case 5:
					mask = 106;
					break;
				default:
					mask = 35;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	public SqlQueryDialog(String databaseName, Frame owner, String title, DatabaseConnection executor) {
		super(owner, title, true);
		try {
			if (AppType.isRefraction()) {
				RefractionContext ctx = RefractionContext.getInstance();
				if (executor == ctx.getDatabaseConnection()) {
					this.isModeOne = databaseName.equalsIgnoreCase(STRINGS[37]);
					this.isModeTwo = databaseName.equalsIgnoreCase(STRINGS[34]);
					this.refractionMode = this.isModeOne || this.isModeTwo;
				}
			}

			if (AppType.isVelocity()) {
				this.isModeOne = databaseName.equalsIgnoreCase(STRINGS[3]);
				this.isModeTwo = databaseName.equalsIgnoreCase(STRINGS[29]);
				this.refractionMode = this.isModeOne || this.isModeTwo;
			}

			this.sqlExecutor = executor;
			this.dbName = databaseName;

			this.getContentPane().setLayout(new BorderLayout());
			this.getContentPane().add(this.mainLayout, STRINGS[17]);

			this.tableNames.add(STRINGS[0]);
			this.tableNames.add(STRINGS[31]);
			this.tableNames.add(STRINGS[35]);
			this.tableNames.add(STRINGS[20]);

			this.mainLayout.createLabel(STRINGS[26], 2, 0);
			this.mainLayout.addComponent(new JScrollPane(this.tableList), 10);
			this.tableList.setListData(this.tableNames.toArray());
			this.tableList.addListSelectionListener(this);
			this.tableList.setSelectionMode(0);

			this.mainLayout.createLabel(STRINGS[12], 2, 0);
			this.mainLayout.addComponent(new JScrollPane(this.savedQueryList), 20);
			this.savedQueryList.setListData(this.savedQueries.toArray());
			this.savedQueryList.addListSelectionListener(this);
			this.savedQueryList.setSelectionMode(0);

			this.mainLayout.createLabel(STRINGS[4], 2, 0);
			this.mainLayout.addComponent(this.sqlText, 0);
			this.sqlText.getDocument().addDocumentListener(this);

			this.mainLayout.addComponent(this.optionsGrid, 0);

			if (this.refractionMode) {
				this.optionsGrid.addComponent(this.refractionSqlField, 0, 0, 1.0, 10.0);
				this.optionsGrid.addComponent(this.refractionRunButton, 0, 1, 1.0, 0.0);

				this.optionsGrid.addComponent(this.velocitySqlField, 1, 0, 1.0, 10.0);
				this.optionsGrid.addComponent(this.velocityRunButton, 1, 1, 1.0, 0.0);

				this.optionsGrid.addComponent(this.confirmCheckBox, 2, 1, 1.0, 0.0);
				this.confirmCheckBox.setSelected(true);
				this.optionsGrid.addComponent(this.statusLabel, 2, 0, 1.0, 10.0);

				this.refractionRunButton.addActionListener(this);
				this.velocityRunButton.addActionListener(this);
				this.refractionSqlField.setEditable(false);
				this.velocitySqlField.setEditable(false);
			} else {
				this.optionsGrid.addComponent(this.plainSqlField, 0, 0, 1.0, 10.0);
				this.optionsGrid.addComponent(this.runButton, 0, 1, 1.0, 0.0);
				this.optionsGrid.addComponent(this.statusLabel, 1, 0, 1.0, 10.0);

				this.runButton.addActionListener(this);
				this.plainSqlField.setEditable(false);
			}

			this.buttonPanel.addComponent(this.closeButton, 0);
			this.buttonPanel.addStretch(12);
			this.saveButton = this.buttonPanel.createButton(STRINGS[33], this, 0);
			this.closeButton.addActionListener(this);

			this.loadQueries();

			this.getContentPane().add(this.buttonPanel, STRINGS[15]);
			this.setDefaultCloseOperation(2);
			this.setSize(950, 780);
			this.setLocationRelativeTo(null);
			this.setVisible(true);
		} catch (Exception exc) {
			ExceptionMonitor.add(exc);
		}
	}

	public void loadQueries() {
		try {
			this.savedQueries = SharedApplicationData.singleton().getListSQL(STRINGS[2]);
			this.savedQueryList.setListData(this.savedQueries.toArray());
		} catch (Exception exc) {
			ExceptionMonitor.add(exc);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		try {
			if (this.selectionBusy) {
				return;
			}
			this.selectionBusy = true;

			if (e.getSource() == this.tableList) {
				int index = this.tableList.getSelectedIndex();
				if (index >= 0) {
					this.sqlText.setText(this.tableNames.get(index));
				}
				this.savedQueryList.clearSelection();
			}
			if (e.getSource() == this.savedQueryList) {
				int index = this.savedQueryList.getSelectedIndex();
				if (index >= 0) {
					this.sqlText.setText(this.savedQueries.get(index));
				}
				this.tableList.clearSelection();
			}
		} catch (Exception exc) {
			ExceptionMonitor.add(exc);
		}
		this.selectionBusy = false;
	}

	protected void runRefractionQuery() {
		String runError = "";
		try {
			if (this.confirmCheckBox.isSelected()) {
				int choice = javax.swing.JOptionPane
						.showConfirmDialog(this, STRINGS[27], STRINGS[36], 2, 2, null);
				if (choice != 0) {
					return;
				}
			}
			String sql = this.refractionSqlField.getText();
			this.sqlExecutor.execute(sql);
			if (AppType.isRefraction()) {
				RefractionContext ctx = RefractionContext.getInstance();
				ctx.onRefractionQueryRun();
			}
		} catch (Exception exc) {
			runError = exc.getMessage();
			ExceptionMonitor.add(exc);
			try {
				javax.swing.JOptionPane
						.showMessageDialog(null, STRINGS[5], STRINGS[11], 0);
			} catch (Exception exc2) {
				ExceptionMonitor.add(exc2);
			}
		}
	}

	protected void runVelocityQuery() {
		String runError = "";
		try {
			if (this.confirmCheckBox.isSelected()) {
				int choice = javax.swing.JOptionPane
						.showConfirmDialog(this, STRINGS[23], STRINGS[24], 2, 2, null);
				if (choice != 0) {
					return;
				}
			}
			String sql = this.velocitySqlField.getText();
			this.sqlExecutor.execute(sql);
			if (AppType.isRefraction()) {
				RefractionContext ctx = RefractionContext.getInstance();
				ctx.onVelocityQueryRun();
			}
		} catch (Exception exc) {
			runError = exc.getMessage();
			ExceptionMonitor.add(exc);
			try {
				javax.swing.JOptionPane
						.showMessageDialog(null, STRINGS[18], STRINGS[21], 0);
			} catch (Exception exc2) {
				ExceptionMonitor.add(exc2);
			}
		}
	}

	protected void runPlainQuery() {
		String runError = "";
		try {
			String sql = this.plainSqlField.getText();
			this.sqlExecutor.execute(sql);
		} catch (Exception exc) {
			runError = exc.getMessage();
			ExceptionMonitor.add(exc);
			try {
				javax.swing.JOptionPane
						.showMessageDialog(null, STRINGS[18], STRINGS[13], 0);
			} catch (Exception exc2) {
				ExceptionMonitor.add(exc2);
			}
		}
	}

	@Override
	public void onTextChosen(TextSelectionWindow source, String text) {
		try {
			this.sqlText.setText(text);
		} catch (Exception exc) {
			ExceptionMonitor.add(exc);
		}
	}

	public void acceptAndClose() {
		try {
			this.confirmed = true;
			this.sqlResult = this.sqlText.getText();
			this.dispose();
		} catch (Exception exc) {
			ExceptionMonitor.add(exc);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == this.refractionRunButton) {
				this.runRefractionQuery();
				return;
			}
			if (e.getSource() == this.velocityRunButton) {
				this.runVelocityQuery();
				return;
			}
			if (e.getSource() == this.runButton) {
				if (this.dbName.equalsIgnoreCase(STRINGS[1])) {
					this.acceptAndClose();
					return;
				}
				this.runPlainQuery();
				return;
			}
			if (e.getSource() == this.saveButton) {
				String sql = this.sqlText.getText();
				if (sql == null) {
					return;
				}
				if (sql.length() < 1) {
					return;
				}
				SharedApplicationData.singleton().appendSQL(STRINGS[25], sql);
				this.loadQueries();
			}
			if (e.getSource() == this.closeButton) {
				this.dispose();
				return;
			}
		} catch (Exception exc) {
			ExceptionMonitor.add(exc);
		}
	}

	protected void updateButtonStates() {
		try {
			String sql = this.sqlText.getText();
			this.refractionSqlField.setText(STRINGS[8] + sql);
			this.velocitySqlField.setText(STRINGS[19] + sql);

			boolean containsRef = (Tools_Strings.startsWithIgnoreCase(sql, STRINGS[30]))
					|| (Tools_Strings.startsWithIgnoreCase(sql, STRINGS[10]));

			this.velocityRunButton.setEnabled(!containsRef);
			this.refractionRunButton.setEnabled(!containsRef);

			if (containsRef) {
				this.statusLabel.setText(STRINGS[22]);
				this.statusLabel.setForeground(java.awt.Color.red);
			} else {
				this.statusLabel.setText(STRINGS[16]);
				this.statusLabel.setForeground(java.awt.Color.blue);
			}
		} catch (Exception exc) {
			ExceptionMonitor.add(exc);
		}
	}

	protected void updatePlainPreview() {
		try {
			String sql = this.sqlText.getText();
			this.plainSqlField.setText(STRINGS[7] + this.dbName + STRINGS[6] + sql);
			this.runButton.setEnabled(true);
		} catch (Exception exc) {
			ExceptionMonitor.add(exc);
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		try {
			if (this.refractionMode) {
				this.updateButtonStates();
			} else {
				this.updatePlainPreview();
			}
		} catch (Exception exc) {
			ExceptionMonitor.add(exc);
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		try {
			if (this.refractionMode) {
				this.updateButtonStates();
			} else {
				this.updatePlainPreview();
			}
		} catch (Exception exc) {
			ExceptionMonitor.add(exc);
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		try {
			if (this.refractionMode) {
				this.updateButtonStates();
			} else {
				this.updatePlainPreview();
			}
		} catch (Exception exc) {
			ExceptionMonitor.add(exc);
		}
	}
}
