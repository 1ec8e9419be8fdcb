/*
 * Builds chains of puzzle characters and their puzzle objects on a landscape layer, and answers
 * the player's pickup and talk requests. The constructor shuffles the character shape files. Each
 * placePuzzleCharacters call uses one file per chain member and registers the created objects with
 * the world-space and world-objects managers, and the totem part also with the totems manager.
 * Pickup lookups search the shared object list by layer and distance; when a pair merges, one
 * object survives and the other leaves both the list and the world. Talk requests go to the
 * nearest character's doPlayerInteraction.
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

public class PuzzleManager {

	/**
	 * Characters from all placed chains, in placement order; the reward indexing in
	 * placePuzzleCharacters depends on this order.
	 */
	private Vector<PuzzleCharacter> m_PuzzleCharacters = new Vector<PuzzleCharacter>();
	private Vector<PuzzleObject> m_PuzzleObjects = new Vector<PuzzleObject>();
	/**
	 * Shuffled shape files not used yet; each chain member removes one from the end.
	 */
	private Vector<String> m_ShapeFiles = new Vector<String>();
	
	private LogOutput DebugLogOutput=null;
	private PhoneAbilities m_pPhoneAbilities=null;
	private Context m_Context=null;
	private Font m_pFont=null;
	private LandscapesManager m_pLandscapesManager=null;
	private WorldObjectsManager m_pWorldObjectsManager =null;
	private WorldSpaceManager m_pWorldSpaceManager=null;
	private TotemsManager m_pTotemsManager=null;
	private MediaManager m_pMediaManager=null;
	private AchievmentsManager m_AchievmentsManager=null;
	

	// places puzzle characters and their puzzle objects (halves) in the world
	
	PuzzleManager( LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, Context context, Font pFont,
			MediaManager pMediaManager, AchievmentsManager pAchievmentsManager, LandscapesManager pLandscapesManager,
			WorldObjectsManager pObjectsRenderManager, WorldSpaceManager pWorldSpaceManager,
			TotemsManager pTotemsManager )
	throws Exception
	{
		DebugLogOutput = DEBUGLOG_to_use;
		m_pPhoneAbilities = phoneAbilities;
		m_Context = context;
		m_pFont = pFont;
		m_pMediaManager = pMediaManager;
		m_AchievmentsManager = pAchievmentsManager;
		m_pLandscapesManager = pLandscapesManager;
		m_pWorldObjectsManager = pObjectsRenderManager;
		m_pWorldSpaceManager = pWorldSpaceManager;
		m_pTotemsManager = pTotemsManager;
		
		String asset_directory = "sha_halves_characters";
		String[] shapeFiles = AssetLists.getShapeFilesFromDirectory( context, asset_directory );
		// An empty directory stops construction, since every chain member needs a shape file.
		if( shapeFiles.length == 0) throw new Exception("Could not find any files in directory: "+asset_directory);

		// shuffle shape files
		int i;
		// Each slot is swapped with one picked by Tools.randomInt between itself and the last
		// index, so slots before i are never touched again.
		for( i=0; i<shapeFiles.length ; i++ )
		{
			int swap_index = Tools.randomInt(i, shapeFiles.length-1);
			String temp = shapeFiles[i];
			shapeFiles[i] = shapeFiles[swap_index];
			shapeFiles[swap_index] = temp;
		}
		
		for( i=0; i<shapeFiles.length ; i++ )
		{
			m_ShapeFiles.add( shapeFiles[i] );
		}
		
	}
	
	
	public void placePuzzleCharacters( int landscape_layer_id, int chain_length )
	throws Exception
	{
		Vector<PuzzleObject> rewardPuzzleObjects = new Vector<PuzzleObject>();

		// Index of this chain's first character, so rewards link only characters created in this
		// call.
		int first_new_character = m_PuzzleCharacters.size();
		for( int i=0; i<chain_length ; i++ )
		{
			// The set id is the list size before removal. With 5 files left, set 5 uses the last
			// file and the next member gets set 4, so ids never repeat within this manager. A
			// chain longer than the remaining files makes remove(-1) throw.
			int currentPuzzleSetId = m_ShapeFiles.size();
			String shapeFile = m_ShapeFiles.remove( currentPuzzleSetId -1 );
			PuzzleSet currentPuzzleSet = new PuzzleSet(
					DebugLogOutput, m_pPhoneAbilities, m_Context, m_pFont, m_AchievmentsManager, m_pLandscapesManager,
					currentPuzzleSetId, shapeFile );
			
			PuzzleCharacter newPC = currentPuzzleSet.createAndPlaceCharacter(landscape_layer_id);
			// The world-space manager returns an x position for the given bounds; characters pass
			// 200.0f and objects pass 0.0f.
			float char_pos_x = m_pWorldSpaceManager.addObject(landscape_layer_id,
					newPC.getDynamicBoundingLeft(), newPC.getDynamicBoundingRight(), 200.0f );
			newPC.setPositionOnGround_fittingLandscape( char_pos_x, landscape_layer_id, m_pLandscapesManager, 0.0f);
			m_PuzzleCharacters.add(newPC);
			m_pWorldObjectsManager.add(newPC);
			
			PuzzleObject newPOM = currentPuzzleSet.createAndPlaceMergedObject(landscape_layer_id);
			float half_pos_x = m_pWorldSpaceManager.addObject(landscape_layer_id,
					newPOM.getDynamicBoundingLeft(), newPOM.getDynamicBoundingRight(), 0.0f );
			newPOM.setPositionOnGround(half_pos_x, landscape_layer_id, m_pLandscapesManager);
			m_PuzzleObjects.add(newPOM);
			m_pWorldObjectsManager.add(newPOM);

			PuzzleObject newPOH = currentPuzzleSet.createAndPlaceHalfObject(landscape_layer_id);
			float half_char_pos_x = m_pWorldSpaceManager.addObject(landscape_layer_id,
					newPOH.getDynamicBoundingLeft(), newPOH.getDynamicBoundingRight(), 0.0f );
			newPOH.setPositionOnGround(half_char_pos_x, landscape_layer_id, m_pLandscapesManager);
			m_PuzzleObjects.add(newPOH);
			m_pWorldObjectsManager.add(newPOH);
			
			// Only the half objects are kept as rewards.
			rewardPuzzleObjects.add(newPOH);
			
			DebugLogOutput.log( 2,
					"placePuzzleCharacters() char x:"+char_pos_x+", half x:"+half_pos_x+", half-char x:"+half_char_pos_x );
		}
			
		// then add rewards on those just added (skip first new character)
		for( int i = first_new_character + 1; i<m_PuzzleCharacters.size(); i++ )
		{
			m_PuzzleCharacters.elementAt(i).setAndPlaceRewardObject( rewardPuzzleObjects.elementAt( i -(first_new_character +1) ) );
		}
		
		// The chain's first character gets a new totem part as its reward, which is registered
		// with the totems and world-objects managers.
		TotemPart newTP = new TotemPart( DebugLogOutput, m_pPhoneAbilities, m_Context, m_pMediaManager, m_pLandscapesManager, landscape_layer_id, "" );
		m_pTotemsManager.addTotemPart(newTP);
		m_pWorldObjectsManager.add(newTP);
		m_PuzzleCharacters.elementAt(first_new_character).setAndPlaceRewardObject(newTP);
	}
	
	
	/**
	 * The world manager always gets the removal, even for an object not in the list; the list
	 * drops only the first identical reference.
	 */
	void removeObject( PuzzleObject puzobj_to_remove_from_list, boolean wait_for_dissolve )
	{
		m_pWorldObjectsManager.removeObject( puzobj_to_remove_from_list, wait_for_dissolve );
		for( int i=0; i<m_PuzzleObjects.size(); i++ )
		{
			if( m_PuzzleObjects.elementAt(i) == puzobj_to_remove_from_list )
			{
				m_PuzzleObjects.remove(i);
				break;
			}
		}
	}
	
	
	/**
	 * Only objects on the same layer count, and only if strictly closer than max_distance.
	 * ignoreThis keeps the carried object from being found again.
	 */
	private PuzzleObject getNearestPickup( Vector3D pos, int layer_id, PuzzleObject ignoreThis, float max_distance )
	{
		// The large start value leaves max_distance as the only real limit; the strict comparison
		// keeps the earlier object on ties.
		float nearest_dist = 99999.9f;
		PuzzleObject found_one = null;
		float distance;
		
		for( int i=0; i<m_PuzzleObjects.size(); i++ )
		{
			if( m_PuzzleObjects.elementAt(i).getCurrentLandscapeLayerId() == layer_id && m_PuzzleObjects.elementAt(i) != ignoreThis)
			{
				distance = pos.getDistance( m_PuzzleObjects.elementAt(i).getPosition() );
				if( distance < max_distance && distance < nearest_dist )
				{
					nearest_dist = distance;
					found_one = m_PuzzleObjects.elementAt(i);
				}
			}
		}

		return found_one;
	}
	
	
	public PuzzleObject getNearestPickup_checkForMerge( Vector3D player_vehicle_pos, int layer_id, PuzzleObject currently_carried_by_player, MediaManager pMediaManager )
	{
		// Searches pickups within 20 units, excluding the carried object.
		PuzzleObject newPO = getNearestPickup( player_vehicle_pos, layer_id, currently_carried_by_player, 20.0f );
		if( newPO != null && currently_carried_by_player != null )
		{
			// The mergeable object survives the merge. If the carried object takes the found one,
			// the found one is removed and the carried one is returned. If the found one takes the
			// carried one, the carried one is removed. When the carried object is mergeable but
			// does not fit, the found one is not tried. Without a fit the found object comes back
			// unchanged, and null means nothing is in range.
			if( currently_carried_by_player.isMergeableObject() )
			{
				boolean fitted = currently_carried_by_player.merge_IfPartnerFits(newPO);
				if( fitted )
				{
					pMediaManager.playSoundEffect(R.string.sound_object_merge_halves);
					// puzzle item is now the object being carried, remove currently picked up object from world
					removeObject( newPO, true );
					newPO = currently_carried_by_player;
				}
			}
			else if( newPO.isMergeableObject() )
			{
				boolean fitted = newPO.merge_IfPartnerFits(currently_carried_by_player);
				if( fitted )
				{
					pMediaManager.playSoundEffect(R.string.sound_object_merge_halves);
					// puzzle item is the one to keep, remove currently carried object
					removeObject( currently_carried_by_player, true );
				}
			}
		}
		
		return newPO;
	}

	
	private PuzzleCharacter getNearestCharacter( Vector3D pos, int layer_id, float max_distance )
	{
		float nearest_dist = 99999.9f;
		PuzzleCharacter found_one = null;
		float distance;
		
		for( int i=0; i<m_PuzzleCharacters.size(); i++ )
		{
			if( m_PuzzleCharacters.elementAt(i).getCurrentLandscapeLayerId() == layer_id )
			{
				distance = pos.getDistance( m_PuzzleCharacters.elementAt(i).getPosition() );
				if( distance < max_distance && distance < nearest_dist )
				{
					nearest_dist = distance;
					found_one = m_PuzzleCharacters.elementAt(i);
				}
			}
		}

		return found_one;
	}

	
	boolean doCharacterInteraction( Vector3D player_vehicle_pos, int current_landscapeLayerId, PuzzleObject currently_carried_by_player, MediaManager pMediaManager )
	{
		boolean object_was_used_here = false;
		
		// Talking reaches characters within 250 units, far beyond the 20-unit pickup range; with
		// no character in range the result is false.
		PuzzleCharacter found_character = getNearestCharacter( player_vehicle_pos, current_landscapeLayerId, 250.0f );
		if( found_character != null )
		{
			object_was_used_here = found_character.doPlayerInteraction( currently_carried_by_player, pMediaManager );
		}
		
		return object_was_used_here;
	}
}
