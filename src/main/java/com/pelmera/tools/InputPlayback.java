package com.pelmera.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

/**
 * Plays back touch events recorded by InputRecorder: each line holds game time, x, y and action.
 */
public class InputPlayback
{
	public static class SimpleEvent
	{
		public float time;
		public float x_pos;
		public float y_pos;
		public int action;
	}
	
	private Vector<SimpleEvent> m_Events = new Vector<SimpleEvent>();
	private int m_NextEvent = 0;
	
	public InputPlayback(File file) throws Exception
	{
		BufferedReader reader = new BufferedReader(new FileReader(file));
		for (String line; (line = reader.readLine()) != null; )
		{
			String[] values = line.trim().split(" ");
			if (values.length < 4)
				continue;
			SimpleEvent event = new SimpleEvent();
			event.time = Float.parseFloat(values[0]);
			event.x_pos = Float.parseFloat(values[1]);
			event.y_pos = Float.parseFloat(values[2]);
			event.action = Integer.parseInt(values[3]);
			m_Events.add(event);
		}
		reader.close();
	}
	
	/** @return the next event that is due at game_time_seconds, or null */
	public SimpleEvent getEventFromPlayback(float game_time_seconds)
	{
		if (noFurtherEventsLeft() || (m_Events.elementAt(m_NextEvent).time > game_time_seconds))
			return null;
		return m_Events.elementAt(m_NextEvent++);
	}
	
	public boolean noFurtherEventsLeft()
	{
		return m_NextEvent >= m_Events.size();
	}
};
