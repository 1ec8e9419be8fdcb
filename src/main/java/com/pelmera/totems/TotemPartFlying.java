package com.pelmera.totems;

import android.content.Context;

import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.Coords;
import com.pelmera.tools.ErrorOutput;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.MediaManager;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.Tools;

import javax.microedition.khronos.opengles.GL10;

/**
 * Totem part that hovers with flapping wings until found, or a title-screen letter that rises and
 * dissolves.
 */
public class TotemPartFlying extends TotemPart
{
	/* ---------------- MEMBER VARIABLES ---------------- */
	
	private LandscapesManager				m_pLandscapesManager = null;
	
	private PlayerVehicle					m_pPlayerVehicle = null;
	
	/**
	 * Random start phase in tenths, so parts do not flap in step.
	 */
	private float							m_WingFlapAnimation = Tools.randomInt(0, 30)/10.0f;
	
	
	
	
	/* ---------------- CONSTRUCTOR ---------------- */
	
	private final float REACTION_DISTANCE = 125;
	
	/**
	 * 8 bones give 7 quads per wing, two triangles each, mirrored: 28 triangles per rebuild.
	 */
	final int nbBONES =8;
	float wingsSize=100f;
	float flappingLength=20f;
	/**
	 * 1 means flying. Any value below 1 counts as disabled and then falls by 0.01 per on-screen
	 * frame to 0. It scales the wing span and hover height, so the wings fold and the part lands.
	 */
	float m_CanFly=1.0f;
	boolean m_IsUsedAsFloatingLetter = false;
	private float m_LetterAirHeight = 0;	// only used for letters that fly away from the screen
	private float m_LetterAirSpeed = Tools.random(0.100f, 0.175f);

	/**
	 * 
	 * @param DEBUGLOG_to_use
	 * @param phoneAbilities
	 * @param landscape_layer_id_zero_based
	 * @param context
	 * @param sha_filename__empty_for_random the filename of the .sha file containing the object mesh, or blank to choose one randomly from directory sha_totemparts/
	 * @throws Exception
	 */
	TotemPartFlying(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, Context context, MediaManager pMediaManager, LandscapesManager pLandscapesManager, int landscape_layer_id_zero_based, PlayerVehicle pPlayerVehicle, String sha_filename__empty_for_random, boolean letter) throws Exception
	{
		super(DEBUGLOG_to_use, phoneAbilities, context, pMediaManager, pLandscapesManager, landscape_layer_id_zero_based, sha_filename__empty_for_random);
		
		m_pLandscapesManager = pLandscapesManager;
				
		m_pPlayerVehicle = pPlayerVehicle;
		
		m_IsUsedAsFloatingLetter = letter;


		if(m_IsUsedAsFloatingLetter)
		{
			// Letters get no dynamic mesh, so the wing rebuild in draw is guarded by
			// !m_IsUsedAsFloatingLetter.
			m_ZOffset = TotemsMain.Z_FOREGROUND_TEXT_OFFSET*2;
		}
		else
		{
			// setup dynamic mesh
			SetupDynamicMesh_Initialy(DEBUGLOG_to_use, phoneAbilities, 4*nbBONES, false);
		}
	}

	
	public void freezeLogoLetters()
	{
		m_WingFlapAnimation = 0;
		
		m_LetterAirHeight = 0;
	}

	
	/**
	 * create the wing mesh for the given flap animation time
	 * and pass it to the Graphics Card
	 * @param flap_animation_time the current wing flap animation time
	 * @throws Exception
	 */
	private void createDynamicMesh_WingFlapAnimation(float flap_animation_time) throws Exception
	{
		m_DynamicMesh.resetMesh_ForNextDynamicUpdate();

		// create quads grid mesh

		ColorFloats col = new ColorFloats(0.0f, 0.0f, 0.0f, 1.0f);
		float z = 1;
		
		Coords pos[]= new Coords[nbBONES];
		Coords pos1[]= new Coords[nbBONES];
		for ( int m=0;m<nbBONES;m++)
		{
			
			// Bone x runs from 0 to -87.5 at full flight. The flap amplitude grows from 2.5 at the
			// root to 20 at the tip, with the phase shifted per bone.
			pos[m]= new Coords(-m_CanFly*wingsSize*m/nbBONES,flappingLength/(nbBONES-m)*(float) Math.sin(flap_animation_time-2*Math.PI*(m-1)/nbBONES)+m_StaticMesh.getBoundingBox().min.y,z);
			// The wing height is (7-m)/8 of the mesh height: 7/8 at the root, 0 at the tip.
			pos1[m]= new Coords(pos[m].x,pos[m].y+((nbBONES-m)-1)/(float)nbBONES*(m_StaticMesh.getBoundingBox().max.y-m_StaticMesh.getBoundingBox().min.y),z);
		}	
			
		
		for ( int m=0;m<nbBONES-1;m++)
		{	
			m_DynamicMesh.addTriangleFace_colored(pos[m], col, pos1[m+1], col, pos1[m], col);
			m_DynamicMesh.addTriangleFace_colored(pos[m], col, pos1[m+1], col, pos[m+1], col);
		}	
		
		for ( int m=0;m<nbBONES;m++)
		{	
			// Mirrors the points to build the second wing.
			pos[m].x=-pos[m].x;
			pos1[m].x=-pos1[m].x;
		}	
		
				
		for ( int m=0;m<nbBONES-1;m++)
		{	
			m_DynamicMesh.addTriangleFace_colored(pos[m], col, pos1[m+1], col, pos1[m], col);
			m_DynamicMesh.addTriangleFace_colored(pos[m], col, pos1[m+1], col, pos[m+1], col);
		}

		// pass mesh update to graphics card and switch to next mesh version
		// NOTE: THIS DELETES THE OLD VERTICES DATA!
		m_DynamicMesh.convertMesh_AfterDynamicUpdate();
	}
	
	
	@Override
	public void draw(GL10 gl, Coords camera, ColorFloats landscape_color, float frame_duration_seconds) throws Exception
	{
		super.draw(gl, camera, landscape_color, frame_duration_seconds);
		
		try
		{
			if(!m_HasBeenFound)
			{
		
				float landscape_height = m_pLandscapesManager.getGroundHeight(m_LandscapeLayerId, m_Pos.x);
	
				
				// flying logo letter in Title Screen
				//
				if(m_IsUsedAsFloatingLetter)
				{
					// letter climbing to the skys
					
					m_LetterAirHeight += m_LetterAirSpeed;
					
					float letteronly_height = landscape_height-200;
					
					// With m_CanFly = 1 this is 200 + sin*6 - m_LetterAirHeight, so the letter
					// starts near y 200. At 0.1 to 0.175 per frame it takes about 850 to 1500
					// frames to pass 50.
					m_Pos.y = Math.min(landscape_height-m_CanFly*(letteronly_height)+(float) Math.sin(m_WingFlapAnimation)*6.0f, landscape_height)-m_CanFly*m_LetterAirHeight;
	
					m_WingFlapAnimation += 0.025f;
					
					// The negative check starts the dissolve only once.
					if(m_Pos.y < 50 && m_DissolveThenRemove < 0)
					{
						setDissolveThenRemove();
					}
				}			
			
				// if totem part is on screen
				//
				if(m_CurrentlyOnScreen)
				{
					// landing
					if(m_CanFly<1.0f)
					{
						m_CanFly-=0.01f;
						if (m_CanFly<0)
							m_CanFly=0.0f;
					}
					
					if(!m_IsUsedAsFloatingLetter)
					{
						// flying
	
						if(m_pPlayerVehicle.getCurrentLandscapeLayerId() == m_LandscapeLayerId)
						{
							float	dist_to_player = Math.abs(calculateDistance_WrapAround(m_Pos.x, m_pPlayerVehicle.getPosition().x));
							
							// The part hovers 125 above the ground and sinks by half the distance
							// to the player. At 250 away it is clamped to the ground.
							m_Pos.y = Math.min(	landscape_height - (m_CanFly*REACTION_DISTANCE) + (dist_to_player/2.0f) + (float) Math.sin( 0.9f + m_WingFlapAnimation)*flappingLength , landscape_height);
						}
						
						// totem part is above ground?
						
						if(m_Pos.y < landscape_height)
						{
							m_WingFlapAnimation += 0.1f;
			
							createDynamicMesh_WingFlapAnimation(m_WingFlapAnimation);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// The exception is logged and not rethrown, so one part's failure does not abort the
			// frame's drawing.
			new ErrorOutput("FlyingTotemPart", "Exception", e);
		}
	}

	public boolean isFlyingDisabled()
	{
		return m_CanFly < 1.0f;
	}
	
	
	public void disableFlying()
	{
		// Any amount below 1 marks flying as disabled; draw then does the rest of the descent.
		m_CanFly-=0.001f;
		
		// check if Totem part can still fly is done in draw function
	}
	
	
	public boolean isUsedAsFloatingLetter()
	{
		return m_IsUsedAsFloatingLetter;
	}
}
