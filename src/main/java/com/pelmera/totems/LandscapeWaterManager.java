package com.pelmera.totems;

import com.pelmera.tools.Coords;
import com.pelmera.tools.ErrorOutput;
import com.pelmera.tools.SimpleStateManager;
import com.pelmera.tools.StopWatch;
import com.pelmera.tools.Vector3D;

import javax.microedition.khronos.opengles.GL10;

public class LandscapeWaterManager extends WorldObjectsManager
{
	LandscapeWaterManager(LandscapesManager pLandscapesManager, SimpleStateManager pSimpleStateManager) 
	{
		super(pLandscapesManager, pSimpleStateManager);
	}

	@Override
	public int draw(GL10 gl, Coords camera, StopWatch stopWatch, float frame_duration_seconds) throws Exception
	{
		try
		{
			for (int i = 0; i < m_WorldObjects.size(); i++)
			{
				LandscapeWater current_water_a = (LandscapeWater) m_WorldObjects.elementAt(i);
				///////// First check for lake merge:
				// Check each lake if it overlaps with any other lake in the current layer, if you find one which overlaps to merge, merge and remove the designated one:
				for (int j = 0; j < m_WorldObjects.size(); j++)
				{
					if (j != i)
					{
						LandscapeWater current_water_b = (LandscapeWater) m_WorldObjects.elementAt(j);
						// If both lakes are on the same layer, check for merge:
						if (current_water_a.getCurrentLandscapeLayerId() == current_water_b.getCurrentLandscapeLayerId())
						{
							// At most one partner is merged into each lake per pass; the merged
							// partner is then removed from the list.
							boolean merged = current_water_a.merge_ifOverlaps(current_water_b);
							if (merged)
							{
								m_WorldObjects.remove(j);
								break;
							}
						}
					}
				}
			}
			for (int i = 0; i < m_WorldObjects.size(); i++)
			{
				LandscapeWater current_water = (LandscapeWater) m_WorldObjects.elementAt(i);
				///////// Then check for lake split, only the first possible split per frame:
				// Check each lake if it can be split up into smaller lakes (break up pieces if water column is shallow!):
				LandscapeWater new_water = current_water.splitIfPossible();
				if (new_water != null)
				{
					m_WorldObjects.add(new_water);
					// Only one split per frame; the new lake is appended and handled from the next
					// frame on.
					break;
				}
			}
		
			///////// Next check if a surface water source is completely dried up, then entirely remove it!
			// Remove lake if it has no water columns left:
			for (int i = 0; i < m_WorldObjects.size(); i++)
			{
				LandscapeWater current_water = (LandscapeWater) m_WorldObjects.elementAt(i);
				if (current_water.getWaterColumnsCount() == 0)
				{
					// The lake shifted into index i is skipped now and checked next frame.
					m_WorldObjects.remove(i);
				}
			}
		}
		catch (Exception e)
		{
			// Merge and split failures are only logged; drawing still happens below.
			new ErrorOutput("LandscapeWaterManager.draw()", "Exception on merge/split", e);
		}
		return super.draw(gl, camera, null, frame_duration_seconds);
	}
	
	@Override
	public TouchResult checkForTouch(Coords camera, float screen_x, float screen_y, int current_player_layer_id)
	{
		Vector3D	screen_touch_pos = new Vector3D(screen_x, screen_y, 0.0f);
		TouchResult target = new TouchResult();

		for (int i = 0; i < m_WorldObjects.size(); i++)
		{
			if (m_WorldObjects.elementAt(i).isTouchable(current_player_layer_id))
			{
				// The first touchable object within 30 units wins; its type tells water from
				// lava.
				if (m_WorldObjects.elementAt(i).checkIfTouched(camera, screen_touch_pos, 30.0f))
				{
					Vector3D result = m_WorldObjects.elementAt(i).getTouchEventTarget_transformedToScreenSpace(camera);
					if (!((LandscapeWater) m_WorldObjects.elementAt(i)).isLava())
					{
						target.type = PlayerVehicle.TARGET_WATER;
					}
					else
					{
						target.type = PlayerVehicle.TARGET_LAVA;
					}
					
					target.pos = LandscapesManager.transformScreenSpaceToLayer0(result, camera);
					
					target.pObject = m_WorldObjects.elementAt(i);

					return target;
				}
			}
		}
		target.type = PlayerVehicle.TARGET_NONE;
		target.pObject = null;
		// The target.pos returns always the real original touch position:
		target.pos = LandscapesManager.transformScreenSpaceToLayer0(screen_touch_pos, camera);
		return target;
	}
	
	public LandscapeWater getWater(float x_pos)
	{
		for (int i = 0; i < m_WorldObjects.size(); i++)
		{
			// Returns the first lake within 20 units of x_pos, whatever its layer.
			if (m_WorldObjects.elementAt(i).checkIfOverlapsWorldX(x_pos, 20.0f))
			{
				return (LandscapeWater) m_WorldObjects.elementAt(i);
			}
		}
		return null;
	}
}
