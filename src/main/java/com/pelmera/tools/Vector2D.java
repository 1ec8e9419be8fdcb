package com.pelmera.tools;

/**
 * Mutable 2D float vector. Most methods change this instance in place.
 */
public class Vector2D
{
	public float x,y;
	
	/**
	 * simple 2D vector class based on floats
	 * 
	 * a new Vector2D object has x=0 and y=0
	 */
	public Vector2D()
	{
		x=0; y=0;	
	}
	
	/**
	 * copy-constructor
	 * @param copy_from the vector to copy from
	 */
	public Vector2D(Vector2D copy_from)
	{
		copyFrom(copy_from);
	}
	
	/**
	 * angle-constructor
	 * @param angle_degrees rotates initial unit vector (pointing in y direction) about angle degrees
	 */
	public Vector2D(float angle_degrees)
	{
		setVectorFromAngleDegrees(angle_degrees);
	}
	
	/**
	 * simple 2D vector class based on floats
	 * 
	 * a new Vector2D object has the given x and y
	 */	
	public Vector2D(float initial_x, float initial_y)
	{
		set(initial_x, initial_y);	
	}
	
	/**
	 * sets the current x and y value (less performance than using attributes directly)
	 * @param initial_x
	 * @param initial_y
	 */
	public void set(float initial_x, float initial_y)
	{
		x = initial_x;
		y = initial_y;	
	}
	
	/**
	 * overwrites the own coordinates with the other coordinates
	 * @param copy_from
	 */
	public void copyFrom(Vector2D copy_from)
	{
		x = copy_from.x;
		y = copy_from.y;
	}
	
	/**
	 * overwrites the x, y coordinates with the other int value
	 */
	public void copyFrom(Vector2Dint copy_from)
	{
		x = copy_from.x;
		y = copy_from.y;
	}
	
	/**
	 * sets current x, y coordinates from angle in degrees, resulting vector has length 1
	 * @param angle_degrees
	 */
	public void setVectorFromAngleDegrees(float angle_degrees)
	{
		// Angle 0 gives (0,1) and 90 gives (1,0), so angles run clockwise from +y.
		float radians = angle_degrees / 180.0f * Tools.PI;
		x = (float) Math.sin(radians);
		y = (float) Math.cos(radians);		
	}	
	
	/**
	 * sets current x, y coordinates from angle in degrees, while length stays the same
	 * 
	 * @param angle_degrees
	 */
	public void setVectorFromAngleDegrees_keepingLength(float angle_degrees)
	{
		float old_length = length();
		
		setVectorFromAngleDegrees(angle_degrees);
		
		// A zero-length vector stays zero, because the scale factor becomes 0/1.
		setLength(old_length);
	}
	
	/**
	 * sets current x, y direction, while length stays the same
	 * 
	 * @param x_direction
	 * @param y_direction
	 */
	public void setVector_keepingLength(float x_direction, float y_direction)
	{
		float old_length = length();
		
		x = x_direction;
		y = y_direction;
		
		// A (0,0) direction divides by zero length, giving NaN components.
		setLength(old_length);
	}
		
	
	/**
	 * function used for debug and logging, caution: be prepared to need a lot characters
	 * @return String representing (x,y)-coordinates
	 */
	@Override
	public String toString() 
	{
		return "x:"+x+", y:"+y;
	}
	 
	/**
	 * function used as toString with int cast
	 * @return String representing (int(x),int(y))-coordinates
	 */
	public String toStringAsInt() 
	{
		return "x:"+(int)x+", y:"+(int)y;
	}	
	/**
	 * function used as toString with int cast
	 * @return String representing (int(x*10),int(y*10))-coordinates
	 */
	public String toStringAsIntX10() 
	{
		return "x:"+(int)(x*10.0f)+", y:"+(int)(y*10.0f);
	}	
	
	/**
	 * shrinks x and y towards zero, not below zero
	 * return bool if x and y were already zero
	 */
	public boolean shrinkTowardsZero(float amount_to_shrink)
	{
		boolean both_zero = true;

		if(Math.abs(x)>0)
		{
			both_zero = false;
			// The sign is taken before subtracting, so crossing zero snaps to 0. Returns true only
			// if both were exactly zero before the call.
			float sign_x = Math.signum(x);
			x -= sign_x*amount_to_shrink;
			if((sign_x > 0 && x<0) || (sign_x < 0 && x>0))
				x = 0;
		}
		
		if(Math.abs(y)>0)
		{
			both_zero = false;
			float sign_y = Math.signum(y);
			y -= sign_y*amount_to_shrink;
			if((sign_y > 0 && y<0) || (sign_y < 0 && y>0))
				y = 0;
		}
			
		
		return both_zero;
	}
	

	
	/**
	 * @param target 
	 * @return squared distance to another point 
	 */
	public float getDistanceSquared(Vector2D target)
	{
		float dist_x = x-target.x;
		float dist_y = y-target.y;
		return dist_x*dist_x + dist_y*dist_y;		
	}
	
	/**
	 * 
	 * @param target 
	 * @return distance to another point 
	 */
	public float getDistance(Vector2D target)
	{
		float dist_x = x-target.x;
		float dist_y = y-target.y;
		return (float)Math.sqrt(dist_x*dist_x + dist_y*dist_y);		
	}
		
	/**
	 * adds offset vector to own vector
	 * @param offset
	 */
	public void add(Vector2D offset)
	{
		x += offset.x;
		y += offset.y;
	}	
	
	/**
	 * substracts offset vector to own vector
	 * @param offset
	 */
	public void substract(Vector2D offset)
	{
		x -= offset.x;
		y -= offset.y;
	}	
	
	/**
	 * adds offset vector to own vector
	 * @param offset
	 * @param scale you want the offset value to do
	 */
	public void add_scaled(Vector2D offset, float scale)
	{
		x += offset.x * scale;
		y += offset.y * scale;
	}	
	
	/**
	 * scales this vector 
	 * @param scale
	 */
	public void scale(float scale)
	{
		x *= scale;
		y *= scale;
	}	
	
	/**
	 * sets (still directed) length of 1
	 * make sure length is greater than zero
	 */
	public void normalize()
	{
		// A zero vector gives 1/0 = Infinity times 0, which is NaN.
		scale(1.0f/length());
	}
	
	/**
	 * pifagoras - caution with for loop
	 * @return length of the vector
	 */
	public float length()
	{
		return (float)Math.sqrt(x*x+y*y);
	}
	
	/**
	 * scales vector to given length 
	 * @param new_length
	 */
	public void setLength(float new_length)
	{
		scale(new_length/length());
	}
	

	/**
	 * blends this vector linearly towards target
	 * @param target
	 * @param blend_factor share of target in the result
	 */
	public void interpolate_linear(final Vector2D target, float blend_factor)
	{
		final float inv_ratio = 1.0f - blend_factor; 
		x	=	inv_ratio * x + blend_factor * target.x;
		y	=	inv_ratio * y + blend_factor * target.y;
	}
	
	/**
	 * blends this vector linearly towards (target_x, target_y)
	 * @param target_x
	 * @param target_y
	 * @param blend_factor share of target in the result
	 */
	public void interpolate_linear(final float target_x, final float target_y, float blend_factor)
	{
		final float inv_ratio = 1.0f - blend_factor; 
		x	=	inv_ratio * x + blend_factor * target_x;
		y	=	inv_ratio * y + blend_factor * target_y;
	}
	
	/**
	 * this vector is assumed to be normalized
	 * 
	 * @return rotation angle in degrees
	 */
	public float getVectorAsRotationAngleDegree_unNormalized()
	{				
		// acos gives 0-180. x < 0 mirrors the result to 180-360, the inverse of
		// setVectorFromAngleDegrees: (-1,0) gives 90, then 270. |y| > 1 gives NaN.
		float rotation = (float)(Math.acos(y)/Math.PI * 180.0);		
		if (x < 0.0f) rotation = 360.0f - rotation;
		return rotation ;
	}
			
	/**
	 * uses the normalized y value without modifying this vector
	 * 
	 * @return in-range rotation 
	 */
	public float getVectorAsRotationAngleDegree()
	{		
		// Dividing by the length accepts any non-zero vector. Zero length gives NaN.
		float normalized_y = y / length();
		float rotation = (float)(Math.acos(normalized_y)/Math.PI * 180.0);		
		if (x < 0.0f) rotation = 360.0f - rotation;
		return rotation ;
	}
	
	/**
	 * 
	 * @return new absolute angle after rotating relative from current vector
	 */
	public float rotateByAngleDegrees_keepLength(float angle_change__degrees)
	{
		float len = length(); //keep length
		// Not wrapped, so the returned angle may exceed 360 or go negative. sin and cos accept
		// either.
		float new_angle = getVectorAsRotationAngleDegree() + angle_change__degrees;
		setVectorFromAngleDegrees(new_angle);
		scale(len);
		return new_angle; 		
	}

	
};
