package com.pelmera.tools;

import javax.microedition.khronos.opengles.GL10;

/**
 * Orthographic projection for the current (projection) matrix.
 */
public class CameraOrtho
{
	/**
	 * Multiplies an orthographic projection into the current matrix. Larger z is farther away:
	 * z=zNear lies on the near plane and z=zFar on the far plane.
	 * @param flag false for the plain projection
	 */
	public static void setupProjectionMatrixViaOrtho(GL10 gl, float left, float right, float bottom, float top, float zNear, float zFar, boolean flag)
	{
		gl.glOrthof(left, right, bottom, top, -zNear, -zFar);
	}
};
