/*
 * Reads the app resources under Robolectric and checks a sound path, that the task card array
 * length is a multiple of four and holds every card id the gameplay tests use, and that the
 * musician volume texts have at least two entries.
 */
package com.pelmera.totems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

  @Test
  public void committedIdsReadTheirStringsAndArrays(){
    Resources resources = RuntimeEnvironment.getApplication().getResources();
    assertEquals("sounds/object_drop.ogg", resources.getString(R.string.sound_object_drop));
    String[] cards = resources.getStringArray(R.array.task_cards);
    assertEquals(0, cards.length % 4);
    // ids are searched anywhere in the flat array, not only at the start of each group of four
    for (String id : new String[]{"CATCHLOGO", "CATCHFLYING", "CATCHSPIDER", "DROWNSPIDER", "TELEPORT"
                                  , "HALVESCHAIN", "ALLHALVES", "ALLGEARS", "POPECLIPSE", "GAMEOVER"})
      assertTrue(id, java.util.Arrays.asList(cards).contains(id));
    assertTrue(resources.getStringArray(R.array.musician_character_volume_settings_texts).length >= 2);
  }
}
