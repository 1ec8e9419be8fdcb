/*
 * Builds a row of objects from the player's achievements and keeps the photographer's own text and
 * outlines in step with that row. The first interaction while the text is hidden shows an intro. A
 * later interaction while the text is showing clears the shared objects manager and refills it
 * left to right. Character achievements become characters on the ground, pole achievements become
 * stacked totem parts, and card achievements become reward icons. Each achievement pushes a
 * running x cursor forward, and that cursor's final value becomes the photo area width. The totem
 * parts are also kept in their own list so that only they get outlines.
 */
package com.pelmera.totems;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmera.tools.Coords;
import com.pelmera.tools.ErrorOutput;
import com.pelmera.tools.Font;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.MediaManager;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.ShapeMeshLoader;
import com.pelmera.tools.SimpleStateManager;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class PhotographerCharacter extends WorldObjectWithText
{
	protected static final String SHAREDPREFSNAME_TOTEMS = "com.pelmera.totems";
	protected SharedPreferences m_Prefs = null;
	/**
	 * Supplied by the caller and shared with it; each rebuild empties it and fills it again.
	 */
	protected WorldObjectsManager m_pObjectsToBePhotographed = null;
	/**
	 * Holds only the TotemPart entries that were also added to m_pObjectsToBePhotographed, so
	 * drawOutlines can reach them without type checks.
	 */
	protected Vector<TotemPart> m_TotemPartsToBePhotographed = new Vector<TotemPart>();
	
	protected LogOutput DebugLogOutput = null;
	protected PhoneAbilities m_pPhoneAbilities = null;
	protected Context m_Context = null;
	protected Font m_pFont = null;
	protected MediaManager m_pMediaManager = null;
	protected LandscapesManager m_pLandscapesManager = null;
	protected SimpleStateManager m_pSimpleStateManager = null;
	protected AchievmentsManager m_pAchievmentsManager = null;
	protected TaskCardManager m_pTaskCardManager = null;
	

	/**
	 * x is the width of the latest layout. y is raised only when a pole ends at a larger y, and it
	 * is not reset between rebuilds.
	 */
	protected Coords m_PhotoAreaSize = new Coords(); 

	
	public PhotographerCharacter(
		LogOutput DEBUGLOG_to_use,
		PhoneAbilities phoneAbilities,
		Context context,
		Font pFont,
		MediaManager pMediaManager,
		LandscapesManager pLandscapesManager,
		SimpleStateManager pSimpleStateManager,
		AchievmentsManager pAchievmentsManager,
		TaskCardManager pTaskCardManager,
		WorldObjectsManager pObjectsToBePhotographed,
		int landscape_layer_id_zero_based)
	{
		super(DEBUGLOG_to_use, phoneAbilities, context, pFont, false, landscape_layer_id_zero_based, 1.0f);
		DebugLogOutput = DEBUGLOG_to_use;
		m_pPhoneAbilities = phoneAbilities;
		m_Context = context;
		m_pFont = pFont;
		m_pMediaManager = pMediaManager;
		m_pLandscapesManager = pLandscapesManager;
		m_pSimpleStateManager = pSimpleStateManager;
		m_pAchievmentsManager = pAchievmentsManager;
		m_pTaskCardManager = pTaskCardManager;
		m_pObjectsToBePhotographed = pObjectsToBePhotographed;
		// PlayerVehicle casts the touched object to PhotographerCharacter when it sees this type.
		m_TouchEventTargetType = PlayerVehicle.TARGET_PHOTOGRAPHER;
		

		ShapeMeshLoader meshLoader = new ShapeMeshLoader();
		meshLoader.initMesh(DEBUGLOG_to_use, phoneAbilities, context, "sha_misc/photographer.sha", 4f);
		m_StaticMesh = meshLoader.getStaticMesh();
		
		// Runs after m_StaticMesh is assigned, so the bounding box is measured from the loaded
		// shape.
		setDrawCountToFull();
		updateBoundingBox();
	}
	
	/**
	 * Returns the field itself, so callers see any later layout changes.
	 */
	public Coords getPhotoAreaSize() { return m_PhotoAreaSize; }
	
	public void setErrorText(String error)
	{
		// "java.lang." is 10 characters and "java.net." is 9, so "java.net.UnknownHostException:
		// x" becomes "UnknownHostException: x". A null error throws here.
		if ( error.startsWith("java.lang.") ) {
			error = error.substring(10); }
		else
		if ( error.startsWith("java.net.") ) {
			error = error.substring(9); }
		setNextText(m_TextProvider.getPhotographerError(error));
	}
	
	public void doPlayerInteraction()
	{
		// Because of this branch, the layout can only be built on a second interaction, made while
		// the intro text is still visible.
		if ( !m_TextVisible)
		{
			setNextText(m_TextProvider.getPhotographerIntro(m_pAchievmentsManager.getAchievmentsCount()));
		}
		else
		if ( m_pAchievmentsManager.getAchievmentsCount() > 0)
		{
			try
			{
				// build new area from achievments, in place of an earlier one
				m_pObjectsToBePhotographed.removeAllElements();
				m_TotemPartsToBePhotographed.removeAllElements();
				float start_x_pos = 0.0f;
				float current_x_pos = start_x_pos;
				// Reward cards in every column share this single y on layer 0.
				float highest_landscape_point_y = m_pLandscapesManager.findHighestLandscapePoint(0).y;
				int achievments_count = m_pAchievmentsManager.getAchievmentsCount();
				for (int i=0; i<achievments_count; i++)
				{
					Vector<String> achievment = m_pAchievmentsManager.getAchievment(i);
					// Element 0 names the kind of achievement. Kinds other than these three add
					// nothing and leave the cursor where it is.
					if ( achievment.elementAt(0).equalsIgnoreCase("char") )
					{
						// create character
						WorldObjectShape newChar =
							new WorldObjectShape(
									DebugLogOutput,
						    		m_pPhoneAbilities,
						    		0,
									0.6f,
						    		m_Context,
									"sha_halves_characters/" + achievment.elementAt(1));
						// Steps past the object's left extent with 5% spacing. At cursor 0 with
						// left -10 and right 12, the object sits at 10.5 and the cursor ends at
						// 23.1.
						current_x_pos -= newChar.getDynamicBoundingLeft() * 1.05f;
						newChar.setPositionOnGround(current_x_pos, m_LandscapeLayerId, m_pLandscapesManager);
						m_pObjectsToBePhotographed.add(newChar);
						current_x_pos += newChar.getDynamicBoundingRight() * 1.05f;
					}
					else
					if ( achievment.elementAt(0).equalsIgnoreCase("pole") )
					{
						// create pole consisting of many totem parts
						current_x_pos += 60.0f; // totempoles should have a little space from each other
						// y grows downward, so the stack starts at the base and moves up. The
						// ground is used as the base only if size*23 stays above 0. For example, 3
						// parts give a size of 4, so ground 300 minus 92 leaves 208 and the base
						// is 300.
						float current_pole_y = 476.08f; // just use height after a totem piece has been placed
						float potential_ground = m_pLandscapesManager.getGroundHeight(0, current_x_pos);
						if ( potential_ground - achievment.size() * 23 > 0.0f ) // enough room above the ground for the whole pole
							{ current_pole_y = potential_ground; } 
						// Starts at 1 because element 0 holds the kind, not a part name.
						for (int part_index=1; part_index<achievment.size(); part_index++)
						{
							TotemPart newPolePart =
								new TotemPart(
									DebugLogOutput,
									m_pPhoneAbilities,
						    		m_Context,
									m_pMediaManager,
						    		m_pLandscapesManager,
									0,
									achievment.elementAt(part_index));
							newPolePart.setDynamicObjectScale(0.76f);
							newPolePart.setPosition(current_x_pos, current_pole_y, 0);
							m_pObjectsToBePhotographed.add(newPolePart);
							m_TotemPartsToBePhotographed.add(newPolePart);
							// Applies the same 0.76 factor as the scale above, so each next part
							// sits right on top of the one before.
							current_pole_y -= (newPolePart.getBoundingBox_objectCoordinateSpace().getHeightPositiveY() * 0.76f);
						}
						if ( current_pole_y > m_PhotoAreaSize.y )
							{ m_PhotoAreaSize.y = current_pole_y; }
						current_x_pos += 60.0f; // totempoles should have a little space from each other
					}
					else
					if ( achievment.elementAt(0).equalsIgnoreCase("card") )
					{
						// create reward card
						String reward_filename =
							m_pTaskCardManager.getCardShapeFilename(achievment.elementAt(1));
						RewardObject newReward =
							new RewardObject(
									DebugLogOutput,
						    		m_pPhoneAbilities,
						    		0,
						    		2.5f,
						    		m_Context,
						    		"sha_card_icons/" + reward_filename);
						current_x_pos -= newReward.getDynamicBoundingLeft() * 1.05f;
						newReward.setPosition(current_x_pos, highest_landscape_point_y, 0);
						m_pObjectsToBePhotographed.add(newReward);
						current_x_pos += newReward.getDynamicBoundingRight() * 1.05f;
					}
					// Updated after every achievement, so a failure partway through leaves the
					// width reached so far.
					m_PhotoAreaSize.x =	current_x_pos - start_x_pos;
				}
			} catch (Exception e) {
				// should not happen
				new ErrorOutput("PhotographerCharacter::doPlayerInteraction", "Error with Achievment Objects", e);
			}
		}
	}
	
	public void drawOutlines(GL10 gl, Coords camera) throws Exception
	{
		// Only totem parts get outlines; characters and cards in the same area do not.
		for (int i=0; i<m_TotemPartsToBePhotographed.size(); i++)
			{ m_TotemPartsToBePhotographed.elementAt(i).drawOutlines(gl, camera); }
	}
}
