/*
 * Receives workflow action callbacks: completed actions are ignored, and failed actions are logged
 * at error level with the action's workflow and the thrown error. Its logger and message prefix
 * come from a static string table, which the static block fills before any instance can exist.
 */
package com.selsavia.pos.core.data;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.datatypes.IWflObserver;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkflowObserver
  implements IWflObserver
{
  /**
   * Runs once per instance, after the static block has filled strings, so strings[0] is already
   * set; the loaded class is cached in classWorkflowObserver and reused by later instances.
   */
  private Log log = LogFactory.getLog(classWorkflowObserver == null ? (classWorkflowObserver = loadClass(strings[0])) : classWorkflowObserver);
  static Class classWorkflowObserver;
  private static String[] strings;
  
  public void actionCompleted(IAction action)
  {
  }
  
  public void actionFailed(IAction action, Throwable error)
  {
    // Passing the Throwable as the second argument lets the logger record its stack trace as well
    // as the message.
    this.log.error(strings[1] + action.getWorkflow() + "", error);
  }
  
  // Single-character strings get an extra XOR on their only character
  private static char[] prepare(String text)
  {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      chars[0] = ((char)(chars[0] ^ 0x4B));
    }
    return chars;
  }
  
  // Reverses the XOR string obfuscation with a repeating five-value key
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0:
        key = 54;
        break;
      case 1:
        key = 76;
        break;
      case 2:
        key = 58;
        break;
      case 3:
        key = 91;
        break;
      default:
        key = 75;
        break;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    return new String(chars).intern();
  }
  
  /**
   * Turns the checked ClassNotFoundException into an unchecked error, so it can be called from a
   * field initializer.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  static
  {
    String[] decoded = new String[2];
    decoded[0] = decode(prepare(""));
    decoded[1] = decode(prepare(""));
    strings = decoded;
  }
}
