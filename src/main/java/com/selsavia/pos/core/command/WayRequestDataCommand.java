package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.utf.UTF8Converter;

public final class WayRequestDataCommand extends BaseCommand
{
  private final String[] parameters;
  private StringBuffer data;
    private static String errorMessage = decode(toChars(""));

  /*
   * Gli oggetti da ordinare possono seguire questo schema:
   * 1- array di stringhe in quale gli elementi sono gli id degli oggetti da richiedere
   * 2- array di interi o id (long?), ma in questo caso chi lo chiama deve aver cura di
   *    specificare in forma di attributo (Class?) nell'array a quale oggetto appartengono
   */
  public WayRequestDataCommand(int operation, String[] sourceOfData, Integer[] objIds, String dateFrom, String dateTo)
  {
    super();
    if ( objIds != null &&
         objIds.length > 0 ) {
      String lstvals = "";
      for (int i = 0; i < objIds.length; i++) {
        lstvals += objIds[i];
        if (i < objIds.length - 1)
          lstvals += "";
        if ( stopLoop ) break;
      }
      parameters = new String[]{
        Integer.toString(operation),
        (sourceOfData == null ? " " : StringHelper.join(sourceOfData, '|')),
        (objIds == null ? " " : lstvals),
        (dateFrom == null ? " " : dateFrom),
        (dateTo == null ? " " : dateTo)
      };
    } else {
      parameters = new String[]{
        Integer.toString(operation),
        (sourceOfData == null ? " " : StringHelper.join(sourceOfData, '|')),
        (objIds == null ? " " : objIds.toString()),
        (dateFrom == null ? " " : dateFrom),
        (dateTo == null ? " " : dateTo)
      };
    }
  }

  public boolean process() throws RecoverableException {
    String wayStationId = this.getWayStationName();
    if (wayStationId == null) {
      throw new MessagingException(errorMessage);
    }

    CommMessage msg = CommManager.send(CommManager.createMessage(getPOSId(), wayStationId, 17011, parameters));
    data = new StringBuffer(UTF8Converter.utf8ToString(msg.getPayload()));
    return msg.hasSucceeded();
  }

  public StringBuffer getData() {
    return data;
  }

// Decodes the XOR-masked string constants.
private static char[] toChars(String value) {final char[] valueChars = value.toCharArray(); if (valueChars.length == 1) { valueChars[0] ^= '\t'; } return valueChars;}
private static String decode(final char[] input) {final char[] state = input; final int len0 = state.length; final int len = len0; for (int pos = 0; pos < len; pos++) { final char ch = state[pos]; char xor; switch (pos % 5) {case 0: xor = '\u000F'; break; case 1: xor = 'i'; break; case 2: xor = '\u0005'; break; case 3: xor = '\\'; break; default: xor = '\t';} state[pos] = (char) (ch ^ xor);} return new String(state).intern();}
}
