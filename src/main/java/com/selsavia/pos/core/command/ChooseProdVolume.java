package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;

/**
 *  This Command asks for the selection of a product volume
 */
public class ChooseProdVolume extends BaseCommand {
  private final CommMessage outgoingMessage;
  private static String destination = decode(prepare(""));
  private String selectedVolume = null;

  /**
   * @param enteredVolume
   *          the volume returned when no selection is received
   * @throws MessagingException 
   */
  public ChooseProdVolume(String enteredVolume) throws MessagingException {
    super();
    // Build outgoing message.
    outgoingMessage = CommManager.createMessage(getPOSId(), destination,
        15010, new String[] { enteredVolume });
    this.selectedVolume = enteredVolume; // default value returned when no selection is received
  }

  public boolean process() throws RecoverableException {
    // Send out the message to the first member available
    CommMessage result = CommManager.sendToFirstAvailableMember(outgoingMessage);
    if (result.hasSucceeded()) {
        // Extract the result
        this.selectedVolume = result.getParameterAsString(0);
        return true;
      }
    return false;
  }

  /**
   * @return The selectedVolume
   */
  public String getSelectedVolume() {
    return selectedVolume;
  }
  private static char[] prepare(String cryptedString) {
    char[] clearText = cryptedString.toCharArray();
    if (clearText.length == 1) {
      clearText[0] ^= 0x22;
    }
    return clearText;
  }
  // XOR the characters with a repeating five-character key
  private static String decode(char[] clearText) {
    int length = clearText.length;
    for (int i = 0; i < length; i++) {
      clearText[i] ^= "\u0012\u007f\u0059\u001f\"".charAt(i % 5);
    }
    return new String(clearText).intern();
  }
}
