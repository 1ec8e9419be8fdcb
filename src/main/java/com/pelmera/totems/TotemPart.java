package com.pelmera.totems;

import android.content.Context;

import com.pelmera.tools.BoundingBox;
import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.Coords;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.MediaManager;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.ShapeMeshLoader;
import com.pelmera.tools.Tools;
import com.pelmera.tools.Vector3D;

import javax.microedition.khronos.opengles.GL10;

/**
 * Collectable part with a randomly chosen or given mesh. Once on the pole, it follows a spline
 * path to its slot.
 */
public class TotemPart extends PuzzleObject
{
	/* ---------------- MEMBER VARIABLES ---------------- */

	/** mesh loader */
	protected ShapeMeshLoader	m_ShapeMeshLoader = null;

	protected boolean			m_HasBeenFound = false;
	protected boolean			m_IsOnPole = false;
	protected float				m_PoleAnimationBlendFactor = 0;
	protected int				m_PoleAnimationIndex = 0;
	/**
	 * This stays null until setPositionOnPole; draw reads it as soon as m_IsOnPole is set, so
	 * setPositionOnPole must come first.
	 */
	protected Vector3D			m_PoleAnimationPos[] = null;
	
	protected MediaManager		m_pMediaManager = null;

	protected String			m_AssetFilename = null;

	protected float				m_ZOffset = TotemsMain.Z_FOREGROUND_OFFSET;
	
	

	
	/* ---------------- SIMPLE FUNCTIONS ---------------- */

	public String getAssetFilename()
	{
		return m_AssetFilename;
	}
	

	/* ---------------- CONSTRUCTOR ---------------- */

	
	/**
	 * create a new TotemPart
	 * @param DEBUGLOG_to_use
	 * @param phoneAbilities
	 * @param landscape_layer_id_zero_based
	 * @param context
	 * @param sha_filename__empty_for_random the filename of the .sha file containing the object mesh, or blank to choose one randomly from directory sha_totemparts/
	 * @throws Exception
	 */
	TotemPart(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, Context context, MediaManager pMediaManager, LandscapesManager pLandscapesManager, int landscape_layer_id_zero_based, String sha_filename__empty_for_random) throws Exception
	{
		super(DEBUGLOG_to_use, phoneAbilities, pLandscapesManager, null, 0, 0, -1, landscape_layer_id_zero_based);

		m_pMediaManager = pMediaManager;
		
		//allowed tap on TotemPart
		m_TouchEventTargetType = PlayerVehicle.TARGET_TOTEM_PART;
		m_PuzzleObjectType = TOTEM_PART;

		// randomly select which Asset file to use for this Part
		if("".equals(sha_filename__empty_for_random))
		{
			String asset_directory = "sha_totemparts";
			String[] shape_files = AssetLists.getShapeFilesFromDirectory(context, asset_directory);

			// An empty directory throws instead of indexing an empty array.
			if(shape_files.length==0)
			{
				throw new Exception("Could not find any files in directory: "+asset_directory);
			}
			m_AssetFilename  = "sha_totemparts/"+shape_files[ Tools.randomInt(0, shape_files.length-1) ];
		}
		else
		{
			m_AssetFilename = sha_filename__empty_for_random;
		}

		// create graphical meshes of this object

		m_ShapeMeshLoader = new ShapeMeshLoader();
		m_ShapeMeshLoader.initMesh(DEBUGLOG_to_use, phoneAbilities, context, m_AssetFilename, 1.6f);
		m_StaticMesh = m_ShapeMeshLoader.getStaticMesh();
		setDrawCountToFull();	// totem parts are always drawn at full size

		updateBoundingBox();
	}

	/* ---------------- MEMBER FUNCTIONS ---------------- */

	public void setAsFound(boolean has_been_found)
	{
		m_HasBeenFound = has_been_found;
	}

	public void setAsOnPole()
	{
		m_IsOnPole = true;
	}
	
	/**
	 * The path is [0] the current position, then randompoints+2 random points, then the target
	 * repeated three times. For randompoints = 2 the length is 8: [0] current, [1..4] random,
	 * [5..7] target.
	 */
	public void setPositionOnPole(int randompoints, float x, float height, Vector3D totemmaker_pos, BoundingBox totemmaker_bbox)
	{
		// create animation points
		
		m_PoleAnimationPos = new Vector3D[2+randompoints+4];
		
		// current position
		m_PoleAnimationPos[0] = new Vector3D(m_Pos);
		
		// Repeating the target gives the spline equal neighbouring control points at the end, so
		// the part settles on the slot.
		for(int i=0; i<3; i++)
		{
			m_PoleAnimationPos[m_PoleAnimationPos.length-1-i] = new Vector3D(x, height, 0);
		}
		
		// create random points
		for(int i=1; i<m_PoleAnimationPos.length-3; i++)
		{
			Coords pos = totemmaker_bbox.getRandomPosInside();
			// The y shift of -70 lowers the random points below the box.
			pos.x *= 2;	// make them more on the outside
			pos.y -= 70;
			m_PoleAnimationPos[i] = new Vector3D(pos.x+totemmaker_pos.x, pos.y+totemmaker_pos.y, 0);
		}
	}
	
	@Override
	public void draw(GL10 gl, Coords camera, ColorFloats landscape_color, float frame_duration_seconds) throws Exception
	{
		super.draw(gl, camera, landscape_color, frame_duration_seconds);
		
		// Once the index reaches the array length the animation stops and m_Pos keeps its last
		// value.
		if(m_IsOnPole == true && m_PoleAnimationIndex < m_PoleAnimationPos.length )
		{
			
			int	pos_i = m_PoleAnimationIndex;
			
			// Neighbour indices are clamped to the array bounds so the spline never reads outside
			// it at either end.
			if(pos_i >= m_PoleAnimationPos.length-1 )
				pos_i = m_PoleAnimationPos.length-1;
			int	pos_i_1 = pos_i+1;
			if(pos_i_1 >= m_PoleAnimationPos.length-1 )
				pos_i_1 = m_PoleAnimationPos.length-1;
			int	pos_i_m1 = pos_i-1;
			if(pos_i_m1 < 0)
				pos_i_m1 = 0;
			int	pos_i_m2 = pos_i-2;
			if(pos_i_m2 < 0)
				pos_i_m2 = 0;
			
			m_Pos.copyFrom(m_PoleAnimationPos[pos_i]);
			m_Pos.interpolate_catmullrom(m_PoleAnimationPos[pos_i_m2],
										 m_PoleAnimationPos[pos_i_m1],
							             m_PoleAnimationPos[pos_i_1],
							             m_PoleAnimationBlendFactor);
			
			// The step is fixed per frame and not scaled by frame_duration_seconds, so each
			// segment takes 40 frames.
			m_PoleAnimationBlendFactor += 0.025;
			
			if(m_PoleAnimationBlendFactor > 1.0f)
			{
				m_PoleAnimationBlendFactor -= 1.0f;
				
				m_PoleAnimationIndex++;
				
				// Plays once, when the index reaches the repeated target points (index 6 for
				// length 8).
				if(m_PoleAnimationIndex == m_PoleAnimationPos.length-2)
				{
					m_pMediaManager.playSoundEffect(R.string.sound_totemmaker_pilepart);
				}
			}
		}
		
	}
	
	
	/**
	 * Draw black outlines around the mesh
	 * @param gl
	 * @param camera
	 * @throws Exception
	 */
	public void drawOutlines(GL10 gl, Coords camera) throws Exception
	{
		// At least 3 vertices are needed for one triangle.
		if(m_Visible && m_ShapeMeshLoader.getOutlineMesh().getVerticesCount() >= 3)
		{
			// World coordinate system

			float	translate_x = -camera.x + m_Pos.x;
			float	translate_y = -camera.y + m_Pos.y;
			float	translate_z = LandscapesManager.calculateZdepth(m_LandscapeLayerId) + m_ZOffset;	//+Z - out of screen, -Z into to the screen
			float	scale		= LandscapesManager.calculateScale(m_LandscapeLayerId);
	
			
			float	total_scale = scale * (m_DynamicObjectScale);
			
			
			// endless landscape repeat - horizontally
			for(int i=-1; i<2; i++)
			{
				// The part is tried at three copies spaced 6188 apart for the horizontal wrap; the
				// break draws only the first copy inside ±427.
				float	translate_x_wrapped = translate_x + (i*Landscape.LANDSCAPE_WIDTH_SCREENSPACE);
				
				if(	(translate_x_wrapped * scale + m_BoundingLeft * total_scale) <= 427.0f &&
					(translate_x_wrapped * scale + m_BoundingRight * total_scale) >= -427.0f )
				{

					// Object coordinate system
	
					gl.glLoadIdentity();				// Reset Current Model View Matrix
					
					// set depth/z-axis and normal scale of landscape
					//
					gl.glScalef(scale, scale, 1.0f);	// CAN BE RESET...
	
					gl.glTranslatef(translate_x_wrapped, translate_y, translate_z);
	
					
					// set dynamic object scale
					gl.glScalef(m_DynamicObjectScale, m_DynamicObjectScale, 1.0f);	// CAN BE RESET...

					m_ShapeMeshLoader.getOutlineMesh().draw(gl);
		
					TotemsMain.Statistics_increaseDrawCounter(m_ShapeMeshLoader.getOutlineMesh().getFacesCount());
					break;
				}
			}
		}
		
	}

	@Override
	public void onResume()
	{
		super.onResume();	// call super method
		
		// The outline mesh belongs to m_ShapeMeshLoader, so it is resumed here in addition to
		// super.onResume().
		m_ShapeMeshLoader.getOutlineMesh().onResume();
	}
}
