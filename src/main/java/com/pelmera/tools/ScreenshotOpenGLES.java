package com.pelmera.tools;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Reads a rectangle of the frame buffer into a Bitmap.
 */
public class ScreenshotOpenGLES
{
	/**
	 * Reads the pixels with glReadPixels, turns GL's bottom-up RGBA rows into a top-down ARGB
	 * bitmap and, if asked, halves its size.
	 */
	public static Bitmap SavePixels_SlowAndCorrect(int x, int y, int w, int h, GL10 gl, boolean filter_to_half_size)
	{
		int[] gl_pixels = new int[w * h];
		IntBuffer buffer = IntBuffer.wrap(gl_pixels);
		buffer.position(0);
		gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
		
		int[] argb_pixels = new int[w * h];
		for (int row=0; row<h; row++)
		{
			for (int column=0; column<w; column++)
			{
				// the bytes R,G,B,A read as a little endian int are 0xAABBGGRR
				final int abgr = gl_pixels[row*w + column];
				final int red_blue_swapped = (abgr & 0xff00ff00) | ((abgr << 16) & 0x00ff0000) | ((abgr >> 16) & 0x000000ff);
				argb_pixels[(h-row-1)*w + column] = red_blue_swapped;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(argb_pixels, w, h, Bitmap.Config.ARGB_8888);
		if (filter_to_half_size)
		{
			Bitmap half = Bitmap.createScaledBitmap(bitmap, w/2, h/2, true);
			bitmap.recycle();
			bitmap = half;
		}
		return bitmap;
	}
};
