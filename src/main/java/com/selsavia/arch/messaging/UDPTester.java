/*
 * Sends and receives small UDP multicast datagrams and logs each one, to check that multicast
 * traffic flows on a network. start opens a sender socket and a receiver socket on one port, binds
 * both to the interface picked by getNetworkInterface, joins the group with the receiver and
 * starts a Receiver thread that logs each datagram. A Sender thread sends a space-padded counter
 * about once a second and calls close then start when more than five seconds pass without a
 * receipt. The threads share the static sockets, the group address and lastTimeUDPSR: Receiver
 * clears it and Sender stamps it. Every log line is printed and appended to a file.
 */
package com.selsavia.arch.messaging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

public class UDPTester
{
   /** Adressa de multicast pe care se primesc si se emit mesaje UDP (marja 224.0.0.0 - 239.255.255.255) */
   public static final String MULTICAST_IP = decodeToString(stringToChars(""));
   /** Port UDP pe care se observa mesajele de MULTICAST */
   public static final int MULTICAST_PORT = 666;
   /**
    * Address that getNetworkInterface skips when it picks an interface.
    */
   public static final String LOCAL_HOST_IP = decodeToString(stringToChars(""));
   /**
    * Texts used by position: index 0 names the system property that ends each file line, 6 is the
    * date pattern for log, 7 the log file name, 12 the interface lookup error message.
    */
   private static String[] strings = new String[] { decodeToString(stringToChars("")), decodeToString(stringToChars("")), decodeToString(stringToChars("")), decodeToString(stringToChars("")), decodeToString(stringToChars("")), decodeToString(stringToChars("")), decodeToString(stringToChars("")), decodeToString(stringToChars("")), decodeToString(stringToChars("")), decodeToString(stringToChars("")), decodeToString(stringToChars("")), decodeToString(stringToChars("")), decodeToString(stringToChars("")), decodeToString(stringToChars("")) };

   private static MulticastSocket multicastSocketReceiver = null;
   private static MulticastSocket multicastSocketSender = null;
   /**
    * Width that format pads each counter to, and the size given to both socket buffers and to the
    * Receiver's byte array.
    */
   private static int packageLenght = 10;
   private static InetAddress multicastGroup = null;
   private static NetworkInterface networkInterface = null;
   private static Sender sender = null;
   private static Receiver receiver = null;
   /**
    * Stamped by Sender after a send when it is null and cleared by Receiver on each datagram;
    * volatile because both threads read and write it.
    */
   private static volatile Date lastTimeUDPSR = null;
   /**
    * When true, Receiver's second log line is written only for datagrams whose source is not an
    * address of the local interface.
    */
   private static boolean onlyForeign = false;
   /**
    * One formatter shared by all callers; its pattern is reset on each call, so applyPattern locks
    * it.
    */
   private static SimpleDateFormat genericFormatter = new SimpleDateFormat();

   public static void main(String[] args)
   {
      // Any command-line argument turns onlyForeign on; the argument values are not read.
      onlyForeign = (args.length > 0);
      log(strings[13]);
      start(MULTICAST_IP, MULTICAST_PORT);
   }

   /**
    * Left-pads value with spaces to packageLenght characters, so 42 becomes eight spaces then
    * "42"; a value with ten or more digits makes the loop run zero times and is returned unpadded.
    */
   static String format(int value)
   {
      String toFormat = Integer.toString(value);
      StringBuffer result = new StringBuffer();
      for (int i = 0; i < packageLenght - toFormat.length(); i += 1)
         result.append(' ');
      result.append(toFormat);
      return result.toString();
   }

   /**
    * Each stopMe closes its thread's socket, which also ends a blocked receive with an exception.
    */
   public static void close()
   {
      log(strings[1]);
      receiver.stopMe();
      sender.stopMe();
   }

   /**
    * MulticastSocket enables address reuse, which lets both sockets bind the same port so the
    * receiver gets what the sender sends to that port.
    */
   public static void start(String addr, int port)
   {
      try
      {
         log(strings[2]);
         multicastSocketSender = new MulticastSocket(port);
         multicastSocketReceiver = new MulticastSocket(port);
         // Each call rescans the interfaces, so both sockets get the same choice only while the
         // interface list does not change.
         multicastSocketSender.setNetworkInterface(getNetworkInterface());
         multicastSocketReceiver.setNetworkInterface(getNetworkInterface());
         multicastSocketSender.setSendBufferSize(packageLenght);
         multicastSocketReceiver.setReceiveBufferSize(packageLenght);
         multicastGroup = InetAddress.getByName(addr);
         //Ecoul local ramane activ (parametrul inseamna "disable")
         multicastSocketSender.setLoopbackMode(false);
         // Only the receiver joins; sending to a group needs no membership.
         multicastSocketReceiver.joinGroup(multicastGroup);
         receiver = new Receiver();
         receiver.start();
      }
      catch (Throwable e)
      {
         // Failures here, including the RuntimeException from getNetworkInterface, are printed and
         // logged, not rethrown, so sockets opened before the failure stay open.
         e.printStackTrace(System.out);
         log(new StringBuffer().append(strings[3]).append(e.getMessage()).toString());
      }
   }

   /**
    * Prefixes msg with the current time in pattern strings[6], the address list from getIP and two
    * separators, then prints it and appends it to the file strings[7]; every call rescans
    * interfaces through getIP.
    */
   public static void log(String msg)
   {
      msg = new StringBuffer().append(formatDate(strings[6], new Date())).append(strings[5]).append(getIP()).append(strings[4]).append(msg).toString();
      System.out.println(msg);
      append(strings[7], msg);
   }

   /**
    * Opens the file in append mode on each call, writes the message and the separator from the
    * property named by strings[0], and closes it in finally; write errors are printed, not thrown.
    */
   public final static void append(String filename, String message)
   {
      FileOutputStream out = null;
      try
      {
         out = new FileOutputStream(new File(filename), true);
         out.write(message.getBytes());
         out.write(System.getProperty(strings[0]).getBytes());
         out.flush();
      }
      catch (Throwable e)
      {
         e.printStackTrace();
      }
      finally
      {
         if (out != null)
         {
            try
            {
               out.close();
            }
            catch (Exception e)
            {
            }
         }
      }
   }

   /**
    * Extrage interfata de retea
    */
   public static synchronized NetworkInterface getNetworkInterface()
   {
      // Clears the shared field so each call searches again; the method is synchronized because
      // log runs it from several threads.
      networkInterface = null;
      InetAddress addr = null;
      Enumeration ienum = null;
      String addrStart = "";
      try
      {
         ienum = NetworkInterface.getNetworkInterfaces();
         // Both loops stop at the first interface with an address that passes the test; addr keeps
         // that address.
         while (ienum.hasMoreElements() && networkInterface == null)
         {
            NetworkInterface nif = (NetworkInterface) ienum.nextElement();
            Enumeration addrenum = nif.getInetAddresses();
            while (addrenum.hasMoreElements() && networkInterface == null)
            {
               addr = (InetAddress) addrenum.nextElement();
               if (addr.getHostAddress().startsWith(addrStart) && !addr.getHostAddress().equals(LOCAL_HOST_IP))
               {
                  networkInterface = nif;
                  break;
               }
            }
         }
      }
      catch (SocketException e)
      {
         throw new RuntimeException(strings[12]);
      }
      // Fallback: the interface that holds the local host address, which then replaces addr.
      if (networkInterface == null)
      {
         try
         {
            addr = InetAddress.getLocalHost();
            networkInterface = NetworkInterface.getByInetAddress(addr);
         }
         catch (IOException e)
         {
            // IOException covers both the host lookup and the interface lookup failing.
            throw new RuntimeException(strings[12]);
         }
      }
      if (networkInterface == null)
         throw new RuntimeException(strings[12]);
      String display = networkInterface.getDisplayName();
      StringBuffer buff = new StringBuffer(new StringBuffer().append(strings[11]).append(networkInterface.getName()).toString());
      if (display != null)
         buff.append(new StringBuffer().append(strings[10]).append(display).append("").toString());
      buff.append(new StringBuffer().append(strings[9]).append(addr.getHostAddress()).append(strings[8]).toString());
      return networkInterface;
   }

   /**
    * Extrage IP-ul masinii curente
    */
   static String getIP()
   {
      String result = "";
      try
      {
         // Joins the toString of each address on the interface; InetAddress.toString gives host
         // name, slash, then address, with an empty host name when none was resolved.
         Enumeration inetAddresses2 = getNetworkInterface().getInetAddresses();
         InetAddress inetAddress;
         while (inetAddresses2.hasMoreElements())
         {
            inetAddress = (InetAddress) inetAddresses2.nextElement();
            result += inetAddress;
         }
      }
      catch (Throwable e)
      {
         e.printStackTrace(System.out);
      }
      // Drops the first character, which is the slash when the first address has no host name.
      return result.length() > 0 ? result.substring(1) : result;
   }

   /**
    * Thread that blocks on the receiver socket and logs the source address, port and payload of
    * each datagram until stopMe.
    */
   static class Receiver extends Thread
   {
      private volatile boolean running = false;
      private static String[] strings = new String[] { decodeToString(stringToChars("")), decodeToString(stringToChars("")) };

      public void run()
      {
         // One buffer and one packet are reused for every receive.
         byte[] buf = new byte[packageLenght];
         DatagramPacket packet = new DatagramPacket(buf, buf.length);
         running = true;
         while (running)
         {
            try
            {
               boolean print = false;
               multicastSocketReceiver.receive(packet);
               // Clearing the stamp tells Sender a datagram arrived, so its next send starts a new
               // five-second measure.
               lastTimeUDPSR = null;
               byte[] data = packet.getData();
               log(new StringBuffer().append(strings[1]).append(packet.getAddress().getHostAddress()).append("").append(packet.getPort()).append(strings[0]).append(new String(data)).append("").toString());
               // The source is compared with the addresses of the current interface; this filter
               // applies only when onlyForeign is true.
               if (onlyForeign && !Collections.list(getNetworkInterface().getInetAddresses()).contains(packet.getAddress()))
                  print = true;
               else if (!onlyForeign)
                  print = true;
               if (print)
                  log(new StringBuffer().append(strings[1]).append(packet.getAddress().getHostAddress()).append("").append(packet.getPort()).append(strings[0]).append(new String(data)).append("").toString());
            }
            catch (Throwable e)
            {
               // Errors are printed and the loop rechecks running; this is how the thread ends
               // after stopMe closes the socket.
               e.printStackTrace(System.out);
            }
         }
      }

      public void stopMe()
      {
         // running is cleared before the close, so the exception raised in receive leads to a
         // clean loop exit.
         running = false;
         multicastSocketReceiver.close();
      }

      /**
       * A one-character input is XORed with 'A' first; longer inputs pass unchanged.
       */
      private static char[] stringToChars(String stringValue)
      {
         char[] chars = stringValue.toCharArray();
         if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 'A');
         return chars;
      }

      /**
       * XORs each character in place with a key that cycles every five positions, overwriting the
       * given array, and interns the result.
       */
      private static String decodeToString(char[] s)
      {
         int inKey = 0;
         char[] charArray = s;
         int n = s.length;
         int n2 = 0;
         while (n2 < n)
         {
            inKey = charArray[n2];
            char keyChar = 0;
            switch (n2 % 5)
            {
               case 0:
                  keyChar = '!';
                  break;
               case 1:
                  keyChar = ';';
                  break;
               case 2:
                  keyChar = '\\';
                  break;
               case 3:
                  keyChar = 'O';
                  break;
               default:
                  keyChar = 'A';
                  break;
            }
            charArray[n2] = (char) (inKey ^ keyChar);
            n2++;
         }
         return new String(charArray).intern();
      }
   }

   /**
    * Returns null when pattern or date is null, as applyPattern does.
    */
   public synchronized static String formatDate(String pattern, Date date)
   {
      return applyPattern(pattern, date);
   }

   public static String applyPattern(String pattern, Object object)
   {
      // Holding the lock across applyPattern and format keeps another thread from changing the
      // pattern between the two calls.
      synchronized (genericFormatter)
      {
         if (object != null && pattern != null)
         {
            genericFormatter.applyPattern(pattern);
            return genericFormatter.format(object);
         }
         return null;
      }
   }

   /**
    * Outer-class version: a one-character input is XORed with 'W' first.
    */
   private static char[] stringToChars(String stringValue)
   {
      char[] chars = stringValue.toCharArray();
      if (chars.length == 1)
         chars[0] = (char) (chars[0] ^ 'W');
      return chars;
   }

   /**
    * Same scheme as Receiver's decodeToString with a different five-key cycle; used for the outer
    * class's fields.
    */
   private static String decodeToString(char[] s)
   {
      int inKey = 0;
      char[] charArray = s;
      int n = s.length;
      int n2 = 0;
      while (n2 < n)
      {
         inKey = charArray[n2];
         char keyChar = 0;
         switch (n2 % 5)
         {
            case 0:
               keyChar = '9';
               break;
            case 1:
               keyChar = '~';
               break;
            case 2:
               keyChar = '\027';
               break;
            case 3:
               keyChar = '\\';
               break;
            default:
               keyChar = 'W';
               break;
         }
         charArray[n2] = (char) (inKey ^ keyChar);
         n2++;
      }
      return new String(charArray).intern();
   }

   /**
    * Thread that, about once a second, logs and sends the next counter value to the group and
    * checks how long it has been since a datagram arrived.
    */
   static class Sender extends Thread
   {
      private int count = 0;
      private boolean running = false;
      private static String[] strings = new String[] { decodeToString(stringToChars("")), decodeToString(stringToChars("")), decodeToString(stringToChars("")), decodeToString(stringToChars("")), decodeToString(stringToChars("")), decodeToString(stringToChars("")) };

      public void run()
      {
         running = true;
         while (running)
         {
            try
            {
               // When the address list equals strings[3], only strings[1] is logged and nothing is
               // sent that round.
               if (getIP().equals(strings[3]))
               {
                  log(strings[1]);
               }
               else
               {
                  count++;
                  log(new StringBuffer().append(strings[4]).append(count).append(strings[2]).toString());
                  byte[] mesaj = format(count).getBytes();
                  // The destination port is the sender's own port, which matches the receiver's
                  // because start binds both to one port.
                  DatagramPacket packet = new DatagramPacket(mesaj, mesaj.length, multicastGroup, multicastSocketSender.getLocalPort());
                  multicastSocketSender.send(packet);
                  Date current = new Date();
                  Date lastTime = lastTimeUDPSR;
                  if (lastTime == null)
                  {
                     lastTimeUDPSR = current;
                  }
                  else
                  {
                     // With the stamp set at 0 ms and no receipt after it, a send at 5001 ms gives
                     // 5001, which is over the limit; at one-second pauses this takes about six
                     // rounds.
                     long millis = current.getTime() - lastTime.getTime();
                     log(new StringBuffer().append(strings[0]).append(millis).toString());
                     if (millis > 5000L)
                     {
                        UDPTester.close();
                        // Restarts on address strings[5], not MULTICAST_IP, and resets the stamp
                        // so the next measure begins at the restart.
                        UDPTester.start(strings[5], MULTICAST_PORT);
                        lastTimeUDPSR = current;
                     }
                  }
               }
               synchronized (this)
               {
                  // wait needs this thread's monitor; it pauses up to 1000 ms and a notify on this
                  // thread could end the pause early.
                  wait(1000);
               }
            }
            catch (Throwable e)
            {
               e.printStackTrace(System.out);
            }
         }
      }

      public void stopMe()
      {
         running = false;
         // Closing the socket makes a pending send fail; the loop ends once it sees running false.
         multicastSocketSender.close();
      }

      private static char[] stringToChars(String stringValue)
      {
         char[] chars = stringValue.toCharArray();
         // Sender's version: a one-character input is XORed with 'U' first.
         if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 'U');
         return chars;
      }

      /**
       * Same scheme with Sender's own five-key cycle; used only for Sender's strings.
       */
      private static String decodeToString(char[] s)
      {
         int inKey = 0;
         char[] charArray = s;
         int n = s.length;
         int n2 = 0;
         while (n2 < n)
         {
            inKey = charArray[n2];
            char keyChar = 0;
            switch (n2 % 5)
            {
               case 0:
                  keyChar = 'F';
                  break;
               case 1:
                  keyChar = '\007';
                  break;
               case 2:
                  keyChar = '\020';
                  break;
               case 3:
                  keyChar = '\036';
                  break;
               default:
                  keyChar = 'U';
                  break;
            }
            charArray[n2] = (char) (inKey ^ keyChar);
            n2++;
         }
         return new String(charArray).intern();
      }
   }
}
