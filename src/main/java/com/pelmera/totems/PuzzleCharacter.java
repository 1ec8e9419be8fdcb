/*
 * Models a puzzle character that waits for the merged object of its own puzzle set and, once given
 * it, reveals a reward placed beside it. doPlayerInteraction is the entry point: it checks the
 * carried object's set id through doesObjectFit and picks the sound and dialogue text. When it
 * gets a complete object, it reanimates that object, calls showRewardObject and records the
 * character with the achievements manager. setAndPlaceRewardObject must run first for a reward to
 * appear; with no reward set, showing does nothing.
 */
package com.pelmera.totems;

import android.content.Context;

import com.pelmera.tools.BasicMesh;
import com.pelmera.tools.ErrorOutput;
import com.pelmera.tools.Font;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.MediaManager;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.Tools;

public class PuzzleCharacter extends WorldObjectWithText {

	private int m_PuzzleSetId=-1;
	private WorldObject m_RewardObject=null;
	private LandscapesManager m_pLandscapesManager = null;
	protected String m_TextFindForMe=null;
	protected int m_TimesTalked=0;
	protected boolean m_CharacterIsLarge = false;
	protected boolean m_CharacterSatisfied = false;
	protected String m_AssetFilename=null;
	protected AchievmentsManager m_AchievmentsManager=null;
	

	
	PuzzleCharacter( LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, Context context, Font pFont,
			AchievmentsManager pAchievmentsManager, LandscapesManager pLandscapesManager,
			BasicMesh pre_created_puzzle_shape, String assetFilename,
			int puzzle_set_id, int landscape_layer) throws Exception {
		super(DEBUGLOG_to_use, phoneAbilities, context, pFont, false, landscape_layer, 1.0f);

		m_AssetFilename = assetFilename;
		m_AchievmentsManager = pAchievmentsManager;

		m_StaticMesh = pre_created_puzzle_shape;
		updateBoundingBox();
		setDrawCountToFull();
		m_PuzzleSetId = puzzle_set_id;
		
		// touch target type used for characters
		m_TouchEventTargetType = PlayerVehicle.TARGET_CHARACTER;
		
		// Tools.random is called with the bounds 0.7 and 1.6, and any scale above 1.0 marks the
		// character large. The find-for-me sentence is chosen with the inverted flag, so a scale
		// of 1.2 marks the character large and passes false.
		float character_size = Tools.random(0.7f, 1.6f);
		m_DynamicObjectScale = character_size;
		if( character_size > 1.0f ) m_CharacterIsLarge = true;
		else m_CharacterIsLarge = false;
		
		m_pLandscapesManager = pLandscapesManager;
		// Moves the touch point to the right bounding edge plus 50 units, measured from the scale
		// set just above.
		m_TouchEventTarget.x += getDynamicBoundingRight() + 50.0f;
	
		m_TextFindForMe = m_TextProvider.getCharacter_pleaseFindForMeSentence(!m_CharacterIsLarge);
	}

	
	
	public boolean doesObjectFit(PuzzleObject object)
	{
		return( m_PuzzleSetId == object.getPuzzleSetId() );
	}

	public void setAndPlaceRewardObject( WorldObject reward_object )
	{
		try
		{
			m_RewardObject = reward_object;
			// place reward left of the character, wrapped to the landscape width
			float x_pos = Tools.array_modulo_float( m_Pos.x + getDynamicBoundingLeft() - m_RewardObject.getDynamicBoundingRight() -40.0f, Landscape.LANDSCAPE_WIDTH_SCREENSPACE );
			m_RewardObject.setPositionOnGround( x_pos, m_LandscapeLayerId, m_pLandscapesManager );
			// hide reward object initially
			m_RewardObject.setVisible(false);
		}
		catch( Exception e )
		{
			new ErrorOutput("PuzzleCharacter::setRewardObject()", "Exception", e);
		}
	}
	
	
	public void showRewardObject()
	{
		if( m_RewardObject != null )
		{
			m_RewardObject.setVisible(true);
			// Only a TotemPart reward adds the task card; a revealed puzzle half only becomes
			// visible.
			if( m_RewardObject instanceof TotemPart )
			{
				m_AchievmentsManager.addTaskCard("HALVESCHAIN");				
			}
		}
	}

	
	boolean doPlayerInteraction( PuzzleObject currently_carried_by_player, MediaManager pMediaManager )
	{
		boolean object_was_used_here = false;

		// Once satisfied, each later talk gets the later-talking text, any carried object is
		// ignored and false is returned.
		if( m_CharacterSatisfied )
		{
			m_TimesTalked++;
			setNextText(m_TextProvider.getCharacter_laterTalking());
		}
		else if( currently_carried_by_player == null )
		{
			pMediaManager.playSoundEffect( R.string.sound_character__please_find_for_me );
			m_TimesTalked++;
			// The first-talk text appears only if the very first interaction was empty-handed,
			// because an earlier wrong offer already raised the counter to 1.
			if( m_TimesTalked == 1 )
			{
				setNextText(m_TextProvider.getCharacter_firstTalk(m_TextFindForMe));
			}
			else
			{
				setNextText( m_TextProvider.getCharacter_nothingFoundYetTalk(m_TextFindForMe));
			}
		}
		else
		{
			boolean object_fits = doesObjectFit( currently_carried_by_player );
			if( ! object_fits )
			{
				pMediaManager.playSoundEffect( R.string.sound_character__thats_not_what_i_needed );
				m_TimesTalked++;
				setNextText( m_TextProvider.getCharacter_wrongOffered( m_TextFindForMe ) );
			}
			else if( ! currently_carried_by_player.isMergedObject() )
			{
				pMediaManager.playSoundEffect( R.string.sound_character__happy_but_still_other_needed );
				m_TimesTalked++;
				setNextText( m_TextProvider.getCharacter_happy_but_still_other_needed() );
				object_was_used_here = true;
			}
			else
			{
				pMediaManager.playSoundEffect( R.string.sound_character__satisfied );
				m_TimesTalked++;
				setNextText( m_TextProvider.getCharacter_satisfied() );
				object_was_used_here = true;
				// The delivered object is reanimated, the reward is revealed, then the satisfied
				// flag is set, so the next talk takes the first branch.
				currently_carried_by_player.reAnimateStatue();
				showRewardObject();
				m_CharacterSatisfied = true;
				m_AchievmentsManager.addPuzzleCharacter( m_AssetFilename );
			}
			
		}
		
		return object_was_used_here;
	}
	
}
