/*
 * Uploads a file to a destination through CommManager, choosing by size between one message and a
 * sequence of chunk messages. Files of at most 524288 bytes go whole with command code 19003.
 * Larger files are streamed in chunks of up to that size, coded 19015 for the first, 19016 for
 * middle ones and 19017 for the last. The last stored reply payload is kept for
 * getResponsePayload(), and failures are logged and turned into false rather than thrown.
 */
package com.selsavia.way.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.types.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdateFileCommand implements ActionCommandInterface
{
    private static final Log LOG = LogFactory.getLog(UpdateFileCommand.class.getName());
    /**
     * This is both the cut-off for sending a file whole and the size of the read buffer, so each
     * chunk holds at most this many bytes.
     */
    private static final int MAX_MULTIPART_SIZE = 524288;
    private final String senderId;
    private final String destinationId;
    private final String updateFileName;
    private final File updateFile;
    private byte[] responsePayload;

    private static String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    public UpdateFileCommand(String senderId, String destinationId, File updateFile)
    {
        this.destinationId = destinationId;
        this.senderId = senderId;
        this.updateFile = updateFile;
        this.updateFileName = updateFile.getName();
    }

    public boolean process() throws RecoverableException
    {
        // A file of exactly 524288 bytes still goes in one message.
        if (updateFile.length() <= MAX_MULTIPART_SIZE)
        {
            return sendWhole();
        }
        else
        {
            return sendInChunks();
        }
    }

    private boolean sendWhole()
    {
        try
        {
            final String[] commandData = new String[]{updateFileName + strings[1]};
            final CommMessage commandMessage = CommManager.createMessage(senderId, destinationId,
                                     19003, commandData, FileHelper.readBytes(updateFile));

            final CommMessage responseMessage = CommManager.send(commandMessage, 300000, 300000);
            // The payload is stored before checking success, so a failed reply's payload is also
            // kept.
            responsePayload = responseMessage.getPayload();
            return responseMessage.hasSucceeded();
        }
        catch (Throwable t)
        {
            LOG.warn(strings[3] + destinationId + strings[2] + t.getMessage());
            return false;
        }
    }

    private boolean sendInChunks()
    {
        InputStream inputFile = null;
        try
        {
            int fileLength = (int)updateFile.length();
            // Element 1 carries the total length as decimal text; element 0 starts as the name
            // plus a suffix and is rewritten after each chunk.
            final String[] commandData = new String[]{updateFileName + strings[1], fileLength + ""};
            int fileIndex = fileLength;
            byte[] fileBuf = new byte[MAX_MULTIPART_SIZE];
            inputFile = new FileInputStream(updateFile);

            boolean notTheFirstChunk = false;
            int commandCode = 19015;
            long chunkCount = 0;
            while (fileIndex > 0)
            {
                int read = inputFile.read(fileBuf);
                if (read == -1)
                {
                    // A stream that ends early raises an Error, which the catch below turns into a
                    // warning and false.
                    throw new Error(strings[0]);
                }
                fileIndex -= read;

                if (!notTheFirstChunk)
                {
                    notTheFirstChunk = true;
                    commandCode = 19015;
                }
                else
                {
                    // The code is chosen after subtracting the read, so the chunk that drains the
                    // file gets 19017. A 1,200,000-byte file read in full buffers goes as 524288,
                    // 524288 and 151424 bytes with codes 19015, 19016 and 19017.
                    commandCode = fileIndex > 0 ? 19016 : 19017;
                }

                // The buffer is reused between reads, so only this read's bytes are copied out;
                // sending the whole buffer after a short read would include stale bytes.
                byte[] chunk = new byte[read];
                System.arraycopy(fileBuf, 0, chunk, 0, read);

                final CommMessage send_message = CommManager.createMessage(senderId, destinationId,
                                                 commandCode, commandData, chunk);

                final CommMessage responseMessage = CommManager.send(send_message, 300000, 300000);
                chunkCount += chunk.length;
                // From the second chunk on, element 0 is the name followed by the bytes sent so
                // far, such as the name plus 524288, with no suffix.
                commandData[0] = updateFileName + "" + chunkCount;
                // A refused chunk stops the upload at once, and responsePayload keeps the previous
                // chunk's reply, or null if the first chunk was refused.
                if (! responseMessage.hasSucceeded())
                {
                    return false;
                }
                responsePayload = responseMessage.getPayload();
            }
        }
        catch (Throwable t)
        {
            LOG.warn(strings[3] + destinationId + strings[2] + t.getMessage());
            return false;
        }
        finally
        {
            // The stream is closed on every exit, including the early return, and a failure to
            // close is ignored.
            if (inputFile != null)
            {
                try
                {
                    inputFile.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        // This is reached only when every byte was sent and each reply succeeded.
        return true;
    }

    /**
     * This stays null until a reply payload has been stored.
     */
    public byte[] getResponsePayload()
    {
        return responsePayload;
    }

    public String getDestinationId()
    {
        return destinationId;
    }

    public File getUpdateFile()
    {
        return updateFile;
    }

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    // Restores an entry of the string table.
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
