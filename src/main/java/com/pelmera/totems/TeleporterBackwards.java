/*
 * Builds a world object's mesh from flat black triangles plus a colored half circle, all sized by
 * the object's prescale. The constructor passes its arguments to the superclass and then moves the
 * touch target; designStaticMesh reserves room for the faces and then fills them in.
 */
package com.pelmera.totems;

import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.Coords;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;

public class TeleporterBackwards extends WorldObject {

	TeleporterBackwards(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, int landscape_layer_id_zero_based, float static_scale) {
		super(DEBUGLOG_to_use, phoneAbilities, true, landscape_layer_id_zero_based, static_scale);
		// This runs after super returns, so it replaces whatever the superclass constructor left
		// here. With a prescale of 1 it is -20, inside the shape's span from -55 to 0.
		m_TouchEventTarget.y = -20.0f*m_StaticObjectPrescale;
	}

	/**
	 * Every vertex lies at z_depth 0 except the circle center, which sits 2 below it.
	 */
	@Override
	protected void designStaticMesh() throws Exception {
		int circle_segments = 9;
		// circle_segments*2 gives 18 faces: the 9 black triangles below plus the 9-segment circle
		// at the end, so changing circle_segments also changes the room left for the fixed
		// triangles.
		m_StaticMesh.setupArraysTriangleFaces(circle_segments*2);
		ColorFloats color = new ColorFloats(0, 0, 0);
		float z_depth = 0;
		
		// draw arrow
		float object_size = 27.5f * m_StaticObjectPrescale;
		// Coordinates are in units of object_size, so a prescale of 1 puts this vertex at (-27.5,
		// -55).
		Coords pos1 = new Coords(-1 * object_size, -2 * object_size, z_depth);
		Coords pos2 = new Coords(+1 * object_size, -2 * object_size, z_depth);
		Coords pos3 = new Coords(-1 * object_size, -1.5f * object_size, z_depth);
		// This and the next three triangles all share the corner (+1, -2) and together fill the
		// full-width strip from y -2 to -1.5.
		m_StaticMesh.addTriangleFace_colored(pos1, color, pos2, color, pos3, color);
		Coords pos11 = new Coords(-1 * object_size, -1.5f * object_size, z_depth);
		Coords pos21 = new Coords(+1 * object_size, -2 * object_size, z_depth);
		Coords pos31 = new Coords(-0.5f * object_size, -1.5f * object_size, z_depth);
		m_StaticMesh.addTriangleFace_colored(pos11, color, pos21, color, pos31, color);
		Coords pos12 = new Coords(-0.5f * object_size, -1.5f * object_size, z_depth);
		Coords pos22 = new Coords(+1 * object_size, -2 * object_size, z_depth);
		Coords pos32 = new Coords(+0.5f * object_size, -1.5f * object_size, z_depth);
		m_StaticMesh.addTriangleFace_colored(pos12, color, pos22, color, pos32, color);
		Coords pos13 = new Coords(+0.5f * object_size, -1.5f * object_size, z_depth);
		Coords pos23 = new Coords(+1 * object_size, -2 * object_size, z_depth);
		Coords pos33 = new Coords(+1 * object_size, -1.5f * object_size, z_depth);
		m_StaticMesh.addTriangleFace_colored(pos13, color, pos23, color, pos33, color);
		Coords pos14 = new Coords(-0.5f * object_size, -1.5f * object_size, z_depth);
		Coords pos24 = new Coords(+0.5f * object_size, -1.5f * object_size, z_depth);
		Coords pos34 = new Coords(0 * object_size, -1 * object_size, z_depth);
		// This triangle rises from the strip's middle to a point at (0, -1).
		m_StaticMesh.addTriangleFace_colored(pos14, color, pos24, color, pos34, color);
		Coords pos15 = new Coords(-0.5f * object_size, -1.5f * object_size, z_depth);
		Coords pos25 = new Coords(0 * object_size, -1 * object_size, z_depth);
		Coords pos35 = new Coords(-0.5f * object_size, 0 * object_size, z_depth);
		// The last four triangles mirror each other left and right of x 0, growing up from the
		// strip to y 0 and leaving a gap above (0, -1).
		m_StaticMesh.addTriangleFace_colored(pos15, color, pos25, color, pos35, color);
		Coords pos16 = new Coords(-0.5f * object_size, -1.5f * object_size, z_depth);
		Coords pos26 = new Coords(-0.5f * object_size, 0 * object_size, z_depth);
		Coords pos36 = new Coords(-1 * object_size, 0 * object_size, z_depth);
		m_StaticMesh.addTriangleFace_colored(pos16, color, pos26, color, pos36, color);
		Coords pos17 = new Coords(+0.5f * object_size, -1.5f * object_size, z_depth);
		Coords pos27 = new Coords(+0.5f * object_size, 0 * object_size, z_depth);
		Coords pos37 = new Coords(0 * object_size, -1 * object_size, z_depth);
		m_StaticMesh.addTriangleFace_colored(pos17, color, pos27, color, pos37, color);
		Coords pos18 = new Coords(+0.5f * object_size, -1.5f * object_size, z_depth);
		Coords pos28 = new Coords(+1 * object_size, 0 * object_size, z_depth);
		Coords pos38 = new Coords(+0.5f * object_size, 0 * object_size, z_depth);
		m_StaticMesh.addTriangleFace_colored(pos18, color, pos28, color, pos38, color);
		
		// draw circle in color
		m_StaticMesh.addTriangledCircle_colored(circle_segments, new Coords(0, 0 * object_size, z_depth-2.0f), 10.0f * m_StaticObjectPrescale, 90, -90, new ColorFloats(0, 0.9f, 1), color);
	}
}
