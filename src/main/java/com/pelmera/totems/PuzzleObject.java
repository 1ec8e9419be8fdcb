/*
 * Tracks a puzzle object through its states: half or mergeable, then merged, then reanimated, with
 * each step changing the target draw count. The constructor picks the starting state by comparing
 * start_draw_count with the mesh's max appear count. merge_IfPartnerFits moves a mergeable object
 * to merged when the partner shares its set id, and reAnimateStatue moves merged to reanimated.
 * Reanimated objects can no longer be touched.
 */
package com.pelmera.totems;

import com.pelmera.tools.BasicMesh;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;

public class PuzzleObject extends WorldObject {

	private static final int HALF_OBJECT=0;
	private static final int MERGEABLE_OBJECT=1;	
	private static final int MERGED_OBJECT=2;
	private static final int REANIMATED_MERGED_OBJECT=3;
	protected static final int TOTEM_PART=4;
	
	protected int m_PuzzleObjectType = HALF_OBJECT;
	private int m_PuzzleSetId = -1;
	private int m_DrawCountWhenMergedButNotReanimated=-1;
	
	PuzzleObject( LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, LandscapesManager pLandscapesManager, BasicMesh pre_created_puzzle_shape, int start_draw_count, int merged_draw_count, int puzzle_set_id, int landscape_layer) throws Exception {
		super(DEBUGLOG_to_use, phoneAbilities, false, landscape_layer, 1.0f);
	
		// With a null mesh the object stays HALF_OBJECT with default draw counts, and only the set
		// id is stored.
		if( pre_created_puzzle_shape != null )
		{
			m_StaticMesh = pre_created_puzzle_shape;
			updateBoundingBox();
		
			// touch target type used for puzzle objects
			m_TouchEventTargetType = PlayerVehicle.TARGET_PICKUP;
		
			// A start count that differs from the full appear count marks a mergeable object,
			// which switches to merged_draw_count when it merges.
			if( m_StaticMesh.getMaxAppearCount() != start_draw_count )
			{
				m_PuzzleObjectType = MERGEABLE_OBJECT;
				m_TargetDrawCount = start_draw_count;
				m_CurrentDrawCount = m_TargetDrawCount;
				m_DrawCountWhenMergedButNotReanimated = merged_draw_count;
			}
			else
			{
				m_PuzzleObjectType = HALF_OBJECT;
				m_TargetDrawCount = m_StaticMesh.getMaxAppearCount();
				m_CurrentDrawCount = m_TargetDrawCount;
			}
		}
		m_PuzzleSetId = puzzle_set_id;
	}

	
	public boolean isMergeableObject()
	{
		return (m_PuzzleObjectType == MERGEABLE_OBJECT);
	}
	
	
	public boolean isMergedObject()
	{
		return (m_PuzzleObjectType == MERGED_OBJECT);
	}

	
	public boolean isReanimatedStatue()
	{
		return (m_PuzzleObjectType == REANIMATED_MERGED_OBJECT);
	}
	
	
	public void reAnimateStatue()
	{
		if( m_PuzzleObjectType == MERGED_OBJECT )
		{
			m_PuzzleObjectType = REANIMATED_MERGED_OBJECT;
			// Only the target changes here; the current draw count is not touched.
			m_TargetDrawCount = m_StaticMesh.getMaxAppearCount();
		}
	}
	
	
	public int getPuzzleSetId()
	{
		return m_PuzzleSetId;
	}
	
	
	public boolean merge_IfPartnerFits(PuzzleObject partner_object)
	{
		boolean fitted = true;

		// Only the partner's set id is checked, not its type; when this object is not mergeable,
		// the partner is never dereferenced.
		if( m_PuzzleObjectType == MERGEABLE_OBJECT  &&  partner_object.getPuzzleSetId() == m_PuzzleSetId )
		{
			m_PuzzleObjectType = MERGED_OBJECT;
			m_TargetDrawCount = m_DrawCountWhenMergedButNotReanimated;
		}
		else
		{
			fitted = false;
		}

		return fitted;
	}
	
	
	@Override
	public boolean isTouchable(int current_player_layer_id) {
		return m_LandscapeLayerId == current_player_layer_id  &&  m_Visible  &&
				m_PuzzleObjectType != REANIMATED_MERGED_OBJECT;
	}
	
	
}
