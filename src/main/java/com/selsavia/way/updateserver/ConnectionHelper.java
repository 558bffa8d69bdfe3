/*
 * Builds framed messages and sends them to an update server over TCP. createMessageHeader puts a
 * one-character type code before the payload size, written as eight lowercase hex digits.
 * sendMessage writes that header and the payload to a stream that is already open.
 * sendMessageToUpdateServer opens its own socket, writes a message that is already formatted and
 * returns the response stream.
 */
package com.selsavia.way.updateserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Helper class for tcp/ip connection with the update server.
 */
public class ConnectionHelper {
    private static String charset = decode(toChars(""));

    /**
     * Example: type '1' with size 255 gives "1000000ff". toHexString never gives more than eight
     * digits, so the loop only pads.
     */
    public static final String createMessageHeader(char type, int size) {
        String sizeHex = Integer.toHexString(size);

        while (sizeHex.length() < 8)
            sizeHex = '0' + sizeHex;

        return type + sizeHex;
    }

    /**
     * The socket stays open; the caller owns the returned stream, and closing that stream closes
     * the socket.
     */
    public static final InputStream sendMessageToUpdateServer(String hostname, int port, String messageToSend) throws IOException {
        // Connect to update server.
        Socket socket = new Socket(hostname, port);

        // Send request.
        OutputStream outStream = socket.getOutputStream();

        outStream.write(messageToSend.getBytes(charset));
        outStream.flush();

        // Return stream to read response from.
        return socket.getInputStream();
    }

    public static final void sendMessage(OutputStream socket, String messageToSend, char messageType) throws IOException {
        // The header size is the message's char count, not its encoded byte count.
        String header = createMessageHeader(messageType, messageToSend.length());
        socket.write(header.getBytes());
        socket.write(messageToSend.getBytes());
        socket.flush();
    }

    private static char[] toChars(String st) {
        char[] dta = st.toCharArray();

        if(dta.length == 1)
            dta[0] ^= 0x37;
        
        return dta;
    }

    private static String decode(char[] dta) {
        // Each character is XOR-masked with a key that repeats every five positions.
        for(int m = 0, k = dta.length; m < k; ++m) {
            int key;

            switch (m % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 55;
                    break;
            }

            dta[m] ^= key;
        }

        return new String(dta).intern();
    }
}
