/*
 * Loads a delay model from a temporary file of control points and checks its counts, the refractor
 * index getDelay gives for a location and offset, and how merging and then appending the same
 * point treat the model.
 */
package com.BrasaLin.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class DelayModelTest
{
	// the trace scanners take a trace's refractor from the control point nearest its midpoint
	@Test
	public void refractorFromNearestPointAndOffset() throws Exception
	{
		File f = File.createTempFile("delay", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), "0 0 100 400\n1000 0 200 800\n".getBytes());
		DelayModel model = new DelayModel();
		model.loadFromFile(f.getPath());
		assertEquals(2, model.getCount());
		assertEquals(2, model.layerCount());
		// Point (100, 0) is nearest the control point at the origin, whose values 100 and 400 make
		// offset 50 index 0 and offset 150 index 1; point (900, 0) is nearest (1000, 0), whose 200
		// and 800 make offset 150 index 0 and offset 900 index 2.
		assertEquals(0, model.getDelay(100, 0, 50));
		assertEquals(1, model.getDelay(100, 0, 150));
		assertEquals(0, model.getDelay(900, 0, 150));
		assertEquals(2, model.getDelay(900, 0, 900));
		assertTrue(model.isValid());

		Files.write(f.toPath(), "0 0 300 200\n".getBytes());
		model.mergeFromFile(f.getPath());
		assertEquals(2, model.getCount());
		model.appendFromFile(f.getPath());
		assertFalse(model.isValid());
	}
}
