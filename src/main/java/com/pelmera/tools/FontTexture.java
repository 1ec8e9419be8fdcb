package com.pelmera.tools;

import javax.microedition.khronos.opengles.GL10;

/**
 * The texture that holds a Font's glyphs. The texture belongs to the TextureManager (it is the
 * gui texture), so this class only binds it.
 */
public class FontTexture
{
	private GL10 m_GL;
	private int m_Handle;
	
	public FontTexture(GL10 gl, int handle, int width, int height)
	{
		m_GL = gl;
		m_Handle = handle;
	}
	
	/** a new GL context gives a new GL and a new texture handle */
	public void setGLandHandleonResume(GL10 gl, int handle)
	{
		m_GL = gl;
		m_Handle = handle;
	}
	
	public void bind()
	{
		m_GL.glBindTexture(GL10.GL_TEXTURE_2D, m_Handle);
	}
	
	/** forgets the texture; deleting it is left to the TextureManager that owns it */
	public void dispose()
	{
		m_Handle = 0;
	}
};
