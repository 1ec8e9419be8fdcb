/*
 * Creates the teleporter totems, places each one in the world and works out which teleporter, if
 * any, a screen touch hits. Each placement method first builds a TeleporterShortcut and then asks
 * the WorldSpaceManager for an x position on its layer. It then sets the teleporter on the ground
 * at BASE_HEIGHT with touch handling off, and registers it both in m_Teleporters and with the
 * WorldObjectsManager. checkForTouch later walks m_Teleporters in insertion order and classifies
 * the first hit against the player's current layer, so placement order decides which teleporter
 * wins when two overlap on screen.
 */
package com.pelmera.totems;

import com.pelmera.tools.Coords;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.SimpleStateManager;
import com.pelmera.tools.Tools;
import com.pelmera.tools.Vector3D;

import java.util.Vector;

public class TeleporterManager
{
	//==========================================================================================
	// this class holds all teleporter objects and interacts with the world space manager
	// to move them to their position.
	//==========================================================================================
	
	
	//==========================================================================================
	// constants & enums
	//==========================================================================================
	private static final float BASE_HEIGHT = 20.0f; 	// the height used for all teleporters
	
	//==========================================================================================
	// member variables
	//==========================================================================================
	//storage for the teleporters
	Vector<TeleporterShortcut> m_Teleporters = new Vector<TeleporterShortcut>();
		
	//==========================================================================================
	// private members
	//==========================================================================================
	private LogOutput DebugLogOutput = null; 	
	/**
	 * These references come in through the constructor and are passed on to every teleporter built
	 * here; no other code in this class assigns them.
	 */
	private PhoneAbilities m_pPhoneAbilities = null;
	private LandscapesManager m_pLandscapesManager = null;
	private WorldObjectsManager m_pObjectsRenderManager = null;
	private WorldSpaceManager m_pWorldSpaceManager = null;
	private PlayerVehicle m_pPlayerVehicle = null;
	private SimpleStateManager m_pSimpleStateManager = null;
	

    //==========================================================================================
	// ctor / dtor
	//==========================================================================================
	TeleporterManager(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, 
						LandscapesManager pLandscapesManager, WorldObjectsManager pObjectsRenderManager, 
						WorldSpaceManager pWorldSpaceManager, PlayerVehicle pPlayerVehicle, 
						SimpleStateManager pSimpleStateManager)
	{
		DebugLogOutput = DEBUGLOG_to_use;
		m_pPhoneAbilities = phoneAbilities;
		m_pLandscapesManager = pLandscapesManager;
		m_pObjectsRenderManager = pObjectsRenderManager;
		m_pWorldSpaceManager = pWorldSpaceManager;
		m_pPlayerVehicle = pPlayerVehicle;
		m_pSimpleStateManager = pSimpleStateManager;
	}
 
	public void placeMainTeleporters() throws Exception
	{
		// Builds one main teleporter per landscape layer, each with backwards offset 1, so layer i
		// gets a teleporter whose start layer is i-1 as wrapped by Tools.array_modulo inside
		// TeleporterShortcut.
		for(int i=0; i<LandscapesManager.LANDSCAPES_TOTAL; ++i)
		{
			int landscape_layer_id = i;
			TeleporterShortcut newFT = new TeleporterShortcut(
												DebugLogOutput, m_pPhoneAbilities, 
												landscape_layer_id, 1, 
												m_pPlayerVehicle, m_pSimpleStateManager, 
												m_pLandscapesManager
												);
			
			// The teleporter is constructed before placement because its bounding extents are
			// needed here; the returned x is then used to put it on the ground of that same layer.
			float posx = m_pWorldSpaceManager.addObject(landscape_layer_id, newFT.getDynamicBoundingLeft(), newFT.getDynamicBoundingRight(), 1000.0f);
			
			newFT.setPositionOnGround_fittingLandscape(posx, landscape_layer_id, m_pLandscapesManager, BASE_HEIGHT);
			newFT.disableTouchHandling();	// as default
			
			// Both registrations are needed: m_Teleporters is what checkForTouch searches, and the
			// render manager is what draws it.
			m_Teleporters.add(newFT);
			m_pObjectsRenderManager.add(newFT);
		}
	}


	public void placeTeleporterShortcut(int landscape_layer_id, int from_layer_id) throws Exception
	{
		// Counts how far back the start layer lies, e.g. landscape 5 from layer 3 gives 2; a start
		// layer above the landscape gives a negative offset, which TeleporterShortcut wraps with
		// Tools.array_modulo.
		int from_layer_offset_positive_in_backwards_direction = (landscape_layer_id-from_layer_id);
		
		TeleporterShortcut newT = new TeleporterShortcut(
											DebugLogOutput, m_pPhoneAbilities, 
											landscape_layer_id, from_layer_offset_positive_in_backwards_direction, 
											m_pPlayerVehicle, m_pSimpleStateManager, 
											m_pLandscapesManager
											);
		
		float posx = m_pWorldSpaceManager.addObject(landscape_layer_id, newT.getDynamicBoundingLeft(), newT.getDynamicBoundingRight(), 1000.0f);
		
		newT.setPositionOnGround_fittingLandscape(posx, landscape_layer_id, m_pLandscapesManager, BASE_HEIGHT);
		newT.disableTouchHandling();	// as default
		
		m_Teleporters.add(newT);
		m_pObjectsRenderManager.add(newT);
	}


	/**
	 * Returns a TouchResult whose type is either a target layer id or one of the PlayerVehicle
	 * target constants, with pObject the touched teleporter and pos in layer-0 space. Every test
	 * uses a touch radius of 30.0f, and the first matching teleporter in list order ends the
	 * search.
	 */
	TouchResult checkForTouch(Coords camera, float screen_x, float screen_y, int current_player_layer_id)
	{
		Vector3D screen_touch_pos = new Vector3D(screen_x, screen_y, 0.0f);
		
		TouchResult target = new TouchResult();
		
		//is an object touched? 
		for (int i=0; i<m_Teleporters.size(); ++i)
		{
			int current_layer = m_Teleporters.elementAt(i).getCurrentLandscapeLayerId();
			
			// Forward case: the teleporter stands on another layer but starts from the player's
			// layer, so touching it makes its own layer the target.
			if ((current_layer != current_player_layer_id) && (m_Teleporters.elementAt(i).getFromLayerId() == current_player_layer_id))
			{
				//teleporter going from the current layer into another layer:
				// if user touches the teleporter we have to get the start coordinate (on the player's current layer)
				if (m_Teleporters.elementAt(i).checkIfTouched(camera, screen_touch_pos, 30.0f))
				{
					Vector3D result = m_Teleporters.elementAt(i).getTouchEventTarget_inLocalLayerWorldSpace();
					Vector3D result_screen = m_Teleporters.elementAt(i).getTouchEventTarget_transformedToScreenSpace(camera);
					Vector3D result_screen_layer0 = LandscapesManager.transformScreenSpaceToLayer0(result_screen, camera);
					
					target.type = current_layer;
					target.pObject = m_Teleporters.elementAt(i);
					// The two coordinates come from different spaces: x is the target in the
					// teleporter's local layer world space, while y is the screen-space target
					// mapped to layer 0.
					target.pos = new Vector3D(result.x, result_screen_layer0.y, 0.0f);
					return target;
				}
			}
			else if (m_Teleporters.elementAt(i).getFromLayerId() == Tools.array_modulo(current_player_layer_id-1,LandscapesManager.LANDSCAPES_TOTAL))
			{
				//cover the case a player can go 1 backwards: 
				if (m_Teleporters.elementAt(i).checkIfTouched(camera, screen_touch_pos, 30.0f))
				{
					Vector3D result_screen = m_Teleporters.elementAt(i).getTouchEventTarget_transformedToScreenSpace(camera);
					
					// Backwards case: the teleporter starts from the layer just before the
					// player's, wrapped by Tools.array_modulo, and that layer becomes the target.
					// Teleporters on the player's own layer also reach this test, because the
					// forward test excluded them.
					target.type = Tools.array_modulo(current_player_layer_id-1,LandscapesManager.LANDSCAPES_TOTAL);
					target.pObject = m_Teleporters.elementAt(i);
					target.pos = LandscapesManager.transformScreenSpaceToLayer0(result_screen, camera);
					return target;
				}
			}
			else if (current_layer != current_player_layer_id)
			{
				//other teleporter (normally not accessible directly, thus not a shortcut!):
				if (m_Teleporters.elementAt(i).checkIfTouched(camera, screen_touch_pos, 30.0f))
				{
					Vector3D result_screen = m_Teleporters.elementAt(i).getTouchEventTarget_transformedToScreenSpace(camera);
					
					// Any other teleporter on a different layer still registers a touch but
					// reports TARGET_TELEPORTER_INCORRECT. A teleporter on the player's own layer
					// that fails the backwards test is skipped entirely.
					target.type = PlayerVehicle.TARGET_TELEPORTER_INCORRECT;
					target.pObject = m_Teleporters.elementAt(i);
					target.pos = LandscapesManager.transformScreenSpaceToLayer0(result_screen, camera);
					return target;
				}
			}
		}
			
		//nothing touched, so the touched location is returned transformed:
		target.type = PlayerVehicle.TARGET_NONE;
		// With no hit, the type is TARGET_NONE, there is no object, and pos is the raw touch point
		// mapped to layer 0.
		target.pObject = null;
		target.pos = LandscapesManager.transformScreenSpaceToLayer0(screen_touch_pos, camera);
		
		return target;
	}
}
