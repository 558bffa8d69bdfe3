/*
 * Sends message 15009 with an on/off value to a given way station and reports whether the station
 * accepted it. The constructor builds the message once; process sends it and, on failure, keeps
 * the reply payload as the text returned by getErrorMsg.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;

public class TurnOnOffMFYSide extends BaseCommand {
  private final CommMessage outgoingMsg;

  private String            errorMsg = ""; //$NON-NLS-1$

  public TurnOnOffMFYSide(final String wayStation,
      final String onOff) throws MessagingException {
    outgoingMsg = CommManager.createMessage(getPOSId(), wayStation, 15009,
        new String[] { onOff });
  }

  public boolean process() throws RecoverableException {
    final CommMessage incomingMsg = CommManager.send(outgoingMsg);
    if (!incomingMsg.hasSucceeded()) {
      // The payload bytes are decoded with the platform default charset.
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
}
