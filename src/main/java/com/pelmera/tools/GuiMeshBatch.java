package com.pelmera.tools;

import java.util.Vector;

/**
 * Takes over finished, converted GuiMeshes (e.g. texts) to keep them together.
 */
public class GuiMeshBatch
{
	private Vector<GuiMesh> m_Meshes = new Vector<GuiMesh>();
	
	public void addGuiMesh(GuiMesh mesh, Object unused)
	{
		m_Meshes.add(mesh);
	}
};
