/*
 * Sends one file's bytes to a destination as a single CommManager message with command code 22000.
 * The two byte-array constructors check the folder and file name. The third constructor reads a
 * file from disk and skips those checks. The destination comes from the five-argument constructor
 * or setDestination() before process(), which reports the reply's success and turns every failure
 * into false.
 */
package com.selsavia.way.command;

import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.pos.core.command.BaseCommand;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SendGenericFileCommand extends BaseCommand
{
    private static final Log LOG = LogFactory.getLog(SendGenericFileCommand.class);
    /**
     * These four values are the only folders the byte-array constructors accept, and each is built
     * once by decode() when the class loads.
     */
    public static final String FOLDER_BIN = decode(toChars(""));
    public static final String FOLDER_DATA = decode(toChars(""));
    public static final String FOLDER_NPS = decode(toChars(""));
    public static final String FOLDER_I18N = decode(toChars(""));
    private final String fileName;
    private final byte[] fileData;
    private final String folder;
    private final String senderId;
    /**
     * The four-argument constructor leaves this null until setDestination() is called.
     */
    private String destination;
    /**
     * This is true only when the third constructor read the bytes from disk, and it is sent to the
     * receiver as text.
     */
    private boolean fromFile;
    private boolean flag;

    private static String[] strings = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    public SendGenericFileCommand(final String fileName, final String folder, final byte[] file,
                                  final String senderId)
    {
        this.fileName = fileName;
        this.folder = folder;
        fileData = file;
        this.senderId = senderId;
        fromFile = false;
        flag = false;
        // A null or unknown folder fails all four equals checks and throws, with the folder
        // appended to the message.
        if ((!FOLDER_BIN.equals(this.folder)) && (!FOLDER_DATA.equals(this.folder)) &&
            (!FOLDER_NPS.equals(this.folder)) && (!FOLDER_I18N.equals(this.folder)))
        {
            throw new IllegalArgumentException(strings[0] + this.folder);
        }
        // Names holding a forward or back slash are rejected, so the name cannot carry a path; a
        // null name throws NullPointerException here.
        if ((fileName.indexOf('/') != -1) || (fileName.indexOf('\\') != -1))
        {
            throw new IllegalArgumentException(strings[1] + fileName);
        }
    }

    public SendGenericFileCommand(final String fileName, final String folder, final byte[] file,
                                  final String senderId, final String destination)
    {
        this(fileName, folder, file, senderId);
        this.destination = destination;
    }

    /**
     * Reads the whole file at path fileName and sends it under localFileName, which also serves as
     * the folder; the sender comes from getPOSId().
     */
    public SendGenericFileCommand(final String fileName, final String localFileName,
                                  final boolean needReboot) throws MessagingException
    {
        byte[] file = null;

        try
        {
            file = FileHelper.readBytes(new File(fileName));
        }
        catch (Throwable e)
        {
            // Any read failure becomes a MessagingException carrying only the original message.
            throw new MessagingException(e.getMessage());
        }

        this.fileName = localFileName;
        folder = localFileName;
        fileData = file;
        senderId = getPOSId();
        fromFile = true;
        flag = false;
    }

    public void setDestination(final String destination)
    {
        this.destination = destination;
    }


    /**
     * Sends the file to the destination.
     *
     */
    public boolean process()
    {
        try
        {
            // The parameter order is name, folder, then fromFile and flag as "true" or "false".
            final String[] commandParams = new String[]{fileName, folder, Boolean.toString(fromFile),
                                                        Boolean.toString(flag)};

            CommMessage message = CommManager.createMessage(senderId, destination, 22000, commandParams, fileData);

            CommMessage reply = CommManager.send(message);
            return reply.hasSucceeded();
        }
        catch (Throwable e)
        {
            // Every Throwable is caught, so process() never throws; it logs the file name and
            // destination and reports false.
            LOG.error(strings[3] + fileName + strings[2] + destination, e);
            return false;
        }
    }

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x15;
        }
        return chars;
    }

    // Restores an entry of the string table.
    private static String decode(char[] chars)
    {
        // Each character is XORed with a key chosen by its index modulo 5; index 7, for example,
        // takes the case 2 key 79.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
