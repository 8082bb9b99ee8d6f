/*
 * Each bind call adds a Binding whose load reads its key from a node with a default and whose
 * store writes the widget's state back. load sets the node and runs every binding in the order
 * bound. refresh and store do nothing until a node is set, or after clear.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Data.ParameterTree;

import java.util.ArrayList;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

// Ties widgets to keys of a parameter node: load() fills the widgets from the node, store() writes them back.
public class ParameterBinder
	{
	protected ParameterTree node;
	protected ArrayList<Binding> bindings = new ArrayList<>();

	// a picker of one trace header entry (group and key), as EnsembleWidget is
	public interface HeaderPicker
		{
		void setSelection(String group, String key);
		String getSelectedGroup();
		String getSelectedKey();
		}

	protected abstract static class Binding
		{
		String key;
		abstract void load(ParameterTree node);
		abstract void store(ParameterTree node);
		}

	public void bindTextField(String key, JTextField field, String def)
		{
		add(key, new Binding()
			{
			void load(ParameterTree node) {field.setText(node.string_get(key, def));}
			void store(ParameterTree node) {node.string_put(key, field.getText());}
			});
		}

	public void bindCheckBox(String key, JCheckBox box, boolean def)
		{
		add(key, new Binding()
			{
			void load(ParameterTree node) {box.setSelected(node.bool_get(key, def));}
			void store(ParameterTree node) {node.bool_put(key, box.isSelected());}
			});
		}

	public void bindComboBox(String key, JComboBox<String> combo, int def)
		{
		add(key, new Binding()
			{
			void load(ParameterTree node)
				{
				int index = node.int_get(key, def);
				// A stored index out of range leaves the current selection.
				if (index >= 0 && index < combo.getItemCount())
					combo.setSelectedIndex(index);
				}
			void store(ParameterTree node) {node.int_put(key, combo.getSelectedIndex());}
			});
		}

	// radio buttons bound to one key store the index of the selected one
	public void bindButton(String key, JRadioButton button)
		{
		// A radio button's position is the number of earlier bindings with the same key, of any
		// kind; binding three buttons to "mode" gives them 0, 1 and 2.
		int index = 0;
		for (Binding b : bindings)
			if (b.key.equals(key))
				index++;
		int position = index;
		add(key, new Binding()
			{
			// The stored index defaults to 0, so with no value the first bound button is selected.
			void load(ParameterTree node) {button.setSelected(node.int_get(key, 0) == position);}
			void store(ParameterTree node)
				{
				// Only the selected button writes, so the key keeps its old value if no button is
				// selected.
				if (button.isSelected())
					node.int_put(key, position);
				}
			});
		}

	public void bindInteger(String key, int def)
		{
		add(key, new Binding()
			{
			void load(ParameterTree node) {}
			// Nothing to load; store writes back the stored value, or def when it is missing, so
			// the key exists afterwards.
			void store(ParameterTree node) {node.int_put(key, node.int_get(key, def));}
			});
		}

	public void bindHeaderPicker(String key, HeaderPicker picker, String group, String entry)
		{
		add(key, new Binding()
			{
			void load(ParameterTree node)
				{picker.setSelection(node.string_get(key + ".group", group), node.string_get(key, entry));}
			void store(ParameterTree node)
				{
				node.string_put(key + ".group", picker.getSelectedGroup());
				node.string_put(key, picker.getSelectedKey());
				}
			});
		}

	protected void add(String key, Binding binding)
		{
		binding.key = key;
		bindings.add(binding);
		}

	public void load(ParameterTree node)
		{
		this.node = node;
		refresh();
		}

	// fills the widgets again from the node
	public void refresh()
		{
		if (node == null)
			return;
		for (Binding b : bindings)
			b.load(node);
		}

	public void store()
		{
		if (node == null)
			return;
		for (Binding b : bindings)
			b.store(node);
		}

	public void restoreDefaults()
		{
		// Runs every load against a new empty tree, so the widgets show what each get returns with
		// its default; then it puts the node back. The node itself changes only at the next store.
		ParameterTree current = node;
		node = new ParameterTree();
		refresh();
		node = current;
		}

	public void clear()
		{
		node = null;
		}

	public ParameterTree getTree()
		{
		return node;
		}
	}
