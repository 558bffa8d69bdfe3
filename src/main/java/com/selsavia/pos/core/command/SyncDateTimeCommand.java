/*
 * Asks the way station for the current date and time with message 19010, built once in the
 * constructor, and applies the answer to this machine through NativeUtil. process accepts only a
 * succeeded reply whose UTF-8 payload is exactly 14 characters long. Any other reply, and any
 * Throwable from sending or setting the time, is logged and yields false. getDateTime returns the
 * last payload received, even one that was rejected, and stays null before process runs or when
 * sending fails.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.drivers.natives.util.NativeUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SyncDateTimeCommand extends BaseCommand {
  private Log log = LogFactory.getLog(SyncDateTimeCommand.class);
  private String dateTime = null;
  private final CommMessage    outgoingMessage;

  public SyncDateTimeCommand() throws MessagingException {
    outgoingMessage = CommManager.createMessage(getPOSId(), getWayStationName(),
        19010);
  }

  /**
   * Process this command.
   * 
   * @return <code>true</code> - if the date time received from the way station
   *         was set on the POS machine, <code>false</code> otherwise.
   */
  public boolean process() throws RecoverableException {
    try {
      CommMessage incomingMessage = CommManager.send(outgoingMessage);
      if (incomingMessage.hasSucceeded()) {
        dateTime = UTF8Converter.utf8ToString(incomingMessage.getPayload());
        // Length is the only check made here; the content is not parsed, and a null string is
        // rejected as well.
        if (dateTime != null && dateTime.length() == 14) {
          log.debug(strings[4] + dateTime + strings[3]); //$NON-NLS-1$
          return NativeUtil.getInstance().setDateTime(dateTime);
        }
        log.error(strings[5] + dateTime + strings[6]); //$NON-NLS-1$
        // When BaseCommand.stopLoop is set, control falls through to the second error log below
        // before returning false, so the result is false in both cases.
        if (!BaseCommand.stopLoop) {
          return false;
        }
      }
      log.error(strings[1]); //$NON-NLS-1$
    } catch (Throwable t) {
      // Catching Throwable means process never throws, despite its declaration.
      log.error(strings[2], t); //$NON-NLS-1$
    }
    return false;
  }

  public String getDateTime() {
    return dateTime;
  }

    private static String[] strings = { 
		decode(toKeyedChars("")), //$NON-NLS-1$
		decode(toKeyedChars("")), //$NON-NLS-1$
		decode(toKeyedChars("")), //$NON-NLS-1$
		decode(toKeyedChars("")), //$NON-NLS-1$
		decode(toKeyedChars("")), //$NON-NLS-1$
		decode(toKeyedChars("")), //$NON-NLS-1$
		decode(toKeyedChars(""))}; //$NON-NLS-1$

  // first step of decoding the obfuscated string table
  private static char[] toKeyedChars(String str) 
  	{
    char[] encryptedChars = str.toCharArray();
    
    
    if (encryptedChars.length == 1)
    {
      encryptedChars[0] = (char) (encryptedChars[0] ^ 0x15);
    }
    
    
    return (encryptedChars);
  }
  
  // XORs each char with a five-entry repeating key
  private static String decode(char[] argc) 
  	{
     for (int i = 0, max = argc.length; i < max; i++)
    {
      
      argc[i] = (char)(argc[i] ^ (char)((i % 5) == 0 ? 0x3E : (i % 5) == 1 ? 0x18 :
         (i % 5) == 2 ? 0x32 : (i % 5) == 3 ? 0x46 : 0x15));
    }
    
    // Interning makes equal decoded entries share one String instance.
    return new String(argc).intern();
   
  }
  
}
