/*
 * Sends a list of string parameters to the way station of the current register under a messaging
 * command code, which is 17004 by default. It reports success by comparing the reply payload,
 * decoded from UTF-8, with the fixed text in okResult. process must run before getResult, because
 * getResult reads the reply parameters that process stored and pairs them into a map as key,
 * value, key, value.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;

import java.util.HashMap;
import java.util.Map;

public class WayApplyUpdatesCommand extends BaseCommand {

  private final String[] params;
  private final int messagingCommand;
  private String[] resultParams;
    /**
     * Reply text that means success; process compares the decoded payload with it using equals, so
     * any other text counts as failure.
     */
    private static String okResult = decode(toChars(""));

  /**
   * Lets subclasses reuse the whole send-and-check flow with another command code; params is kept
   * by reference and process rewrites its empty entries in place, so the caller's array changes
   * too.
   */
  protected WayApplyUpdatesCommand(int messagingCommand, String[] params) {
    this.messagingCommand = messagingCommand;
    this.params = params;
  }

  public WayApplyUpdatesCommand(String[] params) {
    this(17004, params);
  }

  public boolean process() throws RecoverableException {
    String wayStationName = this.getWayStationName();
    // Without a way station name there is no destination, so nothing is sent and the result is
    // false.
    if(wayStationName == null)
      return false;
    for(int i=0; i<params.length; i++)
    {
    	// Null or empty entries are replaced by a single space before sending; for example {"A",
    	// null, ""} goes out as {"A", " ", " "}.
    	if( params[i]==null || params[i].length()==0 )
    		params[i] = " ";
        // The shared static stopLoop flag ends the loop early when set, leaving later entries
        // unchanged.
        if ( stopLoop ) break;
    }

    CommMessage msg = CommManager.send(CommManager.createMessage(this.getPOSId(), wayStationName, messagingCommand, params));
    // Reply parameters are stored for getResult whether or not the payload matched okResult.
    resultParams = msg.getParameters();
    return okResult.equals(UTF8Converter.utf8ToString(msg.getPayload()));
  }

  public Map getResult() {
    Map result = new HashMap();
    
    // Before process has stored any reply parameters the field is null, and an empty map is
    // returned.
    if (null != resultParams) {
      // Entries are read two at a time, with the even index as key and the next one as value; for
      // example {"a","1","b","2"} gives a→1 and b→2, and a repeated key keeps its last value.
      for( int parCount = 0; parCount < resultParams.length; parCount += 2 ) {
        result.put(resultParams[ parCount ], resultParams[ parCount+1 ]);
        if ( stopLoop ) break;
      }
    }

    return result;
  }

// Decodes the XOR-masked string constants.
private static char[] toChars(String value) {final char[] valueChars = value.toCharArray(); if (valueChars.length == 1) { valueChars[0] ^= '\u0014'; } return valueChars;}
private static String decode(final char[] input) {final char[] state = input; final int len0 = state.length; final int len = len0; for (int pos = 0; pos < len; pos++) { final char ch = state[pos]; char xor; switch (pos % 5) {case 0: xor = 'C'; break; case 1: xor = '/'; break; case 2: xor = 'i'; break; case 3: xor = 31; break; default: xor = '\u0014';} state[pos] = (char) (ch ^ xor);} return new String(state).intern();}
}
