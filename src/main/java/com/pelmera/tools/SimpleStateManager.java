/*
 * Caches the GL color-array state and the constant vertex color so that GL calls are made only on
 * a change. The cache assumes the color array starts enabled, so the first enable call sends
 * nothing and the first disable call does.
 */
package com.pelmera.tools;

import javax.microedition.khronos.opengles.GL10;

public class SimpleStateManager {

	private SimpleState m_CurrentState = new SimpleState();

	
	public void enableVerticesSuplyColors (GL10 gl) {
		if (!m_CurrentState.vertices_suply_colors) {
			m_CurrentState.vertices_suply_colors = true;		
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		}
	}

	//NOTICE: color_for_all_vertices may be null to re-apply the stored color
	public void disableVerticesSuplyColors (GL10 gl, ColorFloats color_for_all_vertices) {
		// The constant color is sent after a real switch, when null is passed, or when the new
		// color differs. A non-null argument replaces the stored reference.
		boolean changed = false;
		if (m_CurrentState.vertices_suply_colors) {
			m_CurrentState.vertices_suply_colors = false;		
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			changed = true;
		}
		//disabled now
		if (changed || color_for_all_vertices == null ||
			!m_CurrentState.color_for_all_vertices.identical_color_parts(color_for_all_vertices)
		   ) {
			if (color_for_all_vertices != null) {
				m_CurrentState.color_for_all_vertices = color_for_all_vertices;
			}
			gl.glColor4f(m_CurrentState.color_for_all_vertices.red,
						 m_CurrentState.color_for_all_vertices.green,
						 m_CurrentState.color_for_all_vertices.blue,
						 m_CurrentState.color_for_all_vertices.alpha
			 );
		}
	}
	 

	
	private class SimpleState {
		boolean vertices_suply_colors = true;  //TRUE is DEFAULT
		ColorFloats color_for_all_vertices = new ColorFloats(1.0f,1.0f,1.0f, 1.0f);
	}
	
}
