package com.pelmera.tools;

import javax.microedition.khronos.opengles.GL10;

/**
 * A BasicMesh of single lines (outlines), drawn as GL_LINES: 2 vertices and 2 indices each.
 */
public class LineMesh extends BasicMesh
{
	public LineMesh(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities)
	{
		super(DEBUGLOG_to_use, phoneAbilities);
	}
	
	public void setupArraysLines(int lineCount)
	{
		setupArrays(lineCount, 2, 2);
		m_RenderPrimitiveType = GL10.GL_LINES;
	}
	
	/** adds a line from start to end (the points are copied) */
	public void addLine(Coords start, Coords end) throws Exception
	{
		if (m_currentVertex > m_vertices_count-2)
		{
			throw new Exception("LineMesh: Can't call addLine(), not enough lines reserved by setupArraysLines(): " + m_vertices_count/2);
		}
		for (Coords point : new Coords[] {start, end})
		{
			vertices[m_currentVertex*3 + 0] = point.x;
			vertices[m_currentVertex*3 + 1] = point.y;
			vertices[m_currentVertex*3 + 2] = point.z;
			indices[m_currentIndex++] = (short)m_currentVertex;
			m_currentVertex++;
		}
	}
};
