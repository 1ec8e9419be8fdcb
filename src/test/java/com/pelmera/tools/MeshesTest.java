/*
 * Exercises how meshes are built. It covers a shape file giving a static mesh, an outline and a
 * bounding box, and a too-small target mesh being logged rather than thrown. It also covers the
 * quad corners and uvs of a GUI mesh, and buffer uploads after a context change or an unload, seen
 * through a GL 1.1 proxy. The last tests cover font text meshes, including batching and the glyph
 * rows of an outlined font, and a particle effect loaded from a text asset and run. Tests that
 * touch GL first call determineGLabilities on the shared abilities with the context they use.
 */
package com.pelmera.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.pelmera.stubs.GLStandIn;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Shapes, text and particles as the game builds them. */
@RunWith(RobolectricTestRunner.class)
public class MeshesTest
{
	private final Context m_Context = RuntimeEnvironment.getApplication();
	private final LogOutput m_Log = new LogOutput("meshes");
	private final PhoneAbilities m_PhoneAbilities = new PhoneAbilities(m_Log, 2);
	
	@Test
	public void shapeFileGivesItsFacesOutlineAndBoundingBox()
	{
		ShapeMeshLoader loader = new ShapeMeshLoader();
		// The scale 1.6 multiplies every coordinate: the e shape's 16 by 24 extent becomes 25.6 by
		// 38.4.
		loader.initMesh(m_Log, m_PhoneAbilities, m_Context, "sha_letters/e.sha", 1.6f);
		assertEquals(2, loader.getStaticMesh().getFacesCount());
		assertEquals(8, loader.getOutlineMesh().getVerticesCount());
		BoundingBox box = loader.getStaticMesh().getBoundingBox();
		assertEquals(16 * 1.6f, box.getWidth(), 0.001f);
		assertEquals(24 * 1.6f, box.getHeightPositiveY(), 0.001f);
		// With max.y at 0 and a positive height of 38.4, the letter spans y from -38.4 up to 0.
		assertEquals(0.0f, box.max.y, 0.001f);
	}
	
	@Test
	public void shapeThatOverflowsItsMeshIsReportedNotThrown() throws Exception
	{
		ShadowLog.clear();
		BasicMesh card = new BasicMesh(m_Log, m_PhoneAbilities);
		// Room is set up for one triangle only, fewer than this half-character shape needs.
		card.setupArraysTriangleFaces(1);
		ShapeMeshLoader loader = new ShapeMeshLoader();
		// This overload writes into the given mesh with the given coords. The test expects it to
		// stop at the one face and leave an ERROR as the last log entry, instead of throwing.
		loader.initMesh(m_Log, m_PhoneAbilities, m_Context, "sha_halves_characters/half01.sha", 1.0f, card, new Coords(-70, -110, 0));
		assertEquals(1, card.getFacesCount());
		assertEquals(Log.ERROR, ShadowLog.getLogs().get(ShadowLog.getLogs().size()-1).type);
	}
	
	@Test
	public void guiMeshQuadKeepsItsCornersAndUvs() throws Exception
	{
		GuiMesh mesh = new GuiMesh(m_Log, m_PhoneAbilities);
		mesh.setupArraysQuadFaces(2);
		// swapped corners mirror the image, as the idol rings use it
		mesh.addQuad(10, 20, 3, -10, -20, 0.1f, 0.2f, 0.3f, 0.4f);
		mesh.addColorForLastQuad(1, 1, 1, 1);
		mesh.addQuad_plain(0, 0, 0, 5, 5);
		mesh.addColorForLastQuad(0.5f, 1);
		// Two quads give 4 vertices each (8) and a max appear count of 6 each (12).
		assertEquals(8, mesh.getVerticesCount());
		assertEquals(12, mesh.getMaxAppearCount());
		float[] vertices = mesh.getVerticesArray();
		float[] uvs = mesh.getUvCoordsArray();
		// The loop does not fix the corner order. It only requires that x 10 carries u 0.1 and the
		// other x carries 0.3, and that y 20 carries v 0.2 and the other y carries 0.4. So
		// negative sizes must keep each uv with its own corner.
		for (int corner=0; corner<4; corner++)
		{
			float x = vertices[corner*3], y = vertices[corner*3+1];
			// All four corners of the first quad keep the z of 3 given to addQuad.
			assertEquals(3.0f, vertices[corner*3+2], 0.0f);
			assertEquals((x == 10) ? 0.1f : 0.3f, uvs[corner*2], 0.0f);
			assertEquals((y == 20) ? 0.2f : 0.4f, uvs[corner*2+1], 0.0f);
		}
		try
		{
			// The count given to setupArraysQuadFaces is a hard limit. A third quad throws an
			// exception whose message starts with the class name.
			mesh.addQuad_plain(0, 0, 0, 1, 1);
			throw new AssertionError("a third quad must not fit");
		}
		catch (Exception full)
		{
			assertTrue(full.getMessage().startsWith("GuiMesh"));
		}
	}
	
	/** a new GL 1.1 context: buffer names count from 1, and each upload adds the name bound to its target */
	private static GL11 newContextRecordingUploads(final List<Integer> uploads)
	{
		// Names start at 1 and rise with each glGenBuffers call, so the recorded numbers show both
		// how many buffers were made and in what order.
		final int[] next_name = {1};
		final Map<Object, Object> bound = new HashMap<Object, Object>();
		return (GL11)Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] {GL11.class}, (proxy, method, args) -> {
			switch (method.getName())
			{
			// Only the slot at the offset argument is filled, one name per call.
			case "glGenBuffers": ((int[])args[1])[(Integer)args[2]] = next_name[0]++; return null;
			case "glBindBuffer": bound.put(args[0], args[1]); return null;
			// Each upload records the name bound to the upload's target, not the name last
			// generated.
			case "glBufferData": uploads.add((Integer)bound.get(args[0])); return null;
			case "glGetString":  return "OpenGL ES-CM 1.1";
			}
			// Other calls return 0, false or null by return type. A null for a primitive return
			// type would make the proxy throw when unboxing.
			return (method.getReturnType() == int.class) ? (Object)0 : (method.getReturnType() == boolean.class) ? (Object)false : null;
		});
	}
	
	@Test
	public void meshesUploadIntoNewBuffersAfterAResumeOrAnUnload() throws Exception
	{
		List<Integer> uploads = new ArrayList<Integer>();
		GL11 gl = newContextRecordingUploads(uploads);
		m_PhoneAbilities.determineGLabilities(gl, 854, 480, "");
		GuiMesh first = new GuiMesh(m_Log, m_PhoneAbilities), second = new GuiMesh(m_Log, m_PhoneAbilities);
		for (GuiMesh mesh : new GuiMesh[] {first, second})
		{
			mesh.setupArraysQuadFaces(1);
			mesh.addQuad_plain(0, 0, 0, 5, 5);
			// Conversion uploads nothing. The single first.draw below yields names 1 and 2, so
			// buffers are made on draw, two per mesh.
			mesh.convertArraysToBuffer();
		}
		first.draw(gl);
		assertEquals("[1, 2]", uploads.toString());
		
		// a resume brings a new context: the mesh drawn second must not take the names the first one got there
		uploads.clear();
		gl = newContextRecordingUploads(uploads);
		first.onResume();
		// Second had never been drawn, so it now uploads for the first time into 1 and 2. First,
		// told of the resume, then gets 3 and 4 instead of keeping its old 1 and 2.
		second.draw(gl);
		first.draw(gl);
		assertEquals("[1, 2, 3, 4]", uploads.toString());
		
		// after its buffers are deleted, the mesh uploads again into new ones
		first.unloadVBOs(gl);
		// After unloadVBOs, drawing in the same context generates new names, 5 and 6.
		first.draw(gl);
		assertEquals("[1, 2, 3, 4, 5, 6]", uploads.toString());
	}
	
	@Test
	public void fontBuildsOneQuadPerCharacter() throws Exception
	{
		GL10 gl = GLStandIn.create();
		m_PhoneAbilities.determineGLabilities(gl, 854, 480, "");
		TextureManager textures = new TextureManager(m_Context, m_Log, m_PhoneAbilities, 2);
		// The returned texture size, 512, is the value handed on to the Font constructor.
		final int size = textures.addTexture(gl, "textures/texture_gui.png", true, true, true, 1);
		assertEquals(512, size);
		Font font = new Font(m_PhoneAbilities, textures, size, gl, m_Context.getAssets(), "KABELN.TTF", 24, 24, Font.FontStyle.Plain,
		                     textures.getTextureHandle("textures/texture_gui.png"), 0, 0, 0);
		Font.Text text = font.newText(m_Log, null, m_PhoneAbilities);
		text.setTextArea(200, 200);
		text.setText_rebuildingMesh("Totem");
		// Five letters give five faces, one quad each. The text box is wider than one 24-unit
		// glyph.
		assertEquals(5, text.getFontMeshFacesCount());
		assertTrue(text.getBoundingBox().getWidth() > 24);
		
		// a part of a line, as the scroller asks for it, ends at the line's end
		GuiMesh dynamic = new GuiMesh(m_Log, m_PhoneAbilities);
		dynamic.setupArraysQuadFaces(10);
		text.setText_rebuildingDynamicMesh("ab\ncd", dynamic, 1, 2);
		assertEquals(1, dynamic.getFacesCount());
		
		// a text kept in a batch builds a new mesh for the batch each time it changes
		ShadowLog.clear();
		GuiMeshBatch batch = new GuiMeshBatch();
		Font.Text batched = font.newText(m_Log, batch, m_PhoneAbilities);
		batched.setText_rebuildingMesh("Totem");
		batched.setText_rebuildingMesh("Pole");
		// No log line of any tag may appear while the batched text is rebuilt.
		assertTrue(ShadowLog.getLogs().toString(), ShadowLog.getLogs().isEmpty());
		List<GuiMesh> meshes = TestFields.get(batch, "m_Meshes");
		assertEquals(2, meshes.size());
		// Two texts gave two meshes in the batch; the second holds the 4 quads of "Pole".
		assertEquals(4, meshes.get(1).getFacesCount());
		
		// glyph rows of an outlined font lie below each other's bitmaps, which are as tall as outline and line
		Font outlined = new Font(m_PhoneAbilities, textures, size, gl, m_Context.getAssets(), "KABELN.TTF", 24, 24, Font.FontStyle.Plain,
		                         textures.getTextureHandle("textures/texture_gui.png"), 0, 4, 0);
		// The line gap stays below the 4 passed here, so the row spacing checked below cannot come
		// from the gap alone.
		assertTrue(outlined.getLineGap() < 4);
		outlined.preCreateGlyphsFromString(gl, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789");
		java.util.TreeSet<Integer> rows = new java.util.TreeSet<Integer>();
		for (Object glyph : TestFields.<Map<Character, Object>>get(outlined, "glyphs").values())
			rows.add(TestFields.<Integer>get(glyph, "y_pos"));
		// The assertion needs these 62 glyphs to fill more than one row of the texture.
		assertTrue(rows.size() > 1);
		// Walks neighbouring rows in ascending order. Each step must be at least 4 plus the
		// tallest line height, so rows of glyph bitmaps do not overlap.
		for (Integer row = rows.first(); rows.higher(row) != null; row = rows.higher(row))
			assertTrue(rows.higher(row) - row >= 4 + outlined.getLineMaxHeight());
	}
	
	@Test
	public void particleEffectTextIsLoadedAndStartedThroughTheLibrary() throws Exception
	{
		ParticleManager particles = new ParticleManager(m_Context, m_Log, m_PhoneAbilities);
		// A non-negative id means the effect text was read and stored.
		final int effect = particles.LoadEffectFileFromAssets(m_Context, "pfx/lava_bubble.pfx");
		assertTrue(effect >= 0);
		final int emitter = particles.StartLoadedEffectById(effect, 0, 0, 1, 0, 1, 1, 1, 1, 0.5f, 0, ParticleManager.USE_FROM_PFX, ParticleManager.USE_FROM_PFX);
		assertTrue(emitter >= 0);
		// After 0.1 seconds of updating, the returned value divided by 1,000,000 must be at least
		// 1.
		assertTrue(particles.UpdateEffects(0.1f) / 1000000 >= 1);
		// An unknown effect id gives a negative emitter id instead of an exception.
		assertTrue(particles.StartLoadedEffectById(-999, 0, 0, 1, 0, 1, 1, 1, 1, 0.5f, 0, ParticleManager.USE_FROM_PFX, ParticleManager.USE_FROM_PFX) < 0);
	}
}
