/*
 * Simulates a walking creature that carries water between lakes: a trunk of bone segments reaches
 * from its stomach down to the ground, it drinks from a chosen lake until full or the lake runs
 * dry, and it pours its water into a new lake at a chosen spot. Each draw runs update, which picks
 * a walk target from the drinking source, the spill position or a random wander point and then
 * steps along the landscape. It then rebuilds the trunk and water-level mesh from the state update
 * left behind. The two setTarget methods switch the creature between drinking and spilling.
 */
package com.pelmera.totems;

import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.Coords;
import com.pelmera.tools.ErrorOutput;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.MediaManager;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.Tools;

import javax.microedition.khronos.opengles.GL10;

/**
 * Living creature that tries to drink lakes
 *
 */
public class CreatureDrinker extends CreatureAnimated
{
	//object shape parameters
	protected Coords		m_StomachCenterInner; //center of water surface without water
	/**
	 * Radius of the hollow inside the stomach ring; also the half width of the water quad, whose
	 * height at full level spans twice this value.
	 */
	protected float			m_StomachRadiusInner; //water surface width without water
	protected float			m_StomachRadiusOuter; //inner stomach size
	/**
	 * Random scale in 0.5..1, picked once in designStaticMesh; both radii and the inner-center
	 * offset scale with it.
	 */
	protected float			m_StomachSize; //factor for stomach size
	
	//constants
	protected final static float OBJECT_SIZE =			50.0f;
	/**
	 * Units per frame; with the 1000-unit capacity one drink adds 0.0035 to the level, so an empty
	 * creature fills in about 286 frames.
	 */
	protected final static float WATER_DRINK_SPEED =	3.5f;
	protected final static float WATER_SPILL_SPEED =	4.0f;
	protected final static float LEG_HEIGHT =			OBJECT_SIZE * 1.0f;
	//moving values
	protected float			m_WaterLevel =		0.0f; //0...1
	protected float			m_WaterCapacity =	1000.0f; //in arbitrary value/units
	/**
	 * Horizontal offset of the trunk tip from m_Pos.x, recomputed each frame within ±30
	 * (0.6·OBJECT_SIZE); walk targets subtract it so the tip, not the body, ends up over the lake.
	 */
	protected float			m_NoseXOffset =		0.0f;
	protected float			m_NoseYOffset =		0.0f;
	
	//current target
	protected LandscapeWater	m_CurrentDrinkingSource =			null;
	/**
	 * Lake created on the first spill frame and poured into afterwards; cleared together with
	 * m_CurrentSpillingXpos once the stomach is empty.
	 */
	protected LandscapeWater	m_CurrentSpillingTarget =			null;
	/**
	 * World x of the spill spot; null means not spilling, and non-null is what routes update into
	 * the spill branch.
	 */
	protected Float					m_CurrentSpillingXpos =			null;
	
	//others
	protected LogOutput			m_DebugLog = null;
	protected PhoneAbilities	m_PhoneAbilities = null;
	protected MediaManager		m_pMediaManager = null;
	/**
	 * Signed wrap-around distance to m_WalkTargetX from the latest update; the arrival tests read
	 * it one frame late.
	 */
	protected float					m_TargetDistance =		0.0f;
	//animation values
	protected float			m_NoseWalkAnimation =		0.0f;
	
	/**
	 * Number of trunk segments; each adds two triangles to the dynamic mesh.
	 */
	protected 	int m_number_of_leg_bones	= 7;

	CreatureDrinker(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities,
					MediaManager	pMediaManager, int landscape_layer, LandscapesManager	pLandscapesManager) throws Exception
	{
		super(DEBUGLOG_to_use,phoneAbilities,true,landscape_layer, pLandscapesManager);
		
		m_DebugLog =		DEBUGLOG_to_use;
		m_PhoneAbilities =	phoneAbilities;
		m_pMediaManager =	pMediaManager;
		
		m_Pos.x=3094.0f;
		// Starts standing on the ground of its layer.
		m_Pos.y=m_pLandscapesManager.getGroundHeight(landscape_layer,m_Pos.x);
		
		//SETUP DYNAMIC MESH
		final	int nose_triangles = (m_number_of_leg_bones) * 2;
		final	int water_triangles = 5*2;
		// Reserves two triangles per trunk segment (14), ten for the water, plus one spare.
		SetupDynamicMesh_Initialy(DEBUGLOG_to_use, phoneAbilities, nose_triangles + water_triangles + 1, false);
	}
	
	@Override
	protected void designStaticMesh() throws Exception
	{	
		//stomach size
		m_StomachSize = Tools.random(0.5f, 1.0f);
		
		//init static mesh
		final int stomach_quads = 14 * 2;
		final int deko_triangles = 3;
		// 28 ring segments of two triangles each plus three extra triangles: 59 faces.
		m_StaticMesh.setupArraysTriangleFaces(stomach_quads * 2 + deko_triangles);
		
		//outercenter is the bottom center, without walking amplification animation
		m_StomachRadiusOuter = m_StomachSize * OBJECT_SIZE * 1.1f;
		// Example with m_StomachSize 1: outer radius 55, inner 35, outer center at y -105, inner
		// center moved by (-3, -5). Negative y points up here, so the ring sits LEG_HEIGHT plus
		// its radius above the origin.
		m_StomachRadiusInner = m_StomachSize * OBJECT_SIZE * 0.7f;
		
		final float z_depth = 0.0f;
		final Coords outer_ring_center = new Coords(0.0f, -LEG_HEIGHT - m_StomachRadiusOuter, z_depth);
		m_StomachCenterInner = new Coords(	outer_ring_center.x - 0.06f*m_StomachSize*OBJECT_SIZE,
											outer_ring_center.y - 0.1f*m_StomachSize*OBJECT_SIZE,
											outer_ring_center.z);
		
		final ColorFloats drinker_color = new ColorFloats(0.0f,0.0f,0.0f);//black animal
		
		//MAIN BODY
		m_StaticMesh.addTriangledRing_colored(stomach_quads, m_StomachCenterInner, outer_ring_center,
												m_StomachRadiusInner,m_StomachRadiusOuter,
												0.0f, 360.0f,
												drinker_color,
												drinker_color);
		
		//back feet
		Coords deco_A = new Coords(0.0f, -LEG_HEIGHT - m_StomachRadiusOuter - m_StomachRadiusInner - 3.0f, z_depth);
		Coords deco_B = new Coords(-OBJECT_SIZE,
									-LEG_HEIGHT - m_StomachRadiusOuter - m_StomachRadiusInner - OBJECT_SIZE,
									z_depth);
		Coords deco_C = new Coords(OBJECT_SIZE,
									-LEG_HEIGHT - m_StomachRadiusOuter - m_StomachRadiusInner - OBJECT_SIZE,
									z_depth);
		m_StaticMesh.addTriangleFace_colored( deco_A,drinker_color,
				deco_B,drinker_color,
				deco_C,drinker_color);
		//left foot
		deco_A = new Coords(-m_StomachRadiusOuter - 30.0f, -LEG_HEIGHT - m_StomachRadiusOuter - 10.0f, z_depth);
		deco_B = new Coords(-m_StomachRadiusOuter + 5.0f, -LEG_HEIGHT - m_StomachRadiusOuter - 5.0f, z_depth);
		deco_C = new Coords(-m_StomachRadiusOuter + 10.0f, -LEG_HEIGHT - m_StomachRadiusOuter + 10.0f, z_depth);
		m_StaticMesh.addTriangleFace_colored( deco_A,drinker_color,
				deco_B,drinker_color,
				deco_C,drinker_color);
		//right foot
		deco_A = new Coords(m_StomachRadiusOuter + 30.0f, -LEG_HEIGHT - m_StomachRadiusOuter - 10.0f, z_depth);
		deco_B = new Coords(m_StomachRadiusOuter - 5.0f, -LEG_HEIGHT - m_StomachRadiusOuter - 5.0f, z_depth);
		deco_C = new Coords(m_StomachRadiusOuter - 10.0f, -LEG_HEIGHT - m_StomachRadiusOuter + 10.0f, z_depth);
		m_StaticMesh.addTriangleFace_colored( deco_A,drinker_color,
				deco_B,drinker_color,
				deco_C,drinker_color);
	}
	
	
	private void createDynamicMesh_Animated(final float walk_animation_time) throws Exception
	{
		// Geometry is rebuilt from scratch every frame from m_NoseWalkAnimation, the stomach radii
		// and m_WaterLevel.
		m_DynamicMesh.resetMesh_ForNextDynamicUpdate();
		
		//color of nose
		final ColorFloats drinker_color = new ColorFloats(0.0f,0.0f,0.0f,1.0f);//black nose
		final float z_depth = 1.0f;
		// Difference of the two radii (0.4·m_StomachSize·OBJECT_SIZE, 20 at size 1), used as the
		// base trunk width.
		final float half_stomach_width = m_StomachRadiusOuter - m_StomachRadiusInner;
		
		//draw nose
		final Coords nose_att = new Coords(0.0f, -LEG_HEIGHT - half_stomach_width, z_depth);
		m_NoseXOffset = triangle_wave(m_NoseWalkAnimation) * OBJECT_SIZE * 0.6f;
		final float nose_pos = Tools.array_modulo_float(m_Pos.x + m_NoseXOffset, Landscape.LANDSCAPE_WIDTH_SCREENSPACE);
		// Tip height relative to the body: the ground height under the tip (looked up at the
		// wrapped world x) minus m_Pos.y. The tip is lifted only while the quarter-shifted wave is
		// below -0.4; min keeps that term at zero or below, up to 0.6·LEG_HEIGHT = 30 units up.
		m_NoseYOffset = m_pLandscapesManager.getGroundHeight(m_LandscapeLayerId,nose_pos) + Math.min(triangle_wave((float)(m_NoseWalkAnimation - Math.PI / 2.0)) + 0.4f, 0.0f) * LEG_HEIGHT - m_Pos.y;
		final Coords nose_end = new Coords(m_NoseXOffset, m_NoseYOffset, z_depth);
		
		final int nbBones = m_number_of_leg_bones;
		for (int i = 0;i < nbBones;i++)
		{
			// Width profile: at i = 0 the wave gives 1 (width twice half_stomach_width), it
			// reaches -1 near i = 4.7 (width 0) and returns to 0 at i = 7 (width
			// half_stomach_width).
			final float upper_w =	half_stomach_width + triangle_wave((float)(Math.PI * (i + 0) * 1.5 / nbBones + Math.PI / 2.0)) * half_stomach_width;
			final float lower_w =	half_stomach_width + triangle_wave((float)(Math.PI * (i + 1) * 1.5 / nbBones + Math.PI / 2.0)) * half_stomach_width;
			// Segment ends are linear interpolations from the attachment point to the tip,
			// i/nbBones of the way along.
			final float upper_x =	nose_att.x * (nbBones - (i + 0)) / nbBones + nose_end.x * (i + 0) / nbBones;
			final float lower_x =	nose_att.x * (nbBones - (i + 1)) / nbBones + nose_end.x * (i + 1) / nbBones;
			final float upper_y =	nose_att.y * (nbBones - (i + 0)) / nbBones + nose_end.y * (i + 0) / nbBones;
			final float lower_y =	nose_att.y * (nbBones - (i + 1)) / nbBones + nose_end.y * (i + 1) / nbBones;
			final Coords upper_l = new Coords(upper_x - upper_w, upper_y, nose_att.z);
			final Coords upper_r = new Coords(upper_x + upper_w, upper_y, nose_att.z);
			final Coords lower_l = new Coords(lower_x - lower_w, lower_y, nose_att.z);
			final Coords lower_r = new Coords(lower_x + lower_w, lower_y, nose_att.z);
			//draw body line in color of nose
			m_DynamicMesh.addTriangleFace_colored( upper_l,drinker_color,upper_r,drinker_color,lower_l,drinker_color);
			m_DynamicMesh.addTriangleFace_colored( lower_l,drinker_color,lower_r,drinker_color,upper_r,drinker_color);
		}
		
		//draw water
		final ColorFloats water_color =	new ColorFloats(0.0f, 0.25f + m_WaterLevel * 0.4f, 1.0f,1.0f);//water surface
		// Bottom of the inner circle; the surface rises toward negative y by the full inner
		// diameter at level 1.
		float water_ground = m_StomachCenterInner.y + m_StomachRadiusInner;
		float water_high = water_ground - m_StomachRadiusInner*2.0f * m_WaterLevel;
		
		m_DynamicMesh.addHeightfieldQuad(	m_StomachCenterInner.x - m_StomachRadiusInner,	//left
											m_StomachCenterInner.x + m_StomachRadiusInner,	//right
											water_high,										//y farleft
											water_high,										//y farright
											water_ground,									//y nearleft
											water_ground,									//y nearright
											z_depth);	
		m_DynamicMesh.addColorsForLastQuad(	water_color,water_color,water_color,water_color);
		
		m_DynamicMesh.convertMesh_AfterDynamicUpdate();
	}
	
	@Override
	public void draw(GL10 gl,final Coords camera,final ColorFloats landscape_color, final float frame_duration_seconds) throws Exception
	{
		super.draw(gl,camera,landscape_color,frame_duration_seconds);
		
		// Logic and mesh rebuild run after the base draw; any exception is reported through
		// ErrorOutput rather than thrown, so a failing update does not abort the caller's frame.
		try{
			//do logic
			update();	
			//
			createDynamicMesh_Animated(m_Pos.x);
		}
		catch(Exception e){new ErrorOutput("CreatureDrinker","Exception",e);}
	}
	
	/**
	 * Priority is drinking, then spilling, then wandering; each branch only changes the walk
	 * target or the water, and the walking step at the end runs in every case.
	 */
	protected void update() throws Exception
	{
		//dispatch by current origin
		if (m_CurrentDrinkingSource != null)
		{
			//are we full?
			if (m_WaterLevel < 1)
			{
				//approach water
				m_WalkTargetX = m_CurrentDrinkingSource.getPosition().x - m_NoseXOffset;
				// m_TargetDistance is still the value from the previous frame, because it is only
				// recomputed at the end of update(). It is signed, so its size is compared.
				if (Math.abs(m_TargetDistance) < 20.0f)
				{
					//drink
					final float amount = m_CurrentDrinkingSource.removeWaterByExternalSource(WATER_DRINK_SPEED);
					// The level grows by the amount the lake reports as removed, clamped to full
					// by changeWaterLevel.
					changeWaterLevel(amount);
					if (!m_CurrentDrinkingSource.isWaterRemaining())
					{
						//lake global empty now
						m_CurrentDrinkingSource = null;
						m_DebugLog.log(1, "drank until lake empty. following player:" + m_FollowingPlayer + " walktarget:" + m_WalkTargetX);
					}
				}
			}
			else
			{
				//we are full cant drink
				m_CurrentDrinkingSource = null;
			}
		}
		else if (m_CurrentSpillingXpos != null)
		{
			//spill water
			if (m_WaterLevel > 0)
			{
				//still have water
				if (m_CurrentSpillingTarget == null)
				{
					//create target
					m_CurrentSpillingTarget = m_pLandscapesManager.addWaterOrLava(m_DebugLog, m_PhoneAbilities,m_CurrentSpillingXpos, m_LandscapeLayerId, LandscapeWater.WATER);
					// The new lake's initial amount is charged to the stomach at once; clamping in
					// changeWaterLevel stops the level at 0 if the lake needs more than is
					// carried.
					final float amount = m_CurrentSpillingTarget.getInitialWaterAmount();
					changeWaterLevel(-amount);
				}
				else
				{
					//spill water
					m_WalkTargetX = m_CurrentSpillingTarget.getPosition().x - m_NoseXOffset;
					// Pours at the current tip position every frame, even while still walking
					// toward the lake.
					m_CurrentSpillingTarget.addWaterFromExternalSource(m_Pos.x + m_NoseXOffset,WATER_SPILL_SPEED);
					changeWaterLevel(-WATER_SPILL_SPEED);
				}
			}
			else
			{
				//no water to spill
				m_CurrentSpillingXpos = null;
				// Clearing both lets a later setTarget_Spill create a new lake.
				m_CurrentSpillingTarget = null;
			}
		}//end spilling
		else
		{
			if (!m_FollowingPlayer)
			{
				// Wander targets are only re-picked once the previous one is within 40; the range
				// -200..250 averages +25, so wandering drifts toward +x.
				if (Math.abs(m_TargetDistance) < 40.0f)
				{
					m_WalkTargetX=m_Pos.x+Tools.random(-200.0f,250.0f);
				}
			}
		}
		//do actual walking
		m_TargetDistance = calculateDistance_WrapAround(m_Pos.x,m_WalkTargetX);
		// Speed scales linearly with distance up to 200: 100 units away gives half of
		// m_MaxWalkingSpeed, and the sign sets the direction.
		float distance_to_walk = m_MaxWalkingSpeed * Tools.clamp(m_TargetDistance,-200.0f,200.0f)/200.0f;
		
		// The phase advances with the distance walked, so the trunk swings faster at speed and
		// stops swinging once the target is reached.
		m_NoseWalkAnimation += distance_to_walk * 0.1f;
		// The body moves only during the positive half of the shifted wave, at double rate, giving
		// a stride-and-pause gait that averages half of distance_to_walk per frame over a full
		// cycle.
		m_Pos.x +=	Math.max(triangle_wave((float)(m_NoseWalkAnimation - Math.PI / 2.0)), 0.0f) * 2.0f * distance_to_walk;
		m_Pos.x = Tools.array_modulo_float(m_Pos.x,Landscape.LANDSCAPE_WIDTH_SCREENSPACE);
		// Re-snaps to the ground after wrapping, so the height always matches the wrapped x.
		m_Pos.y=m_pLandscapesManager.getGroundHeight(m_LandscapeLayerId,m_Pos.x);
	}
	
	//FOR INTERNAL USE
	//change water level, 0...1
	protected void changeWaterLevel(final float amount)
	{
		// Example: one spill step of -4 with capacity 1000 lowers the level by 0.004; results
		// outside 0..1 are clamped.
		final float level_change = amount / m_WaterCapacity;
		m_WaterLevel += level_change;
		if (m_WaterLevel > 1.0f)
			m_WaterLevel = 1.0f;
		else if (m_WaterLevel < 0.0f)
			m_WaterLevel = 0;	
	}
	
	//SHOULD BE PUBLIC INTERFACE
	//spill target. returns success. acquires spill target
	public boolean setTarget_Spill()
	{
		//reset target
		this.m_CurrentDrinkingSource=null;
		// The spill spot is the current tip x; an existing m_CurrentSpillingTarget is kept, so
		// pouring continues into that lake. Always reports true.
		m_CurrentSpillingXpos=m_Pos.x + m_NoseXOffset;
		return true;
	}
	
	//SHOULD BE PUBLIC INTERFACE
	//try to drink target. returns success. acquires source lake when drinking
	public boolean setTarget_DrinkIfPossible(TouchResult target)
	{
		//set target. returns true when possible to drink
		boolean possible_to_drink=false;
		
		// Only water touches are accepted; other target types leave the state unchanged and return
		// false. A source set here wins over a spill in progress because update checks drinking
		// first.
		switch(target.type)
		{
		case PlayerVehicle.TARGET_WATER: //landscape water
			LandscapeWater water=m_pLandscapesManager.getWater(target.pos.x);
			if (water != null)
			{
				//drink it
				m_CurrentDrinkingSource=water;
				possible_to_drink=true;
			}
			break;
		default:
			break;
		}
		
		return possible_to_drink;
	}
	
	//triangle shaped wave with period 2*PI, ranging -1...1
	private float triangle_wave(float x)
	{
		// Shifts negative input up by whole periods so the modulo below works on non-negative
		// values.
		while (x < 0.0f)
		{
			x += Math.PI * 2;
		}
		
		// After the quarter-period shift and the fold, x lies in 0..π; the mapping gives 0 at
		// input 0, 1 at π/2, 0 at π and -1 at 3π/2, a sine-like triangle.
		x = (float)((x + Math.PI / 2) % (Math.PI * 2));
		if (x >= Math.PI)
			x = (float)(Math.PI * 2 - x);
		
		return (float)((x - Math.PI / 2) * (2.0 / Math.PI));
	}
	
}
