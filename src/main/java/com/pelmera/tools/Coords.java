package com.pelmera.tools;

/**
 * A plain point in 3D (mesh vertices, bounding box corners, the camera).
 * A new Coords object is at 0,0,0.
 */
public class Coords
{
	public float x, y, z;
	
	public Coords()	{x=0; y=0; z=0;}
	public Coords(float _x, float _y, float _z)	{x=_x; y=_y; z=_z;}
	public Coords(Vector3D copy_from)	{x=copy_from.x; y=copy_from.y; z=copy_from.z;}
	
	public void set(Coords copy_from)	{x=copy_from.x; y=copy_from.y; z=copy_from.z;}
	public void set(float _x, float _y, float _z)	{x=_x; y=_y; z=_z;}
	
	/** adds the other coordinates to this instance */
	public void add(Coords partner)
	{
		x += partner.x;
		y += partner.y;
		z += partner.z;
	}
};
