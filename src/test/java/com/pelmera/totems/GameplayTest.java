package com.pelmera.totems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gameplay jobs played by tapping the objects where the screen shows them. */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest {

  private static <T> List<T> exactly(List<? super T> objects, Class<T> kind){
    List<T> found = new ArrayList<T>();
    for (Object object : objects)
      if (object.getClass() == kind)
        found.add(kind.cast(object));
    return found;
  }

  /** taps the part and checks that it vanished to the totem maker with its card */
  private static void catchPart(Game game, TotemPart part, String card){
    game.standNear(part, 60);
    game.tapObject(part, 120);
    assertTrue(part.m_HasBeenFound);
    assertEquals(game.objects(TotemMaker.class).get(0).getCurrentLandscapeLayerId(), part.getCurrentLandscapeLayerId());
    assertTrue(game.soundPlayed(R.string.sound_object_totem_part_vanish));
    if (card != null){
      assertTrue(card, game.card(card).isReached());
      assertTrue(Game.storedAchievments().contains("card" + card));
    }
  }

  @Test
  public void totemPartsVanishToTheMakerWithTheirCards(){
    Game game = Game.start();
    TotemPartFlying letter = null;
    TotemPartFlying flying = null;
    for (TotemPartFlying part : exactly(game.objects(TotemPart.class), TotemPartFlying.class)){
      if (part.isUsedAsFloatingLetter()) letter = part; else flying = part;
    }
    // flying parts and letters are caught once grounded, as the flyer does it
    letter.disableFlying();
    flying.disableFlying();
    game.skipIntro();
    TotemPart lying = null;
    for (TotemPart part : exactly(game.objects(TotemPart.class), TotemPart.class))
      if (part.m_Visible)
        lying = part;
    catchPart(game, lying, null);
    game.standNear(letter, 60);
    game.host.frames(120);
    catchPart(game, letter, "CATCHLOGO");
    game.standNear(flying, 60);
    game.host.frames(120);
    catchPart(game, flying, "CATCHFLYING");
  }

  @Test
  public void aWalkingPartDrownsAndIsCaughtOnTheDriedGround() throws Exception {
    Game game = Game.start();
    game.skipIntro();
    TotemPartWalking walking = exactly(game.objects(TotemPart.class), TotemPartWalking.class).get(0);
    LandscapesManager landscapes = game.main("m_LandscapesManager");
    LandscapeWater lake = null;
    for (WorldObject object : ((WorldObjectsManager)Game.field(landscapes, "m_Watermanager")).m_WorldObjects)
      if (!((LandscapeWater)object).isLava() && (lake == null || ((LandscapeWater)object).getWaterColumnsCount() > lake.getWaterColumnsCount()))
        lake = (LandscapeWater)object;
    // setup: the part has wandered into the middle of a lake
    walking.setLayer(lake.getCurrentLandscapeLayerId());
    walking.getPosition().x = lake.getPosition().x + lake.calculateObjectCoordinateXposFromColumnIndex(lake.getWaterColumnsCount() / 2);
    game.host.frames(120);
    assertTrue(game.card("DROWNSPIDER").isReached());

    // the water drunk away, the drowned part lies on the ground
    for (int frame = 0; frame < 5000 && lake.isWaterRemaining(); frame++){
      lake.removeWaterByExternalSource(3.5f);
      game.host.frames(1);
    }
    game.host.frames(120);
    catchPart(game, walking, "CATCHSPIDER");
  }
}
