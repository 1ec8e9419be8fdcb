package com.pelmera.tools;

import android.os.SystemClock;

/**
 * Measures frame durations and game time from android.os.SystemClock. Every stats_interval
 * seconds the averaged fps is logged, and areStatsOutputedToLog() is true for that frame.
 */
public class FpsMeasure
{
	private float m_StatsIntervalSeconds;
	private long  m_LastFrameMillis = -1;
	private float m_GameTimeSeconds = 0.0f;
	private float m_IntervalSeconds = 0.0f;
	private int   m_IntervalFrames = 0;
	private float m_AveragedFps = 0.0f;
	private boolean m_StatsOutputed = false;
	
	public FpsMeasure(float stats_interval_seconds)
	{
		m_StatsIntervalSeconds = stats_interval_seconds;
	}
	
	/**
	 * Call exactly once at the begin of every frame. The first call starts the clock.
	 * @return this frame's duration in seconds
	 */
	public float update_BeginOfFrame(LogOutput log)
	{
		final long now = SystemClock.uptimeMillis();
		float frame_duration = 0.0f;
		if (m_LastFrameMillis >= 0)
			frame_duration = (now - m_LastFrameMillis) * 0.001f;
		m_LastFrameMillis = now;
		
		m_GameTimeSeconds += frame_duration;
		m_IntervalSeconds += frame_duration;
		m_IntervalFrames++;
		m_StatsOutputed = false;
		
		if (m_IntervalSeconds >= m_StatsIntervalSeconds)
		{
			m_AveragedFps = m_IntervalFrames / m_IntervalSeconds;
			m_IntervalSeconds = 0.0f;
			m_IntervalFrames = 0;
			m_StatsOutputed = true;
			if (log != null)
				log.log(1, "FPS: " + m_AveragedFps);
		}
		return frame_duration;
	}
	
	public float getGameTimeSeconds()
	{
		return m_GameTimeSeconds;
	}
	
	public boolean areStatsOutputedToLog()
	{
		return m_StatsOutputed;
	}
	
	public float getAveragedFps()
	{
		return m_AveragedFps;
	}
};
