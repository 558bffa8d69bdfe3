/*
 * Sends message 17026 to the way station and returns whether the reply succeeded, retrying when
 * sending throws a MessagingException. Each attempt passes CONNECTION_TIMEOUT for both timeout
 * arguments. After the third failed attempt the exception is logged and rethrown, so process
 * either returns the status of a reply or throws.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UnlockSWSyncScreenAccessCommand extends BaseCommand {
  private final CommMessage  outgoingMsg;
  /**
   * Passed as both timeout arguments of every send.
   */
  private static final int   CONNECTION_TIMEOUT     = 1000;
  private static final Log   LOG                    = LogFactory.getLog(UnlockSWSyncScreenAccessCommand.class);


  public UnlockSWSyncScreenAccessCommand() throws MessagingException {
    outgoingMsg = CommManager.createMessage(getPOSId(), getWayStationName(),
        17026);
  }

  public boolean process() throws RecoverableException {
   // tryCount starts at 1 and is incremented before each send, so the attempts run with 2, 3 and
   // 4; the third failure sees 4 and rethrows, which gives three attempts in all.
   int tryCount = 1; 
    do {
      try {
    	  tryCount++;
    	  CommMessage incomingMk = CommManager.send(outgoingMsg, CONNECTION_TIMEOUT, CONNECTION_TIMEOUT); 
    	  // Any reply ends the loop, whether or not it succeeded; only a MessagingException leads
    	  // to another attempt.
    	  return incomingMk.hasSucceeded();
      } catch (final MessagingException messagingException) {
        if (tryCount > 3) {
          final String str = strings[2] + outgoingMsg.getDestinationId();//$NON-NLS-1$
          LOG.warn(str);
          // The caller receives the exception from the last attempt.
          throw messagingException;
        } 
        if (tryCount > 3) {
          final String str = strings[0] + outgoingMsg.getDestinationId() + strings[1]; //$NON-NLS-1$
          LOG.warn(str);
          return false;
        }
      }
    } while (true);
 }
	
private static String[] strings = { 
	decode(toKeyedChars("")), //$NON-NLS-1$
	decode(toKeyedChars("")), //$NON-NLS-1$
	decode(toKeyedChars("")) }; //$NON-NLS-1$

  // first step of decoding the obfuscated string table
  private static char[] toKeyedChars(String str) 
  	{
    char[] encryptedChars = str.toCharArray();
    
    
    if (encryptedChars.length == 1)
    {
      encryptedChars[0] = (char) (encryptedChars[0] ^ 0x23);
    }
    
    
    return (encryptedChars);
  }
  
  // XORs each char with a five-entry repeating key
  private static String decode(char[] argc) 
  	{
    for (int i = 0, max = argc.length; i < max; i++)
    {
      
      argc[i] = (char)(argc[i] ^ (char)((i % 5) == 0 ? 0x53 : (i % 5) == 1 ? 0x3A :
         (i % 5) == 2 ? 0x3D : (i % 5) == 3 ? 0x5C : 0x23));
    }
    
    	return new String(argc).intern();
   
  }
  
}
