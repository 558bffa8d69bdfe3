/*
 * Wraps one public handler method, found by reflection, so that a message can be passed to it
 * later. The constructor looks the method up by name with a single parameter of the message class.
 * It rejects the method unless its return type is that class or a subtype and the method is
 * public, then stores the handler. invoke passes a message to the method and turns any failure
 * into an unsuccessful reply instead of throwing. Class references are loaded lazily through
 * classForName, and the string table and logger are built once in the static initializer.
 */
package com.selsavia.arch.messaging;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class HandlerMethod {
  private static final Log log;
  private final int id;
  private final Object handler;
  private final Object methodName;
  private final Method method;
  /**
   * Loaded from a name in the string table on first use and then cached, so later constructions
   * skip the lookup.
   */
  static Class commMessageClass;
  static Class loggerClass;
  private static String[] decodeString;

  public HandlerMethod(int id, final Object handler, final String methodName) throws MsgException {
    final Class handlerClass = handler.getClass();
    try {
      // getMethod matches the exact parameter type, so a method declared with a supertype or
      // subtype of the message class is not found. Any failure here, including a class that cannot
      // be loaded, is logged and rethrown as MsgException naming the class and the method.
      method = handlerClass.getMethod(methodName, new Class[] { commMessageClass == null ? (commMessageClass = classForName(HandlerMethod.decodeString[8])) : commMessageClass });
    } catch (final Throwable e) {
      log.fatal(HandlerMethod.decodeString[5] + handlerClass.getName() + HandlerMethod.decodeString[6] + methodName + "", e);
      throw new MsgException(HandlerMethod.decodeString[10], new String[] { new StringBuffer().append(handlerClass.getName()).append("").append(methodName).toString() });
    }
    // A void or unrelated return type is rejected here, because invoke casts the method's result
    // to CommMessage.
    if (!(commMessageClass == null ? (commMessageClass = classForName(HandlerMethod.decodeString[8])) : commMessageClass).isAssignableFrom(method.getReturnType())) {
      throw new MsgException(HandlerMethod.decodeString[7], new String[] { method.toString() });
    }
    if (!Modifier.isPublic(method.getModifiers())) {
      throw new MsgException(HandlerMethod.decodeString[9], new String[] { method.toString() });
    }
    this.id = id;
    this.handler = handler;
    this.methodName = methodName;
  }

  public Object getHandler() {
    return handler;
  }

  public CommMessage invoke(final CommMessage msg) {
    try {
      return (CommMessage) method.invoke(handler, new Object[] { msg });
    } catch (final Throwable e) {
      // Any Throwable, including an exception thrown by the handler itself and wrapped by
      // reflection, becomes a failed reply to the same message, so the caller gets a message back
      // rather than an exception.
      return msg.replyUnsuccessfully(HandlerMethod.decodeString[0] + method.getName() + HandlerMethod.decodeString[1] + handler.getClass().getName() + "", e);
    }
  }

  public String getDebugInfo() {
    return HandlerMethod.decodeString[4] + id + HandlerMethod.decodeString[3] + handler + HandlerMethod.decodeString[2] + methodName + "";
  }

  static Class classForName(final String name) {
    try {
      return Class.forName(name);
    } catch (final ClassNotFoundException e) {
      // Turns the checked lookup failure into an unchecked error, so classForName can be used
      // inside expressions and the static block.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // Prepares an encoded string literal for decoding.
  private static char[] decodeChars(final String s) {
    final char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x28;
    }
    return chars;
  }

  // XORs each character with a repeating five-value key.
  private static String decodeString(final char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key depends only on the position modulo five. For example, the character at index 7
      // uses 7 % 5 = 2, which gives key 102, and index 4 falls to the default key 40.
      switch (i % 5) {
      case 0:
        key = 91;
        break;
      case 1:
        key = 127;
        break;
      case 2:
        key = 102;
        break;
      case 3:
        key = 100;
        break;
      default:
        key = 40;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  static {
    // The table must be filled before any instance is built, because every log and message text is
    // read from it by index.
    HandlerMethod.decodeString = new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
    log = LogFactory.getLog(loggerClass == null ? (loggerClass = classForName(decodeString(decodeChars("")))) : loggerClass);
  }
}
