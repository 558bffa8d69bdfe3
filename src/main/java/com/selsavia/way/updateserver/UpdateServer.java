/*
 * Runs a TCP listener on port 48525 and starts one UpdateSocketHandler thread for each accepted
 * connection; that handler serves a single request and then closes the socket. Each request starts
 * with a 9-byte header giving a type character and a hex body length. The body is matched by
 * prefix and routed to one of two paths: build and stream a full package for a numeric id, or list
 * the package files in an inbound subdirectory, drop those the client reports as installed, and
 * stream the rest after a count header. The server and all handlers share one RfmInboundAdaptor,
 * which supplies the inbound path, the update-in-progress check and the input for package
 * creation. Calling stopThread clears the running flag and then closes the listening socket, which
 * ends the accept loop.
 */
package com.selsavia.way.updateserver;

import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.way.exchange.adaptors.RfmInboundAdaptor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdateServer extends AbstractPosThread {

    // XOR key used to decode the obfuscated string constants
    private static final char[] STRING_KEY = {0x004e, 0x0047, 0x0052, 0x005c,
                                              0x003a};

    /**
     * Indices used by the code: 0 is the thread name, 1 the close-failure log text, 2 the
     * bind-failure log text, 3 the accept-failure prefix that is followed by the port. They are
     * decoded once, during class initialisation.
     */
    private static String[] strings = {decode(decodeChars(new String(""))),
                                       decode(decodeChars(new String(""))),
                                       decode(decodeChars(new String(""))),
                                       decode(decodeChars(new String("")))};

    /**
     * Cached Class used only to name the logger, filled on first use by the LOG initializer; it is
     * package-private so the nested handler can follow the same pattern with
     * updateSocketHandlerClass.
     */
    static Class updateServerClass;

    static Class updateSocketHandlerClass;

    /**
     * If classForName cannot load the named class, a NoClassDefFoundError escapes from class
     * initialisation and the server class becomes unusable.
     */
    private static final Log LOG = LogFactory.getLog(updateServerClass == null
            ? (updateServerClass = classForName(decode(decodeChars(new String("")))))
            : updateServerClass);

    /**
     * Cleared by stopThread before it closes the socket, so the accept exception that the close
     * produces is recognised as a requested shutdown and is not logged as fatal.
     */
    private boolean running = true;

    private RfmInboundAdaptor adaptor;

    private ServerSocket serverSocket;

    /**
     * The adaptor is passed on unchanged to every handler this server creates.
     */
    public UpdateServer(RfmInboundAdaptor adaptor) {
        super(strings[0], true);
        this.adaptor = adaptor;
    }

    public void run() {
        final int updatePort = 48525;
        serverSocket = null;
        try {
            // If binding fails (for example the port is already in use), the failure is logged and
            // run returns; serverSocket stays null, so a later stopThread has nothing to close.
            serverSocket = new ServerSocket(updatePort);
        } catch (Throwable e) {
            LOG.fatal(strings[2], e);
            return;
        }
        while (running && serverSocket != null) {
            try {
                // accept blocks until a client connects; each connection gets its own thread, so a
                // slow client does not delay the others, and the number of such threads is not
                // bounded here.
                final Socket socket = serverSocket.accept();
                final UpdateSocketHandler socketHandler = new UpdateSocketHandler(socket, adaptor);
                socketHandler.start();
            } catch (IOException e) {
                // If running is still true the failure was not requested, so it is logged with the
                // port and the socket is closed through stopThread; in both cases the loop ends.
                if (running) {
                    LOG.fatal(strings[3] + updatePort, e);
                    stopThread();
                }
                break;
            }
        }
    }

    /**
     * Intended to be called from another thread: closing the socket wakes the blocked accept in
     * run.
     */
    public void stopThread() {
        running = false;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                // A failed close is reported only if the socket still says it is open afterwards.
                if (!serverSocket.isClosed()) {
                    LOG.error(strings[1], e);
                }
            }
        }
    }

    /**
     * Handles exactly one request for each connection: it reads the header and body, writes the
     * reply frames, then always closes the socket.
     */
    public static class UpdateSocketHandler extends AbstractPosThread {

        // XOR key used to decode the obfuscated string constants
        private static final char[] STRING_KEY = {0x0025, 0x0075, 0x0025, 0x0071,
                                                  0x0040};

        /**
         * Indices used by the code: 0 thread-name prefix, 1 package-read error, 2 package
         * subdirectory, 3 package file suffix, 4 no-package reply prefix, 5 debug prefix, 6 busy
         * reply, 7 charset of the count header, 8 and 9 request prefixes, 10 reply to non-request
         * headers, 11 failure log, 12 and 13 console prefixes, 14 separator pattern for the
         * installed list.
         */
        private static String[] strings = {decode(decodeChars(new String(""))),
                                           decode(decodeChars(new String(""))),
                                           decode(decodeChars(new String(""))),
                                           decode(decodeChars(new String(""))),
                                           decode(decodeChars(new String(""))),
                                           decode(decodeChars(new String(""))),
                                           decode(decodeChars(new String(""))),
                                           decode(decodeChars(new String(""))),
                                           decode(decodeChars(new String(""))),
                                           decode(decodeChars(new String(""))),
                                           decode(decodeChars(new String(""))),
                                           decode(decodeChars(new String(""))),
                                           decode(decodeChars(new String(""))),
                                           decode(decodeChars(new String(""))),
                                           decode(decodeChars(new String("")))};

        private static final Log LOG = LogFactory.getLog(UpdateServer.updateSocketHandlerClass == null
                ? (UpdateServer.updateSocketHandlerClass = UpdateServer.classForName(decode(decodeChars(new String("")))))
                : UpdateServer.updateSocketHandlerClass);

        private final Socket socket;

        private final RfmInboundAdaptor adaptor;

        public UpdateSocketHandler(Socket socket, RfmInboundAdaptor adaptor) {
            // Adding the remote address to the thread name lets logs tell clients apart.
            super(strings[0] + socket.getRemoteSocketAddress(), false);
            this.socket = socket;
            this.adaptor = adaptor;
        }

        public void run() {
            try {
                final InputStream is = socket.getInputStream();
                // header: one type character followed by an 8 digit hex length
                final byte header[] = new byte[9];
                // readFully waits for all 9 bytes; if the client closes early it throws
                // EOFException, which is logged by the catch below.
                new DataInputStream(is).readFully(header);
                // Only '1' marks a request; any other type character gets a single type '3' reply
                // built from strings[10].
                final boolean request = (char) header[0] == '1';
                if (request) {
                    // Example: header "10000001A" gives type '1' and length 0x1A = 26 bytes.
                    // Non-hex text throws NumberFormatException, and "-0000001" parses to -1,
                    // which the next check rejects.
                    final int length = Integer.parseInt(new String(header, 1, 8), 16);
                    if (length < 0) {
                        throw new IOException("Invalid message length: " + length);
                    }
                    // The initial capacity is capped at 4096, so a large declared length does not
                    // reserve memory before the data arrives.
                    final ByteArrayOutputStream command = new ByteArrayOutputStream(Math.min(length, 4096));
                    final byte[] buffer = new byte[4096];
                    int remaining = length;
                    // read may return fewer bytes than requested, so the loop repeats until the
                    // declared length is reached; a stream that ends earlier raises EOFException.
                    while (remaining > 0) {
                        final int n = is.read(buffer, 0, Math.min(buffer.length, remaining));
                        if (n < 0) {
                            throw new EOFException();
                        }
                        command.write(buffer, 0, n);
                        remaining -= n;
                    }
                    // The bytes are turned into text using the platform default charset.
                    final String str = new String(command.toByteArray());
                    System.out.println(strings[12]
                                       + str);
                    dispatch(str, socket.getOutputStream());
                } else {
                    ConnectionHelper.sendMessage(socket.getOutputStream(), strings[10], '3');
                }
            } catch (Exception e) {
                LOG.warn(strings[11], e);
            } finally {
                // Cleanup runs on every path, so the socket is closed and unsubscribe is called
                // even after an exception.
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                unsubscribe();
            }
        }

        /**
         * The strings[9] prefix is checked first; a request that matches neither prefix gets no
         * reply, and run then closes the connection.
         */
        private void dispatch(String request, OutputStream os) throws Exception {
            if (request.startsWith(strings[9])) {
                sendFullPackage(os, request.substring(strings[9].length()));
                return;
            }
            if (request.startsWith(strings[8])) {
                sendPackages(os, request.substring(strings[8].length()));
            }
        }

        private void sendFullPackage(OutputStream os, String id) throws IOException {
            LOG.debug(strings[5] + id);
            // While the adaptor reports an update in progress, the client gets a type '3' message
            // instead of a package.
            if (adaptor.isUpdateProcessInProgress()) {
                ConnectionHelper.sendMessage(os, strings[6], '3');
                return;
            }
            // The id must be a decimal int; otherwise NumberFormatException propagates to run and
            // is logged there.
            final int idNumber = Integer.parseInt(id);
            final File packFile = PackageCreator.createFullPackageFor(idNumber, adaptor);
            if (packFile != null) {
                try {
                    sendFile(packFile, os);
                } finally {
                    // The package file is built for this request only and is deleted after
                    // sending, even if the send throws.
                    packFile.delete();
                }
            } else {
                ConnectionHelper.sendMessage(os, strings[4]
                                                 + idNumber, '3');
            }
        }

        private void sendFile(File file, OutputStream os) throws IOException {
            // Frame layout: a type '2' header carrying the file size, then the raw file bytes,
            // flushed once at the end.
            final String header = ConnectionHelper.createMessageHeader('2', (int) file.length());
            os.write(header.getBytes());

            final FileInputStream fis = new FileInputStream(file);
            try {
                final byte[] buffer = new byte[4096];
                int read = 0;
                while ((read = fis.read(buffer)) >= 0) {
                    os.write(buffer, 0, read);
                }
                os.flush();
            } finally {
                fis.close();
            }
        }

        /**
         * Reply layout: if no packages remain, a single type '4' message with an empty body;
         * otherwise a type '5' count header followed by one type '2' frame for each package, in
         * listing order.
         */
        private void sendPackages(OutputStream os, String registredPackages) throws IOException {
            System.out.println(strings[13]
                               + registredPackages);
            // split treats strings[14] as a regular expression.
            final String packs[] = registredPackages.split(strings[14]);
            final ArrayList<UpdatePackageLite> updates = listPackages();
            removeInstalled(packs, updates);
            if (updates.size() == 0) {
                ConnectionHelper.sendMessage(os, "", '4');
                return;
            }
            sendPackageCount(updates.size(), os);
            for (int i = 0; i < updates.size(); i++) {
                final UpdatePackageLite updatePack = updates.get(i);
                try {
                    final File p = new File(updatePack.getFileLocation());
                    sendFile(p, os);
                } finally {
                    // Each package is closed after its frame is written, even if sendFile throws.
                    updatePack.close();
                }
            }
        }

        private void sendPackageCount(int count, OutputStream os) throws IOException {
            final String countHeader = ConnectionHelper.createMessageHeader('5', count);
            // The count header is encoded with the charset named by strings[7], whereas file
            // headers in sendFile use the default charset.
            os.write(countHeader.getBytes(strings[7]));
        }

        /**
         * Removes each package whose descriptor hot-fix version equals a trimmed client entry.
         * Example: entries {" 12", "13"} and packages with versions 12 and 14 leave only 14; the
         * labelled continue moves to the next package after the first match.
         */
        private void removeInstalled(String[] packs, ArrayList<UpdatePackageLite> updates) {
            Iterator<UpdatePackageLite> packIt = updates.iterator();
            out:
            while (packIt.hasNext()) {
                final UpdatePackageLite rud2 = packIt.next();
                final String fromId = rud2.getDescritor().getHotFixVersion();
                for (int i = 0; i < packs.length; i++) {
                    if (packs[i].trim().equals(fromId)) {
                        packIt.remove();
                        continue out;
                    }
                }
            }
        }

        /**
         * Keeps regular files in the strings[2] subdirectory of the inbound path whose names end
         * with strings[3]; a file that cannot be read as a package is logged and skipped. The
         * result follows the order returned by listFiles.
         */
        private ArrayList<UpdatePackageLite> listPackages() {
            final File dir = new File(adaptor.getInboundPath(), strings[2]);
            final File files[] = dir.listFiles();
            final ArrayList<UpdatePackageLite> packs = new ArrayList<UpdatePackageLite>(files.length);
            for (int c = 0; c < files.length; c++) {
                if (files[c].isFile() && files[c].getName().endsWith(strings[3])) {
                    try {
                        packs.add(new UpdatePackageLite(files[c]));
                    } catch (IOException e) {
                        LOG.error(strings[1] + files[c].getName(), e);
                    }
                }
            }
            return packs;
        }

        /**
         * Left empty: the handler is not stopped from outside and ends when run returns.
         */
        public void stopThread() {
        }

        /**
         * A one-character input is first XORed with 0x40; longer inputs pass through unchanged to
         * decode.
         */
        private static char[] decodeChars(String encoded) {
            char[] c = encoded.toCharArray();
            if (c.length == 1) {
                c[0] ^= 0x0040;
            }
            return c;
        }

        private static String decode(char[] c) {
            int len = c.length;
            for (int i = 0; i < len; i++) {
                // Example: the character at index 7 uses STRING_KEY[7 % 5] = STRING_KEY[2] = 0x25.
                c[i] ^= STRING_KEY[i % STRING_KEY.length];
            }
            return new String(c).intern();
        }
    }

    /**
     * Wraps the checked ClassNotFoundException as an Error so the method can be used inside static
     * field initializers.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Same scheme as the handler's decodeChars, but the outer class uses 0x3a for one-character
     * inputs.
     */
    private static char[] decodeChars(String encoded) {
        char[] c = encoded.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x003a;
        }
        return c;
    }

    /**
     * Uses the outer class's STRING_KEY, so the same input decodes differently here than in the
     * handler.
     */
    private static String decode(char[] c) {
        int len = c.length;
        for (int i = 0; i < len; i++) {
            c[i] ^= STRING_KEY[i % STRING_KEY.length];
        }
        return new String(c).intern();
    }

}
