/*
 * Keeps parameters as strings in one insertion-ordered map, keyed by a path of names joined with
 * "/". A sub-tree made by ParameterTree_get shares that same map and only adds its name to the
 * prefix, so a value written through a sub-tree shows at its root as name/key. The typed put and
 * get methods convert to and from text. The getters that take a default store it when the key is
 * missing, so a later save writes it out. read and save load and store keys through a
 * java.util.Properties file.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Properties;

import javax.swing.JTextField;

// Named parameters kept as strings, read with typed getters.
// A getter given a default stores the default when the key is absent.
// A sub-tree (ParameterTree_get) shares the values of its root under a key prefix.
public class ParameterTree
{
	protected static final String separator = "/";

	/**
	 * Shared by a tree and every sub-tree made from it. Insertion order is kept, so keys are
	 * listed in the order they were first written.
	 */
	protected LinkedHashMap<String, String> values;

	/**
	 * Empty at the root; each ParameterTree_get level appends name + "/", for example
	 * "view/colors/".
	 */
	protected String prefix;

	public ParameterTree()
	{
		this(new LinkedHashMap<String, String>(), "");
	}

	protected ParameterTree(LinkedHashMap<String, String> values, String prefix)
	{
		this.values = values;
		this.prefix = prefix;
	}

	public ParameterTree ParameterTree_get(String name)
	{
		// No entries are copied; the new tree reads and writes the same map as this one.
		return new ParameterTree(values, prefix + name + separator);
	}

	public void string_put(String key, String value)
	{
		values.put(prefix + key, value);
	}

	public String string_get(String key)
	{
		return values.get(prefix + key);
	}

	public String string_get(String key, String defaultValue)
	{
		// A key present with a null value counts as existing, so the default is not stored and
		// null is returned.
		if (!string_exists(key))
		{
			string_put(key, defaultValue);
		}
		return string_get(key);
	}

	public boolean string_exists(String key)
	{
		return values.containsKey(prefix + key);
	}

	// The keys of this tree, sub-tree keys included (as name/key)
	public ArrayList<String> string_keyList()
	{
		ArrayList<String> keys = new ArrayList<String>();
		for (String key : values.keySet())
		{
			if (key.startsWith(prefix))
			{
				// Keys are matched only by their text prefix, so the root lists every key, and the
				// tree "a/" lists "a/b/c" as "b/c".
				keys.add(key.substring(prefix.length()));
			}
		}
		return keys;
	}

	public void double_put(String key, double value)
	{
		string_put(key, Double.toString(value));
	}

	public double double_get(String key)
	{
		// An absent key throws a NullPointerException from Double.parseDouble(null); text that is
		// not a number throws NumberFormatException.
		return Double.parseDouble(string_get(key));
	}

	public double double_get(String key, double defaultValue)
	{
		return Double.parseDouble(string_get(key, Double.toString(defaultValue)));
	}

	// Shows the value (or the default) in the field
	public double double_get(JTextField field, String key, double defaultValue)
	{
		double value = double_get(key, defaultValue);
		field.setText(Double.toString(value));
		return value;
	}

	// The value (or the default), limited to minValue..maxValue
	public double double_get_range(String key, double defaultValue, double minValue, double maxValue)
	{
		// The limit applies only to the returned value; the stored text keeps the value that was
		// read. A stored 15 with range 0..10 returns 10 and still holds 15.
		return Math.max(minValue, Math.min(maxValue, double_get(key, defaultValue)));
	}

	public boolean double_exists(String key)
	{
		return string_exists(key);
	}

	public void int_put(String key, int value)
	{
		string_put(key, Integer.toString(value));
	}

	public int int_get(String key)
	{
		// An absent key throws a NumberFormatException from Integer.parseInt(null).
		return Integer.parseInt(string_get(key));
	}

	public int int_get(String key, int defaultValue)
	{
		return Integer.parseInt(string_get(key, Integer.toString(defaultValue)));
	}

	public int int_get(JTextField field, String key, int defaultValue)
	{
		int value = int_get(key, defaultValue);
		field.setText(Integer.toString(value));
		return value;
	}

	public void long_put(String key, long value)
	{
		string_put(key, Long.toString(value));
	}

	public long long_get(String key)
	{
		return Long.parseLong(string_get(key));
	}

	public void bool_put(String key, boolean value)
	{
		string_put(key, Boolean.toString(value));
	}

	public boolean bool_get(String key)
	{
		// An absent key, or any text other than "true" (case ignored), reads as false.
		return Boolean.parseBoolean(string_get(key));
	}

	public boolean bool_get(String key, boolean defaultValue)
	{
		return Boolean.parseBoolean(string_get(key, Boolean.toString(defaultValue)));
	}

	public void stringList_put(String key, ArrayList<String> list)
	{
		// The list is stored as entries key/size, key/0, key/1 and so on. When a shorter list
		// replaces a longer one, the old higher entries stay in the map but lie past size.
		ParameterTree t = ParameterTree_get(key);
		t.int_put("size", list.size());
		for (int i = 0; i < list.size(); i++)
		{
			t.string_put(Integer.toString(i), list.get(i));
		}
	}

	// The list under the key, empty when there is none
	public ArrayList<String> stringList_get(String key)
	{
		ParameterTree t = ParameterTree_get(key);
		ArrayList<String> list = new ArrayList<String>();
		// The size default of 0 is written into the map when absent, so reading a missing list
		// creates key/size.
		int count = t.int_get("size", 0);
		for (int i = 0; i < count; i++)
		{
			// A missing index entry below size adds null to the list.
			list.add(t.string_get(Integer.toString(i)));
		}
		return list;
	}

	public boolean stringList_exists(String key)
	{
		return ParameterTree_get(key).string_exists("size");
	}

	public void color_put(String key, Color color)
	{
		// The color is stored as its packed ARGB int, so alpha survives; the true flag in
		// color_get reads alpha back.
		int_put(key, color.getRGB());
	}

	public Color color_get(String key, Color defaultColor)
	{
		return new Color(int_get(key, defaultColor.getRGB()), true);
	}

	// Adds the values of a parameter file written by save
	public void read(String filename)
	{
		// Keys are stored under this tree's prefix, so reading into a sub-tree nests the file's
		// keys under it. A failure to open or load the file goes to ExceptionMonitor and adds
		// nothing.
		try (FileInputStream in = new FileInputStream(filename))
		{
			Properties p = new Properties();
			p.load(in);
			for (String key : p.stringPropertyNames())
			{
				string_put(key, p.getProperty(key));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// Writes the values; a key holding none (null) is left out, so it reads back absent
	public void save(String filename)
	{
		try (FileOutputStream out = new FileOutputStream(filename))
		{
			Properties p = new Properties();
			// Only this tree's keys are written, without the prefix, so the file reads back under
			// the prefix of whichever tree reads it.
			for (String key : string_keyList())
			{
				if (string_get(key) != null) p.setProperty(key, string_get(key));
			}
			p.store(out, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void print(int indent)
	{
		for (String key : string_keyList())
		{
			// Prints each key as it reads after this tree's prefix, with indent spaces at the
			// start of each line.
			System.out.println(" ".repeat(indent) + key + " = " + string_get(key));
		}
	}
}
