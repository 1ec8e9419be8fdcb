package com.pelmera.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Vector;

/**
 * Keeps achievements as strings in a SharedPreferences file: the count under count_key and entry
 * i under key_prefix+i. They are loaded by the constructor; each new one is stored at once.
 */
public class AchievmentsStorage
{
	protected Vector<String> m_Achievments = new Vector<String>();
	private SharedPreferences m_Prefs;
	private LogOutput DebugLogOutput;
	private String m_CountKey;
	private String m_KeyPrefix;
	
	public AchievmentsStorage(Context context, LogOutput DEBUGLOG_to_use, String prefs_name, String count_key, String key_prefix)
	{
		DebugLogOutput = DEBUGLOG_to_use;
		m_Prefs = context.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
		m_CountKey = count_key;
		m_KeyPrefix = key_prefix;
		final int count = m_Prefs.getInt(m_CountKey, 0);
		for (int i=0; i<count; i++)
		{
			m_Achievments.add(m_Prefs.getString(m_KeyPrefix + i, ""));
		}
	}
	
	/**
	 * Stores the achievement at once.
	 * @param allow_duplicate false: an achievement that is already there is not added again
	 * @return true if it was added
	 */
	public boolean addAchievment(String achievment, boolean allow_duplicate)
	{
		if (!allow_duplicate && m_Achievments.contains(achievment))
			return false;
		m_Achievments.add(achievment);
		m_Prefs.edit()
			.putString(m_KeyPrefix + (m_Achievments.size()-1), achievment)
			.putInt(m_CountKey, m_Achievments.size())
			.commit();
		DebugLogOutput.log(2, "AchievmentsStorage: added " + achievment);
		return true;
	}
	
	public int getAchievmentsCount()
	{
		return m_Achievments.size();
	}
};
