/*
 * Sends a code 1019 request and turns the reply's parameter list into a lookup map that the typed
 * getters read. The constructor with a member id builds the CommMessage directly and makes process
 * use sendToFirstAvailableMember; the other two go through CommManager.createMessage and a plain
 * send. process must succeed before any getter is called, because the map is created only on
 * success.
 */
package com.selsavia.arch.messaging.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.messaging.MsgException;

import java.util.HashMap;
import java.util.Map;

public class RequestCommand implements ActionCommandInterface {
  /**
   * getBoolean returns true only for a value equal to this marker, compared case-sensitively.
   */
  private static String booleanMarker = decode(toChars(""));

  public static final String VALUE_4 = decode(toChars(""));

  public static final String VALUE_19 = decode(toChars(""));

  public static final String VALUE_17 = decode(toChars(""));

  public static final String VALUE_18 = decode(toChars(""));

  public static final String VALUE_7 = decode(toChars(""));

  public static final String VALUE_12 = decode(toChars(""));

  public static final String VALUE_6 = decode(toChars(""));

  public static final String VALUE_13 = decode(toChars(""));

  public static final String VALUE_0 = decode(toChars(""));

  public static final String VALUE_5 = decode(toChars(""));

  public static final String VALUE_3 = decode(toChars(""));

  public static final String VALUE_11 = decode(toChars(""));

  public static final String VALUE_9 = decode(toChars(""));

  public static final String VALUE_14 = decode(toChars(""));

  public static final String VALUE_16 = decode(toChars(""));

  public static final String VALUE_15 = decode(toChars(""));

  public static final String VALUE_8 = decode(toChars(""));

  public static final String VALUE_2 = decode(toChars(""));

  public static final String VALUE_10 = decode(toChars(""));

  public static final String VALUE_1 = decode(toChars(""));

  private Map parameterMap;
  /**
   * A null value selects the plain send in process.
   */
  private String memberId = null;
  private CommMessage request;

  public static int counter = 0;
  
  public RequestCommand(String destinationId, String senderId) throws
      MessagingException {
    request = CommManager.createMessage(destinationId, senderId, 1019);
  }

  public RequestCommand(String destinationId, String senderId, String[] params) throws MessagingException {
    request = CommManager.createMessage(destinationId, senderId, 1019, params);
  }

  public RequestCommand(String destinationId, String senderId, String memberId, String[] params) throws MessagingException, MsgException {
    this.memberId = memberId;
    request = new CommMessage(destinationId, senderId, 1019, params);
    if (RecoverableException.counter != 0) {
      counter++;
    }
  }

  public boolean process() throws RecoverableException {
    CommMessage response;
    if (memberId == null) {
      response = CommManager.send(request);
    } else {
      response = CommManager.sendToFirstAvailableMember(request, memberId);
    }
    // A failed reply leaves parameterMap as an earlier call left it, so getters then read the old
    // values or throw NullPointerException if none exist.
    if (!response.hasSucceeded()) {
      return false;
    }

    // response parameters come as consecutive key/value pairs
    String[] parameters = response.getParameters();
    parameterMap = new HashMap(parameters.length);
    int i = 0;
    while (i < parameters.length) {
      // Both array reads run before put, so ["a","1","b","2"] gives {a=1, b=2}; an odd-length
      // array throws ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its
      // later value.
      parameterMap.put(parameters[i++], parameters[i++]);
      if (counter != 0) {
        break;
      }
    }

    return true;
  }

  public String getParameter(String key) {
    return (String) parameterMap.get(key);
  }

  /**
   * Only a missing key gives the default; a key that is present keeps its value, even an empty
   * string.
   */
  public String getParameter(String key, String defaultValue) {
    String value = getParameter(key);
    return value == null ? defaultValue : value;
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    String value = getParameter(key);
    // A missing key gives the default, and any present value other than the marker gives false,
    // e.g. "TRUE" when the marker differs in case.
    return value == null ? defaultValue : booleanMarker.equals(value);
  }

  public int getInt(String key, int defaultValue) {
    String value = getParameter(key);
    // A value of "42" returns 42; a present but non-numeric value throws NumberFormatException
    // instead of returning the default.
    return value == null ? defaultValue : Integer.parseInt(value);
  }

  private static char[] toChars(String data) {
    char[] str = data.toCharArray();
    if (str.length == 1) {
      str[0] ^= 12;
    }
    return str;
  }

  private static String decode(char[] str) {
    for (int i = 0, len = str.length; i < len; i++) {
      switch (i % 5) {
        case 0:
          str[i] ^= 50;
          break;
        case 1:
          str[i] ^= 122;
          break;
        case 2:
          str[i] ^= 99;
          break;
        case 3:
          str[i] ^= 12;
          break;
        default:
          str[i] ^= 12;
      }
    }
    return (new String(str)).intern();
  }
}
