/*
 * Draws a floating idol as a set of textured quads that it appends to a shared dynamic GuiMesh, so
 * it has no mesh of its own. The constructor picks a random level and random texture cells for the
 * satellites, wings and center ring. doDraw then adds four center quads and four wing panels, plus
 * a ring of orbiting satellites on the front layer only, and all of them bob on one sine of game
 * time. After each draw, the particle emitter stored by setCoreEmitter is moved so it follows that
 * bob.
 */
package com.pelmera.totems;

import com.pelmera.tools.BoundingBox;
import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.GuiMesh;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.Tools;
import com.pelmera.tools.UvCoords;

import javax.microedition.khronos.opengles.GL10;

//-*********************************************************************************************
public class Idol extends WorldObject
{
	
	/**
	 * Base half extent in world units before depth scaling; doDraw adds 10 per level, and
	 * IdolsManager also passes it to Effects.start_idol_attracted.
	 */
	public final float IDOL_HALF_SIZE = 70;
	/**
	 * A ring cell is 32 texels of a 256-texel texture, which is 0.125 in UV.
	 */
	private static final float RINGSIZE = 32.0f/256.0f;
	/**
	 * 31/32 of a cell; combined with the 1/256 start offset, each ring quad samples texels 1 to 32
	 * of its cell.
	 */
	private static final float REDUCED_RINGSIZE = RINGSIZE * 31.0f/32.0f;
	/**
	 * A satellite cell is 16 texels, or 0.0625 in UV.
	 */
	private static final float SATSIZE = 16.0f/256.0f;
	
	/**
	 * Owned by the manager, which resets and draws it; this object only appends quads.
	 */
	private GuiMesh m_pDynamicGuiMesh = null;
	
	/**
	 * Reused on every call so no box is allocated per query.
	 */
	private BoundingBox m_BoundingBox = new BoundingBox();
	
	private UvCoords m_SatCoords = null;
	private UvCoords m_WingCoords = null;
	private UvCoords m_RingCoords = null;
	
	/**
	 * Scales the size, ring column, wing panel size and satellite count.
	 */
	private int IDOL_LEVEL = 0;//which level and colour is idol
	
	/**
	 * Stays -1 until setCoreEmitter is called; doDraw passes it to SetEffectPosition every frame
	 * either way.
	 */
	private int m_CoreEmitterId = -1;//if we have a core particle emitter with this id active, we will update its position to be always at exactly this position/location
	
	//-**********************************************************************************************
	Idol(
		LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, 
		int landscape_layer_id_zero_based, GuiMesh dynamic_mesh
		)
	{
		super(DEBUGLOG_to_use, phoneAbilities, false, landscape_layer_id_zero_based, 1.0f);
		
		m_pDynamicGuiMesh = dynamic_mesh;
		
		IDOL_LEVEL = Tools.randomInt(0, 2);
		
		int SatImage = Tools.randomInt(0, 9);
		// Satellites sit in a 4-column grid starting at (0.75, 0.75); for example, SatImage 6
		// gives column 2 and row 1, so u=0.875 and v=0.8125.
		m_SatCoords = new UvCoords(0.75f + (SatImage%4)*SATSIZE, 0.75f + (SatImage/4)*SATSIZE);
		
		int WingImage = Tools.randomInt(0, 9);
		// Wings sit in a 5-column grid with cells 0.1 wide and 0.25 tall starting at u=0.5; for
		// example, WingImage 7 gives (0.7, 0.25).
		m_WingCoords = new UvCoords(0.5f + (WingImage%5)*0.1f, (WingImage/5)*0.25f);
		
		int RingImage = Tools.randomInt(0, 7);
		// RingImage selects the row, and the 1/256 offset insets the cell by one texel.
		m_RingCoords = new UvCoords( 0.00390625f, 0.00390625f + RingImage*RINGSIZE);
		// The level selects the column; for example, level 2 moves u to 0.00390625 + 0.25.
		m_RingCoords.u += IDOL_LEVEL * RINGSIZE; 
		
		updateBoundingBox();
	}
	
	//-**********************************************************************************************
	public void setCoreEmitter(int emitter_id)
	{
		m_CoreEmitterId = emitter_id;
	}
	
	//-**********************************************************************************************
	@Override
	public BoundingBox getBoundingBox_objectCoordinateSpace()
	{
		// A fixed ±100 box in x and y for every level; only x and y are written.
		m_BoundingBox.min.x = -100;
		m_BoundingBox.min.y = -100;
		m_BoundingBox.max.x = 100;
		m_BoundingBox.max.y = 100;
		
		return m_BoundingBox;
	}

	//-**********************************************************************************************
	@Override
	public void doDraw(
		GL10 gl,
		float depth_scale, float translate_x_wrapped, float translate_y, float translate_z,
		ColorFloats landscape_color
		) throws Exception
	{
		// Only used below to limit satellites to the front layer.
		int layer_order = LandscapesManager.getLandscapeOrderFromId(m_LandscapeLayerId);
		
		// Brightens the caller's color object in place, so every quad below picks up the touch
		// highlight.
		if(m_TouchVisualization > 0)
		{
			landscape_color.setByBrightness(m_TouchVisualization, 1.0f);
		}
		
		// Screen position is the wrapped world translation multiplied by the depth scale.
		float Xpos = translate_x_wrapped * depth_scale;
		float Ypos = translate_y * depth_scale;
		
		//idol size grows with its level
		float size = depth_scale * (IDOL_HALF_SIZE + 10 * IDOL_LEVEL);
		
		//compute up-down movement
		float sin = (float)Math.sin(TotemsMain.m_GameTimeSeconds * 0.5f);
		// The bob amplitude is 10% of size, and sin(t*0.5) repeats every 4π ≈ 12.6 s; for example,
		// size 70 moves ±7.
		float speed = 0.1f;
		float idol_move = size * sin * speed;
						
		//idol center
		m_pDynamicGuiMesh.addQuad(
			Xpos-size, Ypos-size+idol_move, translate_z,
			Xpos, Ypos+idol_move,
			m_RingCoords.u, m_RingCoords.v,
			m_RingCoords.u+REDUCED_RINGSIZE, m_RingCoords.v+REDUCED_RINGSIZE);
		// Each quad is colored right after it is added, because the manager disabled automatic
		// colors.
		m_pDynamicGuiMesh.addColorForLastQuad(landscape_color);
		// The four quads share the center point as one corner and use the same UV cell, each
		// reaching to a different outer corner, so the cell fills all four quadrants.
		m_pDynamicGuiMesh.addQuad(
			Xpos+size, Ypos-size+idol_move, translate_z,
			Xpos, Ypos+idol_move,
			m_RingCoords.u, m_RingCoords.v,
			m_RingCoords.u+REDUCED_RINGSIZE, m_RingCoords.v+REDUCED_RINGSIZE);
		m_pDynamicGuiMesh.addColorForLastQuad(landscape_color);
		m_pDynamicGuiMesh.addQuad(
			Xpos-size, Ypos+size+idol_move, translate_z,
			Xpos, Ypos+idol_move,
			m_RingCoords.u, m_RingCoords.v,
			m_RingCoords.u+REDUCED_RINGSIZE, m_RingCoords.v+REDUCED_RINGSIZE);
		m_pDynamicGuiMesh.addColorForLastQuad(landscape_color);
		m_pDynamicGuiMesh.addQuad(
			Xpos+size, Ypos+size+idol_move, translate_z,
			Xpos, Ypos+idol_move,
			m_RingCoords.u, m_RingCoords.v,
			m_RingCoords.u+REDUCED_RINGSIZE, m_RingCoords.v+REDUCED_RINGSIZE);
		m_pDynamicGuiMesh.addColorForLastQuad(landscape_color);
			
		//idol side wings
		float wings_x = (0.51f + 0.08f * sin) * size;
		// A negative y offset places the side panels below the center.
		float wings_y = -0.55f * size/*panels fall down a bit*/;
		
		//draw two wings
		float WingPanelSize = 0.54f * size + 0.13f * IDOL_LEVEL;
		// The panels are 2.5 times as long as they are wide; for example, size 70 at level 0 gives
		// 37.8 by 94.5.
		float WingPanelSize05 = 2.5f * WingPanelSize;
		
		// The rotated UV variant runs the wing texture along x; this panel extends left from
		// Xpos-wings_x.
		m_pDynamicGuiMesh.addQuad_uvUsedRotatedToRight(
				Xpos-wings_x -WingPanelSize05, Ypos+wings_y +WingPanelSize, translate_z,
				Xpos-wings_x, Ypos+wings_y,
				m_WingCoords.u, m_WingCoords.v,
				m_WingCoords.u+0.1f, m_WingCoords.v+0.25f);
		m_pDynamicGuiMesh.addColorForLastQuad(landscape_color);
		// Mirror of the left panel, extending right from Xpos+wings_x.
		m_pDynamicGuiMesh.addQuad_uvUsedRotatedToRight(
				Xpos+wings_x +WingPanelSize05, Ypos+wings_y +WingPanelSize, translate_z,
				Xpos+wings_x, Ypos+wings_y,
				m_WingCoords.u, m_WingCoords.v,
				m_WingCoords.u+0.1f, m_WingCoords.v+0.25f);
		m_pDynamicGuiMesh.addColorForLastQuad(landscape_color);
		
		//idol top & bottom wings
		wings_x = 0.075f /*wings start close to the center */* size;
		// Both of these panels start at +wings_y and extend further in +y, mirrored in x by
		// ±WingPanelSize.
		wings_y = (0.56f + 0.06f * sin) * size;
		
		WingPanelSize = 0.45f * size + 0.09f * IDOL_LEVEL;
		WingPanelSize05 = 2.5f * WingPanelSize;
		
		m_pDynamicGuiMesh.addQuad(
				Xpos+wings_x, Ypos+wings_y, translate_z,
				Xpos+wings_x -WingPanelSize, Ypos+wings_y +WingPanelSize05,
				m_WingCoords.u, m_WingCoords.v,
				m_WingCoords.u+0.1f, m_WingCoords.v+0.25f);
		m_pDynamicGuiMesh.addColorForLastQuad(landscape_color);
		m_pDynamicGuiMesh.addQuad(
				Xpos-wings_x, Ypos+wings_y, translate_z,
				Xpos-wings_x +WingPanelSize, Ypos+wings_y +WingPanelSize05,
				m_WingCoords.u, m_WingCoords.v,
				m_WingCoords.u+0.1f, m_WingCoords.v+0.25f);
		m_pDynamicGuiMesh.addColorForLastQuad(landscape_color);
		
		//--------------------------------------------------------------------------------------------------
		//only the front layer (order 0) shows satellites
		if(layer_order == 0)
		{
			//satellites
			int numSats = 3 + (IDOL_LEVEL*2);
			
			// Evenly spaced orbit angles; for example, level 1 gives 5 satellites 72° apart.
			float sat_angle_step = 2.0f * (float)Math.PI / numSats;
			// The orbit radius lies just outside the ring's half size.
			final float sat_rot_dist = size * 1.175f;		
			float satellite_size = size * 0.2f;
					
			for(int c=0; c<numSats; c++)
			{
				// All satellites turn at 0.5 rad/s, the same rate as the bob, and each is offset
				// by its index.
				float SatPos = TotemsMain.m_GameTimeSeconds * 0.5f + c * sat_angle_step;
				// Using sin for x and cos for y puts satellite 0 on +y when the angle is zero.
				float SatX = sat_rot_dist * (float)Math.sin(SatPos);
				float SatY = sat_rot_dist * (float)Math.cos(SatPos);
				
				m_pDynamicGuiMesh.addQuad(
					Xpos+SatX-satellite_size, Ypos+SatY-satellite_size, translate_z,
					Xpos+SatX+satellite_size, Ypos+SatY+satellite_size,
					m_SatCoords.u, m_SatCoords.v, m_SatCoords.u+SATSIZE, m_SatCoords.v+SATSIZE
				);
				
				m_pDynamicGuiMesh.addColorForLastQuad(landscape_color);
			}//for(int c=0; c<numSats; c++)
		}//if(layer_order == 0)
		
		//--------------------------------------------------------------------------------------------------
		//keep the core particle effect on the moving idol
		Effects.m_pParticleManager.SetEffectPosition(m_CoreEmitterId, m_Pos.x, m_Pos.y + idol_move, m_LandscapeLayerId);
	}
}
