package com.pelmera.tools;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Vector;

/**
 * Sound effects and layered music.
 * A sound effect is named by a string resource whose value is its asset path; it is played
 * through a SoundPool (from a copy in the cache directory, as SoundPool loads files).
 * Each music track is an asset played by its own looping MediaPlayer; track numbers follow the
 * load order. Effects and music volumes (0..1) survive release().
 */
public class MediaManager
{
	private Activity m_Activity;
	private SoundPool m_SoundPool = null;
	private HashMap<String, Integer> m_SoundIds = new HashMap<String, Integer>();
	private Integer m_PendingSoundId = null;
	private float m_EffectsVolume = 1.0f;
	private float m_MusicVolume = 1.0f;
	private Vector<MediaPlayer> m_MusicTracks = new Vector<MediaPlayer>();
	private Vector<Float> m_MusicTrackVolumes = new Vector<Float>();
	
	public MediaManager(Activity activity)
	{
		m_Activity = activity;
	}
	
	/** plays the sound whose asset path is the string resource sound_string_id */
	public void playSoundEffect(int sound_string_id)
	{
		try
		{
			final String asset_path = m_Activity.getString(sound_string_id);
			if (m_SoundPool == null)
			{
				m_SoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
				// a sound requested before it was loaded is played when its load completes
				m_SoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					public void onLoadComplete(SoundPool pool, int sample_id, int status) {
						if ((status == 0) && (m_PendingSoundId != null) && (m_PendingSoundId == sample_id))
						{
							m_PendingSoundId = null;
							pool.play(sample_id, m_EffectsVolume, m_EffectsVolume, 1, 0, 1.0f);
						}
					}
				});
				m_SoundIds.clear();
			}
			Integer sound_id = m_SoundIds.get(asset_path);
			if (sound_id == null)
			{
				sound_id = m_SoundPool.load(copyAssetToCache(asset_path).getPath(), 1);
				m_SoundIds.put(asset_path, sound_id);
			}
			if (m_SoundPool.play(sound_id, m_EffectsVolume, m_EffectsVolume, 1, 0, 1.0f) == 0)
				m_PendingSoundId = sound_id;
		}
		catch (Exception e)
		{
			new ErrorOutput("MediaManager.playSoundEffect()", "id " + sound_string_id, e);
		}
	}
	
	private File copyAssetToCache(String asset_path) throws Exception
	{
		File file = new File(m_Activity.getCacheDir(), asset_path);
		if (!file.exists())
		{
			file.getParentFile().mkdirs();
			InputStream in = m_Activity.getAssets().open(asset_path);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) > 0; )
				out.write(buffer, 0, read);
			out.close();
			in.close();
		}
		return file;
	}
	
	/** adds one looping music track from the assets, as the next track number */
	public void loadMultiMusicLoops(String asset_path)
	{
		try
		{
			AssetFileDescriptor afd = m_Activity.getAssets().openFd(asset_path);
			MediaPlayer player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.setLooping(true);
			player.prepare();
			m_MusicTracks.add(player);
			m_MusicTrackVolumes.add(1.0f);
			setMultiMusicVolume(m_MusicTracks.size()-1, 1.0f);
		}
		catch (Exception e)
		{
			new ErrorOutput("MediaManager.loadMultiMusicLoops()", asset_path, e);
		}
	}
	
	/** starts all loaded music tracks */
	public void playMultiMusic()
	{
		for (MediaPlayer player : m_MusicTracks)
			player.start();
	}
	
	/** sets a track's volume, which is scaled by the music volume */
	public void setMultiMusicVolume(int track, float volume)
	{
		if ((track < 0) || (track >= m_MusicTracks.size()))
			return;
		m_MusicTrackVolumes.set(track, volume);
		m_MusicTracks.elementAt(track).setVolume(volume * m_MusicVolume, volume * m_MusicVolume);
	}
	
	/** stops and frees all music tracks; the next loaded track is track 0 again */
	public void unloadMultiMusic()
	{
		for (MediaPlayer player : m_MusicTracks)
			player.release();
		m_MusicTracks.clear();
		m_MusicTrackVolumes.clear();
	}
	
	public void setEffectsVolume(float volume)
	{
		m_EffectsVolume = volume;
	}
	
	public void setMusicVolume(float volume)
	{
		m_MusicVolume = volume;
		for (int track=0; track<m_MusicTracks.size(); track++)
			setMultiMusicVolume(track, m_MusicTrackVolumes.elementAt(track));
	}
	
	/** frees every player; loading and playing work again afterwards */
	public void release()
	{
		unloadMultiMusic();
		if (m_SoundPool != null)
		{
			m_SoundPool.release();
			m_SoundPool = null;
		}
	}
};
