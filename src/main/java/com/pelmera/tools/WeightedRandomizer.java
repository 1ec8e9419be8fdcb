package com.pelmera.tools;

import java.util.Vector;

/**
 * Picks one of its entries at random, each with the probability weight / sum of all weights.
 * Uses the shared generator of Tools, so results follow Tools.setupRandomSeed().
 */
public class WeightedRandomizer
{
	public static class Entry
	{
		public int weight;
		public int data;
	}
	
	private Vector<Entry> m_Entries = new Vector<Entry>();
	private int m_TotalWeight = 0;
	
	public void addEntry(int weight, int data)
	{
		Entry entry = new Entry();
		entry.weight = Math.max(weight, 0);
		entry.data = data;
		m_Entries.add(entry);
		m_TotalWeight += entry.weight;
	}
	
	public int size()
	{
		return m_Entries.size();
	}
	
	/** @return a random entry by weight; all weights 0 pick evenly. Call only with size() > 0 */
	public Entry getRandomEntry()
	{
		if (m_TotalWeight <= 0)
		{
			return m_Entries.elementAt(Tools.randomInt(0, m_Entries.size()-1));
		}
		int pick = Tools.randomInt(0, m_TotalWeight-1);
		for (Entry entry : m_Entries)
		{
			pick -= entry.weight;
			if (pick < 0)
				return entry;
		}
		return m_Entries.lastElement();
	}
};
