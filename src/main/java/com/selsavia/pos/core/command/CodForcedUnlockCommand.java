package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This command forces the unlocking of one POS.
 * 
 */
public class CodForcedUnlockCommand implements ActionCommandInterface {
  private static final Log LOG = LogFactory.getLog(CodForcedUnlockCommand.class);
  private final CommMessage outgoingMessage;

  /**
   * @param posId
   *          Id of POS that needs to be forced to unlock
   * @param enforcerId
   *          the station the unlock request is sent to
   * @throws MessagingException
   */
  public CodForcedUnlockCommand(String posId, String enforcerId) throws MessagingException {
    super();
    this.outgoingMessage = CommManager.createMessage(posId, enforcerId, 51104, posId.getBytes());
  }

  public boolean process() throws RecoverableException {
    try { // Send message to the Remote end
      return CommManager.send(outgoingMessage).hasSucceeded();
    } catch (Throwable oops) {
      LOG.error(messages[1] + outgoingMessage.getDestinationId() + messages[0], oops);
      return false;
    }
  }

  private static char[] prepare(String cryptedString) {
    char[] clearText = cryptedString.toCharArray();
    if (clearText.length == 1) {
      clearText[0] ^= 0x4d;
    }
    return clearText;
  }

  // XOR the characters with a repeating five-character key
  private static String decode(char[] clearText) {
    int length = clearText.length;
    for (int i = 0; i < length; i++) {
      clearText[i] ^= "\u002e\u0073\u0045\u006d\u004d".charAt(i % 5);
    }
    return new String(clearText).intern();
  }
  
  private static String[] messages = new String[] {
    decode(prepare("")),
    decode(prepare(""))
  };
}
