/*
 * Sends message 1020 to the first available member of a group and reports whether that member
 * accepted the request. The message is built directly with new CommMessage. Its destination and
 * its single on/off parameter come from the string table, and it goes out through
 * sendToFirstAvailableMember instead of to a fixed destination. On failure, the reply payload
 * becomes the text returned by getErrorMsg.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.messaging.MsgException;

public class TurnOnOffTandem extends BaseCommand {
  private final CommMessage outgoingMsg;

  private String            errorMsg = ""; //$NON-NLS-1$

/**
 * As a static initializer this table is filled when the class loads, before the constructor can
 * read it.
 */
private static String[] strings = { 
	decode(toKeyedChars("")), //$NON-NLS-1$
	decode(toKeyedChars("")), //$NON-NLS-1$
	decode(toKeyedChars("")) };//$NON-NLS-1$

  public TurnOnOffTandem(final boolean onOff) throws MessagingException,
      MsgException {
    // true selects strings[0] and false selects strings[2].
    outgoingMsg = new CommMessage(getPOSId(), strings[1], 1020,
        new String[] { onOff ? strings[0] : strings[2] });
  }

  public boolean process() throws RecoverableException {
    // errorMsg is written only on failure, so after a failure followed by a success it still holds
    // the old text.
    final CommMessage incomingMsg = CommManager.sendToFirstAvailableMember(outgoingMsg);
    if (!incomingMsg.hasSucceeded()) {
      errorMsg = new String(incomingMsg.getPayload());
    }
    return incomingMsg.hasSucceeded();
  }

  /**
   * @return Returns the errorMsg.
   */
  public String getErrorMsg() {
    return errorMsg;
  }

  // first step of decoding the obfuscated string table
  private static char[] toKeyedChars(String str) 
  	{
    char[] encryptedChars = str.toCharArray();
    
    
    if (encryptedChars.length == 1)
    {
      encryptedChars[0] = (char) (encryptedChars[0] ^ 0x79);
    }
    
    
    return (encryptedChars);
  }
  
  // XORs each char with a five-entry repeating key
  private static String decode(char[] argc) 
  	{
    for (int i = 0, max = argc.length; i < max; i++)
    {
      
      argc[i] = (char)(argc[i] ^ (char)((i % 5) == 0 ? 0x22 : (i % 5) == 1 ? 0x40 :
         (i % 5) == 2 ? 0x32 : (i % 5) == 3 ? 0x25 : 0x79));
    }
    
    return new String(argc).intern();
   
  }
  
}
