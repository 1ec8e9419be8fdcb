package com.pelmera.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.pelmera.totems.Run;
import com.pelmera.totems.TotemsMain;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stand-in for the phone that hosts the game, under Robolectric: it starts the activity Run,
 * plays the GL thread with the GLStandIn renderer (surface 854x480, one onDrawFrame per frame
 * with the clock advanced 1/60 s) and delivers input as the phone would: touches to the view,
 * keys, orientation readings to Run, pause and resume (a new GL context after a resume).
 */
public class GameHost
{
	public static final int SURFACE_WIDTH = 854;
	public static final int SURFACE_HEIGHT = 480;
	
	public ActivityController<Run> controller;
	public Run activity;
	public TotemsMain view;
	public GL10 gl;
	private long m_Frames = 0;
	
	/** starts Run and creates its GL surface */
	public GameHost start()
	{
		// the shadowed MediaPlayer plays any data source as an hour of sound (loops then restart)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		controller = Robolectric.buildActivity(Run.class).setup();
		activity = controller.get();
		view = (TotemsMain)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		createSurface();
		return this;
	}
	
	private void createSurface()
	{
		gl = GLStandIn.create();
		view.onSurfaceCreated(gl, null);
		view.onSurfaceChanged(gl, SURFACE_WIDTH, SURFACE_HEIGHT);
	}
	
	/** draws count frames, 1/60 s apart */
	public void frames(int count)
	{
		for (int i=0; i<count; i++)
		{
			m_Frames++;
			final long next_millis = m_Frames * 1000 / 60 - (m_Frames-1) * 1000 / 60;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(next_millis));
			view.onDrawFrame(gl);
		}
	}
	
	/** touches the screen at pixel x,y for the given time, then lets go */
	public void hold(float x, float y, float seconds)
	{
		final long down_time = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(down_time, down_time, MotionEvent.ACTION_DOWN, x, y, 0));
		frames(Math.max(1, Math.round(seconds * 60)));
		view.onTouchEvent(MotionEvent.obtain(down_time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}
	
	public void tap(float x, float y)
	{
		hold(x, y, 0);
	}
	
	/** presses and releases the key KEYCODE_name */
	public void key(String name)
	{
		final int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		view.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
	}
	
	/** an orientation reading: azimuth, pitch, roll */
	public void sensor(float azimuth, float pitch, float roll)
	{
		activity.onSensorChanged(SensorManager.SENSOR_ORIENTATION, new float[] {azimuth, pitch, roll});
	}
	
	public void pause()
	{
		controller.pause();
	}
	
	/** resumes the activity; the GL thread then creates the surface with a new context */
	public void resume()
	{
		controller.resume();
		createSurface();
	}
	
	/** runs one script command: frames N, tap X Y, hold X Y SECONDS, key NAME, sensor A P R, pause, resume */
	public void command(String line)
	{
		String[] words = line.trim().split("\\s+");
		switch (words[0])
		{
		case "":
		case "#":      break;
		case "frames": frames(Integer.parseInt(words[1])); break;
		case "tap":    tap(Float.parseFloat(words[1]), Float.parseFloat(words[2])); break;
		case "hold":   hold(Float.parseFloat(words[1]), Float.parseFloat(words[2]), Float.parseFloat(words[3])); break;
		case "key":    key(words[1]); break;
		case "sensor": sensor(Float.parseFloat(words[1]), Float.parseFloat(words[2]), Float.parseFloat(words[3])); break;
		case "pause":  pause(); break;
		case "resume": resume(); break;
		default:       throw new IllegalArgumentException("unknown script command: " + line);
		}
	}
};
