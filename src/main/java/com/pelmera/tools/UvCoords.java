package com.pelmera.tools;

/**
 * the <U,V> coordinates which align a texture to the mesh
 *	0 0 is at the top left
 *	1,1 is at the bottom right		
 */
public class UvCoords
{
	public float u; public float v;
	
	public UvCoords()	{u=0;		v=0;}
	public UvCoords(UvCoords copy_from)
	{
		u = copy_from.u; v=copy_from.v;
	}
	public UvCoords(float _u, float _v)	{u=_u;		v=_v;}
	@Override
	public String toString()	{return "u:"+u+", v:"+v;}
	
	/**
	 * Checks to equality from partner to this instance
	 * 
	 * @param partner
	 * @return true if both are equal
	 */
	public boolean equals(UvCoords partner)
	{
		// Overloads rather than overrides equals(Object), so collections compare by identity.
		// Floats are compared exactly.
		return ((this.u == partner.u) && (this.v == partner.v));
	}
};
