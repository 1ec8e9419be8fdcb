package com.pelmera.totems;

import android.content.Context;

import com.pelmera.tools.Font;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.MediaManager;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.ShapeMeshLoader;

/**
 * Object the totem parts are brought to. Each touch gathers every nearby part onto the pole and
 * picks a text based on how many parts the pole then holds.
 */
public class TotemMaker extends WorldObjectWithText
{

	/* ---------------- CONSTANTS ---------------- */

	public static final int TOTEM_PARTS_NEEDED = 5;

	/**
	 * The pole sits left of the maker and the parts sit right, 150 units each way. For m_Pos.x =
	 * 1000 the pole is at 850 and the parts are at 1150.
	 */
	public static final float TOTEM_POLE_X_OFFSET = -150f;

	private static final float	TOTEM_PARTS_X_OFFSET = 150.0f;

	public static final float TOTEM_PARTS_AREA_SIZE = 200.0f;



	/* ---------------- MEMBER VARIABLES ---------------- */

	
	private AchievmentsManager	m_pAchievmentsManager = null;

	private EclipseClock		m_pEclipseClock = null;


	private int					m_HasBeenTouchedCount = 0;









	
	/* ---------------- SIMPLE FUNCTIONS ---------------- */

	public float getPosXforTotemPole()
	{
		return m_Pos.x+TOTEM_POLE_X_OFFSET;
	}
	public float getPosXforTotemParts()
	{
		return m_Pos.x+TOTEM_PARTS_X_OFFSET;
	}


	




	@Override
	public float getDynamicBoundingLeft()
	{
		// Adds twice the pole offset (-300) to the scaled left bound so that the pole area counts
		// as part of the object.
		return TOTEM_POLE_X_OFFSET*2+m_BoundingLeft*m_DynamicObjectScale;
	}

	@Override
	public float getDynamicBoundingRight()
	{
		return TOTEM_PARTS_X_OFFSET*2+m_BoundingRight*m_DynamicObjectScale;
	}
	
	
	


	
	/* ---------------- CONSTRUCTOR ---------------- */

	

	
	TotemMaker(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, Context context, Font pFont, AchievmentsManager pAchievmentsManager, EclipseClock pEclipseClock, int landscape_layer_id_zero_based)
	{
		super(DEBUGLOG_to_use, phoneAbilities, context, pFont, false, landscape_layer_id_zero_based, 1f);

		m_TouchEventTargetType = PlayerVehicle.TARGET_TOTEMMAKER;
		m_pAchievmentsManager = pAchievmentsManager;
		m_pEclipseClock = pEclipseClock;

		
		// create graphical meshes of this object

		ShapeMeshLoader		meshLoader = new ShapeMeshLoader();
		meshLoader.initMesh(DEBUGLOG_to_use, phoneAbilities, context, "sha_misc/totem_maker_04.sha", 2.5f);
		m_StaticMesh = meshLoader.getStaticMesh();
		setDrawCountToFull();	// Totem Maker is always drawn at full size

		// Runs after m_StaticMesh is assigned; placeParts later reads the resulting object-space
		// box.
		updateBoundingBox();

		setNextText_AlwaysVisibleTutorialText( context.getResources().getString(R.string.totemmaker_gamestart) );
	}



	/* ---------------- MEMBER FUNCTIONS ---------------- */

	
	/**
	 * collects all concurrently colliding totem pole parts and places them around the totem maker
	 * checks if collection of totem pole parts is complete and triggers neccessary events 
	 * @param pMediaManager
	 * @param pTotemsManager
	 */
	public void doPlayerInteraction(MediaManager pMediaManager, TotemsManager pTotemsManager)
	{
		// Incremented before the text choice, so the first touch sees 1.
		m_HasBeenTouchedCount++;

		// The loop stops at the first null. It ends only if a part added to the stack is no longer
		// returned by getNearestTotemPart.
		TotemPart colliding_totemPart = null;

		// collect all concurrently colliding totem pole parts
		do
		{
			//store in the totem pole
			colliding_totemPart = pTotemsManager.getNearestTotemPart(m_Pos, m_LandscapeLayerId, 300.0f); // search radius around the totem maker
			if(colliding_totemPart != null)
			{
				pTotemsManager.m_TotemPole.addToStack(colliding_totemPart);
			}

		}while(colliding_totemPart != null);

		// place collected totem parts around the totem maker
		pTotemsManager.m_TotemPole.placeParts(m_Pos, getBoundingBox_objectCoordinateSpace());

		// This is the total on the pole, not just the parts gathered by this touch.
		int totemparts_count = pTotemsManager.m_TotemPole.getPartsCount();
		

		// The first touch always shows the introduction, even when it completes the pole, so
		// completion can only fire from the second touch on.
		if(m_HasBeenTouchedCount==1)
		{// first time tutorial
			setNextText( m_TextProvider.getTotemMaker_Introduction(m_HasBeenTouchedCount, TOTEM_PARTS_NEEDED) );
		}
		else if(totemparts_count == 0)
		{// no more totem pole parts collected
			setNextText( m_TextProvider.getTotemMaker_Introduction(m_HasBeenTouchedCount, TOTEM_PARTS_NEEDED) );
		}
		else if(totemparts_count < TOTEM_PARTS_NEEDED)
		{// more totem pole parts needed
			// For example, 3 parts on the pole asks for 2 more.
			setNextText( m_TextProvider.getTotemMaker_MoreTotemPartsNeeded(TOTEM_PARTS_NEEDED-totemparts_count) );
		}
		else
		{// Totem Pole is complete !!!
			// The count can exceed TOTEM_PARTS_NEEDED because every part in range is gathered.
			setNextText( m_TextProvider.getTotemMaker_PoleCompleteParts(totemparts_count) );

			// This block runs on every touch while the count stays at 5 or more.
			pTotemsManager.m_TotemPole.saveTotemPoleAsAchievment();
			
			//open pope eclipse achievment
			m_pAchievmentsManager.addTaskCard("POPECLIPSE");

			//totem animation
			m_pEclipseClock.doColorChangingEvent(ColorsManager.EVENT_POPECLIPSE);
		}

	}
}
