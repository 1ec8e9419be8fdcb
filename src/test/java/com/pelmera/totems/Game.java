package com.pelmera.totems;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.util.Log;

import com.pelmera.stubs.GameHost;
import com.pelmera.tools.BoundingBox;
import com.pelmera.tools.Coords;
import com.pelmera.tools.MediaManager;
import com.pelmera.tools.TestFields;
import com.pelmera.tools.Vector3D;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/**
 * The game as the tests play it: started by the start's GameHost, read through the game's own
 * fields (the state a player sees), driven by taps on the screen.
 */
class Game {
  final GameHost host;

  private Game(GameHost host_to_use){ host = host_to_use; }

  /** starts Run and plays frames until everything is loaded */
  static Game start(){
    ShadowLog.clear();
    // a new process for the game: the statics the previous game left behind start anew
    TotemsMain.m_GameTimeSeconds = 0.0f;
    Effects.m_GameTimeSeconds = 0.0f;
    Effects.m_ScreenUnsharpEffect = 0.0f;
    Effects.m_LoadingStep = -1;
    try {
      Field front = LandscapesManager.class.getDeclaredField("m_CurrentFrontLandscape");
      front.setAccessible(true);
      front.setInt(null, 0);
      Field listings = AssetLists.class.getDeclaredField("m_AssetDirectoryListings");
      listings.setAccessible(true);
      ((java.util.Map<?, ?>)listings.get(null)).clear();
    } catch (ReflectiveOperationException e){
      throw new AssertionError(e);
    }
    Game game = new Game(new GameHost().start());
    // the world is built in the frames below: a fixed seed makes it the same in every run
    com.pelmera.tools.Tools.setupRandomSeed(1980);
    for (int frame = 0; frame < 100 && !(Boolean)field(game.host.view, "m_AllHasBeenLoaded"); frame++)
      game.host.frames(1);
    if (!game.errors().isEmpty())
      throw new AssertionError("the game reported: " + game.errors());
    return game;
  }

  static <T> T field(Object object, String name){ return TestFields.get(object, name); }

  static void setField(Object object, String name, Object value) throws Exception { TestFields.set(object, name, value); }

  <T> T main(String name){ return field(host.view, name); }
  PlayerVehicle vehicle(){ return main("m_PlayerVehicle"); }
  Coords camera(){ return main("m_TotemsCamera"); }
  MediaManager media(){ return field(host.activity, "m_MediaManager"); }
  GameWorldManager world(){ return main("m_GameWorldManager"); }

  /** the world objects of a kind (subclasses included) */
  <T> List<T> objects(Class<T> kind){
    WorldObjectsManager manager = main("m_WorldObjectsManager");
    List<T> found = new ArrayList<T>();
    for (WorldObject object : manager.m_WorldObjects)
      if (kind.isInstance(object))
        found.add(kind.cast(object));
    return found;
  }

  /** the task card with the id */
  TaskCard card(String id){
    for (TaskCard card : Game.<List<TaskCard>>field(main("m_TaskCardManager"), "m_Cards"))
      if (card.isId(id))
        return card;
    throw new AssertionError("no card " + id);
  }

  /** stores the achievements in the preferences, as an earlier game would have */
  static void storeAchievments(String... entries){
    android.content.SharedPreferences.Editor prefs = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("com.pelmera.achievments.totems", 0).edit();
    prefs.putInt("achiev_totems_count", entries.length);
    for (int i = 0; i < entries.length; i++)
      prefs.putString("achiev_totems_" + i, entries[i]);
    prefs.commit();
  }

  /** the achievements stored in the preferences */
  static List<String> storedAchievments(){
    android.content.SharedPreferences prefs = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("com.pelmera.achievments.totems", 0);
    List<String> stored = new ArrayList<String>();
    for (int i = 0; i < prefs.getInt("achiev_totems_count", 0); i++)
      stored.add(prefs.getString("achiev_totems_" + i, null));
    return stored;
  }

  /** a tap into the sky (which also skips the intro) and a few frames */
  void skipIntro(){
    host.tap(427, 5);
    host.frames(5);
  }

  /** setup: the vehicle stands still on the ground of the object's layer, dx right of it, and the camera follows */
  void standNear(WorldObject object, float dx){
    try {
      vehicle().setTarget(new TouchResult());
      setField(vehicle(), "m_Velocity", new Vector3D());
      vehicle().setPositionOnGround(com.pelmera.tools.Tools.array_modulo_float(object.getPosition().x + dx, 6188.0f), object.getCurrentLandscapeLayerId(), main("m_LandscapesManager"));
    } catch (Exception e){
      throw new AssertionError(e);
    }
    host.frames(10);
  }

  /** taps the object where the screen shows it uncovered by other objects (else its middle), then plays the given frames */
  void tapObject(WorldObject object, int frames){
    WorldObjectsManager manager = main("m_WorldObjectsManager");
    BoundingBox box = object.getBoundingBox_objectCoordinateSpace();
    Vector3D tap = null;
    for (float fy : new float[]{0.5f, 0.25f, 0.75f, 0.0f, 1.0f})
      for (float fx : new float[]{0.5f, 0.25f, 0.75f, 0.0f, 1.0f}){
        Vector3D point = object.transform_layered_worldspace_to_screen(new Vector3D(object.getPosition().x + box.min.x + box.getWidth() * fx
                                                                                   , object.getPosition().y + box.min.y + box.getHeightPositiveY() * fy, 0), camera());
        WorldObject on_top = manager.checkForTouch(camera(), point.x, point.y, vehicle().getCurrentLandscapeLayerId()).pObject;
        point.z = ((on_top == object) || (on_top == null)) ? 1 : 0;
        if ((tap == null) || ((tap.z == 0) && (point.z == 1)))
          tap = point;
      }
    host.tap(tap.x + GameHost.SURFACE_WIDTH * 0.5f, tap.y);
    host.frames(frames);
  }

  /** whether the sound effect of the string resource was played since the last release */
  boolean soundPlayed(int sound_string_id){
    SoundPool pool = field(media(), "m_SoundPool");
    return (pool != null) && shadowOf(pool).wasPathPlayed(new File(host.activity.getCacheDir(), host.activity.getString(sound_string_id)).getPath());
  }

  /** the game's log lines */
  List<String> log(){
    List<String> lines = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("com.pelmera.totems"))
      lines.add(item.msg);
    return lines;
  }

  /** what the game reported through ErrorOutput */
  List<String> errors(){
    List<String> lines = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogs())
      if ((item.type == Log.ERROR) && (item.tag.equals("com.pelmera.totems") || item.tag.equals("ErrorOutput")))
        lines.add(item.msg);
    return lines;
  }

  boolean logged(String start){
    for (String line : log())
      if (line.startsWith(start))
        return true;
    return false;
  }
}
