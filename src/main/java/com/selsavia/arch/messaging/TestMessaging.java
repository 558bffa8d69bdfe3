/*
 * Interactive console driver for the messaging layer. It connects through CommManager, registers
 * this object under several handler names, then reads commands from standard input until one of
 * them quits. Each line is split into fields and its first character picks an action: S sends a
 * message and prints the reply, A subscribes a resource, R unsubscribes one, D prints the
 * locator's registry and Q ends the session. Any exception also ends the session, and disconnect
 * followed by JVM exit always runs last.
 */
package com.selsavia.arch.messaging;

import com.selsavia.arch.config.wrappers.services.UsedServices;
import com.selsavia.arch.exception.recoverable.MessagingException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class TestMessaging {
  private final int port;

/**
 * Read by index throughout the class, so reordering entries changes which text each use gets.
 */
private static String[] strings = new String[] {
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")), decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")),
	    decode(toChars("")) };

  public static void main(String args[]) {
    // Used when no argument is given. A non-numeric argument makes parseInt throw from main.
    int port = 4578;
    if (args.length > 0) {
      port = Integer.parseInt(args[0]);
    }
    new TestMessaging(port).run();
  }

  public TestMessaging(int port) {
    this.port = port;
  }

  private void run() {
    try {
      CommManager.connect();
      // strings[4], strings[5] and strings[0] are registered with both 0 and 1 as the second
      // argument, strings[1] only with 0 and strings[2] only with 1. Every registration targets
      // this object with the same strings[3].
      CommManager.addMessageHandler(strings[1],
                                    0, this,
                                    strings[3]);
      CommManager.addMessageHandler(strings[4],
                                    0, this,
                                    strings[3]);
      CommManager.addMessageHandler(strings[5],
                                    0, this,
                                    strings[3]);
      CommManager.addMessageHandler(strings[0],
                                    0, this,
                                    strings[3]);
      CommManager.addMessageHandler(strings[2],
                                    1, this,
                                    strings[3]);
      CommManager.addMessageHandler(strings[4],
                                    1, this,
                                    strings[3]);
      CommManager.addMessageHandler(strings[5],
                                    1, this,
                                    strings[3]);
      CommManager.addMessageHandler(strings[0],
                                    1, this,
                                    strings[3]);

      boolean done = false;
      BufferedReader reader = new BufferedReader(new InputStreamReader(System.
          in));
      while (!done) {
        String line = reader.readLine();
        // Empty lines are skipped because handleLine reads ops[0].charAt(0).
        if (line.length() > 0) {
          done = handleLine(line);
        }
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
    } finally {
      // Runs after a normal quit and after any exception, including parse errors thrown out of
      // handleLine.
      CommManager.disconnect();
      System.exit(0);
    }
  }

  /**
   * Echo handler: prints the request's serialized buffer and returns the same message as the
   * reply.
   */
  public CommMessage handleCommand1(CommMessage request) throws IOException {
    System.out.println(strings[18]);
    System.out.println(strings[17]);
    System.out.println(new String(request.createBuffer()));
    System.out.println(strings[16]);
    return request;
  }

  private boolean handleLine(String line) throws NumberFormatException,
      MessagingException, IOException {
    boolean done = false;
    if (line != null) {
      // String.split treats strings[13] as a regular expression.
      String[] ops = line.split(strings[13]);
      if (ops.length > 0) {
        switch (ops[0].charAt(0)) {
          case 'S':
            // S needs exactly four fields after the command: two strings, a decimal int and a
            // payload whose characters are sent as bytes in the platform default charset. Any
            // other count prints strings[11] instead.
            if (ops.length == 5) {
              CommMessage response = CommManager.send(CommManager.
                  createMessage(ops[1],
                                ops[2], Integer.parseInt(ops[3], 10),
                                ops[4].getBytes()));
              System.out.println(strings[12]);
              System.out.println(new String(response.createBuffer()));
              System.out.println(strings[9]);
            }
            else {
              System.out.println(strings[11]);
            }
            break;

          case 'A':
            if (ops.length == 2) {
              System.out.println(strings[6] + ops[1]);
              // The argument is split after three characters, so ABC12 subscribes group ABC with
              // number 12 and a new UsedServices.
              CommManager.subscribeResource(ops[1].substring(0, 3),
                                            Integer.parseInt(ops[1].substring(3),
                  10), new UsedServices());
            }
            else {
              System.out.println(strings[8]);
            }
            break;

          case 'R':
            if (ops.length == 2) {
              System.out.println(strings[15] + ops[1]);
              // Unsubscribes using the whole argument as the id.
              CommManager.unsubscribeResource(ops[1]);
            }
            else {
              System.out.println(strings[14]);
            }
            break;

          case 'D':
            // Reads the process-wide ResourceLocator singleton directly.
            ResourceLocator.getInstance().printOutResourceList();
            break;

          case 'Q':
            System.out.println(strings[7]);
            // Returning true ends the read loop in run.
            done = true;
            break;
          default:
            System.out.println(strings[10] + ops[0]);
        }
      }
    }
    return done;
  }

  private static char[] toChars(String data) {
    char[] str = data.toCharArray();
    if (str.length == 1) {
      // A one-character input is XORed with 12 here and again by decode with the index-0 key
      // value.
      str[0] ^= 12;
    }
    return str;
  }

  private static String decode(char[] str) {
    for (int i = 0, len = str.length; i < len; i++) {
      // The key cycles through 30, 42, 11, 43 and 12 by i % 5; for example, index 8 gives 8 % 5 =
      // 3 and uses 43. The array is changed in place, and the result is interned.
      switch (i % 5) {
        case 0:
          str[i] ^= 30;
          break;
        case 1:
          str[i] ^= 42;
          break;
        case 2:
          str[i] ^= 11;
          break;
        case 3:
          str[i] ^= 43;
          break;
        default:
          str[i] ^= 12;
      }
    }
    return (new String(str)).intern();
  }
}
