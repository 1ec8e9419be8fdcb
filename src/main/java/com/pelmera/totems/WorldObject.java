/*
 * Represents an object standing in the layered, horizontally repeating landscape. It holds a
 * position, a layer id, a rotation and a scale, and draws a static mesh and/or a dynamic mesh with
 * the per-layer depth scale. The static mesh is built by the overridable designStaticMesh when
 * requested in the constructor; subclasses may add a dynamic mesh with SetupDynamicMesh_Initialy
 * and fill it in innerSetupDynamicMesh before each draw. A draw counter grows toward the mesh's
 * full count while the object is drawn, and after setDissolveThenRemove it shrinks by one per draw
 * until isToBeRemoved turns true. Placement, touch tests and screen transforms all combine the
 * camera offset with the layer scale, and they try copies shifted one landscape width left and
 * right.
 */
package com.pelmera.totems;

import com.pelmera.tools.BasicMesh;
import com.pelmera.tools.BoundingBox;
import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.Coords;
import com.pelmera.tools.ErrorOutput;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.Tools;
import com.pelmera.tools.Vector3D;

import javax.microedition.khronos.opengles.GL10;

// ========================================================================
public class WorldObject
// ========================================================================
{
// POINTERS
// ================================
protected	BasicMesh		m_StaticMesh = null; // <- owned pointer
/**
 * Optional; it is created only by SetupDynamicMesh_Initialy, and the bounding box falls back to it
 * when no static mesh exists.
 */
protected	BasicMesh		m_DynamicMesh = null; // <- owned pointer

// STATE DATA
// ================================
protected Vector3D			m_Pos = new Vector3D( Tools.random( 0.0f, Landscape.LANDSCAPE_WIDTH_SCREENSPACE ), Tools.random( 300.0f, 450.0f ), 0.0f );
/**
 * Degrees around Z, as glRotatef expects; it is normally taken from the ground normal angle.
 */
protected float				m_RotationAngle = 0.0f;

protected int				m_LandscapeLayerId = 0; // layerId of the landscape the object stands on
/**
 * Cached x extents of the object-space bounding box, not yet multiplied by the dynamic scale; they
 * stay -1..1 until updateBoundingBox runs after a mesh exists.
 */
protected float				m_BoundingLeft = -1.0f;
protected float				m_BoundingRight = 1.0f;
protected float				m_StaticObjectPrescale = 1.0f; // const
/**
 * Multiplies the drawn size, the bounding extents returned by the getters, and the touch radius.
 */
protected float				m_DynamicObjectScale = 1.0f;

/**
 * object related x/y-offset of the touch event target.
 */
protected Vector3D			m_TouchEventTarget = new Vector3D( 0.0f, 0.0f, 0.0f );
/**
 * Full face count of the static mesh and the count drawn this frame; both stay -1 until a static
 * mesh is set up.
 */
protected int				m_TargetDrawCount = -1;
protected int				m_CurrentDrawCount = -1;

protected boolean			m_Visible = true;
/**
 * Recomputed on every draw call; it is true only if one wrapped copy passed the on-screen test.
 */
protected boolean			m_CurrentlyOnScreen = true;
/** -1 = keep visible, 0 = remove, otherwise count down to 0 */
protected int				m_DissolveThenRemove = -1;
/**
 * Copied into the z component of the screen-space touch target so that callers can read the type
 * from it.
 */
protected int				m_TouchEventTargetType = PlayerVehicle.TARGET_NONE;
/**
 * Set to 0.9 on a hit and lowered by 0.25 per draw, so it reads 0.65, 0.4, 0.15 and then 0 over
 * four draws.
 */
protected float				m_TouchVisualization = 0.0f;
protected boolean			m_TouchHandlingAllowed = true;

// ========================================================================
WorldObject(
		LogOutput DEBUGLOG_to_use,
		PhoneAbilities phoneAbilities,
		boolean create_design_static_mesh,
		int landscape_layer_id_zero_based,
		float static_prescale
		)
// ========================================================================
{
	m_LandscapeLayerId = landscape_layer_id_zero_based;
	m_StaticObjectPrescale = static_prescale;
	
	// When false, no mesh exists after construction and the subclass must assign one itself and
	// refresh the draw counts and bounds.
	if ( create_design_static_mesh )
		createStaticMesh( DEBUGLOG_to_use, phoneAbilities );
}	



// ========================================================================
protected void createStaticMesh(
		LogOutput DEBUGLOG_to_use,
		PhoneAbilities phoneAbilities
		)
// ========================================================================
{
	// Failures are only reported through ErrorOutput, so the constructor does not throw and the
	// mesh may be left partly built.
	try
	{
		m_StaticMesh = new BasicMesh( DEBUGLOG_to_use, phoneAbilities );
		// Runs inside the superclass constructor, so a subclass override sees its own fields still
		// at their Java defaults.
		designStaticMesh();
		// Arrays must be complete before conversion, and the draw count and bounds are read only
		// after it.
		m_StaticMesh.convertArraysToBuffer();
		// Starts fully drawn rather than growing from zero.
		m_TargetDrawCount = m_StaticMesh.getMaxAppearCount(); 
		m_CurrentDrawCount = m_TargetDrawCount;
		updateBoundingBox();
	}
	catch ( Exception e )
	{
		new ErrorOutput("WorldObject::createStaticMesh()", "Exception", e );
	}
}	



/**
 * creates the dynamic mesh with room for the given number of faces.
 * @param DEBUGLOG_to_use
 * @param phoneAbilities
 * @param face_count number of faces in the dynamic mesh.
 * @param use_quad_faces quad faces if true, otherwise triangle faces.
 * @throws Exception
 */
// ========================================================================
protected void SetupDynamicMesh_Initialy(
		LogOutput DEBUGLOG_to_use,
		PhoneAbilities phoneAbilities,
		int face_count,
		boolean use_quad_faces
		) throws Exception
// ========================================================================
{
	m_DynamicMesh = new BasicMesh( DEBUGLOG_to_use, phoneAbilities );
	
	if ( use_quad_faces )
		m_DynamicMesh.setupArraysQuadFaces( face_count );
	else
		m_DynamicMesh.setupArraysTriangleFaces( face_count );
	
	// The dynamic mesh is not converted here; a subclass fills it in innerSetupDynamicMesh on each
	// draw.
	m_DynamicMesh.reset( true );
}


// ========================================================================
public boolean isPointInside_Xonly(
		float pos_x,
		float range // <- defines +- zone around pos_x !
		)
// ========================================================================
{
	BoundingBox bbox = getBoundingBox_objectCoordinateSpace();
	// World x becomes object space by subtracting m_Pos.x; neither wrap-around nor dynamic scale
	// is applied here, which matches checkIfOverlapsWorldX.
	return bbox.isBoxOverlapping_Xonly( pos_x - m_Pos.x, range );
}


// ========================================================================
protected void updateBoundingBox(
		)
// ========================================================================
{
	// Reads the bounding box twice; both reads come from the same mesh chosen by
	// getBoundingBox_objectCoordinateSpace.
	m_BoundingLeft = getBoundingBox_objectCoordinateSpace().min.x;
	m_BoundingRight = getBoundingBox_objectCoordinateSpace().max.x;
}



// ========================================================================
public BoundingBox getBoundingBox_objectCoordinateSpace()
// ========================================================================
{
	// The static mesh wins when both meshes exist; with neither mesh, an empty default BoundingBox
	// is returned.
	return 	( m_StaticMesh != null ) ? m_StaticMesh.getBoundingBox() :
			( m_DynamicMesh != null ) ? m_DynamicMesh.getBoundingBox() :
		new BoundingBox();
}




// ========================================================================
public boolean checkIfOverlapsWorldX(
		float world_x_pos,
		float range
		)
// ========================================================================
{	
	return getBoundingBox_objectCoordinateSpace().isBoxOverlapping_Xonly( world_x_pos - m_Pos.x, range );
}




// ========================================================================
public float getDynamicBoundingLeft()
// ========================================================================
{
	// For example, a cached left edge of -25 at dynamic scale 2 gives -50.
	return ( m_BoundingLeft * m_DynamicObjectScale );
}



// ========================================================================
public float getDynamicBoundingRight()
// ========================================================================
{
	return ( m_BoundingRight * m_DynamicObjectScale );
}

// ========================================================================
public void setDynamicObjectScale( float scale )
// ========================================================================
{
	m_DynamicObjectScale = scale;
}

// default design (a single red triangle); children override this
// ========================================================================
protected void designStaticMesh() throws Exception
// ========================================================================
{
	// The triangle's apex sits at the origin and its base at y = -50, so its bounds span x -25..25
	// and y -50..0.
	final float object_size = 50.0f;
	m_StaticMesh.setupArraysTriangleFaces( 1 );
	ColorFloats red = new ColorFloats( 1.0f, 0.0f, 0.0f, 1.0f );
	final float z_depth = 0.0f;
	Coords pos1 = new Coords( -0.5f * object_size, -1.0f * object_size, z_depth );
	Coords pos2 = new Coords( object_size * 0.0f, 0.0f * object_size, z_depth );
	Coords pos3 = new Coords( 0.5f * object_size, -1.0f * object_size, z_depth );
	m_StaticMesh.addTriangleFace_colored( pos1, red, pos2, red, pos3, red );
}


// ========================================================================
public void setLayer(
		int layer
		)
// ========================================================================
{
	m_LandscapeLayerId = layer;
}


// ========================================================================
public void advanceLayer(
		int change
		)
// ========================================================================
{
	m_LandscapeLayerId = Tools.array_modulo( m_LandscapeLayerId + change, LandscapesManager.LANDSCAPES_TOTAL );
}

// ========================================================================
public int getCurrentLandscapeLayerId()
// ========================================================================
{
	return m_LandscapeLayerId;
}

// ========================================================================
public Vector3D getPosition()
// ========================================================================
{
	// Returns the live vector, so a caller that changes it moves the object.
	return m_Pos;
}


// ========================================================================
public void setPosition(
		float x,
		float y,
		int landscape_layer_id
		)
// ========================================================================
{
	m_Pos.x = x;
	m_Pos.y = y;
	m_LandscapeLayerId = landscape_layer_id;
}


// ========================================================================
public void setPositionOnGround(
		float pos_x,
		int landscape_layer_id,
		LandscapesManager pLandscapesManager
		) throws Exception
// ========================================================================
{	
	// The layer has to be set first, because dropToGround reads the ground height of the current
	// layer.
	m_LandscapeLayerId = landscape_layer_id;
	dropToGround( pos_x, pLandscapesManager );
}


// ========================================================================
public void dropToGround(
		float pos_x,
		LandscapesManager pLandscapesManager
		) throws Exception
// ========================================================================
{	
	m_Pos.x = pos_x;
	// Only x and y are set; the rotation is left as it was until setOwnRotationFromLandscapeNormal
	// is called.
	m_Pos.y = pLandscapesManager.getGroundHeight( m_LandscapeLayerId, pos_x );
}


// ========================================================================
public void setPositionOnGround_fittingLandscape(
		float pos_x,
		int landscape_layer_id,
		LandscapesManager pLandscapesManager,
		float base_height
		) throws Exception
// ========================================================================
{	
	setPositionOnGround_fittingLandscape( pos_x, landscape_layer_id, pLandscapesManager, base_height, 0.0f, 0.0f );
}


// ========================================================================
public void setPositionOnGround_fittingLandscape(
		float pos_x,
		int landscape_layer_id,
		LandscapesManager pLandscapesManager,
		float base_height,
		float extra_space_left,
		float extra_space_right
		) throws Exception
// ========================================================================
{	
	setPositionOnGround( pos_x, landscape_layer_id, pLandscapesManager );
	// World-space extents widened by the margins; for example, pos x 100, bounds -25..25 and a
	// left margin of 10 give 65..125.
	float bounding_left = m_Pos.x + getBoundingBox_objectCoordinateSpace().min.x - extra_space_left;
	float bounding_right = m_Pos.x + getBoundingBox_objectCoordinateSpace().max.x + extra_space_right;
	// The landscape is fitted under the object's span, using its top edge (bounds max y plus pos
	// y) and the given base height.
	pLandscapesManager.fitLandscape_slopeBase(
			m_LandscapeLayerId,
			bounding_left,
			bounding_right,
			getBoundingBox_objectCoordinateSpace().max.y + m_Pos.y,
			base_height
			);
}



// ========================================================================
public void setPositionRelative(
		float x_change,
		float y_change
		) throws Exception
// ========================================================================
{
	m_Pos.x += x_change;
	m_Pos.y += y_change;
}	


// ========================================================================
public void setOwnRotationFromLandscapeNormal(
		LandscapesManager pLandscapesManager,
		boolean smoothed
		) throws Exception
// ========================================================================
{
	m_RotationAngle = pLandscapesManager.getGroundNormalAngle( m_LandscapeLayerId, m_Pos.x, smoothed );
}


// ========================================================================
public void setVisible(
		boolean visible
		)
// ========================================================================
{
	m_Visible = visible;
}

// ========================================================================
public boolean isVisible()
// ========================================================================
{
	return m_Visible;
}

// ========================================================================
public boolean isToBeRemoved()
// ========================================================================
{
	// Only an exact 0 means removal; -1 means the object is kept, and positive values are still
	// counting down.
	return ( m_DissolveThenRemove == 0 );
}


// ========================================================================
public void setDissolveThenRemove()
// ========================================================================
{
	// The countdown starts from the current draw count: a count of 0 means removal right away, and
	// -1 (no static mesh) leaves the object in keep mode.
	m_DissolveThenRemove = m_CurrentDrawCount;
}


// ========================================================================
public void onResume()
// ========================================================================
{
	if ( m_StaticMesh != null )
		m_StaticMesh.onResume();
}

// ========================================================================
public float getTouchedVisualization()
// ========================================================================
{
	return m_TouchVisualization;
}

// ========================================================================
protected void updateTouchVisualization()
// ========================================================================
{
	if ( m_TouchVisualization > 0.0f )
	{
		m_TouchVisualization -= 0.25f;
		if ( m_TouchVisualization < 0.0f )
			m_TouchVisualization = 0.0f;
	}
}




// ========================================================================
public void draw(
		GL10 gl,
		Coords camera,
		ColorFloats landscape_color,
		float frame_duration_seconds
		) throws Exception
// ========================================================================
{
	// Reset on each call, so an invisible or culled object reports false.
	m_CurrentlyOnScreen = false;
	
	// Decays once per draw call, not per elapsed time.
	updateTouchVisualization();
	
	// while dissolving, draw one face less each frame
	if ( m_DissolveThenRemove > 0 )
	{
		// Runs even when the object is invisible or off screen; for example, from 5 the counts go
		// 4, 3, 2, 1, 0, and at 0 isToBeRemoved becomes true.
		m_CurrentDrawCount--;
		m_DissolveThenRemove = m_CurrentDrawCount;
	}
	
	// if visble (otherwise don't draw):
	if ( m_Visible )
	{
		// transform and render object depending on layer
		float translate_x = -camera.x + m_Pos.x;
		float translate_y = -camera.y + m_Pos.y;
		// Depth and size come only from the layer, so objects on the same layer share one scale.
		float translate_z = LandscapesManager.calculateZdepth( m_LandscapeLayerId ) + TotemsMain.Z_FOREGROUND_OFFSET;
		float translate_scale = LandscapesManager.calculateScale( m_LandscapeLayerId );
		float total_scale = translate_scale * m_DynamicObjectScale;
		
		// try the wrap-around positions of the repeating landscape
		for ( int i = -1; i < 2; ++i )
		{
			// if object would be visible in current landscape layer
			float translate_x_wrapped_to_repeat = translate_x + i * Landscape.LANDSCAPE_WIDTH_SCREENSPACE;

			// The test is in screen units, with half-width 427: the left edge must be at most 427
			// and the right edge at least -427. Copies are tried one width left, in place, then
			// one width right; the first that passes is drawn, so at most one copy appears per
			// frame.
			if ( ( translate_x_wrapped_to_repeat * translate_scale + m_BoundingLeft * total_scale  <= 427.0f  ) &&
				 ( translate_x_wrapped_to_repeat * translate_scale + m_BoundingRight * total_scale >= -427.0f )
				)
			{
				doDraw( gl, translate_scale, translate_x_wrapped_to_repeat, translate_y, translate_z, landscape_color );
				
				m_CurrentlyOnScreen = true;
				break;
			}
		}
	}
}



// ========================================================================
public void doDraw(
		GL10 gl,
		float translate_scale,
		float translate_x,
		float translate_y,
		float translate_z,
		ColorFloats landscape_color
		) throws Exception
// ========================================================================
{
	// The layer scale is outermost, so the translation is in layer units, followed by the dynamic
	// scale and rotation in object space; this matches the culling formula in draw.
	gl.glLoadIdentity();
	gl.glScalef( translate_scale, translate_scale, 1.0f );
	gl.glTranslatef( translate_x, translate_y, translate_z );
	gl.glScalef( m_DynamicObjectScale, m_DynamicObjectScale, 1.0f );
	gl.glRotatef( m_RotationAngle, 0.0f, 0.0f, 1.0f ); // rotate around Z axis

	// While not dissolving, each actual draw adds one face until the full count is reached, which
	// makes the object build up on screen.
	if ( m_DissolveThenRemove < 0 )
		if ( m_CurrentDrawCount < m_TargetDrawCount )
			m_CurrentDrawCount++;
	
	if ( m_StaticMesh != null )
	{
		m_StaticMesh.draw( gl, m_CurrentDrawCount );
		TotemsMain.Statistics_increaseDrawCounter( m_StaticMesh.getFacesCount() );
	}
	
	if ( m_DynamicMesh != null )
	{
		// Lets the subclass fill the dynamic mesh just before it is drawn.
		innerSetupDynamicMesh( gl );
		m_DynamicMesh.draw( gl );
		TotemsMain.Statistics_increaseDrawCounter( m_DynamicMesh.getFacesCount() );
	}
}

// ========================================================================
public void setupMesh(
		GL10 gl
		)
// ========================================================================
{
	if ( m_StaticMesh != null )
		m_StaticMesh.setupMesh( gl );	
}

// ========================================================================
protected void innerSetupDynamicMesh(
		GL10 gl
		)
// ========================================================================
{	
	// Override this in children!
}




// ========================================================================
public Vector3D getTouchEventTarget_inLocalLayerWorldSpace()
// ========================================================================
{
	// A new vector is built so that m_Pos is not changed by the addition.
	Vector3D target = new Vector3D();
	target.copyFrom( m_Pos );
	target.add( m_TouchEventTarget );
	
	return target;
}



// ========================================================================
public Vector3D getTouchEventTarget_transformedToScreenSpace(
		Coords camera
		)
// ========================================================================
{
	Vector3D target = new Vector3D();
	target.copyFrom( m_Pos );
	target.add( m_TouchEventTarget );
	Vector3D result = transform_layered_worldspace_to_screen( target, camera );
	// The float z now carries the int target type rather than a depth.
	result.z = m_TouchEventTargetType;
	return result;
}



// ========================================================================
public boolean checkIfTouched(
		Coords camera,
		Vector3D screen_touch_pos,
		float screen_touch_radius
		)
// ========================================================================
{
	// Objects whose render order is outside the landscape count are never reported as touched.
	int render_layer_order = LandscapesManager.getLandscapeOrderFromId( m_LandscapeLayerId );
	
	if ( render_layer_order < LandscapesManager.LANDSCAPES_TOTAL )
	{
		// Deeper layers get a larger radius in layer space: order 0 multiplies by 1, and order 2
		// multiplies by 3.
		float inverse_depth_scale = render_layer_order + 1;
		float scaled_touch_radius = screen_touch_radius * inverse_depth_scale;
		scaled_touch_radius *= m_DynamicObjectScale; // also scale with dynamic object scaling
		
		// Undoes draw's transform for layer scale and camera, then subtracting m_Pos gives
		// coordinates relative to the object origin.
		Vector3D touch_in_local_world_coordinates = inverse_transform_screen_to_layered_worldspace( screen_touch_pos, camera );
		// relative to object origin:
		touch_in_local_world_coordinates.substract( m_Pos );
		
		// check against the rectangular bounding box at each wrap-around position:
	    for ( int i = -1; i < 2; ++i )
		{
		// Uses the same three copies as draw, so a touch on a wrapped copy also hits.
		float x_wrapped_around = touch_in_local_world_coordinates.x + i * Landscape.LANDSCAPE_WIDTH_SCREENSPACE;
			
			// Uses the unscaled object-space box and folds the dynamic scale into the radius
			// instead.
			if ( getBoundingBox_objectCoordinateSpace().isBoxOverlapping_XYonly( x_wrapped_around, touch_in_local_world_coordinates.y, scaled_touch_radius ) )
			{
				m_TouchVisualization = 0.9f;
				return true;
			}

		}
	}

	return false;
}



// ========================================================================
private Vector3D inverse_transform_screen_to_layered_worldspace( Vector3D screen_point, Coords camera )
// ========================================================================
{
	Vector3D transformed = new Vector3D();
	transformed.copyFrom( screen_point );

	// reverse order for transformations
		
	// reverse the scaling
	float depth_scale = LandscapesManager.calculateScale( m_LandscapeLayerId );
	// The exact inverse of transform_layered_worldspace_to_screen: the scale is undone first, then
	// the camera offset is added back.
	transformed.scale( 1.0f / depth_scale );
	
	// reverse the translation:
	transformed.x += camera.x;
	transformed.y += camera.y;

	return transformed;
}



// ========================================================================
public Vector3D transform_layered_worldspace_to_screen( Vector3D pos, Coords camera )
// ========================================================================
{
	Vector3D transformed = new Vector3D();
	transformed.copyFrom( pos );

	// apply the translation:
	transformed.x -= camera.x;
	transformed.y -= camera.y;
		
	// apply the scaling
	float depth_scale = LandscapesManager.calculateScale( m_LandscapeLayerId );
	// The camera is subtracted before scaling, which matches the culling math in draw.
	transformed.scale( depth_scale );
	
	return transformed;
}



// ========================================================================
public void interpolatePosTowards_WrapAround(
		Vector3D target_pos,
		float blend_factor
		)
// ========================================================================
{
	// Picks the nearest of the target, the target plus one width and the target minus one width.
	// With the object at W-50 and the target at 50, the normal distance is W-100 and the right
	// distance is 100, so the target becomes W+50.
	float normal_distance = Math.abs( target_pos.x - m_Pos.x );
	float right_distance = Math.abs( target_pos.x + Landscape.LANDSCAPE_WIDTH_SCREENSPACE - m_Pos.x );
	float left_distance = Math.abs( target_pos.x - Landscape.LANDSCAPE_WIDTH_SCREENSPACE - m_Pos.x );
	
	// Changes the caller's target_pos, and m_Pos is not wrapped back into range afterwards.
	if ( right_distance < normal_distance )
		target_pos.x += Landscape.LANDSCAPE_WIDTH_SCREENSPACE;
	else if ( left_distance < normal_distance )
		target_pos.x -= Landscape.LANDSCAPE_WIDTH_SCREENSPACE;
	
	m_Pos.interpolate_linear( target_pos, blend_factor );
}
	


// ========================================================================
protected float calculateDistance_WrapAround(
		float world_x_1,
		float world_x_2
		)
// ========================================================================
{
	// Returns the signed shortest distance around the loop; for x1 = W-50 and x2 = 50, the direct
	// value 100-W is replaced by the wrapped value 100.
	float distance = world_x_2 - world_x_1;
	float wraparound_distance;
	if ( distance >= 0.0f )
		wraparound_distance = distance - Landscape.LANDSCAPE_WIDTH_SCREENSPACE;
	else
		wraparound_distance = distance + ( Landscape.LANDSCAPE_WIDTH_SCREENSPACE );
	
	// A tie keeps the direct distance.
	if ( Math.abs( wraparound_distance ) < Math.abs( distance ) )
		distance = wraparound_distance;
	
	return distance;
}	
	
// =====================================================================
void setDrawCountToFull()
{
	// Without a static mesh, the counts are left unchanged.
	if ( m_StaticMesh != null )
	{
		m_TargetDrawCount = m_StaticMesh.getMaxAppearCount(); 
		m_CurrentDrawCount = m_TargetDrawCount;
	}
}


// ========================================================================
public void disableTouchHandling()
// ========================================================================
{
	// No method here sets this back to true.
	m_TouchHandlingAllowed = false;
}	

// ========================================================================
public boolean isTouchable(
		int current_player_layer_id
		)
// ========================================================================
{
	// All three conditions are required: the same layer as the player, visible, and touch not
	// disabled.
	return ( ( m_LandscapeLayerId == current_player_layer_id ) &&
			m_Visible &&
			m_TouchHandlingAllowed
			);
}

}
// ========================================================================
// ENDE CLASS
// ========================================================================
