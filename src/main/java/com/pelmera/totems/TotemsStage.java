/*
 * Runs the opening intro. A centered text scroller shows chapter 0 text over a black quad, and
 * once the scroll ends, or skipIntro is called, the black layer fades out over about two seconds.
 * prepareStage must run before renderIntro, because renderIntro uses the scroller that
 * prepareStage creates. Each frame, orchestrateIntro advances the fade and reports whether the
 * intro is still running, while renderIntro draws the overlay and updates the scroller. The two
 * methods share the fade value and both finished flags.
 */
package com.pelmera.totems;

import android.content.Context;

import com.pelmera.tools.Font;
import com.pelmera.tools.GuiMesh;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.TextureManager;

import javax.microedition.khronos.opengles.GL10;

// ========================================================================
public class TotemsStage
// ========================================================================
{

// STATE DATA
// ====================
private float m_BlackBackgroundFade = 1.0f;
/**
 * Set either by skipIntro or by the scroller's own return value in renderIntro; once true, the
 * scroller stops being updated and the fade begins.
 */
private boolean m_ScrollerFinished = false;
/**
 * Latched once the fade reaches zero; after that renderIntro draws nothing and orchestrateIntro
 * keeps returning false.
 */
private boolean m_GamePlayableIntroFinished = false;

// OWNED POINTERS
// ====================
protected Font.TextScroller m_TextScroller = null;
private TextProvider m_TextProvider = null;


// ========================================================================
public TotemsStage(
		Context context
		)
// ========================================================================
{
	// Created at construction so that prepareStage can fetch chapter text without a Context.
	m_TextProvider = new TextProvider( context );
}



// ========================================================================
public void prepareStage(
		LogOutput debugLog,
		PhoneAbilities phoneAbilities,
		Font pFont
		)
// ========================================================================
{
	m_TextScroller = pFont.newTextScroller( debugLog, phoneAbilities );
	m_TextScroller.setHorizontalAlign( Font.HorizontalAlign.Center );
	m_TextScroller.setVerticalAlign( Font.VerticalAlign.Top );
	// Takes effect on the next rebuild, so it has to be set before resetScroller loads the text.
	m_TextScroller.flipTextVerticalyForNextRebuild();
	m_TextScroller.setPosition( 0.0f, 432.0f, 0.0f );
	m_TextScroller.setupVisibleLines( 6 );
	m_TextScroller.setupScrollSpeed( 0.55f );
	m_TextScroller.freezePosition();
	
	// Loads the text only after alignment, position, line count and speed are configured.
	m_TextScroller.resetScroller( m_TextProvider.getChapterText( 0 )  );
}



// ========================================================================
public void skipIntro()
// ========================================================================
{
	m_ScrollerFinished = true;
}


// ========================================================================
public boolean orchestrateIntro(
		float frame_duration_seconds
		)
// ========================================================================
{
	boolean is_running = true;
	
	// The fade drops by 0.5 per second only after scrolling ended, so it goes from 1.0 to 0 in two
	// seconds, for example 100 frames of 0.02 s each.
	if ( m_ScrollerFinished )
		m_BlackBackgroundFade -= 0.5f * frame_duration_seconds;
	
	// The fade is not clamped and may go slightly below zero; the <= test still ends the intro in
	// that case.
	if ( m_BlackBackgroundFade <= 0.0f )
		m_GamePlayableIntroFinished = true;
	
	if ( m_GamePlayableIntroFinished )
		is_running = false;
	
	return is_running;
}




// ========================================================================
public void renderIntro(
		GL10 gl,
		TextureManager textureManager,
		GuiMesh dynamicGuiMesh,
		float frame_duration_seconds
		) throws Exception
// ========================================================================
{
	// render GUI overlay
	if ( !m_GamePlayableIntroFinished )
	{
		
		gl.glEnable( GL10.GL_TEXTURE_2D );
		gl.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
		
		gl.glEnable( GL10.GL_BLEND );
		gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );  // (alpha blending)
		
		textureManager.useTexture( gl, TotemsMain.TEXTUREIDGUI );
		// The mesh is cleared before this frame's quads are added; the background quad goes in
		// first, then any scroller text.
		dynamicGuiMesh.resetMesh_ForNextDynamicUpdate();

		// center is black background
		dynamicGuiMesh.addQuad(
				-427.0f, 0.0f, TotemsMain.Z_LANDSCAPES_NEAR + 5.0f,
				427.0f, TotemsMain.SCREEN_LOGICAL_HEIGHT,
				0.98f, 0.98f, 0.98f, 0.98f
				);

		// Passes the current fade value with the quad, so the black layer follows the value that
		// orchestrateIntro lowers each frame.
		dynamicGuiMesh.addColorForLastQuad( 0.0f, m_BlackBackgroundFade );

		if ( !m_ScrollerFinished )
		{
			// Once this returns true, the scroller is skipped on later frames, and
			// orchestrateIntro starts lowering the fade.
			m_ScrollerFinished = m_TextScroller.updateAndRender( dynamicGuiMesh, frame_duration_seconds );
		}
		
		// Must follow all additions for this frame, or the draw would use stale or unconverted
		// data.
		dynamicGuiMesh.convertMesh_AfterDynamicUpdate();	
		dynamicGuiMesh.draw( gl );
	}
}
// ========================================================================




}
// ========================================================================
// ENDE CLASS
// ========================================================================
