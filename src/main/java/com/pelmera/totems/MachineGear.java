/*
 * Builds a collectible gear object with a random shape and picks the message it shows once
 * collected. designStaticMesh fills the mesh as a fan of colored triangles around one centre
 * point, and doDisplayText chooses the text from how many machine parts the player holds.
 */
package com.pelmera.totems;

import android.content.Context;

import com.pelmera.tools.ColorFloats;
import com.pelmera.tools.Coords;
import com.pelmera.tools.Font;
import com.pelmera.tools.LogOutput;
import com.pelmera.tools.PhoneAbilities;
import com.pelmera.tools.Tools;

/**
 * Touches on a gear are reported with the machine-gear target type set in the constructor.
 */
public class MachineGear extends WorldObjectWithText
{
	MachineGear(LogOutput DEBUGLOG_to_use,
				PhoneAbilities phoneAbilities,
				Context context,
				Font pFont,
				int landscape_layer_id_zero_based )
	{
		super(DEBUGLOG_to_use, phoneAbilities
				,context, pFont
				,true, landscape_layer_id_zero_based, 1);
		
		m_TouchEventTargetType = PlayerVehicle.TARGET_MACHINEGEAR;
	}
	
	@Override
	protected void designStaticMesh() throws Exception
	{
		// Each tooth takes four fan segments: rising flank, tip, falling flank and gap. With 6
		// teeth the mesh holds 24 triangles of 15 degrees each.
		int number_of_teeth = Tools.randomInt(6, 12);
		float gear_size = Tools.random(10.0f, 40.0f);
		float teeth_size = Tools.random(5.0f, 7.0f);
		m_StaticMesh.setupArraysTriangleFaces( number_of_teeth * 4 );
		ColorFloats color = new ColorFloats(0,0,0,1);
		float z_depth = 0;
		for( int i = 0; i < number_of_teeth*4; i++ )
		{
			float angle1 = (float) ( (i + 0) / (float)(number_of_teeth*4) * 2.0f*Math.PI );
			float angle2 = (float) ( (i + 1) / (float)(number_of_teeth*4) * 2.0f*Math.PI );
			float length1 = gear_size;
			float length2 = gear_size;
			// By i % 4: 0 goes from the base radius out to the tip, 1 stays on the tip, 2 comes
			// back to the base radius, and 3 stays on the base radius.
			if( i % 4 == 0 || i % 4 == 1 )
				length2 += teeth_size;
			if( i % 4 == 1 || i % 4 == 2 )
				length1 += teeth_size;
			
			// The centre sits at y = -(gear_size + teeth_size), so the tips span y from -2 ×
			// (gear_size + teeth_size) up to 0.
			Coords pos1 = new Coords( 0, -gear_size-teeth_size, z_depth );
			Coords pos2 = new Coords( (float) Math.cos(angle1) * length1 // l,u
									, (float) Math.sin(angle1) * length1 -gear_size-teeth_size, z_depth );
			Coords pos3 = new Coords( (float) Math.cos(angle2) * length2 // r,o
									, (float) Math.sin(angle2) * length2 -gear_size-teeth_size, z_depth );
			m_StaticMesh.addTriangleFace_colored(pos1, color, pos2, color, pos3, color);
		}
	}
	
	
	/**
	 * With fewer than 3 parts, the "part found" text is shown. With exactly
	 * TOTAL_MACHINE_PARTS_COUNT (6), the build sentence is shown. For 3 to 5 parts no new text is
	 * set. The result is true only at 6.
	 */
	public boolean doDisplayText( int machinePartsCollected )
	{
		if( machinePartsCollected < 3 )
		{
			setNextText( m_TextProvider.getMachinePartFound() );
		}
		else if( machinePartsCollected == MachinesManager.TOTAL_MACHINE_PARTS_COUNT)
		{
			setNextText( m_TextProvider.getMachineBuild_DemoSentence(MachinesManager.TOTAL_MACHINE_PARTS_COUNT) );
		}
		return machinePartsCollected == MachinesManager.TOTAL_MACHINE_PARTS_COUNT;
	}
	
}
