/*
 * Animates a walking totem part as a body that keeps away from the player and four legs that step
 * after it, rebuilding the leg mesh on every draw. setPositionOnGround creates five SimpleTarget
 * trackers: slot 0 for the body and slots 1 to 4 for the legs. It must therefore run before draw
 * uses them. Each draw moves the body tracker, then moves each leg tracker relative to the new
 * body x, then rebuilds triangles from the leg positions. Once all four legs stand in water, the
 * body stops following and sinks toward the ground, and a task card is added one time.
 */
package com.pelmera.totems;

import android.content.Context;

import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.Coords;
import com.pelmera.tools.ErrorOutput;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.MediaManager;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.Tools;

import javax.microedition.khronos.opengles.GL10;

public class TotemPartWalking extends TotemPart
{

	private			LandscapesManager			m_pLandscapesManager			=	null;
	private			PlayerVehicle				m_pPlayerVehicle				=	null;
	/**
	 * Slot 0 tracks the body x, slots 1 and 2 the legs on the positive-x side, and slots 3 and 4
	 * those on the negative-x side; all stay null until setPositionOnGround fills them.
	 */
	private			SimpleTarget[]				m_Targets						=	new SimpleTarget[5];
	/**
	 * Latches after the first frame with every leg in water, so the drowning task card is added
	 * only once.
	 */
	private			boolean						m_JustNowFullyInWater			=	false;
	private			AchievmentsManager			m_pAchievmentsManager			=	null;
	
	
	
	
	
	
	// **************************************************************
		// ctor
		// **************************************************************

	TotemPartWalking( LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, Context context, MediaManager pMediaManager, LandscapesManager pLandscapesManager, int landscape_layer_id_zero_based, PlayerVehicle pPlayerVehicle, String sha_filename__empty_for_random, AchievmentsManager pAchievmentsManager ) throws Exception
		{
		super( DEBUGLOG_to_use, phoneAbilities, context, pMediaManager, pLandscapesManager, landscape_layer_id_zero_based, sha_filename__empty_for_random );
		
		m_pLandscapesManager	=	pLandscapesManager;
		m_pPlayerVehicle		=	pPlayerVehicle;
		m_pAchievmentsManager	=	pAchievmentsManager;
		
		SetupDynamicMesh_Initialy( DEBUGLOG_to_use, phoneAbilities, 16, false );
		}

	
	
	
	
	// **************************************************************
		// position
		// **************************************************************

	@Override
	public void setPositionOnGround( float pos_x, int landscape_layer_id, LandscapesManager pLandscapesManager ) throws Exception
		{
		super.setPositionOnGround( pos_x, landscape_layer_id, pLandscapesManager );
		
		// Body tracker eases 1% per frame and flees whenever the player comes nearer than 100
		// units, to a spot 250 to 450 units away.
		m_Targets[0] =	new SimpleTarget( 0.01F, pos_x, 100.0F, 999999.9F, 250.0F, 450.0F );
		
		final float	FAR		=	80.0F;
		final float	NEAR	=	30.0F;
		
		// Right legs start 70 and 40 units ahead, inside the 30 to 80 band. A leg that comes
		// within 30 of the body is sent to body+80, and one farther than 80 is sent to body+30;
		// left legs mirror this with negative offsets. Calling this again, as collecting does,
		// resets every tracker to the new spot.
		m_Targets[1] =	new SimpleTarget( 0.2F, pos_x +  70.0F, NEAR, FAR,  NEAR,  FAR );
		m_Targets[2] =	new SimpleTarget( 0.2F, pos_x +  40.0F, NEAR, FAR,  NEAR,  FAR  );
		m_Targets[3] =	new SimpleTarget( 0.2F, pos_x -  70.0F, NEAR, FAR, -NEAR, -FAR  );
		m_Targets[4] =	new SimpleTarget( 0.2F, pos_x -  40.0F, NEAR, FAR, -NEAR, -FAR	);
		}
		
	
	
	
	
	
	// **************************************************************
	// dynamic mesh
	// **************************************************************

	private void createDynamicMesh_WalkingAnimation() throws Exception
	{
	// The mesh is cleared and refilled from scratch each frame. Each of legs 1 to 4 adds four
	// triangles, or none when in water, so a rebuild holds at most 16; every leg starts at the
	// body origin.
	m_DynamicMesh.resetMesh_ForNextDynamicUpdate();
	
	addLegTriangles( 1,   0.0F,   0.0F );
	addLegTriangles( 2,   0.0F,   0.0F );
	addLegTriangles( 3,   0.0F,   0.0F );
	addLegTriangles( 4,   0.0F,   0.0F );

	m_DynamicMesh.convertMesh_AfterDynamicUpdate();
	}

	
	
	
	
	// **************************************************************
	// mesh feet legs
	// **************************************************************

private void addLegTriangles( int target_index, float leg_start_x, float leg_start_y ) throws Exception
	{
	// The flag is refreshed below, after this check, so a leg is still drawn on the frame it first
	// enters water and disappears from the next frame on.
	if( m_Targets[target_index].m_InWater ) return;
	
	ColorFloats	color	=	new ColorFloats( 0.0F, 0.0F, 0.0F, 1.0F );
	float		leg_z	= 1.0F;

	float target_x_worldspace =	m_Targets[target_index].m_CurrentX;	
	// Positions are made relative to m_Pos so the mesh is built in the body's object space.
	float target_x =			-m_Pos.x +							target_x_worldspace;
	float target_ground_y =  	-m_Pos.y + 	m_pLandscapesManager.getGroundHeight( m_LandscapeLayerId, target_x_worldspace );
	
	// Any water found here counts, not just lava; a null result means dry ground.
	m_Targets[target_index].m_InWater = (m_pLandscapesManager.isInWater_Xonly( m_LandscapeLayerId, target_x_worldspace, 0.0F ) != null);
	
	// Step arc: sin(p·π) is 0 while the leg is planted (p=0 or 1) and 1 halfway through a step; at
	// p=0.2 it is about 0.59.
	float leg_sinus = (float)Math.sin( m_Targets[target_index].m_TargetReachedPercentage * Math.PI );
	
	
	// The knee sits at 60% of the horizontal way to the foot, 60 units from the ground line toward
	// negative y plus up to 20 more mid-step. With the hip edge 20 units tall and the knee edge 4,
	// these two triangles form the upper leg quad.
	Coords	outer_upper	=	new Coords( 0.6F*target_x,  target_ground_y - 60.0F - 20.0F*leg_sinus,	leg_z );
	Coords	inner_upper	=	new Coords( leg_start_x,	leg_start_y - 20.0F,						leg_z );
	Coords	inner_lower	=	new Coords( leg_start_x,	leg_start_y - 0.0F,							leg_z );
	m_DynamicMesh.addTriangleFace_colored(		outer_upper,	color,		inner_upper,	color,		inner_lower,	color );
	Coords	outer_lower	=	new Coords( 0.6F*target_x,	target_ground_y - 60.0F - 20.0F*leg_sinus + 4.0F,	leg_z );
	m_DynamicMesh.addTriangleFace_colored(		outer_upper,	color,		inner_lower,	color,		outer_lower,	color );

	// The foot moves up to 50 units off its ground point during a step; the last two triangles
	// join the 4-unit knee edge to a 10-unit foot edge at the target x.
	target_ground_y	-=	50.0F*leg_sinus;
	Coords	ground_u	=	new Coords( target_x,	target_ground_y - 5.0F,	leg_z );
	Coords	ground_l	=	new Coords( target_x,	target_ground_y + 5.0F,	leg_z );
	m_DynamicMesh.addTriangleFace_colored(		outer_upper,	color,		outer_lower,	color,		ground_u,		color );
	m_DynamicMesh.addTriangleFace_colored(		outer_lower,	color,		ground_u,		color,		ground_l,		color );
	}

	
	
	
	
	
	// **************************************************************
	// outline drawing
	// **************************************************************
	
	@Override
	public void draw(
			GL10		gl,
			Coords		camera,
			ColorFloats	landscape_color,
			float		frame_duration_seconds	)
		throws Exception
		{
		super.draw( gl, camera, landscape_color, frame_duration_seconds );
		
		// The base part is still drawn once found; only walking, sinking and the leg mesh stop.
		if( m_HasBeenFound ) return;
		
		try
			{
			float player_x = m_pPlayerVehicle.getPosition().x;
			
			// True only if legs 1 to 4 are all in water; one dry leg makes it false, and it cannot
			// become true again inside the loop.
			boolean all_legs_gone = m_Targets[1].m_InWater;
			for( int i = 2; i < 5; i++ )
				if( all_legs_gone && m_Targets[i].m_InWater )
					all_legs_gone = true;
				else
					all_legs_gone = false;
			
			if( all_legs_gone == false )
				{
				// The body flees only while the player is on this landscape layer. Its height
				// still follows the ground every frame, 30 units off with a bob of ±8 that repeats
				// every 20π units of x.
				if( m_pPlayerVehicle.getCurrentLandscapeLayerId() == m_LandscapeLayerId )
					m_Pos.x = m_Targets[0].updateTarget_WhenBody( player_x );
				m_Pos.y = m_pLandscapesManager.getGroundHeight( m_LandscapeLayerId, m_Pos.x ) - 30.0F - 8.0F*((float)Math.sin( m_Pos.x/10.0F ));
				}
			else
				{
				
				// With every leg in water, x stays fixed and y eases 5% per frame toward the
				// ground height, e.g. from 400 toward 500 it reaches 405 after one frame.
				m_Pos.y = 0.95F*m_Pos.y + 0.05F*m_pLandscapesManager.getGroundHeight( m_LandscapeLayerId, m_Pos.x );
				
				if( m_JustNowFullyInWater == false )
					{
					m_JustNowFullyInWater = true;
					m_pAchievmentsManager.addTaskCard( "DROWNSPIDER" );
					}
				}
			
			// Legs update after the body so they step relative to its new x, both while walking
			// and while sinking.
			m_Targets[1].updateTarget_WhenLeg( m_Pos.x );
			m_Targets[2].updateTarget_WhenLeg( m_Pos.x );
			m_Targets[3].updateTarget_WhenLeg( m_Pos.x );
			m_Targets[4].updateTarget_WhenLeg( m_Pos.x );
			
			createDynamicMesh_WalkingAnimation();
			}
		catch( Exception e )
			{
			// Errors are logged and not rethrown, so a failed frame does not break the caller's
			// draw loop.
			new ErrorOutput( "FlyingTotemPart", "Exception", e );
			}
		}


	
	
	
	
	
	
	
	
	/**
	 * Tracks one x coordinate that eases toward a goal x and reports how far the current step has
	 * progressed, which drives the leg arc.
	 */
	class SimpleTarget
		{
		
		float	m_Speed					=	+0.05F;
		float	m_TargetX				=	0.0F;
		float	m_CurrentX				=	0.0F;
		float	m_TargetReachedPercentage	=	1.0F;
		
		private float	m_LastX				=	0.0F;
		private float	m_DistanceMin		=	100.0F;
		private float	m_DistanceMax		=	99999.9F;
		private float	m_DistanceTargetMin	=	250.0F;
		private float	m_DistanceTargetMax	=	450.0F;
		
		private boolean	m_InWater			=	false;

		
		
		SimpleTarget( float speed, float initial_current_x, float min_distance, float max_distance, float dist_random_min, float dist_random_max )
			{
			m_Speed				=	speed;
			m_CurrentX			=	initial_current_x;
			m_TargetX			=	initial_current_x;
			m_DistanceMin		=	min_distance;
			m_DistanceMax		=	max_distance;
			m_DistanceTargetMin	=	dist_random_min;
			m_DistanceTargetMax	=	dist_random_max;
			}
		
		
		
		
		private float innerUpdate()
			{
			// Within 6 units the step counts as done: its start moves to the current x and
			// progress is set to 1, so the next step is measured from here.
			if( Math.abs( m_TargetX - m_CurrentX ) > 6.0F )
				{
				m_CurrentX =			(1.0F-m_Speed) * m_CurrentX  +	m_Speed * m_TargetX;
				// Progress is the share of the way covered since the step began. Example: last 0,
				// target 80, speed 0.2 gives current 16 and progress 0.2, then 28.8 and 0.36.
				m_TargetReachedPercentage = Math.abs(m_CurrentX-m_LastX)/Math.abs(m_TargetX-m_LastX);
				}
			else
				{
				m_LastX	=	m_CurrentX;
				m_TargetReachedPercentage = 1.0F;
				}
		
			// Wrapped with 6188, keeping the fraction, so steps below one unit still add up.
			m_CurrentX			=	Tools.array_modulo_float( m_CurrentX, Landscape.LANDSCAPE_WIDTH_SCREENSPACE );
			
			return m_CurrentX;
			}

		
		
		float updateTarget_WhenBody( float x_to_avoid )
			{
			float	distance_x		=	m_CurrentX - x_to_avoid;
			
			// A new goal is drawn on the side the tracker is already on. Example: body 500, player
			// 450, range 250 to 450 gives a goal between 700 and 900.
			if( Math.abs(distance_x) < m_DistanceMin )
				{
				float target_distance	=	Tools.random( m_DistanceTargetMin, m_DistanceTargetMax );
				
				if( distance_x < 0.0F )
					m_TargetX =	x_to_avoid - target_distance;
				else
					m_TargetX =	x_to_avoid + target_distance;
				
				final LandscapeWater water = m_pLandscapesManager.isInWater_Xonly( m_LandscapeLayerId, m_TargetX, 0.0F );
				// A goal in lava is replaced by the current x, so the body stays put and draws a
				// new goal next frame if the player is still close.
				if( water != null && water.isLava() )
					m_TargetX	=	m_CurrentX;
				}
			
			return innerUpdate();
			}
		
		
		
		float updateTarget_WhenLeg( float x_to_avoid )
			{
			float	distance_x		=	m_CurrentX - x_to_avoid;
			
			// Legs keep to a band around the body. Example: a left leg (offsets -30 and -80) at
			// body-40, after the body moves 45 to the right, is at distance -85, so its goal
			// becomes body-30.
			if( Math.abs(distance_x) < m_DistanceMin )
				{
				m_TargetX =	x_to_avoid + m_DistanceTargetMax;
				}
			else if( Math.abs(distance_x) > m_DistanceMax )
				{
				m_TargetX =	x_to_avoid + m_DistanceTargetMin;
				}
			
			return innerUpdate();
			}
		
		
		
		
		}

	}
