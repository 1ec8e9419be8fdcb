package com.pelmera.tools;

/**
 * Mutable 3D float vector. Most methods change this instance in place.
 * All methods use x, y and z alike.
 */
public class Vector3D
{
	public float x, y, z;
	
	/** a new Vector3D object has x=0, y=0 and z=0 */
	public Vector3D()
	{
		x=0; y=0; z=0;
	}
	
	public Vector3D(float initial_x, float initial_y, float initial_z)
	{
		x=initial_x; y=initial_y; z=initial_z;
	}
	
	/** copy-constructor */
	public Vector3D(Vector3D copy_from)
	{
		copyFrom(copy_from);
	}
	
	/** overwrites the own coordinates with the other coordinates */
	public void copyFrom(Vector3D copy_from)
	{
		x = copy_from.x;
		y = copy_from.y;
		z = copy_from.z;
	}
	
	/** @return the euclidean distance between this and the partner */
	public float getDistance(Vector3D partner)
	{
		final float dx = partner.x - x;
		final float dy = partner.y - y;
		final float dz = partner.z - z;
		return (float)Math.sqrt(dx*dx + dy*dy + dz*dz);
	}
	
	public void scale(float factor)
	{
		x *= factor;
		y *= factor;
		z *= factor;
	}
	
	public void add(Vector3D partner)
	{
		x += partner.x;
		y += partner.y;
		z += partner.z;
	}
	
	public void substract(Vector3D partner)
	{
		x -= partner.x;
		y -= partner.y;
		z -= partner.z;
	}
	
	/** this += partner * factor */
	public void addScaled(Vector3D partner, float factor)
	{
		x += partner.x * factor;
		y += partner.y * factor;
		z += partner.z * factor;
	}
	
	/**
	 * moves this vector towards the target, factor 0 keeps it, factor 1 gives the target
	 */
	public void interpolate_linear(Vector3D target, float factor)
	{
		x = x*(1.0f-factor) + target.x*factor;
		y = y*(1.0f-factor) + target.y*factor;
		z = z*(1.0f-factor) + target.z*factor;
	}
	
	/**
	 * Catmull-Rom spline between p1 and this instance (which is the third control point p2).
	 * t=0 gives p1, t=1 keeps this instance.
	 */
	public void interpolate_catmullrom(Vector3D p0, Vector3D p1, Vector3D p3, float t)
	{
		x = catmullrom(p0.x, p1.x, x, p3.x, t);
		y = catmullrom(p0.y, p1.y, y, p3.y, t);
		z = catmullrom(p0.z, p1.z, z, p3.z, t);
	}
	
	private static float catmullrom(float p0, float p1, float p2, float p3, float t)
	{
		final float t2 = t*t;
		final float t3 = t2*t;
		return 0.5f * ( 2.0f*p1 + (p2-p0)*t + (2.0f*p0 - 5.0f*p1 + 4.0f*p2 - p3)*t2 + (-p0 + 3.0f*p1 - 3.0f*p2 + p3)*t3 );
	}
};
