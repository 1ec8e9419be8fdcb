package com.pelmera.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.pelmera.stubs.GLStandIn;

import javax.microedition.khronos.opengles.GL10;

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
		loader.initMesh(m_Log, m_PhoneAbilities, m_Context, "sha_letters/e.sha", 1.6f);
		assertEquals(2, loader.getStaticMesh().getFacesCount());
		assertEquals(8, loader.getOutlineMesh().getVerticesCount());
		BoundingBox box = loader.getStaticMesh().getBoundingBox();
		assertEquals(16 * 1.6f, box.getWidth(), 0.001f);
		assertEquals(24 * 1.6f, box.getHeightPositiveY(), 0.001f);
		assertEquals(0.0f, box.max.y, 0.001f);
	}
	
	@Test
	public void shapeThatOverflowsItsMeshIsReportedNotThrown() throws Exception
	{
		ShadowLog.clear();
		BasicMesh card = new BasicMesh(m_Log, m_PhoneAbilities);
		card.setupArraysTriangleFaces(1);
		ShapeMeshLoader loader = new ShapeMeshLoader();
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
		assertEquals(8, mesh.getVerticesCount());
		assertEquals(12, mesh.getMaxAppearCount());
		float[] vertices = mesh.getVerticesArray();
		float[] uvs = mesh.getUvCoordsArray();
		for (int corner=0; corner<4; corner++)
		{
			float x = vertices[corner*3], y = vertices[corner*3+1];
			assertEquals(3.0f, vertices[corner*3+2], 0.0f);
			assertEquals((x == 10) ? 0.1f : 0.3f, uvs[corner*2], 0.0f);
			assertEquals((y == 20) ? 0.2f : 0.4f, uvs[corner*2+1], 0.0f);
		}
		try
		{
			mesh.addQuad_plain(0, 0, 0, 1, 1);
			throw new AssertionError("a third quad must not fit");
		}
		catch (Exception full)
		{
			assertTrue(full.getMessage().startsWith("GuiMesh"));
		}
	}
	
	@Test
	public void fontBuildsOneQuadPerCharacter() throws Exception
	{
		GL10 gl = GLStandIn.create();
		m_PhoneAbilities.determineGLabilities(gl, 854, 480, "");
		TextureManager textures = new TextureManager(m_Context, m_Log, m_PhoneAbilities, 2);
		final int size = textures.addTexture(gl, "textures/texture_gui.png", true, true, true, 1);
		assertEquals(512, size);
		Font font = new Font(m_PhoneAbilities, textures, size, gl, m_Context.getAssets(), "KABELN.TTF", 24, 24, Font.FontStyle.Plain,
		                     textures.getTextureHandle("textures/texture_gui.png"), 0, 0, 0);
		Font.Text text = font.newText(m_Log, null, m_PhoneAbilities);
		text.setTextArea(200, 200);
		text.setText_rebuildingMesh("Totem");
		assertEquals(5, text.getFontMeshFacesCount());
		assertTrue(text.getBoundingBox().getWidth() > 24);
	}
	
	@Test
	public void particleEffectTextIsLoadedAndStartedThroughTheLibrary() throws Exception
	{
		ParticleManager particles = new ParticleManager(m_Context, m_Log, m_PhoneAbilities);
		final int effect = particles.LoadEffectFileFromAssets(m_Context, "pfx/lava_bubble.pfx");
		assertTrue(effect >= 0);
		final int emitter = particles.StartLoadedEffectById(effect, 0, 0, 1, 0, 1, 1, 1, 1, 0.5f, 0, ParticleManager.USE_FROM_PFX, ParticleManager.USE_FROM_PFX);
		assertTrue(emitter >= 0);
		assertTrue(particles.UpdateEffects(0.1f) / 1000000 >= 1);
		assertTrue(particles.StartLoadedEffectById(-999, 0, 0, 1, 0, 1, 1, 1, 1, 0.5f, 0, ParticleManager.USE_FROM_PFX, ParticleManager.USE_FROM_PFX) < 0);
	}
}
