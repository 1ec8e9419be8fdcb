/*
 * Loads four particle effect files one per call, then starts those effects at world positions
 * stamped with the current game time. The static manager fields must be assigned before loadPFX
 * runs, and loadPFX must finish before any start method. Until then, every effect id still holds
 * -999. player_teleport also plays a sound and sets m_ScreenUnsharpEffect. start_idol_attracted
 * sets an emit zone on the new emitter and adds an attractor to it.
 */
package com.pelmera.totems;

import android.content.Context;

import com.pelmera.tools.MediaManager;
import com.pelmera.tools.ParticleManager;

public class Effects {
    /**
     * Sentinel passed as the last two arguments of every start call in this class.
     */
    public static final float USE_SETTING_FROM_PFX = -999.9f;
    public static final float DEFAULT_PFX_SCALE = 1.0f;
    public static final float NO_EXTRA_ROTATION = 0.0f;

    // 1. pointers to external managers
    public static MediaManager m_pMediaManager = null;
    public static ParticleManager m_pParticleManager = null;

    // 2. internal variables
    public static int m_LoadingStep = -1;
    /**
     * Each id keeps -999 until its loadPFX step stores the particle manager's result.
     */
    public static int PFX_TELEPORT = -999;
    public static int PFX_CORECOOL = -999;
    public static int PFX_LAVABUBBLE = -999;
    public static int PFX_IDOLATTRACTED = -999;

    // 3. internal data
    public static float m_GameTimeSeconds = 0.0f;
    // external data:
    public static float m_ScreenUnsharpEffect = 0.0f; // got updated by player_teleport()

    // setup/update as main level system
    public static void updateGameTime(float gameTimeSeconds) {
        m_GameTimeSeconds = gameTimeSeconds;
    }

    /*****************************************************************************************************************/

    // returns true when loading is done, false to process again
    public static boolean loadPFX(Context context, int currentLoadingStep) throws Exception {
        // The counter is static and is raised before the switch, so the first call goes from -1 to
        // 0 and loads the first file. The currentLoadingStep argument is never read.
        m_LoadingStep++;

        // Each call loads one file, so four calls return false. The fifth call logs the ids and
        // returns true. Any later call also returns true without loading anything.
        switch (m_LoadingStep) {
            case 0:
                PFX_TELEPORT = m_pParticleManager.LoadEffectFileFromAssets(context, "pfx/teleport.pfx");
                break;
            case 1:
                PFX_CORECOOL = m_pParticleManager.LoadEffectFileFromAssets(context, "pfx/core_cool.pfx");
                break;
            case 2:
                PFX_LAVABUBBLE = m_pParticleManager.LoadEffectFileFromAssets(context, "pfx/lava_bubble.pfx");
                break;
            case 3:
                PFX_IDOLATTRACTED = m_pParticleManager
                    .LoadEffectFileFromAssets(context, "pfx/node_flow_attracted.pfx");
                break;

            // loading done, return TRUE:
            case 4:
                TotemsMain.DebugLogOutput.log(1, "Effects.loadPFX() " + PFX_TELEPORT + ","
                    + PFX_CORECOOL + "," + PFX_LAVABUBBLE + "," + PFX_IDOLATTRACTED);
                return true;
            default:
                return true;
        }
        // Reached only by cases 0 to 3, which break after loading.
        return false; // not done yet, keep calling
    }

    private static int check(int effect, int result) {
        // A negative result is only logged; it is returned unchanged so callers still get the
        // manager's value.
        if (result < 0) {
            TotemsMain.DebugLogOutput.log(1, "Effects ERROR: playing pfx " + effect
                + " resulted in:" + result);
        }
        return result;
    }

    /*****************************************************************************************************************/

    public static void player_teleport(float startPosX, float startPosY, int z_layer_id) {
        TotemsMain.DebugLogOutput.log(1, "player_teleport effect on z_layer_id:" + z_layer_id);
        m_pMediaManager.playSoundEffect(R.string.sound_teleport);

        // Set to 100 on every teleport, whatever value it held before.
        Effects.m_ScreenUnsharpEffect = 100.0f; // show up once

        check(PFX_TELEPORT, m_pParticleManager.StartLoadedEffectById(PFX_TELEPORT, startPosX, startPosY, z_layer_id,
            m_GameTimeSeconds, DEFAULT_PFX_SCALE, DEFAULT_PFX_SCALE, DEFAULT_PFX_SCALE, DEFAULT_PFX_SCALE, 0.5f,
            NO_EXTRA_ROTATION, USE_SETTING_FROM_PFX, USE_SETTING_FROM_PFX));
    }

    public static void lava_bubble(float startPosX, float startPosY, int z_layer_id) {
        check(PFX_LAVABUBBLE, m_pParticleManager.StartLoadedEffectById(PFX_LAVABUBBLE, startPosX, startPosY,
            z_layer_id, m_GameTimeSeconds, DEFAULT_PFX_SCALE, DEFAULT_PFX_SCALE, DEFAULT_PFX_SCALE, DEFAULT_PFX_SCALE,
            1.0f, NO_EXTRA_ROTATION, USE_SETTING_FROM_PFX, USE_SETTING_FROM_PFX));
    }

    public static int start_idol_core(float startPosX, float startPosY, int z_layer_id) {
        return check(PFX_CORECOOL, m_pParticleManager.StartLoadedEffectById(PFX_CORECOOL, startPosX, startPosY,
            z_layer_id, m_GameTimeSeconds, DEFAULT_PFX_SCALE, DEFAULT_PFX_SCALE, DEFAULT_PFX_SCALE, DEFAULT_PFX_SCALE,
            0.5f, NO_EXTRA_ROTATION, USE_SETTING_FROM_PFX, USE_SETTING_FROM_PFX));
    }

    // returns the emitterID
    public static int start_idol_attracted(float startPosX, float startPosY, int z_layer_id, float idol_half_size) {
        // The emit zone set below runs from -3 to +3 half sizes in x and from -2 to +2 in y, flat
        // in z. For example, a half size of 10 gives a 60 by 40 box.
        int emitterID = check(PFX_IDOLATTRACTED, m_pParticleManager.StartLoadedEffectById(PFX_IDOLATTRACTED,
            startPosX, startPosY, z_layer_id, m_GameTimeSeconds, DEFAULT_PFX_SCALE, DEFAULT_PFX_SCALE,
            DEFAULT_PFX_SCALE, DEFAULT_PFX_SCALE, 1.0f, NO_EXTRA_ROTATION, USE_SETTING_FROM_PFX,
            USE_SETTING_FROM_PFX));

        // emit zone around the idol
        m_pParticleManager.SetEffectEmitZone(emitterID, -3.0f * idol_half_size, -2.0f * idol_half_size, 0.0f,
            3.0f * idol_half_size, 2.0f * idol_half_size, 0.0f);

        // start attracted to this point
        int attractor_guid = m_pParticleManager.CreateParticleAttractor();
        // The attractor sits at the effect's own start point and layer, so particles are pulled
        // back toward the idol's position.
        m_pParticleManager.ModifyParticleAttractor(attractor_guid, startPosX, startPosY, z_layer_id, 100.0f, 0.0002f,
            70.0f);
        // The attractor is linked only to this emitter, and only the emitter id is returned.
        m_pParticleManager.SetParticleAttractorForEmitter(emitterID, attractor_guid);

        return emitterID;
    }
}
