package com.pelmera.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Loads PNG textures from the assets; a texture's id is its asset path. Each texture is made with
 * all its mipmap levels. A texture is made again when it is added again or used through
 * useTexture_addOnce() with another GL context (after the surface was created anew).
 */
public class TextureManager
{
	private class Texture
	{
		GL10 gl;
		int handle;
		int size;
	}
	
	private Context m_Context;
	private LogOutput DebugLogOutput;
	private int m_DebugLogOutputLevel;
	private HashMap<String, Texture> m_Textures = new HashMap<String, Texture>();
	
	public TextureManager(Context context, LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, int debug_log_level)
	{
		m_Context = context;
		DebugLogOutput = DEBUGLOG_to_use;
		m_DebugLogOutputLevel = debug_log_level;
	}
	
	/**
	 * Loads (or loads again) the texture from the assets.
	 * @return the texture's width in pixels
	 */
	public int addTexture(GL10 gl, String asset_path, boolean linear, boolean mipmaps, boolean repeat, int unused) throws Exception
	{
		InputStream stream = m_Context.getAssets().open(asset_path);
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		stream.close();
		if (bitmap == null)
			throw new Exception("TextureManager: could not decode " + asset_path);
		
		Texture texture = new Texture();
		int[] handle = new int[1];
		gl.glGenTextures(1, handle, 0);
		texture.gl = gl;
		texture.handle = handle[0];
		texture.size = bitmap.getWidth();
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.handle);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		for (int level=0; bitmap != null; level++)
		{
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, level, GL10.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, toRGBA(bitmap));
			bitmap = halveBitmap(bitmap);
		}
		m_Textures.put(asset_path, texture);
		DebugLogOutput.log(m_DebugLogOutputLevel, "TextureManager.addTexture() " + asset_path + " size:" + texture.size + " handle:" + texture.handle);
		return texture.size;
	}
	
	public void useTexture(GL10 gl, String asset_path) throws Exception
	{
		Texture texture = m_Textures.get(asset_path);
		if (texture == null)
			throw new Exception("TextureManager: texture not added: " + asset_path);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.handle);
	}
	
	/** binds the texture, adding it first if it is not there for this GL context */
	public void useTexture_addOnce(GL10 gl, String asset_path, boolean linear, boolean mipmaps, boolean repeat) throws Exception
	{
		Texture texture = m_Textures.get(asset_path);
		if ((texture == null) || (texture.gl != gl))
			addTexture(gl, asset_path, linear, mipmaps, repeat, 1);
		useTexture(gl, asset_path);
	}
	
	public int getTextureHandle(String asset_path) throws Exception
	{
		Texture texture = m_Textures.get(asset_path);
		if (texture == null)
			throw new Exception("TextureManager: texture not added: " + asset_path);
		return texture.handle;
	}
	
	/** writes the bitmap at x,y into the bound texture and, halved each time, into its mipmap levels */
	public void drawOnMipMaps(GL10 gl, PhoneAbilities phoneAbilities, Bitmap bitmap, int x, int y)
	{
		Bitmap level_bitmap = bitmap;
		for (int level=0; level_bitmap != null; level++)
		{
			gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, level, x >> level, y >> level, level_bitmap.getWidth(), level_bitmap.getHeight(), GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, toRGBA(level_bitmap));
			Bitmap next = halveBitmap(level_bitmap);
			if (level_bitmap != bitmap)
				level_bitmap.recycle();
			level_bitmap = next;
		}
	}
	
	/** @return the bitmap at half size, or null when a side is 1 pixel already */
	private static Bitmap halveBitmap(Bitmap bitmap)
	{
		if ((bitmap.getWidth() < 2) || (bitmap.getHeight() < 2))
			return null;
		return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()/2, bitmap.getHeight()/2, true);
	}
	
	/** @return the pixels in GL's RGBA byte order */
	private static ByteBuffer toRGBA(Bitmap bitmap)
	{
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		ByteBuffer buffer = ByteBuffer.allocateDirect(pixels.length * 4).order(ByteOrder.BIG_ENDIAN);
		for (int argb : pixels)
		{
			buffer.putInt((argb << 8) | (argb >>> 24));
		}
		buffer.position(0);
		return buffer;
	}
};
