package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.types.FileHelper;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  Get data written in the outage file from the wayStation
 */
public class GetOutageCommand extends BaseCommand {
  private Log log = LogFactory.getLog(GetOutageCommand.class);
  private final CommMessage outgoingMessage;
  // file receiving the outage data
  private File outageFile;

  /**
   * Constructor
   * 
   * @param outageFile
   *          The file the received data is written to
   * @throws MessagingException
   */
  public GetOutageCommand(File outageFile) throws MessagingException {
    super();
    this.outageFile = outageFile;
    outgoingMessage = CommManager.createMessage(getPOSId(), getWayStationName(), 17039);
  }

  public boolean process() throws RecoverableException {
    try { // wait for the result from the way station
      CommMessage input = CommManager.send(outgoingMessage);
      if (input.hasSucceeded()) {
        FileHelper.writeBytes(input.getPayload(), outageFile);
        return true;
      }
      log.error(messages[1]);
    } catch (Throwable oops) {
      log.error(messages[0], oops);
    }
    return false;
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
      clearText[i] ^= "\u0068\u0009\u0078\u004f\u0046".charAt(i % 5);
    }
    return new String(clearText).intern();
  }
  
  private static String[] messages = new String[] {
    decode(prepare("")),
    decode(prepare("")),
    decode(prepare(""))
  };
}
