/*
 * Creates and owns the totem objects of the world. The constructor builds the floating logo
 * letters, the totem maker and its pole. Walking, flying or static parts and an evil character are
 * placed later, on request, through the world space manager. m_TotemParts holds both logo letters
 * and collectible parts and serves nearest-part lookup, outline drawing, removal and resume.
 * Collecting a part moves it near the totem maker, marks it found and adds a task card chosen by
 * its class. placeEvilCharacter must run before doEvilInteraction, which uses m_Evil.
 */
package com.pelmera.totems;

import android.content.Context;

import com.pelmera.tools.Coords;
import com.pelmera.tools.Font;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.MediaManager;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.StopWatch;
import com.pelmera.tools.Tools;
import com.pelmera.tools.Vector3D;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class TotemsManager
{

public static final	int		TOTEM_PART_STATIC								=	0;
public static final	int		TOTEM_PART_FLYING								=	1;
public static final	int		TOTEM_PART_WALKING								=	2;

/**
 * Passed as the last TotemPartFlying argument for logo letters; placeTotemPart passes false
 * instead.
 */
private	static final	boolean	TOTEM_LETTER		=	true;

public static final	float	LOGO_LETTER_X_STARTPOS							=	2804.0F;



/**
 * Logo letters sit in both lists: m_LogoParts for freezing, and m_TotemParts for lookup, drawing
 * and resume.
 */
private			Vector<TotemPart>			m_TotemParts					=	new Vector<TotemPart>();
private			Vector<TotemPart>			m_LogoParts						=	new Vector<TotemPart>();
public			TotemPole					m_TotemPole						=	null;
private			TotemMaker					m_TotemMaker					=	null;
private			EvilCharacter				m_Evil							=	null;
																		
private			LogOutput					DebugLogOutput					=	null;
private			PhoneAbilities				m_pPhoneAbilities				=	null;
private			Context						m_Context						=	null;
private			LandscapesManager			m_pLandscapesManager			=	null;
private			WorldObjectsManager			m_pObjectsRenderManager			=	null;
private			WorldSpaceManager			m_pWorldSpaceManager			=	null;

private			PlayerVehicle				m_pPlayerVehicle				=	null;

private			MediaManager				m_pMediaManager					=	null;

private			Font						m_pFont							=	null;

private			AchievmentsManager			m_pAchievmentsManager			=	null;


public TotemsManager( LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, Context context, Font pFont, MediaManager pMediaManager, AchievmentsManager pAchievmentsManager, EclipseClock pEclipseClock, LandscapesManager pLandscapesManager, WorldObjectsManager pWorldObjectsManager, WorldSpaceManager pWorldSpaceManager, PlayerVehicle pPlayerVehicle ) throws Exception
	{
	DebugLogOutput					=	DEBUGLOG_to_use;
	m_pPhoneAbilities				=	phoneAbilities;
	m_Context						=	context;
	m_pMediaManager					=	pMediaManager;
	m_pAchievmentsManager			=	pAchievmentsManager;
	m_pLandscapesManager			=	pLandscapesManager;
	m_pObjectsRenderManager			=	pWorldObjectsManager;
	m_pWorldSpaceManager			=	pWorldSpaceManager;
	m_pPlayerVehicle				=	pPlayerVehicle;
	m_pFont							=	pFont;
	
	
	String 	logo				=	"silent totems";
	
	
	// **********************
	// logo
	
	float		pos_x				=	LOGO_LETTER_X_STARTPOS;
	int			landscape_layer_id	=	0;
	
	TotemPart	newTP				=	null;
	
	// Each non-space character loads its own shape file under sha_letters and is registered with
	// the render manager. The x advance uses the latest letter built, so a space advances by 1.6
	// times the width of the letter before it.
	for( int i = 0; i < logo.length(); i++ )
		{
		char curchar	=	logo.charAt(i);
		
		if( curchar != ' ' )
			{
			newTP			=	new TotemPartFlying(
								DEBUGLOG_to_use, phoneAbilities, context, m_pMediaManager,
								pLandscapesManager, landscape_layer_id, pPlayerVehicle,
								"sha_letters/" + curchar + ".sha", TOTEM_LETTER );
			
			newTP.setPosition(			pos_x,	100.0F, landscape_layer_id );
			
			m_LogoParts.add( newTP );
			m_TotemParts.add( newTP ); 
			
			pWorldObjectsManager.add( newTP );
			}
		
		pos_x	+=	newTP.getBoundingBox_objectCoordinateSpace().getWidth() * 1.6F;
		}
	
	// The logo span, widened 100 units to the left, is pre-occupied on layer 0 before any part is
	// placed through addObject.
	m_pWorldSpaceManager.preOccupySpace( landscape_layer_id, LOGO_LETTER_X_STARTPOS-100.0F, pos_x );
	
	
	// **********************
	// totemmaker
		
	m_TotemMaker			=	new TotemMaker(
										DEBUGLOG_to_use, phoneAbilities, context, m_pFont, pAchievmentsManager,
										pEclipseClock,	 landscape_layer_id );
	
	// The maker goes 900 units past the logo's end, and its bounds plus 500 more units to the
	// right are pre-occupied as well.
	float	pos_totemmaker_x	=	pos_x + 900.0F;

	m_TotemMaker.setPositionOnGround_fittingLandscape( pos_totemmaker_x, landscape_layer_id, pLandscapesManager,
			0.0F, 150.0F, 200.0F );
	
	float	bounding_left			=	m_TotemMaker.getPosition().x + m_TotemMaker.getDynamicBoundingLeft();
	float	bounding_right			=	m_TotemMaker.getPosition().x + m_TotemMaker.getDynamicBoundingRight()	+ 500.0F;
	
	m_pWorldSpaceManager.preOccupySpace( landscape_layer_id, bounding_left, bounding_right );
	
	pWorldObjectsManager.add( m_TotemMaker );
	
	// **********************
	// totem pole

	m_TotemPole			=	new TotemPole( m_pAchievmentsManager, pLandscapesManager, landscape_layer_id, m_TotemMaker.getPosXforTotemPole() );
	}
	
	
	
	
	
	public void freezeLogoLetters()
		{
		// The cast holds because every logo part is built as TotemPartFlying.
		for( TotemPart tp: m_LogoParts )
			{
			((TotemPartFlying) tp).freezeLogoLetters();
			}
		}
	
	
	
	
	
	public void placeEvilCharacter( int landscape_layer_id ) throws Exception
		{
		m_Evil						=	new EvilCharacter(
				DebugLogOutput, m_pPhoneAbilities, m_Context, m_pFont, landscape_layer_id );
		
		final float construction_distance	=	800.0F;
		
		// addObject returns an x for the character's bounds with 800 units of room. The character
		// then goes to the lowest landscape point within that 800-unit range and is offset 50
		// units toward negative y.
		float pos_x	=	m_pWorldSpaceManager.addObject(
							landscape_layer_id,
							m_Evil.getDynamicBoundingLeft(), m_Evil.getDynamicBoundingRight(),
							construction_distance );
		
		pos_x	=	m_pLandscapesManager.findLowestLocalLandscapePoint(
							landscape_layer_id, pos_x, pos_x + construction_distance );
		
		m_Evil.setPositionOnGround( pos_x, landscape_layer_id, m_pLandscapesManager );
		
		m_Evil.setPositionRelative( 0.0F, -50.0F );
		
		m_pObjectsRenderManager.add( m_Evil );
		}
	
	

	
	
		
	public void placeTotemPart( int landscape_layer_id, int totem_type ) throws Exception
		{
		TotemPart	newTP = null;
		
		// Any type other than walking or flying, TOTEM_PART_STATIC included, builds a plain
		// TotemPart; each gets an empty shape filename.
		if( totem_type == TOTEM_PART_WALKING )
			{
			newTP		=	new TotemPartWalking(
					DebugLogOutput, m_pPhoneAbilities, m_Context, m_pMediaManager,
					m_pLandscapesManager, landscape_layer_id, m_pPlayerVehicle, "", m_pAchievmentsManager );
			}
		else if( totem_type == TOTEM_PART_FLYING )
			{
			newTP		=	new TotemPartFlying(
					DebugLogOutput, m_pPhoneAbilities, m_Context, m_pMediaManager,
					m_pLandscapesManager, landscape_layer_id, m_pPlayerVehicle, "", false );
			}
		else
			{
			newTP		=	new TotemPart(
					DebugLogOutput, m_pPhoneAbilities, m_Context, m_pMediaManager,
					m_pLandscapesManager, landscape_layer_id, "" );
			}

		// construction!! into Worldspace!
		float pos_x	=	m_pWorldSpaceManager.addObject(
								landscape_layer_id, newTP.getDynamicBoundingLeft(), newTP.getDynamicBoundingRight(), 0.0F );
		
		// For a walking part this call also creates its trackers, which its draw needs.
		newTP.setPositionOnGround( pos_x, landscape_layer_id, m_pLandscapesManager );

		m_TotemParts.add(newTP);

		m_pObjectsRenderManager.add(newTP);
		}
	

	
	
		
	public TotemPart getNearestTotemPart( Vector3D pos, int layer_id, float max_distance )
		{
		float		nearest_dist	= 99999.9F;
		TotemPart	found_one		= null;
		
		for( int i=0; i<m_TotemParts.size(); i++ )
			{
			// Only parts on the given layer that are not yet on the pole count. A part must be
			// strictly nearer than max_distance, and on a tie the earlier one in the list wins;
			// null means none qualified.
			if(		m_TotemParts.elementAt(i).getCurrentLandscapeLayerId() == layer_id
					&&
					m_TotemParts.elementAt(i).m_IsOnPole == false	)
				{
				final float distance = pos.getDistance( m_TotemParts.elementAt(i).getPosition() );
				
				if( distance < max_distance && distance < nearest_dist )
					{
					nearest_dist	= distance;
					found_one		= m_TotemParts.elementAt(i);
					}
				}
			}
		
		return found_one;
		}

	
	
	

	public TotemPart collectAndVanish_NearestTotemPart(
		Vector3D			pos,
		int					landscapeLayerId,
		LandscapesManager	pLandscapesManager,
		MediaManager		pMediaManager )
		throws Exception
		{
		TotemPart found_one	= getNearestTotemPart(							pos, landscapeLayerId, 20.0F );
		
		if( found_one != null )
			{
			// An already found part is returned untouched, while a newly collected one makes the
			// method return null.
			if( found_one.m_HasBeenFound )
				{
				return found_one;
				}
			
			pMediaManager.playSoundEffect(
					R.string.sound_object_totem_part_vanish );

			float dist_half	=	100.0F;

			// Collected parts land within 100 units either side of the maker's spot for parts, on
			// the maker's layer.
			float pos_x	=	m_TotemMaker.getPosXforTotemParts() +		Tools.random( -dist_half, dist_half );
			
			found_one.setPositionOnGround( pos_x, m_TotemMaker.m_LandscapeLayerId, pLandscapesManager );

			found_one.setAsFound( true );
			
			// Walking is tested before flying, and a flying logo letter earns its own card.
			if( found_one instanceof TotemPartWalking )
				m_pAchievmentsManager.addTaskCard( "CATCHSPIDER" );
			else if( found_one instanceof TotemPartFlying )
				if( ((TotemPartFlying) found_one).isUsedAsFloatingLetter() == false )
					m_pAchievmentsManager.addTaskCard( "CATCHFLYING" );
				else
					m_pAchievmentsManager.addTaskCard( "CATCHLOGO" );
			}
			
		return null;
		}
	
	

	
	
	public void drawTotemPartsOutlines(
			GL10
				pGL,
			Coords
				camera,
			StopWatch
				stopWatch								)
		throws Exception
		{
		/// draw only ones on layer order zero
		int		drawn	=	0;
		for( int i=0; i<m_TotemParts.size(); i++ )
			{
			final int		next_layer_id					=	m_TotemParts.elementAt(i).getCurrentLandscapeLayerId();
			final int		next_layer_order					=	LandscapesManager.getLandscapeOrderFromId( next_layer_id );

			// Only parts on an order-0 layer get outlines, and drawn counts them for the
			// stopwatch; the removal check runs for every part, whatever its layer.
			if( next_layer_order == 0 )
				{
				m_TotemParts.elementAt(i).drawOutlines( pGL, camera );
				drawn++;
				}
			
			// Parts flagged for removal leave the list during the outline pass. The next part
			// moves to index i and is checked in the next pass.
			if( m_TotemParts.elementAt(i).isToBeRemoved() )
				{
				m_TotemParts.remove(i);
				i--;
				}
			}
		stopWatch.addStoppedTime( "draw totemOutlines", drawn );
		}


	
	
	
	/**
	 * Adds to the list only, unlike placeTotemPart, which also reserves world space and registers
	 * with the render manager.
	 */
	public void addTotemPart( TotemPart	newTP )	{ m_TotemParts.add( newTP );	}

	
	
	
	
	
	public void doTotemMakerInteraction(
		MediaManager	pMediaManager				)
		{
		m_TotemMaker.doPlayerInteraction( pMediaManager, this );
		};

	
	
	
	public void doEvilInteraction( )
		{
		m_Evil.doPlayerInteraction();
		};

	
	


	public void onResume()
		{
		// Logo letters are resumed too, since they are also in m_TotemParts.
		for( int i=0; i<m_TotemParts.size(); i++ )
			{
			m_TotemParts.elementAt(i).onResume();
			}
		}
	
	
	
	
	
}
