/*
 * Holds a service ID together with an optional address and port. The public constructor makes a
 * local descriptor; the package-private one, used by MultiCastMessage for received IDs, binds the
 * descriptor to a remote sender. A descriptor counts as local only when the address is null and
 * the port is zero, and this is decided once at construction.
 */
package com.selsavia.arch.messaging;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * Identifica um servico e, quando remoto, o endereco e a porta onde ele esta.
 */
public class ResourceDescriptor
{

    private final String serviceID;

    private final InetAddress ipAddress;

    private final int port;

    /**
     * Decided from address and port at construction and never recomputed.
     */
    private final boolean isLocalResource;

    private final SocketAddress socketAddress;


    /**
     * A local resource, with a null address and port 0.
     */
    public ResourceDescriptor(final String serviceID) throws MsgException
    {
        this(serviceID, null, 0);
    }


    /**
     * A null ID is rejected. Other values, including an empty ID, are stored as given.
     */
    ResourceDescriptor(final String serviceID, final InetAddress ipAddress,
            final int port) throws MsgException
    {

        if (serviceID == null)
        {
            throw new MsgException(encodedStrings[4]);
        }

        this.ipAddress = ipAddress;
        this.port = port;
        this.isLocalResource =
                (this.ipAddress == null) && (this.port == 0);
        // A null address gives a wildcard socket address. A port outside 0 to 65535 throws; four
        // hex digits from a packet reach at most ffff (65535).
        this.socketAddress = new InetSocketAddress(ipAddress, port);
        this.serviceID = serviceID;
    }


    /**
     * Texto com todos os campos do descritor, para depuracao.
     */
    public final String getDebugInfo()
    {
        // Lists ID, address, port and local flag, in that order.
        return new StringBuffer().append(encodedStrings[2]).append(serviceID)
                .append(encodedStrings[1]).append(ipAddress)
                .append(encodedStrings[3]).append(port).append(encodedStrings[0])
                .append(isLocalResource).append("").toString();
    }


    public String toString()
    {
        return serviceID;
    }


    /**
     * Parses everything after the third character as a decimal number. For example, PAY0012 gives
     * 12. Non-digit text throws NumberFormatException, and an ID shorter than three characters
     * throws StringIndexOutOfBoundsException.
     */
    public final int getServiceNumber()
    {
        return Integer.parseInt(serviceID.substring(3));
    }


    public final String getServiceID()
    {
        return serviceID;
    }


    public final boolean isLocalResource()
    {
        return isLocalResource;
    }


    public final SocketAddress getSocketAddress()
    {
        return socketAddress;
    }


    /**
     * The first three characters of the ID; shorter IDs throw.
     */
    public String getServiceGroup()
    {
        return serviceID.substring(0, 3);
    }


    /**
     * Returns null for local resources, which have no address.
     */
    public String getIPAddress()
    {
        return ipAddress == null ? null : ipAddress.getHostAddress();
    }


    public int getPort()
    {
        return port;
    }

// ---------------------------------------------------------------------------
//  CRYPTO METHODS
// ---------------------------------------------------------------------------

    private static String[] encodedStrings = new String[]
    { decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")), };

    /**
     * Returns the characters of src. A one-character string first has that character XORed with
     * 0x16.
     */
    private static char[] toChars(String src)
    {
        final char[] data = src.toCharArray();
        if (data.length == 1)
            data[0] = (char)(data[0] ^ 0x16);
        return data;
    }

    /**
     * XORs each character in place with one of five values chosen by index modulo 5, overwriting
     * the array passed in, and returns the interned result.
     */
    private static String decode(char[] cipherChars)
    {
        int i = 0;
        final char[] data = cipherChars;
        final int encodedTextLen = data.length;
        while (i < encodedTextLen)
        {
            int xorSeq;
            switch (i % 5)
            {
                case 0:
                    xorSeq = (char)0x22;
                    break;
                case 1:
                    xorSeq = (char)0x71;
                    break;
                case 2:
                    xorSeq = (char)0x27;
                    break;
                case 3:
                    xorSeq = (char)0x28;
                    break;
                default:
                    xorSeq = (char)0x16;
                break;
            }

            data[i] = (char)(data[i] ^ xorSeq);
            ++ i;
        }

        return (new String(data)).intern();
    }
}
