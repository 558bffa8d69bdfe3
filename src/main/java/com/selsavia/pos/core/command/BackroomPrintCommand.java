package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;

/**
 * Send a backroom print order to the way station
 * 
 */
public class BackroomPrintCommand extends BaseCommand {
  private final CommMessage outgoingMessage;

  /**
   * Constructor
   * 
   * @param text
   *          The text to print
   * @throws MessagingException
   */
  public BackroomPrintCommand(String text) throws MessagingException {
    super();
    outgoingMessage = CommManager.createMessage(getPOSId(), getWayStationName(), 17009, UTF8Converter.stringToUTF8(text));
  }

  public boolean process() throws RecoverableException {
    // Transmit message and return result
    return CommManager.send(outgoingMessage).hasSucceeded();
  }
}
