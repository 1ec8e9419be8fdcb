/*
 * Loads every shape the game names or lists with ShapeMeshLoader. That includes the letter shapes,
 * named misc figures, the difficulty and icon shapes from the task card array, every file in the
 * totem part and temple directories, and one wall. The seven character halves are loaded through
 * PuzzleSet. The test fails if a mesh has no face, if a letter or totem part has fewer than 3
 * outline vertices, or if any ERROR log line appeared.
 */
package com.pelmera.totems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.pelmera.tools.BasicMesh;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.ShapeMeshLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Every shape the game names or lists is read by its reader without a reported error. */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

  @Test
  public void everyShapeIsReadByItsReader() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    LogOutput log = new LogOutput("assets");
    PhoneAbilities abilities = new PhoneAbilities(log, 2);
    // Logs are cleared first, so the final scan sees only what these loads reported.
    ShadowLog.clear();

    List<String> shapes = new ArrayList<String>();
    for (char letter : "eilmnost".toCharArray())
      shapes.add("sha_letters/" + letter + ".sha");
    for (String name : new String[]{"historian", "evil_01", "totem_maker_04", "musician", "photographer"})
      shapes.add("sha_misc/" + name + ".sha");
    String[] cards = context.getResources().getStringArray(R.array.task_cards);
    // The card array is read in groups of four: entry 1 completes the difficulty shape name and
    // entry 3 is the icon file. The bound card+3 < length skips an incomplete last group.
    for (int card = 0; card + 3 < cards.length; card += 4){
      shapes.add("sha_misc/difficulty0" + cards[card + 1] + ".sha");
      shapes.add("sha_card_icons/" + cards[card + 3]);
    }
    for (String directory : new String[]{"sha_totemparts", "sha_temples"})
      for (String file : AssetLists.getShapeFilesFromDirectory(context, directory))
        shapes.add(directory + "/" + file);
    shapes.add("sha_walls/wall13.sha");

    for (String shape : shapes){
      ShapeMeshLoader loader = new ShapeMeshLoader();
      // Temple shapes need prepareNoColoredTriangleUvs called before initMesh.
      if (shape.startsWith("sha_temples"))
        loader.prepareNoColoredTriangleUvs();
      loader.initMesh(log, abilities, context, shape, 1.0f);
      assertTrue(shape, loader.getStaticMesh().getFacesCount() >= 1);
      BasicMesh outline = loader.getOutlineMesh();
      if (shape.startsWith("sha_letters") || shape.startsWith("sha_totemparts"))
        assertTrue(shape, outline.getVerticesCount() >= 3);
    }
    String[] halves = AssetLists.getShapeFilesFromDirectory(context, "sha_halves_characters");
    // Seven half files are expected, and each index and file goes to a PuzzleSet whose built half
    // mesh must hold a face.
    assertEquals(7, halves.length);
    for (int set = 0; set < halves.length; set++)
      assertTrue(((BasicMesh)Game.field(new PuzzleSet(log, abilities, context, null, null, null, set, halves[set]), "m_HalfObjectMesh")).getFacesCount() >= 1);

    // Errors are checked last, so a loader that logs an error and goes on still fails the test,
    // with its message shown.
    for (ShadowLog.LogItem item : ShadowLog.getLogs())
      assertTrue(item.msg, item.type != Log.ERROR);
  }
}
