package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

/**
 * This class stores the settings for importing SEGY files.
 */
public class ImportSettings {

	/**
	 * This class stores a header field entry.
	 */
	public static class FieldSpec {
		public int startByte;
		public int byteCount;
		public int scale;
		public int precision;
		public String name;
		public String units;
		public String format;

		public FieldSpec () {
			startByte = 1;
			byteCount = 1;
			scale = 1;
			precision = 1;
			name = "";
			units = "";
			format = "";
		}
	}

	/**
	 * This array stores the header field specifications
	 */
	public ArrayList<FieldSpec> fieldSpecs = new ArrayList<>();

	/**
	 * This stores the title.
	 */
	public String title;

	/**
	 * This stores the label.
	 */
	public String label;

	/**
	 * This stores the note.
	 */
	public String note;

	/**
	 * This stores the selected header names.
	 */
	public ArrayList<String> headerNames;

	/**
	 * This stores the Segy dictionary.
	 */
	public Segy_Dictionary dictionary;

	/**
	 * This stores the skip header flag.
	 */
	public boolean skipHeader;

	/**
	 * This stores the flag that indicates if defaults should be used.
	 */
	public boolean useDefaults;

	/**
	 * This stores the minimum fold.
	 */
	public int minFold;

	/**
	 * This stores the flag that indicates if shots should be auto-picked.
	 */
	public boolean autoPick;

	/**
	 * This stores the flag that indicates if traces should be kept.
	 */
	public boolean keepTraces;

	/**
	 * This stores the maximum offset.
	 */
	public float maxOffset;

	/**
	 * This stores the spacing.
	 */
	public float spacing;

	/**
	 * This stores the shared refraction table.
	 */
	private static RefractionContext[] refractionTable;

	/**
	 * This stores the reverse flag.
	 */
	public boolean reverse;

	/**
	 * This stores the maximum distance.
	 */
	public float maxDistance;

	/**
	 * This stores the minimum distance.
	 */
	public float minDistance;

	/**
	 * This stores the flag that indicates if the headers should be verified.
	 */
	public boolean verifyHeaders;

	/**
	 * This stores the maximum velocity.
	 */
	public float velocityMax;

	/**
	 * This stores the step size.
	 */
	public float stepSize;

	/**
	 * This stores the flag that indicates if gaps are allowed.
	 */
	public boolean allowGaps;

	/**
	 * This stores the first trace.
	 */
	public int firstTrace;

	/**
	 * This stores the trace limit.
	 */
	public int traceLimit;

	/**
	 * This stores the flag that indicates if traces should be sorted by offset.
	 */
	public boolean sortByOffset;

	/**
	 * This stores the start time.
	 */
	public float startTime;

	/**
	 * This stores the end time.
	 */
	public float endTime;

	/**
	 * This stores the mute flag.
	 */
	public boolean mute;

	/**
	 * This stores the tolerance.
	 */
	public float tolerance;

	/**
	 * This stores the offset index.
	 */
	public int offsetIndex;

	/**
	 * This stores the sample count.
	 */
	public int sampleCount;

	/**
	 * Constructor
	 */
	public ImportSettings () {
		label = strings[4];
		note = strings[36];
		headerNames = null;
		dictionary = new Segy_Dictionary();
		skipHeader = false;
		useDefaults = false;
		minFold = 2;
		autoPick = false;
		keepTraces = false;
		maxOffset = 2000.0f;
		spacing = 4.0f;
		RefractionContext[] table = ImportSettings.getRefractionTable();
		reverse = false;
		maxDistance = 5000.0f;
		minDistance = 200.0f;
		verifyHeaders = false;
		velocityMax = 100.0f;
		stepSize = 10.0f;
		allowGaps = false;
		firstTrace = 0;
		traceLimit = 50000;
		sortByOffset = false;
		startTime = 0.0f;
		endTime = 50000.0f;
		mute = false;
		tolerance = 25.0f;
		offsetIndex = 0;
		sampleCount = 0;
		if (table != null) {
			RefractionContext.initialize(new int[2]);
		}
	}

	/**
	 * This method loads the general settings from the given parameter tree.
	 * @param zTree Presents the parameter tree.
	 */
	@SuppressWarnings ("nls")
	public void loadSettings (ParameterTree zTree) {
		try {
			title = zTree.string_get(strings[34], strings[6]);
			label = zTree.string_get(strings[27], strings[39]);
			note = zTree.string_get(strings[38], strings[39]);
			headerNames = zTree.stringList_get(strings[17]);
			String fullFileName = zTree.string_get(strings[26], strings[39]);
			dictionary.setOpenFileName(fullFileName);
			tolerance = (float)zTree.double_get(strings[25], 25.0);
			maxOffset = (float)zTree.double_get(strings[24], 1000.0);
			spacing = (float)zTree.double_get(strings[35], 4.0);
			maxDistance = (float) zTree.double_get(strings[9], 5000.0);
			minDistance = (float) zTree.double_get(strings[15], 300.0);
			velocityMax = (float) zTree.double_get(strings[30], 10.0);
			stepSize = (float) zTree.double_get(strings[3], 10.0);
			startTime = (float) zTree.double_get(strings[33], 0.0);
			endTime = (float) zTree.double_get(strings[7], 10000.0);
			mute = zTree.bool_get(strings[10], false);
			autoPick = zTree.bool_get(strings[0], true);
			keepTraces = zTree.bool_get(strings[8], false);
			reverse = zTree.bool_get(strings[11], false);
			verifyHeaders = zTree.bool_get(strings[19], false);
			sortByOffset = zTree.bool_get(strings[42], false);
		} catch (Exception  exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * This method writes the general settings to the given parameter tree.
	 * @param zTree Represents the parameter tree.
	 */
	@SuppressWarnings ("nls")
	public void saveSettings (ParameterTree zTree) {
		try {
			zTree.string_put(strings[22], title);
			zTree.string_put(strings[31], label);
			zTree.string_put(strings[29], note);
			if (headerNames != null) {
				zTree.stringList_put(strings[18], headerNames);
			}
			zTree.string_put(strings[40], dictionary.getFileName());
			zTree.double_put(strings[16], tolerance);
			zTree.double_put(strings[21], maxOffset);
			zTree.double_put(strings[5], spacing);
			zTree.double_put(strings[43], maxDistance);
			zTree.double_put(strings[37], minDistance);
			zTree.double_put(strings[2], velocityMax);
			zTree.double_put(strings[13], stepSize);
			zTree.double_put(strings[20], startTime);
			zTree.double_put(strings[41], endTime);
			zTree.bool_put(strings[32], mute);
			zTree.bool_put(strings[28], autoPick);
			zTree.bool_put(strings[14], keepTraces);
			zTree.bool_put(strings[12], reverse);
			zTree.bool_put(strings[1], verifyHeaders);
			zTree.bool_put(strings[23], sortByOffset);
		} catch (Exception  exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * This method assigns the given refraction table.
	 * @param zTable Represents the refraction table.
	 */
	public static void setRefractionTable(RefractionContext[] zTable) {
		refractionTable = zTable;
	}

	/**
	 * This method returns the current refraction table.
	 * @return table.
	 */
	public static RefractionContext[] getRefractionTable() {
		return refractionTable;
	}
	
	private static final String[] strings;
	static {
		String[] strs = new String[44];
		int i = 0;
		String temp = "";
		int shift = "".length();
		char key = (char) 16;
		int startIndex = -1;
		setRefractionTable(null);
		search : while (true) {
			int mask = 125;
			startIndex++;
			String substr = temp.substring(startIndex, Math.min(startIndex + key, temp.length()));
			int id = -1;
			while (true) {
				char[] chars = substr.toCharArray();
				for (int j = 0; j < chars.length; j++) {
					int salt;
					switch (j % 7) {
					case 0:
						salt = 120;
						break;
					case 1:
						salt = 4;
						break;
					case 2:
						salt = 62;
						break;
					case 3:
						salt = 36;
						break;
					case 4:
						salt = 102;
						break;
					case 5:
						salt = 105;
						break;
					default:
						salt = 33;
						break;
					}
					chars[j] = (char) (chars[j] ^ (mask ^ salt));
				}
				String value = new String(chars).intern();
				if (id == 0) {
					strs[i++] = value;
					if ((startIndex += key) < shift) {
						key = temp.charAt(startIndex);
					} else {
						break search;
					}
				} else {
					strs[i++] = value;
					if ((startIndex += key) < shift) {
						key = temp.charAt(startIndex);
						continue search;
					}
					// switch to the second data block
					temp = "";
					shift = "".length();
					key = (char) 11;
					startIndex = -1;
				}
				mask = 120;
				startIndex++;
				substr = temp.substring(startIndex, Math.min(startIndex + key, temp.length()));
				id = 0;
			}
		}
		strings = strs;
	}
}
