/*
 * Plays one music loop per landscape layer and blends their volumes so the layers nearest the
 * front are heard most. The constructor picks a distinct random loop file for each layer.
 * startPlaying loads and starts all loops. updateLayerVolumes is then called repeatedly: it eases
 * every stored volume toward its target but passes only one layer's volume to the MediaManager per
 * call.
 */
package com.pelmera.totems;

import com.pelmera.tools.MediaManager;
import com.pelmera.tools.Tools;

public class MusicLayerPlayer
{
	private static final int LOOP_COUNT_IN_ASSET_DIRECTORY = 33;

	private MediaManager m_pMediaManager = null;
	private String[] music_layer_filename = new String[LandscapesManager.LANDSCAPES_TOTAL];
	private float[] music_layer_volume = new float[LandscapesManager.LANDSCAPES_TOTAL];
	private int m_CurrentFadingLayer = 0;
	
	
	public MusicLayerPlayer( MediaManager pMediaManager )
	{
		m_pMediaManager = pMediaManager;
		
		// create filenames
		int[] loops = new int[LOOP_COUNT_IN_ASSET_DIRECTORY];
		// (and randomise)
		
		// generate 1,2,3,...
		int i,j;
		// Fills the array with 1 to 33, then swaps each slot with a random slot at or after it.
		// The first LANDSCAPES_TOTAL entries are therefore distinct loop numbers.
		for( i = 0; i < loops.length; i++ )
		{
			loops[i] = i + 1;
		}
		
		// shuffle
		for( i = 0; i < loops.length; i++ )
		{
			j = Tools.randomInt( i, loops.length - 1);
			int dummy = loops[i];
			loops[i] = loops[j];
			loops[j] = dummy;
		}
		
		// apply names and set up volume
		for( i = 0; i < LandscapesManager.LANDSCAPES_TOTAL; i++ )
		{
			Integer num = loops[i % loops.length];
			String number = num.toString();
			// add heading 0?
			if( num < 10 )
				number = "0" + number;
			music_layer_filename[i] = "music/loops/loop "+number+".ogg";
			music_layer_volume[i] = 0.0f;	// later will be "faded in"=blended
		}
	}
	
	public void startPlaying()
	{
		for( int l = 0; l < LandscapesManager.LANDSCAPES_TOTAL; l++ )
		{
			m_pMediaManager.loadMultiMusicLoops(music_layer_filename[l]);
		}
		// Playback starts only after every loop is loaded. The zero starting volumes are applied
		// right after.
		m_pMediaManager.playMultiMusic();
		for( int l = 0; l < LandscapesManager.LANDSCAPES_TOTAL; l++ )
		{
			m_pMediaManager.setMultiMusicVolume(l, music_layer_volume[l]);
		}
	}

	@Override
	public void finalize()
	{
		m_pMediaManager.unloadMultiMusic();
	}

	
	/**
	 * Targets are 1.0 for the front layer, 0.8 and 0.6 for the next two, and 0 for the rest. Each
	 * stored volume moves 2% of the way to its target per call, so going from 0 toward 1 gives
	 * 0.02, then 0.0396. The media manager sees a layer's value only once every LANDSCAPES_TOTAL
	 * calls, in turn. The return value is always 1.
	 */
	public int updateLayerVolumes( int current_landscape_front_layer )
	{
		// only one layer's volume is applied per call
		m_CurrentFadingLayer++;
		if( m_CurrentFadingLayer >= LandscapesManager.LANDSCAPES_TOTAL)
			m_CurrentFadingLayer = 0;
		
		// blend layers
		fadeLayerVolume(current_landscape_front_layer + 0, 1.f, 0.02f);
		fadeLayerVolume(current_landscape_front_layer + 1, 0.8f, 0.02f);
		fadeLayerVolume(current_landscape_front_layer + 2, 0.6f, 0.02f);
		for( int i = 3; i < LandscapesManager.LANDSCAPES_TOTAL; i++ )
			fadeLayerVolume(current_landscape_front_layer + i, 0.0f, 0.02f);
		
		return 1;
	}
	
	
	private void fadeLayerVolume(int music_layer, float intended_volume, float blend_speed)
	{
		// Layer indices past the end come from front + offset. They are mapped back into the layer
		// range, using the same helper that LandscapesManager uses for draw order.
		int i = Tools.array_modulo( music_layer, LandscapesManager.LANDSCAPES_TOTAL );
		music_layer_volume[i] = music_layer_volume[i] * (1.0f - blend_speed) + intended_volume * (blend_speed) ;
		
		if( m_CurrentFadingLayer == i )
			m_pMediaManager.setMultiMusicVolume(i, music_layer_volume[i]);
	}
}
