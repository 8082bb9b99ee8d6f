/*
 * Flattens the trace headers of ensembles into table rows, one row per distinct trace id, and
 * writes the id of the matching row back into each trace header. The constructor appends two
 * integer columns to the table. Each appendEnsemble call then adds one table column per header
 * entry in a chosen group and assigns or reads an id for each trace. For each id it either reuses
 * the row already mapped to that id or appends a new row stamped with the next nextId. rowMap,
 * indexMap, nextIndex and nextId persist between calls, so ids and rows stay consistent across
 * several ensembles fed to the same mapper.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

public class EnsembleTableMapper
{

	// Attributes

		public Table_Abstract table;
		/**
		 * Maps a trace id to the table row index created for it, so a repeated id reuses that row
		 * instead of adding another.
		 */
		protected HashMap_Integers<Integer> rowMap = new HashMap_Integers<Integer>();
		protected HashKey_Integer key = new HashKey_Integer(1);
		protected HashMap_Integer cache = new HashMap_Integer();
		protected int nextIndex = 1;

		protected boolean flag;
		/**
		 * Filled only when flag is false: maps a pair of header values (the group and key entries)
		 * to a generated id, so the same pair always gets the same id.
		 */
		protected HashMap_Integers <Integer> indexMap = new HashMap_Integers <Integer> ();
		/**
		 * Parallel arrays indexed by copied-entry count: the source header index, its type, and
		 * the table column it is written to.
		 */
		protected int[] targetColumns = new int[60], sourceColumns = new int[60];
		protected DataType[] sourceTypes = new DataType[60];

		private static final String[] STRINGS;

		static
		{
			String[] strings = new String[12];
			// STRINGS is filled in two passes; the second pass starts at the slot count returned
			// by the first.
			int count = decodeChunks (strings, 0, "", 11, 79);
			decodeChunks (strings, count, "", 3, 47);
			STRINGS = strings;
		}

	// Attributes

		public boolean force = false;
		/**
		 * Written to idColumn of the next new row and incremented once per appended row, so rows
		 * get 1000, 1001 and so on by default.
		 */
		public int nextId = 1000;
		public int idColumn, parentColumn;


	// Constructor

		public EnsembleTableMapper (Table_Abstract table, boolean flag)
		{
			try
			{
				this.flag = flag;
				this.table = table;
				// An exception from column_append goes to ExceptionMonitor, which can leave either
				// column index at 0.
				idColumn = this.table.column_append(STRINGS[9], DataType.Int);
				parentColumn = table.column_append(STRINGS[3], DataType.Int);
			}
			catch (Exception e) {ExceptionMonitor.add (e);}
		}


	// Method

		public void appendEnsemble (Ensemble ensemble)
		{
			// A result of 0 from modeFlag makes both loops below stop before doing any work.
			int mode = ProjectSettings.modeFlag();
			try
			{
				EnsembleHeaderDictionary dictionary = ensemble.dictionary();

				int weightIndex, groupIndex = -9999, keyIndex = -9999;

				// With flag set, an ensemble whose dictionary lacks the id entry is skipped
				// entirely; otherwise ids are built from two other header entries.
				try {if (flag)
				{
					if (!dictionary.containsEntry (STRINGS[10], STRINGS[10])) return;
				}
				else
				{
					groupIndex = dictionary.getEntryIndex (STRINGS[10], STRINGS[8]);
					keyIndex = dictionary.getEntryIndex (STRINGS[10], STRINGS[6]);
				}} catch (Exception e) {throw passThrough(e);}

				dictionary.getEntryIndex (STRINGS[1], STRINGS[2]);

				dictionary.getEntryIndex (STRINGS[7], STRINGS[0]);
					weightIndex = -9999;
					if (ensemble.dictionary().containsEntry (STRINGS[7], STRINGS[4]))
						weightIndex = ensemble.dictionary().getEntryIndex (STRINGS[7], STRINGS[11]);
				// addEntry returns the header indices where the id and the parent id are written
				// back for every trace.
				int idIndex = dictionary.addEntry (STRINGS[10], STRINGS[10], DataType.Int);
				int parentIndex = dictionary.addEntry (STRINGS[10], STRINGS[5], DataType.Int);
				int firstIndex = dictionary.addEntry (STRINGS[7], STRINGS[5], DataType.Int);
				EnsembleHeaderDictionary.Entry entry;

				int id, parentId, traceCount = 0, entryCount = 0;

				// When the arrays are too small they are replaced with ones sized to the
				// dictionary plus ten spare slots; old contents are dropped, as the next loop
				// refills them from slot 0.
				try {if (targetColumns.length < dictionary.size())
				{
					targetColumns = new int[dictionary.size() + 10];
					sourceColumns = new int[dictionary.size() + 10];
					sourceTypes = new DataType[dictionary.size() + 10];
				}} catch (Exception e) {throw passThrough(e);}
				for (int i = 0; i < dictionary.size(); i ++)
				{
					entry = dictionary.getEntry (i);
					if (mode == 0) break;
					// Each entry of the matched group (compared ignoring case) gets a new table
					// column with the same name and type; entryCount ends as the number of copied
					// entries.
					try {if (entry.group.equalsIgnoreCase (STRINGS[10]))
					{
						sourceColumns[entryCount] = entry.index;
						sourceTypes[entryCount] = entry.type;
						targetColumns[entryCount] = table.column_append (entry.name, entry.type);
						entryCount ++;
					}}
					catch (Exception e) {throw passThrough (e);}
				}

				Column_Abstract header;
				for (int i = 0; i < ensemble.traceCount(); i ++)
				{
					header = ensemble.trace (i).header();
					if (mode == 0) return;

					id = -9999;
					try {if (flag) id = header.getInt (idIndex);
					else
					{
						// For example, group 3 and key 7 seen first get id nextIndex (say 1),
						// stored under (3, 7); a later trace with (3, 7) reads back 1.
						traceCount = header.getInt (groupIndex);
						int keyValue = header.getInt (keyIndex);
						try {if (indexMap.containsKey (traceCount, keyValue))
						{
							id = (Integer) indexMap.get (traceCount, keyValue);
						}
						else
						{
							id = nextIndex;
							indexMap.put (new Integer (nextIndex ++), traceCount, keyValue);
						}} catch (Exception e) {throw passThrough (e);}
						header.putInt (idIndex, id);
					}} catch (Exception e) {throw passThrough (e);}

					// The weight entry, when present, replaces the default of 1. Unless force is
					// set, only traces whose value is exactly 1 reach the row logic; the others
					// keep parentId -9999.
					traceCount = 1;
					if (weightIndex >= 0) traceCount = header.getInt (weightIndex);
					parentId = -9999;
					try {if (force || traceCount == 1)
					{
						try {if (rowMap.containsKey (id))
						{
							// The id already has a row, so that row's idColumn value becomes the
							// parent id.
							parentId = (table.getInt ((Integer) rowMap.get (id), idColumn));
							header.putInt (firstIndex, parentId);
						}
						else
						{
							parentId = nextId;
							int traceIndex = table.row_increment();
							for (int j = 0; j < entryCount; j ++)
							{
								// Int and Short entries are copied as integers, and every other
								// type as a double.
								try {if (sourceTypes[j] == DataType.Int || sourceTypes[j] == DataType.Short)
								{
									traceCount = header.getInt (sourceColumns[j]);
									table.putInt (traceIndex, targetColumns[j], traceCount);
								}
								else
								{
									double value = header.getDouble (sourceColumns[j]);
									table.putDouble (traceIndex, targetColumns[j], value);
								}} catch (Exception e) {throw passThrough (e);}
							}
							try
							{
								// The new row stores the generated parent id and the trace id, and
								// rowMap records the row so later traces with the same id reuse
								// it.
								table.putInt (traceIndex, idColumn, parentId);
								table.putInt (traceIndex, parentColumn, id);
								rowMap.put (new Integer (traceIndex), id);
								nextId ++;
							}
							catch (Exception e) {throw passThrough (e);}
						}} catch (Exception e) {throw passThrough (e);}
					}} catch (Exception e) {throw passThrough(e);}

					// Both write-back entries get the same parent id, which is -9999 for a trace
					// skipped by the weight check.
					header.putInt (firstIndex, parentId);
					header.putInt (parentIndex, parentId);
				}
			}
			catch (Exception e) {ExceptionMonitor.add (e);}
		}


	// Helpers

		private static Exception passThrough (Exception e)
		{
			// Returns its argument unchanged so nested blocks can write throw passThrough(e); the
			// outermost catch then reports it.
			return e;
		}

		// Decodes a sequence of length-prefixed chunks into target, returning the next free slot
		private static int decodeChunks (String[] target, int count, String encoded, int chunkLength, int key)
		{
			// Every chunk after the first is preceded by one character whose code gives that
			// chunk's length.
			int position = 0;
			while (true)
			{
				target[count ++] = decodeChunk (encoded.substring (position, Math.min(position + chunkLength, encoded.length())), key);
				position += chunkLength;
				if (position >= encoded.length()) return count;
				chunkLength = encoded.charAt (position ++);
			}
		}

		private static String decodeChunk (String chunk, int key)
		{
			char[] chars = chunk.toCharArray();
			// Each character is XORed with key XOR a mask cycling through seven values; XOR undoes
			// itself, so the same routine both encodes and decodes.
			for (int i = 0; i < chars.length; i ++)
				chars[i] = (char) (chars[i] ^ (key ^ mask (i)));
			return new String (chars).intern();
		}

		private static int mask (int index)
		{
			switch (index % 7)
			{
				case 0: return 115;
				case 1: return 46;
				case 2: return 49;
				case 3: return 14;
				case 4: return 28;
				case 5: return 76;
				default: return 46;
			}
		}
}
