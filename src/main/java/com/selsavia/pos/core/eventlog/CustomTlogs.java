/*
 * Creates TlogCustom records from a type number and a data string. It either commits them locally
 * or hands them to the WayController log handler, which writes and rebuilds them for a named
 * target. Rebuilding a record runs a script function with the register's POS id and the record's
 * timestamp, type and data. That function is chosen by a store configuration parameter read once
 * at class load. The public methods are synchronized on the class, so writes and rebuilds from
 * different threads run one at a time.
 */
package com.selsavia.pos.core.eventlog;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.workflowcmd.TELogHandler;
import com.selsavia.way.core.WayController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class CustomTlogs
{
  private static final Log LOG;
  private static final String PARAM_NAME;
  private static final String DEFAULT_VALUE;
  private static final String FUNCTION_NAME;
  private static final String SCRIPT_NAME;
  static Class classCustomTlogs;
  private static String rebuildErrorMessage = decode(prepare(""));
  
  public static synchronized void writeAtPos(int type, String data)
  {
    TlogCustom custom = createTlog(type, data);
    CoreEntityHelper.commit(custom);
  }
  
  public static synchronized void writeAtWay(int type, String data, String target)
    throws RecoverableException
  {
    TlogCustom custom = createTlog(type, data);
    WayController.getInstance().getTlogHandler().writeAndRebuild(target, custom);
  }
  
  public static synchronized void rebuildAll(String target)
    throws RecoverableException
  {
    WayController.getInstance().getTlogHandler().rebuildAll(target);
  }
  
  static synchronized void rebuild(TlogCustom custom, IRegister register)
  {
    String posId = register.getPosId();
    // Date and time are joined by a single space, so a date D and a time T give "D T".
    String timestamp = custom.getDate() + " " + custom.getTime();
    // Boxed so the type can be carried in the Object array.
    Integer customType = new Integer(custom.getCustomType());
    String customData = custom.getCustomData();
    // The script function receives these four values positionally, in this order.
    Object[] args = { posId, timestamp, customType, customData };
    try
    {
      NPSProcessor.executeFunction(SCRIPT_NAME, FUNCTION_NAME, args, Void.TYPE, true);
    }
    catch (Exception e)
    {
      // Script errors are logged at fatal level and swallowed, so the caller does not see them.
      LOG.fatal(rebuildErrorMessage, e);
    }
  }
  
  private static TlogCustom createTlog(int type, String data)
  {
    // The object created for code 221 is cast to TlogCustom; any other result type fails here with
    // ClassCastException.
    TlogCustom custom = (TlogCustom)TELogHandler.create(221);
    custom.setCustomType(type);
    custom.setCustomData(data);
    return custom;
  }
  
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
  
  // Single-character strings get an extra XOR on their only character
  private static char[] prepare(String text)
  {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      chars[0] = ((char)(chars[0] ^ 0x13));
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
        key = 21;
        break;
      case 1:
        key = 39;
        break;
      case 2:
        key = 123;
        break;
      case 3:
        key = 12;
        break;
      default:
        key = 19;
        break;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    return new String(chars).intern();
  }
  
  static
  {
    PARAM_NAME = decode(prepare(""));
    DEFAULT_VALUE = decode(prepare(""));
    LOG = LogFactory.getLog(classCustomTlogs == null ? (classCustomTlogs = loadClass(decode(prepare("")))) : classCustomTlogs);
    // The configured value has the form "function@script"
    String[] parts = StringHelper.splitOnChar(StoreDB.getInstance().getConfig().getParameter(decode(prepare("")), PARAM_NAME, DEFAULT_VALUE), '@');
    // The parameter is read only once, at class load, so later configuration changes are not
    // picked up.
    FUNCTION_NAME = parts[0];
    SCRIPT_NAME = parts[1];
  }
}
