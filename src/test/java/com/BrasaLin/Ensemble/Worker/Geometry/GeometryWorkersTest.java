/*
 * Checks that the azimuth-offset worker derives offset and azimuth from the source and receiver
 * coordinates of each trace, with the source at (100, 0) for both traces.
 */
package com.BrasaLin.Ensemble.Worker.Geometry;

import static com.BrasaLin.Ensemble.Worker.WorkerTests.*;
import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import org.junit.Test;

public class GeometryWorkersTest
{
	@Test
	public void azimuthOffsetComputesOffsetAndAzimuthFromCoordinates() throws Exception
	{
		Ensemble in = ensemble(1f, spike(10, 1), spike(10, 1));
		Tools_Ensemble.setHeaderFloat(in, Tools_Ensemble.groupSource, Tools_Ensemble.keyX, 100f);
		Tools_Ensemble.setHeaderFloat(in, Tools_Ensemble.groupSource, Tools_Ensemble.keyY, 0f);
		// Receiver coordinates differ per trace, so they get their own double entries, while
		// setHeaderFloat gives both traces the same source.
		int rx = in.dictionary().addEntry(Tools_Ensemble.groupReceiver, Tools_Ensemble.keyX, DataType.Double);
		int ry = in.dictionary().addEntry(Tools_Ensemble.groupReceiver, Tools_Ensemble.keyY, DataType.Double);
		in.trace(0).header().putDouble(rx, 130);
		in.trace(0).header().putDouble(ry, 40);
		in.trace(1).header().putDouble(rx, 0);
		in.trace(1).header().putDouble(ry, 0);
		Ensemble out = run(new AzimuthOffsetWorker(), in);
		int offset = out.dictionary().getEntryIndex(Tools_Ensemble.groupTrace, Tools_Ensemble.keyOffset);
		int azimuth = out.dictionary().getEntryIndex(Tools_Ensemble.groupTrace, Tools_Ensemble.keyAzimuth);
		// Trace 0 lies 30 m east and 40 m north of the source: offset 50, azimuth atan2(30, 40) in
		// degrees, measured from north toward east.
		assertEquals(50.0, out.trace(0).header().getDouble(offset), 1e-9);
		assertEquals(Math.toDegrees(Math.atan2(30, 40)), out.trace(0).header().getDouble(azimuth), 1e-9);
		assertEquals(100.0, out.trace(1).header().getDouble(offset), 1e-9);
		// Trace 1 lies 100 m west: atan2(-100, 0) is -90°, reported as 270°, so azimuths fall in 0
		// to 360.
		assertEquals(270.0, out.trace(1).header().getDouble(azimuth), 1e-9);
	}
}
