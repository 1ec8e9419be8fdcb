/*
 * Keeps the game palette as HSL colors in two arrays indexed by the COLOR_ constants:
 * changeColorToEvent fills m_InitialColors for an event and copies it into m_CurrentColors, and
 * updateColorsByEclipse rebuilds the current colors as darkened copies. The constructor applies
 * the start palette first, so the arrays are set before any getter runs. Landscape colors combine
 * a hue per landscape layer with a saturation and lightness per depth layer.
 */
package com.pelmera.totems;

import com.pelmera.tools.HSLcolor;
import com.pelmera.tools.Tools;

public class ColorsManager {
	// - NOTE: the intended design here is having ALL colors used as enum index here 
	public static final int COLOR_SUN = 0;
	public static final int COLOR_BACKGROUND_TOP = 1;
	public static final int COLOR_BACKGROUND_BOTTOM = 2;
	private static final int COLOR_LANDSCAPE_ZERO = 3;
	/**
	 * Landscape hues occupy indices 3 up to 3+LANDSCAPES_TOTAL-1 and depth entries start at 10, so
	 * the two blocks stay apart only while LANDSCAPES_TOTAL is at most 7.
	 */
	private static final int COLOR_LANDSCAPE_DEPTH_ZERO = 10;
	private static final int COLORS_COUNT = COLOR_LANDSCAPE_DEPTH_ZERO+LandscapesManager.LANDSCAPES_TOTAL; // - 7 depth layers
	private HSLcolor[] m_InitialColors = new HSLcolor[COLORS_COUNT];
	private HSLcolor[] m_CurrentColors = new HSLcolor[COLORS_COUNT];
	// ------------------------------------------------------------------------
	public HSLcolor getCurrentColor(int color_enum_to_get) {
		return m_CurrentColors[color_enum_to_get];
	}
	/**
	 * Returns fresh objects, one per depth order: each takes the hue of the given landscape layer
	 * and the saturation and lightness of that depth, read from the current colors so eclipse
	 * darkening carries over.
	 */
	public HSLcolor[] getLandscapeLayerColors(int landscape_layer_id__not_current_order) {
		// - to use the most recent colors
		HSLcolor[] landscape_colors = new HSLcolor[LandscapesManager.LANDSCAPES_TOTAL];
		for (int order=0; order<LandscapesManager.LANDSCAPES_TOTAL; order++) {
			landscape_colors[order] = new HSLcolor();
			landscape_colors[order].h = m_CurrentColors[COLOR_LANDSCAPE_ZERO+landscape_layer_id__not_current_order].h;
			landscape_colors[order].s = m_CurrentColors[COLOR_LANDSCAPE_DEPTH_ZERO+order].s;
			landscape_colors[order].l = m_CurrentColors[COLOR_LANDSCAPE_DEPTH_ZERO+order].l;
		}
		return landscape_colors;
	}
	// ------------------------------------------------------------------------
	public ColorsManager() {
		changeColorToEvent(EVENT_GAMESTART);
	}
	// ------------------------------------------------------------------------
	public void updateColorsByEclipse(float eclipse_percentage) {
		// - the eclipse darkens all colors, at full eclipse to a third of their initial lightness
		for (int i=0; i<m_InitialColors.length; i++) {
			// Copying from the initial colors keeps calls from compounding: at eclipse 0.5, an
			// initial lightness of 0.85 becomes 0.85*(1-0.33)=0.5695 on every call.
			m_CurrentColors[i] =  new HSLcolor(m_InitialColors[i]);
			m_CurrentColors[i].l *= 1.0f - 0.66f*eclipse_percentage;
		}
	}
	
	// ------------------------------------------------------------------------
	public static final int EVENT_GAMESTART = 0; 
	public static final int EVENT_GAMEOVER = 1;
	public static final int EVENT_POPECLIPSE = 2;
	public static final int EVENT_FLOOD = 3;
	public static final int EVENT_EVILTOOTH = 4;
	/**
	 * Start and game-over rebuild the initial palette, while EVENT_POPECLIPSE edits it in place,
	 * so one of those must come first; EVENT_FLOOD, EVENT_EVILTOOTH and other values change
	 * nothing there, but the closing copy still resets the current colors, dropping eclipse
	 * darkening.
	 */
	public void changeColorToEvent(int event_enum) {
		switch (event_enum) {
		case EVENT_GAMESTART:
			{
				m_InitialColors[COLOR_SUN] = new HSLcolor(79,0.17f,0.85f);
				// - background gradient
					float BACKGROUNDHUE = Tools.array_modulo_float(randomizeHue(false)+45, 360.0f);
					m_InitialColors[COLOR_BACKGROUND_TOP] = new HSLcolor(BACKGROUNDHUE,0.5f,0.4f);
					m_InitialColors[COLOR_BACKGROUND_BOTTOM] = new HSLcolor(BACKGROUNDHUE,0f,0.8f);
				float AVERAGEHUE = randomizeHue(false);
				for (int index=0; index<LandscapesManager.LANDSCAPES_TOTAL; index++) {
					m_InitialColors[COLOR_LANDSCAPE_ZERO+index] = new HSLcolor(AVERAGEHUE,1.0f,0.5f);
					m_InitialColors[COLOR_LANDSCAPE_ZERO+index].shiftHueByRandom(-20.0f,20.0f);
				}
				// - minimalistic silhouette palette in prepared father depth layers:
				for (int index=0; index<LandscapesManager.LANDSCAPES_TOTAL; index++) {
					float plan = index+1;
					float sat = 1.0f - (plan/7.0f);
					// Depth 0 is black, and later depths get lighter and less saturated; for
					// example, index 1 gets sat 1-2/7=0.714 and light 2/14+0.05=0.193.
					float light = index>0?(plan/14.0f+0.05f):0.0f;
					m_InitialColors[COLOR_LANDSCAPE_DEPTH_ZERO+index] = new HSLcolor(0,sat,light);
				}
			}
			break;
		case EVENT_GAMEOVER:
			{
				// - prepared gradient
				float BACKGROUNDHUE = 27;
				m_InitialColors[COLOR_BACKGROUND_TOP] = new HSLcolor(BACKGROUNDHUE,1.0f,0.2f);
				m_InitialColors[COLOR_BACKGROUND_BOTTOM] = new HSLcolor(BACKGROUNDHUE,0.5f,0.0f);
				m_InitialColors[COLOR_SUN] = new HSLcolor(m_InitialColors[COLOR_BACKGROUND_TOP]);
					m_InitialColors[COLOR_SUN].l *= 0.6f; // dimmed
				for (int index=0; index<LandscapesManager.LANDSCAPES_TOTAL; index++) {
					m_InitialColors[COLOR_LANDSCAPE_ZERO+index] = new HSLcolor(BACKGROUNDHUE,1.0f,1.0f);
				}
				for (int index=0; index<LandscapesManager.LANDSCAPES_TOTAL; index++) {
					float plan = index+1;
					float sat =    0.4f*(1.0f/plan);
					// Here depth 0 is the darkest and most saturated (sat 0.4, light 0.2); index 1
					// gives sat 0.2 and light 0.6.
					float light = 1.0f-0.8f*(1.0f/plan);
					m_InitialColors[COLOR_LANDSCAPE_DEPTH_ZERO+index] = new HSLcolor(0,sat,light);
				}
			}
			break;
		case EVENT_POPECLIPSE: // - bright sun and background, lighter depth layers
				m_InitialColors[COLOR_SUN].s = 1.0f;
				m_InitialColors[COLOR_SUN].l = 0.95f;
				m_InitialColors[COLOR_BACKGROUND_TOP].s = 0.8f; 
				m_InitialColors[COLOR_BACKGROUND_TOP].l = 0.9f;
				m_InitialColors[COLOR_BACKGROUND_BOTTOM].s = 0.5f; 
				m_InitialColors[COLOR_BACKGROUND_BOTTOM].l = 0.6f; 
				for (int index=0; index<LandscapesManager.LANDSCAPES_TOTAL; index++) {
					float plan = index+1;
					float sat =   1.0f-0.6f*(plan/7.0f);	
					// Index 1 gets sat 1-0.6*2/7=0.829 and light 2/14+0.5=0.643; the hues of sun
					// and background stay as set before.
					float light = index>0?(plan/14.0f+0.5f):0.1f;
					m_InitialColors[COLOR_LANDSCAPE_DEPTH_ZERO+index] = new HSLcolor(0,sat,light);
				}
			break;
		}
		// - select initial values
		for (int i=0; i<m_InitialColors.length; i++)
			m_CurrentColors[i] =  new HSLcolor(m_InitialColors[i]);
	}
	
	// ------------------------------------------------------------------------
	public static float randomizeHue(boolean independantToRandomizerSeed) {
		float hue;
		// With true, the hue comes from the clock and Tools.random is not called, so its sequence
		// is left as it is; otherwise Tools.random gives a hue between 0 and 360.
		if (independantToRandomizerSeed) {
			long randomized = System.currentTimeMillis()%36000; // - 0..35999 ms, scaled to a hue of 0..359.99
			hue = randomized / 100.0f;
		}
		else
			hue = Tools.random(0.0f, 360.0f);
		return hue;
	}

}
