/*
 * Supplies character dialog texts from Android string resources read through the given Context.
 * Character sentences pick a random entry from a string array, and most are wrapped to
 * TEXT_LINE_LENGTH with Tools.splitStringIntoLines. getCharacter_pleaseFindForMeSentence builds an
 * unwrapped request, which the nothingFoundYet, firstTalk and wrongOffered methods take as a
 * parameter and wrap along with their own text. The totem maker, historian, photographer and
 * machine texts read single strings and fill a %COUNT% or %ERROR% placeholder.
 */
package com.pelmera.totems;

import android.content.Context;
import android.content.res.Resources;

import com.pelmera.tools.ErrorOutput;
import com.pelmera.tools.Tools;

public class TextProvider
{
	//===============================================================================
	// Constants
	//===============================================================================
	public static final int TEXT_LINE_LENGTH = 40;
	
	//===============================================================================
	// private variables:
	//===============================================================================
	private static int m_CurrentStoryPart = 0;
	/**
	 * Only getRandomItem_FromStringArray checks this for null; every other method dereferences it
	 * directly.
	 */
	private Context m_Context = null;

	//===============================================================================
	// ctor / dtor
	//===============================================================================
	TextProvider(Context context)
	{
		m_Context = context;
	}
	
	//===============================================================================
	// private methods:
	//===============================================================================
	private String getRandomItem_FromStringArray(int res_string_array_name_id)
	{
		// With no Context, the error is logged and a fixed error text is returned in place of a
		// resource entry, so callers still get a string.
		if (m_Context != null)
		{
			Resources res = m_Context.getResources();
			String items[] = res.getStringArray(res_string_array_name_id);
		
			// Tools.randomInt is given the first and the last index of the array.
			return items[Tools.randomInt(0,items.length-1)];
		}
		else
		{
			new ErrorOutput("TextProvider", "Context is NULL");
		
			return "Error: No Context!";
		}
	}
	
	private String getRandomCharacterName()
	{
		return TextGenerator.getARandomName();			
	}
		
	//===============================================================================
	// public methods:
	//===============================================================================
	public String getCharacter_pleaseFindForMeSentence(boolean large)
	{
		String retval;
		
		// The layout is: request, space, large or small statue title, space, random name, period
		// and newline, then the continuation. The result is not wrapped here.
		retval = getRandomItem_FromStringArray(R.array.character_texts__please_find_for_me);
		if (large)
			retval += " " + getRandomItem_FromStringArray(R.array.character_texts__large_statue_titles);
		else
			retval += " " + getRandomItem_FromStringArray(R.array.character_texts__small_statue_titles);
		retval += " " + getRandomCharacterName() + ".\n";
		retval += getRandomItem_FromStringArray(R.array.character_texts__please_find_for_me__continued);
		
		return retval;		
	}
	
	public String getCharacter_nothingFoundYetTalk(String pleaseFindForMe)
	{
		
		// Only wraps the given request and draws no new random text, so the same request comes
		// back each time.
		return Tools.splitStringIntoLines(pleaseFindForMe,TEXT_LINE_LENGTH);
	}
	
	private String getCharacter_NextStorypart()
	{
		//no storyparts active yet:
		String retval = "";
		
		// Returns only a blank-line separator, which getCharacter_firstTalk places between the
		// introduction and the transition.
		retval += "\n\n";
		
		return retval;
	}
	
	/**
	 * The transition is picked first but appended after the introduction and separator. Wrapping
	 * runs once over the whole text, so line breaks fall every TEXT_LINE_LENGTH characters across
	 * all parts.
	 */
	public String getCharacter_firstTalk(String pleaseFindForMe)
	{
		//pick the transition sentence:
		String cont = getRandomItem_FromStringArray(R.array.character_texts__continue) + " ";
		
		//get random first sentence:
		String retval = getRandomItem_FromStringArray(R.array.character_texts__first_introduction) + " " + getRandomCharacterName() + ".\n\n";
		
		//have the actual story part:
		retval += getCharacter_NextStorypart();		
		
		//have a transition sentence:
		retval += cont;
		
		//add the actual "find for me" part:
		retval += pleaseFindForMe;
		
		return Tools.splitStringIntoLines(retval,TEXT_LINE_LENGTH);
	}
	
	public String getCharacter_wrongOffered(String pleaseFindForMe)
	{
		// A random refusal line, a blank line, then the original request, all wrapped together.
		String retval = getRandomItem_FromStringArray(R.array.character_texts__thats_not_what_i_needed);
			
		retval += "\n\n";

		retval += pleaseFindForMe;
		
		return Tools.splitStringIntoLines(retval,TEXT_LINE_LENGTH);
	}
	
	public String getCharacter_happy_but_still_other_needed()
	{
		return Tools.splitStringIntoLines(getRandomItem_FromStringArray(R.array.character_texts__happy_but_still_other_needed),TEXT_LINE_LENGTH);
	}
	
	public String getCharacter_satisfied()
	{
		return Tools.splitStringIntoLines(getRandomItem_FromStringArray(R.array.character_texts__satisfied),TEXT_LINE_LENGTH);
	}
	
	
	public String getCharacter_laterTalking()
	{
		// A random satisfied line, a blank line and a random later-talk line, wrapped together.
		String retval = getRandomItem_FromStringArray(R.array.character_texts__satisfied);
		
		retval += "\n\n";
		
		retval += getRandomItem_FromStringArray(R.array.character_texts__later_talk);
		
		return Tools.splitStringIntoLines(retval,TEXT_LINE_LENGTH);
	}	
	
	public String getTotemMaker_Introduction(int touch_count, int total_needed_count)
	{
		String retval = "";
		
		// The first touch (the caller counts it before asking) gets the first introduction; any
		// later one gets the second, with %COUNT% set to the total needed.
		if (touch_count == 1)
			retval = m_Context.getResources().getString(R.string.totemmaker_introduction_one);
		else
			retval = m_Context.getResources().getString(R.string.totemmaker_introduction_two).replaceAll("%COUNT%", Integer.toString(total_needed_count));
		
		return retval;
	}	
	
	public String getTotemMaker_MoreTotemPartsNeeded(int still_needed_count)
	{		
		// replaceAll treats %COUNT% as a regular expression. The count's decimal digits hold no
		// special replacement characters, so they go in unchanged, e.g. 3 turns %COUNT% into 3.
		return m_Context.getResources().getString(R.string.totemmaker_more_needed).replaceAll("%COUNT%", Integer.toString(still_needed_count));
	}
	
	public String getTotemMaker_PoleCompleteParts(int present_count)
	{		
		return m_Context.getResources().getString(R.string.totemmaker_pole_completed).replaceAll("%COUNT%", Integer.toString(present_count));
	}
	
	public String getStoryPart(int part)
	{
		String[] parts = m_Context.getResources().getStringArray(R.array.storyparts);
		// The index wraps with %, e.g. part 7 with 5 parts gives entry 2.
		return parts[part % parts.length];
	}

	public String getHistorianIntro()
	{
		// Returns the same resource as the second totem maker introduction, with no %COUNT%
		// substitution.
		return m_Context.getResources().getString(R.string.totemmaker_introduction_two);
	}
	
	public String getHistorianChoice()
	{
		return m_Context.getResources().getString(R.string.historian_choice);
	}
	
	public String getHistorianHints(int reached_tasks)
	{
		return m_Context.getResources().getString(R.string.totemmaker_hints).replaceAll("%COUNT%", Integer.toString(reached_tasks));
	}
	
	
	
	public String getEvil_DemoSentence()
	{
		return m_Context.getResources().getString(R.string.evil_demo_sentence);
	}
	
	public String getMachineBuild_DemoSentence(int pieces_found)
	{
		return m_Context.getResources().getString(R.string.machine_build_demo_sentence).replaceAll("%COUNT%", Integer.toString(pieces_found));
	}
	
	public String getMachinePartFound()
	{
		return m_Context.getResources().getString(R.string.machine_part_found);
	}
	
	public String getPhotographerError(String error)
	{
		//literal replacement, so '$' or '\' in the error text are kept as they are:
		return m_Context.getResources().getString(R.string.photographer_error).replace("%ERROR%", error);
	}
	
	public String getPhotographerIntro(int achievments_count)
	{
		String retval = "";
		
		// A count of zero or less gives the introduction; any positive count is filled into the
		// question text.
		if (achievments_count <= 0)		
			retval = m_Context.getResources().getString(R.string.photographer_introduction);
		else
			retval = m_Context.getResources().getString(R.string.photographer_question).replaceAll("%COUNT%", Integer.toString(achievments_count));
		
		return retval;
	}
	
	public String getChapterText(int chapter_number)
	{
		// The index is not wrapped: chapter_number must be a valid index into chapter_texts, or
		// the array access throws.
		return m_Context.getResources().getStringArray(R.array.chapter_texts)[chapter_number];		
	}
	
}
