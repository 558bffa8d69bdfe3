/*
 * Sends a block of transaction log data to a head-office service with message 17001 and reads back
 * whether the receiver accepted it. The constructor packs this POS id, the command id, the
 * starting line number, the version and store sequence numbers and the host address as parameters,
 * with the log bytes as payload. process compares the first reply parameter with the two status
 * constants. An out-of-sync status also records the line number the receiver wants, which
 * getRequiredLineNumber exposes. BaseCommand.stopLoop relaxes the early returns, so processing
 * continues past a failed reply.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.loader.VersionInfo;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SyncTelogCommand extends BaseCommand {
  private static final Log   LOG                     = LogFactory.getLog(SyncTelogCommand.class);
  private static final String STATUS_OK              = "";                             //$NON-NLS-1$
  private static final String STATUS_OUT_OF_SYNC     = "";                       //$NON-NLS-1$
  /**
   * -1 means no out-of-sync reply has been seen; process only sets it and never resets it, so it
   * keeps the value from an earlier call.
   */
  private long                requiredLineNumber     = -1;
  private final CommMessage   outgoingMessage;                                         

  public SyncTelogCommand(String commandId, long lineNumber, byte[] telog,
      String HQId) throws MessagingException {
    outgoingMessage = CommManager.createMessage(
        getPOSId(),
        HQId,
        17001,
        new String[] { getPOSId(), commandId, Long.toString(lineNumber),
            VersionInfo.getVersionNumber(),
            VersionInfo.getStoreDbSeqNumber(),
            CommManager.getHostAddress() }, telog);
  }

  public boolean process() throws RecoverableException {
    boolean isSyncedSuccessfully = false;
    // Read once, so the flag keeps one meaning for the whole call.
    final boolean relaxedChecks = BaseCommand.stopLoop;
    try {
      CommMessage incomingMessage = CommManager.send(outgoingMessage);
      // With relaxed checks, a failed reply is still parsed for a status below.
      if (!incomingMessage.hasSucceeded()) {
        LOG.error(strings[2] + outgoingMessage.getDestinationId() +
        		strings[3] + UTF8Converter.utf8ToString(incomingMessage.getPayload()));
        if (!relaxedChecks) {
          return  false; 
        }
      }
      final String status = incomingMessage.getParameters()[0];
      if (status.equals(STATUS_OK)) {
        isSyncedSuccessfully = true;
      } else {
        if (status.equals(STATUS_OUT_OF_SYNC)) {
          // Parameter 1 must parse as a long; a NumberFormatException goes to the catch below and
          // the result stays false.
          requiredLineNumber = Long.parseLong(incomingMessage.getParameters()[1]);
          // Under relaxed checks an out-of-sync status is logged like any unknown status, and the
          // result is still false.
          if (!relaxedChecks) {
            return  false; 
          }
        }
        LOG.debug(strings[0] + incomingMessage.getCommandId()); //$NON-NLS-1$
      }
    } catch (final Throwable t) {
      // Every failure, including a runtime exception from parsing, ends here and yields false
      // instead of propagating.
      LOG.fatal(strings[1], t); //$NON-NLS-1$
      }
    return isSyncedSuccessfully;
      }

  public long getRequiredLineNumber() {
    return requiredLineNumber;
  }

  private static String[] strings = { 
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
      encryptedChars[0] = (char) (encryptedChars[0] ^ 0x49);
    }
     return (encryptedChars);
  }
  
  // XORs each char with a five-entry repeating key
  private static String decode(char[] argc) 
  	{
     for (int i = 0, max = argc.length; i < max; i++)
    {
      
    	  argc[i] = (char)(argc[i] ^ (char)((i % 5) == 0 ? 0x7E : (i % 5) == 1 ? 0x37 :
          (i % 5) == 2 ? 0x7C : (i % 5) == 3 ? 0x30 : 0x49));
    }
    
    return new String(argc).intern();
   
  }
  
}
