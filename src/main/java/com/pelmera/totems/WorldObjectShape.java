/*
 * Builds a WorldObject whose static mesh is loaded by ShapeMeshLoader from a named shape resource
 * at a given scale, instead of the default triangle. Because the base constructor skips mesh
 * creation, this constructor then refreshes the draw counts and bounds itself.
 */
package com.pelmera.totems;

import android.content.Context;

import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.ShapeMeshLoader;

// ========================================================================
public class WorldObjectShape extends WorldObject
// ========================================================================
{
	// ========================================================================
	WorldObjectShape(
			LogOutput DEBUGLOG_to_use,
			PhoneAbilities phoneAbilities,
			int landscape_layer_id_zero_based,
			float shape_scale,
			
			Context context,
			String shapeName
			)
	// ========================================================================
	{
		// Passing false keeps the base from building the default triangle; scaling goes to the
		// loader rather than the prescale.
		super( DEBUGLOG_to_use, phoneAbilities, false, landscape_layer_id_zero_based, 1.0f );

		ShapeMeshLoader meshLoader = new ShapeMeshLoader();
		meshLoader.initMesh( DEBUGLOG_to_use, phoneAbilities, context, shapeName, shape_scale );
		m_StaticMesh = meshLoader.getStaticMesh();
		// Required after assigning the mesh; otherwise the draw count stays -1 and the bounds stay
		// at -1..1.
		setDrawCountToFull();
		updateBoundingBox();

	}


}
// ========================================================================
// ENDE CLASS
// ========================================================================
