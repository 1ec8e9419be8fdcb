/*
 * Owns one GuiMesh into which every Idol writes its quads, and creates idols above the ground of a
 * landscape layer. draw clears the mesh, lets the base class draw each idol so that it appends
 * quads, and then converts and draws everything in one call. It adds vertices/3 to the statistics
 * and optionally times the pass. placeIdolNode reserves world space, lifts the idol and starts its
 * particle effects.
 */
package com.pelmera.totems;

import com.pelmera.tools.Coords;
import com.pelmera.tools.GuiMesh;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.SimpleStateManager;
import com.pelmera.tools.StopWatch;

import javax.microedition.khronos.opengles.GL10;

//-*********************************************************************************************
public class IdolsManager extends WorldObjectsManager
{
	//-**********************************************************************************************
	private GuiMesh m_DynamicGuiMesh = null;
	
	/**
	 * Kept only to pass to each new Idol and to the mesh.
	 */
	private LogOutput DebugLogOutput = null;
	private PhoneAbilities m_PhoneAbilities = null;
	
	//-**********************************************************************************************
	IdolsManager(
		LogOutput DEBUGLOG_use, PhoneAbilities phoneAbilities,
		LandscapesManager pLandscapesManager,
		SimpleStateManager pSimpleStateManager)
	{
		super(pLandscapesManager, pSimpleStateManager);
		
		DebugLogOutput = DEBUGLOG_use;
		m_PhoneAbilities = phoneAbilities;
		
		// Idols color their own quads with the landscape color.
		super.disableAutomaticColors_haveObjectsHandleIt();
		
		m_DynamicGuiMesh = new GuiMesh(DebugLogOutput, m_PhoneAbilities);
		// The capacity is 50*7 = 350 quad faces; each idol adds 8 quads, plus 3 + 2 × level
		// satellites on the front layer.
		m_DynamicGuiMesh.setupArraysQuadFaces(50*7);
	}
	
	@Override
	public void onResume()
	{
	}
	
	@Override
	public void setupMeshes(GL10 gl)
	{
	}

	//-**********************************************************************************************
	@Override
	public int draw(GL10 gl, Coords cameraData, StopWatch stopWatch, float frame_duration_seconds) throws Exception
	{
		if(stopWatch != null)
		{
			stopWatch.restart();
		}
		
		// Must run before the idols append quads, or the previous frame's quads would remain.
		m_DynamicGuiMesh.resetMesh_ForNextDynamicUpdate();
		
		//the idols add their quads to the shared dynamic mesh
		super.draw(gl, cameraData, null, frame_duration_seconds);

		
		//draw the whole dynamic mesh with a single call
		m_DynamicGuiMesh.convertMesh_AfterDynamicUpdate();
		// Vertex count of the whole mesh, which is divided by 3 for the triangle statistics.
		int verticesDrawn = m_DynamicGuiMesh.draw(gl);
		
		TotemsMain.Statistics_increaseDrawCounter(verticesDrawn / 3);
		
		if(stopWatch != null)
		{
			stopWatch.addStoppedTime("draw idols (IdolsManager)", this.m_DrawnCount);
		}
		
		return verticesDrawn;
	}
	
	
	//-**********************************************************************************************
	/*!*********************************************************************************************/
	public void placeIdolNode(
		WorldSpaceManager pWorldSpaceManager, LandscapesManager pLandscapesManager, 
		int landscape_layer_id)
	throws Exception
	{
		Idol new_idol = new Idol(DebugLogOutput, m_PhoneAbilities, landscape_layer_id, m_DynamicGuiMesh);
				
		//position idol initially on ground and reserve room for it in worldspace
		float pos_x = pWorldSpaceManager.addObject(landscape_layer_id, new_idol.getDynamicBoundingLeft(), new_idol.getDynamicBoundingRight(), 0);
		new_idol.setPositionOnGround(pos_x, landscape_layer_id, pLandscapesManager);
		// Negative y moves the idol 200 units up from its ground position.
		new_idol.setPositionRelative(0, -200.0f/* move up from ground */);
		
		// The core emitter starts at the lifted position, and Idol.doDraw then moves it each frame
		// using this id.
		int new_core_emitter = Effects.start_idol_core(new_idol.m_Pos.x, new_idol.m_Pos.y, new_idol.m_LandscapeLayerId);
		new_idol.setCoreEmitter(new_core_emitter);
		// This effect's id is not kept, so only the core emitter follows the idol.
		Effects.start_idol_attracted(new_idol.m_Pos.x, new_idol.m_Pos.y, new_idol.m_LandscapeLayerId, new_idol.IDOL_HALF_SIZE);
		
		super.add(new_idol);
	}
	
}
