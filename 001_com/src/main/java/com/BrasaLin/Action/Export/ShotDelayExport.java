package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.ModelGrid;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class ShotDelayExport extends ActionBase
{
	// Output information

	public String outputPath;

	// Enables filtering by the pick filter

	public boolean stopRequested = false;

	// Optional pick filter

	public ModelGrid pickFilter = null;

	// Flags control the correction of traces

	public boolean correctTraces = false;

	// Refraction velocity parameters

	public double minVelocity = 3000.0;

	public double midVelocity = 6000.0;

	public double maxVelocity = 8000.0;

	public double windowStart = -100.0;

	public double windowEnd = -800.0;

	// Delay times for two potential velocity sets

	protected DelayTimeModel delayTimesA = new DelayTimeModel();

	protected DelayTimeModel delayTimesB = new DelayTimeModel();

	// Decoded string table

	private static final String[] STRINGS;

	static
	{
		String[] decoded = new String[29];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0006';
		int position = -1;

		outer: while (true)
		{
			int key = 85;
			position++;
			String part = packed.substring(position, Math.min(position + partLength, packed.length()));
			int stage = -1;

			while (true)
			{
				char[] chars = part.toCharArray();

				for (int n = 0; n < chars.length; n++)
				{
					int mask;

					switch (n % 7)
					{
					case 0:
						mask = 89;
						break;
					case 1:
						mask = 27;
						break;
					case 2:
						mask = 35;
						break;
					case 3:
						mask = 50;
						break;
					case 4:
						mask = 116;
						break;
					case 5:
						mask = 22;
						break;
					default:
						mask = 89;
						break;
					}

					chars[n] = (char) (chars[n] ^ (key ^ mask));
				}

				String value = new String(chars).intern();

				switch (stage)
				{
				case 0:
					decoded[count++] = value;

					if ((position += partLength) < packedLength)
					{
						partLength = packed.charAt(position);
						break;
					}

					STRINGS = decoded;
					break outer;

				default:
					decoded[count++] = value;

					if ((position += partLength) < packedLength)
					{
						partLength = packed.charAt(position);
						continue outer;
					}

					packed = "";
					packedLength = "".length();
					partLength = '\n';
					position = -1;
					break;
				}

				key = 39;
				position++;
				part = packed.substring(position, Math.min(position + partLength, packed.length()));
				stage = 0;
			}
		}
	}

	public ShotDelayExport()
	{

		hasParameterGUI = true;

		actionId = STRINGS[21];

		validForContext = false;

		timeout = 512;
	}

	@Override
	protected void onSetup()
	{ 

	}

	/**
	 * Apply a simple delay correction for shot and geophone statics
	 * 
	 * @param ensemble
	 *            Ensemble of traces to apply correction to
	 */
	protected void applyDelayCorrection(Ensemble ensemble)
	{
		// Configure a delay times calculator with three velocity zones

		try
		{
			delayTimesA.maxLayer = 2;

			delayTimesA.velocities[0] = minVelocity;
			delayTimesA.velocities[1] = midVelocity;
			delayTimesA.velocities[2] = maxVelocity;

			delayTimesB.maxLayer = 2;

			delayTimesB.velocities[0] = minVelocity;
			delayTimesB.velocities[1] = midVelocity;
			delayTimesB.velocities[2] = maxVelocity;

			// Two delays are added for each refraction layer; the smallest
			// resulting time is stored

			EnsembleHeaderDictionary dict = ensemble.dictionary();

			dict.getEntryIndex(STRINGS[15], STRINGS[1]);

			int traceOffsetIndex = ensemble.dictionary().getEntryIndex(STRINGS[4],
					STRINGS[5]);

			ensemble.dictionary().getEntryIndex(STRINGS[11], STRINGS[9]);

			int traceLagIndex = ensemble.dictionary().getEntryIndex(STRINGS[25],
					STRINGS[7]);

			int traceDelayIndex = ensemble.dictionary().getEntryIndex(STRINGS[12],
					STRINGS[14]);

			int moveoutIndex = ensemble.dictionary().getEntryIndex(STRINGS[24],
					STRINGS[6]);

			for (int n = 0; n < ensemble.traceCount(); n++)
			{
				Column_Abstract be = ensemble
						.trace(n).header();

				float moveout = (float) be.getDouble(moveoutIndex);

				// Measure the distance to the window start point, and between
				// the window start and end points

				delayTimesA.thicknesses[0] = be
						.getDouble(traceLagIndex)
						- windowStart;
				delayTimesA.thicknesses[1] = windowStart - windowEnd;

				float delayLeftA = (float) delayTimesA
						.delayTime(1);

				float delayRightA = (float) delayTimesA.delayTime(2);

				delayTimesB.thicknesses[0] = be
						.getDouble(traceOffsetIndex) - windowStart;

				delayTimesB.thicknesses[1] = windowStart - windowEnd;

				float delayLeftB = (float) delayTimesB
						.delayTime(1);

				float delayRightB = (float) delayTimesB.delayTime(2);

				float delayTime = (1000.0f * moveout / (float) this.minVelocity);

				delayTime = Math
						.min(delayTime,
								1000.0f * moveout
										/ (float) this.midVelocity
										+ delayLeftA + delayLeftB);

				delayTime = Math
						.min(delayTime,
								1000.0f * moveout
										/ (float) this.maxVelocity
										+ delayRightA + delayRightB);

				be.putFloat(traceDelayIndex, delayTime);
			}
		}

		// Handle exceptions

		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Export all shots and their trace delays to the output file
	 */
	@Override
	public boolean exportShots(IProgressMonitor progress)
	{
		try
		{
			parameters.string_get(STRINGS[28], STRINGS[24]);

			RefractionContext context = RefractionContext.current();

			// Retrieve live table references from the models

			Table_Abstract shots = context.shotTable();

			// Get columns for relevant shot fields

			int shotShotNumber = shots.column_indexOfColumn(STRINGS[0]);

			int shotSkipFlag = shots.column_indexOfColumn(STRINGS[9]);

			int shotEasting = shots.column_indexOfColumn(STRINGS[18]);

			int shotNorthing = shots.column_indexOfColumn(STRINGS[26]);

			int shotElevation = shots.column_indexOfColumn(STRINGS[7]);

			int shotWelId = -9999;

			int shotUserField = -9999;

			if (shots.column_exists(STRINGS[3]))
				shotWelId = shots.column_indexOfColumn(STRINGS[27]);

			if (shots.column_exists(STRINGS[20]))
				shotUserField = shots.column_indexOfColumn(STRINGS[16]);

			double minX = 0.0;

			double minY = 0.0;

			Ensemble ensemble = new Ensemble();

			// Open the output shot file

			BufferedWriter bw = new BufferedWriter(new FileWriter(outputPath));

			for (int n = 0; n < shots.row_count(); n++)
			{
				double shotx = shots.getDouble(n, shotEasting);

				double shoty = shots.getDouble(n, shotNorthing);

				boolean inPickBounds = true;

				if (stopRequested == true && pickFilter != null)
					inPickBounds = pickFilter.contains(shotx, shoty);

				if (!inPickBounds || shots.getBool(n, shotSkipFlag) == true)
				{
					progress.setPercentDone(100.0 * n / shots.row_count());

					// A cancel request pushes the row index past the end
					if (cancelled == true)
						n = 100000000;

					continue;
				}

				// Read a shot ensemble from the system and apply delay
				// correction

				int shotNumber = shots.getInt(n, shotShotNumber);

				ensemble.clearTraces(false);

				context.ensemble_Shot(ensemble,
						shotNumber, false);

				if (correctTraces == true)
					applyDelayCorrection(ensemble);

				// Output the shot line

				bw.write(STRINGS[23]);
				bw.write(Integer.toString(shotNumber) + " ");
				bw.write(shots.getString(n, shotEasting) + " ");
				bw.write(shots.getString(n, shotNorthing) + " ");
				bw.write(shots.getString(n, shotElevation) + " ");

				if (shotWelId >= 0)
					bw.write(shots.getString(n, shotWelId) + " ");
				else
					bw.write(STRINGS[19]);

				if (shotUserField >= 0)
					bw.write(shots.getString(n, shotUserField) + " ");
				else
					bw.write(STRINGS[2]);

				bw.newLine();

				// Retrieve header keys that will be exported from the ensemble

				EnsembleHeaderDictionary dictionary = ensemble.dictionary();

				dictionary.getEntryIndex(STRINGS[4], STRINGS[9]);

				int traceNumberIndex = ensemble
						.dictionary().getEntryIndex(
								STRINGS[4], STRINGS[10]);

				int traceEastingIndex = ensemble
						.dictionary().getEntryIndex(
								STRINGS[4], STRINGS[17]);

				int traceNorthingIndex = ensemble
						.dictionary().getEntryIndex(
								STRINGS[4], STRINGS[8]);

				int traceElevationIndex = ensemble
						.dictionary().getEntryIndex(
								STRINGS[4],
								STRINGS[7]);

				int traceDelayIndex = ensemble
						.dictionary().getEntryIndex(
								STRINGS[24], STRINGS[13]);

				// Write a trace record for all traces with a positive delay

				for (int t = 0; t < ensemble.traceCount(); t++)
				{
					EnsembleTrace trace = ensemble.trace(t);

					float delayTime = trace.header()
							.getFloat(traceDelayIndex);

					// Apply geometry pick filter if required

					double tracex = trace.header()
							.getDouble(traceEastingIndex);

					double tracey = trace.header().getFloat(
							traceNorthingIndex);

					boolean inTracePickBounds = true;

					if (stopRequested == true && pickFilter != null)
						inTracePickBounds = pickFilter.contains(tracex, tracey);

					// Export the trace

					if (inTracePickBounds == true)
					{
						if (delayTime > 0.0f)
						{
							bw.write(STRINGS[22]);

							int traceNumber = trace.header().getInt(
									traceNumberIndex);

							bw.write(Integer.toString(traceNumber) + " ");
							bw.write(trace.header().getString(traceEastingIndex)
									+ " ");
							bw.write(trace.header().getString(traceNorthingIndex)
									+ " ");
							bw.write(trace.header().getString(traceElevationIndex)
									+ " ");
							bw.write(trace.header().getString(traceDelayIndex)
									+ " ");

							bw.newLine();
						}
					}
				}

				progress.setPercentDone(100.0 * n / shots.row_count());

				// A cancel request pushes the row index past the end
				if (cancelled == true)
					n = 100000000;
			}

			bw.close();
			return true;
		}

		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;

			return false;
		}
	}
}
