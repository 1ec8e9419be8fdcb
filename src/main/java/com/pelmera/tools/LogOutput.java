package com.pelmera.tools;

import android.util.Log;

/**
 * Debug output through android.util.Log under one tag. A line is written when its level is at
 * most the current level, so a higher current level is more verbose. Level 0 is for errors.
 */
public class LogOutput
{
	private String m_Tag;
	private int m_CurrentLogLevel = 0;
	
	public LogOutput(String tag)
	{
		m_Tag = tag;
	}
	
	public void setCurrentLogLevel(int level)
	{
		m_CurrentLogLevel = level;
	}
	
	public boolean isCurrentLogLevelAtleast(int level)
	{
		return m_CurrentLogLevel >= level;
	}
	
	public void log(int level, String message)
	{
		if (level <= m_CurrentLogLevel)
		{
			Log.println((level == 0)? Log.ERROR: Log.INFO, m_Tag, message);
		}
	}
};
