package com.pelmera.tools;

/**
 * 2D vector based on ints (array positions, directions)
 */
public class Vector2Dint
{
	public int x, y;
	
	public Vector2Dint(int initial_x, int initial_y)	{x=initial_x; y=initial_y;}
};
