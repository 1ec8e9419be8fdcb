package com.pelmera.totems;

import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.Coords;
import com.pelmera.tools.HSLcolor;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.SimpleStateManager;
import com.pelmera.tools.StopWatch;
import com.pelmera.tools.Tools;
import com.pelmera.tools.Vector3D;

import javax.microedition.khronos.opengles.GL10;

/**
 * Owns LANDSCAPES_TOTAL ground layers plus the water and lava on them. A layer's draw order, scale
 * and depth depend on which layer is currently in front.
 */
public class LandscapesManager
{
	public static final int LANDSCAPES_TOTAL = 7;		// total of layers allocated in memory and in this class
	public static final int LANDSCAPES_VISIBLE = 7;		// number of layers that should be on screen simultaneously
	public int LANDSCAPES_VISIBLE_DRAWN = LANDSCAPES_VISIBLE;	// number of layers actually drawn each frame
	
	/**
	 * This is static so the static order, scale and depth helpers can read it. Every instance
	 * shares it, and it holds whatever front layer draw() was last given.
	 */
	private static int m_CurrentFrontLandscape = 0;	// layer id currently drawn in front
	
	private ColorsManager m_pColorsManager = null;
	private LandscapeWaterManager m_Watermanager = null;	// to draw seas and lakes
	
	private Landscape m_Landscape[] = new Landscape[LANDSCAPES_TOTAL];
	
	
    LandscapesManager(LogOutput DebugLogOutput
    				  ,SimpleStateManager pSimpleStateManager_forWaterManager
    				  ,ColorsManager pColorsManager
    				  )
	{
		m_Watermanager = new LandscapeWaterManager(this, pSimpleStateManager_forWaterManager);
		
		m_pColorsManager = pColorsManager;
		
		for( int i = 0; i < LANDSCAPES_TOTAL; i++ )
		{
			m_Landscape[ i ] = new Landscape(i);
		}
		
		// Runs last because it needs every layer created and m_pColorsManager assigned.
		updateColors();
	}

	
	// NEW COLORS: some colors changed, update the ground layers
	public void updateColors()
	{
		for( int i = 0; i < LANDSCAPES_TOTAL; i++ )
		{
			m_Landscape[ i ].setNewColors( m_pColorsManager.getLandscapeLayerColors( i ) );
		}
	}
	

	void doneModifyingGround_setupMesh(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities)
	{
		for( int i = 0; i < LANDSCAPES_TOTAL; i++ )
		{
			m_Landscape[ i ].doneModifyingGround_setupMesh(DEBUGLOG_to_use, phoneAbilities);
		}
	}
	
	public void onResume()
	{
		for( int i = 0; i < LANDSCAPES_TOTAL; i++ )
			m_Landscape[ i ].onResume();
	}
	
	
	public int getObjectCount()
	{
		// Counts one object per landscape layer, plus the objects held by the water manager.
		return m_Landscape.length + m_Watermanager.getObjectCount();
	}
	
	
	/**
	 * @param landscape_layer_id_zero_based
	 * @return reference to landscape object to modify heightmap data (convenient)
	 * @throws Exception 
	 */
	Landscape getLandscapeLayer(int landscape_layer_id_zero_based) throws Exception
	{
		// Valid ids are 0 to LANDSCAPES_TOTAL - 1. Any other id throws instead of reading outside
		// the array.
		if( landscape_layer_id_zero_based < 0 || landscape_layer_id_zero_based >= LANDSCAPES_TOTAL )
			throw new Exception( "LandscapesManager.getGroundHeight() given layer "
					+ landscape_layer_id_zero_based
					+ " out of range [0, "+LANDSCAPES_TOTAL+"["
					+ "!");
		return m_Landscape[landscape_layer_id_zero_based];
	}
	
	float getGroundNormalAngle( int landscape_layer_id_zero_based, float x_pos, boolean smoothed ) throws Exception
	{
		if( landscape_layer_id_zero_based < 0 || landscape_layer_id_zero_based >= LANDSCAPES_TOTAL )
			throw new Exception( "LandscapesManager.getGroundHeight() given layer "
								 + landscape_layer_id_zero_based
								 + " out of range [0, "+LANDSCAPES_TOTAL+"["
								 + "!");
		return m_Landscape[landscape_layer_id_zero_based].getGroundNormalAngle( x_pos, smoothed );
	}

	float getGroundHeight( int landscape_layer_id_zero_based, float x_pos ) throws Exception
	{
		if( landscape_layer_id_zero_based < 0 || landscape_layer_id_zero_based >= LANDSCAPES_TOTAL )
			throw new Exception( "LandscapesManager.getGroundHeight() given layer "+landscape_layer_id_zero_based+" out of range [0, "+LANDSCAPES_TOTAL+"["+"!");
		return m_Landscape[landscape_layer_id_zero_based].getGroundHeight( x_pos );
	}
	
	public LandscapeWater isInWater_Xonly( int landscape_layer_id_zero_based, float x_pos, float range )
	{
		return (LandscapeWater) m_Watermanager.getObjectAtPoint_Xonly( landscape_layer_id_zero_based, x_pos, range );
	}
	

	// natural objects float on water...
	float getGroundHeight_FloatingOnWater(int landscape_layer_id_zero_based, float x_pos, float weight)
		throws Exception
	{
		if( landscape_layer_id_zero_based < 0 || landscape_layer_id_zero_based >= LANDSCAPES_TOTAL )
			throw new Exception( "LandscapesManager.getGroundHeight() given layer "+landscape_layer_id_zero_based+" out of range [0, "+LANDSCAPES_TOTAL+"["+"!");
		
		float height;
		// A range of 0 counts only water lying directly at x_pos.
		LandscapeWater water = isInWater_Xonly(landscape_layer_id_zero_based, x_pos, 0);
		
		if( water != null )
		{	// in water...
			height = water.getHeightOnWater_placeWeight(x_pos, weight);
		}
		else
		{	// on land
			height = getGroundHeight(landscape_layer_id_zero_based, x_pos);
		}
		
		return height;
	}
	
	
	
	/**
	 * Steps through the ground in 14-unit samples and returns the x of the largest height, which
	 * is the lowest point because y is inverted. There is no layer bounds check. If no sample
	 * exceeds -1, it returns 0.
	 */
	public float findLowestLocalLandscapePoint(int landscape_layer_id_zero_based, float x_start_search_pos, float x_end_search_pos)
		throws Exception
	{
		float lowest_x = 0, lowest_y = -1;
		// The cast applies before the division, so the start snaps down to a multiple of 14.
		// Example: start 100, end 200 gives x = 7 and samples at 98, 112, ..., 196, which is 8
		// samples.
		int x = (int) x_start_search_pos / Landscape.LANDSCAPE_STEPPING;
		float search_distance = (x_end_search_pos - x_start_search_pos);
		
		for( int i = 0; i < search_distance / Landscape.LANDSCAPE_STEPPING; i++ )
		{
			// Wraps at 6188 = 442 * 14, so a search past the end continues from x = 0.
			float cur_x = Tools.array_modulo_float(x*Landscape.LANDSCAPE_STEPPING, Landscape.LANDSCAPE_WIDTH_SCREENSPACE);
			float y_height = m_Landscape[landscape_layer_id_zero_based].getGroundHeight(cur_x);
			// if  higher (inverted landscape coordinates)
			if( y_height > lowest_y )
			{
				lowest_x = cur_x;
				lowest_y = y_height;
			}
			x++;
		}
		
		return lowest_x;
	}
	
	

	public Coords findHighestLandscapePoint(int landscape_layer_id_zero_based)
			throws Exception
	{
		// The smallest y wins, starting below 9999. There are 442 samples, 14 units apart,
		// covering x = 0 to 6174.
		float highest_x = 0, highest_y = 9999;
		
		for( int i = 0; i < Landscape.LANDSCAPE_WIDTH_ELEMENTS; i++ )
		{
			float cur_x = i * Landscape.LANDSCAPE_STEPPING;
			float y_height = m_Landscape[landscape_layer_id_zero_based].getGroundHeight(cur_x);
			
			// if higher (again, inverted y-axis for screen coordinates and landscape heights)
			if( y_height < highest_y )
			{
				highest_x = cur_x;
				highest_y = y_height;
			}
		}
		
		return new Coords( highest_x, highest_y , 0);
	}
	
	
	/**
	 * 
	 * @param DEBUGLOG_to_use
	 * @param phoneAbilities
	 * @param world_x
	 * @param landscape_layer_id
	 * @param is_lava
	 * @return the newly created water object
	 */
	LandscapeWater addWaterOrLava( LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, float world_x, int landscape_layer_id, boolean is_lava)
	{
		// The layer id is not range-checked here. The boolean picks water or lava.
		LandscapeWater newLW = new LandscapeWater(DEBUGLOG_to_use, phoneAbilities, m_Landscape[landscape_layer_id], landscape_layer_id,  world_x, is_lava, false);
		m_Watermanager.add( newLW );
		return newLW;
	}

	// modify shape to shape and position object on ground
	public void fitLandscape_slopeBase(int landscape_layer_id_zero_based, float boundingBoxMin_x, float boundingBoxMax_x, float ground_y, float base_height)
	{
		m_Landscape[landscape_layer_id_zero_based].fitLandscape_slopeBase(boundingBoxMin_x, boundingBoxMax_x, ground_y, base_height);
	}
	

	public void draw(GL10 gl, Coords camera, int current_front_landscape_layer_zero_based, StopWatch stopWatch, float frame_duration_seconds)
			throws Exception
	{
		// Stored before drawing so that order, scale and depth calculations made during this frame
		// use the new front layer.
		m_CurrentFrontLandscape = current_front_landscape_layer_zero_based;
		
		// draw landscapes starting at the front layer
		for( int i = m_CurrentFrontLandscape; i < m_CurrentFrontLandscape + LANDSCAPES_VISIBLE_DRAWN; i++ )
		{
			// i runs past the last id and is wrapped only for indexing; the unwrapped i goes to
			// draw(). Example: front 5 draws ids 5, 6, 0, 1, 2, 3, 4 with i = 5 to 11.
			int landscape_to_draw = i % LANDSCAPES_TOTAL;
			m_Landscape[landscape_to_draw].draw(gl, camera, i);
		}
		stopWatch.addStoppedTime("landscapes", LANDSCAPES_VISIBLE_DRAWN);

		// draw WATER
		int waters = m_Watermanager.draw(gl, camera, stopWatch, frame_duration_seconds);
		stopWatch.addStoppedTime("water sim+draw", waters);
	}
	
	
	public TouchResult checkForTouch( Coords camera, float screen_x, float screen_y, int current_player_layer_id )
	{
		return m_Watermanager.checkForTouch( camera, screen_x, screen_y, current_player_layer_id );
	}

	
	public LandscapeWater getWater( float world_x_pos)
	{
		return m_Watermanager.getWater( world_x_pos );
	}
    
    
    /**
     * @return for each layer id its draw order, relative to the current front layer
     */
    public short[] getLandscapeLayersOrder()
    {
    	final short[] landscape_layers_order = new short[LANDSCAPES_TOTAL];
    	
    	for( int i = 0; i < LANDSCAPES_TOTAL; i++ )
    	{
    		landscape_layers_order[i] = (short) getLandscapeOrderFromId(i);
    	}
    	
    	return landscape_layers_order;
    }
    
    
    public static int getLandscapeOrderFromId( int landscape_layer_id_zero_based )
    {
    	// Order is 0 for the front layer and grows toward the back. Example: front 2 and id 5 give
    	// order 3.
    	return Tools.array_modulo( landscape_layer_id_zero_based - m_CurrentFrontLandscape, LANDSCAPES_TOTAL );
    }
    

    public ColorFloats getLandscapeLayer_ObjectColor( int landscape_layer_id_zero_based )
	{
		HSLcolor obj_col = new HSLcolor( m_Landscape[landscape_layer_id_zero_based].getCurrentColor() );
		// Lightness is raised by 0.025 and clamped to [0, 1].
		obj_col.l = Tools.clamp( obj_col.l + 0.025f, 0,1.0f ); //  make objects stand out more than the ground
		
		return obj_col.convertToRGB();
	}
    
    
    /**
     * Landscapes have their own scale: 1 for the front layer, getting smaller towards the back.
     * Keep new scale CALCULATION here, for all objects and their positioning calculation
     * @param landscape_layer_id_zero_based
     * @return the scale
     */
    public static float calculateScale( int landscape_layer_id_zero_based)
    {
    	// Order 0 gives scale 1, order 1 gives 0.5, and the backmost layer (order 6) gives 1/7.
    	return 1.0f / (getLandscapeOrderFromId(landscape_layer_id_zero_based) + 1.0f);
    }
    

	public static float calculateZdepth(int landscape_layer_id_zero_based)
	{
		// Front layer sits 1/7 of the way from NEAR toward FAR, not at NEAR itself. The backmost
		// layer (order 6) lands exactly on FAR.
		return TotemsMain.Z_LANDSCAPES_NEAR
				+ (1 + getLandscapeOrderFromId(landscape_layer_id_zero_based)) / (float) LandscapesManager.LANDSCAPES_TOTAL
						* (TotemsMain.Z_LANDSCAPES_FAR - TotemsMain.Z_LANDSCAPES_NEAR);
	}
    
    
    /**
     * Transforms a screen space vector into layer0 coordinates by adding the camera position
     * @param result_screenspace
     * @param camera
     * @return the vector in layer0 coordinates
     */
    public static Vector3D transformScreenSpaceToLayer0( Vector3D result_screenspace, Coords camera )
    {
    	// Only x and y are offset; z passes through unchanged.
    	return new Vector3D( result_screenspace.x + camera.x, result_screenspace.y + camera.y, result_screenspace.z );
    }
	
	public void createGrasDecoLayers() throws Exception
	{
		for (int i = 0; i < LANDSCAPES_TOTAL; i++)
			m_Landscape[ i ].createGrasDecoLayer();
	}
}
