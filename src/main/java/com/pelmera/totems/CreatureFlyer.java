/*
 * Simulates a small flying creature: a disc body with two flapping wings that hovers at a chosen
 * height above the ground. It either wanders, follows the player, or flies to a flying totem part
 * and stops that part flying once close. Each draw runs update, which sets the horizontal target
 * and hover height and eases the position toward them. Only while on screen does it also advance
 * the flap phase, bob the body and rebuild the wing mesh. setTotemTarget selects or toggles the
 * totem target.
 */
package com.pelmera.totems;

import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.Coords;
import com.pelmera.tools.ErrorOutput;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.Tools;

import javax.microedition.khronos.opengles.GL10;

/**
 * Living creature that flies around
 *
 */
public class CreatureFlyer extends CreatureAnimated
{
	//constants
	protected final static float OBJECT_SIZE = 10.0f;
	
	//others
	protected LogOutput		m_DebugLog = null;
	protected PhoneAbilities	m_PhoneAbilities = null;
	
	/**
	 * Points per wing; with 2, each wing is one segment of two triangles.
	 */
	final int		nbBONES = 2;
	float wingsSize = OBJECT_SIZE * 6;
	/**
	 * Wing swing amplitude; also scales the ±1.2 body bob in draw.
	 */
	float m_FlappingLength = 4.0f;
	
	private float	m_WingFlapAnimation = 0.0f;
	
	protected float m_TargetDistance = 0.0f;
	
	
	protected TotemPart m_CurrentTargetTotem = null;
	/**
	 * Hover height above the ground; update eases m_Pos.y toward the ground height minus this
	 * value.
	 */
	protected float m_WalkTargetFlyHeight = 100.0f;
	
	//myanim
	protected float	m_NoseWalkAnimation =		0.0f;
	
	

	
	CreatureFlyer(	LogOutput DEBUGLOG_to_use,
					PhoneAbilities phoneAbilities,
					int landscape_layer, LandscapesManager	pLandscapesManager) throws Exception
	{
		super(DEBUGLOG_to_use,phoneAbilities,true,landscape_layer, pLandscapesManager);
		
		m_DebugLog =		DEBUGLOG_to_use;
		m_PhoneAbilities =	phoneAbilities;
		
		m_Pos.x=3094.0f;
		m_Pos.y=m_pLandscapesManager.getGroundHeight(landscape_layer,m_Pos.x);
		
		
		//SETUP DYNAMIC MESH
		SetupDynamicMesh_Initialy(DEBUGLOG_to_use, phoneAbilities, nbBONES * 2 * 2, false);
		// Set after the base constructor so it replaces the inherited speed.
		m_MaxWalkingSpeed = 7.0f;
	}
	
	@Override
	protected void designStaticMesh() throws Exception
	{	
		//init static mesh
		final int stomach_quads = 14 * 2;
		// 28 segments with inner radius 0 make a filled disc of radius OBJECT_SIZE: 56 triangles.
		m_StaticMesh.setupArraysTriangleFaces(stomach_quads * 2);
		
		final float z_depth = 0.0f;
		final Coords ring_center = new Coords(0.0f,0.0f, z_depth);
		
		final ColorFloats body_color = new ColorFloats(0.0f,0.0f,0.0f);//black animal
		
		//MAIN BODY
		m_StaticMesh.addTriangledRing_colored(stomach_quads, ring_center, ring_center,
												0, OBJECT_SIZE,
												0.0f, 360.0f,
												body_color,
												body_color);
			
	}
	
	
	private void createDynamicMesh_WingFlapAnimation(final float flap_animation_time) throws Exception
	{
		m_DynamicMesh.resetMesh_ForNextDynamicUpdate();
		
		//colors of wings
		final ColorFloats color = new ColorFloats(0.0f,0.0f,0.0f,1.0f);//black wings
		final float wing_z = 1.0f;
		
		Coords[] upper = new Coords[nbBONES];
	Coords[] lower = new Coords[nbBONES];
		
		for (int i = 0;i < nbBONES;i++)
		{
			// For nbBONES 2: point 0 at x 0 swings with amplitude 2 in opposite phase to point 1
			// at x -30, which swings with amplitude 4. Both are measured from the static mesh's
			// minimum y.
			upper[i] =	new	Coords(	-wingsSize * i / (nbBONES),
										(m_FlappingLength / (nbBONES - i)) * (float)Math.sin(flap_animation_time - Math.PI * 2 * (i - 1) / (nbBONES)) + m_StaticMesh.getBoundingBox().min.y,
										wing_z);
			
		// The lower edge hangs ((nbBONES-i)-1)/nbBONES of the body height below: half the height
		// at the root and zero at the tip, so the wing narrows to a point.
		lower[i] =	new	Coords(upper[i].x,
								upper[i].y + ((nbBONES - i) - 1) / (float)(nbBONES) * (m_StaticMesh.getBoundingBox().max.y - m_StaticMesh.getBoundingBox().min.y),
								wing_z);
		}
		//draw first wing
		for (int i = 0;i < nbBONES - 1;i++)
		{
			// Two triangles fill the quad between point i and point i+1.
			m_DynamicMesh.addTriangleFace_colored( upper[i],color,lower[i + 1],color,lower[i],color);
			m_DynamicMesh.addTriangleFace_colored( upper[i],color,lower[i + 1],color,upper[i + 1],color);
		}
		//mirror for the second wing
		for (int i = 0;i < nbBONES;i++)
		{
			// Negating x mirrors the points across the body's center for the other wing.
			upper[i].x *= -1.0f;
			lower[i].x *= -1.0f;
		}
		for (int i = 0;i < nbBONES - 1;i++)
		{
			m_DynamicMesh.addTriangleFace_colored( upper[i],color,lower[i + 1],color,lower[i],color);
			m_DynamicMesh.addTriangleFace_colored( upper[i],color,lower[i + 1],color,upper[i + 1], color);
		}
		
		
		m_DynamicMesh.convertMesh_AfterDynamicUpdate();
	}
	
	
	@Override
	public void draw(GL10 gl,final Coords camera,final ColorFloats landscape_color, final float frame_duration_seconds) throws Exception
	{
		super.draw(gl,camera,landscape_color,frame_duration_seconds);
		
		try{
			//do logic
			update();
			//
			if (m_CurrentlyOnScreen)
			{
				m_WingFlapAnimation += 0.8f;
				
				//bob up and down with the wing flaps
				m_Pos.y += (float)Math.sin(m_WingFlapAnimation+0.9f) * m_FlappingLength *0.3f;
				
				createDynamicMesh_WingFlapAnimation(m_WingFlapAnimation);
			}
		}
		catch(Exception e){new ErrorOutput("CreatureFlying","Exception",e);}
	}
	
	protected void update() throws Exception
	{
		if (m_CurrentTargetTotem != null)
		{
			//fly to totem
			m_WalkTargetX = m_CurrentTargetTotem.getPosition().x;
			
			// The hover height becomes the totem's height above the ground at its x, so the
			// creature aims at the totem itself.
			m_WalkTargetFlyHeight = (m_pLandscapesManager.getGroundHeight(m_LandscapeLayerId,m_WalkTargetX) - m_CurrentTargetTotem.getPosition().y);
			
			
			float distance_x = Math.abs(calculateDistance_WrapAround(m_Pos.x,m_WalkTargetX));
			float distance_y = Math.abs(m_Pos.y - m_CurrentTargetTotem.getPosition().y);
			
			// Once the combined x and y gap drops under 20, a flying totem part has its flight
			// disabled, and only if it is still enabled.
			if (Math.abs((distance_x + distance_y)) < 20.0f)
			{
				if (m_CurrentTargetTotem instanceof TotemPartFlying)
				{
					TotemPartFlying flying_part = (TotemPartFlying)m_CurrentTargetTotem;
					if (flying_part.isFlyingDisabled() == false)
					{
						flying_part.disableFlying();
					}
				}
			}	
			
			// Totems that have been found or are on a pole are dropped as targets.
			if (m_CurrentTargetTotem.m_HasBeenFound || m_CurrentTargetTotem.m_IsOnPole)
			{
				m_CurrentTargetTotem = null;
			}
		}
		else if (m_FollowingPlayer)
		{
			// While following the player only the height is re-picked here; m_WalkTargetX is not
			// changed in this branch.
			if (Math.abs(m_TargetDistance) < 40.0f)
			{
				m_WalkTargetFlyHeight = Tools.random(50.0f, 100.0f);
			}
			
		}
		else if (Math.abs(m_TargetDistance) < 40.0f)
		{
			float offset = Tools.random(-300.0f,300.0f);
			m_WalkTargetX = m_Pos.x + offset;
			m_WalkTargetFlyHeight = Tools.random(10.0f, 200.0f);
		}
		
		//fly to target (do actual walking and wrap around)
		m_TargetDistance = calculateDistance_WrapAround(m_Pos.x,m_WalkTargetX);
		// Full speed beyond 150 units and linear below: 75 units away moves 3.5 per frame at speed
		// 7.
		float distance_speed_factor = Tools.clamp(m_TargetDistance/150.0f,-1.0f,1.0f);
		
		float ground_height = m_pLandscapesManager.getGroundHeight(m_LandscapeLayerId, m_Pos.x);
		// Closes 5% of the remaining gap per frame toward the hover y, so the height settles
		// gradually and absorbs the bob from draw.
		m_Pos.y = m_Pos.y * 0.95f + 0.05f * (ground_height - m_WalkTargetFlyHeight);
		
		m_Pos.x += m_MaxWalkingSpeed * distance_speed_factor;
		m_Pos.x = Tools.array_modulo_float(m_Pos.x,Landscape.LANDSCAPE_WIDTH_SCREENSPACE);
	}
	
	//SHOULD BE PUBLIC INTERFACE
	void setTotemTarget(TotemPart totem)
	{
		// Only flying parts are accepted; selecting the current target again clears it, and parts
		// already on a pole are ignored.
		if (totem instanceof TotemPartFlying)
		{
			if (totem == m_CurrentTargetTotem)
			{
				m_CurrentTargetTotem = null;
			}
			else if (totem.m_IsOnPole==false)
			{
				m_CurrentTargetTotem = totem;
			}
		}
	}
}
