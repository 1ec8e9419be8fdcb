/*
 * Draws one animated gem as a single quad appended to a shared dynamic mesh. The gem type picks
 * the texture row, and the animation frame, derived from game time plus a random per-gem offset,
 * picks the column. Each cycle plays a short burst of frames and then rests on frame 0, and a
 * tinted landscape color forces the resting frame.
 */
package com.pelmera.totems;

import android.content.Context;

import com.pelmera.tools.BoundingBox;
import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.GuiMesh;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.Tools;
import com.pelmera.tools.Vector3D;

import javax.microedition.khronos.opengles.GL10;

//-*********************************************************************************************
public class IdolGem extends WorldObject
{
	/**
	 * Half size per gem type, indexed by m_IdolGemType, so the type must be a valid index into
	 * these 8 entries; the array is static and shared by all gems.
	 */
	private static float m_SIZE[] = {15, 15, 15, 15, 15, 15, 15, 15};
	private BoundingBox m_BoundingBox = new BoundingBox();
	
	private GuiMesh m_pDynamicGuiMesh = null;

	private Vector3D m_Position = new Vector3D();//3d position of idol gem
	private int m_IdolGemType = 0;//type of idol gem, selects the texture row
    /**
     * Frame offset so that gems do not animate in step.
     */
    private int m_RandomOffset = Tools.randomInt(0, 16);
		
	
//------------------------------------------------------------------------------------------------------------	
	IdolGem(
			Context context, LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities,
			int landscape_layer_id_zero_based, GuiMesh dynamic_mesh, int idol_gem_type) throws Exception
	{
		super(DEBUGLOG_to_use, phoneAbilities, false, landscape_layer_id_zero_based, 1.0f);
		
		m_pDynamicGuiMesh = dynamic_mesh;
		m_IdolGemType = idol_gem_type;
	}
	
	@Override
	public BoundingBox getBoundingBox_objectCoordinateSpace()
	{
		m_BoundingBox.min.x = -m_SIZE[m_IdolGemType];
		m_BoundingBox.min.y = -m_SIZE[m_IdolGemType];
		m_BoundingBox.max.x = m_SIZE[m_IdolGemType];
		m_BoundingBox.max.y = m_SIZE[m_IdolGemType];
		
		return m_BoundingBox;
	}
	
	@Override
	public void doDraw(
		GL10 gl,
		float depth_scale, float translate_x_wrapped, float translate_y, float translate_z,
		ColorFloats landscape_color) throws Exception
	{
		if(m_TouchVisualization > 0)
		{
			landscape_color.setByBrightness(m_TouchVisualization, 1.0f);
		}
		
		// The position is recomputed in screen terms on every draw, reusing one vector.
		m_Position.x = translate_x_wrapped * depth_scale;
		m_Position.y = translate_y * depth_scale;
		m_Position.z = translate_z;
		
		float size = depth_scale * m_SIZE[m_IdolGemType];
		
		//get current gem frame
		int idol_gem_anim = Tools.array_modulo(m_RandomOffset + (int)(TotemsMain.m_GameTimeSeconds * 11.0f), 54);
		// At 11 frames per second, the 54-step cycle lasts about 4.9 s; only steps 1–15 animate,
		// and steps above 15 or a red-tinted color show frame 0.
		if((idol_gem_anim > 15) || (landscape_color.red > 0.0f))
		{
			idol_gem_anim = 0;//pause between animation runs: show the resting frame
		}
		// The texture is a 16×16 grid: the column is the frame and the row is the gem type.
		float idol_texture_u = idol_gem_anim * 0.0625f;//16.0f/256.0f;
		float idol_texture_v = m_IdolGemType * 0.0625f;
		m_pDynamicGuiMesh.addQuad_center(m_Position.x, m_Position.y, m_Position.z,
										 size, 
										 idol_texture_u, idol_texture_v, idol_texture_u+0.0625f, idol_texture_v+0.0625f);
		// A tinted color is applied as is; otherwise the resting frame and the animated frames get
		// different first arguments in the two-argument color call.
		if(landscape_color.red > 0.0f)
		{
			m_pDynamicGuiMesh.addColorForLastQuad(landscape_color);
		}
		else if(idol_gem_anim == 0)
		{
			//resting frame
			m_pDynamicGuiMesh.addColorForLastQuad(0.0f, 1.0f);
		}
		else
		{
			//animated frame
			m_pDynamicGuiMesh.addColorForLastQuad(1.0f, 1.0f);
		}
	}
}
