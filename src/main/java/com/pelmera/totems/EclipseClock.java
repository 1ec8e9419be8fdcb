package com.pelmera.totems;

import com.pelmera.tools.BasicMesh;
import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.Coords;
import com.pelmera.tools.GradientMesh;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a moon sliding over a sun as a clock. The clock fills from helper steps plus idle time,
 * and reaching a full eclipse ends the game.
 */
public class EclipseClock {

    /**
     * Idle time is capped here, so idle alone can add at most WAITING_STEPS worth of steps to the
     * clock.
     */
    private static final float WAITINGSECONDS = 60.0f * 4; // 4 min
    private static final float WAITINGSECONDS_STEPS = 15.0f;
    private static final int WAITING_STEPS = 10;

    private static final float CIRCLE_RADIUS = 55.0f; // used both game-world and mesh object
    private static final int CIRCLE_SEGMENTS_triangles_count = 30; // quality of both moon/sun

    private LogOutput DebugLogOutput = null;
    private PhoneAbilities m_pPhoneAbilities = null;
    private ColorsManager m_pColorsManager = null;
    private AchievmentsManager m_pAchievmentsManager = null;
    private LandscapesManager m_pLandscapesManager = null;

    private GradientMesh m_GradientBackground = null;
    private BasicMesh m_Moon = null;
    private BasicMesh m_Sun = null;

    // 0.0 == moon is hidden, 1.0 == sun is hidden behind moon
    private float m_ClockPercentageCurrent = 0.0f;
    private float m_ClockPercentageTarget = 0.0f;

    private ColorFloats m_MoonColor = null;
    private ColorFloats m_SunColor = null;
    private ColorFloats m_BackgroundColor = null;

    private int m_TotalSteps = 0;
    private int m_CurrentStep = 0;

    private boolean m_UpdateMeshes = false;

    private float m_SecondsNothingDone = 0.0f; // used as soon as no dialogues/new open puzzles are shown/available
    private float m_StepSecondsNothingDone = 0.0f; // count towards new ClockstepsDone

    /*****************************************************************************************************************/

    EclipseClock(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, ColorsManager pColorsManager,
        LandscapesManager pLandscapesManager, GL10 gl) throws Exception {
        DebugLogOutput = DEBUGLOG_to_use;
        m_pPhoneAbilities = phoneAbilities;
        m_pColorsManager = pColorsManager;
        m_pLandscapesManager = pLandscapesManager;

        setupMeshes(gl);

        // Starts with 10 steps, so m_TotalSteps is non-zero before the first update divides by it.
        // The debug log subtracts these same WAITING_STEPS.
        addClockSteps(WAITING_STEPS);
    }

    public void setAchievmentsManager(AchievmentsManager pAchievmentsManager) {
        m_pAchievmentsManager = pAchievmentsManager;
    }

    /**
     * Moves at most one 15 s chunk per call and keeps the remainder. A call with 20 s moves 15 s
     * and keeps 5 s; a call with 40 s keeps 25 s until the next call.
     */
    public void playerHasDoneNothing_addTime(float seconds) {
        m_SecondsNothingDone += seconds;
        if (m_SecondsNothingDone > WAITINGSECONDS_STEPS) {
            m_SecondsNothingDone -= WAITINGSECONDS_STEPS;
            m_StepSecondsNothingDone += WAITINGSECONDS_STEPS;
            if (m_StepSecondsNothingDone > WAITINGSECONDS) {
                m_StepSecondsNothingDone = WAITINGSECONDS;
            }

            updateEclipseClock();
        }
    }

    public void addClockSteps(int step_count) {
        m_TotalSteps += step_count;
    }

    public void setClockStepDoneByHelpingPuzzleCharacter() {
        // Can overshoot the helping steps here; updateEclipseClock clamps it back.
        m_CurrentStep++;
        updateEclipseClock();
    }

    public void doColorChangingEvent(int event) {
        m_pColorsManager.changeColorToEvent(event);
        m_pLandscapesManager.updateColors();
        // Meshes are rebuilt on the next draw(), where a GL10 handle is available.
        m_UpdateMeshes = true;
    }

    /*****************************************************************************************************************/

    private void updateEclipseClock() {
        // update target
        // The idle time fills the WAITING_STEPS part of the total, helping fills the rest.
        if (m_CurrentStep > m_TotalSteps - WAITING_STEPS) {
            m_CurrentStep = m_TotalSteps - WAITING_STEPS; // never more steps than available
        }
        // Idle seconds are scaled into steps. With 10 total steps, 0 done and 60 s idle: 60/240*10
        // = 2.5, and 2.5/10 = 0.25.
        final float percentage__0_to_1 =
            (m_StepSecondsNothingDone / WAITINGSECONDS * WAITING_STEPS + m_CurrentStep) / m_TotalSteps;
        m_ClockPercentageTarget = percentage__0_to_1;

        // update colors towards eclipse
        m_pColorsManager.updateColorsByEclipse(m_ClockPercentageCurrent);

        // eclipsed --> time to restart the world
        if (m_ClockPercentageCurrent >= 0.999f) {
            // Tests the blended current value, not the target. The blend only approaches its
            // target, so the threshold is 0.999 rather than 1.0.
            m_pAchievmentsManager.addTaskCard("GAMEOVER");
            m_pColorsManager.changeColorToEvent(ColorsManager.EVENT_GAMEOVER);
        }

        // serve new colors of background location
        m_pLandscapesManager.updateColors();

        // refresh meshes
        m_UpdateMeshes = true;

        // debug output
        DebugLogOutput.log(2, "EclipseClock: current:" + m_ClockPercentageCurrent + " target:"
            + m_ClockPercentageTarget + "(steps: " + m_CurrentStep + "/" + (m_TotalSteps - WAITING_STEPS)
            + ", waiting: " + m_StepSecondsNothingDone + "/" + WAITINGSECONDS + ")");
    }

    private void setupMeshes(GL10 gl) throws Exception {
        // 1. gradient background
        ColorFloats top_color = m_pColorsManager.getCurrentColor(ColorsManager.COLOR_BACKGROUND_TOP).convertToRGB();
        ColorFloats bottom_color = m_pColorsManager.getCurrentColor(ColorsManager.COLOR_BACKGROUND_BOTTOM).convertToRGB();
        gl.glClearColor(bottom_color.red, bottom_color.green, bottom_color.blue, 0.0f);
        m_GradientBackground = new GradientMesh(DebugLogOutput, m_pPhoneAbilities, -TotemsMain.SCREEN_LOGICAL_WIDTH, TotemsMain.SCREEN_LOGICAL_WIDTH, 0.0f, 192.0f,
            TotemsMain.Z_FAR, top_color, bottom_color);
        m_BackgroundColor = new ColorFloats(top_color);

        top_color.multiply_rgb(0.60f); // a little bit darker than gradient for moon's color
        m_MoonColor = top_color;
        m_SunColor = m_pColorsManager.getCurrentColor(ColorsManager.COLOR_SUN).convertToRGB();
        m_Moon = new BasicMesh(DebugLogOutput, m_pPhoneAbilities);
        m_Sun = new BasicMesh(DebugLogOutput, m_pPhoneAbilities);

        // Both meshes reserve room for one circle of CIRCLE_SEGMENTS_triangles_count triangles.
        m_Moon.setupArraysTriangleFaces(CIRCLE_SEGMENTS_triangles_count);
        m_Sun.setupArraysTriangleFaces(CIRCLE_SEGMENTS_triangles_count);

        // fill moon
        Coords center = new Coords(0, 35, TotemsMain.Z_ECLIPSE_FAR - 1.0f);
        // Radius 55 * 1.05 = 57.75, slightly larger than the sun's 55, so the moon can fully cover
        // it. The moon and sun sit one unit either side of Z_ECLIPSE_FAR.
        m_Moon.addTriangledCircle_colored(CIRCLE_SEGMENTS_triangles_count, center, CIRCLE_RADIUS * 1.05f, 0, 360,
            m_MoonColor, m_MoonColor);

        // fill sun with simple circle
        center.z = TotemsMain.Z_ECLIPSE_FAR + 1.0f;
        m_Sun.addTriangledCircle_colored(CIRCLE_SEGMENTS_triangles_count, center, CIRCLE_RADIUS, 0, 360, m_SunColor,
            m_SunColor);

        // create buffer from array
        m_Moon.convertArraysToBuffer();
        m_Sun.convertArraysToBuffer();
    }

    /*****************************************************************************************************************/

    public void draw(GL10 gl, Coords camera) throws Exception {
        if (m_UpdateMeshes) {
            m_UpdateMeshes = false;
            // Rebuilds every mesh from the current colours, replacing the previous mesh objects.
            setupMeshes(gl);
        }

        // animate via blending over time to new value
        final float blend_speed = 0.015f;
        // Each frame moves 1.5% of the remaining gap. From 0 towards 1 the first frame gives
        // 0.015, and the target is never reached exactly.
        m_ClockPercentageCurrent = m_ClockPercentageCurrent * (1.0f - blend_speed) + m_ClockPercentageTarget
            * blend_speed;

        // 1. update moon color to match background and new color
        ColorFloats moon = new ColorFloats(m_BackgroundColor); // to support color changes at runtime
        // At 0 the moon takes the background colour; at 1 it takes the full moon colour.
        moon.blendSelfTowards(m_MoonColor, m_ClockPercentageCurrent);
        gl.glColor4f(moon.red, moon.green, moon.blue, 1.0f);

        // 2. move Moon to new pos
        gl.glLoadIdentity(); // reset MODELVIEW matrix
        final float left_side = -(1024.0f / 2.0f - 140.0f);
        final float target = 512.4f;

        float camera_y_offset = camera.y / -(200.0f / 5.0f); // slight up/down movement
        // left_side is -372. At 0 the moon sits at x -372 and 55/3 ≈ 18.3 below the sun; at 1 it
        // sits at x 140.4, centred on the sun.
        gl.glTranslatef(left_side + m_ClockPercentageCurrent * target,
            camera_y_offset - ((1.0f - m_ClockPercentageCurrent) * CIRCLE_RADIUS / 3.0f), 0); // 1/3 moon miss
        m_Moon.draw(gl);
        TotemsMain.Statistics_increaseDrawCounter(m_Moon.getFacesCount()); // count triangle as faces

        // 3. behind moon: add sun at travelling also
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glLoadIdentity(); // reset MODELVIEW matrix
        // The sun starts at x -317 and also ends at 140.4, so both circles meet exactly at a full
        // eclipse.
        gl.glTranslatef((left_side + CIRCLE_RADIUS) + m_ClockPercentageCurrent * (target - CIRCLE_RADIUS),
            camera_y_offset, 0);
        m_Sun.draw(gl);
        TotemsMain.Statistics_increaseDrawCounter(m_Sun.getFacesCount()); // count triangle as faces
    }

    public void drawBackground(GL10 gl) throws Exception {
        m_GradientBackground.draw(gl);
        TotemsMain.Statistics_increaseDrawCounter(m_GradientBackground.getFacesCount()); // count triangle as faces
    }

    public void onResume() {
        m_Moon.onResume();
        m_Sun.onResume();
        m_GradientBackground.onResume();
    }

}
