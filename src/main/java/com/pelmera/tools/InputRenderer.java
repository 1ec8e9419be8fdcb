package com.pelmera.tools;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Visual feedback for touches: each event given to addNewEvent() shows as a coloured circle at
 * its world position, growing to marker_size and fading out within lifetime_seconds.
 */
public class InputRenderer
{
	private class InputEvent
	{
		float time, x, y;
	}
	
	private float m_MarkerSize;
	private float m_LifetimeSeconds;
	private Vector<InputEvent> m_Events = new Vector<InputEvent>();
	
	public InputRenderer(float marker_size, float lifetime_seconds)
	{
		m_MarkerSize = marker_size;
		m_LifetimeSeconds = lifetime_seconds;
	}
	
	public void addNewEvent(float time_seconds, float x, float y, int type)
	{
		InputEvent event = new InputEvent();
		event.time = time_seconds;
		event.x = x;
		event.y = y;
		m_Events.add(event);
	}
	
	/** appends a circle (with colours) for every event still alive at time_seconds to the mesh */
	public void draw(GL10 gl, float time_seconds, GuiMesh mesh) throws Exception
	{
		for (int i=m_Events.size()-1; i>=0; i--)
		{
			InputEvent event = m_Events.elementAt(i);
			final float age = (time_seconds - event.time) / m_LifetimeSeconds;
			if (age > 1.0f)
			{
				m_Events.remove(i);
				continue;
			}
			final float grown = Math.max(age, 0.0f);
			ColorFloats center = new ColorFloats(1.0f, 1.0f, 1.0f, 1.0f - grown);
			ColorFloats outer = new ColorFloats(1.0f, 0.8f, 0.0f, 1.0f - grown);
			mesh.addTriangledCircle_colored(8, new Coords(event.x, event.y, 1.0f), m_MarkerSize * (0.5f + 0.5f * grown), 0.0f, 360.0f, center, outer);
		}
	}
};
