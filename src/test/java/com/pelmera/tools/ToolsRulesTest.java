/*
 * Checks the value, colour, random and log helpers with small hand-computed numbers. It covers
 * vector blending and distance, the end points of the Catmull-Rom curve, and HSL to RGB for
 * primaries, grey and the lightness extremes, plus hue wrap. It also covers weighted picks under a
 * fixed seed, bounding box growth and overlap, and filtering by log level.
 */
package com.pelmera.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Rules of the value, colour and log classes that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ToolsRulesTest
{
	@Test
	public void interpolationReachesATargetThatDiffersInZ()
	{
		// the vehicle blends 10% a frame towards a touch target whose z holds a type code
		Vector3D pos = new Vector3D(0, 0, 0);
		Vector3D target = new Vector3D(100, -50, -14);
		for (int frame=0; frame<100; frame++)
			pos.interpolate_linear(target, 0.10f);
		assertTrue(pos.getDistance(target) <= 1.0f);
		// 3-4-5 triangle: the distance is exactly 5.
		assertEquals(5.0f, new Vector3D(0, 0, 0).getDistance(new Vector3D(0, 3, 4)), 0.0001f);
	}
	
	@Test
	public void catmullRomRunsFromTheSecondPointToItself()
	{
		Vector3D p0 = new Vector3D(0, 0, 0), p1 = new Vector3D(10, 5, 1), p3 = new Vector3D(30, -5, 3);
		Vector3D start = new Vector3D(20, 0, 2);
		// At t=0 catmullrom returns 0.5*2*p1 = p1, so the instance becomes (10,5,1). Its own old
		// value serves only as p2.
		start.interpolate_catmullrom(p0, p1, p3, 0.0f);
		assertEquals(10.0f, start.x, 0.0001f);
		assertEquals(5.0f, start.y, 0.0001f);
		assertEquals(1.0f, start.z, 0.0001f);
		Vector3D end = new Vector3D(20, 0, 2);
		// At t=1 the p0, p1 and p3 terms cancel and 0.5*(2*p2) remains, so the instance keeps
		// (20,0,2).
		end.interpolate_catmullrom(p0, p1, p3, 1.0f);
		assertEquals(20.0f, end.x, 0.0001f);
		assertEquals(0.0f, end.y, 0.0001f);
		assertEquals(2.0f, end.z, 0.0001f);
	}
	
	@Test
	public void hslConvertsToRgb()
	{
		assertRgb(1, 0, 0, new HSLcolor(0, 1, 0.5f).convertToRGB());
		assertRgb(0, 1, 0, new HSLcolor(120, 1, 0.5f).convertToRGB());
		assertRgb(0, 0, 1, new HSLcolor(240, 1, 0.5f).convertToRGB());
		// Saturation 0 gives grey at the lightness value, whatever the hue.
		assertRgb(0.8f, 0.8f, 0.8f, new HSLcolor(200, 0, 0.8f).convertToRGB());
		// Lightness 0 gives black and lightness 1 gives white, whatever the hue and saturation.
		assertRgb(0, 0, 0, new HSLcolor(79, 0.17f, 0).convertToRGB());
		assertRgb(1, 1, 1, new HSLcolor(79, 0.17f, 1).convertToRGB());
		HSLcolor hsl = new HSLcolor(350, 1, 0.5f);
		hsl.shiftHueByRandom(20, 20);
		// With both arguments 20 the test expects an exact shift: 350 + 20 = 370 wraps to 10.
		assertEquals(10.0f, hsl.h, 0.001f);
	}
	
	private static void assertRgb(float r, float g, float b, ColorFloats color)
	{
		assertEquals(r, color.red, 0.001f);
		assertEquals(g, color.green, 0.001f);
		assertEquals(b, color.blue, 0.001f);
		assertEquals(1.0f, color.alpha, 0.0f);
	}
	
	@Test
	public void weightedRandomizerFollowsItsWeights()
	{
		// A fixed seed makes the 4000 draws repeatable through Tools' shared generator.
		Tools.setupRandomSeed(7);
		WeightedRandomizer randomizer = new WeightedRandomizer();
		randomizer.addEntry(0, 0);
		randomizer.addEntry(30, 1);
		randomizer.addEntry(10, 2);
		int[] picked = new int[3];
		for (int i=0; i<4000; i++)
			picked[randomizer.getRandomEntry().data]++;
		assertEquals(0, picked[0]);
		// The pick runs over 0..39. Entry 0 subtracts nothing, values 0..29 land on entry 1 and
		// 30..39 on entry 2. That gives a ratio near 3 and never entry 0.
		assertEquals(3.0f, picked[1] / (float)picked[2], 0.3f);
		
		WeightedRandomizer all_zero = new WeightedRandomizer();
		all_zero.addEntry(0, 5);
		all_zero.addEntry(0, 6);
		boolean[] seen = new boolean[7];
		for (int i=0; i<100; i++)
			seen[all_zero.getRandomEntry().data] = true;
		// With total weight 0 an index is drawn evenly, so both entries show up within 100 draws.
		assertTrue(seen[5] && seen[6]);
	}
	
	@Test
	public void boundingBoxStartsAtItsFirstPoint()
	{
		BoundingBox box = new BoundingBox();
		box.reset();
		box.addPoint(10, -20, 5);
		box.addPoint(30, -5, 5);
		assertEquals(10, box.min.x, 0);
		assertEquals(-20, box.min.y, 0);
		// The first point after reset sets min and max, so min.x is 10, not 0. Width is 30-10 = 20
		// and height is -5-(-20) = 15.
		assertEquals(20, box.getWidth(), 0);
		assertEquals(15, box.getHeightPositiveY(), 0);
		// The box spans x 10..30; the boundary value 10 counts as overlapping and 9 does not.
		assertTrue(box.isBoxOverlapping_Xonly(0, 10));
		assertFalse(box.isBoxOverlapping_Xonly(0, 9));
		// The box spans y -20..-5, and only the second argument differs between these two calls.
		assertTrue(box.isBoxOverlapping_XYonly(35, 0, 5));
		assertFalse(box.isBoxOverlapping_XYonly(35, 10, 5));
	}
	
	@Test
	public void logOutputWritesOnlyUpToItsLevel()
	{
		ShadowLog.clear();
		LogOutput log = new LogOutput("rules");
		log.setCurrentLogLevel(1);
		log.log(0, "error");
		log.log(1, "info");
		log.log(2, "detail");
		// Level 1 lets levels 0 and 1 through and drops level 2, giving two lines, the first at
		// Log.ERROR.
		assertEquals(2, ShadowLog.getLogsForTag("rules").size());
		assertEquals(Log.ERROR, ShadowLog.getLogsForTag("rules").get(0).type);
		assertTrue(log.isCurrentLogLevelAtleast(1));
		assertFalse(log.isCurrentLogLevelAtleast(2));
		
		new ErrorOutput("where", "what", new RuntimeException("cause"));
		// Making an ErrorOutput logs at once, and its line names the place given first.
		assertTrue(ShadowLog.getLogs().get(ShadowLog.getLogs().size()-1).msg.contains("where"));
	}
}
