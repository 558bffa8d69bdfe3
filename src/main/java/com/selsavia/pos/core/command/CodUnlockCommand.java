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
 * This command sends an Unlock order for one POS.
 * 
 * It succeeds only if the reply names the POS that was to be unlocked.
 * 
 */
public class CodUnlockCommand implements ActionCommandInterface {
  private static final Log LOG = LogFactory.getLog(CodUnlockCommand.class);
  private final CommMessage outgoingMessage;
  private String expectedPosId = ""; // the POS the reply is expected to name

  /**
   * @param posId
   *          Id of POS that needs to be unlocked
   * @param enforcerId
   *          the station the unlock request is sent to
   * @throws MessagingException
   */
  public CodUnlockCommand(String posId, String enforcerId) throws MessagingException {
    super();
    this.expectedPosId = posId;
    this.outgoingMessage = CommManager.createMessage(posId, enforcerId, 51102, posId.getBytes());
  }

  public boolean process() throws RecoverableException {
    try { // Send message to the Remote end and collect reply
      CommMessage reply = CommManager.send(outgoingMessage);
      // return true if the payload equals the expected POS Id
      return (expectedPosId.equals(UTF8Converter.utf8ToString(reply.getPayload())));
    } catch (Throwable oops) {
      LOG.error(messages[1] + outgoingMessage.getDestinationId() + messages[0], oops);
      return false;
    }
  }

  private static char[] prepare(String cryptedString) {
    char[] clearText = cryptedString.toCharArray();
    if (clearText.length == 1) {
      clearText[0] ^= 0x46;
    }
    return clearText;
  }
  // XOR the characters with a repeating five-character key
  private static String decode(char[] clearText) {
    int length = clearText.length;
    for (int i = 0; i < length; i++) {
      clearText[i] ^= "\u001b\u0013\u003c\u001b\u0046".charAt(i % 5);
    }
    return new String(clearText).intern();
  }
  
  private static String[] messages = new String[] {
    decode(prepare("")),
    decode(prepare(""))
  };
}
