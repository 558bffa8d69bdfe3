package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Issue an order to perform an automatic Drawer count
 * 
 */
public class AutomaticDrawerCountCommand extends BaseCommand {
  private static Log LOG = LogFactory.getLog(AutomaticDrawerCountCommand.class);
  private String coinsQuantities = null;
  private String errorMessage = null;
  private final CommMessage outgoingMessage;

  /**
   * Constructor
   * 
   * @param destination
   *          The destination of the request
   * @throws MessagingException
   */
  public AutomaticDrawerCountCommand(String destination) throws MessagingException {
    super();
    outgoingMessage = CommManager.createMessage(getPOSId(), destination, 19014);
  }

  public boolean process() throws RecoverableException {
    try { // Send the message
      CommMessage received = CommManager.send(outgoingMessage);
      if (received.hasSucceeded()) { // The command has been performed by the connected entity
        // Store the result
        coinsQuantities = received.getParameters()[0];
        return true;
      } // Otherwise fail to perform the command
      if (received.getPayload() != null) { // the error message is provided
        errorMessage = new String(received.getPayload());
      } else {
        errorMessage = messages[1];
      }
    } catch (Throwable oops) {
      LOG.warn(messages[0] + oops.getMessage());
      errorMessage = oops.getMessage();
    }
    return false;
  }

  /**
   * @return The coinsQuantities
   */
  public String getCoinsQuantities() {
    return coinsQuantities;
  }

  /**
   * @return The error message in case the command failed
   */
  public String getErrorMessage() {
    return errorMessage;
  }

  // XOR the characters with a repeating five-character key
  private static String decode(char[] clearText) {
    int length = clearText.length;
    for (int i = 0; i < length; i++) {
      clearText[i] ^= "\u0038\u003a\u003c\u0028\u0026".charAt(i % 5);
    }
    return new String(clearText).intern();
  }

  private static char[] prepare(String cryptedString) {
    char[] clearText = cryptedString.toCharArray();
    if (clearText.length == 1) {
      clearText[0] ^= 0x26;
    }
    return clearText;
  }

  private static String[] messages = new String[] {
    decode(prepare("")),
    decode(prepare(""))
  };
}
