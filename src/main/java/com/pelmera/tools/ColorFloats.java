package com.pelmera.tools;

/**
 * A colour as four floats between 0 and 1, as glColor4f takes them.
 */
public class ColorFloats
{
	public float red, green, blue, alpha;
	
	public ColorFloats()	{red=0; green=0; blue=0; alpha=1.0f;}
	public ColorFloats(float r, float g, float b)	{red=r; green=g; blue=b; alpha=1.0f;}
	public ColorFloats(float r, float g, float b, float a)	{red=r; green=g; blue=b; alpha=a;}
	public ColorFloats(ColorFloats copy_from)
	{
		red=copy_from.red; green=copy_from.green; blue=copy_from.blue; alpha=copy_from.alpha;
	}
	
	/** a gray of the given brightness */
	public void setByBrightness(float brightness, float a)
	{
		red=brightness; green=brightness; blue=brightness; alpha=a;
	}
	
	/** multiplies red, green and blue, alpha stays */
	public void multiply_rgb(float factor)
	{
		red *= factor;
		green *= factor;
		blue *= factor;
	}
	
	/** @return true if all four parts are exactly the same */
	public boolean identical_color_parts(ColorFloats partner)
	{
		return ((red == partner.red) && (green == partner.green) && (blue == partner.blue) && (alpha == partner.alpha));
	}
	
	/** blends this colour towards the target, factor 0 keeps it, factor 1 gives the target */
	public void blendSelfTowards(ColorFloats target, float factor)
	{
		red   = red  *(1.0f-factor) + target.red  *factor;
		green = green*(1.0f-factor) + target.green*factor;
		blue  = blue *(1.0f-factor) + target.blue *factor;
		alpha = alpha*(1.0f-factor) + target.alpha*factor;
	}
};
