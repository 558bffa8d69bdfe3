/*
 * Reports a failed workflow action. Each of the four public entry points hands the action and its
 * Throwable to one shared routine. That routine logs a fatal entry naming the action's workflow,
 * shows a dialog with the workflow and the exception message, and prints the stack trace. The
 * message texts are built once when the class loads, and the static initializer then creates the
 * logger from a class looked up by name, so that lookup must succeed for the class to initialise.
 */
package com.selsavia.arch.workflowctl;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.util.ui.UiSyncConnector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class WflExceptionHandler {

  private static Log log;

  static Class wflExceptionHandlerClass;

  private WflExceptionHandler() {
  }

  /**
   * All four entry points behave the same way; the method name only records which kind of failure
   * the caller met.
   */
  public static void recoverable(IAction action, Throwable t) {
    handle(action, t);
  }

  public static void unrecoverable(IAction action, Throwable t) {
    handle(action, t);
  }

  public static void runtime(IAction action, Throwable t) {
    handle(action, t);
  }

  public static void throwable(IAction action, Throwable t) {
    handle(action, t);
  }

  /**
   * Order of output: the log entry first, then the dialog, then the stack trace on standard error.
   * A null t.getMessage() is appended as the text "null".
   */
  private static void handle(IAction action, Throwable t) {
    log.fatal(strings[2] + action.getWorkflow() + strings[0], t);
    UiSyncConnector.getInstance().showMessageDialog(strings[1], strings[3] + action.getWorkflow() + strings[4] + t.getMessage());
    t.printStackTrace();
  }

  private static String[] strings = new String[] { toText(toChars("")), toText(toChars("")),
      toText(toChars("")), toText(toChars("")), toText(toChars("")) };


  /**
   * A one-character input has that char XOR-ed with 1 before toText applies its positional keys.
   */
  private static char[] toChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 1;
    }
    return chars;
  }

  /**
   * XORs each char in place with a key picked by its index mod 5 (27, 33, 38, 22, 1), so index 6
   * uses 33. The result is interned, so equal texts share one instance.
   */
  private static String toText(char[] chars) {
    for (int cnt = chars.length, c = 0; c < cnt; c++) {
      chars[c] ^= c%5 == 0 ?
                   27 :
                   c%5 == 1 ? 
                   33 :
                   c%5 == 2 ? 
                   38 :
                   c%5 == 3 ? 
                   22 :
                   1;
    }
    return new String(chars).intern();
  }


  /**
   * Wraps the checked ClassNotFoundException in a NoClassDefFoundError, so it can be called from
   * the static initializer without a throws clause.
   */
  static  Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  static {
    log = LogFactory.getLog(wflExceptionHandlerClass == null
        ? (wflExceptionHandlerClass = classForName(toText(toChars(""))))
        : wflExceptionHandlerClass);
  }
}
