package com.selsavia.starter;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.update.ILogger;

import java.io.PrintStream;

/**
 * Base logger that can find the caller of the current log message.
 */
public abstract class AbstractLogger implements ILogger {

	public static boolean flowFlag;

	protected StackTraceElement getCaller(PrintStream orgSystemErr) {
		boolean recall = flowFlag;
		StackTraceElement[] trace = new Exception().getStackTrace();
		for (int i=0; i<trace.length; i++) {
			try {
				Class c = Class.forName(trace[i].getClassName());
				// The first frame outside the logger classes is the caller
				if (!ILogger.class.isAssignableFrom(c))
					return trace[i];
			} catch (ClassNotFoundException e) {
				e.printStackTrace(orgSystemErr);
				return trace[0];
			}
			if(recall) {
				RecoverableException.counter++;
				break;
			}
		}
		return trace[0];
	}

}
