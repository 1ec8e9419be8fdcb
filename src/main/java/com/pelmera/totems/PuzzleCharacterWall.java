/*
 * Draws a wall-shaped puzzle character whose mesh is rebuilt on every draw from a loaded shape
 * file. The constructor loads the shape and sizes the dynamic mesh to its face count. draw copies
 * each triangle and stretches it downward by a breathing factor that depends on the wall's x
 * position. It then pulls the triangle toward the landscape ground height, rebuilds the mesh and
 * passes it to the inherited draw. After drawing, the wall moves along x, so breathing and ground
 * fitting change from frame to frame.
 */
package com.pelmera.totems;

import android.content.Context;

import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.Coords;
import com.pelmera.tools.ErrorOutput;
import com.pelmera.tools.Font;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.ShapeMeshLoader;
import com.pelmera.tools.Tools;

import javax.microedition.khronos.opengles.GL10;

public class PuzzleCharacterWall extends PuzzleCharacter {

	protected static final float GROUND_BLEND = 0.8f;			// how much the wall follows the ground height
	protected static final float BREATH_HEIGHT = 0.25f;			// strength of the breathing extrusion
	/**
	 * sin(x/15) repeats every 2π·15 ≈ 94 units of x travel, which is about 188 draws at X_SPEED
	 * 0.5.
	 */
	protected static final float BREATH_FREQUENCY = 15.0f;		// breathing period divisor over x position
	protected static final float FULL_AIR_HEIGHT = 100.0f;
	/**
	 * Added to the x position once per draw call.
	 */
	protected static final float X_SPEED = 0.5f;
	
	
	protected ShapeMeshLoader m_ShapeMeshLoader=null;
	protected Landscape m_Landscape=null;
	
	PuzzleCharacterWall( LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, Context context, Font pFont,
			AchievmentsManager pAchievmentsManager, LandscapesManager pLandscapesManager,
			int puzzle_set_id, int landscape_layer) throws Exception {
		super( DEBUGLOG_to_use, phoneAbilities, context, pFont, pAchievmentsManager, pLandscapesManager, null, "",
				puzzle_set_id, landscape_layer);
		
		// Replaces the random scale picked in the parent constructor, so the wall is drawn at 1.0.
		m_DynamicObjectScale = 1.0f;

		m_ShapeMeshLoader = new ShapeMeshLoader();
		m_ShapeMeshLoader.initMesh(DEBUGLOG_to_use, phoneAbilities, context, "sha_walls/wall13.sha", 1.0f);
		
		// The dynamic mesh is sized to the shape's face count, because draw adds back one triangle
		// per nine vertex floats on every call.
		SetupDynamicMesh_Initialy(DEBUGLOG_to_use, phoneAbilities, m_ShapeMeshLoader.getStaticMesh().getFacesCount(), false);
		// Assigns instead of adding, which discards the touch offset the parent constructor set.
		m_TouchEventTarget.x = m_ShapeMeshLoader.getStaticMesh().getBoundingBox().max.x + 50.0f;

		m_TextFindForMe = "I'm a wall! ... just so you know.";

		m_Landscape = pLandscapesManager.getLandscapeLayer( landscape_layer );
	}

	
	@Override
	public void draw(GL10 gl, Coords camera, ColorFloats landscape_color, float frame_duration_seconds)
	{
		try
		{
			float[] static_vertices = m_ShapeMeshLoader.getStaticMesh().getVerticesArray();
			byte[] colors_vertices = m_ShapeMeshLoader.getStaticMesh().getColorsArray();
			final float MAX_HEIGHT = m_ShapeMeshLoader.getStaticMesh().getBoundingBox().max.y;

			m_DynamicMesh.resetMesh_ForNextDynamicUpdate();
			Coords pos1 = new Coords();
			Coords pos2 = new Coords();
			Coords pos3 = new Coords();
			ColorFloats col1 = new ColorFloats();
			ColorFloats col2 = new ColorFloats();
			ColorFloats col3 = new ColorFloats();
			
			// Each triangle takes 9 position floats (x, y, z per vertex) and 12 color bytes (RGBA
			// per vertex); the integer division drops any trailing floats.
			for( int i=0; i< static_vertices.length/9; i++)
			{
				pos1.x = static_vertices[i*9 +0];
				pos1.y = static_vertices[i*9 +1];
				pos1.z = static_vertices[i*9 +2];
				pos2.x = static_vertices[i*9 +3];
				pos2.y = static_vertices[i*9 +4];
				pos2.z = static_vertices[i*9 +5];
				pos3.x = static_vertices[i*9 +6];
				pos3.y = static_vertices[i*9 +7];
				pos3.z = static_vertices[i*9 +8];

				// Each color byte is divided by 255 to give the float component.
				col1.red   = colors_vertices[i*12 + 0]/255.0f;
				col1.green = colors_vertices[i*12 + 1]/255.0f;
				col1.blue  = colors_vertices[i*12 + 2]/255.0f;
				col1.alpha = colors_vertices[i*12 + 3]/255.0f;
				col2.red   = colors_vertices[i*12 + 4]/255.0f;
				col2.green = colors_vertices[i*12 + 5]/255.0f;
				col2.blue  = colors_vertices[i*12 + 6]/255.0f;
				col2.alpha = colors_vertices[i*12 + 7]/255.0f;
				col3.red   = colors_vertices[i*12 + 8]/255.0f;
				col3.green = colors_vertices[i*12 + 9]/255.0f;
				col3.blue  = colors_vertices[i*12 +10]/255.0f;
				col3.alpha = colors_vertices[i*12 +11]/255.0f;
				
				// shift each 'pixel column' to the ground, bend with base on ground and breathe at the top
				// via sin( (relxpos1/maxwidth) * PI )
				float breathing_height = BREATH_HEIGHT * (float) ( Math.sin( m_Pos.x/BREATH_FREQUENCY ) / 2 + 0.5f );
				// These bounds come from the previous draw's updateBoundingBox, because bounds are
				// refreshed only after the rebuild.
				float body_length = m_BoundingRight - m_BoundingLeft;
				// The distance below the top is scaled by 1 + f·breath, where f = sin(π·rel)/2 +
				// 0.5 stays between 0.5 and 1 across the body, so points at MAX_HEIGHT stay put.
				// For example, MAX 100, y 0, mid-body f = 1 and breath 0.25 give y = 100 -
				// 100·1.25 = -25.
				pos1.y = MAX_HEIGHT - (MAX_HEIGHT-pos1.y) * ( 1.0f + ( ( (float) Math.sin( Math.PI * ((pos1.x-m_BoundingLeft)/body_length) )/2 +0.5f) * breathing_height) );
				pos2.y = MAX_HEIGHT - (MAX_HEIGHT-pos2.y) * ( 1.0f + ( ( (float) Math.sin( Math.PI * ((pos2.x-m_BoundingLeft)/body_length) )/2 +0.5f) * breathing_height) );
				pos3.y = MAX_HEIGHT - (MAX_HEIGHT-pos3.y) * ( 1.0f + ( ( (float) Math.sin( Math.PI * ((pos3.x-m_BoundingLeft)/body_length) )/2 +0.5f) * breathing_height) );
				// shift to ground with a hint of 'space between ground and model', to blend
				pos1.y += GROUND_BLEND * ( m_Landscape.getGroundHeight( Tools.array_modulo( (int) (m_Pos.x + pos1.x), Landscape.LANDSCAPE_WIDTH_SCREENSPACE ) ) - m_Pos.y );
				pos2.y += GROUND_BLEND * ( m_Landscape.getGroundHeight( Tools.array_modulo( (int) (m_Pos.x + pos2.x), Landscape.LANDSCAPE_WIDTH_SCREENSPACE ) ) - m_Pos.y );
				pos3.y += GROUND_BLEND * ( m_Landscape.getGroundHeight( Tools.array_modulo( (int) (m_Pos.x + pos3.x), Landscape.LANDSCAPE_WIDTH_SCREENSPACE ) ) - m_Pos.y );
				
				// re-copy mesh to swinging mesh
				m_DynamicMesh.addTriangleFace_colored( pos1, col1,  pos2, col2,  pos3, col3);
			}
			
			// recreate mesh for drawing
			m_DynamicMesh.convertMesh_AfterDynamicUpdate();
			// Refreshes the bounds from the new mesh; the next draw's stretch uses them.
			updateBoundingBox();

			super.draw(gl, camera, landscape_color, frame_duration_seconds);
			
			// The move happens after drawing, so it shows on the next draw; y is set to 50, the
			// value the ground offset above measures against.
			m_Pos.x += X_SPEED;
			m_Pos.y  = 50.0f;
		}
		catch (Exception e) 
		{
			new ErrorOutput("PuzzleCharacterWall.draw()", "Exception");
		}
	}
	
}
