package com.pelmera.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Debug;
import android.util.Log;

import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.Deflater;

import net.iharder.Base64;

/**
 * Static helpers for random numbers, wrapping arithmetic, text layout, geometry and formatting.
 * Every random helper here draws from the one shared generator below.
 */
public class Tools
{
	//######### //START: simple tools #########
	
	public static final float PI = 3.1415926535897932384626433832795f;
	
	/**
	 * With a fixed seed, each run yields the same sequence until setupRandomSeed is called.
	 */
	public static Random m_RandomGenerator = new Random(1980); //needed for randomInt and randomFloat, TODO replace 1980 seed with something that can only be set a runtime
	
	/**
	 * sets up the seed of the random generator
	 * @param seed value of the seed to be set
	 */
	public static void setupRandomSeed(long seed)
	{
		// Resets the shared sequence, so the same seed reproduces the same values from randomInt,
		// random, randomBoolean and the other helpers.
		m_RandomGenerator.setSeed(seed);
	}
	
	/**
	 * test different types and methods of randomizing and compares epeed 
	 */
	public static void testRandom()
	{
		final long tests = 500000;
		long sum = 0;
		// The watch runs from construction and is restarted after each log, so each timing covers
		// only one loop.
		StopWatch watch = new StopWatch();
		
		//test 1 : math.random
		for(long i=0;i<tests;++i)	sum += Math.random()*20;
		Log.d("com.pelmera.misc", "1mio math.random took" + watch.getElapsedMilliSeconds() +"ms. average sum="+((float)sum/tests));
		watch.restart();
		// Reset so each average covers only its own loop.
		sum=0;
		
		//test 2 : Random.nextDouble
		for(long i=0;i<tests;++i)	sum += m_RandomGenerator.nextDouble()*20;
		Log.d("com.pelmera.misc", "1mio Random.nextDouble took" + watch.getElapsedMilliSeconds() +"ms. average sum="+((float)sum/tests));
		watch.restart();
		sum=0;
		
		//test 3 : Random.nextFloat
		for(long i=0;i<tests;++i)	sum += m_RandomGenerator.nextFloat()*20;
		Log.d("com.pelmera.misc", "1mio Random.nextFloat took" + watch.getElapsedMilliSeconds() +"ms. average sum="+((float)sum/tests));
		watch.restart();
		sum=0;
		
		//test 4 : Tools.randomInt(min,max)
		for(long i=0;i<tests;++i)	sum += 	Tools.randomInt(5,15);
		Log.d("com.pelmera.misc", "1mio randomInt(min,max) took" + watch.getElapsedMilliSeconds() +"ms. average sum="+((float)sum/tests));
		watch.restart();
		sum=0;
		
		//test 5 : Random.nextInt
		for(long i=0;i<tests;++i)	sum += 	m_RandomGenerator.nextInt()%20;
		Log.d("com.pelmera.misc", "1mio Random.nextInt took" + watch.getElapsedMilliSeconds() +"ms. average sum="+((float)sum/tests));
	}
	
	/**
	 * [rand_min,rand_max] include both undons, works best with positive numbers (uses also negative ones)
	 * @param rand_min (inclusive)
	 * @param rand_max (inclusive)
	 * @return random int between rand_min and rand_max
	 */
	public static int randomInt(int rand_min, int rand_max)
    {
		//TODO: implement a check if 0 <= min <= max, switch otherwise, alternative only move max to the right and fix offset in position
		if(rand_max < rand_min) 
			return rand_max; // TODO: random if min or max
		
		// nextInt(n) returns 0..n-1, so the +1 makes rand_max inclusive. For example (5,15) gives
		// nextInt(11), so 5..15; (7,7) always gives 7. A range wider than Integer.MAX_VALUE
		// overflows the bound, and nextInt then throws IllegalArgumentException.
		return rand_min+m_RandomGenerator.nextInt(rand_max+1-rand_min);		
	}
	
	/**
	 * probably true or false
	 * @return random boolean value
	 */
	public static boolean randomBoolean()
	{
		return m_RandomGenerator.nextBoolean();
	}
	
	/**
	 * probably an 'A' or an '7'
	 * @return random char out of A-Z, a-z and 0-9
	 */
	public static char randomLetterOrNumber()
	{
		final int LETTERS = 26;
		final int NUMBERS = 10;
		final int CHARS = LETTERS *2 + NUMBERS;
		final int NUMBER_OFFSET = '0';
		final int UPPER_CASE_OFFSET = 'A';
		final int LOWER_CASE_OFFSET = 'a';	
		char rand_char;
		
		// Index 0..61: 0-9 map to digits, 10-35 to 'A'-'Z', 36-61 to 'a'-'z', each equally likely.
		// For example 40 becomes 30 after the digits, then 4, which is 'e'.
		int index = randomInt(0,CHARS-1);
		
		if(index < NUMBERS)	rand_char = (char) (index+NUMBER_OFFSET); //it's a number
		else
		{
			index -=NUMBERS;
			if(index < LETTERS)	rand_char = (char) (index+UPPER_CASE_OFFSET); //it's a Upper case letter
			else
			{
				index -= LETTERS;
				rand_char = (char) (index+LOWER_CASE_OFFSET); //it's a lower case letter
			}
		}
		
		return rand_char;
	}
	

	
	/**
	 * returns a float between rand_min and rand_max, undefined if rand_min is greater than rand_max
	 * @param rand_min minimum for random
	 * @param rand_max maximum for random (exclusive)
	 * @return float between rand_min <= x < rand_max
	 */
	public static float random(float rand_min, float rand_max)
	{
		// nextFloat is in [0,1), so the result is in [rand_min, rand_max). If rand_min > rand_max
		// it falls in (rand_max, rand_min] instead.
		return (m_RandomGenerator.nextFloat()*(rand_max-rand_min))+rand_min;
	}
	
	/**
	 * returns a random float between 0 and 1
	 * @return 0 <= x < 1
	 */
	public static float random()
	{
		return m_RandomGenerator.nextFloat();
	}
	
	/**
	 * randomizes between rand_min and rand_min + (rand_max-rand_min) * bound_percentage
	 * @param rand_min
	 * @param rand_max
	 * @param bound_percentage share of the range that is used -> 1=full range, 0=always rand_min
	 * @return random float between rand_min <= x < rand_max
	 */
	public static float randomizeNearLowerBound(float rand_min, float rand_max, float bound_percentage) 
	{ 
		// Result lies in [rand_min, rand_min + (rand_max-rand_min)*bound_percentage). For example
		// (10, 20, 0.5) gives [10, 15).
		return (m_RandomGenerator.nextFloat() * (rand_max-rand_min) * bound_percentage + rand_min); 
	}
	
	/**
	 * returns float value with value between min and max
	 * @param value
	 * @param min
	 * @param max
	 * @return min <= x <= max
	 */
	public static float clamp(float value, float min, float max)
	{
		// Assumes min <= max. A NaN value fails both comparisons and is returned as NaN.
		if( value < min) value = min;
		else
			if( value > max) value = max;
		return value; 
	}
	
	public static int clamp(int value, int min, int max)
	{
		if( value < min) value = min;
		else
			if( value > max) value = max;
		return value; 
	}
	

	/**
	 * cleanly clamps a float value between min and max, using modulo, instead of a harsh min/max cutoff
	 * @param value
	 * @param min
	 * @param max
	 * @return value limited by modulo between min and max
	 */
	public static float clamp_modulo(float value, float min, float max)
	{
		// Shifts by whole ranges until the value is inside, so the loop count grows with the
		// distance. For example 370 in [0,360] becomes 10. A value equal to max stays max. Needs
		// max > min, otherwise an out-of-range value never leaves the loop.
		float range_dif = max-min;
		while(value > max)	value -= range_dif;
		while(value < min)	value += range_dif;
		return value;
	}
	
	/**
	 * array modulo, where -1(range 4) is treated as 3
	 * @param value
	 * @param array_range
	 * @return position value inside array range, supports negative values for starting values
	 */
	public static int array_modulo(int value, int array_range) 
	{
		while(value < 0) value += array_range;
		// The loop first makes the value non-negative, one range per pass. For example -9 with
		// range 4 becomes 3, and 3 % 4 is 3. Range 0 makes % throw ArithmeticException.
		return value % array_range;
	}
	
	/**
	 * true modulo, where -1(range 4) is treated as 3
	 * @param value
	 * @param array_range
	 * @return position value inside array range, supports negative values for starting values
	 */
	public static int positive_modulo(int value, int array_range) 
	{
		// Java % keeps the sign of the dividend. Adding the range and taking % again maps into [0,
		// range). For example -1,4 gives -1+4 = 3, then 3; 5,4 gives 1+4 = 5, then 1. Range 0
		// throws ArithmeticException.
		return ((value % array_range) + array_range) % array_range;
	}
	
	/**
	 * array modulo for float values, where -1.0(range 4.0f) is treated as 3.0f
	 * @param value
	 * @param array_range
	 * @return position value inside array range, supports negative values for starting values
	 */
	public static float array_modulo_float(float value, float array_range)
	{
		while(value < 0) value += array_range;
		// For example -1.0 with range 4.0 gives 3.0. Float % by 0 gives NaN instead of throwing.
		return value % array_range;
	}
	
	/**
	 * true modulo for float values, where -1.0(range 4.0f) is treated as 3.0f
	 * @param value
	 * @param array_range
	 * @return position value inside array range, supports negative values for starting values
	 */
	public static float positive_modulo(float value, float array_range) 
	{
		// Same two-step mapping as the int version. For example -1.0, 4.0 gives 3.0. Range 0 gives
		// NaN.
		return ((value % array_range) + array_range) % array_range;
	}
	
	
	//######### //START: trigonometric and float tools #########
	/**
	 * 
	 * @param radians_angle
	 * @return degree angle (0 - 360)
	 */
	public static float radToDeg(float radians_angle)
	{
		// Input is not wrapped, so 4π gives 720.
		return radians_angle/PI*180.0f;
	}
	
	/**
	 * 
	 * @param degree_angle (0 - 360)
	 * @return radians angle
	 */
	public static float degToRad(float degree_angle)
	{
		return degree_angle/180.0f*PI;
	}
	
	/**
	 * 
	 * @param control_between_0_and_1
	 * @param animation_value_periodic_between_minus1_and_1
	 * @return dependend form 0-1 and 0-1 
	 */
	public static float animateBlink_fadeIn(float control_between_0_and_1, float animation_value_periodic_between_minus1_and_1 )
	{
		// With a = |animation value|, the result is c*(1-a)+a, which lies between a and 1. At a=0
		// it equals the clamped control, at a=1 it is 1. For example c=0.2, a=0.5 gives 0.6.
		return clamp(control_between_0_and_1, 0, 1)* (1.0f-Math.abs(animation_value_periodic_between_minus1_and_1)) + Math.abs(animation_value_periodic_between_minus1_and_1);
	}
	
	/**
	 * 
	 * @param blink_value
	 * @param add_value
	 * @return returns -1 if value+add_value reaches 1, otherwise value+add_value
	 */
	public static float animateBlink_useReturnValueAbsolute(float blink_value, float add_value)
	{
		// Jumping to -1 lets the caller feed the result back each frame to sweep -1 toward 1
		// repeatedly. Its absolute value then runs 1 to 0 to 1.
		if(blink_value + add_value >= 1) return -1.0f;
		return blink_value + add_value;
	}
	
	
	/**
	 * takes a string as input and returns a string with line breaks after lines longer than LINE_SPLIT_LENGTH characters, strings already containing "\n" are returned unchanged
	 * @param unbroken_lines
	 * @return text with line breaks
	 */
	public static String lineBreakText(String unbroken_lines, final int LINE_SPLIT_LENGTH)
	{
		if(!unbroken_lines.contains("\n"))
		{
			String broken = ""; 
			// Splits on single spaces, so consecutive spaces give empty words, each still followed
			// by a space.
			String[] string_lines = unbroken_lines.split(" ");
			String current_line = "";
			for(String str : string_lines)
			{
				// Checked before the next word is appended, so a line can exceed the limit by one
				// word. The length includes the trailing space. With limit 5, "hello " (6) breaks
				// before "world".
				if(current_line.length() > LINE_SPLIT_LENGTH)
				{
					broken += current_line + "\n";
					current_line = "";
				}
				// Every word gets a trailing space, so the result ends with a space.
				current_line += str + " ";
			}
			broken += current_line;
			unbroken_lines = broken;
		}
		return unbroken_lines;
	}
	
	/**
	 * 
	 * @param infoText
	 * @return broken text in a square
	 */
	public static String splitStringIntoLines(String infoText, int max_characters_per_line) 
	{
		String returnLines = "";     
		// Starts at -1 so the first increment yields 0 for long texts. Texts no longer than the
		// limit start one higher.
		int currentLineLength = -1;
		int lastSpacePosition = 0;
		int lineStart = 0;
		int lineLength = 0;

		if(infoText.length()<=max_characters_per_line) currentLineLength=0; //if the string consists of only one word with length greater than MAX_WORDS_PER_LINE

		int c=0; //character position in infoText
		while(c < infoText.length())
		{
		        ++currentLineLength; // extend line by one letter
		        // Both '\n' and '~' force a break. The marker position becomes the cut point, so
		        // the marker itself is not copied into the line.
		        boolean manualWrapNSTYLE = (infoText.charAt(c) == '\n'); // manual append to start next line, either 'enter' or '~'
		        boolean manualWrap = (infoText.charAt(c) == '~') || manualWrapNSTYLE; 

		        if(	currentLineLength > max_characters_per_line // maximum line length reached?
		                || manualWrap) //also break line if '~' or 'enter' is manually append to it
		        {
		                if(manualWrap) lastSpacePosition = c; //force manual wrap
		                lineStart = c - currentLineLength;
		                // Skips the space or marker character the previous line ended on.
		                if(lineStart > 0) ++lineStart;
		                lineLength=(lastSpacePosition-lineStart); // base line length on last space position
		                // Index errors are swallowed, and that line is dropped from the output.
		                try{
		                	if(lineStart<0)
		                		returnLines+=infoText.substring(0,lineStart+lineLength) + "\n";
		                	else		                		
		                		returnLines+=infoText.substring(lineStart,lineStart+lineLength) + "\n";
		                }
		                catch (Exception e)
		                {
		                	// line indices out of range: skip this line
		                }
		                // Characters after the last space carry over into the next line's count.
		                currentLineLength = (c-lastSpacePosition); // restart currentLineLength for remaining letters
		        }
		        // Recorded after the break check, so a space at the breaking character is only
		        // used for later breaks.
		        if(infoText.charAt(c) == ' ') 
		        	{lastSpacePosition = c; }// save last space position of a full line (used for context-correct breakup of sentences)
		        ++c;
		}

		//add trailing portion of string to returnLines
		lineStart = c - currentLineLength;
		// The remainder is appended without a trailing newline.
		lineLength = (infoText.length()-lineStart);
		returnLines+=infoText.substring(lineStart,lineStart+lineLength);// append: add remaining words to final line    
		
		return returnLines;

	}
	
	/**
	 * 
	 * @param number
	 * @param subdigits
	 * @return number cut off after subdigits decimal places
	 */
	public static float shortenFloatDigits_SLOW(float number, int subdigits)
	{
		float push = (float) Math.pow(10.0f, subdigits);
		// The int cast truncates toward zero, so 3.14159 with 2 digits gives 314, then 3.14, and
		// -1.27 with 1 digit gives -1.2. Products beyond the int range saturate.
		return ((int)(number * push))/push;
	}
	
	
	/**
	 * 
	 * @return memory statistics of runtime and native heap in MB
	 */
	public static String getMemoryStats()
	{
		// Bytes to MiB; for example 52428800 bytes gives 50.0.
		final float to_megabyte = 0.000000953674316f; //1/ (1024*1024)
		final int digits = 1;
		float NatHeapUsed = shortenFloatDigits_SLOW( Debug.getNativeHeapAllocatedSize() * to_megabyte,digits);
		float NatHeapSize = shortenFloatDigits_SLOW( Debug.getNativeHeapSize() * to_megabyte,digits);
		float NatHeapFree = shortenFloatDigits_SLOW( Debug.getNativeHeapFreeSize() * to_megabyte,digits);

		float RunTotalMem = shortenFloatDigits_SLOW( Runtime.getRuntime().totalMemory() * to_megabyte,digits);
		float RunMaxMem = shortenFloatDigits_SLOW( Runtime.getRuntime().maxMemory() * to_megabyte,digits);
		float RunFreeMem       = shortenFloatDigits_SLOW( Runtime.getRuntime().freeMemory() * to_megabyte,digits);

		return  " MemUsed: " + (RunTotalMem)+ " MB total / "+(RunMaxMem)+" MB max ( "+(RunFreeMem)+"MB free)" 
				+ ", Native: " + (NatHeapUsed) + " MB alloc / " + (NatHeapSize) + " MB size ("+(NatHeapFree)+" MB free)";

	}
	

	/**	
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return bool if fields are adjacent in N4-style
	 */
	public static boolean areN4neighbours(int x1, int y1, int x2, int y2)
	{
		// Manhattan distance exactly 1: the same cell (0) and diagonals (2) give false.
		return (Math.abs(x1-x2)+Math.abs(y1-y2)) == 1;
	}
	
	/**
	 * 
	 * @return Vector2Dint with one property 1 or -1, so N4-style
	 */
	public static Vector2Dint random2DdirectionN4()
	{
		Vector2Dint dir = new Vector2Dint(0,0); 
		// Four equally likely cases. The default handles 3.
		switch(randomInt(0, 3))
		{
			case 0: dir.x= 1; dir.y = 0; break;
			case 1: dir.x= 0; dir.y = 1; break;
			case 2: dir.x= -1; dir.y = 0; break;
			default: dir.x = 0; dir.y = -1; break;
		}		  
		return dir;
	}
	
	
	
	/**
	 * does valid blending over the zero point
	 * @param current_rotation
	 * @param target_rotation
	 * @param blend_factor share of target_rotation in the result
	 * @return blended rotation in degrees
	 */
	public static float blendDegreeRotations(float current_rotation, float target_rotation, float blend_factor)
	{

		// Moves current by one full turn so the difference is within ±180 and the blend takes the
		// shorter arc. For example current 350, target 10: current becomes -10, and blend 0.5
		// gives 0. Results can lie outside 0-360 (10 toward 350 at 0.5 gives 360).
		if((target_rotation-current_rotation)>180) current_rotation+=360;
		if((target_rotation-current_rotation)<-180) current_rotation-=360; //if invalid rotation, do it

		return target_rotation * blend_factor + current_rotation * (1-blend_factor);		
	}
	
	/**
	 * 
	 * @param source_matrix_to_be_modified
	 * @param dest_matrix
	 * @param blend_factor share of dest_matrix that is used
	 */
	public static void blendMatriX(float[] source_matrix_to_be_modified, float[] dest_matrix, float blend_factor)
	{
		// Element-wise over 16 floats, so both arrays need at least 16 entries. A factor of 0
		// keeps the source and 1 copies the destination.
		for(int i=0;i<16;++i)
			source_matrix_to_be_modified[i] = source_matrix_to_be_modified[i]*(1-blend_factor) + dest_matrix[i]*blend_factor;
	}
	
	
	/**
	 * an inline function for calculating 2d distance between two 2d points given as 4 floats
	 * @param prevX
	 * @param prevY
	 * @param currentX
	 * @param currentY
	 * @return 2d distance between the two given points
	 */
	public static float dist(float prevX, float prevY, float currentX, float currentY)
	{
        float deltaX 		= currentX-prevX;
        float deltaY 		= currentY-prevY;
        return (float)Math.sqrt(deltaX*deltaX + deltaY*deltaY);
	}
	
	/**
	 * an inline function for calculating 2d distance between two 2d points given as 4 floats
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return 2d distance between the two given points
	 */
	public static float calculateDistance2D(float x1, float y1, float x2, float y2)
	{
		float dist_x = x1 - x2;
		float dist_y = y1 - y2;
		return (float)Math.sqrt(dist_x*dist_x+dist_y*dist_y);
	}
	
	/**
	 * ray / axis aligned bounding box intersection test using separating axes
	 * 
	 * @param origin_x
	 * @param origin_y
	 * @param origin_z
	 * @param ray_dir_x
	 * @param ray_dir_y
	 * @param ray_dir_z
	 * @param axis_aligned_bounding_box_centre_x
	 * @param axis_aligned_bounding_box_centre_y
	 * @param axis_aligned_bounding_box_centre_z
	 * @param axis_aligned_bounding_box_extent_x_to_l
	 * @param axis_aligned_bounding_box_extent_y_to_f
	 * @param axis_aligned_bounding_box_extent_z_to_b
	 * @return boolean if ray collided with box
	 */
	public static boolean doesRayHitAABB(
		final float origin_x, final float origin_y, final float origin_z,
		final float ray_dir_x, final float ray_dir_y, final float ray_dir_z,
		final float axis_aligned_bounding_box_centre_x, final float axis_aligned_bounding_box_centre_y, final float axis_aligned_bounding_box_centre_z,
		final float axis_aligned_bounding_box_extent_x_to_l, final float axis_aligned_bounding_box_extent_y_to_f, final float axis_aligned_bounding_box_extent_z_to_b
		)
	{
		// Extents are half-sizes measured from the centre. The ray is a half-line with no length
		// limit.
		float diff_x =  origin_x - axis_aligned_bounding_box_centre_x;
		float diff_y =  origin_y - axis_aligned_bounding_box_centre_y;
		float diff_z =  origin_z - axis_aligned_bounding_box_centre_z;
		
		float cross_component;
		
		// origin outside the box on an axis and ray pointing away from it
		if(Math.abs(diff_x) > axis_aligned_bounding_box_extent_x_to_l && diff_x * ray_dir_x >=0 )	return(false);
		if(Math.abs(diff_y) > axis_aligned_bounding_box_extent_y_to_f && diff_y * ray_dir_y >=0 )	return(false);
		if(Math.abs(diff_z) > axis_aligned_bounding_box_extent_z_to_b && diff_z * ray_dir_z >=0 )	return(false);
		
		// Absolute direction components project the box extents onto the cross-product axes below.
		float abs_ray_dir_x = Math.abs(ray_dir_x);
		float abs_ray_dir_y = Math.abs(ray_dir_y);
		float abs_ray_dir_z = Math.abs(ray_dir_z);
			  
		// Component of direction × (origin-centre) compared with the box's projected radius on the
		// same axis. A larger value means that axis separates the ray's line from the box.
		cross_component = ray_dir_y*diff_z - ray_dir_z*diff_y;			
		if(Math.abs(cross_component)>axis_aligned_bounding_box_extent_y_to_f*abs_ray_dir_z+axis_aligned_bounding_box_extent_z_to_b*abs_ray_dir_y)	return(false);
			  
		cross_component = ray_dir_z*diff_x - ray_dir_x*diff_z;
		if(Math.abs(cross_component)>axis_aligned_bounding_box_extent_x_to_l*abs_ray_dir_z+axis_aligned_bounding_box_extent_z_to_b*abs_ray_dir_x)	return(false);
			  
		cross_component = ray_dir_x*diff_y - ray_dir_y*diff_x;
		if(Math.abs(cross_component)>axis_aligned_bounding_box_extent_x_to_l*abs_ray_dir_y+axis_aligned_bounding_box_extent_y_to_f*abs_ray_dir_x)	return(false);
			  
		// No separating axis was found among the six tested.
		return (true);
	}
	
	/**
	 * 
	 * @param origin_String
	 * @param sign_char
	 * @param final_total_length
	 * @return string with added leading signs
	 */
	public static String addLeadingSigns(String origin_String,char sign_char, int final_total_length)
	{
		// When n <= 0 the string is returned unchanged, never trimmed. For example ("7", '0', 3)
		// gives "007".
		int n = final_total_length - origin_String.length();
		
		for(int i=0; i <  n; ++i)
			origin_String = sign_char + origin_String;
		
		return origin_String;
	}
	

	/**
	 *  
	 * @param seconds
	 * @param minute_dots always show the minutes part
	 * @return string: h:m:s
	 */
	public static String secondsToTimeString(int seconds, boolean minute_dots)
	{
		   // For example 3725 gives "1:02:05", 65 gives "1:05", 5 gives "5", and 5 with
		   // minute_dots gives "0:05".
		   int hour = 3600;
		   int mins = 60;

		   String timeString = "";
		   boolean hour_dots = false;
		   
		   if(seconds>=hour) //more than one hour remaining
		   {
			   int hours = (seconds/hour);
			   seconds -= hours * hour;
			   timeString+= hours;
		       timeString+= ":";
			   hour_dots = true;
		   }
		   
		   if((seconds>=mins) || minute_dots || hour_dots) //more than one minute remaining, or minutes needed anyway
		   {
		       int minutes = seconds/mins;
		       seconds -= minutes * mins;
		   
		       if(hour_dots && minutes<10) timeString+="0";
		       timeString += minutes;
		       timeString+=":";
		       // Set so the seconds are zero-padded whenever a minutes part was written.
		       minute_dots = true;
		   }
		   
		   
		   if(minute_dots && seconds<10) timeString+="0";	       	   	   
		   timeString+=seconds;		   

		   
		   return timeString;
	}
	
	/**
	 * transforms a byte array (with max 0-9 values) to a string (easy serializing)
	 * @param byte_array array of values with min = 0, max = 9
	 * @return string
	 */
	public static String byteArrayToNumberString(byte[] byte_array)
	{
		// Adds '0' to each byte in place, so the caller's array is changed too: {1,2,3} yields
		// "123" and then holds 49,50,51. Values above 9 become non-digit characters.
		for(int i=0; i<byte_array.length; ++i) byte_array[i] += '0'; 
		return new String(byte_array);
	}
	
	/**
	 * opens a chooser for sending an email with the given address, subject and body
	 * TODO: add - checking for SD Card availability
	 * 				- checking for email capability
	 * 				- optional take screenshot
	 * @param intent_chooser_title if more than one email adapters apply, this is the title of the choosing screen
	 */
	public static void sendEmailViaIntent(Context context, String intent_chooser_title, String to_adress, String subject, String mail_body_content)
	{	
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		// EXTRA_EMAIL takes a String array, even for one address.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { to_adress });
	  	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mail_body_content);
		context.startActivity(Intent.createChooser(emailIntent, intent_chooser_title));	  	
	}
	
	/**
	 * 
	 * @return a string which contains every prefs that registers (works for all shared pref stored arrays) containing the achievment_string_has_to_contain 
	 */
	public static String prepareAchievmentStats(SharedPreferences prefs, String achievment_string_has_to_contain)
	{
		 String achievment_string = "";
		
		  //prepare score and achievment string
		  Map<String,?> keys = prefs.getAll();
		  Set<String> keysSet = keys.keySet();
		  
		  for (String key:keysSet)
		  {
			if(key.contains(achievment_string_has_to_contain)) 
			achievment_string += "\n"+key+"="+keys.get(key);
		  }
		  
		  return achievment_string;
	}
	
	/**
	 * 
	 * @param string_array
	 * @param string_to_search_in_array
	 * @return bool if any entry of the array is contained in string_to_search_in_array
	 */
	public static boolean stringArrayContains(String[] string_array, String string_to_search_in_array)
	{
		// Tests whether an entry occurs inside the second argument, not the reverse. An empty
		// entry always matches, and an empty array gives false.
		for(int i=0; i<string_array.length;++i)
			if(string_to_search_in_array.contains(string_array[i]))
				return true;
		
		return false;
	}
	
	/**
	 * 
	 * @param string_array
	 * @param delimiter
	 * @return returns a string of the whole array concatenated, with the delimiter separated
	 */
	public static String stringArrayConcatenated(String[] string_array, String delimiter)
	{
		String concat = "";
		for(int i=0; i<string_array.length;++i)
			concat+=string_array[i] + delimiter;
		// Cuts the delimiter added after the last entry: {"a","b"} with "," gives "a,b," then
		// "a,b". An empty array gives an empty string.
		return concat.substring(0, Math.max(0, concat.length()-delimiter.length())); 
	}
	
	/**
	 * 
	 * @param values
	 * @return deflate compressed, url safe base64 encoded values without trailing equal signs
	 * @throws Exception
	 */
	public static String compressHighscores(String values) throws Exception
	{
		// nowrap=false keeps the zlib header and checksum in the output.
		Deflater compresser = new Deflater(Deflater.BEST_COMPRESSION, false);
		// getBytes uses the platform default charset.
		compresser.setInput(values.getBytes());
		compresser.finish();
		// The output buffer is twice the character count plus room for the zlib header and
		// checksum. If the compressed data does not fit, finished() stays false and the exception
		// below is thrown.
		final byte[] deflate_compressed_bytes = new byte[values.length()*2 + 16];
		int compressed_size = compresser.deflate(deflate_compressed_bytes);		
		final boolean finished = compresser.finished();
		// frees the native zlib memory at once
		compresser.end();
		if(!finished)
		{
			throw new Exception("compressHighscores() failed to do it in one go, most likely because byte array was not large enough!");
		}		
				      
		String base64_encoded = Base64.encodeBytes(deflate_compressed_bytes, 0, compressed_size, Base64.URL_SAFE);
		
		//remove trailing equal signs
		while(base64_encoded.endsWith("="))
			base64_encoded = base64_encoded.substring(0, base64_encoded.length()-1);
		
		// Only logged; the string is returned regardless of its length.
		if(base64_encoded.length() >1900)
		{
			Log.d("com.pelmera.misc","compressHighscores() WARNING: resulting url is longer than 1900 characters!");
		}
		
		return base64_encoded;
	}

	/**
	 * rotates and mirrors a position inside an array
	 * @param pos_xy position, gets modified
	 * @param degreeRotationsRight number of 90° clockwise rotation steps
	 * @param flipX, flipY
	 * @return the modified pos_xy
	 */
	public static Vector2Dint getRotatedCoordinatesForSquareSizedArray(Vector2Dint pos_xy, int degreeRotationsRight, boolean flipX, boolean flipY, final int array_width, final int array_height)
	{		
		// Saved first because cases 1 and 3 read both old values after overwriting one.
		final int old_x = pos_xy.x;
		final int old_y = pos_xy.y;
		
		switch(degreeRotationsRight)
		{			
			case 1: //90°
				// Example with width 4: (1,0) becomes (3,1). The formulas mix width and height, so
				// they stay inside the array only when both are equal.
				pos_xy.x = array_width-old_y -1;
				pos_xy.y = old_x;		
			break;
			case 2: //180°
				// 180° is done as both flips: (x,y) becomes (w-1-x, h-1-y). Any other step count
				// leaves the position unrotated.
				flipX = true; flipY = true;
			break;
			case 3: //270°
				pos_xy.x = old_y;
				pos_xy.y = array_height-old_x-1;
			break;
		}	
		// Flips apply after the rotation.
		if(flipX) pos_xy.x = array_width-pos_xy.x-1;
		if(flipY) pos_xy.y = array_height-pos_xy.y-1;

		return pos_xy;
		
	}
	
	/**
	 * 
	 * @param value
	 * @param max_digits
	 * @return value as string, cut off max_digits characters after the start of the dot
	 */
	public static String toString_fixedDigits( float value, int max_digits)
	{
		String output = value+"";
		int dot_pos = output.indexOf('.');
		// The dot counts toward max_digits: 3.14159 with 3 gives "3.14", truncated rather than
		// rounded. A shorter string (2.5 with 3) is kept whole.
		output = output.substring(0, Math.min(output.length(), dot_pos+max_digits));
		return output; 
	}

}
