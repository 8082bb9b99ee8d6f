/*
 * Saves one ensemble to a file and rebuilds an ensemble from such a file. read consumes fields in
 * exactly the order write produces them, so a change to either method must be mirrored in the
 * other.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

// Ensembles in a binary file: the header entries (group, name, type) and, per trace, the header
// values (as doubles; none when headerFlags is 0) and the samples of a time window.
public class EnsembleStore
{
	public void write(String path, Ensemble e, float startTime, float endTime, int headerFlags) throws Exception
	{
		EnsembleHeaderDictionary d = e.dictionary();
		// Any nonzero headerFlags writes every dictionary entry; zero writes none.
		int entries = headerFlags == 0 ? 0 : d.size();
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path))))
		{
			out.writeInt(e.traceCount());
			out.writeInt(entries);
			for (int k = 0; k < entries; k++)
			{
				out.writeUTF(d.getEntry(k).group);
				out.writeUTF(d.getEntry(k).name);
				out.writeUTF(d.getEntry(k).type.name());
			}
			for (int i = 0; i < e.traceCount(); i++)
			{
				EnsembleTrace t = e.trace(i);
				for (int k = 0; k < entries; k++)
					out.writeDouble(d.getEntry(k).type == DataType.Text ? 0.0 : t.header().getDouble(k));
				FloatArrayWrapper data = t.data();
				float[] s = new float[data.length()];
				data.copyToArray(s);
				float dt = data.getSampleInterval(), t0 = data.getFirstSampleCoord_WithShifts();
				// The window becomes sample indices, with last exclusive and both clamped to the
				// trace. For example, t0 = 0, dt = 4, startTime 100 and endTime 200 give first =
				// 25 and last = 51.
				int first = Math.max(0, Math.round((startTime - t0) / dt)), last = Math.min(s.length, Math.round((endTime - t0) / dt) + 1);
				// The stored start is the time of the first kept sample, so read puts the cut
				// samples back at their original times.
				out.writeFloat(t0 + first * dt);
				out.writeFloat(dt);
				// A window wholly outside the trace writes a count of 0.
				out.writeInt(Math.max(0, last - first));
				for (int k = first; k < last; k++)
					out.writeFloat(s[k]);
			}
		}
	}

	public Ensemble read(String path) throws Exception
	{
		Ensemble e = new Ensemble();
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path))))
		{
			int traces = in.readInt(), entries = in.readInt();
			int[] index = new int[entries];
			DataType[] types = new DataType[entries];
			for (int k = 0; k < entries; k++)
			{
				String group = in.readUTF(), name = in.readUTF();
				types[k] = DataType.valueOf(in.readUTF());
				// The index that addEntry returns is kept, because headers are stored at that
				// index rather than at k.
				index[k] = e.dictionary().addEntry(group, name, types[k]);
			}
			for (int i = 0; i < traces; i++)
			{
				EnsembleTrace t = e.addTrace();
				for (int k = 0; k < entries; k++)
				{
					double v = in.readDouble();
					if (types[k] != DataType.Text)
						t.header().putDouble(index[k], v);
				}
				float t0 = in.readFloat(), dt = in.readFloat();
				float[] s = new float[in.readInt()];
				for (int k = 0; k < s.length; k++)
					s[k] = in.readFloat();
				t.data().insertArray(s, s.length);
				t.data().setSampleInterval(dt);
				// Shifts were already folded into t0 by write, so the restored trace takes that
				// time as its plain first-sample coordinate.
				t.data().setFirstSampleCoord(t0);
			}
		}
		return e;
	}
}
