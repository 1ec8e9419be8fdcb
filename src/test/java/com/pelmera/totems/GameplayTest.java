/*
 * Plays whole game sessions through the Game helper. Each test starts a game, skips its intro,
 * then moves the vehicle with standNear, taps objects with tapObject and lets time pass with
 * host.frames. Results are read back from the game objects, the sounds played, log lines, task
 * cards and the stored achievements. Private fields are read or set by name with Game.field and
 * Game.setField. Several tests first force objects into a chosen state, such as grounded flying
 * parts, a part in a lake or a moved teleporter, so that each scenario plays out within a few
 * hundred frames.
 */
package com.pelmera.totems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gameplay jobs played by tapping the objects where the screen shows them. */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest {

  /**
   * keeps only the objects whose runtime class is kind itself, so subclasses are left out: asked
   * for TotemPart, it drops every TotemPartFlying and TotemPartWalking that an instanceof test
   * would keep; the order of the list is kept
   */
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
    // the first TotemMaker is taken (the start test expects exactly one), and being on its
    // landscape layer is how a caught part shows that it reached the maker
    assertEquals(game.objects(TotemMaker.class).get(0).getCurrentLandscapeLayerId(), part.getCurrentLandscapeLayerId());
    assertTrue(game.soundPlayed(R.string.sound_object_totem_part_vanish));
    // card is null for a part that reaches no card, like the first lying part, and then only the
    // vanish is checked
    if (card != null){
      assertTrue(card, game.card(card).isReached());
      // a reached card is stored as the word card followed by its id, e.g. cardCATCHLOGO
      assertTrue(Game.storedAchievments().contains("card" + card));
    }
  }

  /**
   * catches a lying part, a floating letter and a flying part in turn; each catch sends the part
   * to the maker, and the letter and the flying part also reach their cards
   */
  @Test
  public void totemPartsVanishToTheMakerWithTheirCards(){
    Game game = Game.start();
    // the world must hold at least one letter and one other flying part, or the calls below fail
    // on null; when there are several, the last one found of each kind is kept
    TotemPartFlying letter = null;
    TotemPartFlying flying = null;
    for (TotemPartFlying part : exactly(game.objects(TotemPart.class), TotemPartFlying.class)){
      if (part.isUsedAsFloatingLetter()) letter = part; else flying = part;
    }
    // flying parts and letters are caught once grounded, as the flyer does it
    letter.disableFlying();
    flying.disableFlying();
    // the parts are grounded before the intro is skipped, so they are already down when play
    // starts
    game.skipIntro();
    TotemPart lying = null;
    // only parts whose class is exactly TotemPart count here, and the last visible one is caught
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

  /**
   * moves the walking part into a lake to reach DROWNSPIDER, drains the lake, then catches the
   * drowned part on the dry bed for CATCHSPIDER
   */
  @Test
  public void aWalkingPartDrownsAndIsCaughtOnTheDriedGround() throws Exception {
    Game game = Game.start();
    game.skipIntro();
    TotemPartWalking walking = exactly(game.objects(TotemPart.class), TotemPartWalking.class).get(0);
    LandscapesManager landscapes = game.main("m_LandscapesManager");
    LandscapeWater lake = null;
    // the chosen lake is the non-lava water with the most columns; on a tie the first one found is
    // kept
    for (WorldObject object : ((WorldObjectsManager)Game.field(landscapes, "m_Watermanager")).m_WorldObjects)
      if (!((LandscapeWater)object).isLava() && (lake == null || ((LandscapeWater)object).getWaterColumnsCount() > lake.getWaterColumnsCount()))
        lake = (LandscapeWater)object;
    // setup: the part has wandered into the middle of a lake
    walking.setLayer(lake.getCurrentLandscapeLayerId());
    // the middle column index uses integer division (9 columns give index 4), turned into an x
    // relative to the lake and added to the lake's own x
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

  /**
   * returns what the vehicle holds, read from its pickup field; the tests expect null once the
   * object has been handed over or dropped
   */
  private static PuzzleObject carried(Game game){
    return Game.field(game.vehicle(), "m_CurrentPickupObject");
  }

  /** the puzzle pieces of the set: [0] the statue, [1] the half */
  private static PuzzleObject[] pieces(Game game, int set){
    // a mergeable or merged piece goes to slot 0 and any other to slot 1, and TotemParts are
    // skipped; the last match wins a slot, and a slot stays null when nothing matches, as slot 1
    // does once the half is merged away
    PuzzleObject[] found = new PuzzleObject[2];
    for (PuzzleObject object : Game.<List<PuzzleObject>>field(Game.field(game.world(), "m_PuzzleManager"), "m_PuzzleObjects"))
      if (!(object instanceof TotemPart) && object.getPuzzleSetId() == set)
        found[(object.isMergeableObject() || object.isMergedObject()) ? 0 : 1] = object;
    return found;
  }

  /** walks to the object and picks it up (or merges it into the carried one), from the other side if the first way fails */
  private static void pickUp(Game game, PuzzleObject object){
    // the pickup counts as done when the object is carried, or when it is gone from the puzzle
    // object list, which is what happens to a half merged into the carried statue
    List<PuzzleObject> pieces = Game.field(Game.field(game.world(), "m_PuzzleManager"), "m_PuzzleObjects");
    // the object is tried from 150 on one side, then from 150 on the other
    for (float side : new float[]{150, -150}){
      game.standNear(object, side);
      game.tapObject(object, 90);
      if ((carried(game) == object) || !pieces.contains(object))
        return;
    }
    // the message carries both positions, so a piece out of reach can be told from a tap that
    // missed
    throw new AssertionError("not picked up: the piece at " + object.getPosition().x + "," + object.getPosition().y
                             + ", the vehicle at " + game.vehicle().getPosition().x + "," + game.vehicle().getPosition().y);
  }

  /**
   * picks up the last character's statue, merges its open half into it while carried, then drops
   * the merged statue with a tap
   */
  @Test
  public void halvesArePickedUpDroppedAndMerged(){
    Game game = Game.start();
    game.skipIntro();
    List<PuzzleCharacter> characters = Game.field(Game.field(game.world(), "m_PuzzleManager"), "m_PuzzleCharacters");
    // the half of the last character's set lies open in the world
    int set = (Integer)Game.field(characters.get(characters.size() - 1), "m_PuzzleSetId");
    PuzzleObject statue = pieces(game, set)[0];
    PuzzleObject half = pieces(game, set)[1];
    assertTrue(half.m_Visible);

    // the pickup sound plays and the drop sound does not, so picking up moves nothing out of the
    // vehicle's hands
    pickUp(game, statue);
    assertEquals(statue, carried(game));
    assertTrue(game.soundPlayed(R.string.sound_object_pickup));
    assertFalse(game.soundPlayed(R.string.sound_object_drop));

    pickUp(game, half);
    assertTrue(game.soundPlayed(R.string.sound_object_merge_halves));
    assertEquals(statue, carried(game));
    assertTrue(statue.isMergedObject());
    // the half is gone from the puzzle objects after the merge, so its slot comes back null
    assertEquals(null, pieces(game, set)[1]);

    // tapping the carried statue drops it
    game.tapObject(statue, 30);
    assertEquals(null, carried(game));
    assertTrue(game.soundPlayed(R.string.sound_object_drop));
  }

  /**
   * walks the last character through each answer (greeting, wrong object, half only, merged
   * statue, greeting again) and then helps the rest of its layer's chain to reach the chain cards
   */
  @Test
  public void charactersAnswerByWhatIsCarriedAndRewardTheirHelpers() throws Exception {
    Game game = Game.start();
    game.skipIntro();
    List<PuzzleCharacter> characters = Game.field(Game.field(game.world(), "m_PuzzleManager"), "m_PuzzleCharacters");
    PuzzleCharacter last = characters.get(characters.size() - 1);
    int set = (Integer)Game.field(last, "m_PuzzleSetId");
    PuzzleObject[] own = pieces(game, set);

    game.standNear(last, 100);
    game.tapObject(last, 90);
    assertTrue(game.soundPlayed(R.string.sound_character__please_find_for_me));
    // the greeting is checked by its opening words only
    assertTrue(last.m_TextNextText, last.m_TextNextText.startsWith("Hello, I am"));

    // a statue of another set that the vehicle can reach
    for (int other = set + 1; carried(game) == null; other++)
      pickUp(game, pieces(game, other)[0]);
    game.standNear(last, 100);
    game.tapObject(last, 90);
    assertTrue(last.m_TextNextText, game.soundPlayed(R.string.sound_character__thats_not_what_i_needed));
    // only the first line of the reply is compared, after trimming
    assertEquals("That is not what I need.", last.m_TextNextText.trim().split("\n")[0].trim());

    pickUp(game, own[1]);
    game.standNear(last, 100);
    game.tapObject(last, 90);
    // the character keeps the single half (nothing is carried afterwards) and asks for the other
    // piece
    assertTrue(game.soundPlayed(R.string.sound_character__happy_but_still_other_needed));
    assertEquals(null, carried(game));

    EclipseClock clock = game.main("m_EclipseClock");
    // the clock step is read before the merge, so the assertion below sees the one step that the
    // satisfied character adds
    int steps_before = (Integer)Game.field(clock, "m_CurrentStep");
    pickUp(game, own[0]);
    pickUp(game, own[1]);
    assertTrue(own[0].isMergedObject());
    game.standNear(last, 100);
    game.tapObject(last, 90);
    assertTrue(game.soundPlayed(R.string.sound_character__satisfied));
    assertTrue(own[0].isReanimatedStatue());
    assertEquals(steps_before + 1, (int)(Integer)Game.field(clock, "m_CurrentStep"));
    // the achievement is char followed by the character's asset filename, e.g. charhalf03.sha as
    // stored in the achievements test
    assertTrue(Game.storedAchievments().contains("char" + Game.field(last, "m_AssetFilename")));
    // its reward, the half of the character before it, shows now
    PuzzleObject reward = Game.field(last, "m_RewardObject");
    assertTrue(reward.m_Visible);

    // a second tap on a character already helped gives its greeting again
    game.tapObject(last, 30);
    assertTrue(last.m_TextNextText.trim().endsWith("Nice to see you again."));

    // setup: all but the rest of this layer's chain were helped before
    int first = characters.size() - 1;
    // first moves back from the last character to the nearest one whose reward is a totem part, so
    // the chain must contain one
    while (!(Game.field(characters.get(first), "m_RewardObject") instanceof TotemPart))
      first--;
    // the helped count is set so that helping the rest reaches 7; e.g. with 7 characters and first
    // at 4, it becomes 7 - (6 - 4) = 5, and helping characters 5 and 4 brings it to 7
    Game.setField(game.main("m_AchievmentsManager"), "m_HelpedCharactersCount", 7 - (characters.size() - 1 - first));
    // the chain of this layer: each reward is the half the character before needs, the first gives a totem part
    for (int index = characters.size() - 2; index >= first; index--){
      PuzzleCharacter character = characters.get(index);
      PuzzleObject[] pieces = pieces(game, (Integer)Game.field(character, "m_PuzzleSetId"));
      pickUp(game, pieces[0]);
      pickUp(game, pieces[1]);
      game.standNear(character, 100);
      game.tapObject(character, 90);
      assertTrue(pieces[0].isReanimatedStatue());
    }
    // the reward of the chain's first character is a totem part, and it is shown at the end
    assertTrue(((TotemPart)Game.field(characters.get(first), "m_RewardObject")).m_Visible);
    assertTrue(game.card("HALVESCHAIN").isReached());
    assertTrue(game.card("ALLHALVES").isReached());
  }

  /**
   * places five found parts by the maker and taps it: after two parts it piles them and asks for
   * three more, and after five the pole is complete, stored and the POPECLIPSE card reached
   */
  @Test
  public void theTotemMakerPilesFoundPartsAndCompletesThePole() throws Exception {
    Game game = Game.start();
    game.skipIntro();
    TotemMaker maker = game.objects(TotemMaker.class).get(0);
    TotemsManager totems = Game.field(game.world(), "m_TotemsManager");
    // the maker's text changes from its first line to its self-description after one tap
    assertEquals("Bring totem parts to me.", maker.m_TextNextText);
    game.standNear(maker, 250);
    game.tapObject(maker, 120);
    assertEquals("I build totem poles.", maker.m_TextNextText);

    // floating letters are left out, since they are not parts to be piled
    List<TotemPart> found = new ArrayList<TotemPart>();
    for (TotemPart part : game.objects(TotemPart.class))
      if (!(part instanceof TotemPartFlying) || !((TotemPartFlying)part).isUsedAsFloatingLetter())
        found.add(part);
    // setup: parts found, as a catch leaves them, by the maker
    for (TotemPart part : found.subList(0, 5)){
      part.setAsFound(true);
      part.setPositionOnGround(maker.getPosXforTotemParts(), maker.getCurrentLandscapeLayerId(), game.main("m_LandscapesManager"));
      // after the second part is placed, one tap piles both: 2 parts and 3 to go, so a pole needs
      // 5
      if (found.indexOf(part) == 1){
        game.tapObject(maker, 300);
        assertEquals(2, totems.m_TotemPole.getPartsCount());
        assertEquals("Bring 3 more parts.", maker.m_TextNextText);
        assertTrue(game.soundPlayed(R.string.sound_totemmaker_pilepart));
      }
    }
    ColorsManager colors = game.main("m_ColorsManager");
    game.tapObject(maker, 60);
    assertEquals(5, totems.m_TotemPole.getPartsCount());
    assertEquals("The pole is complete with 5 parts!", maker.m_TextNextText);
    assertTrue(game.card("POPECLIPSE").isReached());
    // the pole entry is the second-last stored achievement, starting like
    // pole,sha_totemparts/part01.sha in the achievements test
    assertTrue(Game.storedAchievments().toString(), Game.storedAchievments().get(Game.storedAchievments().size() - 2).startsWith("pole,sha_"));
    // the sun's initial lightness must be exactly 0.95, since the tolerance is zero
    assertEquals(0.95f, Game.<com.pelmera.tools.HSLcolor[]>field(colors, "m_InitialColors")[ColorsManager.COLOR_SUN].l, 0.0f);
  }

  /**
   * the historian tells the story parts in order and starts over after the last; the evil one
   * answers with its line
   */
  @Test
  public void theHistorianTellsTheNextStoryPartAndTheEvilOneItsSentence(){
    Game game = Game.start();
    game.skipIntro();
    HistorianCharacter historian = game.objects(HistorianCharacter.class).get(0);
    game.standNear(historian, 150);
    String[] story = game.host.activity.getResources().getStringArray(R.array.storyparts);
    // one tap more than there are parts; with 3 parts the taps expect parts 0, 1, 2 and then 0
    // again
    for (int talk = 0; talk < story.length + 1; talk++){
      game.tapObject(historian, 120);
      // line breaks in the shown text are turned into spaces before comparing
      assertEquals(story[talk % story.length], historian.m_TextNextText.replace("\n", " ").trim());
    }

    EvilCharacter evil = game.objects(EvilCharacter.class).get(0);
    game.standNear(evil, 150);
    game.tapObject(evil, 120);
    assertEquals("I am the evil one.", evil.m_TextNextText);
  }

  /**
   * the six gears are collected one by one, the log counting up from 1; ALLGEARS is reached only
   * with the sixth, and the gears are gone 300 frames later
   */
  @Test
  public void sixMachineGearsAreCollected(){
    Game game = Game.start();
    game.skipIntro();
    List<MachineGear> gears = game.objects(MachineGear.class);
    assertEquals(6, gears.size());
    for (int gear = 0; gear < 6; gear++){
      game.standNear(gears.get(gear), 150);
      game.tapObject(gears.get(gear), 90);
      assertTrue(game.logged("picked up machine part (now total of " + (gear + 1) + " collected)."));
      if (gear == 0) assertEquals("A machine part!", gears.get(gear).m_TextNextText);
      // holds exactly when the card's state matches gear == 5, so the card must stay unreached for
      // gears 0 to 4 and be reached at gear 5
      assertFalse(game.card("ALLGEARS").isReached() != (gear == 5));
    }
    assertEquals("All 6 machine parts found!", gears.get(5).m_TextNextText);
    game.host.frames(300);
    assertEquals(0, game.objects(MachineGear.class).size());
  }

  /**
   * the drinker follows the vehicle to a lake, drinks, is sent away and spills its water on dry
   * ground; then the flyer, once following, grounds a flying part of its layer
   */
  @Test
  public void theDrinkerFollowsDrinksAndSpillsAndTheFlyerGroundsAFlyingPart() throws Exception {
    Game game = Game.start();
    game.skipIntro();
    LandscapesManager landscapes = game.main("m_LandscapesManager");
    WorldObjectsManager waters = Game.field(landscapes, "m_Watermanager");
    LandscapeWater lake = null;
    for (WorldObject object : waters.m_WorldObjects)
      if (!((LandscapeWater)object).isLava() && (lake == null || ((LandscapeWater)object).getWaterColumnsCount() > lake.getWaterColumnsCount()))
        lake = (LandscapeWater)object;
    // setup: the drinker wandered to the lake's layer, right of the lake
    CreatureDrinker drinker = game.objects(CreatureDrinker.class).get(0);
    drinker.setLayer(lake.getCurrentLandscapeLayerId());
    // the drinker is set on the ground 300 past the lake's right edge
    drinker.setPositionOnGround(lake.getPosition().x + lake.getDynamicBoundingRight() + 300, lake.getCurrentLandscapeLayerId(), landscapes);
    game.standNear(drinker, -150);
    game.tapObject(drinker, 150);
    assertTrue(drinker.m_FollowingPlayer);

    // it drinks once it reached the lake
    game.tapObject(lake, 0);
    // it waits up to 600 frames for the first water to be taken in, then 300 more to see that it
    // was drinking
    for (int frame = 0; frame < 600 && drinker.m_WaterLevel == 0.0f; frame++)
      game.host.frames(1);
    assertTrue(drinker.getPosition().x - lake.getPosition().x < 100.0f);
    game.host.frames(300);
    assertTrue(drinker.m_WaterLevel > 0.0f);
    // a lake gives no more than the water its first column holds above the ground
    float height = Game.field(Game.<List<?>>field(lake, "m_WaterColumns").get(0), "height");
    // 1000 is far more than the lake holds, so the amount returned shows the cap; a negative
    // column height counts as 0, and 10 is slack
    assertTrue(lake.removeWaterByExternalSource(1000.0f) < Math.max(height, 0.0f) + 10.0f);

    // setup: it followed the vehicle away from the lake
    game.standNear(lake, -400);
    // the drinker is put 100 past the vehicle, where the next line checks that there is no water
    drinker.setPositionOnGround(game.vehicle().getPosition().x + 100, lake.getCurrentLandscapeLayerId(), landscapes);
    assertNull(landscapes.isInWater_Xonly(lake.getCurrentLandscapeLayerId(), drinker.getPosition().x, 20.0f));
    // the tap ends the following and empties the drinker, and water now lies under it, so the
    // drink was spilled
    game.tapObject(drinker, 300);
    assertFalse(drinker.m_FollowingPlayer);
    assertEquals(0.0f, drinker.m_WaterLevel, 0.0f);
    assertNotNull(landscapes.isInWater_Xonly(lake.getCurrentLandscapeLayerId(), drinker.getPosition().x, 20.0f));

    CreatureFlyer flyer = game.objects(CreatureFlyer.class).get(0);
    // the last flying part that is not a letter and shares the flyer's layer is chosen
    TotemPartFlying part = null;
    for (TotemPartFlying flying : exactly(game.objects(TotemPart.class), TotemPartFlying.class))
      if (!flying.isUsedAsFloatingLetter() && flying.getCurrentLandscapeLayerId() == flyer.getCurrentLandscapeLayerId())
        part = flying;
    // it flies about: tapped again until it is caught at a reachable height
    for (int tries = 0; tries < 10 && !flyer.m_FollowingPlayer; tries++){
      game.standNear(flyer, 150);
      game.tapObject(flyer, 150);
    }
    assertTrue(flyer.m_FollowingPlayer);
    // tapping the part while the flyer follows grounds it
    game.standNear(part, 300);
    game.tapObject(part, 600);
    assertTrue(part.isFlyingDisabled());
  }

  /** grounds a flying part (as the flyer does) and catches it */
  private static TotemPartFlying catchFlyingPart(Game game, int which){
    // which counts down on each flying part that is not a letter, so the part it reaches 0 at is
    // taken: which 1 skips the first and takes the second, and later parts no longer match
    TotemPartFlying part = null;
    for (TotemPartFlying flying : exactly(game.objects(TotemPart.class), TotemPartFlying.class))
      if (!flying.isUsedAsFloatingLetter() && which-- == 0)
        part = flying;
    part.disableFlying();
    game.standNear(part, 60);
    game.host.frames(120);
    game.tapObject(part, 120);
    assertTrue(part.m_HasBeenFound);
    return part;
  }

  /** taps the middle of the card where the screen shows it */
  private static void tapCard(Game game, TaskCard card){
    com.pelmera.tools.Vector3D position = Game.field(card, "m_PositionCurrent");
    float scale = Game.field(card, "m_ScaleCurrent");
    com.pelmera.tools.Coords middle = ((com.pelmera.tools.BasicMesh)Game.field(card, "m_StaticMesh")).getBoundingBox().getMiddlePoint();
    // the mesh middle is scaled by the card's current scale before being added to its current
    // position
    game.host.tap(position.x + middle.x * scale + 427, position.y + middle.y * scale);
  }

  /**
   * a catch shows its card enlarged; one tap shrinks it, a tap while it slides away switches to
   * the hints, and a tap at the top hides every card
   */
  @Test
  public void aReachedCardShowsEnlargedAndTapsShowHintsOrHideIt(){
    Game game = Game.start();
    game.skipIntro();
    // CATCHFLYING is the card this catch reaches
    catchFlyingPart(game, 0);
    TaskCard card = game.card("CATCHFLYING");
    TaskCardManager cards = game.main("m_TaskCardManager");
    List<TaskCard> visible = Game.field(cards, "m_CardsVisible");
    assertTrue(visible.contains(card));
    assertTrue(card.isCardEnlargedMode());
    game.host.frames(60);

    tapCard(game, card);
    assertFalse(card.isCardEnlargedMode());
    // while it slides away, a tap on it shows the hints: unreached cards, the touched one large
    tapCard(game, card);
    assertEquals(2, (int)(Integer)Game.field(cards, "m_CurrentMode"));
    assertTrue(card.isCardEnlargedMode());
    // the hints are three cards and none of them is reached
    assertEquals(3, visible.size());
    for (TaskCard hint : visible)
      assertFalse(hint.isReached());

    game.host.frames(60);
    game.host.tap(427, 5);
    for (TaskCard hidden : visible)
      assertEquals(TaskCard.OUTOFSCREEN_YPOS, ((com.pelmera.tools.Vector3D)Game.field(hidden, "m_PositionTarget")).y, 0.0f);
  }

  /**
   * seeds the store with one helped character and one pole, checks that a newly reached card is
   * stored at once, and that a second start restores cards and counts
   */
  @Test
  public void achievmentsAreStoredAtOnceAndRestoredAtTheNextStart(){
    Game.storeAchievments("charhalf03.sha", "pole,sha_totemparts/part01.sha");
    Game game = Game.start();
    game.skipIntro();
    // the seeded charhalf03.sha entry is restored as one helped character
    assertEquals(1, (int)(Integer)Game.field(game.main("m_AchievmentsManager"), "m_HelpedCharactersCount"));
    // helped again in this game, the character still counts once
    game.<AchievmentsManager>main("m_AchievmentsManager").addPuzzleCharacter("half03.sha");
    assertEquals(1, (int)(Integer)Game.field(game.main("m_AchievmentsManager"), "m_HelpedCharactersCount"));
    catchFlyingPart(game, 0);
    // the new card is appended straight after the two seeded entries, at index 2
    assertEquals("cardCATCHFLYING", Game.storedAchievments().get(2));

    Game next = Game.start();
    next.skipIntro();
    TaskCard card = next.card("CATCHFLYING");
    assertTrue(card.isReached());
    List<TaskCard> visible = Game.field(next.main("m_TaskCardManager"), "m_CardsVisible");
    // catching the second flying part reaches no new card, since CATCHFLYING is already reached;
    // it is not shown again and nothing is added to the store
    catchFlyingPart(next, 1);
    assertFalse(visible.contains(card));
    assertEquals(3, Game.storedAchievments().size());
    assertEquals(1, (int)(Integer)Game.field(next.main("m_AchievmentsManager"), "m_HelpedCharactersCount"));
  }

  /**
   * the following drinker and the vehicle are carried by a teleporter from the drinker's layer to
   * the teleporter's own layer, with its effect, sound, log line and card
   */
  @Test
  public void aTeleporterTakesTheVehicleAndItsCreatureToItsLayer() throws Exception {
    Game game = Game.start();
    game.skipIntro();
    CreatureDrinker drinker = game.objects(CreatureDrinker.class).get(0);
    int from = drinker.getCurrentLandscapeLayerId();
    game.standNear(drinker, 150);
    game.tapObject(drinker, 150);
    assertTrue(drinker.m_FollowingPlayer);

    TeleporterShortcut teleporter = null;
    // only a teleporter from the drinker's layer that leads to another layer is wanted; the last
    // one found is used
    for (TeleporterShortcut candidate : Game.<List<TeleporterShortcut>>field(Game.field(game.world(), "m_TeleporterManager"), "m_Teleporters"))
      if (candidate.getFromLayerId() == from && candidate.getCurrentLandscapeLayerId() != from)
        teleporter = candidate;
    // setup: the vehicle stands in front of it on its own layer
    game.vehicle().setPositionOnGround(com.pelmera.tools.Tools.array_modulo_float(teleporter.getPosition().x + 150, 6188.0f), from, game.main("m_LandscapesManager"));
    game.host.frames(60);
    game.tapObject(teleporter, 1);
    // the tap sets the vehicle's target type to the teleporter's layer
    assertEquals(teleporter.getCurrentLandscapeLayerId(), ((TouchResult)Game.field(game.vehicle(), "m_Target")).type);
    // it waits up to 300 frames for the layer to change
    for (int frame = 0; frame < 300 && game.vehicle().getCurrentLandscapeLayerId() == from; frame++)
      game.host.frames(1);
    assertEquals(teleporter.getCurrentLandscapeLayerId(), game.vehicle().getCurrentLandscapeLayerId());
    assertTrue(Effects.m_ScreenUnsharpEffect > 50.0f);
    assertTrue(game.soundPlayed(R.string.sound_teleport));
    assertTrue(game.logged("player_teleport effect on z_layer_id:" + teleporter.getCurrentLandscapeLayerId()));
    assertTrue(game.card("TELEPORT").isReached());
    assertEquals(teleporter.getCurrentLandscapeLayerId(), drinker.getCurrentLandscapeLayerId());
  }

  /**
   * a teleport whose glide crosses x = 0 still ends on the teleporter's layer, reaches TELEPORT
   * and logs no error
   */
  @Test
  public void aTeleportWhoseGlideCrossesTheWorldsEdgeEndsOnTheTeleportersLayer() throws Exception {
    Game game = Game.start();
    game.skipIntro();
    TeleporterShortcut teleporter = null;
    // any teleporter that leads to another layer will do; the last one found is used
    for (TeleporterShortcut candidate : Game.<List<TeleporterShortcut>>field(Game.field(game.world(), "m_TeleporterManager"), "m_Teleporters"))
      if (candidate.getFromLayerId() != candidate.getCurrentLandscapeLayerId())
        teleporter = candidate;
    // setup: the vehicle hovers 40 above x 100 of the teleporter's from layer and is sent to the teleporter at x 6187
    // at that height, a glide the short way round across x = 0 that arrives at x < 0
    PlayerVehicle vehicle = game.vehicle();
    vehicle.setPositionOnGround(100.0f, teleporter.getFromLayerId(), game.main("m_LandscapesManager"));
    // y is lowered by 40, the lift the setup comment calls hovering 40 above the ground
    vehicle.setPosition(100.0f, vehicle.getPosition().y - 40.0f, teleporter.getFromLayerId());
    teleporter.setPosition(6187.0f, teleporter.getPosition().y, teleporter.getCurrentLandscapeLayerId());
    // the target is built by hand as a tap on the teleporter would set it, its position keeping
    // the vehicle's own height and depth
    TouchResult target = new TouchResult();
    target.type = teleporter.getCurrentLandscapeLayerId();
    target.pObject = teleporter;
    target.pos = new com.pelmera.tools.Vector3D(teleporter.getPosition().x, vehicle.getPosition().y, vehicle.getPosition().z);
    vehicle.setTarget(target);
    for (int frame = 0; frame < 300 && vehicle.getCurrentLandscapeLayerId() == teleporter.getFromLayerId(); frame++)
      game.host.frames(1);
    game.host.frames(60);
    assertEquals(teleporter.getCurrentLandscapeLayerId(), vehicle.getCurrentLandscapeLayerId());
    assertTrue(game.card("TELEPORT").isReached());
    assertTrue(game.logged("player_teleport effect on z_layer_id:" + teleporter.getCurrentLandscapeLayerId()));
    assertEquals(new ArrayList<String>(), game.errors());
  }

  /**
   * idols, gems and gates are all placed, every idol has a core emitter, and a tap on the first
   * idol or first gate highlights it and brings the vehicle to it
   */
  @Test
  public void idolsGemsAndGatesArePlacedWithEffectsAndATapHighlightsThem(){
    Game game = Game.start();
    game.skipIntro();
    WorldObjectsManager idols = Game.field(game.world(), "m_IdolsManager");
    WorldObjectsManager gems = Game.field(game.world(), "m_IdolGemsManager");
    WorldObjectsManager gates = Game.field(game.world(), "m_GatesManager");
    assertFalse(idols.m_WorldObjects.isEmpty());
    assertFalse(gems.m_WorldObjects.isEmpty());
    assertFalse(gates.m_WorldObjects.isEmpty());
    for (WorldObject idol : idols.m_WorldObjects)
      assertTrue((Integer)Game.field(idol, "m_CoreEmitterId") >= 0);

    for (WorldObject highlighted : new WorldObject[]{idols.m_WorldObjects.get(0), gates.m_WorldObjects.get(0)}){
      game.standNear(highlighted, 200);
      game.tapObject(highlighted, 1);
      // the highlight value passes 0.5 right after the tap
      assertTrue((Float)Game.field(highlighted, "m_TouchVisualization") > 0.5f);
      game.host.frames(150);
      // after 150 frames the vehicle stands within 40 of the tapped object's x
      assertEquals(highlighted.getPosition().x, game.vehicle().getPosition().x, 40.0f);
    }
  }
}
