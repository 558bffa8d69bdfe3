package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This command sends a lock order for one POS.
 * It succeeds only if the reply names the POS that was to be locked.
 * 
 */
public class CodLockCommand implements ActionCommandInterface {
  private static final Log LOG = LogFactory.getLog(CodLockCommand.class);
  private final CommMessage outgoingMessage;
  private String expectedPosId = ""; // the POS the reply is expected to name
  private String lockedPos = ""; // the POS that is locked
  private static final int TIMEOUT = 3000;

  /**
   * @param posId
   *          Id of POS that needs to be locked
   * @param enforcerId
   *          the station the lock request is sent to
   * @throws MessagingException
   */
  public CodLockCommand(String posId, String enforcerId) throws MessagingException {
    super();
    this.expectedPosId = posId;
    this.outgoingMessage = CommManager.createMessage(posId, enforcerId, 51101, posId.getBytes());
  }

  public boolean process() throws RecoverableException {
    try { // Send message to the Remote end
      CommMessage uSReply = CommManager.send(outgoingMessage, TIMEOUT, TIMEOUT);
      if (uSReply == null || uSReply.getPayload() == null) {
        LOG.warn(messages[0]);
        return false;
      } // Extract the id of the locked POS
      lockedPos = UTF8Converter.utf8ToString(uSReply.getPayload());
      return (expectedPosId.equals(lockedPos));
    } catch (Throwable oops) {
      LOG.error(messages[1] + outgoingMessage.getDestinationId() + messages[2], oops);
      return false;
    }
  }

  /**
   * @return The lockedPOS
   */
  public String getLockedPOS() {
    return lockedPos;
  }

  private static char[] prepare(String cryptedString) {
    char[] clearText = cryptedString.toCharArray();
    if (clearText.length == 1) {
      clearText[0] ^= 0x5c;
    }
    return clearText;
  }

  // XOR the characters with a repeating five-character key
  private static String decode(char[] clearText) {
    int length = clearText.length;
    for (int i = 0; i < length; i++) {
      clearText[i] ^= "\u0055\u0031\u0040\u0027\\".charAt(i % 5);
    }
    return new String(clearText).intern();
  }
  
  private static String[] messages = new String[] {
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare(""))
  };
}
