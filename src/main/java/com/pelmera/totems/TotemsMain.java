/*
 * A GLSurfaceView that is also its own renderer and runs the game loop on the GL thread. The
 * constructor builds the managers that need no GL context, and onSurfaceCreated sets the default
 * GL state and uploads the GUI texture. onDrawFrame first runs a staged loader, one step per
 * frame, behind an animated progress bar. Once loading is done, each frame updates particles,
 * input, vehicle and camera and then draws the layers in a fixed order. Touches and keys from the
 * UI thread are turned into logical screen coordinates in one shared TouchEvent, which
 * doTouchAction resolves into a target for the vehicle. While m_ObjectsToBePhotographed holds
 * anything, the achievement objects are drawn instead of the world.
 */
package com.pelmera.totems;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelmera.tools.AchievmentsClient;
import com.pelmera.tools.CameraOrtho;
import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.Coords;
import com.pelmera.tools.DrawStatistics;
import com.pelmera.tools.ErrorOutput;
import com.pelmera.tools.Font;
import com.pelmera.tools.FpsMeasure;
import com.pelmera.tools.GuiMesh;
import com.pelmera.tools.InputPlayback;
import com.pelmera.tools.InputRecorder;
import com.pelmera.tools.InputRenderer;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.MediaManager;
import com.pelmera.tools.ParticleManager;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.SimpleStateManager;
import com.pelmera.tools.StopWatch;
import com.pelmera.tools.TextureManager;
import com.pelmera.tools.Tools;
import com.pelmera.tools.Vector3D;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// -- main class --
@SuppressLint("ViewConstructor") public class TotemsMain
  extends GLSurfaceView
  implements GLSurfaceView.Renderer{

  /**
   * Asset path of the GUI texture atlas, also used as its key in the TextureManager.
   */
  public static final String TEXTUREIDGUI = "textures/texture_gui.png";
  /**
   * The 512 is replaced in onSurfaceCreated by the size returned from addTexture. prepareFont
   * passes this value to Font, so the surface must be created before loading step 1 runs.
   */
  public static       int    TEXTUREIDGUI_PIXEL_SQUARE_SIZE = 512;

  /**
   * Set by the constructor and shared through the static field, so other code can reach the same
   * log.
   */
  public  static  LogOutput  DebugLogOutput = null;
  /**
   * Static so that Statistics_increaseDrawCounter can feed it from any class. It is reset after
   * every loaded frame in handleStatisticsOutput.
   */
  private static  DrawStatistics  m_DrawStatistics = new DrawStatistics();
  /**
   * Logical screen size used by the projection and by touch mapping. Touch x maps to -427..+427
   * around the centre and touch y to 0..480, independent of the pixel resolution.
   */
  public  static final float      SCREEN_LOGICAL_HEIGHT = 480;
  public  static final float      SCREEN_LOGICAL_WIDTH  = 854;
  
  public  ParticleManager  m_ParticleManager = null;
  private MediaManager  m_MediaManager = null;
  protected TextureManager  m_TextureManager = null;
  public PhoneAbilities  m_PhoneAbilities = null;
  private Activity  m_ParentActivityAndContext = null;
  private TotemsStage m_TotemsStage = null;
  
  /**
   * The initial value is replaced by the current time in the constructor.
   */
  private long m_ThisRunsRandomSeed  = 1980;
  /**
   * Static game clock, refreshed from FpsMeasure on every loaded frame. It timestamps recorded and
   * replayed input and measures how long a touch is held.
   */
  public  static float   m_GameTimeSeconds = 0.0f;
  private Font   m_Font = null;
  private MusicLayerPlayer  m_MusicLayerPlayer = null;
  
  /**
   * Camera offset: x follows the vehicle's x and y follows its height above ground. It is held
   * still while achievements are photographed.
   */
  private Coords    m_TotemsCamera = new Coords();
  private InputRenderer    m_InputRenderer = new InputRenderer(30.0f, 0.15f);
  /**
   * A single dynamic mesh, refilled several times per frame: for the loading bar, for the input
   * markers and for the intro.
   */
  private GuiMesh   m_DynamicGuiMesh = null;
  private ColorsManager  m_ColorsManager = null;
  private EclipseClock  m_EclipseClock = null;
  private PlayerVehicle  m_PlayerVehicle = null;
  private WorldObjectsManager  m_WorldObjectsManager = null;
  private LandscapesManager  m_LandscapesManager = null;
  private SimpleStateManager  m_SimpleStateManager = new SimpleStateManager();
    private GameWorldManager  m_GameWorldManager = null;
    private TaskCardManager  m_TaskCardManager = null;
    private AchievmentsManager  m_AchievmentsManager = null;
      /**
       * A second objects manager, handed to GameWorldManager. While it is non-empty, the frame
       * switches into photographing mode: the camera is frozen and only these objects and their
       * outlines are drawn.
       */
      private WorldObjectsManager  m_ObjectsToBePhotographed = null;
      /**
       * Created lazily when photographing starts and set back to null when it completes or fails.
       */
      private AchievmentsScreenshooter  m_AchievmentsScreenshooter = null;

  /**
   * Alternates between 0 and 1 so that handleViewPortEffects can swap between two viewports on
   * successive frames.
   */
  private int FAKEANTIALIAS_CURRENT_VIEWPORT = 0;
  /**
   * Pixel size saved by onSurfaceChanged so that the viewport effect can restore the full
   * viewport.
   */
  private int     m_ScreenWidthPixels;
  private int     m_ScreenHeightPixels;
  private FpsMeasure m_FpsMeasure = new FpsMeasure(10.0f);
  /**
   * Accumulates named timings for each part of the frame; they are logged and reset in
   * handleStatisticsOutput.
   */
  private StopWatch  m_StopWatch = new StopWatch();
  private int m_DrawnPFX_batchEntries = 0;
  /**
   * Starts at -1 because LoadingFunction increments before it switches, so the first call runs
   * step 0.
   */
  private int m_CurrentLoadingStep = -1;
  /**
   * Set only after the last loading step. Until then, touch and gamepad input is ignored. After
   * that, a recreated surface resumes the managers instead of loading again.
   */
  private boolean m_AllHasBeenLoaded = false;
  private boolean m_SaveScreenshotNow = false;
  /**
   * The recorder exists only in debug builds. Playback exists only when a playback file is found
   * at startup.
   */
  private InputRecorder m_InputRecorder = null;
  private InputPlayback   m_InputPlayback = null;
    
  float   touch_event_test_scale = 1.0f;
  float   touch_event_test_target = 1.0f;

  /**
   * Pending touch in logical screen units. isDown marks a finger still held. isCalculated marks
   * that the press has already become a vehicle target, so later calls only move the target's
   * position.
   */
  private class TouchEvent{
    public boolean isDown   = false;
    public float   downTime = 0.0f;
    public float   screen_x = 0.0f;
    public float   screen_y = 0.0f;
    public boolean isCalculated = false;
  }
  private TouchEvent  m_TouchEvent = new TouchEvent();


  /**
   * Every exception is caught and logged. If construction fails, the fields after the failing step
   * stay null.
   */
  public TotemsMain(Activity activity_context
                    , MediaManager mm
                    , LogOutput debug_log_output) {
    super(activity_context);
    try {
      DebugLogOutput = debug_log_output;
      m_ParentActivityAndContext = activity_context;
      m_MediaManager = mm;
      m_PhoneAbilities = new PhoneAbilities( DebugLogOutput, 2);
      m_ParticleManager = new ParticleManager(m_ParentActivityAndContext
                                              , DebugLogOutput, m_PhoneAbilities);

      // Effects reads these static references, so they must be set before any effect loading or
      // playback.
      Effects.m_pMediaManager = mm;
      Effects.m_pParticleManager = m_ParticleManager;

      // From here on, the GL thread calls back into this object through onSurfaceCreated,
      // onSurfaceChanged and onDrawFrame.
      setRenderer(this);
      requestFocus(); // Important for key events!!
      setFocusableInTouchMode(true); // Important for key events!!
      
      m_TextureManager = new TextureManager(m_ParentActivityAndContext, DebugLogOutput, m_PhoneAbilities, 2);

      // Raw touch events are written to a file only in debug builds.
      if (BuildConfig.DEBUG)
        m_InputRecorder = new InputRecorder( new File(activity_context.getFilesDir(), "input_recording.txt") );
      // When this file exists in the app's files folder, onDrawFrame replays its events by game
      // time through the normal onTouch path.
      final File  playback_file = new File(activity_context.getFilesDir(), "input_playback.txt");
      if (playback_file.exists())
        m_InputPlayback = new InputPlayback( playback_file );

      // The seed comes from the wall clock, so each run gets a different random sequence.
      m_ThisRunsRandomSeed = System.currentTimeMillis();
      Tools.setupRandomSeed( m_ThisRunsRandomSeed );

        m_MusicLayerPlayer = new MusicLayerPlayer(m_MediaManager);

      m_TotemsStage = new TotemsStage(m_ParentActivityAndContext);
    } catch (Exception e) {
      new ErrorOutput("TotemsMain::TotemsMain()", "Exception", e);
    }
  }
  
  /**
   * Runs on the GL thread whenever a new GL context is made, so textures must be uploaded again
   * here.
   */
  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig configUnused) {
    try{
      // Passes the current view size to PhoneAbilities for its GL capability checks.
      m_PhoneAbilities.determineGLabilities(gl, getWidth(), getHeight(), "");
      
      gl.glEnable(GL10.GL_TEXTURE_2D);
      // addTexture returns the atlas size, which Font later uses to lay out glyphs in the same
      // texture.
      TEXTUREIDGUI_PIXEL_SQUARE_SIZE = m_TextureManager.addTexture(gl, TEXTUREIDGUI, true, true, true, 1);
      m_TextureManager.useTexture(gl, TEXTUREIDGUI);
      
      // Default GL values
      gl.glDisable(GL10.GL_DITHER); // No dither
      gl.glDisable(GL10.GL_CULL_FACE); // No face culling
      gl.glClearDepthf(1.0f);
      gl.glEnable(GL10.GL_DEPTH_TEST); // Yes, we want depth check!
      gl.glDepthFunc(GL10.GL_LEQUAL);
      gl.glDepthMask(true); // Yes, we also want depth changes to stick!
      gl.glDisable(GL10.GL_BLEND); // No transparency
      gl.glDisable(GL10.GL_ALPHA_TEST); // No alpha test
      gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
      gl.glShadeModel(GL10.GL_SMOOTH);

        // This branch runs only when loading finished before the context was recreated. In that
        // case the managers resume and the font glyphs are redrawn into the new GUI texture. On
        // the first creation, loading happens later in onDrawFrame.
        if ( m_AllHasBeenLoaded ){
          onResumeAfterOnSurfaceCreated();

          m_Font.onResumeRerenderGlyphsIntoTexture( gl, m_TextureManager.getTextureHandle(TEXTUREIDGUI) );
        }
      
      // Music is started again on every surface creation, including after a context loss.
      m_MusicLayerPlayer.startPlaying();
      
    } catch (Exception e) {
      new ErrorOutput("TotemsMain::onSurfaceCreated()", "Exception", e);
    }
  }

  /**
   * Renders the font into the GUI texture at a pixel size scaled to the view width. For example, a
   * 1708-pixel-wide view gives 24*1708/854 = 48, and the cast truncates any fraction.
   */
  private void   prepareFont( GL10 gl )throws Exception{
    final int INTENDED_FONT_SIZE = 24;
    final int FONT_SIZE = (int)(((float)INTENDED_FONT_SIZE) * ((float)getWidth()) / SCREEN_LOGICAL_WIDTH);
    int fakeboldsteps = 0;
		int outlinewidth = 0; // stroke width
    int extraspacing = 0;
    m_Font = new Font(m_PhoneAbilities
                      , m_TextureManager
                      , TEXTUREIDGUI_PIXEL_SQUARE_SIZE
                      , gl, m_ParentActivityAndContext.getAssets()
                      , "KABELN.TTF", FONT_SIZE, INTENDED_FONT_SIZE, Font.FontStyle.Plain
                      , m_TextureManager.getTextureHandle(TEXTUREIDGUI)
                      , fakeboldsteps
                      , outlinewidth
                      , extraspacing
                      );
  }

  /**
   * Triangle capacity of the dynamic GUI mesh, allocated in loading step 0.
   */
  private static final int GUI_TRIANGLE_MAX = 2500;
  public static final float ROTATIONBLENDFACTOR = 0.2f;

  /**
   * Runs one loading step per call, in dependency order. The font comes before the stage and task
   * cards, colours before landscapes, and the clock before achievements and the vehicle.
   * GameWorldManager is built last, from all of them. From step 11 on, the same step number is
   * passed on until loading reports that it is done.
   */
  public void   LoadingFunction( GL10 gl )throws Exception{
    // The counter is incremented before the switch, so it always names the step running now.
    m_CurrentLoadingStep += 1;
    switch( m_CurrentLoadingStep ){
    case 0:
      m_DynamicGuiMesh = new GuiMesh(DebugLogOutput, m_PhoneAbilities);
      m_DynamicGuiMesh.setupArraysTriangleFaces( GUI_TRIANGLE_MAX );
      m_DynamicGuiMesh.reset( true );
      break;
    case 1: prepareFont( gl );  break;
    case 2: m_TotemsStage.prepareStage( DebugLogOutput, m_PhoneAbilities, m_Font );  break;
      
    case 3: m_ColorsManager = new ColorsManager();  break;
    case 4: m_LandscapesManager = new LandscapesManager( DebugLogOutput, m_SimpleStateManager
                                                         , m_ColorsManager ); 
            break;
    case 5: m_EclipseClock = new EclipseClock( DebugLogOutput, m_PhoneAbilities, m_ColorsManager
                                               , m_LandscapesManager, gl );  break;
    case 6: 
      m_WorldObjectsManager = new WorldObjectsManager( m_LandscapesManager, m_SimpleStateManager );
      m_ObjectsToBePhotographed = new WorldObjectsManager( m_LandscapesManager, m_SimpleStateManager );
      break;
    case 7: m_TaskCardManager = new TaskCardManager( DebugLogOutput
                                                     , m_PhoneAbilities, m_ParentActivityAndContext
                                                     , m_Font );  break;

    case 8: m_AchievmentsManager = new AchievmentsManager( m_ParentActivityAndContext
                                                           , DebugLogOutput
                                                           , m_TaskCardManager, m_EclipseClock );
            // The clock gets its link back to the achievements manager only now, because that
            // manager's constructor needs the clock first.
            m_EclipseClock.setAchievmentsManager( m_AchievmentsManager );
            break;
    case 9: m_PlayerVehicle = new PlayerVehicle( DebugLogOutput, m_PhoneAbilities, m_MediaManager
                                                 , m_LandscapesManager, m_AchievmentsManager, m_EclipseClock);
            break;

    case 10: m_GameWorldManager = new GameWorldManager( DebugLogOutput
                                                        , m_PhoneAbilities, m_ParentActivityAndContext
                                                        , m_Font, m_MediaManager
                                                        , m_AchievmentsManager
                                                        , m_TaskCardManager
                                                        , m_LandscapesManager
                                                        , m_WorldObjectsManager
                                                        , m_ObjectsToBePhotographed
                                                        , m_PlayerVehicle
                                                        , m_SimpleStateManager
                                                        , m_EclipseClock
                                                        );
      break;

    default:
      // From step 11 on, Effects is asked first. Only when it reports done is GameWorldManager
      // given the same step. If either returns false, the next frame calls again with the next
      // step number.
      boolean   loaded = Effects.loadPFX(m_ParentActivityAndContext, m_CurrentLoadingStep );
      if (loaded){
        loaded = m_GameWorldManager.loadFunction( m_CurrentLoadingStep );
      }
      if (loaded){
        // Managers resume and meshes are built before the flag is set, so the draw path and input
        // never see a half-built world.
        onResumeAfterOnSurfaceCreated();
        m_WorldObjectsManager.setupMeshes(gl);
        m_AllHasBeenLoaded = true;
      }
      break;
    }
  }
  
   /**
    * Forwards onResume to five managers. It is called once at the end of loading and again
    * whenever the GL context is recreated after loading.
    */
   private void   onResumeAfterOnSurfaceCreated(){
     m_LandscapesManager.onResume();
     m_WorldObjectsManager.onResume();
     m_PlayerVehicle.onResume();
     m_EclipseClock.onResume();
     m_GameWorldManager.onResume();
  }

  /**
   * Only resumes the GLSurfaceView's GL thread; the game state is resumed from onSurfaceCreated
   * instead.
   */
  @Override
  public void onResume(){
    super.onResume();
  }

  /**
   * Progress shown by the bar. It lags behind the real loading step and paces it.
   */
  private float load_percentage = 0.0f;
  /**
   * The target is step/31; for example, step 10 gives 0.3226. With log level 1 or higher, the bar
   * jumps straight to the target. Otherwise it grows by 1/213.5 per frame, so a full bar takes
   * about 214 frames. Returning true lets the next loading step run. Before step 0 the mesh is
   * null and the target is -1/31, so true is returned at once.
   */
  public boolean drawLoadingGraphics( GL10 gl ) throws Exception{
    final float newest_load_percentage = m_CurrentLoadingStep / 31.0f;
    
    if (m_DynamicGuiMesh!=null){
      if (DebugLogOutput.isCurrentLogLevelAtleast(1)){
        load_percentage = newest_load_percentage;
      } else {
        load_percentage += 1.0f / 213.5f;
      }
      gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
      clearAndSetupScreen( gl );
      
      gl.glDisable(GL10.GL_BLEND);
      
      gl.glDisable( GL10.GL_TEXTURE_2D );
      gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
      
      m_DynamicGuiMesh.resetMesh_ForNextDynamicUpdate();
      // The bar is 70% of the logical width, centred on x = 0, 24 units tall, at 36% of the
      // height. It grows from its left edge with the percentage.
      final float right_width = SCREEN_LOGICAL_WIDTH * 0.7f;
      final float quad_topY_left_x = -(right_width*0.5f);
      final float quad_topY_y      = SCREEN_LOGICAL_HEIGHT * 0.36f;
      
      final float total_width_factor = SCREEN_LOGICAL_WIDTH * (0.7f) * load_percentage;
      
      // An approximation of sin(pi*p). The colour rises to full orange (1, 0.8, 0) at half
      // progress and fades back toward black near the end.
      final float pi_usage = (float)Math.sin( 3.141f * load_percentage );

      m_DynamicGuiMesh.addQuad_plain( quad_topY_left_x, quad_topY_y, 0.0f, quad_topY_left_x+total_width_factor, quad_topY_y+24.0f );
      m_DynamicGuiMesh.addColorForLastQuad( pi_usage, 0.8f * pi_usage, 0.0f, 1.0f );
      
      m_DynamicGuiMesh.convertMesh_AfterDynamicUpdate();
      m_DynamicGuiMesh.draw(gl);
    }
    final boolean   is_load_percentage_reached = load_percentage >= newest_load_percentage ;
    return is_load_percentage_reached;
  }
  
  // The frame (GL thread) and the touch and key input (UI thread) are synchronized on this view,
  // so input never changes the touch state or the vehicle's target in the middle of a frame.
  @Override
  public synchronized void   onDrawFrame(GL10  gl){
    // Exceptions, including GL errors thrown by checkForGlErrors, are logged, and the rest of that
    // frame is skipped.
    try{
      m_StopWatch.restartStoppedTime_Nano();

      // Until loading completes, each frame draws the bar and runs at most one loading step, and
      // only after the bar has caught up.
      if (!m_AllHasBeenLoaded){
        boolean reached = drawLoadingGraphics( gl );
        if (reached)
          LoadingFunction( gl );
      } else {

        // Replayed events use the game time from the previous frame, because the clock is updated
        // just below. Playback is dropped once it is empty.
        if (m_InputPlayback!=null){
          InputPlayback.SimpleEvent  simple_event = m_InputPlayback.getEventFromPlayback( m_GameTimeSeconds );
          if (simple_event!=null)
            onTouch(simple_event.x_pos, simple_event.y_pos, simple_event.action);
          if (m_InputPlayback.noFurtherEventsLeft())
            m_InputPlayback=null;
        }

        final float frame_duration_seconds = m_FpsMeasure.update_BeginOfFrame( DebugLogOutput );
        m_GameTimeSeconds  = m_FpsMeasure.getGameTimeSeconds();
        Effects.updateGameTime(m_GameTimeSeconds);
        m_StopWatch.restart();
        final int pfx_updates = m_ParticleManager.UpdateEffects( m_GameTimeSeconds );
        m_StopWatch.addStoppedTime( "update pfx", pfx_updates );
        
        // Order matters: statistics and viewport first, then photographing, which may throw on a
        // GL error, then the touch-hold check. The vehicle update and camera follow, so a new
        // target counts in this frame.
        handleStatisticsOutput( pfx_updates );
        handleViewPortEffects( gl );
        handleAchievmentsScreenshots( gl );
        updateTouchActionTime();
        
        m_PlayerVehicle.update( frame_duration_seconds );

        if (m_ObjectsToBePhotographed.isEmpty()){
          // keep the camera unchanged while shooting an achievment
          m_TotemsCamera.set( m_PlayerVehicle.getPosition().x, m_PlayerVehicle.getHeightAboveGround(), 0.0f );
        }
        // Resets both matrices and clears the buffers just before drawing, after all the updates
        // above.
        clearAndSetupScreen( gl );
        render( gl, pfx_updates, frame_duration_seconds );
      }

    } catch (Exception e) {
      new ErrorOutput("TotemsMain::onDrawFrame()", "Exception", e);
    }

  }

  /**
   * Draws in layers. The input markers are drawn under the camera translation, then music volumes
   * are updated, then landscapes, clock and vehicle are drawn. Backgrounds and GUI come after the
   * matrix reset. Finally comes either the normal world with outlines, gems, gates, idols,
   * particles and intro, or the achievement photo objects.
   */
  private void   render( GL10 gl, int pfx_updates, float frame_duration_seconds )throws Exception{
    // -- GUI background --------------------------------------------------------------------
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    m_DynamicGuiMesh.resetMesh_ForNextDynamicUpdate();
    m_InputRenderer.draw( gl, m_GameTimeSeconds, m_DynamicGuiMesh );
    m_DynamicGuiMesh.convertMesh_AfterDynamicUpdate();
    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

    // -- Vehicle + level --------------------------------------------------------------------
    gl.glTranslatef(-m_TotemsCamera.x, -m_TotemsCamera.y, 0.0f);
    // The markers are drawn after glTranslatef, so they sit at world positions rather than screen
    // positions.
    m_DynamicGuiMesh.draw(gl);
    m_StopWatch.addStoppedTime( "cls+basics", 1 );
    
    // Music layer volumes follow the landscape layer the vehicle is on. The returned count is only
    // used for the timing label.
    final int layers = m_MusicLayerPlayer.updateLayerVolumes( m_PlayerVehicle.getCurrentLandscapeLayerId() );
    m_StopWatch.addStoppedTime( "updateLayerVolumes", layers );

    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    // With the colour array off, the landscape draws use a constant white colour.
    m_SimpleStateManager.disableVerticesSuplyColors( gl, new ColorFloats(1.0f, 1.0f, 1.0f) );
    m_LandscapesManager.draw(gl, m_TotemsCamera, m_PlayerVehicle.getCurrentLandscapeLayerId(), m_StopWatch, frame_duration_seconds );

    if (m_ObjectsToBePhotographed.isEmpty()){
      m_EclipseClock.draw(gl, m_TotemsCamera);
    }

    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

    touch_event_test_scale = touch_event_test_scale*0.4f + touch_event_test_target*0.6f;

    if (m_ObjectsToBePhotographed.isEmpty()){
      m_PlayerVehicle.draw(gl, m_TotemsCamera, null, frame_duration_seconds);
    }

    // Drops the camera translation, so the clock background and the following code start from
    // identity.
    gl.glLoadIdentity();
    
    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
    m_EclipseClock.drawBackground(gl);
    
    m_StopWatch.addStoppedTime( "draw player + clock", 1 );

    if (m_ObjectsToBePhotographed.isEmpty()){
      float glow;
      // While orchestrateIntro returns true, the outline glow pulses slowly between 0.5 and 1.0
      // and the logo letters are frozen. Otherwise the glow pulses three times faster between 1/3
      // and 1.
      if (m_TotemsStage.orchestrateIntro(frame_duration_seconds)){
        glow = 0.75f + 0.25f * (float)Math.sin(m_GameTimeSeconds);
        m_GameWorldManager.freezeLogoLetters();
      } else {
        glow = ((float)Math.sin(m_GameTimeSeconds*3.0f) + 2.0f) / 3.0f;
      }

      m_SimpleStateManager.enableVerticesSuplyColors( gl );
      
      m_TaskCardManager.draw(gl, m_StopWatch);        
    
      m_TextureManager.useTexture(gl, TEXTUREIDGUI);
      m_WorldObjectsManager.draw(gl, m_TotemsCamera, m_StopWatch, frame_duration_seconds );
      
      gl.glEnable( GL10.GL_TEXTURE_2D );
      gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
      gl.glEnable(GL10.GL_BLEND);
      gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
      m_TextureManager.useTexture(gl, TEXTUREIDGUI);
      m_TaskCardManager.drawTexturedTransparentText(gl, m_StopWatch);
      gl.glDisable(GL10.GL_BLEND);
      gl.glDisable(GL10.GL_TEXTURE_2D);
      gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      m_SimpleStateManager.disableVerticesSuplyColors( gl, null );
    
      // The outlines take this constant orange colour scaled by the glow, since the vertex colours
      // are turned off just above.
      gl.glColor4f(1.0f * glow, 0.75f * glow, 0.0f, 1.0f);
      m_GameWorldManager.TotemsManager_drawTotemPartsOutlines(gl, m_TotemsCamera, m_StopWatch);
      m_TaskCardManager.drawOutlines(gl, m_StopWatch );
    
      
      gl.glEnable( GL10.GL_TEXTURE_2D );
      gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      gl.glEnable(GL10.GL_BLEND);
      gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
      m_SimpleStateManager.enableVerticesSuplyColors( gl);
      
      gl.glLoadIdentity();
      // Each texture is loaded on its first use and only bound on later frames.
      m_TextureManager.useTexture_addOnce(gl, "textures/gems_a.png"
                                          , true, true, true);
      m_GameWorldManager.IdolGemsManager_draw(gl, m_TotemsCamera, m_StopWatch, frame_duration_seconds);
      m_TextureManager.useTexture_addOnce(gl, "textures/temples_b.png"
                                          , true, true, true);
      m_GameWorldManager.GatesManager_draw(gl, m_TotemsCamera, m_StopWatch, frame_duration_seconds);
      
      // particles are drawn last, with depth writes disabled
      gl.glDepthMask(false);
      m_TextureManager.useTexture_addOnce(gl, "textures/node_parts.png"
                                          , true, true, true);
      m_GameWorldManager.IdolsManager_draw(gl, m_TotemsCamera, m_StopWatch, frame_duration_seconds);

      // The particle pass is skipped when no effect was updated in this frame.
      if (pfx_updates > 0){
        m_StopWatch.restart();
        m_TextureManager.useTexture_addOnce(gl, "textures/pfx.png", true, true, true);
        m_SimpleStateManager.enableVerticesSuplyColors( gl );
        gl.glLoadIdentity();
        gl.glDepthMask(false);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        // Particles are sorted and drawn among the landscape layers using the camera, the screen
        // width, the particle z offset, the landscape depth range and the current layer order. The
        // return value is the number of drawn batches, kept for the timings.
        m_DrawnPFX_batchEntries = m_ParticleManager.drawTriangledQuads_TotemsSorted(gl, m_DrawStatistics
                                                                                    , m_TotemsCamera.x, m_TotemsCamera.y
                                                                                    , SCREEN_LOGICAL_WIDTH, Z_PFX_OFFSET
                                                                                    , Z_LANDSCAPES_NEAR, Z_LANDSCAPES_FAR
                                                                                    , Landscape.LANDSCAPE_WIDTH_SCREENSPACE
                                                                                    , m_LandscapesManager.getLandscapeLayersOrder () );
        m_StopWatch.addStoppedTime( "draw pfx", m_DrawnPFX_batchEntries );
      }

      // The intro is drawn last, over everything else, while depth writes are still off.
      m_TotemsStage.renderIntro(gl, m_TextureManager, m_DynamicGuiMesh, frame_duration_seconds);
      // Depth writes must be restored here, because glClear leaves the depth buffer alone while
      // the depth mask is false, and the next frame's clear would then fail.
      gl.glDepthMask(true);
      
      gl.glDisable(GL10.GL_BLEND);
      gl.glDisable( GL10.GL_TEXTURE_2D );
    } else {
      // While photographing, the achievements are drawn instead of the world, with the pole
      // parts' outlines in full outline colour.
      m_SimpleStateManager.enableVerticesSuplyColors( gl );
      // The same GUI texture and vertex-colour setup used for world objects in the normal branch.
      m_TextureManager.useTexture(gl, TEXTUREIDGUI);
      m_ObjectsToBePhotographed.draw(gl, m_TotemsCamera, m_StopWatch, frame_duration_seconds );
      m_SimpleStateManager.disableVerticesSuplyColors( gl, null );
      gl.glColor4f(1.0f, 0.75f, 0.0f, 1.0f);
      m_GameWorldManager.photographer_drawOutlines(gl, m_TotemsCamera);
    }
  }

  // -------------------------------------------------------------------------------------------------------------------------------
  private void   handleStatisticsOutput( int pfx_updates ){
    // -- output a statistics summary for debugging --------------------------------------------------------------------
    if ( m_FpsMeasure.areStatsOutputedToLog() ){
      // Passes true as the last argument when the log level is below 2.
      m_StopWatch.logStoppedTimes_resetStorage( DebugLogOutput, "SILENT TOTEMS", 0.7f, !DebugLogOutput.isCurrentLogLevelAtleast(2) );
      // pfx_updates packs three counts in decimal: emitters*1,000,000 + emitting*10,000 +
      // particles. For example, 3,051,234 gives 3 updated emitters, 5 emitting and 1234 particles.
      final int updated_emitters    = (            pfx_updates) / 1000000;
      final int emitting_emitters   = (            pfx_updates - 1000000*updated_emitters) / 10000;
      final int updated_particles   = (            pfx_updates - 1000000*updated_emitters - emitting_emitters * 10000);
      // A direct, native-order buffer of 18 ints for ParticleManager to fill. It is copied into an
      // array, and only entries 3 to 8 are logged.
      ByteBuffer     bb = ByteBuffer.allocateDirect(4*18);
      bb.order(ByteOrder.nativeOrder());
      IntBuffer statisticsBuffer_Size18entries = bb.asIntBuffer();
      m_ParticleManager.GetStatusInfoCounts( statisticsBuffer_Size18entries );
      int[] pfx_stats = new int[18];
      statisticsBuffer_Size18entries.position(0);
      statisticsBuffer_Size18entries.get(pfx_stats);
      final int objects_count = m_WorldObjectsManager.getObjectCount() + m_LandscapesManager.getObjectCount();
      DebugLogOutput.log(1, "WorldObjects:" + objects_count
                      + ", draw calls:" + m_DrawStatistics.drawCalls
                      + ", real draws:" + m_DrawStatistics.realDraws
                      + ", drawn tris:" + m_DrawStatistics.verticesDrawn
                      + ". EMI updated:" + updated_emitters + ", emit:" + emitting_emitters
                      + ", batches:" + m_DrawStatistics.drawnParticleBatches
                      + ". PAR updated:" + updated_particles + ", drawn:" + m_DrawStatistics.drawnParticles
                      + ", managed:" + pfx_stats[3] + "/" + pfx_stats[4]
                      + ". LOADED fx:" + pfx_stats[5] + "/" + pfx_stats[6]
                      + ", states:" + pfx_stats[7] + "/" + pfx_stats[8]
                      );
      if (DebugLogOutput.isCurrentLogLevelAtleast(2)){
        DebugLogOutput.log(2, Tools.getMemoryStats());
      }
    }
    // Runs on every loaded frame, whether or not anything was logged, so the counters always cover
    // a single frame.
    m_DrawStatistics.resetForNewFrame();
    
  }

  /**
   * Checks for a pending single screenshot, then drives photographing of achievement objects for
   * as many frames as the screenshooter needs. At the end it checks the GL error flag.
   */
  private void   handleAchievmentsScreenshots( GL10 gl ) throws Exception{
    // -- Achievments screenshot ----------
    if (m_SaveScreenshotNow){
      m_SaveScreenshotNow = false;
      AchievmentsClient.takeAndUploadScreenshot(m_ParentActivityAndContext, DebugLogOutput, gl, 0, 0, getWidth(), getHeight(), null, 200);
    }

    // -- Achievments photographer 
    if (!m_ObjectsToBePhotographed.isEmpty()){
      if (m_AchievmentsScreenshooter==null){
        m_AchievmentsScreenshooter = new AchievmentsScreenshooter(DebugLogOutput,  m_ParentActivityAndContext
                                                                  , m_TotemsCamera
                                                                  , m_GameWorldManager.getPhotoAreaSize()
                                                                  , getWidth(), getHeight());
      }
      boolean   completed;
      // A failure ends the session and shows the error text, instead of retrying it on every
      // frame.
      try{
        completed = m_AchievmentsScreenshooter.orchestrateScreenshots( gl );
      } catch (Exception e){
        new ErrorOutput("AchievmentsScreenshooter", "orchestrateScreenshots() Error", e );
        m_GameWorldManager.photographer_SetErrorText( e.toString() );
        completed = true;
      }
      // Emptying the list switches the next frame back to normal camera following and world
      // drawing.
      if (completed){
        m_AchievmentsScreenshooter = null;
        m_ObjectsToBePhotographed.removeAllElements();
        System.gc();
      }
    }
    // Throws if any earlier GL call left an error; onDrawFrame catches it and skips the rest of
    // the frame.
    checkForGlErrors( gl, "TotemsMain() before camera / new frame" );
  }
  
  /**
   * Sets an orthographic projection in logical units, with x centred on 0 and depth from Z_NEAR to
   * Z_FAR, so drawing does not depend on the pixel size. Then it resets the modelview matrix and
   * clears colour and depth.
   */
  public void    clearAndSetupScreen( GL10 gl ){
    gl.glMatrixMode( GL10.GL_PROJECTION );
    gl.glLoadIdentity();
    CameraOrtho.setupProjectionMatrixViaOrtho( gl, -SCREEN_LOGICAL_WIDTH * 0.5f, (+SCREEN_LOGICAL_WIDTH * 0.5f)
                                               ,  SCREEN_LOGICAL_HEIGHT, 0
                                               , Z_NEAR, Z_FAR, false );
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();
    gl.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
  }

  @Override
  public void
  onSurfaceChanged(GL10 gl, int width, int height) {
    if (height == 0) {       // Prevent A Divide By Zero By
      height = 1;            //Making Height Equal One
    }
    try{
    // The saved pixel size lets handleViewPortEffects restore the full viewport later.
    gl.glViewport(0, 0, width, height);
    m_ScreenWidthPixels  = width;
    m_ScreenHeightPixels = height;
    
    } catch (Exception e) {
      new ErrorOutput("TotemsMain.onSurfaceChanged()", " catched Exception:", e);
    }
  }

	/**
	 * Back plays a sound and closes the activity. Volume keys play a sound but return false, so
	 * the system still changes the volume. Search is consumed. The D-pad becomes synthetic taps,
	 * and left and right only move the vehicle in the world.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventHasBeenHandled=false;
		try {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				eventHasBeenHandled=true;
				m_MediaManager.playSoundEffect(R.string.sound_object_drop);
				m_ParentActivityAndContext.finish();
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				m_MediaManager.playSoundEffect(R.string.sound_gui_button);
				break;
			case KeyEvent.KEYCODE_SEARCH:
				eventHasBeenHandled=true;
				break;
      case KeyEvent.KEYCODE_DPAD_UP:
        eventHasBeenHandled = doGamePadAction(0.0f, -1.0f, false);
        break;
      case KeyEvent.KEYCODE_DPAD_DOWN:
        eventHasBeenHandled = doGamePadAction(0.0f, 1.0f, false);
        break;
      case KeyEvent.KEYCODE_DPAD_LEFT:
        eventHasBeenHandled = doGamePadAction(-1.0f, 0.0f, true);
        break;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        eventHasBeenHandled = doGamePadAction(1.0f, 0.0f, true);
        break;
			default:
				break;
			}
		} catch (Exception e) {
			new ErrorOutput("TotemsMain::onKeyDown()", "Exception", e);
		}
		return eventHasBeenHandled;
	}

  /**
   * Makes a one-shot synthetic tap. x is ±20% of the logical width from the centre, which is
   * ±170.8. y is the vehicle's screen y moved by ±15% of the height, which is ±72. isDown is
   * false, so the tap never becomes a hold. It returns true even before loading ends, so the key
   * is still consumed.
   */
  private synchronized boolean   doGamePadAction( final float x,final float y, boolean move_in_world_only ){
    if (m_AllHasBeenLoaded){
      m_TouchEvent.screen_x = 0.2f * x * SCREEN_LOGICAL_WIDTH;
      final float a_lot_higher = (SCREEN_LOGICAL_HEIGHT*0.15f);
      // Holds the vehicle's current position transformed to screen space for the current camera.
      final Vector3D  worldspace_position = m_PlayerVehicle.transform_layered_worldspace_to_screen( m_PlayerVehicle.getPosition(), m_TotemsCamera );
      m_TouchEvent.screen_y = worldspace_position.y + a_lot_higher * y;
      m_TouchEvent.downTime = m_GameTimeSeconds;
      m_TouchEvent.isCalculated = false;
      m_TouchEvent.isDown = false;
      doTouchAction( move_in_world_only );
    }
    return true;
  }
  
  @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean eventHasBeenHandled=false;
		try {
			switch (keyCode) {
      case KeyEvent.KEYCODE_BUTTON_A:
        // Releasing button A makes a tap at the horizontal centre and at the vehicle's screen
        // height.
        eventHasBeenHandled = doGamePadAction(0.0f, 0.0f, false);
        break;
			default:
				break;
			}
		} catch (Exception e) {
			new ErrorOutput("TotemsMain::onKeyUp()", "Exception", e);
		}
		return eventHasBeenHandled;
	}

  /**
   * In debug builds the raw event is first recorded with the game time, so it can later be
   * replayed through onTouch.
   */
  @Override
  public boolean  onTouchEvent(MotionEvent event) {
    if (m_InputRecorder!=null)
      m_InputRecorder.writeTouchEventToFile( m_GameTimeSeconds, event );
    return onTouch(event.getX(), event.getY(), event.getAction());
  }
  
  /**
   * Always returns true, so the view keeps getting the rest of the gesture. On a press, only the
   * position is stored; the action happens on release or after a 0.5 s hold. For example, x = 540
   * on a 1080-pixel width gives 0.5 and logical x = 0. Moves are ignored, so the position is
   * always where the finger went down.
   */
  private synchronized boolean   onTouch(float event_x_pos, float event_y_pos, int event_action){
    boolean eventHasBeenHandled = true;
    try {
      if (m_AllHasBeenLoaded){
  		  if (event_action == MotionEvent.ACTION_DOWN) {
          final float x_percentage = (event_x_pos / getWidth());
          final float y_percentage = (event_y_pos / getHeight()); // positive, since y is down on the screen but in gl it is up!
          final float screen_x = (x_percentage-0.5f) * SCREEN_LOGICAL_WIDTH ;
          final float screen_y = y_percentage * SCREEN_LOGICAL_HEIGHT;
          m_TouchEvent.screen_x = screen_x;
          m_TouchEvent.screen_y = screen_y;
          m_TouchEvent.downTime = m_GameTimeSeconds;
          m_TouchEvent.isCalculated = false;
          m_TouchEvent.isDown = true;
        } else if (event_action == MotionEvent.ACTION_UP) {
          // Release acts on the stored press position. If a hold has already resolved this press,
          // doTouchAction does nothing because isCalculated is set and isDown is cleared.
          m_TouchEvent.isDown = false;
          doTouchAction( false );
        }
      }
    } catch (Exception e) {
      new ErrorOutput("TotemsMain::onTouchEvent()", "Exception", e);
    }
    return eventHasBeenHandled;
  }

  /**
   * Runs once per loaded frame. After 0.5 s of holding, it calls doTouchAction on every frame: the
   * first call resolves a target, and later calls only move it.
   */
  private void updateTouchActionTime(){
    if (m_TouchEvent.isDown){
      if ( (m_GameTimeSeconds - m_TouchEvent.downTime) > 0.5f){
        doTouchAction(false);
      }
    }
  }

  /**
   * Any touch skips the intro. A new press is tested in priority order: task cards, then world
   * objects, then the landscape (only when the vehicle says a water click makes sense), then the
   * game world. If nothing matches, it falls back to a plain world target. A card hit leaves
   * isCalculated false, so a held press keeps testing cards on each frame.
   */
  private void   doTouchAction( boolean move_in_world_only ){
    m_TotemsStage.skipIntro();
    if (!m_TouchEvent.isCalculated){
      boolean card_touched = false;
      if (!move_in_world_only)
        card_touched = m_TaskCardManager.checkForTouch(m_TouchEvent.screen_x, m_TouchEvent.screen_y);
      if (!card_touched){
        TouchResult   touch_result = new TouchResult();
        // The layer-0 position is computed first. A world-only move keeps it, while the object
        // checks below replace the whole result, including its position.
        touch_result.pos  = LandscapesManager.transformScreenSpaceToLayer0( new Vector3D(m_TouchEvent.screen_x, m_TouchEvent.screen_y, 0.0f), m_TotemsCamera );
        if (!move_in_world_only){
          touch_result = m_WorldObjectsManager.checkForTouch(m_TotemsCamera, m_TouchEvent.screen_x, m_TouchEvent.screen_y, m_PlayerVehicle.getCurrentLandscapeLayerId());
          if ((touch_result.type == PlayerVehicle.TARGET_NONE)
              && (m_PlayerVehicle.doesWaterClickMakeSenseRightNow()) ){
            touch_result = m_LandscapesManager.checkForTouch(m_TotemsCamera, m_TouchEvent.screen_x, m_TouchEvent.screen_y, m_PlayerVehicle.getCurrentLandscapeLayerId());
          }
          if ( (touch_result.type == PlayerVehicle.TARGET_NONE) ){
            touch_result = m_GameWorldManager.checkForTouch(m_TotemsCamera, m_TouchEvent.screen_x, m_TouchEvent.screen_y, m_PlayerVehicle.getCurrentLandscapeLayerId());
          }
        }
        // For the fallback world target, all cards are hidden, the historian text mode is reset
        // and a marker is shown where the tap landed.
        if ( (true == move_in_world_only) || (touch_result.type == PlayerVehicle.TARGET_NONE) ){
          m_TaskCardManager.hideAllCards();
          m_GameWorldManager.resetHistorianTextMode();
          touch_result.type = PlayerVehicle.TARGET_WORLD;
          m_InputRenderer.addNewEvent(m_GameTimeSeconds, touch_result.pos.x, touch_result.pos.y, 1);
        }
        m_PlayerVehicle.setTarget( touch_result );
        m_TouchEvent.isCalculated = true;
      }
    } else if (m_TouchEvent.isDown){
      Vector3D new_pos = new Vector3D(m_TouchEvent.screen_x, m_TouchEvent.screen_y, 0.0f);
      new_pos = LandscapesManager.transformScreenSpaceToLayer0( new_pos, m_TotemsCamera );
      m_PlayerVehicle.updateTargetPos_IfCurrentTypeIsWorld( new_pos );
    }
  }

  private float   m_Sensor_Rotation_X;
  private float   m_Sensor_Rotation_Y;
  private float   m_Sensor_Rotation_Z;

  /**
   * Remaps the sensor axes (X from y, Y from -z, Z from x) and moves each stored angle 20% of the
   * way toward its new reading.
   */
  public  void   setSensorOrientation(float x, float y, float z){
    m_Sensor_Rotation_X = blend_rotation( m_Sensor_Rotation_X, y,  0.2f);
    m_Sensor_Rotation_Y = blend_rotation( m_Sensor_Rotation_Y, -z, 0.2f);
    m_Sensor_Rotation_Z = blend_rotation( m_Sensor_Rotation_Z, x,  0.2f);
  }
  /**
   * Blends along the shorter way around the circle. For example, start 350 and end 10 differ by
   * 340, so end becomes 370, giving 0.2*370 + 0.8*350 = 354. Start 10 and end 350 gives 370 for
   * start and (70 + 296) % 360 = 6.
   */
  private float   blend_rotation( float start, float end, final float percentage ){
    // handles rollovers at 360 degrees
    if (Math.abs(start-end)<180.0f){
      return (end*percentage+(1.0f-percentage)*start);
    }
    if (start>end) end+=360.0f; else start+=360.0f;
    return ((end*percentage+(1.0f-percentage)*start)%360.0f);
  }
  
  
  /**
   * Reads a single pending GL error. If there is one, it throws a RuntimeException with its
   * readable name and the given location.
   */
  public static void     checkForGlErrors( GL10 gl, String msg ){
    final  int  e = gl.glGetError();
    
    if (e!=GL10.GL_NO_ERROR){     throw new RuntimeException("OpenGL Error: " +
                                                             PhoneAbilities.glErrorToString(e)         +" at: "+msg
                                                             );      }
  }
  
  /**
   * A static hook, so any drawing class can add a draw call and its triangle count to the current
   * frame's statistics.
   */
  public static void Statistics_increaseDrawCounter(final int drawn_triangle_count ){
    m_DrawStatistics.addDrawCall( drawn_triangle_count );
  }


  /**
   * While the averaged frame rate is above 58.5, or the blur value is at least 0.5, the value
   * decays by 5% per frame and the viewport alternates between normal and shifted. The shifted
   * viewport moves left and widens by 1 + int(value) pixels; for example, 4.0 decays to 3.8,
   * giving x = -4 and width + 4. When neither condition holds, the toggling stops and the current
   * viewport stays.
   */
  private void handleViewPortEffects( GL10 gl ){
    if (  (m_FpsMeasure.getAveragedFps() > 58.5f)
          || (Effects.m_ScreenUnsharpEffect >= 0.5f) ){
      Effects.m_ScreenUnsharpEffect *= 0.95f;

      if ( FAKEANTIALIAS_CURRENT_VIEWPORT == 0 ){
        gl.glViewport( -1 - (int)Effects.m_ScreenUnsharpEffect, 0
                       ,m_ScreenWidthPixels+1 + (int)Effects.m_ScreenUnsharpEffect, m_ScreenHeightPixels);
        FAKEANTIALIAS_CURRENT_VIEWPORT = 1;
      } else if ( FAKEANTIALIAS_CURRENT_VIEWPORT == 1 ) {
        gl.glViewport( 0, 0, m_ScreenWidthPixels, m_ScreenHeightPixels);
        FAKEANTIALIAS_CURRENT_VIEWPORT = 0;
      }
    }

  }
	
  
  
  /**
   * Depth bands, from far to near: scene limit 120, eclipse 115, landscapes 110 down to 20, GUI
   * from 10 down to the near plane at 0.
   */
  public static float     Z_FAR         = 120.0f;
  public static float     Z_ECLIPSE_FAR         = 115.0f;
  public static float     Z_LANDSCAPES_FAR         = 110.0f;
  public static float     Z_LANDSCAPES_NEAR        =  20.0f;

  public static float     Z_GUI_FAR          =  10.0f;
  public static float     Z_NEAR=   0.0f;

  public static float     Z_FOREGROUND_OFFSET = 5.0f;
  /**
   * Works out to 5 - 7 = -2. It relies on Z_FOREGROUND_OFFSET being declared, and so initialised,
   * first.
   */
  public static float     Z_PFX_OFFSET        = Z_FOREGROUND_OFFSET-7.0f;
  public static float     Z_FOREGROUND_TEXT_OFFSET = -Z_FOREGROUND_OFFSET;



}
