package com.pelmera.tools;

/**
 * A colour as hue (degrees 0..360), saturation and lightness (0..1).
 */
public class HSLcolor
{
	public float h, s, l;
	
	public HSLcolor()	{h=0; s=0; l=0;}
	public HSLcolor(float hue, float saturation, float lightness)	{h=hue; s=saturation; l=lightness;}
	public HSLcolor(HSLcolor copy_from)	{h=copy_from.h; s=copy_from.s; l=copy_from.l;}
	
	/** @return a new RGB colour (alpha 1) of this HSL colour */
	public ColorFloats convertToRGB()
	{
		final float chroma = (1.0f - Math.abs(2.0f*l - 1.0f)) * s;
		final float hue_sector = Tools.positive_modulo(h, 360.0f) / 60.0f;
		final float x = chroma * (1.0f - Math.abs((hue_sector % 2.0f) - 1.0f));
		final float m = l - chroma*0.5f;
		
		float r, g, b;
		switch ((int)hue_sector)
		{
		case 0:  r=chroma; g=x;      b=0;      break;
		case 1:  r=x;      g=chroma; b=0;      break;
		case 2:  r=0;      g=chroma; b=x;      break;
		case 3:  r=0;      g=x;      b=chroma; break;
		case 4:  r=x;      g=0;      b=chroma; break;
		default: r=chroma; g=0;      b=x;      break;
		}
		return new ColorFloats(r+m, g+m, b+m, 1.0f);
	}
	
	/** moves the hue by a random amount between min and max degrees */
	public void shiftHueByRandom(float min_degrees, float max_degrees)
	{
		h = Tools.positive_modulo(h + Tools.random(min_degrees, max_degrees), 360.0f);
	}
};
