package com.pelmera.tools;

/**
 * Axis aligned box around points. A new (or reset, still empty) box is 0,0,0 - 0,0,0;
 * the first added point sets both corners.
 */
public class BoundingBox
{
	public Coords min = new Coords();
	public Coords max = new Coords();
	private boolean m_IsEmpty = true;
	
	/** starts a fresh accumulation of points */
	public void reset()
	{
		min.set(0, 0, 0);
		max.set(0, 0, 0);
		m_IsEmpty = true;
	}
	
	/** grows the box so it includes the point */
	public void addPoint(float x, float y, float z)
	{
		if (m_IsEmpty)
		{
			min.set(x, y, z);
			max.set(x, y, z);
			m_IsEmpty = false;
			return;
		}
		min.x = Math.min(min.x, x);	max.x = Math.max(max.x, x);
		min.y = Math.min(min.y, y);	max.y = Math.max(max.y, y);
		min.z = Math.min(min.z, z);	max.z = Math.max(max.z, z);
	}
	
	public float getWidth()
	{
		return max.x - min.x;
	}
	
	/** @return the height as a positive number (y points down, objects stack towards smaller y) */
	public float getHeightPositiveY()
	{
		return max.y - min.y;
	}
	
	public boolean isPointInside(float x, float y)
	{
		return ((x >= min.x) && (x <= max.x) && (y >= min.y) && (y <= max.y));
	}
	
	/** @return true if pos_x +- range overlaps the box in x */
	public boolean isBoxOverlapping_Xonly(float pos_x, float range)
	{
		return ((pos_x + range >= min.x) && (pos_x - range <= max.x));
	}
	
	/** @return true if the point +- radius overlaps the box in x and y */
	public boolean isBoxOverlapping_XYonly(float pos_x, float pos_y, float radius)
	{
		return isBoxOverlapping_Xonly(pos_x, radius) && (pos_y + radius >= min.y) && (pos_y - radius <= max.y);
	}
	
	/** @return a new Coords in the middle of the box */
	public Coords getMiddlePoint()
	{
		return new Coords((min.x+max.x)*0.5f, (min.y+max.y)*0.5f, (min.z+max.z)*0.5f);
	}
	
	/** @return a new Coords at a random position inside the box */
	public Coords getRandomPosInside()
	{
		return new Coords(Tools.random(min.x, max.x), Tools.random(min.y, max.y), Tools.random(min.z, max.z));
	}
};
