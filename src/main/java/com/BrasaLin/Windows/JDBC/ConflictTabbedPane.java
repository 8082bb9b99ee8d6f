/*
 * Shows a table's details across table, column and key tabs, all built from the same connection,
 * name and SourceMode, and adds a conflict tree tab for certain table names in Geometry mode. Tab
 * titles and the names compared against come from texts, which is decoded at class load with the
 * same segment scheme as IconSet but a different mask cycle. buildConflictPanel reads primary or
 * secondary conflicts from the RefractionSession singleton and turns them into a two-level JTree
 * of conflicts and their columns. The static ready flag, set through setReady, is read here and by
 * SqlPopupButton. Exceptions are recorded with ExceptionMonitor.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Geometry.TableParserConflict;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.SourceMode;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class ConflictTabbedPane extends JTabbedPane {
	protected boolean showGeometry = false;
	public String selectedName;
	protected TableTab tableTab;
	protected ColumnTab columnTab;
	protected DatabaseConnection connection;
	protected KeyTab keyTab;
	protected SourceMode sourceMode;

	public ConflictTabbedPane(DatabaseConnection connection,String tableName,SourceMode sourceMode) {
		try {
			this.connection = connection;
			this.selectedName = tableName;
			// The geometry tab is considered only when the name matches texts[9] or texts[6],
			// ignoring case; a null tableName throws here, and the catch leaves the pane without
			// tabs.
			showGeometry = selectedName.equalsIgnoreCase(texts[9]) || selectedName.equalsIgnoreCase(texts[6]);
			tableTab = new TableTab(this.connection,selectedName,sourceMode);
			columnTab = new ColumnTab(this.connection,selectedName,sourceMode);
			keyTab = new KeyTab(this.connection,selectedName,sourceMode);
			// The table tab has to be added first, because resetTableTab replaces the component at
			// index 0.
			this.addTab(texts[12],tableTab);
			if(showGeometry) {
				if(SourceMode.Geometry == sourceMode) {
					// The conflict tab is added only when both the name matches and the mode is
					// Geometry, and it sits between the table and column tabs.
					addTab(texts[10],buildConflictPanel(selectedName)); 
				}
			}
			this.addTab(texts[7],columnTab);
			this.addTab(texts[13],keyTab);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public ConflictTabbedPane(DatabaseConnection connection,SourceMode sourceMode) {
		try {
			this.connection = connection;
			// With no table chosen, the name is a single space; this constructor never adds a
			// conflict tab and uses different tab titles from the named one.
			this.selectedName = " ";
			tableTab = new TableTab(this.connection,selectedName,sourceMode);
			columnTab = new ColumnTab(this.connection,selectedName,sourceMode);
			keyTab = new KeyTab(this.connection,selectedName,sourceMode);
			this.addTab(texts[1],tableTab);
			this.addTab(texts[11],columnTab);
			this.addTab(texts[3],keyTab);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds three tabs whose components are all null.
	 */
	protected ConflictTabbedPane() {
		try {
			this.connection = null;
			this.selectedName = " ";
			showGeometry = false;
			tableTab = null;
			columnTab = null;
			keyTab = null;
			addTab(texts[1],tableTab);
			addTab(texts[11],columnTab);
			addTab(texts[3],keyTab);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Returns a pane built by the no-argument constructor, or null if that construction throws.
	 */
	public static ConflictTabbedPane create(SourceMode mode) {
		try {
			ConflictTabbedPane tabbedPane = new ConflictTabbedPane();
			return tabbedPane;
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}
	
	public void resetTableTab(SourceMode sourceMode) {
		try {
			// Rebuilds the table tab with the stored connection and name but the given mode, then
			// swaps it in at index 0.
			tableTab = new TableTab(connection,selectedName,sourceMode);
			setComponentAt(0,tableTab);
		} catch(Exception e) {
				ExceptionMonitor.add(e);
		}
	}
	
	protected JComponent buildConflictPanel(String table) {
		// The ready flag is read once, so the whole build sees a single value even if setReady is
		// called meanwhile.
		final boolean notReady = isNotReady();
		final int min_first = 1; 
		try {
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
			// A name matching texts[0] selects the primary conflicts; any other name selects the
			// secondary ones.
			if(table.equalsIgnoreCase(texts[0])) {
				HashMap_Integers<TableParserConflict> map = RefractionSession.getInstance().getPrimaryConflicts();
				final HashMap_Integers<TableParserConflict> map1 = map;
				try {
					// A size below 1 means an empty map, which gets the texts[2] label instead of
					// going straight to the count label.
					if(map1.size()<min_first) {
						final int min_expected = 0;
						panel.addComponent(new JLabel(texts[2]),min_expected);
						// with the ready flag set, the count label follows as well
						if(!notReady) {
							panel.addComponent(new JLabel(String.format(texts[5],map1.size())),0);
						}
					} else {
						panel.addComponent(new JLabel(String.format(texts[5],map1.size())),0);
					}
					JTree tree = new JTree();
					final int min_third = 10;
					panel.addComponent(new JScrollPane(tree),min_third);
					// While the map is empty the root stays visible with an empty label; otherwise
					// it is hidden, so each conflict shows as a top-level row.
					DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
					DefaultTreeModel model = new DefaultTreeModel(root);
					if(map1.size()<min_first) {
						tree.setModel(model);
						return panel;
					}
					ArrayList<TableParserConflict> conflicts = map1.getValues();
					tree.setRootVisible(false);
					Iterator<TableParserConflict> conflictIterator = conflicts.iterator();
					while(conflictIterator.hasNext()) {
						TableParserConflict conflict = conflictIterator.next();
						// texts[8] must accept four arguments in this order: id, rowCount,
						// columnCount, matchCount.
						final String conflictLabel = String.format(texts[8],conflict.id,conflict.rowCount,conflict.columnCount,conflict.matchCount);
						DefaultMutableTreeNode conflictNode = new DefaultMutableTreeNode(conflictLabel);
						root.add(conflictNode);
						ArrayList<TableParserConflict.ConflictColumn> columns = conflict.columns;
						// with the ready flag set, the panel is returned after the first conflict
						if(!notReady) {
							return panel;
						}
						Iterator<TableParserConflict.ConflictColumn> columnIterator = columns.iterator();
						while(columnIterator.hasNext()) {
							TableParserConflict.ConflictColumn column = columnIterator.next();
							// The ratio is cast to float before it is passed to the texts[4]
							// format.
							final String columnLabel = String.format(texts[4],column.name,(float) column.ratio);
							DefaultMutableTreeNode columnNode = new DefaultMutableTreeNode(columnLabel);
							conflictNode.add(columnNode);
						}
					}
					// The model is set only after every node has been added, so the tree reads the
					// finished structure without relying on node insertion events.
					tree.setModel(model);
					return panel;
				} catch(Exception e) {
					// Rethrown so the outer catch records it and returns an empty JLabel, which
					// means callers always get a component back.
					throw e;
				}
			} else {
				// The secondary branch builds the same labels and tree as the primary one, from
				// the other conflict map.
				HashMap_Integers<TableParserConflict> map = RefractionSession.getInstance().getSecondaryConflicts();
				final HashMap_Integers<TableParserConflict> map1 = map;
				try {
					if(map1.size()<min_first) {
						panel.addComponent(new JLabel(texts[2]),0);
						// with the ready flag set, the count label follows as well
						if(!notReady) {
							panel.addComponent(new JLabel(String.format(texts[5],map1.size())),0);
						}
					} else {
						panel.addComponent(new JLabel(String.format(texts[5],map1.size())),0);
					}
					JTree tree = new JTree();
					panel.addComponent(new JScrollPane(tree),10);
					DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
					DefaultTreeModel model = new DefaultTreeModel(root);
					if(map1.size()<min_first) {
						tree.setModel(model);
						return panel;
					}
					ArrayList<TableParserConflict> conflicts = map1.getValues();
					tree.setRootVisible(false);
					for(TableParserConflict c : conflicts) {
						final String conflictLabel = String.format(texts[8],c.id,c.rowCount,c.columnCount,c.matchCount);
						DefaultMutableTreeNode conflictNode = new DefaultMutableTreeNode(conflictLabel);
						root.add(conflictNode);
						ArrayList<TableParserConflict.ConflictColumn> columns = c.columns;
						// with the ready flag set, the panel is returned after the first conflict
						if(!notReady) {
							return panel;
						}
						for(TableParserConflict.ConflictColumn column : columns) {
							final String columnLabel = String.format(texts[4],column.name,(float) column.ratio);
							DefaultMutableTreeNode columnNode = new DefaultMutableTreeNode(columnLabel);
							conflictNode.add(columnNode);
						}
					}
					tree.setModel(model);
					return panel;
				} catch(Exception e) {
					throw e;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return new JLabel();
		}
	}
		
	private static final String[] texts = decryptAssets();

	private static String[] decryptAssets() {
		final String[] data = new String[14];
		// Fills up to 14 slots, with the first source starting at slot 0 and a first segment
		// length of 4, and the second source continuing at the index the first call returns.
		int dataIndex = decodeSegments("", (char)4, 1, data, 0);
		decodeSegments("", (char)5, 88, data, dataIndex);
		return data;
	}

	/*
	 * Decodes the length-prefixed segments of source into data, starting at dataIndex.
	 * The first segment's length is given; each following segment is preceded by its length.
	 * Returns the next free index in data.
	 */
	private static int decodeSegments(final String source, char coefficient, final int key, final String[] data, int dataIndex) {
		final int modifier = source.length();
		int next = -1;
		while(true)
		{
			final char[] characters = source.substring(++next, Math.min(next + coefficient, source.length())).toCharArray();
			for(int i = 0; i < characters.length; i++)
			{
				// Same segment scheme as IconSet, but with its own seven-value mask cycle.
				characters[i] = (char)(characters[i] ^ (key ^ ((i % 7 == 0) ? 58 : (i % 7 == 1) ? 2 : (i % 7 == 2) ? 55 : (i % 7 == 3) ? 51 : (i % 7 == 4) ? 65 : (i % 7 == 5) ? 29 : 31)));
			}
			data[dataIndex++] = new String(characters).intern();
			if((next += coefficient) < modifier)
				coefficient = source.charAt(next);
			else
				return dataIndex;
		}
	}
	
	public static void setReady(boolean ready) {
		ConflictTabbedPane.ready = ready;
	}
	
	/**
	 * Static, so a single value is shared by every pane and by SqlPopupButton, and it stays false
	 * until setReady is called.
	 */
	private static boolean ready = false;
	
	public static boolean isReady() {
		return ConflictTabbedPane.ready;
	}
	
	public static boolean isNotReady() {
		if(!isReady()) {
				return true;
		}
		else {
				return false;
		} 
	}
}
