/*
 * A gate world object whose shape is loaded once from the temple shape assets. On every draw it
 * appends a positioned and scaled copy of itself into a mesh shared with other gates, colored with
 * the landscape color.
 */
package com.pelmera.totems;

import android.content.Context;

import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.GuiMesh;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.ShapeMeshLoader;
import com.pelmera.tools.Vector3D;

import javax.microedition.khronos.opengles.GL10;

public class Gate extends WorldObject
{
	private GuiMesh m_pDynamicGuiMesh = null;

	private Vector3D m_Position = new Vector3D();
	private Vector3D m_Scale = new Vector3D(1.0f, 1.0f, 1.0f);

	//----------------------------------------------------------------------------

	Gate(Context context, LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, int landscape_layer_id_zero_based, GuiMesh dynamic_mesh, float static_prescale, String gate_file) throws Exception
	{
		super(DEBUGLOG_to_use, phoneAbilities, false, landscape_layer_id_zero_based, static_prescale);

		m_pDynamicGuiMesh = dynamic_mesh;

		ShapeMeshLoader meshLoader = new ShapeMeshLoader();
		meshLoader.prepareNoColoredTriangleUvs();
		meshLoader.prepareToExtendMesh_NotOutlines(0, 2);
		// Loads the named shape from the sha_temples assets at scale 1; the UV and extension
		// settings are configured before initMesh reads the file.
		meshLoader.initMesh(DEBUGLOG_to_use, phoneAbilities, context, "sha_temples/" + gate_file, 1.0f);

		m_StaticMesh = meshLoader.getStaticMesh();

		// mirror horizontally and move back in depth
		m_StaticMesh.copyIntoBasicMesh(m_StaticMesh, new Vector3D(0, 0, -5.0f), new Vector3D(-1.0f, 1.0f, 1.0f));

		// Computed after the mirrored copy, so the bounds come from the final static mesh.
		updateBoundingBox();

		TotemsMain.DebugLogOutput.log(2, "Gate loaded: " + gate_file + " = verts: " + m_StaticMesh.getVerticesCount() + ", faces: " + m_StaticMesh.getFacesCount());
	}

	//----------------------------------------------------------------------------

	@Override
	public void doDraw(GL10 gl, float depth_scale, float translate_x_wrapped, float translate_y, float translate_z, ColorFloats landscape_color) throws Exception
	{
		// A positive touch value adjusts the landscape color used for this gate's vertices.
		if (m_TouchVisualization > 0)
		{
			landscape_color.setByBrightness(m_TouchVisualization, 1.0f);
		}

		// X and y are multiplied by depth_scale, but z is not. For example, x 100 at depth 0.5
		// gives 50, and with a prescale of 1 the gate is drawn at half size. Scale z stays at its
		// initial 1.
		m_Position.x = translate_x_wrapped * depth_scale;
		m_Position.y = translate_y * depth_scale;
		m_Position.z = translate_z;

		m_Scale.x = m_StaticObjectPrescale * depth_scale;
		m_Scale.y = m_StaticObjectPrescale * depth_scale;

		m_StaticMesh.copyIntoBasicMesh(m_pDynamicGuiMesh, m_Position, m_Scale);

		// Colors are appended only for the vertices just copied, counted from the static mesh.
		m_pDynamicGuiMesh.addColorsForLastVertices(m_StaticMesh.getVerticesCount(), landscape_color.red, landscape_color.green, landscape_color.blue, 1); // landscape color!!!
	}

	//----------------------------------------------------------------------------
}
