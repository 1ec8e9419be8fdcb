/*
 * Android activity that hosts the game. onCreate sets up logging, error reporting, audio, the
 * sensor manager, the media manager and the TotemsMain view. The orientation and accelerometer
 * listener is registered in onResume and removed in onPause, where the view is also paused and the
 * media manager released. Only orientation readings reach the view. Each lifecycle method catches
 * exceptions and reports them through ErrorOutput instead of crashing.
 */
package com.pelmera.totems;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.pelmera.tools.ErrorOutput;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.MediaManager;

public class Run extends Activity implements SensorListener {
	
	
	private TotemsMain m_ViewRenderer = null;
	private MediaManager m_MediaManager = null;
	
	private SensorManager m_SensorManager = null;
	
	private LogOutput DebugLogOutput = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			DebugLogOutput = new LogOutput("com.pelmera.totems");
			DebugLogOutput.setCurrentLogLevel(1);
			DebugLogOutput.log(1, "Starting Silent Totems -----------------------------------------------------------");
			
			
			new ErrorOutput(this, DebugLogOutput, "com.pelmera.totems");
			
			// Makes the hardware volume keys adjust the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
			m_SensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		
			m_MediaManager=new MediaManager(this);
			
			m_ViewRenderer = new TotemsMain(this, m_MediaManager, DebugLogOutput);
			setContentView(m_ViewRenderer);
		
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
		}
		catch(Exception e) {
			new ErrorOutput("Run::onCreate()", "Exception", e);
		}
    }
	
	
	@Override
	protected void onResume() {
		try {
			super.onResume();
			m_SensorManager.registerListener(this, SensorManager.SENSOR_ORIENTATION | SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_FASTEST);
			// The view stays null if onCreate failed before creating it.
			if (m_ViewRenderer!=null)
				m_ViewRenderer.onResume();
			
		}
		catch(Exception e) {
			new ErrorOutput("Run::onResume()", "Exception", e);
		}
	}
	
	
	@Override
	protected void onPause() {
		try {
			super.onPause();
			DebugLogOutput.log(2, "onPause() was called.");
			
			m_SensorManager.unregisterListener(this);
			if (m_ViewRenderer!=null)
				m_ViewRenderer.onPause();
			
			m_MediaManager.release();
			
		}
		catch(Exception e) {
			new ErrorOutput("Run::onPause()", "Exception", e);
		}
	}
	
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onSensorChanged(int iSensor, float[] values) {
		// Guards the view update against concurrent sensor callbacks; accelerometer readings
		// arrive here too but go unused.
		synchronized (this) {
            // For orientation, values carries three angles, which are passed to the view in order.
            if (iSensor == SensorManager.SENSOR_ORIENTATION) {
            	if (m_ViewRenderer!=null)
            		m_ViewRenderer.setSensorOrientation(values[0],values[1],values[2]);
            }
		}
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {
	}
	
	
}
