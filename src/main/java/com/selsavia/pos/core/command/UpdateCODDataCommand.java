/*
 * Pushes device data to every live instance of a service type with message 19045, built once in
 * the constructor with the device id and the data as parameters. process asks CommManager for the
 * alive service ids of that type and sends the message to each one with its destination changed.
 * It returns true if any reply succeeded. When BaseCommand.stopLoop is set, only the first
 * destination is tried, and that destination may be this POS itself.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdateCODDataCommand extends BaseCommand {
  private static final Log LOG                 = LogFactory.getLog(UpdateCODDataCommand.class);

  public static final int  CONNECTION_TIMEOUT  = 1000;
  
  private final CommMessage outgoingMsg;
  
  public UpdateCODDataCommand(String deviceId, String data) throws MessagingException {
      // Both arguments must be non-null; otherwise construction fails with a MessagingException,
      // so no instance has a null outgoingMsg.
      if (deviceId != null && data != null) {
      outgoingMsg = CommManager.createMessage(getPOSId(), strings[1],
              19045, new String[] {deviceId, data});
      } else {
          throw new MessagingException(strings[0]);
          }
  }
  

  public boolean process() throws RecoverableException {
	  boolean relaxedChecksactive = BaseCommand.stopLoop;
	  CommMessage[] incomingMsg = null;

	  try {
		  // The register's POS id is what the alive-service lookup receives.
		  String [] destinations = CommManager.getAliveServiceIds(BusinessObjectHelper.getRegister().getPosId(), strings[1], 250);
		  // Slots stay null for destinations that were skipped, and the result loop below allows
		  // for that.
		  incomingMsg = new CommMessage[destinations.length];
          for (int i = 0; i < destinations.length; i++) {
              // this POS itself is skipped unless the flag is set
              if (!(destinations[i].equals(getPOSId()) && !relaxedChecksactive )) {
                  // Each send uses outgoingMsg with its destination set to the current id.
                  incomingMsg[i] = CommManager.send(outgoingMsg.changeDestinationId(destinations[i]), CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
              if (!incomingMsg[i].hasSucceeded()) {
                  LOG.warn(strings[3] + incomingMsg[i].getDestinationId() + strings[4]);
              }
          }
              // With relaxed checks the loop stops after the first destination, whether it was
              // sent to or skipped.
              if (relaxedChecksactive) {
                  break;
              }
      }
	  }  
	  catch (final MessagingException messagingException) {
		  // A MessagingException from the lookup or from any send stops the remaining sends, but
		  // replies already collected are still checked below.
		  LOG.warn("" + outgoingMsg.getDestinationId() + strings[2], messagingException); //$NON-NLS-1$
	  }
	  // incomingMsg is null only when the lookup itself threw.
	  if(incomingMsg != null) {
		  for (int i = 0; i < incomingMsg.length; i++) {
			  if(incomingMsg[i] != null && incomingMsg[i].hasSucceeded() == true) {
				  return true;
			  } else if(relaxedChecksactive ) {
				  break;
			  }
		  }
	  }
	  return false;
  }
  
  
private static String[] strings = { 
	decode(toKeyedChars("")), //$NON-NLS-1$
	decode(toKeyedChars("")), //$NON-NLS-1$
	decode(toKeyedChars("")), //$NON-NLS-1$
	decode(toKeyedChars("")), //$NON-NLS-1$
	decode(toKeyedChars("")) }; //$NON-NLS-1$

	// first step of decoding the obfuscated string table
	private static char[] toKeyedChars(String str) 
	{
		char[] encryptedChars = str.toCharArray();
	
		if (encryptedChars.length == 1)
		{
			encryptedChars[0] = (char) (encryptedChars[0] ^ 0x65);
		}
		
		return (encryptedChars);
	}
	
	// XORs each char with a five-entry repeating key
	private static String decode(char[] argc) 
	{
		for (int i = 0, max = argc.length; i < max; i++)
		{
			argc[i] = (char)(argc[i] ^ (char)((i % 5) == 0 ? 0X7B : (i % 5) == 1 ? 0X30 :
					(i % 5) == 2 ? 0X7C : (i % 5) == 3 ? 0X6A : 0X65));
		}
	    
	// Interning makes equal decoded entries share one String instance.
	return new String(argc).intern();
    
}

}
