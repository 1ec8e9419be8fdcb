/*
 * Each test except the last starts a game through Game.start, the first also a bare GameHost, and
 * drives it with frames, taps, holds, keys, sensor readings or pause and resume. Results are read
 * from private state by name through Game.field and Game.main, from the sounds played and the log,
 * from files in the app's files directory and from Robolectric's media player shadows. The last
 * test calls TextGenerator.main alone and reads what it prints.
 */
package com.pelmera.totems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.pelmera.stubs.GameHost;
import com.pelmera.tools.InputRenderer;
import com.pelmera.tools.MediaManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.media.MediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/** Jobs of the start: load, intro, moving, input, sound, lifecycle, statistics. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

  @Test
  public void loadsOneStepAFrameUntilEverythingIsPlacedWithoutAnError(){
    GameHost host = new GameHost().start();
    host.frames(20);
    // after 20 frames the step counter stands at 19, one behind the frame count, and loading is
    // still unfinished
    assertEquals(19, (int)(Integer)Game.field(host.view, "m_CurrentLoadingStep"));
    assertFalse((Boolean)Game.field(host.view, "m_AllHasBeenLoaded"));

    Game game = Game.start();
    assertTrue((Boolean)game.main("m_AllHasBeenLoaded"));
    for (int effect : new int[]{Effects.PFX_TELEPORT, Effects.PFX_CORECOOL, Effects.PFX_LAVABUBBLE, Effects.PFX_IDOLATTRACTED})
      assertTrue(effect >= 0);
    assertTrue(game.logged("randomize_MajorElements_IdolNodes() "));
    assertEquals(7, game.objects(PuzzleCharacter.class).size());
    assertEquals(1, game.objects(TotemMaker.class).size());
    assertEquals(6, game.objects(MachineGear.class).size());
    assertFalse(game.objects(TotemPart.class).isEmpty());
    assertEquals(game.errors().toString(), 0, game.errors().size());

    // the totem maker's space (500 to its right included) is held whole: one slot of layer 0 covers it, no other reaches in
    TotemMaker maker = game.objects(TotemMaker.class).get(0);
    // the right bound is widened by 500 to take in the space to the maker's right
    float left = maker.getPosition().x + maker.getDynamicBoundingLeft(), right = maker.getPosition().x + maker.getDynamicBoundingRight() + 500.0f;
    int overlapping = 0;
    // a slot of layer 0 overlaps when its max is past left and its min is before right; each slot
    // that overlaps must match the bounds within 0.01, e.g. a slot from left - 100 to left + 10
    // overlaps and fails the min check
    for (Object slot : Game.<List<?>>field(Game.<Object[]>field(Game.field(game.world(), "m_WorldSpaceManager"), "layers")[0], "layer_slots"))
      if (((Float)Game.field(slot, "max") > left) && ((Float)Game.field(slot, "min") < right)){
        overlapping++;
        assertEquals(left, (Float)Game.field(slot, "min"), 0.01f);
        assertEquals(right, (Float)Game.field(slot, "max"), 0.01f);
      }
    assertEquals(1, overlapping);
  }

  @Test
  public void introRunsUntilATapSkipsIt(){
    Game game = Game.start();
    TotemsStage stage = game.main("m_TotemsStage");
    game.host.frames(240);
    // orchestrateIntro returns true while the intro runs, and false once a tap has skipped it
    assertTrue(stage.orchestrateIntro(0.0f));
    game.host.tap(427, 5);
    game.host.frames(180);
    assertFalse(stage.orchestrateIntro(0.0f));
  }

  @Test
  public void aTapSendsTheVehicleAndAHoldKeepsRetargeting(){
    Game game = Game.start();
    game.skipIntro();
    Vector<?> markers = Game.field((InputRenderer)game.main("m_InputRenderer"), "m_Events");
    // the markers are cleared so that the count below sees this tap only
    markers.clear();
    float start_x = game.vehicle().getPosition().x;
    game.host.tap(827, 5);
    assertEquals(1, markers.size());
    game.host.frames(120);
    float tapped_x = game.vehicle().getPosition().x;
    // the vehicle ends about 400 to the right of its start, within 15, and the camera stays on it
    // within 0.5
    assertEquals(start_x + 400, tapped_x, 15.0f);
    assertEquals(tapped_x, game.camera().x, 0.5f);

    game.host.hold(827, 5, 2.0f);
    assertTrue(game.vehicle().getPosition().x > tapped_x + 600);
  }

  @Test
  public void dpadMovesInTheWorldAndButtonATapsAtTheVehicle(){
    Game game = Game.start();
    game.skipIntro();
    float start_x = game.vehicle().getPosition().x;
    // 90 frames of DPAD_RIGHT move it about 170.8, and as many of DPAD_LEFT bring it back
    game.host.key("DPAD_RIGHT");
    game.host.frames(90);
    assertEquals(start_x + 170.8f, game.vehicle().getPosition().x, 15.0f);
    game.host.key("DPAD_LEFT");
    game.host.frames(90);
    assertEquals(start_x, game.vehicle().getPosition().x, 15.0f);

    Vector<?> markers = Game.field((InputRenderer)game.main("m_InputRenderer"), "m_Events");
    markers.clear();
    game.host.key("BUTTON_A");
    assertEquals(1, markers.size());
  }

  @Test
  public void keysBackVolumeAndSearch(){
    Game game = Game.start();
    // volume up is not consumed but plays the button sound; search is consumed and does not close
    // the activity; back plays the drop sound and finishes it
    assertFalse(game.host.view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    assertTrue(game.soundPlayed(R.string.sound_gui_button));
    assertTrue(game.host.view.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
    assertFalse(game.host.activity.isFinishing());
    game.host.key("BACK");
    assertTrue(game.soundPlayed(R.string.sound_object_drop));
    assertTrue(game.host.activity.isFinishing());
  }

  @Test
  public void sevenMusicLoopsPlayAndFollowTheVehiclesLayer(){
    Game game = Game.start();
    game.host.frames(300);
    List<MediaPlayer> tracks = Game.field(game.media(), "m_MusicTracks");
    assertEquals(7, tracks.size());
    int layer = game.vehicle().getCurrentLandscapeLayerId();
    for (int track = 0; track < 7; track++){
      assertTrue(tracks.get(track).isPlaying());
      assertTrue(tracks.get(track).isLooping());
      float volume = shadowOf(tracks.get(track)).getLeftVolume();
      // the track of the vehicle's layer plays loud and the track three layers further on (modulo
      // 7) is silent; e.g. on layer 5, track 1
      if (track == layer) assertTrue(volume > 0.9f);
      if (track == (layer + 3) % 7) assertEquals(0.0f, volume, 0.01f);
    }
  }

  @Test
  public void pauseReleasesTheSoundAndResumeRestoresSurfaceAndMusic() throws Exception {
    Game game = Game.start();
    game.skipIntro();
    MediaManager media = game.media();
    List<MediaPlayer> tracks = Game.field(media, "m_MusicTracks");
    MediaPlayer first = tracks.get(0);
    int gui_texture = game.<com.pelmera.tools.TextureManager>main("m_TextureManager").getTextureHandle(TotemsMain.TEXTUREIDGUI);

    game.host.pause();
    // pause empties the track list and ends each player
    assertTrue(tracks.isEmpty());
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

    game.host.resume();
    game.host.frames(30);
    // resume rebuilds all seven tracks and plays them, and the GUI texture gets a new handle
    assertEquals(7, tracks.size());
    assertTrue(tracks.get(0).isPlaying());
    assertNotEquals(gui_texture, game.<com.pelmera.tools.TextureManager>main("m_TextureManager").getTextureHandle(TotemsMain.TEXTUREIDGUI));
    game.host.tap(827, 5);
    game.host.frames(30);
    assertEquals(game.errors().toString(), 0, game.errors().size());
  }

  @Test
  public void touchesAreRecordedAndARecordingIsPlayedBack() throws Exception {
    File files = RuntimeEnvironment.getApplication().getFilesDir();
    Game game = Game.start();
    game.skipIntro();
    game.host.tap(827, 5);
    List<String> recorded = Files.readAllLines(new File(files, "input_recording.txt").toPath());
    assertEquals(4, recorded.size());
    String[] down = recorded.get(2).split(" ");
    assertEquals((Float)game.main("m_GameTimeSeconds"), Float.parseFloat(down[0]), 0.05f);
    assertEquals("827.0", down[1]);
    assertEquals("0", down[3]);

    // the recording of that tap, put in place for playback, moves the vehicle at the next start
    try (FileWriter playback = new FileWriter(new File(files, "input_playback.txt"))){
      for (String line : recorded.subList(2, 4))
        playback.write("0.1 " + line.substring(line.indexOf(' ') + 1) + "\n");
    }
    Game replayed = Game.start();
    float start_x = replayed.vehicle().getPosition().x;
    replayed.host.frames(120);
    // the vehicle moves more than 50 from its start within 120 frames with no tap made in this
    // game
    assertNotEquals(start_x, replayed.vehicle().getPosition().x, 50.0f);
    // the playback file is deleted so that later starts do not replay it
    new File(files, "input_playback.txt").delete();
  }

  @Test
  public void orientationReadingsAreBlendedIntoTheRenderer(){
    Game game = Game.start();
    game.host.sensor(10, 20, 30);
    // the stored rotations are 4, -6 and 2, not the raw readings 10, 20 and 30
    assertEquals(4.0f, (Float)game.main("m_Sensor_Rotation_X"), 0.001f);
    assertEquals(-6.0f, (Float)game.main("m_Sensor_Rotation_Y"), 0.001f);
    assertEquals(2.0f, (Float)game.main("m_Sensor_Rotation_Z"), 0.001f);
  }

  @Test
  public void frameStatisticsAreLoggedAtLevelOne(){
    Game game = Game.start();
    game.host.frames(610);
    assertTrue(game.log().toString(), game.logged("WorldObjects:"));
    assertTrue(game.logged("FPS: "));
  }

  @Test
  public void textGeneratorPrintsARandomName(){
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // System.out is swapped for a buffer and put back in finally, so a failure in main still
    // leaves output restored
    System.setOut(new PrintStream(printed));
    try {
      TextGenerator.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    // the printed name must be a capitalised word, then the, then two lowercase words, e.g. Bora
    // the tall singer
    assertTrue(printed.toString(), printed.toString().trim().matches("[A-Z][a-z]+ the [a-z]+ [a-z]+"));
  }
}
