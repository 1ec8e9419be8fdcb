/*
 * Times code sections with a millisecond timer and a separate nanosecond timer that run side by
 * side. addStoppedTime charges the nanosecond time since the last reset to a titled entry and
 * restarts that timer, so consecutive calls measure back-to-back sections.
 * logStoppedTimes_resetStorage then logs the entries by descending total with truncated averages
 * and clears them.
 */
package com.pelmera.tools;

import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

//
// can be used for manual profiling..
//
// can keep track of different 'stopped times'
//
public class StopWatch {
	
	private long start, start_nano;
	private HashMap<String, StoppedTime> m_StoppedTimes;
	
	public StopWatch () {
		start = 0;
		start_nano = 0;
		m_StoppedTimes = new HashMap<String, StoppedTime>();
		
		restart();
		restartStoppedTime_Nano();
	}
	
	
	public void restart () {
		start = System.currentTimeMillis();
	}
	
	//return elapsed millisecs.
	public long getElapsedMilliSeconds () {
		return System.currentTimeMillis() - start;
	}

	//return elapsed millisecs. and restart
	public long getElapsedMilliSeconds_AND_reset () {
		long retval =  System.currentTimeMillis() - start;
		restart();
		return retval;
	}	
	
	
	public double getElapsedMilliSecondsFromNano_AND_reset () {
		// Nanoseconds divided by 1,000,000 give fractional milliseconds, e.g. 2,500,000 ns gives
		// 2.5.
		double retval = (System.nanoTime() - start_nano) / 1000000.0;
		restartStoppedTime_Nano();
		return retval;
	}
		
	
	public void restartStoppedTime_Nano () {
		start_nano = System.nanoTime();		
	}
	
	public void addStoppedTime ( String title, int manual_count ) {
		StoppedTime time;
		if (m_StoppedTimes.containsKey(title)) {
			time = m_StoppedTimes.get(title);
		} else {
			time = new StoppedTime();
			m_StoppedTimes.put(title, time);
		}
		// count tallies calls, manual_count_total sums the caller's item counts, and total sums
		// milliseconds.
		time.count++;
		time.manual_count_total += manual_count;
		time.total += getElapsedMilliSecondsFromNano_AND_reset();
	}
	
	
	public void logStoppedTimes_resetStorage ( LogOutput DebugLogOutput, String task_name ) {
		logStoppedTimes_resetStorage( DebugLogOutput, task_name, 0.5f, false );
	}
	
	//
	// pass task name to log when process/title was TOTAL time of all the StoppedTimes
	//
	//NOTICE: minimum - only log StoppedTimes if their AVERAGE is larger
	//        compact_display - only print titles at given Loglevel in one line
	//
	public void logStoppedTimes_resetStorage ( LogOutput DebugLogOutput, String task_name, float minimum, boolean compact_display ) {
		String compact_display_output = "";
		
		//get key objects in correct order for display
		Set<Entry<String, StoppedTime>> data = m_StoppedTimes.entrySet();
		// HashMap order is arbitrary, so the entries are copied to an array and picked below in
		// order of total.
		Object[] s = data.toArray();
		
		//double-loop first just for float-value-sorting descending..
		double value, highest;
		int inner, winner_highest_index;
		double total_average = 0.0;
		// Each outer round finds the largest remaining total and nulls its slot, so entries are
		// visited biggest first.
		for (int outer_count = 0; outer_count < s.length; outer_count++) {
			highest = -1;
			winner_highest_index = -1;
			for (inner = 0; inner < s.length; inner++) {
				if (s[inner] != null) {
					value = ((Entry<String, StoppedTime>)s[inner]).getValue().total;
					if (value > highest) {
						winner_highest_index = inner;
						highest = value;
					}
				}
			}
			
			StoppedTime val = ((Entry<String, StoppedTime>)s[winner_highest_index]).getValue();
			if (val.count > 0) {
				// Turns the summed manual counts into a per-call average by integer division, e.g.
				// 7 over 2 calls gives 3.
				val.manual_count_total = val.manual_count_total / val.count;
				
				val.average = format_NanoToMsTenths(val.total / val.count);
				// The overall figure sums the averages of all entries, including those below
				// minimum.
				total_average += val.average;
				if (val.average >= minimum) {
					String key = ((Entry<String, StoppedTime>)s[winner_highest_index]).getKey();
					if (compact_display) {
						int pos_types = key.indexOf("(");
						if (pos_types > 0) {
							// Cuts the key before the character preceding "(", e.g. "draw (x)"
							// becomes "draw"; a key starting with "(" stays whole.
							key = key.substring(0,pos_types-1).trim();
						}
						// An entry whose average manual count exceeds 1 is printed without the
						// "ms" unit.
						if (val.manual_count_total > 1) {
							compact_display_output += val.average + " " + key + ", ";
						} else {
							compact_display_output += val.average + "ms " + key + ", ";
						}
					} else {
						DebugLogOutput.log( 1, "StopWatch AVG "+ val.average +"ms FOR "+ val.manual_count_total +" "+ key +" AT "+ val.count +" times." );
					}
				}				
			}
			
			// Cleared whether or not it was logged, so the next report covers only new
			// measurements; the entry stays in the map.
			val.count = 0;
			val.total = 0.0;
			val.manual_count_total = 0;
			s[winner_highest_index] = null;
		}
		if (compact_display) {
			DebugLogOutput.log( 1, "StopWatch "+ format_NanoToMsTenths(total_average) +": "+ compact_display_output );
		} else {
			DebugLogOutput.log( 1, "StopWatch TOTAL "+ format_NanoToMsTenths(total_average) +"ms for "+ task_name );
		}
	}

	
	public double format_NanoToMsTenths ( double ms ) {
		// Truncates toward zero to one decimal: 3.47 gives 3.4 and -3.47 gives -3.4.
		return ( (long)(ms * 10.0) / 10.0);
	}
	
	
	
	private class StoppedTime {
		long count;
		long manual_count_total;
		double average;
		double total;
		
		StoppedTime () {
			count = 0;
			manual_count_total = 0;
			average = 0.0;
			total = 0.0;
		}
	}

}
