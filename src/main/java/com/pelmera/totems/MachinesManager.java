/*
 * Owns the machine-related world objects. At construction it places TOTAL_MACHINE_PARTS_COUNT
 * gears on random layers. On request it adds drinker and flyer creatures, which it keeps in a list
 * so the nearest one on a layer can be found. Every new object goes through the
 * WorldObjectsManager. Gears are first given an x slot by the WorldSpaceManager and are then set
 * onto the ground height of their layer through the LandscapesManager.
 */
package com.pelmera.totems;

import android.content.Context;

import com.pelmera.tools.Font;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.MediaManager;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.Tools;
import com.pelmera.tools.Vector3D;

import java.util.Vector;

public class MachinesManager
{
	public static final int TOTAL_MACHINE_PARTS_COUNT = 6;
	
	private LogOutput DebugLogOutput = null;
	private PhoneAbilities m_pPhoneAbilities = null;
	
	private LandscapesManager m_pLandscapesManager = null;
	private WorldObjectsManager m_pWorldObjectsManager = null;
	private WorldSpaceManager m_pWorldSpaceManager = null;

	private MediaManager m_pMediaManager = null;
	private Context m_Context = null;
	private Font m_Font = null;

	/**
	 * Only the creatures added through placeDrinker and placeFlyer are listed here. Gears are not
	 * in this list, so getNearestAnimatedCreature never returns a gear.
	 */
	Vector<CreatureAnimated> m_AnimatedCreatures = new Vector<CreatureAnimated>();
	
	
	
	public MachinesManager(LogOutput DEBUGLOG_to_use
							, PhoneAbilities phoneAbilities
							, MediaManager pMediaManager
							, Context context
							, Font pFont
							, LandscapesManager pLandscapesManager
							, WorldObjectsManager pWorldObjectsManager
							, WorldSpaceManager pWorldSpaceManager
							) throws Exception
	{
		// All references are stored before the gear loop below, because placeGear reads them.
		DebugLogOutput = DEBUGLOG_to_use;
		m_pPhoneAbilities = phoneAbilities;
		
		m_pLandscapesManager = pLandscapesManager;
		m_pWorldObjectsManager = pWorldObjectsManager;
		m_pWorldSpaceManager = pWorldSpaceManager;

		m_pMediaManager = pMediaManager;
		m_Context = context;
		m_Font = pFont;
		
		// in-game logic
		for( int i = 0; i < TOTAL_MACHINE_PARTS_COUNT; i++ )
		{
			// distribute parts over the layers behind the first one
			placeGear(Tools.randomInt(1, LandscapesManager.LANDSCAPES_TOTAL - 1) );
		}
	}
	

	/**
	 * The gear's bounding box must exist once its constructor returns, since its left and right
	 * edges are passed to the world space manager to reserve room.
	 */
	private void placeGear( int landscape_layer_id ) throws Exception
	{
		MachineGear newMG = new MachineGear(DebugLogOutput, m_pPhoneAbilities, m_Context, m_Font, landscape_layer_id);
		
		// The returned x is the spot reserved for the gear on that layer. setPositionOnGround then
		// uses the LandscapesManager to put it at ground height there.
		float pos_x = m_pWorldSpaceManager.addObject(landscape_layer_id, newMG.m_BoundingLeft, newMG.m_BoundingRight, 0);
		newMG.setPositionOnGround(pos_x, landscape_layer_id, m_pLandscapesManager);
		
		m_pWorldObjectsManager.add(newMG);
	}
	
	public void placeDrinker( int landscape_layer_id )
			throws Exception
	{
		CreatureAnimated newCD = new CreatureDrinker(DebugLogOutput, m_pPhoneAbilities, m_pMediaManager, landscape_layer_id, m_pLandscapesManager);
		m_AnimatedCreatures.add(newCD);
		m_pWorldObjectsManager.add(newCD);
	}
	
	public void placeFlyer( int landscape_layer_id )
			throws Exception
	{
		CreatureAnimated newCF = new CreatureFlyer(DebugLogOutput, m_pPhoneAbilities, landscape_layer_id, m_pLandscapesManager);
		m_AnimatedCreatures.add(newCF);
		m_pWorldObjectsManager.add(newCF);
	}
	
	
	/**
	 * Only creatures on the given layer are compared. Ties keep the earlier creature. The result
	 * is null if no creature is on that layer, or if none is closer than 99999.9.
	 */
	public CreatureAnimated getNearestAnimatedCreature( Vector3D pos, int landscape_layer_id )
	{
		float nearest_dist = 99999.9f, distance;
		CreatureAnimated found_one = null;
		for( int i = 0; i < m_AnimatedCreatures.size(); i++ )
		{
			if( m_AnimatedCreatures.elementAt(i).getCurrentLandscapeLayerId() == landscape_layer_id )
			{
				distance = pos.getDistance( m_AnimatedCreatures.elementAt(i).getPosition() );
				if( distance < nearest_dist )
				{
					nearest_dist = distance;
					found_one = m_AnimatedCreatures.elementAt(i);
				}
			}
		}
		return found_one;
	}
}
