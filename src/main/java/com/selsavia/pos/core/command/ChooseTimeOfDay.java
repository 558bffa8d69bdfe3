package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;

/**
 * Ask the way station for a time of day from user
 */
public class ChooseTimeOfDay extends BaseCommand {
  private final CommMessage outgoingMessage;
  private static String missingMessage = decode(prepare(""));
  private CommMessage reply; // the received message

  /**
   * @param promptMessage
   *          the prompt message used to the user
   * 
   * @throws MessagingException
   */
  public ChooseTimeOfDay(String promptMessage) throws MessagingException {
    super();
    if (promptMessage == null) {
      throw new MessagingException(missingMessage);
    }
    outgoingMessage = CommManager.createMessage(getPOSId(), getWayStationName(), 17029, promptMessage.getBytes());
  }

  public boolean process() throws RecoverableException { // Send to the way station
    reply = CommManager.send(outgoingMessage);
    return reply.hasSucceeded();
  }
  private static char[] prepare(String cryptedString) {
    char[] clearText = cryptedString.toCharArray();
    if (clearText.length == 1) {
      clearText[0] ^= 0x42;
    }
    return clearText;
  }
  // XOR the characters with a repeating five-character key
  private static String decode(char[] clearText) {
    int length = clearText.length;
    for (int i = 0; i < length; i++) {
      clearText[i] ^= "\u002b\u0055\u005f\u007d\u0042".charAt(i % 5);
    }
    return new String(clearText).intern();
  }
}
