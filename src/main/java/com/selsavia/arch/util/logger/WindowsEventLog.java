/*
 * Writes predefined events to a native event log through a JNI method. A static initializer loads
 * a native library and fills a sorted map that pairs each event ID with a message and an event
 * type. The initialized flag is set only if both steps succeed. logMessage(int) looks up the entry
 * for an ID and passes its message, the ID and its type to the native call, returning false when
 * initialization failed.
 */
package com.selsavia.arch.util.logger;

import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WindowsEventLog {
	static Class class$com$selsavia$arch$util$logger$WindowsEventLog;
	/**
	 * The Class field is filled on first use. loadClass turns ClassNotFoundException into
	 * NoClassDefFoundError.
	 */
	private static final Log LOG = LogFactory.getLog(class$com$selsavia$arch$util$logger$WindowsEventLog == null ? (class$com$selsavia$arch$util$logger$WindowsEventLog = loadClass(decode(toChars(""))))
			: class$com$selsavia$arch$util$logger$WindowsEventLog);
	private static final int EVENTLOG_SUCCESS = 0;
	private static final int EVENTLOG_ERROR_TYPE = 1;
	private static final int EVENTLOG_WARNING_TYPE = 2;
	private static final int EVENTLOG_INFORMATION_TYPE = 4;
	private static final int EVENTLOG_AUDIT_SUCCESS = 8;
	private static final int EVENTLOG_AUDIT_FAILURE = 16;
	public static final int PRIORITIZATION_INITIATED_ID = 1104;
	public static final int PRIORITIZATION_FINALIZED_ID = 1105;
	private static Map entries;
	private static boolean initialized;

	private native static boolean logMessage(String s, int i, int j);

	static 
	{
		// These defaults are set before the try block, so they hold even if loading fails.
		entries = new TreeMap();
		initialized = false;
		try
		{
			// If loadLibrary or either put throws, initialized stays false. Every later
			// logMessage(int) then returns false without reaching native code.
			System.loadLibrary(decode(toChars("")));
			// Both registered IDs use type 4, EVENTLOG_INFORMATION_TYPE.
			entries.put(new Integer(1104), new LogEntry(decode(toChars("")), 4));
			entries.put(new Integer(1105), new LogEntry(decode(toChars("")), 4));
			initialized = true;
		}
		catch(Throwable throwable)
		{
			LOG.fatal(
					decode(toChars("")),
					throwable);
		}
	}

	public WindowsEventLog()
	{
	}
	
	public static boolean logMessage(int i)
	{
		boolean flag = false;
		if(initialized)
		{
			// Only IDs 1104 and 1105 are registered, so callers must pass one of the public ID
			// constants.
			LogEntry logentry = (LogEntry)entries.get(new Integer(i));
			flag = logMessage(logentry.getMessage(), i, logentry.getEventType());
		}
		return flag;
	}

	static Class loadClass(String s)
	{
		try
		{
			return Class.forName(s);
		}
		catch(ClassNotFoundException classnotfoundexception)
		{
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

	private static char[] toChars(String obfuscated) {
        // Only a one-character array is changed here, XORed with 0x4d. Longer arrays come back
        // untouched.
        char[] array = obfuscated.toCharArray();
        if(array.length == 1)
            array[0] ^= 0x4d;
        return array;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(char[] array) {
      int flags = array.length;
      for(int i = 0; i < flags; i++)
  		{
  			char c;
  			// The key repeats every five characters. For example, index 7 gives 7 % 5 = 2 and uses
  			// 'F'.
  			switch(i % 5)
  			{
  			case 0:
  				c = 'W';
  				break;

  			case 1:
  				c = 'F';
                break;

  			case 2:
  				c = 'F';
                break;

  			case 3:
  				c = '\006';
  				break;

  			default:
  				c = 'M';
  				break;
  			}
  			array[i] ^= c;
  		}
      // The passed array is modified in place before it is copied into the interned result.
      return new String(array).intern();
    }
    
	private static class LogEntry
	{

		private String message;
		private int eventType;

		public LogEntry(String s, int i)
		{
			message = s;
			eventType = i;
		}

		public String getMessage()
		{
			return message;
		}

		public int getEventType()
		{
			return eventType;
		}
	}
}
