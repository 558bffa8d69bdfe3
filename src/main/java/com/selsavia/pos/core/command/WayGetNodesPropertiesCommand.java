/*
 * Asks the way station of the current register for node properties with command 17015 and parses
 * the reply payload into a list of string arrays. The request is built in the constructor, so the
 * session and way station name are read when the command is created. process sends the request,
 * and getNodesProperties must be called after it because it reads the stored response. The payload
 * is split into records on '|' and each record is split into fields on ';', while the PROPERTY_
 * constants number positions 0 to 9.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.types.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WayGetNodesPropertiesCommand extends BaseCommand {

  // Elenco delle proprietà indicizzate
  public static final int PROPERTY_NODE_ID         = 0;
  public static final int PROPERTY_BUSINESS_DAY    = 1;
  public static final int PROPERTY_NETWORK_IP      = 2;
  public static final int PROPERTY_NETWORK_STATUS  = 3;
  public static final int PROPERTY_CURRENT_STATUS  = 4;
  public static final int PROPERTY_STATUS          = 5;
  public static final int PROPERTY_OPERATOR_NAME   = 6;
  public static final int PROPERTY_VERSION_NUMBER  = 7;
  public static final int PROPERTY_PACK_NUMBER     = 8;
  public static final int PROPERTY_POD             = 9;

  private static final Log LOG = LogFactory.getLog(WayGetNodesPropertiesCommand.class);
  private CommMessage request = null;
  private CommMessage response = null;
  /**
   * Built lazily on the first getNodesProperties call and then cached, so later calls return the
   * same list even if process runs again.
   */
  private List nodesProperties = null;

  public WayGetNodesPropertiesCommand() throws MessagingException {
    request = CommManager.createMessage(this.getPOSId(), this.getWayStationName(), 17015);
  }

  /**
   * Executes the command.<br>
   * Must return true if the execution of the command succeeded
   *
   * @return true if ok, false otherwise
   */
  public boolean process() throws RecoverableException {
    response = CommManager.send(request);
    return response.hasSucceeded();
  }


  public List getNodesProperties() {
    if ( nodesProperties == null ) {
      nodesProperties = new ArrayList();
      // The payload bytes become text through the platform default charset, not through
      // UTF8Converter.
      String message = new String(response.getPayload());
      String[] mess = StringHelper.splitOnChar( message, '|');
      for(int i=0;i<mess.length;++i)
      {
         // Each record is logged at info level with its index and the separator text before it is
         // split.
         LOG.info( i + separator + mess [i] +"");
         // Each list element is the field array of one record, and the stopLoop flag can cut the
         // list short.
         nodesProperties.add( StringHelper.splitOnChar( mess[i], ';'));
         if ( stopLoop ) break;
      }
    }
    return nodesProperties;
  }

// Decodes the XOR-masked string constants.
private static char[] toChars(String value) {final char[] valueChars = value.toCharArray(); if (valueChars.length == 1) { valueChars[0] ^= '\u007F'; } return valueChars;}
private static String decode(final char[] input) {final char[] state = input; final int len0 = state.length; final int len = len0; for (int pos = 0; pos < len; pos++) { final char ch = state[pos]; char xor; switch (pos % 5) {case 0: xor = 7; break; case 1: xor = 'I'; break; case 2: xor = '0'; break; case 3: xor = 31; break; default: xor = '\u007F';} state[pos] = (char) (ch ^ xor);} return new String(state).intern();}
/**
 * Text placed between the index and the record in the log line.
 */
private static String separator = decode(toChars(""));
}
