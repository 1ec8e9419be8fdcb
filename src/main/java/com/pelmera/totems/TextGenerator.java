/*
 * Builds random character names of the form syllables + " the " + noun + " " + role from three
 * fixed word lists; main prints one as a quick check.
 */
package com.pelmera.totems;

import com.pelmera.tools.Tools;

public class TextGenerator
{
	private static String[] nameElementsA = new String []{
		"bo", "gou", "li", "per", "mon", "dre", "far", "zot", "chyv", "vus", "jok", "qow", "xar" 
	};
	
	private static String[] nameElementsB = new String []{
		"dust", "salt", "light", "star", "wood", "fire", "water", "ground", "sky", "tree", "sand" 
	};
	
	private static String[] nameElementsC = new String []{
		"cleaner", "follower", "eraser", "monster", "surfer", "starter", "eater", "summoner", "guardian"		
	};
	
	//==========================================================================================
	// test function
	//==========================================================================================
	public static void main(String[] args)
	{
		System.out.println(getARandomName());
	}	
	
	//==========================================================================================
	// getARandomName
	//==========================================================================================
	public static String getARandomName()
	{
		// type is fixed at 1, so the single branch below always runs.
		int type = 1;
		
		String name = "";
		if (type == 1)
		{
			// The count is floor(r*2+2) for a random r; for example, r = 0.6 gives 3 syllables.
			int nameLength = (int)Math.floor((Tools.random()*2.0f+2.0f));
			
			for (int i=0; i<nameLength; ++i)			
				{
					// floor(r*length) picks one entry per syllable, and only the first syllable is
					// capitalized. For example, "bo" then "li" gives "Boli", and the finished name
					// might read "Boli the salt eater".
					name += nameElementsA[(int) Math.floor(Tools.random()*nameElementsA.length)];
				
					//capitalize first character:
					if (i == 0)
						name = name.substring(0,1).toUpperCase() + name.substring(1);
				}
			
			name += " the ";
			
			name += nameElementsB[(int) Math.floor(Tools.random()*nameElementsB.length)];
			
			name += " ";
			
			name += nameElementsC[(int) Math.floor(Tools.random()*nameElementsC.length)];
			
		}
		
		return name;
	}
}
