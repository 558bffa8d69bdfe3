/*
 * Builds a command 17013 request for the current register's way station at construction time. It
 * carries four parameters: a flag chosen by isAuto, the register manager's id, the expected day
 * and the loogin value. process sends the request and returns true on success. On failure, the
 * reply payload is decoded from UTF-8 and used as a key to look up a localized text, which
 * getWSMsgError then returns.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

public class WaySWCloseCommand extends BaseCommand {

  /**
   * The two fixed flag values; here isAuto selects flags[1] and otherwise flags[0], which is the
   * reverse of WaySWOpenCommand.
   */
  private static String[] flags = new String[] {
    decode(toChars("")),
    decode(toChars(""))
  };


  private CommMessage request;
  /**
   * Stays null until a failed process call, and is not cleared when a later call succeeds.
   */
  private String wsMsgError = null;

  /**
   * The session, way station name and manager id are read now, not when process runs; a failure in
   * message creation surfaces as MessagingException.
   */
  public WaySWCloseCommand(boolean isAuto, String expectedDay, String loogin) throws MessagingException {
    request = CommManager.createMessage(this.getPOSId(), this.getWayStationName(), 17013,
                                        new String[] { isAuto ? flags[1] : flags[0], BusinessObjectHelper.getRegister().getManager().getId(), expectedDay, loogin});
  }

  public boolean process() throws RecoverableException
  {
    CommMessage msg = CommManager.send(request);
    if ( msg.hasSucceeded() ) return true;
    //Se come risposta ho un oggetto questo è un messaggio di errore da far vedere all'utente.
    //Recuperiamo dal properties il testo corrispondende al codice errore
    wsMsgError = I18nMessage.getInstance().getTextMessage(UTF8Converter.utf8ToString(msg.getPayload()));
    // A false result is the signal for callers to read getWSMsgError.
    return false;
  }

  public String getWSMsgError(){
    return wsMsgError;
  }

// Decodes the XOR-masked string constants.
private static char[] toChars(String value) {final char[] valueChars = value.toCharArray(); if (valueChars.length == 1) { valueChars[0] ^= '\u0016'; } return valueChars;}
private static String decode(final char[] input) {final char[] state = input; final int len0 = state.length; final int len = len0; for (int pos = 0; pos < len; pos++) { final char ch = state[pos]; char xor; switch (pos % 5) {case 0: xor = 31; break; case 1: xor = 'd'; break; case 2: xor = 'd'; break; case 3: xor = 'R'; break; default: xor = '\u0016';} state[pos] = (char) (ch ^ xor);} return new String(state).intern();}
}
