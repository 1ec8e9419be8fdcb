/*
 * Moves the player's marker along the landscape toward a touch target each frame and carries out
 * whatever that target triggers on arrival. When the target type is -1 or higher, the vehicle
 * glides toward the target and, for a non-negative type, jumps to that landscape layer. For any
 * other type, it follows simple gravity and bounce physics, walks toward the target x, and once
 * within 10 units acts on the target. It can pick up totem parts or puzzle pickups, collect gears,
 * talk to characters, or start and stop a creature following it. It carries at most one puzzle
 * object and leads at most one creature. setNeededManagers must run before update reaches those
 * managers.
 */
package com.pelmera.totems;

import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.Coords;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.MediaManager;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.Tools;
import com.pelmera.tools.Vector3D;

public class PlayerVehicle extends WorldObject
{
	/**
	 * Sets the mesh size and how far above the vehicle a carried object is held.
	 */
	final private static float PLAYER_VEHICLE_SIZE = 22.5f;
	
	/**
	 * These codes are all negative, so any target type of 0 or more is read in update as a
	 * teleporter's destination layer id.
	 */
	public static final int TARGET_TELEPORTER_INCORRECT = -1;
	public static final int TARGET_TOTEM_PART = -2;
	public static final int TARGET_PICKUP = -3;
	public static final int TARGET_CHARACTER = -4;
	public static final int TARGET_ANIMATED_CREATURE = -5;
	public static final int TARGET_TOTEMMAKER = -6;
	public static final int TARGET_EVIL = -7;
	public static final int TARGET_MACHINEGEAR = -8;
	public static final int TARGET_MUSICIAN = -9;
	public static final int TARGET_PHOTOGRAPHER = -10;
	public static final int TARGET_HISTORIAN = -11;
	public static final int TARGET_LAVA = -12;
	public static final int TARGET_WATER = -13;
	public static final int TARGET_WORLD = -14; // not set yet, touch does not affect movement yet (was clicked on sky for example)
	public static final int TARGET_NONE = -15; // does NOT mean sky, that's TARGET_WORLD!
	
	private float m_HeightAboveGround = 0.0f;
	private Vector3D m_Velocity = new Vector3D(0.0f, 0.0f, 0.0f);
	private float m_MaxSpeed = 10.0f;
	/**
	 * Cleared to TARGET_NONE once reached or acted on, which stops further steering toward it.
	 */
	private TouchResult m_Target = new TouchResult();
	private PuzzleObject m_CurrentPickupObject = null;
	/**
	 * update does its work only while this is 0, which is the default.
	 */
	private int transport;
	
	// managers
	private MediaManager m_pMediaManager = null;
	private LandscapesManager m_pLandscapesManager = null;
	private PuzzleManager m_pPuzzleManager = null;
	private TotemsManager m_pTotemsManager = null;
	private MachinesManager m_pMachinesManager = null;
	private WorldObjectsManager m_pWorldObjectsManager = null;
	private EclipseClock m_pEclipseClock = null;
	
	/**
	 * Position at the end of the previous update, used to step back out of lava.
	 */
	private Vector3D m_OldPos = new Vector3D(0.0f, 0.0f, 0.0f);
	private CreatureAnimated m_CreatureFollowing = null;
	/**
	 * Running count passed to each gear so it can report progress.
	 */
	private int m_MachinePartsCollected = 0;
	
	// Global things that need to be set
	private LogOutput DebugLogOutput = null;
	
	private AchievmentsManager m_pAchievmentsManager = null;  
	
	PlayerVehicle(
		LogOutput DEBUGLOG_to_use,
		PhoneAbilities phoneAbilities,
		MediaManager pMediaManager,
		LandscapesManager pLandscapesManager,
		AchievmentsManager pAchievmentsManager,
		EclipseClock pEclipseClock)
	{
		super(DEBUGLOG_to_use, phoneAbilities, true, 0, 1.0f);
		DebugLogOutput = DEBUGLOG_to_use;
		m_pMediaManager = pMediaManager;
		m_Pos.x = 3094.0f;
		m_pLandscapesManager = pLandscapesManager;
		m_pAchievmentsManager = pAchievmentsManager;
		m_pEclipseClock = pEclipseClock;
	}
	
	/**
	 * The puzzle, totems, machines and world managers stay null until this is called, and update
	 * dereferences them on arrival.
	 */
	void setNeededManagers(PuzzleManager pPuzzleManager, TotemsManager pTotemsManager, MachinesManager pMachinesManager, WorldObjectsManager pWorldObjectsManager)
	{
		m_pPuzzleManager = pPuzzleManager;
		m_pTotemsManager = pTotemsManager;
		m_pMachinesManager = pMachinesManager;
		m_pWorldObjectsManager = pWorldObjectsManager;
	}
	
	// create the objects coordinates and also indices
	@Override
	protected void designStaticMesh() throws Exception
	{
		// With size 22.5, the black triangle spans (-11.25,0), (0,-22.5) and (11.25,0). The white
		// inset one unit behind it spans x ±3.9375 and y -11.25 to -19.125.
		m_StaticMesh.setupArraysTriangleFaces(2);
		ColorFloats black = new ColorFloats(0.0f, 0.0f, 0.0f, 1.0f);
		float z_depth = 0.0f;
		Coords pos1 = new Coords(-PLAYER_VEHICLE_SIZE/2, +0.0f, z_depth);
		Coords pos2 = new Coords(0.0f, -PLAYER_VEHICLE_SIZE, z_depth);
		Coords pos3 = new Coords(+PLAYER_VEHICLE_SIZE/2, 0.0f, z_depth);
		m_StaticMesh.addTriangleFace_colored(pos1, black, pos2, black, pos3, black);
		ColorFloats white = new ColorFloats(1.0f, 1.0f, 1.0f, 1.0f);
		z_depth -= 1.0f;
		Coords pos11 = new Coords(-PLAYER_VEHICLE_SIZE/5.7142857f, -PLAYER_VEHICLE_SIZE/2, z_depth);
		Coords pos21 = new Coords(0.0f, -(PLAYER_VEHICLE_SIZE * 0.85f), z_depth);
		Coords pos31 = new Coords(+PLAYER_VEHICLE_SIZE/5.7142857f, -PLAYER_VEHICLE_SIZE/2, z_depth);
		m_StaticMesh.addTriangleFace_colored(pos11, white, pos21, white, pos31, white);
	}

	public float getHeightAboveGround() { return m_HeightAboveGround; }
	
	public void setTarget(TouchResult target)
	{
		// Stores the caller's object rather than a copy. A following flyer is sent to the tapped
		// totem part as well.
		m_Target = target;
		if ( m_Target.type == TARGET_TOTEM_PART &&
			 m_CreatureFollowing != null &&
			 m_CreatureFollowing instanceof CreatureFlyer &&
			 target.pObject instanceof TotemPart )
		{
			((CreatureFlyer)m_CreatureFollowing).setTotemTarget((TotemPart)(target.pObject)); 
		}
	}
	
	void updateTargetPos_IfCurrentTypeIsWorld(Vector3D newtargetpos)
	{
		// A drag only moves a free world target; an object target keeps its position.
		if ( m_Target.type == TARGET_WORLD )
			{ m_Target.pos = newtargetpos; }
	}

	public void update(float frame_duration_seconds) throws Exception
	{
		if ( transport == 0 )
		{
			float current_ground = m_pLandscapesManager.getGroundHeight_FloatingOnWater(m_LandscapeLayerId, m_Pos.x, 20.0f);
			
			// Covers TARGET_TELEPORTER_INCORRECT and every layer id, and moves the vehicle by
			// interpolation instead of by velocity.
			if ( m_Target.type >= TARGET_TELEPORTER_INCORRECT )
			{
				// y grows downward, so a value at or past the ground is clamped onto it.
				if ( m_Pos.y >= current_ground )
					{ m_Pos.y = current_ground; }
				interpolatePosTowards_WrapAround(m_Target.pos, 0.10f);
				m_Velocity.y = 0.0f; // propably should remove this variable
				m_HeightAboveGround = m_Pos.y - current_ground;
				// Arrival means being within 1 unit; both teleporter cases then clear the target.
				if ( m_Target.pos.getDistance(m_Pos) <= 1.0f )
				{
					if ( m_Target.type > TARGET_TELEPORTER_INCORRECT ) // that is, a landscape teleporter
					{
						// activate jump to next layer !!!
						advanceLayer(m_Target.type - m_LandscapeLayerId);
						float new_y_pos = m_pLandscapesManager.getGroundHeight(m_LandscapeLayerId, Tools.array_modulo_float(m_Pos.x, Landscape.LANDSCAPE_WIDTH_SCREENSPACE));
						// Keeps the current y if it is higher on screen than the new ground, so
						// the jump never lifts the vehicle.
						if ( m_Pos.y < new_y_pos )
							{ new_y_pos = m_Pos.y; } // don't move up
						Effects.player_teleport(m_Pos.x, new_y_pos, m_LandscapeLayerId);
						m_pAchievmentsManager.addTaskCard("TELEPORT");
						if ( m_CreatureFollowing != null )
						{
							m_CreatureFollowing.setLayer(m_LandscapeLayerId);
							m_CreatureFollowing.m_Pos.x = m_Pos.x + Tools.random(-50.0f, +50.0f); 
						}
					}
					m_Target.type = TARGET_NONE;
				}
			}
			else
			{
				if ( m_HeightAboveGround < 0.0f )
					{ m_HeightAboveGround = m_Pos.y - current_ground; }
				if ( m_Pos.y >= current_ground )			// is in or under the ground ?
				{
					m_Pos.y = current_ground;
					// Reverses the vertical speed and keeps only 0.5% of it, which is nearly a
					// full stop.
					m_Velocity.y = -m_Velocity.y * 0.005f;	// reverse speed and weaken
				}
				else										// is in the air ?
				{
					// This is added every frame, unscaled by frame time; only the later position
					// step uses the time.
					m_Velocity.y += 0.81749994f;
				}
				// apply ground rotation
				setOwnRotationFromLandscapeNormal(m_pLandscapesManager, true);
				// set new position
				if ( m_Target.type != TARGET_NONE )
				{
					float x_distance = calculateDistance_WrapAround(m_Pos.x, m_Target.pos.x);
					// Speed is proportional to the wrapped x distance and saturates at 200. A
					// distance of 50 gives 10*50/200 = 2.5.
					m_Velocity.x = m_MaxSpeed * Tools.clamp(x_distance, -200.0f, 200.0f) / 200.0f;
					// Tapping the carried object drops it wherever the vehicle is.
					if ( m_Target.pObject != null &&
						 m_Target.pObject == m_CurrentPickupObject )
					{
						// drop object
						dropCurrentObject();
						m_Target.type = TARGET_NONE;
					}
					else
					if ( Math.abs(x_distance) < 10.0f )
					{
						// This check and the gear check are separate ifs; the else-if chain starts
						// at TARGET_PICKUP.
						if ( m_Target.type == TARGET_TOTEM_PART )
						{
							// try to pickup totem parts
							TotemPart newCarryableObject = m_pTotemsManager.collectAndVanish_NearestTotemPart(m_Pos, m_LandscapeLayerId, m_pLandscapesManager, m_pMediaManager);
							// take the newly collected Totem Part as current carryable object if there is any
							if ( newCarryableObject != null )
								{ takeNewPuzzleObject(newCarryableObject); }
						}
						if ( m_Target.type == TARGET_MACHINEGEAR )
						{
							m_MachinePartsCollected++;
							DebugLogOutput.log(1, "picked up machine part (now total of " + m_MachinePartsCollected + " collected).");
							// Returns true once this count means every gear is collected, which
							// grants the task card.
							boolean all_collected = ((MachineGear)m_Target.pObject).doDisplayText(m_MachinePartsCollected);
							if ( all_collected )
								{ m_pAchievmentsManager.addTaskCard("ALLGEARS"); }
							m_pWorldObjectsManager.removeObject(m_Target.pObject, true);
						}
						if ( m_Target.type == TARGET_PICKUP )
						{
							// try to pickup or use pickups
							PuzzleObject newPO = m_pPuzzleManager.getNearestPickup_checkForMerge(m_Pos, m_LandscapeLayerId, m_CurrentPickupObject, m_pMediaManager);
							// take the newly collected object as current object if there is any
							if ( newPO != null )
								{ takeNewPuzzleObject(newPO); }
						}
						else if ( m_Target.type == TARGET_CHARACTER )
						{
							boolean object_was_used_here = m_pPuzzleManager.doCharacterInteraction(m_Pos, m_LandscapeLayerId, m_CurrentPickupObject, m_pMediaManager);
							if ( object_was_used_here )
								{ dropCurrentObject(); }
						}
						else if ( m_Target.type == TARGET_MUSICIAN )
							{ ((MusicianCharacter)(m_Target.pObject)).doPlayerInteraction(); }
						else if ( m_Target.type == TARGET_PHOTOGRAPHER )
							{ ((PhotographerCharacter)(m_Target.pObject)).doPlayerInteraction(); }
						else if ( m_Target.type == TARGET_HISTORIAN )
							{ ((HistorianCharacter)(m_Target.pObject)).doPlayerInteraction(); }
						else if ( m_Target.type == TARGET_TOTEMMAKER )
							{ m_pTotemsManager.doTotemMakerInteraction(m_pMediaManager); }
						else if ( m_Target.type == TARGET_EVIL )
							{ m_pTotemsManager.doEvilInteraction(); }
						else if ( m_Target.type == TARGET_ANIMATED_CREATURE )
						{
							CreatureAnimated new_creature = m_pMachinesManager.getNearestAnimatedCreature(m_Pos, m_LandscapeLayerId);
							if ( new_creature != null )
							{
								// Leading a creature and carrying an object are exclusive, so the
								// object is dropped first.
								if ( m_CurrentPickupObject != null )
									{ dropCurrentObject(); }
								// Tapping the creature already following only makes a drinker
								// spill, and it is released only if the spill was possible.
								if ( m_CreatureFollowing == new_creature )
								{
									if ( m_CreatureFollowing instanceof CreatureDrinker )
									{
										boolean was_possible = ((CreatureDrinker)m_CreatureFollowing).setTarget_Spill();
										if ( was_possible )
											{ unFollowCurrentAnimatedCreature(); }
									}	
								}
								else
								{
									if ( m_CreatureFollowing != null )
										{ unFollowCurrentAnimatedCreature(); }
									m_CreatureFollowing = new_creature;
									m_CreatureFollowing.setFollowingPlayer(true);
								}	
							}
						}
						else if ( ( m_Target.type == TARGET_WATER ) ||
								  ( m_Target.type == TARGET_LAVA ) )
						{
							if ( m_CreatureFollowing != null &&
								 ( m_CreatureFollowing instanceof CreatureDrinker ) )
								{ ((CreatureDrinker)m_CreatureFollowing).setTarget_DrinkIfPossible(m_Target); }
						}
						// Cleared whether or not the interaction did anything, so a failed pickup
						// needs a new tap.
						m_Target.type = TARGET_NONE;
					}
				}
				// apply the velocity (speed x time delta)
				m_Pos.addScaled(m_Velocity, 50.0f * frame_duration_seconds);
				// reduce horizontal velocity
				m_Velocity.x = m_Velocity.x * 0.75f;
				
				// Near-zero drift is snapped to rest, and that frame counts as idle time on the
				// eclipse clock.
				if ( Math.abs(m_Velocity.x) < 0.5f )
				{
					m_Velocity.x = 0.0f;
					m_pEclipseClock.playerHasDoneNothing_addTime(frame_duration_seconds);
				}
				
				if ( m_CreatureFollowing != null )
					{ m_CreatureFollowing.setWalkTarget(m_Pos); }
			}
			// Runs after both movement branches, keeping x inside one landscape width.
			m_Pos.x = Tools.array_modulo_float(m_Pos.x, Landscape.LANDSCAPE_WIDTH_SCREENSPACE);
			
			if ( m_CurrentPickupObject != null )
				{ m_CurrentPickupObject.setPosition(m_Pos.x, m_Pos.y - PLAYER_VEHICLE_SIZE *1.5f, m_LandscapeLayerId); }
			LandscapeWater water = m_pLandscapesManager.isInWater_Xonly(m_LandscapeLayerId, m_Pos.x, 0.0f);
			if ( water != null && water.isLava() )
			{
				// Restores the x from the previous frame and reverses direction. m_OldPos is
				// copied after this step, so the restored x becomes the next old position.
				m_Pos.x = m_OldPos.x; // go back to old position
				m_Velocity.x *= -1; // mirror velocity
			}
			m_OldPos.copyFrom(m_Pos);
		}
	}
	
	public void dropCurrentObject() throws Exception
	{
		if ( m_CurrentPickupObject != null )
		{
			// Calling this with nothing carried does nothing, so callers can use it
			// unconditionally.
			m_pMediaManager.playSoundEffect(R.string.sound_object_drop);
			m_CurrentPickupObject.dropToGround(m_Pos.x, m_pLandscapesManager);
			m_CurrentPickupObject = null;
		}
	}
	
	public void unFollowCurrentAnimatedCreature()
	{
		if ( m_CreatureFollowing != null )
		{
			m_CreatureFollowing.setFollowingPlayer(false);
			m_CreatureFollowing = null;
		}
	}
	
	/**
	 * Water clicks only matter when a drinker is following.
	 */
	public boolean doesWaterClickMakeSenseRightNow()
	{
		return ( ( m_CreatureFollowing != null ) &&
				 ( m_CreatureFollowing instanceof CreatureDrinker ) );
	}

	
	private void takeNewPuzzleObject(PuzzleObject newPO) throws Exception
	{
		// The old object is dropped where the vehicle stands and any creature is released, so the
		// new object becomes the only thing carried.
		if ( newPO != null )
		{
			// drop old thing over there
			dropCurrentObject();
			// stop following any creatures
			unFollowCurrentAnimatedCreature();
			m_pMediaManager.playSoundEffect(R.string.sound_object_pickup);
			m_CurrentPickupObject = newPO;
		}
	}
}
