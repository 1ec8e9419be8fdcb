package com.pelmera.tools;

/**
 * A BasicMesh of screen quads (text, gui, sprites). Each quad is 4 vertices and 6 indices;
 * corner (x1,y1) gets uv (u1,v1) and corner (x2,y2) gets uv (u2,v2), with no reordering, so
 * swapped corners mirror the image. The vertices are stored as addHeightfieldQuad() stores them,
 * with y1 as ground: (x1,y1), (x1,y2), (x2,y1), (x2,y2). Follow every add with a colour call.
 */
public class GuiMesh extends BasicMesh
{
	public GuiMesh(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities)
	{
		super(DEBUGLOG_to_use, phoneAbilities);
	}
	
	/** Adds a textured quad. */
	public void addQuad(float x1, float y1, float z, float x2, float y2, float u1, float v1, float u2, float v2) throws Exception
	{
		addHeightfieldQuad(x1, x2, y2, y2, y1, y1, z);
		setUvsForLastQuad(u1, v1,  u1, v2,  u2, v1,  u2, v2);
	}
	
	/** Adds a quad without texture coordinates. */
	public void addQuad_plain(float x1, float y1, float z, float x2, float y2) throws Exception
	{
		addHeightfieldQuad(x1, x2, y2, y2, y1, y1, z);
	}
	
	/** Adds a textured quad from cx-size,cy-size to cx+size,cy+size. */
	public void addQuad_center(float cx, float cy, float z, float size, float u1, float v1, float u2, float v2) throws Exception
	{
		addQuad(cx-size, cy-size, z, cx+size, cy+size, u1, v1, u2, v2);
	}
	
	/** Like addQuad(), but the texture rectangle is turned 90 degrees to the right. */
	public void addQuad_uvUsedRotatedToRight(float x1, float y1, float z, float x2, float y2, float u1, float v1, float u2, float v2) throws Exception
	{
		addHeightfieldQuad(x1, x2, y2, y2, y1, y1, z);
		setUvsForLastQuad(u1, v2,  u2, v2,  u1, v1,  u2, v1);
	}
	
	private void setUvsForLastQuad(float... uvs)
	{
		m_UvBufferUsed = true;
		System.arraycopy(uvs, 0, uvCoords, (m_currentVertex-VERTICES_PER_QUAD)*2, uvs.length);
	}
};
