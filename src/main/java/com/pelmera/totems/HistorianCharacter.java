package com.pelmera.totems;

import android.content.Context;

import com.pelmera.tools.Font;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.ShapeMeshLoader;

//-*********************************************************************************************
public class HistorianCharacter extends WorldObjectWithText
{
	//-**********************************************************************************************
	private TaskCardManager m_pTaskCardManager = null;
	
	//-**********************************************************************************************
	private boolean m_IntroTextSaid = false;//whether the intro text has been said already
	
	/**
	 * Only MODE_TEXT is read; resetTextMode sets the next mode back to it.
	 */
	private static final int MODE_TEXT = 0;
	private static final int MODE_ARCHIVE = 1;
	private static final int MODE_HINTS = 2;
	private int m_ShowModeNext = MODE_TEXT;
	private int m_HasBeenTouchedCount = 0;//how often the historian has been touched; selects the next story part
	
	//-**********************************************************************************************
	HistorianCharacter(
		LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities,  Context context, Font pFont,
		TaskCardManager pTaskCardManager, int landscape_layer_id_zero_based)
	{
		super(DEBUGLOG_to_use, phoneAbilities, context, pFont, false, landscape_layer_id_zero_based, 1.0f);
		
		m_pTaskCardManager = pTaskCardManager;
		
		m_TouchEventTargetType = PlayerVehicle.TARGET_HISTORIAN;//touch target type of the historian
		
		final ShapeMeshLoader meshLoader = new ShapeMeshLoader();
		meshLoader.initMesh(DEBUGLOG_to_use, phoneAbilities, context, "sha_misc/historian.sha", 5.5f);
		m_StaticMesh = meshLoader.getStaticMesh();
		
		// Both calls come after m_StaticMesh is assigned from the loaded shape.
		setDrawCountToFull();

		updateBoundingBox();
	}
	
	//-**********************************************************************************************
	public void doPlayerInteraction()
	{		
		// Post-increment: the current count picks the story part, then the count advances, so the
		// first touch gets part 0, the next part 1, and so on.
		setNextText(m_TextProvider.getStoryPart(m_HasBeenTouchedCount++));
	}
	
	//-**********************************************************************************************
	public void resetTextMode()
	{
		m_ShowModeNext = MODE_TEXT;
	}
	
}//public class HistorianCharacter extends WorldObjectWithText
