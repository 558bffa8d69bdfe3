/*
 * Wraps one request-and-reply exchange whose message is built when the object is constructed and
 * sent later by process. The constructor picks message code 1025 when byThrentHold is set and 1008
 * otherwise; both carry the step, file name, the static key and the other id, in that order.
 * process sends the message once and, on success, keeps the reply payload converted from UTF-8.
 * getPayload returns null until a process call succeeds, and a failed call leaves any earlier
 * payload unchanged.
 */
package com.selsavia.arch.messaging.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;

public class PayloadCommand implements ActionCommandInterface {
  /**
   * Sent as the third parameter of every request this class builds.
   */
  private static String key = decode(toChars(""));

  public static final int VALUE_1 = 1;

  public static final int VALUE_2 = 2;

  public static final int VALUE_3 = 3;

  private CommMessage request;
  private StringBuffer payload;

  public PayloadCommand(String destinationId, String senderId, int step, String fileName, String otherId, boolean byThrentHold) throws
      MessagingException {
    if (byThrentHold) {
      request = CommManager.createMessage(destinationId, senderId,
                                          1025,
                                          new String[] {
                                          Integer.toString(step), fileName, key,
                                          otherId});
      if (RequestCommand.counter != 0) {
        RecoverableException.counter++;
      }
    }
    else {
      request = CommManager.createMessage(destinationId, senderId,
                                          1008,
                                          new String[] {
                                          Integer.toString(step),
                                          fileName, key, otherId
          });
    }
  }

  public boolean process() throws RecoverableException {
    // CommManager.send blocks until it returns a reply, and hasSucceeded decides whether the
    // payload is read at all.
    CommMessage response = CommManager.send(request);
    if (response.hasSucceeded()) {
      payload = new StringBuffer(UTF8Converter.utf8ToString(response.
          getPayload()));
      return true;
    }
    else {
      return false;
    }
  }

  public StringBuffer getPayload() {
    return payload;
  }

  private static char[] toChars(String data) {
    char[] str = data.toCharArray();
    if (str.length == 1) {
      str[0] ^= 17;
    }
    return str;
  }

  private static String decode(char[] str) {
    for (int i = 0, len = str.length; i < len; i++) {
      switch (i % 5) {
        case 0:
          str[i] ^= 59;
          break;
        case 1:
          str[i] ^= 21;
          break;
        case 2:
          str[i] ^= 21;
          break;
        case 3:
          str[i] ^= 13;
          break;
        default:
          str[i] ^= 17;
      }
    }
    return (new String(str)).intern();
  }
}
