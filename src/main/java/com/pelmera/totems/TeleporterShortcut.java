/*
 * Draws a teleporter totem as a black rune plus a colored circle that blinks while the totem can
 * be used from the player's current layer. The constructor turns the backwards offset into the
 * start layer m_FromLayerId and a segment count, then sets up the dynamic mesh through the base
 * class. designStaticMesh lays out the rune. innerSetupDynamicMesh checks the player's layer,
 * advances the blink and rebuilds the circle through updateDynamicMesh. m_BlinkAnimation doubles
 * as state: values of 0 and above run the blink, and a negative value marks that the circle has
 * already been blacked out.
 */
package com.pelmera.totems;

import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.Coords;
import com.pelmera.tools.ErrorOutput;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.SimpleStateManager;
import com.pelmera.tools.Tools;

import javax.microedition.khronos.opengles.GL10;

public class TeleporterShortcut extends TeleporterBackwards
{
	//==========================================================================================
	// constants
	//==========================================================================================
	private static final float OBJECT_SIZE = 27.5f;
	

	//==========================================================================================
	// member variables
	//==========================================================================================
	//nothing

	//==========================================================================================
	// private variables
	//==========================================================================================
	private int circle_segments = 2;
	
	/**
	 * The start layer is the landscape layer minus the offset, wrapped by Tools.array_modulo; it
	 * is compared with the player's layer both for highlighting and in
	 * TeleporterManager.checkForTouch.
	 */
	private int m_FromLayerId = 0;
	private PlayerVehicle m_pPlayerVehicle = null;
	private SimpleStateManager m_pSimpleStateManager = null;	
	private LandscapesManager m_pLandscapesManager = null;
	
	/**
	 * Blink phase. It stays in [0,1) while the totem is lit and is set to -0.01 on switch-off, so
	 * the black mesh is written only once.
	 */
	private float m_BlinkAnimation = 0.0f;
	
	
	//==========================================================================================
	// ctor / dtor
	//==========================================================================================
	TeleporterShortcut(LogOutput DEBUGLOG_to_use, PhoneAbilities phoneAbilities, 
							int landscape_layer_id_zero_based, int from_layer_offset_positive_in_backwards_direction, 
							PlayerVehicle pPlayerVehicle, 
							SimpleStateManager pSimpleStateManager, 
							LandscapesManager pLandscapesManager) throws Exception
	{
		// The base class receives the wrapped offset plus one, e.g. 2 for offset 1 when the wrap
		// leaves 1 unchanged; the start layer then follows from the same offset, e.g. landscape 5
		// with offset 2 gives array_modulo(3, LANDSCAPES_TOTAL).
		super(DEBUGLOG_to_use, phoneAbilities, 
				landscape_layer_id_zero_based,
				Tools.array_modulo(from_layer_offset_positive_in_backwards_direction, LandscapesManager.LANDSCAPES_TOTAL) +1
				); //here we define this teleporter to be an backwards teleporter from another starting point
		
		//which landscape does this totem start from? 
		m_FromLayerId = Tools.array_modulo((landscape_layer_id_zero_based-from_layer_offset_positive_in_backwards_direction), LandscapesManager.LANDSCAPES_TOTAL);
		
		//save global infos:
		m_pPlayerVehicle = pPlayerVehicle;
		// These references are read by innerSetupDynamicMesh, and circle_segments (4 for offset 1,
		// otherwise 2) is set next; both are in place before SetupDynamicMesh_Initialy receives
		// the segment count as the last step.
		m_pSimpleStateManager = pSimpleStateManager;
		m_pLandscapesManager = pLandscapesManager;
		
		//amount of circle segments:
		if (from_layer_offset_positive_in_backwards_direction == 1)
			circle_segments = 4;
		else
			circle_segments = 2;
		
		//with these sizes known, we can setup the object:
		SetupDynamicMesh_Initialy(DEBUGLOG_to_use, phoneAbilities, circle_segments, false);
	}
	
	//==========================================================================================
	// getters / setters
	//==========================================================================================
	public int getFromLayerId() { return m_FromLayerId; }
	
	//==========================================================================================
	// private methods
	//==========================================================================================
	@Override
	protected void innerSetupDynamicMesh(GL10 gl)
	{
		// The totem is usable when the player stands on its start layer, or on the totem's own
		// layer while the start layer is the one just before the player's. For example, with the
		// player on layer 3, a totem starting from layer 2 gives backwards_possible true.
		int current_player_layer_id = m_pPlayerVehicle.m_LandscapeLayerId;
		
		boolean backwards_possible = m_FromLayerId == Tools.array_modulo(current_player_layer_id-1,LandscapesManager.LANDSCAPES_TOTAL);
		
		if ( (current_player_layer_id == m_FromLayerId) ||  //jump backwards
				((current_player_layer_id == m_LandscapeLayerId) && (backwards_possible))        //jump forwards
			)
		{
			//this totem is usable!
			
			//we need color mesh support:
			m_pSimpleStateManager.enableVerticesSuplyColors(gl);
			
			//we change the colors over time to help that this totem is recognized:
			m_BlinkAnimation += 0.01f;
			// The phase wraps back into [0,1), so about 100 calls of +0.01 make one full blink
			// cycle.
			m_BlinkAnimation = Tools.array_modulo_float(m_BlinkAnimation, 1.0f);
			// For example, phase 0 gives 1.0, phase 0.25 gives 0.5 and phase 0.5 gives 0.0, the
			// darkest point.
			float highlight = Math.abs(m_BlinkAnimation*2.0f-1.0f); //gives values from 1.0f to 0.0f and back to 1.0f
			
			ColorFloats highlightcolor;
			// A backwards jump gives a cyan-like blend. A start layer whose plain, unwrapped
			// difference from the own layer is exactly 1 gives orange, and anything else gives
			// red. All three scale with highlight, so they fade to black at phase 0.5.
			if (backwards_possible)
				highlightcolor = new ColorFloats(0.0f, 0.9f*highlight, 1.0f*highlight);
			else if (Math.abs(m_LandscapeLayerId-m_FromLayerId) == 1)
				highlightcolor = new ColorFloats(1.0f*highlight, 0.7f*highlight, 0.0f);
			else
				highlightcolor = new ColorFloats(1.0f*highlight, 0.0f, 0.0f);
			
			// The background is the landscape's object color for this totem's own layer and is not
			// scaled, so only the highlight part pulses.
			updateDynamicMesh(highlightcolor, m_pLandscapesManager.getLandscapeLayer_ObjectColor(m_LandscapeLayerId) );
		}
		else
		{
			//turn off:
			if (m_BlinkAnimation >= 0.0f)
			{
				// When the totem becomes usable again, -0.01 plus 0.01 brings the phase back to 0,
				// so the blink restarts at full brightness.
				m_BlinkAnimation = -0.01f; //so the mesh is only updated once when turning off
				
				ColorFloats black = new ColorFloats(0.0f, 0.0f, 0.0f, 1.0f);
				// Sets both circle colors to black in one last rebuild.
				updateDynamicMesh(black,black);
			}
		}		
	}
	
	/**
	 * Rebuilds the circle mesh in place; reset, add and convert must run in this order.
	 * circle_segments is 4 for offset 1 and 2 otherwise, fixed in the constructor.
	 */
	private void updateDynamicMesh(ColorFloats highlightcolor, ColorFloats backgroundcolor)
	{	
		// An Exception from the mesh calls is caught here and reported through ErrorOutput, so it
		// never reaches innerSetupDynamicMesh.
		try {
			// Because object_size is multiplied by zero, the circle is centred at (0, 0) at z -2,
			// apart from the rune's z 0, with a radius of 10 times the prescale.
			float object_size = m_StaticObjectPrescale * OBJECT_SIZE;

			//startup:
			m_DynamicMesh.resetMesh_ForNextDynamicUpdate();

			//add the dynamic mesh:
			m_DynamicMesh.addTriangledCircle_colored(
					circle_segments,
					new Coords(0.0f, 0.0f*object_size, -2.0f),
					10.0f*m_StaticObjectPrescale, 90.0f, -90.0f, 
					highlightcolor, backgroundcolor
			);

			//finish:
			m_DynamicMesh.convertMesh_AfterDynamicUpdate();
		}
		catch(Exception e)
		{
			new ErrorOutput("TeleporterShortcut::setupDynamicMesh()", "Exception", e);			
		}
	}
	
	/**
	 * The rune is nine black triangles at z 0, measured in units of object_size = 27.5 times
	 * m_StaticObjectPrescale; at prescale 1 one unit is 27.5.
	 */
	@Override
	protected void designStaticMesh() throws Exception
	{	
		float object_size = OBJECT_SIZE*m_StaticObjectPrescale;
	
		// The count must match the nine addTriangleFace_colored calls below.
		m_StaticMesh.setupArraysTriangleFaces(9); //1 part with 9 triangles
		
		//hard edged backrune in black
		float z_depth = 0.0f;
		ColorFloats color = new ColorFloats(0.0f, 0.0f, 0.0f);
		
	    //Main:
    	{
        	// The first four triangles fan out from the right base corner (1.5, -2) to the left
        	// corner and to points along y -1.5, forming a wide base band; at prescale 1 the base
        	// runs from x -41.25 to 41.25 at y -55.
        	Coords pos1 = new Coords(-1.5f*object_size, -2.0f*object_size, z_depth);	        	
        	Coords pos2 = new Coords(1.5f*object_size, -2.0f*object_size, z_depth);	        	
        	Coords pos3 = new Coords(-1.0f*object_size, -1.5f*object_size, z_depth);

        	m_StaticMesh.addTriangleFace_colored(
        		pos1, color, 
        		pos2, color, 
        		pos3, color
        	);
        	
        	Coords pos11 = new Coords(-1.0f*object_size, -1.5f*object_size, z_depth);
        	Coords pos21 = new Coords(1.5f*object_size, -2.0f*object_size, z_depth);
        	Coords pos31 = new Coords(-0.5f*object_size, -1.5f*object_size, z_depth);
        	
        	m_StaticMesh.addTriangleFace_colored(
        		pos11, color, 
        		pos21, color, 
        		pos31, color
        	);        	
        	
        	Coords pos12 = new Coords(-0.5f*object_size, -1.5f*object_size, z_depth);
        	Coords pos22 = new Coords(1.5f*object_size, -2.0f*object_size, z_depth);
        	Coords pos32 = new Coords(0.5f*object_size, -1.5f*object_size, z_depth);
        	
        	m_StaticMesh.addTriangleFace_colored(
        		pos12, color, 
        		pos22, color, 
        		pos32, color
        	);
        	
        	Coords pos13 = new Coords(0.5f*object_size, -1.5f*object_size, z_depth);
        	Coords pos23 = new Coords(1.5f*object_size, -2.0f*object_size, z_depth);
        	Coords pos33 = new Coords(1.0f*object_size, -1.5f*object_size, z_depth);
        	
        	m_StaticMesh.addTriangleFace_colored(
        		pos13, color, 
        		pos23, color, 
        		pos33, color
        	);        	
        	
        	
        	
        	
        	// A peak triangle rises from the band's middle, x -0.5 to 0.5, up to (0, -1).
        	Coords pos14 = new Coords(-0.5f*object_size, -1.5f*object_size, z_depth);
        	Coords pos24 = new Coords(0.5f*object_size,  -1.5f*object_size, z_depth);
        	Coords pos34 = new Coords(0.0f*object_size,  -1.0f*object_size, z_depth);

        	m_StaticMesh.addTriangleFace_colored(
        		pos14, color, 
        		pos24, color, 
        		pos34, color
        	);
        	
        	// Left leg: two triangles from (-0.5, -1.5) up to y 0 between x -1 and -0.5; the first
        	// also joins the peak point (0, -1).
        	Coords pos15 = new Coords(-0.5f*object_size, -1.5f*object_size, z_depth);
        	Coords pos25 = new Coords(0.0f*object_size,  -1.0f*object_size, z_depth);
        	Coords pos35 = new Coords(-0.5f*object_size,  0.0f*object_size, z_depth);

        	m_StaticMesh.addTriangleFace_colored(
        		pos15, color, 
        		pos25, color, 
        		pos35, color
        	);
        	
        	Coords pos16 = new Coords(-0.5f*object_size, -1.5f*object_size, z_depth);
        	Coords pos26 = new Coords(-0.5f*object_size,  0.0f*object_size, z_depth);
        	Coords pos36 = new Coords(-1.0f*object_size,  0.0f*object_size, z_depth);

        	m_StaticMesh.addTriangleFace_colored(
        		pos16, color, 
        		pos26, color, 
        		pos36, color
        	);
        	
        	// The right leg mirrors the left: (0.5, -1.5) to (0.5, 0) and (0, -1), then out to (1,
        	// 0).
        	Coords pos17 = new Coords(0.5f*object_size, -1.5f*object_size, z_depth);
        	Coords pos27 = new Coords(0.5f*object_size,  0.0f*object_size, z_depth);
        	Coords pos37 = new Coords(0.0f*object_size,  -1.0f*object_size, z_depth);
        	
        	m_StaticMesh.addTriangleFace_colored(
        		pos17, color, 
        		pos27, color, 
        		pos37, color
        	);
        	
        	Coords pos18 = new Coords(0.5f*object_size, -1.5f*object_size, z_depth);
        	Coords pos28 = new Coords(1.0f*object_size,  0.0f*object_size, z_depth);
        	Coords pos38 = new Coords(0.5f*object_size,  0.0f*object_size, z_depth);

        	m_StaticMesh.addTriangleFace_colored(
        		pos18, color, 
        		pos28, color, 
        		pos38, color
        	);        	

    	}
	}
}
