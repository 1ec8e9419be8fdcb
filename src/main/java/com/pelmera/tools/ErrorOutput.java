package com.pelmera.tools;

import android.app.Activity;
import android.util.Log;

/**
 * Reports an error where it is created: new ErrorOutput(where, what, exception) writes where,
 * what and the exception at log level 0. The first form sets up the log to write through; before
 * that, errors go to android.util.Log under the tag "ErrorOutput". It never throws.
 */
public class ErrorOutput
{
	private static LogOutput m_LogOutput = null;
	
	public ErrorOutput(Activity activity, LogOutput log_output, String tag)
	{
		m_LogOutput = log_output;
	}
	
	public ErrorOutput(String where, String what)
	{
		this(where, what, null);
	}
	
	public ErrorOutput(String where, String what, Exception e)
	{
		try
		{
			String message = "ERROR in " + where + ": " + what;
			if (e != null)
				message += "\n" + Log.getStackTraceString(e);
			
			if (m_LogOutput != null)
				m_LogOutput.log(0, message);
			else
				Log.e("ErrorOutput", message);
		}
		catch (Throwable t)
		{
			// nothing left to report to
		}
	}
};
