/*
 * Checks three things under Robolectric, with one activity and one log per test. Achievement
 * storage keeps a card name only once but lets pole entries repeat, and saves them to shared
 * preferences. The media manager empties its music track list on release, and a track's volume is
 * the music volume times its own volume. A screenshot upload throws when the server answers with
 * an error status, and also when nothing listens on the port.
 */
package com.pelmera.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.pelmera.stubs.UploadServerStandIn;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Rules of sound, achievement storage and upload that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MediaAndAchievmentsTest
{
	/**
	 * JUnit makes a new test instance for each test method, so every test gets its own activity
	 * and log.
	 */
	private final Activity m_Activity = Robolectric.setupActivity(Activity.class);
	private final LogOutput m_Log = new LogOutput("achievments");
	
	@Test
	public void aCardIsStoredOnceWhileAPoleMayRepeat()
	{
		// The second argument is false for the card and true for the pole. The assertions show
		// that false refuses a repeated name (it returns false), while true accepts the same name
		// again.
		AchievmentsStorage storage = new AchievmentsStorage(m_Activity, m_Log, "prefs", "key_count", "key_");
		assertTrue(storage.addAchievment("cardTELEPORT", false));
		assertFalse(storage.addAchievment("cardTELEPORT", false));
		assertTrue(storage.addAchievment("pole,sha_totemparts/part01.sha", true));
		assertTrue(storage.addAchievment("pole,sha_totemparts/part01.sha", true));
		// A second storage object on the same preference file and keys reads the count the first
		// one wrote. One card plus two poles gives 3, so the entries are stored, not only held in
		// memory.
		assertEquals(3, new AchievmentsStorage(m_Activity, m_Log, "prefs", "key_count", "key_").getAchievmentsCount());
		// Entries are stored under the key prefix plus their index from 0, so the first entry is
		// under key_0.
		assertEquals("cardTELEPORT", m_Activity.getSharedPreferences("prefs", 0).getString("key_0", null));
	}
	
	@Test
	public void afterReleaseTracksCountFromZeroAndVolumesStay()
	{
		// Every media source reports a duration of 1000 ms and no preparation delay, so the
		// shadowed players can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaManager media = new MediaManager(m_Activity);
		// The list is fetched once, before release. The later size checks only pass if the manager
		// clears and reuses this same list object instead of replacing it.
		List<MediaPlayer> tracks = TestFields.get(media, "m_MusicTracks");
		media.loadMultiMusicLoops("music/loops/loop 01.ogg");
		media.loadMultiMusicLoops("music/loops/loop 02.ogg");
		media.setMusicVolume(0.5f);
		media.release();
		assertTrue(tracks.isEmpty());
		
		// Because release emptied the list, loop 03 becomes track index 0, not 2.
		media.loadMultiMusicLoops("music/loops/loop 03.ogg");
		media.playMultiMusic();
		media.setMultiMusicVolume(0, 0.8f);
		assertEquals(1, tracks.size());
		assertTrue(tracks.get(0).isPlaying());
		// The 0.5 music volume set before release still applies: 0.5 * 0.8 = 0.4, checked on the
		// left channel.
		assertEquals(0.4f, shadowOf(tracks.get(0)).getLeftVolume(), 0.001f);
		
		media.setEffectsVolume(0.25f);
		media.playSoundEffect(com.pelmera.totems.R.string.sound_teleport);
		SoundPool pool = TestFields.get(media, "m_SoundPool");
		String path = new File(m_Activity.getCacheDir(), "sounds/teleport.ogg").getPath();
		// The effect plays at the effects volume, 0.25. The test expects its file path to be the
		// cache directory plus sounds/teleport.ogg.
		assertEquals(0.25f, shadowOf(pool).getPathPlaybacks(path).get(0).leftVolume, 0.001f);
	}
	
	@Test
	public void aRefusedUploadAndANetworkErrorAreThrown() throws Exception
	{
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// The usual server on that port is stopped first, so that a server answering every request
		// with 403 and an empty body can bind to the same port.
		UploadServerStandIn.stop();
		HttpServer refusing = HttpServer.create(new InetSocketAddress("localhost", UploadServerStandIn.PORT), 0);
		refusing.createContext("/", exchange -> { exchange.sendResponseHeaders(403, -1); exchange.close(); });
		refusing.start();
		try
		{
			AchievmentsClient.takeAndUploadScreenshot(m_Activity, m_Log, null, 0, 0, 0, 0, photo, 201);
			fail("a refused upload must throw");
		}
		catch (IOException refused)
		{
			// The refusal must arrive as an IOException whose message contains the status code.
			assertTrue(refused.getMessage().contains("403"));
		}
		finally
		{
			// Stopping with zero delay frees the port, so the second upload finds nothing
			// listening and must fail with a ConnectException.
			refusing.stop(0);
		}
		try
		{
			AchievmentsClient.takeAndUploadScreenshot(m_Activity, m_Log, null, 0, 0, 0, 0, photo, 201);
			fail("an upload without server must throw");
		}
		catch (java.net.ConnectException no_server)
		{
			// thrown to the caller, which shows it
		}
	}
}
