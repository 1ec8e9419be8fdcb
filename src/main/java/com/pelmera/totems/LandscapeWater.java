package com.pelmera.totems;

import com.pelmera.tools.BoundingBox;
import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.Coords;
import com.pelmera.tools.ErrorOutput;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.Tools;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class LandscapeWater extends WorldObject
{
	public static final boolean	LAVA = true;
	public static final boolean	WATER = false;

	protected final static int	WATER_COLUMNS_INITIAL_COUNT = 2;
	protected final static int	WATER_COLUMNS_MAX_COUNT = 200;
	protected final static float	WATER_COLUMNS_INITIAL_HEIGHT = 70.0f;
	
	protected Vector<WaterColumn>		m_WaterColumns = new Vector<WaterColumn>();

	protected Landscape 					m_pLandscape = null; 

	protected boolean						m_IsLava = false;
	
	protected LogOutput						m_DebugLog = null;
	protected PhoneAbilities				m_PhoneAbilities = null;
	
	/**
	 * First bubble after a random 60..240 countdown steps; later ones wait 2400..3600.
	 */
	protected int							m_LavaBubbleEffectTime = Tools.randomInt(60, 240);
	
	LandscapeWater(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, Landscape pLandscape, int landscapeLayerId, float lake_x_pos, boolean is_lava, boolean is_split) 
	{
		super(DEBUGLOG_to_use, phoneAbilities, false, landscapeLayerId, 1.0f);
		
		try
		{
			m_IsLava = is_lava;
			m_pLandscape = pLandscape;
			m_DebugLog = DEBUGLOG_to_use;
			m_PhoneAbilities = phoneAbilities;
						
			// Dynamic mesh sized for the maximum number of columns plus the debug bounding quads:
			SetupDynamicMesh_Initialy(DEBUGLOG_to_use, phoneAbilities, WATER_COLUMNS_MAX_COUNT + 3, true);
		
			m_Pos.y = 0.0f; // always zero, water columns ground is flat anyway
			m_Pos.x = lake_x_pos;
			// Truncates toward zero onto the 14-unit column grid, e.g. 100 becomes 98 and -20
			// becomes -14.
			m_Pos.x = (int) (m_Pos.x / Landscape.LANDSCAPE_STEPPING);
			m_Pos.x *= Landscape.LANDSCAPE_STEPPING;
			///////////////////// create start columns: none for splits, otherwise an initial set of water columns
			if (!is_split)
			{
				for (int i = 0; i < WATER_COLUMNS_INITIAL_COUNT; i++)
				{
					addWaterColumnToRightEnd(WATER_COLUMNS_INITIAL_HEIGHT);
				}
			}
			// Split lakes start with no columns and zero width.
			updateBoundingLeftRight();
		}
		catch (Exception e)
		{
			new ErrorOutput("LandscapeWater::LandscapeWater()", "Exception:", e);
		}
	}

	private void updateColumnSimulation() throws Exception
	{
		final float			DEPTH_WATER_EMTIED_AT = - 5.0f;
		final float			DEPTH_WATER_SIDE_ADDED_AT = 10.0f;
		
		// Check if OUTSIDE end columns have to be removed:
		if ((m_WaterColumns.size() > 0)&&(m_WaterColumns.elementAt(0).height < DEPTH_WATER_EMTIED_AT))
		{
			removeWaterColumnAtLeftEnd();
		}
		// Checked after the left removal, so a lake of one low column is emptied in one step and
		// the size check guards it.
		if ((m_WaterColumns.size() > 0)&&(m_WaterColumns.elementAt(m_WaterColumns.size()-1).height < DEPTH_WATER_EMTIED_AT))
		{
			removeWaterColumnAtRightEnd();
		}
		// Check if new end columns have to be added (not more than the maximum allowed):
		if ((m_WaterColumns.size() > 0)&&(m_WaterColumns.size() < WATER_COLUMNS_MAX_COUNT))
		{
			if (m_WaterColumns.elementAt(0).height > DEPTH_WATER_SIDE_ADDED_AT)
			{
				addWaterColumnToLeftEnd(0.0f);
			}
			if (m_WaterColumns.elementAt(m_WaterColumns.size()-1).height > DEPTH_WATER_SIDE_ADDED_AT)
			{
				addWaterColumnToRightEnd(0.0f);
			}
		}
		// Update all water columns pressure:
		for (int i = 0; i < m_WaterColumns.size(); i++)
		{
			int	last = i-1;
			int	next = i+1;
			WaterColumn	previous_column = null;
			WaterColumn	next_column = null;
			if (last >= 0)							previous_column = m_WaterColumns.elementAt(last);
			if (next < m_WaterColumns.size())	next_column = m_WaterColumns.elementAt(next);
			
			// Random lava geyser (elevate column depending on sin, for a random chance per column and frame):
			float local_extra_pressure = 0.0f;
			if ((m_IsLava)&&(Tools.randomInt(0, 10) == 0))
			{
				// Period of about 12.6 seconds and amplitude ±50, so the geyser can also lower a
				// column.
				local_extra_pressure = (float) Math.sin(System.currentTimeMillis() / 2000.0f) * 50.0f;
			}
			
			// Now update the current column:
			m_WaterColumns.elementAt(i).update(previous_column, next_column, local_extra_pressure);
		}
	}

	private void createDynamicMeshFromColumns(float translate_x_wrapped) throws Exception
	{
		// Build the new dynamic mesh and add the quads from the columns:
		m_DynamicMesh.resetMesh_ForNextDynamicUpdate();
		
		float x_start = calculateObjectCoordinateXposFromColumnIndex(0);
		float x_end = x_start + Landscape.LANDSCAPE_STEPPING;
		// n columns give n-1 quads; a single column draws nothing.
		for (int i = 0; i < m_WaterColumns.size()-1; i++)
		{
			m_DynamicMesh.addHeightfieldQuad(x_start, x_end, 
					m_WaterColumns.elementAt(i).world_y, m_WaterColumns.elementAt(i+1).world_y, 
					m_WaterColumns.elementAt(i).ground_y, m_WaterColumns.elementAt(i+1).ground_y, 1.0f);
			x_start = x_end;
			x_end = x_end + Landscape.LANDSCAPE_STEPPING;
			// Color the quad depending on the column pressure:
			float pressure_color = Tools.clamp(m_WaterColumns.elementAt(i).pressure, 0.0f, 300.0f) / 300.0f;
			if (!m_IsLava)
			{
				m_DynamicMesh.addColorForLastQuad(0.0f, pressure_color, 1.0f, 0.5f);
			}
			else
			{
				m_DynamicMesh.addColorForLastQuad(0.5f + 0.5f*pressure_color, 0.5f*pressure_color, 0.0f, 0.5f);

				// Check for a new bubble:
				m_LavaBubbleEffectTime--;
				if (m_LavaBubbleEffectTime <= 0)
				{
					// x_start has already moved on, so the bubble sits on the right edge of quad
					// i.
					Effects.lava_bubble(translate_x_wrapped + x_start, m_WaterColumns.elementAt(i).world_y, m_LandscapeLayerId);
					m_LavaBubbleEffectTime = Tools.randomInt(2400, 3600);
				}
			}
		}

		// Draw bounding box if required:
		if (m_DebugLog.isCurrentLogLevelAtleast(2))
		{
			BoundingBox box = getBoundingBox_objectCoordinateSpace();
			m_DynamicMesh.addHeightfieldQuad(box.min.x, box.max.x, box.max.y, box.max.y, box.min.y, box.min.y, 1.5f);
			m_DynamicMesh.addColorForLastQuad(1.0f, 1.0f, 0.0f, 0.5f);
			m_DynamicMesh.addHeightfieldQuad(m_BoundingLeft-1.0f, m_BoundingLeft, 10.0f, 10.0f, 470.0f, 470.0f, 1.0f);
			m_DynamicMesh.addColorForLastQuad(0.0f, 1.0f, 0.0f, 0.5f);
			m_DynamicMesh.addHeightfieldQuad(m_BoundingRight, m_BoundingRight+1.0f, 10.0f, 10.0f, 470.0f, 470.0f, 1.0f);
			m_DynamicMesh.addColorForLastQuad(1.0f, 0.0f, 1.0f, 0.5f);
		}

		m_DynamicMesh.convertMesh_AfterDynamicUpdate();
	}
	@Override
	public void draw(GL10 gl, Coords camera, ColorFloats landscape_color, float frame_duration_seconds)
	{
		try
		{
			updateTouchVisualization();
	
			// If no water columns, don't even try to draw:
			if (m_WaterColumns.size() > 0)
			{
				// Do the simulation of the columns:
				updateColumnSimulation();
				
				// Calculate all the current coordinates:
				float translate_x = -camera.x + m_Pos.x;
				float translate_y = -camera.y + 0.0f;
				float translate_z = LandscapesManager.calculateZdepth(m_LandscapeLayerId) + TotemsMain.Z_FOREGROUND_OFFSET; 
				float depth_scale = LandscapesManager.calculateScale(m_LandscapeLayerId);
				float total_scale = depth_scale;

				// World size wrapping:
				for (int i = -1; i < 2; i++)
				{
					// Tries the copies one world width left, in place and right; only the first
					// visible one is drawn.
					float translate_x_wrapped = translate_x + i*Landscape.LANDSCAPE_WIDTH_SCREENSPACE;

					// Check if we are even visible, because the smallest object coordinate on screen times the scaling must be less than 427.0f:
					if (((translate_x_wrapped*depth_scale + m_BoundingLeft*total_scale) <= 427.0f)&&((translate_x_wrapped*depth_scale + m_BoundingRight*total_scale) >= -427.0f))
					{
						// Reset the current matrix for the depth scale calculation:
						gl.glLoadIdentity();
						// Scale first:
						gl.glScalef(depth_scale, depth_scale, 1.0f);
						// And then move the object:
						gl.glTranslatef(translate_x_wrapped, translate_y, translate_z);

						// Create a new mesh from the current water column data, then draw it:
						createDynamicMeshFromColumns(m_Pos.x);
						
						m_DynamicMesh.draw(gl);
						
						// Add to the painted faces counter
						TotemsMain.Statistics_increaseDrawCounter(m_DynamicMesh.getFacesCount());
						
						// Stop if we've drawn!
						return;
					}
				}
			}
		}
		catch (Exception e)
		{
			new ErrorOutput("LandscapeWater::draw()", "Exception", e);
		}
	}
	
	///////////////////// Now for some functions that are specific for the column water simulation:
	/** 
	 * Returns the current average world y position of all columns.
	 */
	public float getAverageColumnsWorldY()
	{
		float average_world_y = 0.0f;
		for (int i = 0; i < m_WaterColumns.size(); i++)
		{
			average_world_y += m_WaterColumns.elementAt(i).world_y;
		}
		// An empty lake gives 0/0, which is NaN.
		return average_world_y/m_WaterColumns.size(); 
	}
	
	/**
	 * Splits off the right part of a lake at a low, nearly empty column, returning the new lake or null.
	 */
	public LandscapeWater splitIfPossible() throws Exception
	{
		LandscapeWater right_end_column_split = null;
		
		if (m_WaterColumns.size() > 8)
		{
			int lowest_column = -1;
			float highest_ground = 900.0f;
			float average_world_y = getAverageColumnsWorldY();
			// Skips 3 columns at each end; among candidates the one with the smallest ground_y
			// wins, and ground_y must be below 900.
			for (int i = 3; i < m_WaterColumns.size()-3; i++)
			{
				if ((m_WaterColumns.elementAt(i).world_y < average_world_y)&&(m_WaterColumns.elementAt(i).height < -10.0f)&&(m_WaterColumns.elementAt(i).ground_y < highest_ground))
				{
					lowest_column = i;
					highest_ground = m_WaterColumns.elementAt(i).ground_y;
				}
			}
			// If we need to do a split, do it from the lowest column to the end.
			if (lowest_column > 0)
			{
				// A found index is at least 3, so after this step the split starts one column
				// further left and this lake keeps at least 2 columns.
				lowest_column--;
				
				// Where is the NEW left edge in world space?
				float new_water_pos_x = m_Pos.x + calculateObjectCoordinateXposFromColumnIndex(lowest_column);
				
				right_end_column_split = new LandscapeWater(m_DebugLog, m_PhoneAbilities, m_pLandscape, m_LandscapeLayerId, new_water_pos_x, m_IsLava, true);
				int original_count = m_WaterColumns.size();
				for (int i = lowest_column; i < original_count; i++)
				{
					// Each removal shifts the next column into lowest_column. Only heights move
					// over; ground and pressure are rebuilt at the new lake's positions and flows
					// restart at zero.
					right_end_column_split.addWaterColumnToRightEnd(m_WaterColumns.remove(lowest_column).height);
				}
				updateBoundingLeftRight();
			}
		}
		return right_end_column_split;
	}
	
	public boolean merge_ifOverlaps(LandscapeWater partner_to_merge_from) throws Exception
	{
		boolean does_overlap = doesOverlap(partner_to_merge_from);
		boolean not_too_many = true;
		if (does_overlap)
		{
			m_DebugLog.log(2, "LandscapeWater.merge_ifOverlaps(): overlap of this; left:" + (m_Pos.x+m_BoundingLeft) + ", right:" + (m_Pos.x+m_BoundingRight) + " and partner; left:" + (partner_to_merge_from.m_Pos.x+partner_to_merge_from.m_BoundingLeft) + ", right:" + (partner_to_merge_from.m_Pos.x+partner_to_merge_from.m_BoundingRight));
			
			// Check if there are more partner water columns to the left or to the right:
			int left_count = 0, right_count = 0;
			for (int i = 0; i < partner_to_merge_from.m_WaterColumns.size(); i++)
			{
				float partner_worldspace_column_pos_x = partner_to_merge_from.calculateObjectCoordinateXposFromColumnIndex(i) + partner_to_merge_from.m_Pos.x;
				// Partner columns left of this left edge are assumed to be its first left_count
				// entries. One at the edge itself is this lake's first column.
				if (partner_worldspace_column_pos_x < (m_BoundingLeft+m_Pos.x))
				{
					left_count++;
				}
				else
				{
					if (partner_worldspace_column_pos_x >= (m_BoundingRight+m_Pos.x))
					{
						right_count++;
					}
				}
			}
			// If the sum of columns that would result would exceed the maximum amount of columns, don't do it!
			if ((m_WaterColumns.size() + left_count + right_count) > WATER_COLUMNS_MAX_COUNT) not_too_many = false;
			// Only now do it if there is not too much:
			if (not_too_many)
			{
				// Yes, first the left ones:
				for (int i = left_count-1; i >= 0; i--)
				{
					addWaterColumnToLeftEnd(partner_to_merge_from.m_WaterColumns.elementAt(i).height);
				}
				// Then the right ones:
				for (int i = left_count; i < partner_to_merge_from.m_WaterColumns.size(); i++)
				{
					float partner_worldspace_column_pos_x = partner_to_merge_from.calculateObjectCoordinateXposFromColumnIndex(i) + partner_to_merge_from.m_Pos.x;
					if (partner_worldspace_column_pos_x >= (m_BoundingRight+m_Pos.x))
					{
						addWaterColumnToRightEnd(partner_to_merge_from.m_WaterColumns.elementAt(i).height);
						updateBoundingLeftRight();
					}
					else
					{	// Otherwise find the existing column and add the partner column height to its pressure:
						int c = calculateColumnIndexFromWorldXpos(partner_worldspace_column_pos_x); 
						m_DebugLog.log(2, "LandscapeWater.merge_ifOverlaps(): inside c:" + c + ", column pos:" + partner_worldspace_column_pos_x);
						WaterColumn	column = m_WaterColumns.elementAt(c);
						// Overlapping partner water is added to the matching column as pressure,
						// so its volume is kept.
						column.new_pressure += partner_to_merge_from.m_WaterColumns.elementAt(i).height;
					}
				}
			}
		}
		return (does_overlap&&not_too_many);
	}
	
	@Override
	public boolean isPointInside_Xonly(float pos_x, float range)
	{
		pos_x = pos_x - m_Pos.x;
		return ((pos_x + range >= m_BoundingLeft)&&(pos_x - range <= m_BoundingRight));
	}
	
	public boolean doesOverlap(LandscapeWater partner_landscape)
	{
		// Strict comparisons: lakes whose edges only touch do not overlap.
		return ((m_Pos.x+m_BoundingLeft < partner_landscape.m_Pos.x+partner_landscape.m_BoundingRight)&&
			    (m_Pos.x+m_BoundingRight > partner_landscape.m_Pos.x+partner_landscape.m_BoundingLeft)); 
	}
	public boolean isLava()
	{
		return m_IsLava;
	}
	
	private void removeWaterColumnAtRightEnd()
	{
		m_WaterColumns.remove(m_WaterColumns.size()-1);
		updateBoundingLeftRight();
	}
	private void removeWaterColumnAtLeftEnd()
	{
		m_WaterColumns.remove(0);
		m_Pos.x += Landscape.LANDSCAPE_STEPPING;
		// 6188 is 442*14, so wrapping keeps the left edge on the 14-unit grid.
		m_Pos.x = Tools.array_modulo_float(m_Pos.x, Landscape.LANDSCAPE_WIDTH_SCREENSPACE);
		updateBoundingLeftRight();
	}
	
	private void addWaterColumnToLeftEnd(float initial_water) throws Exception
	{
		m_Pos.x -= Landscape.LANDSCAPE_STEPPING;
		m_Pos.x = Tools.array_modulo_float(m_Pos.x, Landscape.LANDSCAPE_WIDTH_SCREENSPACE);
		// Ground is sampled at the new left edge after it moved.
		m_WaterColumns.insertElementAt(new WaterColumn(m_pLandscape.getGroundHeight(m_Pos.x), m_IsLava, initial_water), 0);
		updateBoundingLeftRight();
	}
	public void addWaterColumnToRightEnd(float initial_water) throws Exception
	{
		// The new column's left edge is the current right edge.
		float new_pos = Tools.array_modulo_float(m_Pos.x + m_BoundingRight, Landscape.LANDSCAPE_WIDTH_SCREENSPACE);
		m_WaterColumns.add(new WaterColumn(m_pLandscape.getGroundHeight(new_pos), m_IsLava, initial_water));
		updateBoundingLeftRight();
	}
	
	private void updateBoundingLeftRight()
	{
		// The bounding area depends only on the used columns:
		m_BoundingLeft = 0.0f;
		// Each column is 14 units wide, e.g. 3 columns span 0..42 in object space.
		m_BoundingRight = m_WaterColumns.size()*Landscape.LANDSCAPE_STEPPING;
	}
	
	public float calculateObjectCoordinateXposFromColumnIndex(int column_index)
	{
		return column_index*Landscape.LANDSCAPE_STEPPING;
	}
	
	public int calculateColumnIndexFromWorldXpos(float x_pos)
	{
		// Truncation toward zero maps positions up to 14 units left of the lake to column 0; there
		// is no world wrap here.
		return (int) ((x_pos - m_Pos.x)/Landscape.LANDSCAPE_STEPPING);
	}

	public float getHeightOnWater_placeWeight(float x_pos, float weight)
	{
		int i = calculateColumnIndexFromWorldXpos(x_pos);
		if ((i >= 0)&&(i < m_WaterColumns.size()))
		{
			return m_WaterColumns.elementAt(i).placePlayer_getHeight(weight);
		}
		else
		{
			// -1 means the position is outside this lake.
			return -1.0f;
		}
	}

	public boolean isWaterRemaining()
	{
		for (int i = 0; i < m_WaterColumns.size(); i++)
		{
			if (m_WaterColumns.elementAt(i).isWaterRemaining()) return true;
		}
		return false;
	}

	public float removeWaterByExternalSource(float amount)
	{
		float removed_amount = 0.0f;
		if (m_WaterColumns.size() > 0)
		{
			// Always taken from the leftmost column; at most its water above the ground is
			// removed, and the amount actually removed is returned.
			removed_amount = m_WaterColumns.elementAt(0).removeWater(amount);
			if (!m_WaterColumns.elementAt(0).isWaterRemaining())
			{
				removeWaterColumnAtLeftEnd();
			}
		}
		return removed_amount;
	}

	public void addWaterFromExternalSource(float world_pos, float amount)
	{
		if (m_WaterColumns.size() > 0)
		{
			int x_offset = (int) ((world_pos - m_Pos.x)/Landscape.LANDSCAPE_STEPPING);
			// Positions right of the lake are clamped to the last column.
			if (x_offset >= m_WaterColumns.size()) x_offset = m_WaterColumns.size()-1;
			m_WaterColumns.elementAt(x_offset).addWater(amount);
		}
	}
	
	public float getInitialWaterAmount()
	{
		// The sum of the initial heights of the columns (defined via WATER_COLUMNS_INITIAL_HEIGHT):
		return WATER_COLUMNS_INITIAL_COUNT * WATER_COLUMNS_INITIAL_HEIGHT;
	}
	
	public int getWaterColumnsCount()
	{
		return m_WaterColumns.size();
	}
	
	class 	WaterColumn
	{
		public float	height;		// water height in this column: pressure minus the ground pressure
			
		public float	world_y;	// ground_y minus the water height (water column flipped on y axis)
			
		private float 	previous_flow = 0.0f;
		private float 	next_flow = 0.0f;

		private float	MATERIAL_FLOW = 0.4f;
		private float	MATERIAL_BLEND_SPEED = 0.005f;
		
		private float	player_weight = 0.0f;	// weight of players in water column, reset after each update
		
		// Initial setup variables for general water column:
		public 	float	ground_y; 
		private float 	ground_pressure;
		public 	float	new_pressure;
		
		////////////////////////// Following variables are important to remember for "on the fly" color calculation at coloring time
		public float	pressure;
			
		WaterColumn(float ground, boolean isLava, float initial_pressure)
		{
			ground_y = ground;
			// Screen y grows downward, so ground_y 400 gives ground pressure 100; with initial 70
			// the pressure is 170, height 70 and world_y 330.
			ground_pressure = 500.0f - ground_y;
			new_pressure = ground_pressure + initial_pressure;
			pressure = new_pressure;
			
			if (!isLava)
			{
				MATERIAL_FLOW = 0.75f;
				MATERIAL_BLEND_SPEED = 0.01f;
			}
			else
			{
				MATERIAL_FLOW = 0.20f;
				MATERIAL_BLEND_SPEED = 0.005f;
			}

			// Runs once without neighbours so height and world_y are valid before the first
			// simulation step.
			update(null, null, 0.0f);
		}
					
		/**
		 * Columns are updated left to right and each one copies new_pressure into pressure on
		 * entry, so the left neighbour's pressure read here is already this frame's, the right
		 * one's still last frame's. Every flow is added here and subtracted from the neighbour, so
		 * the total in new_pressure is conserved.
		 */
		void update(WaterColumn previous_column, WaterColumn next_column, float local_extra_pressure)
		{
			pressure = new_pressure;				// we are gaining all pressure changes at the end so add the changes here
			height = pressure - ground_pressure;	// we need water height not water pressure for drawing
			world_y = ground_y - height;
			
			// Player weight and geyser pressure only push the flow; they are never stored in the
			// pressure itself.
			float local_pressure = pressure + player_weight + local_extra_pressure;	// we use pressure at all computations here (water height is only used for drawing)
			
			// Smoothly blended flow between adjacent columns:
			float new_previous_flow = 0.0f, new_next_flow = 0.0f;
			if (previous_column != null)
			{
				new_previous_flow = (MATERIAL_FLOW * (previous_column.pressure - local_pressure));
				// Blend between old and new flow:
				previous_flow = previous_flow * (1.0f-MATERIAL_BLEND_SPEED) + (new_previous_flow * MATERIAL_BLEND_SPEED);
				// move the water!
				new_pressure += previous_flow;					
				previous_column.new_pressure -= previous_flow;
			}
			if (next_column != null)
			{
				new_next_flow = (MATERIAL_FLOW * (next_column.pressure - local_pressure));
				// Blend between old and new flow:
				next_flow = next_flow * (1.0f-MATERIAL_BLEND_SPEED) + (new_next_flow * MATERIAL_BLEND_SPEED);
				// move the water!
				new_pressure += next_flow;					
				next_column.new_pressure -= next_flow;
			}
			
			player_weight = 0.0f; // Reset player weight
		}

		public float placePlayer_getHeight(float weight)
		{
			// The weight only counts in the column's next update, which then resets it.
			player_weight = weight;
			return world_y;
		}

		public float removeWater(float amount)
		{
			// Only the water above the ground pressure can be taken; a column below its ground
			// gives none.
			if (amount > new_pressure - ground_pressure) amount = Math.max(0.0f, new_pressure - ground_pressure); 
			new_pressure -= amount;
			return amount;
		}
		public void addWater(float amount)
		{
			new_pressure += amount;
		}
		/** Returns true if there is water remaining, otherwise false is returned.
		 */
		public boolean isWaterRemaining()
		{
			return (new_pressure > ground_pressure); 
		}
	}
}
