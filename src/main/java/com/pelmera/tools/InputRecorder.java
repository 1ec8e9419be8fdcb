package com.pelmera.tools;

import android.view.MotionEvent;

import java.io.File;
import java.io.FileWriter;

/**
 * Records touch events into a text file, one line each: game time, x, y (pixels) and action.
 * InputPlayback reads such a file.
 */
public class InputRecorder
{
	private File m_File;
	
	/** starts a new recording, replacing the file */
	public InputRecorder(File file)
	{
		m_File = file;
		file.delete();
	}
	
	public void writeTouchEventToFile(float game_time_seconds, MotionEvent event)
	{
		try
		{
			FileWriter writer = new FileWriter(m_File, true);
			writer.write(game_time_seconds + " " + event.getX() + " " + event.getY() + " " + event.getAction() + "\n");
			writer.close();
		}
		catch (Exception e)
		{
			new ErrorOutput("InputRecorder.writeTouchEventToFile()", m_File.getPath(), e);
		}
	}
};
