package com.pelmera.totems;

import android.content.Context;

import com.pelmera.tools.BoundingBox;
import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.Coords;
import com.pelmera.tools.Font;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.Tools;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shows a text beside the object that slides from 120 down to -120 on y and hides after
 * CHARACTER_DISAPPEAR_TIME drawn frames per character, unless it is tutorial text.
 */
public class WorldObjectWithText extends WorldObject {
	protected Font.Text m_Text = null;
	protected boolean m_TextNeedsRebuild = false;
	protected boolean m_TextVisible = false;
	protected boolean m_TutorialText = false;
	protected String m_TextNextText = null;
	protected float m_TextBoundingLeft = -1;
	protected float m_TextBoundingRight = 1;

	protected TextProvider m_TextProvider = null;

	protected int CHARACTER_DISAPPEAR_TIME = 5;
	protected int m_TextDisappearTimer = 0;
	protected int m_TextDisappearTimerMax = 10;

	WorldObjectWithText(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, Context context, Font pFont,
			boolean create_design_static_mesh, int landscape_layer_id_zero_based, float static_prescale) {
		super(DEBUGLOG_to_use, phoneAbilities, create_design_static_mesh, landscape_layer_id_zero_based,
				static_prescale);
		m_TextProvider = new TextProvider(context);
		prepareText(pFont, DEBUGLOG_to_use, phoneAbilities);
	}

	protected void prepareText(Font pFont, LogOutput debugLogOutput, PhoneAbilities phoneAbilities) {
		// Without a font m_Text stays null, and the rebuild in draw needs it, so setNextText must
		// not be used on such an object.
		if (pFont != null) {
			m_Text = pFont.newText(debugLogOutput, null, phoneAbilities);

			// 200 x 200 for linebreak
			// !!! multiplied meshpoint number by 26, at 25 new space for one more character is required to lead to problems
			m_Text.setTextArea(200, 200);
			m_Text.setScale(1.0f);
			m_Text.setPosition(0, 0, 0);
			m_Text.setHorizontalAlign(Font.HorizontalAlign.Left);
			m_Text.setVerticalAlign(Font.VerticalAlign.Bottom);
			m_Text.flipTextVerticalyForNextRebuild();
		}
		else {
			// TODO: WOM.prepareText() if there was no font...
			debugLogOutput.log(0, "prepareText() can't prepare, pFont is NULL!");
		}

	}

	// this upgrates the WorldObject so next text on draw will appear on side of (visible) object
	public void setNextText(String text) {
		m_TextNextText = text;
		m_TextNeedsRebuild = true;
		m_TextVisible = true;
		m_TutorialText = false;
	}

	// a long, tutorial text that is alway visible
	protected void setNextText_AlwaysVisibleTutorialText(String text) {
		setNextText(text);
		// Must follow setNextText, which clears the tutorial flag.
		m_TutorialText = true;

		// TODO: TutorialText cannot be switched off yet
	}

	public boolean isTextVisible() {
		return m_TextVisible;
	}

	public void hideText() {
		m_TextVisible = false;
	}

	@Override
	public boolean isToBeRemoved() {
		// An object whose dissolve has finished still stays in the manager's list while its text
		// is visible, so a running text is never cut off by removal.
		return (m_DissolveThenRemove == 0 && !m_TextVisible);
	}

	@Override
	public void draw(GL10 gl, Coords camera, ColorFloats landscape_color, float frame_duration_seconds)
			throws Exception {
		if (m_TextNeedsRebuild) {
			m_TextNeedsRebuild = false;
			// The rebuild is deferred to draw, so several setNextText calls before one draw build
			// only the last text. Lines break at 25 characters.
			m_Text.setText_rebuildingMesh(Tools.lineBreakText(m_TextNextText, 25));

			// now that the mesh is created get the bounds to calculate on-screen visibility
			BoundingBox tbb = m_Text.getBoundingBox();
			m_TextBoundingLeft = tbb.min.x;
			m_TextBoundingRight = tbb.max.x;

			// set start of text disappearance
			m_TextDisappearTimer = 0;
			// Example: 40 characters give 5 * 40 = 200 draw calls until the text hides. The timer
			// only advances on draws where the object and text are both visible.
			m_TextDisappearTimerMax = CHARACTER_DISAPPEAR_TIME * m_Text.getStringCharactersCount();
		}

		// render the object
		super.draw(gl, camera, landscape_color, frame_duration_seconds);

		// disappearing text ////////////////////////////////////////////////
		if (m_TextDisappearTimer >= m_TextDisappearTimerMax) {
			m_TextVisible = false;
			m_TextDisappearTimer = 0;
		}

		// text position changes from 120 to -120

		// scale and transform text position on screen (diagonal)
		if (m_Visible && (m_TextVisible || m_TutorialText)) {
			if (!m_TutorialText) {
				m_TextDisappearTimer++;
			}

			float text_pos = m_Pos.x + m_BoundingRight + 5.0f;
			float translate_x = -camera.x + text_pos;
			// Example with max 200: timer 0 gives y offset 120, timer 100 gives 0, timer 200 gives
			// -120.
			float translate_y = -camera.y + 120.0f - 240.0f * ((float) m_TextDisappearTimer / m_TextDisappearTimerMax);
			float translate_z = LandscapesManager.calculateZdepth(m_LandscapeLayerId)
					+ TotemsMain.Z_FOREGROUND_TEXT_OFFSET;

			float depth_scale = LandscapesManager.calculateScale(m_LandscapeLayerId);
			float total_scale = depth_scale * m_DynamicObjectScale;

			// Cleared here and set again only when a wrapped copy is actually rendered, so text
			// that is off screen counts as hidden. The manager then stops drawing it and may
			// remove the object.
			m_TextVisible = false;
			// check for landscape visibility
			if (LandscapesManager.getLandscapeOrderFromId(m_LandscapeLayerId) == 0) {
				// check text visibility, consider repeating/wrapping of landscape
				for (int i = -1; i < 2; i++) {
					// Tries the copies shifted by -6188, 0 and +6188. A copy is drawn if its
					// scaled text extent overlaps -427..427.
					float translate_x_wrapped = translate_x + (Landscape.LANDSCAPE_WIDTH_SCREENSPACE * i);
					if (translate_x_wrapped * depth_scale + m_TextBoundingLeft * total_scale <= 427.0f
							&& translate_x_wrapped * depth_scale + m_TextBoundingRight * total_scale >= -427.0f) {
						// Only the first copy that passes is rendered, because the return below
						// leaves the loop.
						gl.glLoadIdentity();
						gl.glScalef(depth_scale, depth_scale, 1.0f);
						gl.glTranslatef(translate_x_wrapped, translate_y, translate_z);

						gl.glEnable(GL10.GL_TEXTURE_2D);
						gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
						m_Text.render(gl);
						TotemsMain.Statistics_increaseDrawCounter(m_Text.getFontMeshFacesCount());
						gl.glDisable(GL10.GL_TEXTURE_2D);
						gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

						// TODO: set while tests if text to be rendered are visible and shouldn't be shown
						// to quickly on the long text that appears from screen width
						m_TextVisible = true;

						// don't drwa twice???
						// TODO: to be sure that already visible text is visisbel it is ofc drawn twice, check for
						// 429 px distance from both sides
						return;
					}
				}
			}
		}

	} // void draw
}
