/*
 * Builds the game world in a fixed sequence of loading steps, then forwards drawing, touch and
 * lifecycle calls to the managers it created. The caller passes an increasing step number to
 * loadFunction once per step. Each step constructs one manager or runs one placement pass, and the
 * order matters: later managers receive earlier ones, and later passes read per-layer flags set by
 * earlier ones. One WorldSpaceManager is shared by all managers built here, so placements on a
 * layer claim x ranges from the same pool. Three boolean arrays record which landscape layers
 * already hold main elements, static or flying totem parts, and walking totem parts.
 */
package com.pelmera.totems;

import android.content.Context;

import com.pelmera.tools.Coords;
import com.pelmera.tools.ErrorOutput;
import com.pelmera.tools.Font;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.MediaManager;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.SimpleStateManager;
import com.pelmera.tools.StopWatch;
import com.pelmera.tools.Tools;

import javax.microedition.khronos.opengles.GL10;

public class GameWorldManager
{
	private LogOutput DebugLogOutput = null;
	private PhoneAbilities m_pPhoneAbilities = null;
	private Context m_Context = null;
	private Font m_pFont = null;
	private MediaManager m_pMediaManager = null;
	private AchievmentsManager m_AchievmentsManager = null;

	private TaskCardManager m_pTaskCardManager = null;

	private LandscapesManager m_pLandscapesManager = null;
	private WorldObjectsManager m_pObjectsRenderManager = null;
	private WorldObjectsManager m_pObjectsToBePhotographed = null;
	private PlayerVehicle m_pPlayerVehicle = null;
	private SimpleStateManager m_pSimpleStateManager = null;
	private EclipseClock m_pEclipseClock = null;

	private PhotographerCharacter m_Photographer = null;
	private HistorianCharacter m_Historian = null;

	private WorldSpaceManager m_WorldSpaceManager = null;
	private TeleporterManager m_TeleporterManager = null;
	private PuzzleManager m_PuzzleManager = null;
	private TotemsManager m_TotemsManager = null;
	private MachinesManager m_MachinesManager = null;

	private IdolsManager m_IdolsManager = null;
	private IdolGemsManager m_IdolGemsManager = null;
	private GatesManager m_GatesManager = null;

	/**
	 * One flag per landscape layer, set once a main element (a group of puzzle characters or the
	 * evil character) is placed there.
	 */
	private boolean m_LayersWith_MainElements[] = new boolean[LandscapesManager.LANDSCAPES_TOTAL];
	/**
	 * Shared by static and flying totem parts, so both kinds avoid layers already holding either
	 * while unflagged layers remain.
	 */
	private boolean m_LayersWith_StaticTotemPart[] = new boolean[LandscapesManager.LANDSCAPES_TOTAL];
	/**
	 * Set for each layer that receives a walking totem part; it later decides teleporter shortcuts
	 * and which layers get water.
	 */
	private boolean m_LayersWith_WalkingTotemPart[] = new boolean[LandscapesManager.LANDSCAPES_TOTAL];

	/**
	 * Holds the step number of the first loadFunction call, or -1 until then, so steps count from
	 * 0 whatever numbering the caller uses.
	 */
	private int m_FirstLoadingStep = -1;
	private StopWatch m_StopWatch = new StopWatch();

	//----------------------------------------------------------------------------

	public GameWorldManager(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, Context pContext, Font pFont, MediaManager pMediaManager, AchievmentsManager pAchievmentsManager, TaskCardManager pTaskCardManager, LandscapesManager pLandscapesManager, WorldObjectsManager pObjectsRenderManager, WorldObjectsManager pObjectsToBePhotographed, PlayerVehicle pPlayerVehicle, SimpleStateManager pSimpleStateManager, EclipseClock pEclipseClock)
	{
		DebugLogOutput = DEBUGLOG_to_use;
		m_pPhoneAbilities = phoneAbilities;
		m_Context = pContext;
		m_pFont = pFont;
		m_pMediaManager = pMediaManager;
		m_AchievmentsManager = pAchievmentsManager;

		m_pTaskCardManager = pTaskCardManager;

		m_pLandscapesManager = pLandscapesManager;
		m_pObjectsRenderManager = pObjectsRenderManager;
		m_pPlayerVehicle = pPlayerVehicle;
		m_pSimpleStateManager = pSimpleStateManager;
		m_pEclipseClock = pEclipseClock;
		m_pObjectsToBePhotographed = pObjectsToBePhotographed;

		// Created here rather than in a loading step because the managers built in steps 0 to 3
		// and the placement passes all receive this same instance.
		m_WorldSpaceManager = new WorldSpaceManager(DebugLogOutput);

		for (int i = 0; i < LandscapesManager.LANDSCAPES_TOTAL; i++)
		{
			m_LayersWith_MainElements[i] = false;
			m_LayersWith_StaticTotemPart[i] = false;
			m_LayersWith_WalkingTotemPart[i] = false;
		}
	}

	//----------------------------------------------------------------------------

	public boolean loadFunction(int current_loading_step)
	{
		// Performs at most one world-building step per call and returns true once the local step
		// passes 17, so the caller keeps calling with increasing numbers until then. The first
		// call fixes the base: if it arrives with 40, then 40 maps to step 0, 55 to step 15 which
		// does nothing, and 58 to step 18 which returns true.
		if (m_FirstLoadingStep < 0)
		{
			m_FirstLoadingStep = current_loading_step;
		}
		int local_loading_step = current_loading_step - m_FirstLoadingStep;

		m_StopWatch.restart();

		try
		{
			// Order matters: PuzzleManager takes the TotemsManager from step 0,
			// placeMainTeleporters needs step 3, setNeededManagers needs steps 0 to 2, and step 16
			// reads the walking-totem flags set in step 14.
			switch (local_loading_step)
			{
				case 0:
					m_TotemsManager = new TotemsManager(DebugLogOutput, m_pPhoneAbilities, m_Context, m_pFont, m_pMediaManager, m_AchievmentsManager, m_pEclipseClock, m_pLandscapesManager, m_pObjectsRenderManager, m_WorldSpaceManager, m_pPlayerVehicle);
					break;
				case 1:
					m_PuzzleManager = new PuzzleManager(DebugLogOutput, m_pPhoneAbilities, m_Context, m_pFont, m_pMediaManager, m_AchievmentsManager, m_pLandscapesManager, m_pObjectsRenderManager, m_WorldSpaceManager, m_TotemsManager);
					break;
				case 2:
					m_MachinesManager = new MachinesManager(DebugLogOutput, m_pPhoneAbilities, m_pMediaManager, m_Context, m_pFont, m_pLandscapesManager, m_pObjectsRenderManager, m_WorldSpaceManager);
					break;
				case 3:
					m_TeleporterManager = new TeleporterManager(DebugLogOutput, m_pPhoneAbilities, m_pLandscapesManager, m_pObjectsRenderManager, m_WorldSpaceManager, m_pPlayerVehicle, m_pSimpleStateManager);
					break;
				case 4:
					m_TeleporterManager.placeMainTeleporters();
					break;

				case 5:
					m_IdolsManager = new IdolsManager(DebugLogOutput, m_pPhoneAbilities, m_pLandscapesManager, m_pSimpleStateManager);
					break;
				case 6:
					m_IdolGemsManager = new IdolGemsManager(m_Context, DebugLogOutput, m_pPhoneAbilities, m_pLandscapesManager, m_pSimpleStateManager);
					break;
				case 7:
					m_GatesManager = new GatesManager(m_Context, DebugLogOutput, m_pPhoneAbilities, m_pLandscapesManager, m_pSimpleStateManager);
					break;

				case 8:
					m_pPlayerVehicle.setNeededManagers(m_PuzzleManager, m_TotemsManager, m_MachinesManager, m_pObjectsRenderManager);
					break;
				case 9:
					addLayerZeroSpecials(DebugLogOutput, m_pPhoneAbilities, m_Context, m_pFont, m_pMediaManager, m_pLandscapesManager, m_pObjectsRenderManager);
					break;

				case 10:
					randomize_MajorElements_PuzzleCharacters();
					break;
				case 11:
					randomize_MajorElements_IdolNodes();
					break;
				case 12:
					randomize_MajorElements_Gates();
					break;
				case 13:
					// Runs after step 10 has flagged the puzzle-character layers, so the evil
					// character goes to a different layer from both while unflagged layers remain.
					m_TotemsManager.placeEvilCharacter(findEmptyLayerByRandom(m_LayersWith_MainElements));
					break;

				case 14:
					randomize_MinorElements();
					break;
				// no case 15

				case 16:
					randomize_WaterAndLava(DebugLogOutput, m_pPhoneAbilities, m_pLandscapesManager);
					break;
				case 17:
					m_pLandscapesManager.createGrasDecoLayers();
					break;
			}
		}
		catch (Exception e)
		{
			// A failing step is only reported; the return value still follows the step number, so
			// loading moves on and whatever that step would have created stays unset.
			new ErrorOutput("GameWorldManager", "Exception", e);

		}

		long dur = m_StopWatch.getElapsedMilliSeconds_AND_reset();
		// Steps taking more than 200 ms are logged with both the caller's and the local step
		// number.
		if (dur > 200)
		{
			DebugLogOutput.log(2, "Loading step " + current_loading_step + ": m_GameWorldManager.loadFunction(" + local_loading_step + ") took " + dur);
		}

		return local_loading_step > 17;
	}

	//----------------------------------------------------------------------------

	public void freezeLogoLetters()
	{
		// Requires loading step 0, where the totems manager is created.
		m_TotemsManager.freezeLogoLetters();
	}

	//----------------------------------------------------------------------------

	private void addLayerZeroSpecials(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, Context pContext, Font pFont, MediaManager pMediaManager, LandscapesManager pLandscapesManager, WorldObjectsManager pObjectsRenderManager) throws Exception
	{
		// The historian gets a fixed x of 3464 on layer 0, and preOccupySpace registers that spot
		// in the shared world space before the other layer-0 objects request space.
		m_Historian = new HistorianCharacter(DEBUGLOG_to_use, phoneAbilities, pContext, pFont, m_pTaskCardManager, 0);

		m_Historian.setPositionOnGround(3464, 0, pLandscapesManager);
		m_WorldSpaceManager.preOccupySpace(0, m_Historian);
		pObjectsRenderManager.add(m_Historian);

		// The musician and the photographer stay on layer 0, each in a free space of its own.
		MusicianCharacter musician = new MusicianCharacter(DEBUGLOG_to_use, phoneAbilities, pContext, pFont, pMediaManager, 0);
		// addObject is given the character's bounding extents and returns an x on layer 0; the
		// character is then put on the ground there.
		musician.setPositionOnGround(m_WorldSpaceManager.addObject(0, musician.getDynamicBoundingLeft(), musician.getDynamicBoundingRight(), 100.0f), 0, pLandscapesManager);
		pObjectsRenderManager.add(musician);

		m_Photographer = new PhotographerCharacter(DEBUGLOG_to_use, phoneAbilities, pContext, pFont, pMediaManager, pLandscapesManager, m_pSimpleStateManager, m_AchievmentsManager, m_pTaskCardManager, m_pObjectsToBePhotographed, 0);
		m_Photographer.setPositionOnGround(m_WorldSpaceManager.addObject(0, m_Photographer.getDynamicBoundingLeft(), m_Photographer.getDynamicBoundingRight(), 100.0f), 0, pLandscapesManager);
		pObjectsRenderManager.add(m_Photographer);
	}

	//----------------------------------------------------------------------------

	private void randomize_MajorElements_PuzzleCharacters() throws Exception
	{
		// Flags layer 0, which holds the historian, musician and photographer, as occupied.
		m_LayersWith_MainElements[0] = true;

		int landscape_layer_id;

		// Seven characters are split over two layers. The first layer gets Tools.randomInt(3, 5)
		// and the last takes whatever remains, for example 4 and then 3. Each layer's count also
		// advances the eclipse clock, so the clock gains 7 steps in total.
		int count__layers_with_characters = 2;
		int count__total_relatives_characters = 7;

		for (int i = 0; i < count__layers_with_characters; i++)
		{
			int count_characters = Tools.randomInt(3, 5);
			if (i == (count__layers_with_characters - 1))
			{
				count_characters = count__total_relatives_characters; // last layer takes all remaining characters
			}
			count__total_relatives_characters -= count_characters;

			// The two layers differ while unflagged layers remain, because findEmptyLayerByRandom
			// flags each layer it returns.
			landscape_layer_id = findEmptyLayerByRandom(m_LayersWith_MainElements);
			m_PuzzleManager.placePuzzleCharacters(landscape_layer_id, count_characters);
			m_pEclipseClock.addClockSteps(count_characters);
		}
	}

	//----------------------------------------------------------------------------

	private void randomize_MajorElements_IdolNodes() throws Exception
	{
		int landscape_layer_id;

		int placed_idols = 0;
		// Walks layers 6 down to 0 and places Tools.randomInt(0, 2) idol nodes on each. The log
		// line then reports the total from the idol manager's object list.
		for (landscape_layer_id = 6; landscape_layer_id >= 0; landscape_layer_id--)
		{
			int count_idols_count = Tools.randomInt(0, 2);

			for (int i = 0; i < count_idols_count; i++)
			{
				m_IdolsManager.placeIdolNode(m_WorldSpaceManager, m_pLandscapesManager, landscape_layer_id);
				placed_idols++;
			} // for all counts
		} // for all layers

		DebugLogOutput.log(1, "randomize_MajorElements_IdolNodes() " + m_IdolsManager.m_WorldObjects.size());
	}

	//----------------------------------------------------------------------------

	private void randomize_MajorElements_Gates() throws Exception
	{
		// Gates go only on layers 6 down to 1, never on layer 0. A gate is placed when the roll
		// equals the number of gates still left, so the first needs a roll of 2 and the second a
		// roll of 1. For example, rolls 3, 2, 1 on layers 6, 5, 4 place gates on 5 and 4. Fewer
		// than two gates result if the matching rolls do not come.
		int gates_left = 2;

		for (int landscape_layer_id = 6; landscape_layer_id > 0; landscape_layer_id--)
		{
			if (Tools.randomInt(1, 3) == gates_left)
			{
				m_GatesManager.placeGate(m_WorldSpaceManager, m_pLandscapesManager, landscape_layer_id);
				gates_left--;
			}
		} // for all layers
	}

	//----------------------------------------------------------------------------

	private void randomize_MinorElements() throws Exception
	{
		int landscape_layer_id;

		// Places Tools.randomInt(0, 4) idol gems on each layer, from 6 down to 0.
		for (landscape_layer_id = 6; landscape_layer_id >= 0; landscape_layer_id--)
		{
			int count = Tools.randomInt(0, 4);
			for (int i = 0; i < count; i++)
			{
				m_IdolGemsManager.placeIdolGem(m_WorldSpaceManager, m_pLandscapesManager, landscape_layer_id);
			}
		} // for all layers

		landscape_layer_id = 0;

		int count__total_randomly_distributed_freely_available_totems = 2;
		for (int i = 0; i < count__total_randomly_distributed_freely_available_totems; i++)
		{
			// Each static part goes to a layer not yet flagged in the static array, and flags it.
			landscape_layer_id = findEmptyLayerByRandom(m_LayersWith_StaticTotemPart);
			m_TotemsManager.placeTotemPart(landscape_layer_id, TotemsManager.TOTEM_PART_STATIC);
		}

		int count__total_randomly_distributed_flying_totems = 2;
		for (int i = 0; i < count__total_randomly_distributed_flying_totems; i++)
		{
			// Flying parts search the same array, so after both loops four different layers hold
			// static or flying parts, provided enough layers were unflagged.
			landscape_layer_id = findEmptyLayerByRandom(m_LayersWith_StaticTotemPart);
			m_TotemsManager.placeTotemPart(landscape_layer_id, TotemsManager.TOTEM_PART_FLYING);
		}
		// landscape_layer_id now holds the second flying part's layer; the flyer and a teleporter
		// shortcut from layer 0 both go there.
		m_MachinesManager.placeFlyer(landscape_layer_id);
		m_TeleporterManager.placeTeleporterShortcut(0, landscape_layer_id);

		int count__total_randomly_distributed_walking_totems = 2;
		for (int i = 0; i < count__total_randomly_distributed_walking_totems; i++)
		{
			// Walking parts pick any layer with Tools.randomInt(1, 6), so both may share a layer
			// or land on a layer that already holds a static or flying part.
			landscape_layer_id = Tools.randomInt(1, 6);
			m_TotemsManager.placeTotemPart(landscape_layer_id, TotemsManager.TOTEM_PART_WALKING);
			m_LayersWith_WalkingTotemPart[landscape_layer_id] = true;
		}
		// The drinker goes on the last walking part's layer, and every other flagged walking layer
		// gets a shortcut to it. If both parts landed on the same layer, no shortcut is added.
		m_MachinesManager.placeDrinker(landscape_layer_id);
		for (int i = 0; i < m_LayersWith_WalkingTotemPart.length; i++)
		{
			if (m_LayersWith_WalkingTotemPart[i])
			{
				if (i != landscape_layer_id)
				{
					m_TeleporterManager.placeTeleporterShortcut(i, landscape_layer_id);
				}
			} // if walking totem part found on layer
		} // for layers
	}

	//----------------------------------------------------------------------------

	private void randomize_WaterAndLava(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, LandscapesManager pLandscapesManager) throws Exception
	{
		// The ground mesh is finalized before any lowest point is searched.
		pLandscapesManager.doneModifyingGround_setupMesh(DEBUGLOG_to_use, phoneAbilities);

		for (int i = 0; i < m_LayersWith_WalkingTotemPart.length; i++)
		{
			if (m_LayersWith_WalkingTotemPart[i])
			{
				int landscape_layer_id = i;
				// For each walking-part layer, addObject claims a span with extents 0 to 800 and
				// returns its start. The water goes at the lowest ground point within that span;
				// for example, a start of 1200 searches from 1200 to 2000.
				float x_start_search_pos = m_WorldSpaceManager.addObject(landscape_layer_id, 0, 800.0f, 0);
				float lake_x_pos = pLandscapesManager.findLowestLocalLandscapePoint(landscape_layer_id, x_start_search_pos, x_start_search_pos + 800.0f);
				pLandscapesManager.addWaterOrLava(DEBUGLOG_to_use, phoneAbilities, lake_x_pos, landscape_layer_id, LandscapeWater.WATER);
			} // if walking totem part found on layer
		} // for layers (water)

		// Layer 6 always gets one more, of lava.
		int landscape_layer_id = 6;
		float x_start_search_pos = m_WorldSpaceManager.addObject(landscape_layer_id, 0, 800.0f, 0);
		float lake_x_pos = pLandscapesManager.findLowestLocalLandscapePoint(landscape_layer_id, x_start_search_pos, x_start_search_pos + 800.0f);
		pLandscapesManager.addWaterOrLava(DEBUGLOG_to_use, phoneAbilities, lake_x_pos, landscape_layer_id, LandscapeWater.LAVA);
	}

	//----------------------------------------------------------------------------

	public void TotemsManager_drawTotemPartsOutlines(GL10 gl, Coords camera, StopWatch stopWatch) throws Exception
	{
		// Null-checked, so it can be called before loading step 0 has created the totems manager.
		if (m_TotemsManager != null)
		{
			m_TotemsManager.drawTotemPartsOutlines(gl, camera, stopWatch);
		}
	}

	//----------------------------------------------------------------------------

	public int IdolsManager_draw(GL10 gl, Coords camera, StopWatch stopWatch, float frame_duration_seconds) throws Exception
	{
		// Needs loading step 5, with no null check here; the gems and gates draw calls below need
		// steps 6 and 7 in the same way.
		return m_IdolsManager.draw(gl, camera, stopWatch, frame_duration_seconds);
	}

	//----------------------------------------------------------------------------

	public int IdolGemsManager_draw(GL10 gl, Coords camera, StopWatch stopWatch, float frame_duration_seconds) throws Exception
	{
		return m_IdolGemsManager.draw(gl, camera, stopWatch, frame_duration_seconds);
	}

	//----------------------------------------------------------------------------

	public int GatesManager_draw(GL10 gl, Coords camera, StopWatch stopWatch, float frame_duration_seconds) throws Exception
	{
		return m_GatesManager.draw(gl, camera, stopWatch, frame_duration_seconds);
	}

	//----------------------------------------------------------------------------

	public Coords getPhotoAreaSize()
	{
		// Returns null until loading step 9 has created the photographer.
		return m_Photographer != null ? m_Photographer.getPhotoAreaSize() : null;
	}

	//----------------------------------------------------------------------------

	public TouchResult checkForTouch(Coords camera, float screen_x, float screen_y, int current_player_layer_id)
	{
		// Teleporters are asked first, then idols, then gates. The first result whose type is not
		// PlayerVehicle.TARGET_NONE wins, so a touch that hits both a teleporter and a gate
		// resolves to the teleporter. Needs loading steps 3, 5 and 7.
		TouchResult result_worldspace = m_TeleporterManager.checkForTouch(camera, screen_x, screen_y, current_player_layer_id);

		// nothing touched yet, ask the next manager
		if (result_worldspace.type == PlayerVehicle.TARGET_NONE)
		{
			result_worldspace = m_IdolsManager.checkForTouch(camera, screen_x, screen_y, current_player_layer_id);
		}
		if (result_worldspace.type == PlayerVehicle.TARGET_NONE)
		{
			result_worldspace = m_GatesManager.checkForTouch(camera, screen_x, screen_y, current_player_layer_id);
		}

		return result_worldspace;
	}

	//----------------------------------------------------------------------------

	private int findEmptyLayerByRandom(boolean element_array[])
	{
		// Picks a layer from 1 upward whose flag is false, flags it and returns it; index 0 is
		// never counted as free. The search starts at 0, and each try jumps ahead by
		// Tools.randomInt(1, 4), wrapped by Tools.array_modulo with 6 and shifted up by one,
		// retrying until it hits an unflagged layer. For example, a jump of 3 from 0 gives
		// array_modulo(3, 6) + 1. When no layer is free, Tools.randomInt(1, 6) is returned, so
		// layers repeat.
		int landscape_layer_id = 0;

		int free_count = 0;
		for (int i = 1; i < element_array.length; i++)
		{
			if (element_array[i] == false)
			{
				free_count++;
			} // if
		} // for

		if (free_count > 0)
		{
			do
			{
				landscape_layer_id = Tools.array_modulo(landscape_layer_id + Tools.randomInt(1, 4), 6) + 1; // choose some random, so random long jumps on layers
			} while (element_array[landscape_layer_id]);
		} // if free layers available
		else
		{
			landscape_layer_id = Tools.randomInt(1, 6); // pick random largly used layers
		} // no more free layers, pick simply any layer for the totem part
		// Flagging here in both branches is what keeps repeated calls spreading over different
		// layers.
		element_array[landscape_layer_id] = true;

		return landscape_layer_id;
	}

	//----------------------------------------------------------------------------

	public void photographer_SetErrorText(String message)
	{
		if (m_Photographer != null)
		{
			// Ignored until loading step 9 creates the photographer.
			m_Photographer.setErrorText(message);
		}
	}

	//----------------------------------------------------------------------------

	public void photographer_drawOutlines(GL10 gl, Coords camera) throws Exception
	{
		if (m_Photographer != null)
		{
			m_Photographer.drawOutlines(gl, camera);
		}
	}

	//----------------------------------------------------------------------------

	public void onResume()
	{
		// Needs loading steps 0 and 5 to 7; none of these calls is null-checked.
		m_TotemsManager.onResume();
		m_IdolsManager.onResume();
		m_IdolGemsManager.onResume();
		m_GatesManager.onResume();
	}

	//----------------------------------------------------------------------------

	public void resetHistorianTextMode()
	{
		if (m_Historian != null)
		{
			// Has no effect before loading step 9 creates the historian.
			m_Historian.resetTextMode();
		}
	}

	//----------------------------------------------------------------------------
}
