/*
 * Owns one GuiMesh into which every IdolGem writes its quad, and creates gems on the ground of a
 * landscape layer. draw clears the mesh, lets the base class draw each gem so that it appends its
 * quad, and then converts and draws the whole mesh in one call. It counts vertices/3 toward the
 * draw statistics and optionally times the pass. placeIdolGem picks a random type, reserves world
 * space, positions the gem and registers it.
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

import javax.microedition.khronos.opengles.GL10;

//-*********************************************************************************************
public class IdolGemsManager extends WorldObjectsManager
{
	//-**********************************************************************************************
	private Context m_pContext = null;
	/**
	 * Kept only to pass to each new IdolGem and to the mesh.
	 */
	private LogOutput DebugLogOutput = null;
	private PhoneAbilities m_PhoneAbilities = null;
	
	//-**********************************************************************************************
	private GuiMesh m_DynamicGuiMesh = null;
	
	//-**********************************************************************************************
	IdolGemsManager(
		Context context, LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities,
		LandscapesManager pLandscapesManager, SimpleStateManager pSimpleStateManager) throws Exception
	{
		super(pLandscapesManager, pSimpleStateManager);
		
		m_pContext = context;
		
		DebugLogOutput = DEBUGLOG_to_use;
		m_PhoneAbilities = phoneAbilities;
		
		// Gems color their own quads through addColorForLastQuad.
		super.disableAutomaticColors_haveObjectsHandleIt();
		
		m_DynamicGuiMesh = new GuiMesh(DebugLogOutput, m_PhoneAbilities);
		// The capacity passed is 17*28 = 476 triangle faces.
		m_DynamicGuiMesh.setupArraysTriangleFaces(17*28);
	}
	
	@Override
	public void onResume()
	{
	}
	
	@Override
	public void setupMeshes(GL10 gl)
	{
		//all gems are drawn through the dynamic mesh - no static meshes to set up
	}
	
	/*!*********************************************************************************************/
	@Override
	public int draw(GL10 gl, Coords cameraData, StopWatch stopWatch, float frame_duration_seconds) throws Exception
	{			
		// The stopwatch is optional; null skips all timing.
		if(stopWatch != null)
		{
			stopWatch.restart();
		}
			
		// Clears the previous frame's quads before the gems append new ones.
		m_DynamicGuiMesh.resetMesh_ForNextDynamicUpdate();
			
		//the gems add their quads to the shared dynamic mesh
		super.draw(gl, cameraData, null, frame_duration_seconds);
			
		//draw the whole dynamic mesh with a single call
		m_DynamicGuiMesh.convertMesh_AfterDynamicUpdate();
		// The return value is a vertex count, so dividing by 3 gives triangles for the statistics.
		int verticesDrawn = m_DynamicGuiMesh.draw(gl);
			
		TotemsMain.Statistics_increaseDrawCounter(verticesDrawn / 3);
			
		if(stopWatch != null)
		{
			// m_DrawnCount comes from the base class's pass over the gems.
			stopWatch.addStoppedTime("draw gems (IdolGemsManager)", this.m_DrawnCount);
		}
	
		return verticesDrawn;
	}
	
	
	//-**********************************************************************************************
	/*!*********************************************************************************************/
	public void placeIdolGem(
		WorldSpaceManager pWorldSpaceManager, LandscapesManager pLandscapesManager, 
		int landscape_layer_id)
	throws Exception
	{
		// The type indexes IdolGem's 8-entry size table and its texture row.
		int idol_gem_type = Tools.randomInt(0, 7);
		
		IdolGem new_gem = new IdolGem(
			m_pContext, DebugLogOutput, m_PhoneAbilities, 
			landscape_layer_id, m_DynamicGuiMesh, idol_gem_type);
				
		//position gem initially on ground and reserve room for it in worldspace
		float pos_x = pWorldSpaceManager.addObject(landscape_layer_id, new_gem.getDynamicBoundingLeft(), new_gem.getDynamicBoundingRight(), 0);
		// The x position comes from the reserved world-space slot, and y is set from the ground at
		// that x.
		new_gem.setPositionOnGround(pos_x, landscape_layer_id, pLandscapesManager);	
		// A negative y lifts the gem 30 units above the ground.
		new_gem.setPositionRelative(0, -30);
		
		super.add(new_gem);
	}
	
}
