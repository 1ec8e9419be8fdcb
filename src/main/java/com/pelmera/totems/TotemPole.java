/*
 * Holds the parts stacked on one pole at a fixed x and ground height on one landscape layer,
 * keeping them ordered by bounding-box width as each one is added. placeParts lays them out from
 * the ground upward, and saveTotemPoleAsAchievment records the stack as a string of asset names.
 */
package com.pelmera.totems;

import com.pelmera.tools.BoundingBox;
import com.pelmera.tools.Vector3D;

import java.util.Vector;

public class TotemPole
{

	private			Vector<TotemPart>			m_TotemParts					=	new Vector<TotemPart>();
	
	private			float						m_PosX							=	0.0F;
	private			float						m_GroundY						=	0.0F;
	
	private			int							m_LandscapeLayer				=	0;
	
	private			AchievmentsManager			m_AchievmentsManager			=	null;
	
	
	
	
	
	
	// **************************************************************
		// ctor
		// **************************************************************

	TotemPole( AchievmentsManager pAchievmentsManager, LandscapesManager pLandscapesManager, int landscapeLayer, float pos_x ) throws Exception
		{
		m_AchievmentsManager	=	pAchievmentsManager;
		
		m_LandscapeLayer	=	landscapeLayer;
		m_PosX				=	pos_x;
		// Ground height is read once here, so every later placeParts call stacks from this value.
		m_GroundY			=	pLandscapesManager.getGroundHeight( m_LandscapeLayer, m_PosX );
		}
	
	
	
	
	
	public void placeParts( Vector3D totemmaker_pos, BoundingBox totemmaker_bbox )
		{
		float height	=	m_GroundY;
		
		for( int i=0; i<m_TotemParts.size(); i++ )
			{
			TotemPart part	=	m_TotemParts.elementAt(i);
			
			part.setPositionOnPole( i, m_PosX, height, totemmaker_pos, totemmaker_bbox );

			// Each next part starts one part-height further toward negative y; with ground 500 and
			// parts 40 and 30 tall, they are placed at 500 and 460.
			height	-=	part.getBoundingBox_objectCoordinateSpace().getHeightPositiveY();
			}
		}
	
	
	
	
	
	/**
	 * Width stands in for weight. This is a single pass of adjacent swaps from the top down, so a
	 * part added last moves down to its place in the ordered stack. Inserting element i+1 at i
	 * and then removing index i+2 swaps the pair.
	 */
	private void sortPartsByWeight()
		{
		// Example: sorted widths 10, 20, 30 plus a new 15 swap to 10, 20, 15, 30, then to 10, 15,
		// 20, 30, with no swap at index 0. Index 0 is the part placed at ground height.
		for( int i=m_TotemParts.size()-2; i>=0; i-- )
			{
			final float current_weight	=	m_TotemParts.elementAt(i  ).getBoundingBox_objectCoordinateSpace().getWidth();
			final float next_weight		=	m_TotemParts.elementAt(i+1).getBoundingBox_objectCoordinateSpace().getWidth();
			if( current_weight > next_weight )
				{
				m_TotemParts.insertElementAt( m_TotemParts.elementAt(i+1), i );
				m_TotemParts.remove(i+2);
				}
			}
		}
	
	
	
	
	public void addToStack( TotemPart part )
		{
		part.setAsOnPole();
		
		m_TotemParts.add(part);

		sortPartsByWeight();
		}
	
	
	
	
	public int getPartsCount()
		{
		return m_TotemParts.size();
		}
	
	
	
	
	public void saveTotemPoleAsAchievment()
		{
		String totemPoleAssemblyString = "";
		
		for( int i=0; i<m_TotemParts.size(); i++ )
			totemPoleAssemblyString = totemPoleAssemblyString + "," + m_TotemParts.elementAt( i ).getAssetFilename();
		
		m_AchievmentsManager.addTotemPole( totemPoleAssemblyString );
		}
	
	
	
	
	}
