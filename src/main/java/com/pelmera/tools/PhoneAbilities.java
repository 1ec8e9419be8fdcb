package com.pelmera.tools;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * What the phone and its current GL context can do. determineGLabilities() runs for every new
 * GL context.
 * Abilities: 3 = vertex buffer objects (a GL11 context), 7 = the particle library is usable.
 */
public class PhoneAbilities
{
	public static final int ABILITY_VBO = 3;
	public static final int ABILITY_PARTICLES = 7;
	
	private LogOutput DebugLogOutput = null;
	private int m_DebugLogOutputLevel;
	private boolean m_VBOsSupported = false;
	private boolean m_ParticlesSupported = false;
	private int m_ViewSmallerSize = 0;
	
	public PhoneAbilities(LogOutput DEBUGLOG_to_use, int debug_log_level)
	{
		DebugLogOutput = DEBUGLOG_to_use;
		m_DebugLogOutputLevel = debug_log_level;
		try
		{
			System.loadLibrary("dripFXjni");
			m_ParticlesSupported = true;
		}
		catch (Throwable t)
		{
			new ErrorOutput("PhoneAbilities", "particle library not usable: " + t);
		}
	}
	
	public void determineGLabilities(GL10 gl, int view_width, int view_height, String info)
	{
		m_VBOsSupported = (gl instanceof GL11);
		m_ViewSmallerSize = Math.min(view_width, view_height);
		DebugLogOutput.log(m_DebugLogOutputLevel, "PhoneAbilities: " + gl.glGetString(GL10.GL_VERSION) + ", VBOs:" + m_VBOsSupported + ", particles:" + m_ParticlesSupported + ", view:" + view_width + "x" + view_height + info);
	}
	
	public boolean isSupported(int ability)
	{
		switch (ability)
		{
		case ABILITY_VBO:       return m_VBOsSupported;
		case ABILITY_PARTICLES: return m_ParticlesSupported;
		default:                return false;
		}
	}
	
	/** @return the smaller side of the view in pixels */
	public int getViewSmallerSize()
	{
		return m_ViewSmallerSize;
	}
	
	public static String glErrorToString(int error)
	{
		switch (error)
		{
		case GL10.GL_NO_ERROR:          return "GL_NO_ERROR";
		case GL10.GL_INVALID_ENUM:      return "GL_INVALID_ENUM";
		case GL10.GL_INVALID_VALUE:     return "GL_INVALID_VALUE";
		case GL10.GL_INVALID_OPERATION: return "GL_INVALID_OPERATION";
		case GL10.GL_STACK_OVERFLOW:    return "GL_STACK_OVERFLOW";
		case GL10.GL_STACK_UNDERFLOW:   return "GL_STACK_UNDERFLOW";
		case GL10.GL_OUT_OF_MEMORY:     return "GL_OUT_OF_MEMORY";
		default:                        return "GL error 0x" + Integer.toHexString(error);
		}
	}
	
	/** throws a RuntimeException naming the pending GL error and the location */
	public static void checkForGlErrors(GL10 gl, String location)
	{
		final int e = gl.glGetError();
		if (e != GL10.GL_NO_ERROR)
			throw new RuntimeException("OpenGL Error: " + glErrorToString(e) + " at: " + location);
	}
	
	/** logs a pending GL error at level 0, then throws like checkForGlErrors(gl, location) */
	public static void checkForGlErrors(GL10 gl, LogOutput log, String location)
	{
		try
		{
			checkForGlErrors(gl, location);
		}
		catch (RuntimeException e)
		{
			log.log(0, e.getMessage());
			throw e;
		}
	}
};
