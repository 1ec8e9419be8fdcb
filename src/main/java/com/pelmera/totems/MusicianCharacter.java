/*
 * Places a musician figure whose texts each stand for a global volume setting. Touching it cycles
 * to the next setting, applies it to both effects and music, and stores it in shared preferences.
 * It is restored in the constructor.
 */
package com.pelmera.totems;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmera.tools.Font;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.MediaManager;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.ShapeMeshLoader;

import java.util.Vector;

public class MusicianCharacter extends WorldObjectWithText
{
	protected static final String SHAREDPREFSNAME_TOTEMS = "com.pelmera.totems";

	protected SharedPreferences m_Prefs = null;
	protected Vector<String> m_Texts = new Vector<String>();
	protected int m_CurrentText = -1;
	protected MediaManager m_pMediaManager = null;
	
	public MusicianCharacter(LogOutput DEBUGLOG_to_use
			, PhoneAbilities phoneAbilities
			, Context context
			, Font pFont
			, MediaManager pMediaManager
			, int landscape_layer_id_zero_based )
	{
		super(DEBUGLOG_to_use, phoneAbilities
				,context, pFont, false
				,landscape_layer_id_zero_based, 1);
		
		m_pMediaManager = pMediaManager;
		m_TouchEventTargetType = PlayerVehicle.TARGET_MUSICIAN;
		
		
		// design mesh from file
		ShapeMeshLoader meshLoader = new ShapeMeshLoader();
		meshLoader.initMesh(DEBUGLOG_to_use, phoneAbilities, context, "sha_misc/musician.sha", 3.5f);
		// The loaded mesh replaces the static mesh. The draw count and bounding box are then
		// refreshed so the whole shape is drawn and can be touched.
		m_StaticMesh = meshLoader.getStaticMesh();
		setDrawCountToFull();
		updateBoundingBox();
		
		
		// gather texts: one per volume setting
		String prefix = context.getResources().getString(R.string.musician_character_introduction);
		String[] labelTexts = context.getResources().getStringArray(R.array.musician_character_volume_settings_texts);

		for( int i = 0; i < labelTexts.length; i++ )
		{
			m_Texts.add(prefix + labelTexts[i]);
		}
		
		
		// get and apply volume settings
		m_Prefs = context.getSharedPreferences(SHAREDPREFSNAME_TOTEMS, Context.MODE_PRIVATE);
		// The texts must already be gathered here, because setGlobalVolume divides by their count.
		// When nothing is stored yet, the last label is used, which gives full volume.
		m_CurrentText = m_Prefs.getInt("GlobalVolume", labelTexts.length - 1);
		setGlobalVolume();
		
	}

	/**
	 * The index wraps from the last text back to 0, which is silent. The new setting is applied at
	 * once and then committed to preferences.
	 */
	public void doPlayerInteraction()
	{
		m_CurrentText++;
		m_CurrentText %= m_Texts.size();
		setNextText(m_Texts.elementAt(m_CurrentText) );
		
		setGlobalVolume();

		SharedPreferences.Editor p = m_Prefs.edit();
		p.putInt("GlobalVolume", m_CurrentText);
		p.commit();
	}


	/**
	 * Index over (text count − 1) spreads the settings evenly from 0 to 1. With 4 texts, the
	 * indices 0 to 3 give 0, 1/3, 2/3 and 1.
	 */
	public void setGlobalVolume()
	{
		// apply effects and music volume
		float volume = m_CurrentText / (float) (m_Texts.size() - 1);
		m_pMediaManager.setEffectsVolume(volume);
		m_pMediaManager.setMusicVolume(volume);
	}
	
}
