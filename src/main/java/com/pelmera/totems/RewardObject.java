/*
 * Builds a world object from a named shape file and adds a white disc at the shape's bounding-box
 * centre, raised one unit on z. The disc's radius is 9 scaled by shape_scale, so a scale of 0.5
 * gives a radius of 4.5.
 */
package com.pelmera.totems;

import android.content.Context;

import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.Coords;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.ShapeMeshLoader;

public class RewardObject extends WorldObject {
	
	RewardObject(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, int landscape_layer_id_zero_based, float shape_scale, Context context, String shapeName) throws Exception {
		super(DEBUGLOG_to_use, phoneAbilities, false, landscape_layer_id_zero_based, 1.f);
		
		// Must equal the circle's triangle count below, because the loader reserves this much
		// extra room before the shape is loaded.
		final int triangles = 21;
		final int triangles_factor = 1;
		ShapeMeshLoader meshLoader = new ShapeMeshLoader();
		meshLoader.prepareToExtendMesh_NotOutlines(triangles, triangles_factor);
		meshLoader.initMesh(DEBUGLOG_to_use, phoneAbilities, context, shapeName, shape_scale);
		
		ColorFloats white = new ColorFloats(1.f, 1.f, 1.f, 1.f);
		
		// add a circle so that we can easily see it more!
		Coords center = meshLoader.getStaticMesh().getBoundingBox().getMiddlePoint();
		center.z += 1.f;
		meshLoader.getStaticMesh().addTriangledCircle_colored(triangles, center, 9.f * shape_scale , 0.f, 360.f, white, white);

		// Finalized only after the circle is added, so the disc becomes part of the static mesh
		// used for drawing and for the bounding box.
		meshLoader.convertArray_finalize();
		m_StaticMesh = meshLoader.getStaticMesh();
		setDrawCountToFull();		
		updateBoundingBox();
		
	}
	
}
