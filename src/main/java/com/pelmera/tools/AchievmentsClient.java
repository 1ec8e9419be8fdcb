package com.pelmera.tools;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.khronos.opengles.GL10;

/**
 * Uploads screenshots to the game's server, whose base address is the string resource "website".
 * A screenshot is sent as PNG by HTTP POST to website + "upload?task=" + task code.
 */
public class AchievmentsClient
{
	/**
	 * Uploads the bitmap, or without a bitmap a capture of the rectangle x,y,w,h of the frame
	 * buffer. A refused upload or a network error is thrown to the caller.
	 */
	public static void takeAndUploadScreenshot(Activity activity, LogOutput log, GL10 gl, int x, int y, int w, int h, Bitmap bitmap, int task) throws Exception
	{
		if (bitmap == null)
			bitmap = ScreenshotOpenGLES.SavePixels_SlowAndCorrect(x, y, w, h, gl, false);
		
		final int website_id = activity.getResources().getIdentifier("website", "string", activity.getPackageName());
		URL url = new URL(activity.getString(website_id) + "upload?task=" + task);
		log.log(1, "AchievmentsClient: uploading " + bitmap.getWidth() + "x" + bitmap.getHeight() + " screenshot to " + url);
		
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		try
		{
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "image/png");
			OutputStream out = connection.getOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			final int response = connection.getResponseCode();
			if (response != HttpURLConnection.HTTP_OK)
				throw new IOException("upload refused: HTTP " + response);
		}
		finally
		{
			connection.disconnect();
		}
	}
};
