/*
 * Manages all gates. It loads the list of temple shape files in shuffled order and places gates on
 * the landscape through the shared world space. Each frame it rebuilds a single dynamic mesh from
 * every gate's doDraw and draws it in one call.
 */
package com.pelmera.totems;

import android.content.Context;

import com.pelmera.tools.Coords;
import com.pelmera.tools.GuiMesh;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.SimpleStateManager;
import com.pelmera.tools.StopWatch;
import com.pelmera.tools.Tools;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class GatesManager extends WorldObjectsManager
{
	private Context m_pContext = null;
	private LogOutput DebugLogOutput = null;
	private PhoneAbilities m_PhoneAbilities = null;

	private GuiMesh m_DynamicGuiMesh = null;

	private Vector<String> m_ShapeFiles = new Vector<String>();

	//----------------------------------------------------------------------------

	GatesManager(Context context, LogOutput debugLog, PhoneAbilities phoneAbilities, LandscapesManager pLandscapesManager, SimpleStateManager pSimpleStateManager) throws Exception
	{
		super(pLandscapesManager, pSimpleStateManager);

		m_pContext = context;
		DebugLogOutput = debugLog;
		m_PhoneAbilities = phoneAbilities;
		// disable super class features, will be handled by the objects themselves
		super.disableAutomaticColors_haveObjectsHandleIt();

		// create the dynamic mesh all gates are drawn into
		m_DynamicGuiMesh = new GuiMesh(DebugLogOutput, m_PhoneAbilities);
		// One mesh receives all gates; it is set up with 476 triangle faces.
		m_DynamicGuiMesh.setupArraysTriangleFaces(476);

		// scan shapes directory
		String asset_directory = "sha_temples";
		String shapeFiles[] = AssetLists.getShapeFilesFromDirectory(context, asset_directory);
		// Without shape files no gate could be built, so construction fails.
		if (shapeFiles.length == 0)
		{
			throw new Exception("Could not find any files in directory: " + asset_directory);
		}
		for (int i = 0; i < shapeFiles.length; i++)
		{
			// Inserting each name at Tools.randomInt(0, size) shuffles the list: A goes first, B
			// lands before or after A, and C anywhere among those two.
			m_ShapeFiles.add(Tools.randomInt(0, m_ShapeFiles.size()), shapeFiles[i]); // random insert -> random order!
		}
	}

	//----------------------------------------------------------------------------
	// overwrite object preparation

	@Override
	public void onResume()
	{
	}

	//----------------------------------------------------------------------------

	@Override
	public void setupMeshes(GL10 gl)
	{
	}

	//----------------------------------------------------------------------------
	// overwrite drawing - rebuilds the dynamic mesh each frame

	@Override
	public int draw(GL10 gl, Coords camera, StopWatch stopWatch, float frame_duration_seconds) throws Exception
	{
		// Timing is done here, and super.draw gets null, so only this total is recorded.
		if (stopWatch != null)
		{
			stopWatch.restart();
		}

		// add all meshes

		m_DynamicGuiMesh.resetMesh_ForNextDynamicUpdate();

		// After the reset, each gate's doDraw appends into the shared mesh; converting and drawing
		// follow only once all gates are in.
		super.draw(gl, camera, null, frame_duration_seconds); // calls doDraw()

		m_DynamicGuiMesh.convertMesh_AfterDynamicUpdate();
		int verts = m_DynamicGuiMesh.draw(gl);
		// Statistics count triangles as the returned vertex count divided by 3.
		TotemsMain.Statistics_increaseDrawCounter(verts / 3);

		if (stopWatch != null)
		{
			stopWatch.addStoppedTime("draw gates (GatesManager)", m_DrawnCount);
		}

		return verts;
	}

	//----------------------------------------------------------------------------

	public void placeGate(WorldSpaceManager pWorldSpaceManager, LandscapesManager pLandscapesManager, int landscape_layer_id) throws Exception
	{
		// The shape index is the layer modulo the file count. For example, layer 5 with 3 files
		// uses entry 2 of the shuffled list, so gates on layers with the same remainder share a
		// shape.
		Gate new_gate = new Gate(m_pContext, DebugLogOutput, m_PhoneAbilities, landscape_layer_id, m_DynamicGuiMesh, 1.0f, m_ShapeFiles.elementAt(landscape_layer_id % m_ShapeFiles.size()));

		// The world space returns an x where the gate's bounds are placed on that layer. The gate
		// is then set onto the ground there and offset with setPositionRelative(0, 3.0f).
		float pos_x = pWorldSpaceManager.addObject(landscape_layer_id, new_gate.getDynamicBoundingLeft(), new_gate.getDynamicBoundingRight(), 0);
		new_gate.setPositionOnGround_fittingLandscape(pos_x, landscape_layer_id, pLandscapesManager, 0, 0, 0);
		new_gate.setPositionRelative(0, 3.0f);

		super.add(new_gate);
	}

	//----------------------------------------------------------------------------
}
