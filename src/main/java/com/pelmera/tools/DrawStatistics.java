package com.pelmera.tools;

/**
 * Counters of one frame's draw calls, for the statistics log line.
 */
public class DrawStatistics
{
	public int drawCalls = 0;
	public int realDraws = 0;
	public int verticesDrawn = 0;
	public int drawnParticleBatches = 0;
	public int drawnParticles = 0;
	
	public void resetForNewFrame()
	{
		drawCalls = 0;
		realDraws = 0;
		verticesDrawn = 0;
		drawnParticleBatches = 0;
		drawnParticles = 0;
	}
	
	/** counts one draw call; only calls that draw something count as real draws */
	public void addDrawCall(int count)
	{
		drawCalls++;
		if (count > 0)
			realDraws++;
		verticesDrawn += count;
	}
	
	public void addParticleDraw(int particles, int index_count)
	{
		drawnParticleBatches++;
		drawnParticles += particles;
		addDrawCall(index_count);
	}
};
