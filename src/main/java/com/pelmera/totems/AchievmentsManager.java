package com.pelmera.totems;

import android.content.Context;

import com.pelmera.tools.AchievmentsStorage;
import com.pelmera.tools.LogOutput;

import java.io.IOException;
import java.util.Vector;

/**
 * Stores each achievement as one string whose first four characters give its type ("char", "card"
 * or "pole") and whose rest is the payload.
 */
public class AchievmentsManager extends AchievmentsStorage {
	
	private static final String SHAREDPREFSNAME_TOTEMS = "com.pelmera.achievments.totems";
	
	private static final String KEY_PRE_STRING = "achiev_totems_";
	private static final String COUNT_STRING = KEY_PRE_STRING+"count";
	
	private TaskCardManager m_pTaskCardManager = null;
	private EclipseClock m_pEclipseClock = null;
	
	private int m_HelpedCharactersCount = 0;
	private int m_AllCharactersCount = 0;
	
	
	public AchievmentsManager(Context ActivityAndContext, LogOutput DebugLog, TaskCardManager pTaskCardManager, EclipseClock pEclipseClock) throws IOException { 
		super(ActivityAndContext, DebugLog, SHAREDPREFSNAME_TOTEMS, COUNT_STRING, KEY_PRE_STRING);
		m_pTaskCardManager = pTaskCardManager;
		m_pEclipseClock = pEclipseClock;
		// - read stored achievments and set the taskcard panel accordingly
		for (int i=0; i<m_Achievments.size(); i++) {
			String achievment = m_Achievments.elementAt(i);
			// A "card" entry marks its task card as already reached, and a "char" entry counts as
			// a helped character. "pole" entries are not used here.
			if (achievment.startsWith("card")) 
				pTaskCardManager.setCardAsReached(achievment.substring(4));
			else if (achievment.startsWith("char"))
				m_HelpedCharactersCount++;
		}
		// - check total number of characters
		String asset_directory = "sha_halves_characters";
		String[] shapeFiles;
		shapeFiles = AssetLists.getShapeFilesFromDirectory(ActivityAndContext, asset_directory);
		// The total is the number of files in the asset directory. addPuzzleCharacter compares the
		// helped count against it to grant ALLHALVES.
		m_AllCharactersCount = shapeFiles.length;
	}
	
	
	public Vector<String> getAchievment(int index) {
		// - re-uses the string storage of AchievmentsStorage to save totem poles, consisting of character names, in a simple string
		// - types: char#, 		card#, 				pole#chr1,chr2,... (totem pole, so many characters separated by commas)
		Vector<String> achievment = new Vector<String>();
		// Every stored entry needs at least four characters, or substring(0, 4) throws.
		String type = m_Achievments.elementAt(index).substring(0, 4);
		achievment.add(type);
		if (type.equalsIgnoreCase("pole")) {
			// Pieces of three characters or fewer are dropped. For example "poleabcd,ef," yields
			// only "abcd".
			String[] pole_shapes = m_Achievments.elementAt(index).substring(4).split(",");
			for (int i=0; i<pole_shapes.length; i++)
				if (pole_shapes[i].length() > 3)
					achievment.add(pole_shapes[i]);
		} 
		else // char#, card#
			achievment.add(m_Achievments.elementAt(index).substring(4));
		return achievment;
	}
	

	
	public void addPuzzleCharacter(String shape_name) {
		// An empty name stores nothing, counts nothing and does not advance the clock.
		if (shape_name.length() > 0) {
			// Only a newly stored character counts as helped. ALLHALVES is added only on the call
			// where the count equals the total exactly.
			if (addAchievment("char"+shape_name, false))
				m_HelpedCharactersCount++;
			if (m_HelpedCharactersCount == m_AllCharactersCount) // - ALLHALVES
				addTaskCard("ALLHALVES");
			m_pEclipseClock.setClockStepDoneByHelpingPuzzleCharacter();
		}
	}
	
	
	public void addTotemPole(String TotemPoleAssemblyString) {
		addAchievment("pole"+TotemPoleAssemblyString, true);
	}
	

	public void addTaskCard(String task_id) { 
		// The card is shown only if this entry was newly added.
		boolean was_added = addAchievment("card"+task_id, false); // validate the achievment...
		// - check if new card to create something
		if (was_added) // ... but don't action a task card of the same type again:
			m_pTaskCardManager.setAsReachedAndShowTaskCard(task_id);
	}
}
