/*
 * Drives the game in Robolectric through the Game helper: each test starts a game, skips the
 * intro, moves the vehicle with standNear, talks to characters with tapObject, advances time with
 * host.frames and reads private state with Game.field. The musician test checks the volume cycle
 * and the GlobalVolume preference a new game reads back. The photographer test checks one upload
 * to UploadServerStandIn, what the GL calls receive while photographing, and a failure once the
 * server is stopped. The other two tests cover grass, water and lava in the landscapes, and the
 * eclipse clock up to the GAMEOVER card.
 */
package com.pelmera.totems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelmera.stubs.UploadServerStandIn;
import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.HSLcolor;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs of the characters on layer 0, the landscapes and the eclipse clock. */
@RunWith(RobolectricTestRunner.class)
public class WorldJobsTest {

  @Test
  public void musicianStepsTheVolumeAndTheNextStartReadsItBack(){
    Game game = Game.start();
    game.skipIntro();
    MusicianCharacter musician = game.objects(MusicianCharacter.class).get(0);
    assertEquals(0, musician.getCurrentLandscapeLayerId());
    game.standNear(musician, 80);
    game.tapObject(musician, 60);
    // from full volume (no setting stored yet) the next step wraps to "off"
    assertEquals("Volume: off", musician.m_TextNextText);
    // Choosing "off" sets the effects volume to exactly zero, so the delta is 0.
    assertEquals(0.0f, (Float)Game.field(game.media(), "m_EffectsVolume"), 0.0f);
    game.tapObject(musician, 30);
    assertEquals("Volume: low", musician.m_TextNextText);
    // The preference stores the step as an int, with "low" as 1, and -1 is returned only if
    // nothing was written.
    assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("com.pelmera.totems", 0).getInt("GlobalVolume", -1));

    Game restarted = Game.start();
    // A fresh Game.start reads the stored step 1 and maps it to a music volume of 1/3.
    assertEquals(1.0f / 3.0f, (Float)Game.field(restarted.media(), "m_MusicVolume"), 0.001f);
  }

  @Test
  public void photographerUploadsTheAchievmentsAndShowsAFailure() throws Exception {
    Game.storeAchievments("cardTELEPORT", "charhalf01.sha", "pole,sha_totemparts/part01.sha,sha_totemparts/part02.sha");
    UploadServerStandIn.start();
    // The file count before the talk lets the later check demand exactly one new upload.
    File[] before = UploadServerStandIn.UPLOAD_DIRECTORY.listFiles();
    Game game = Game.start();
    game.skipIntro();
    PhotographerCharacter photographer = game.objects(PhotographerCharacter.class).get(0);
    game.standNear(photographer, 80);
    game.tapObject(photographer, 60);
    assertEquals("Photograph your 3 achievements?", photographer.m_TextNextText);
    // what reaches the GL stand-in: the vertex buffer of each mesh drawn
    final GL10 gl = game.host.gl;
    final Set<Object> drawn = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    // The proxy records the fourth glVertexPointer argument, the vertex buffer, and forwards every
    // call to the earlier GL. The set compares by identity because Buffer.equals compares
    // contents, and different meshes can hold equal ones.
    game.host.gl = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
      if (method.getName().equals("glVertexPointer"))
        drawn.add(args[3]);
      return method.invoke(gl, args);
    });
    game.tapObject(photographer, 0);
    // taken on a screen twice as wide and high as the logical one
    game.host.view.layout(0, 0, 1708, 960);
    WorldObjectsManager photo = game.main("m_ObjectsToBePhotographed");
    List<WorldObject> photographed = new ArrayList<WorldObject>();
    // Runs until the objects to photograph have appeared once and the manager has emptied again,
    // taking the list on the first frame it is filled; 200 frames is the upper bound.
    for (int frame = 0; frame < 200 && (photographed.isEmpty() || !photo.isEmpty()); frame++){
      game.host.frames(1);
      if (photographed.isEmpty())
        photographed.addAll(photo.m_WorldObjects);
    }
    // Restores the logical 854x480 size so later taps map as before.
    game.host.view.layout(0, 0, 854, 480);
    assertEquals(before.length + 1, UploadServerStandIn.UPLOAD_DIRECTORY.listFiles().length);
    assertTrue(photo.isEmpty());
    // the photo shows the achievements, the pole's parts with their outlines
    assertEquals(4, photographed.size());
    for (WorldObject object : photographed)
      assertTrue(drawn.contains(Game.field(object.m_StaticMesh, "m_vertexBuffer")));
    for (TotemPart part : photographer.m_TotemPartsToBePhotographed)
      assertTrue(drawn.contains(Game.field(part.m_ShapeMeshLoader.getOutlineMesh(), "m_vertexBuffer")));

    UploadServerStandIn.stop();
    // With the server stopped, the talk is run again so the upload fails to connect.
    game.tapObject(photographer, 60);
    game.tapObject(photographer, 200);
    assertTrue(photographer.m_TextNextText, photographer.m_TextNextText.startsWith("Photo failed: ConnectException"));
    // each talk lays the achievements out anew, in place of the earlier layout
    assertEquals(2, photographer.m_TotemPartsToBePhotographed.size());
    UploadServerStandIn.start();

    // back in the world, where the photo stood, no outline of a photographed part is drawn
    game.standNear(photographer.m_TotemPartsToBePhotographed.get(0), 0);
    // Only the buffers drawn in this one frame at the photo's spot are checked.
    drawn.clear();
    game.host.frames(1);
    for (TotemPart part : photographer.m_TotemPartsToBePhotographed)
      assertTrue(!drawn.contains(Game.field(part.m_ShapeMeshLoader.getOutlineMesh(), "m_vertexBuffer")));
  }

  @Test
  public void landscapesHaveGrassWaterAndLavaThatTheVehicleRefuses() throws Exception {
    Game game = Game.start();
    game.skipIntro();
    LandscapesManager landscapes = game.main("m_LandscapesManager");
    // Every landscape must have built a grass mesh.
    for (Landscape landscape : Game.<Landscape[]>field(landscapes, "m_Landscape"))
      assertNotNull(Game.field(landscape, "m_GrassMesh"));

    LandscapeWater lava = null;
    LandscapeWater water = null;
    // Every object in the water manager is cast to LandscapeWater. Lava must lie on layer 6, and
    // water keeps the lake with the most columns.
    for (WorldObject object : ((WorldObjectsManager)Game.field(landscapes, "m_Watermanager")).m_WorldObjects){
      LandscapeWater lake = (LandscapeWater)object;
      if (lake.isLava()) { lava = lake; assertEquals(6, lake.getCurrentLandscapeLayerId()); }
      else if ((water == null) || (lake.getWaterColumnsCount() > water.getWaterColumnsCount())) water = lake;
    }
    assertNotNull(lava);
    assertNotNull(water);

    // floating: on water the vehicle stands above the ground
    game.standNear(water, water.calculateObjectCoordinateXposFromColumnIndex(water.getWaterColumnsCount() / 2));
    game.host.frames(60);
    assertTrue(game.vehicle().getPosition().y < landscapes.getGroundHeight(water.getCurrentLandscapeLayerId(), game.vehicle().getPosition().x) - 1.0f);

    // lava: a tap beyond it leaves the vehicle in front of it
    float lava_left = lava.getPosition().x;
    // Moves left in steps of 1 until layer 6 has no liquid at that x, which gives the lava's left
    // edge.
    while (landscapes.isInWater_Xonly(6, lava_left - 1.0f, 0.0f) != null)
      lava_left -= 1.0f;
    // The offset is relative to the lava's position, so the vehicle starts 200 units left of the
    // edge.
    game.standNear(lava, lava_left - 200.0f - lava.getPosition().x);
    // The tap is near the top right corner of the 854x480 surface, to the right beyond the lava.
    game.host.tap(827, 5);
    // Checked on every frame, so the vehicle never crosses the edge even for one frame.
    for (int frame = 0; frame < 120; frame++){
      game.host.frames(1);
      assertTrue(game.vehicle().getPosition().x < lava_left);
    }
    // The vehicle must have driven up to within 30 units of the edge, not stayed at its start.
    assertTrue(game.vehicle().getPosition().x > lava_left - 30.0f);
  }

  @Test
  public void idleTimeAdvancesTheEclipseColoursDarkenAndFullEclipseEndsTheGame(){
    Game game = Game.start();
    game.skipIntro();
    EclipseClock clock = game.main("m_EclipseClock");
    ColorsManager colors = game.main("m_ColorsManager");
    // Lightness of the top background colour before any idle time.
    float initial_light = colors.getCurrentColor(ColorsManager.COLOR_BACKGROUND_TOP).l;
    // 60 frames per second, so this is 16 seconds idle.
    game.host.frames(60 * 16);
    assertTrue((Float)Game.field(clock, "m_ClockPercentageTarget") > 0.0f);
    // A further 15 seconds, 31 in all, by which the colours have darkened.
    game.host.frames(60 * 15);
    HSLcolor darker = colors.getCurrentColor(ColorsManager.COLOR_BACKGROUND_TOP);
    assertTrue(darker.l < initial_light);
    // the moon blends from the background's colour towards its darker own
    ColorFloats background = Game.field(clock, "m_BackgroundColor"), moon = Game.field(clock, "m_MoonColor");
    assertTrue(background.red + background.green + background.blue > moon.red + moon.green + moon.blue);

    // four minutes idle and more helping steps than characters make a full eclipse, and no more
    game.host.frames(60 * 215);
    for (int step = 0; step < 20; step++)
      clock.setClockStepDoneByHelpingPuzzleCharacter();
    // The target is capped at 1 however many steps are added.
    assertEquals(1.0f, (Float)Game.field(clock, "m_ClockPercentageTarget"), 0.0001f);
    assertTrue(!game.card("GAMEOVER").isReached());
    // Ten more seconds let the clock reach the target. The next step then reaches GAMEOVER, which
    // is also stored as an achievement.
    game.host.frames(600);
    clock.setClockStepDoneByHelpingPuzzleCharacter();
    assertTrue(game.card("GAMEOVER").isReached());
    assertTrue(Game.storedAchievments().contains("cardGAMEOVER"));
  }
}
