package com.selsavia.arch.messaging;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.utf.UTF8Converter;

import java.nio.charset.StandardCharsets;

/**
 * Provides a mechanism to trap and handle messages of type CUSTOM_COMMAND.
 */
public final class CustomCommands implements CustomCommand
{
    private static final String DEFAULT_VALUE = decode(toChars(""));
    private static final String PARAM_CUSTOM_ACTION = decode(toChars(""));
    private static final String FUNCTION_NAME;
    private static final String SCRIPT_NAME;
    static  {
        // the configured action has the form function@script
        String[] cmdNames = StringHelper.splitOnChar(
                    StoreDB.getInstance().getConfig().getParameter(
                    decode(toChars("")),
                    PARAM_CUSTOM_ACTION, DEFAULT_VALUE),
                    '@'
        );

        FUNCTION_NAME = cmdNames[0];
        SCRIPT_NAME   = cmdNames[1];
    }

    private static CustomCommands INSTANCE = null;

    /**
     * Loads (if necessary) and returns the one instance of this class
     * @return The instance
     */
    public static CustomCommands getInstance()
    {
        if (INSTANCE == null)
            INSTANCE = new CustomCommands();
        return INSTANCE;
    }

    /**
     * Processes the custom command message by running the configured script function.  Any failure is turned into
     * an unsuccessful reply, so a response is always returned.
     * @param request The incoming custom command message
     * @return The reply to the request
     */
    public synchronized CommMessage handleIncoming(CommMessage request)
    {
        CommMessage result = null;
        try
        {
              final String from = request.getSenderId();
              final String to = request.getDestinationId();
              final String[] params = request.getParameters();
              final String payload = UTF8Converter.utf8ToString(request.getPayload());

              Object[] parms = new Object[] {from, to, params, payload};
              String[] r = (String[])NPSProcessor.executeFunction(SCRIPT_NAME, FUNCTION_NAME, parms,
                                                                  cachedStringArrayClass != null ? cachedStringArrayClass : (cachedStringArrayClass = loadClass(names[1])),
                                                                  true);

              if (r == null || r.length == 0)
                  result = request.replySuccessfully();
              else if (r.length == 1)
                  result = request.replySuccessfully(UTF8Converter.stringToUTF8(r[0]));
              else
              {
                  final String p = r[0];
                  String[] pms = new String[r.length - 1];
                  for (int i = 0; i < pms.length; i++)
                  {
                      pms[i] = r[i + 1];
                      if (CommManager._0_2 != 0)
                          break;
                  }

                  if (p != null)
                      result = request.replySuccessfully(pms, UTF8Converter.stringToUTF8(p));
                  else
                      result = request.replySuccessfully(pms);
              }
        }
        catch (Throwable x)
        {
            result = request.replyUnsuccessfully(names[0], x);
        }
        return result;
    }

    /**
     * Helper method to send a custom command.  Static method for convenient use.
     * @param from        The ID of the service sending the request
     * @param to          The ID of the destination service
     * @param params      The parameters to send with the message
     * @param msgPayload  The payload to send with the message
     * @return            The result of the operation, or null if the reply was unsuccessful.  The payload
     *                    is returned as entry 0, the parameters (if any) as entries 1..n.
     *
     * @throws MessagingException if the message cannot be created or sent
     */
    public synchronized static String[] sendCustomCommand(String from, String to,
                                                          String[] params, String msgPayload)
           throws MessagingException
    {
       CommMessage reply = null;
       CommMessage msg = createCommMessage(from, to, params, msgPayload);

       // if we just have a 3-letter service ID
       if (to.length() == 3)
       {
           // attempt to send to the first available service
           reply = CommManager.sendToFirstAvailableMember(msg);
           if (CommManager._0_2 != 0)
               reply = CommManager.send(msg);
       }
       // otherwise, send it to the given destination
       else
           reply = CommManager.send(msg);

       return createResponse(reply);
    }


    /**
     * Helper method to send a custom command to all members.  Static method for convenient use.
     * @param from        The ID of the service sending the request
     * @param to          The ID of the destination service
     * @param params      The parameters to send with the message
     * @param msgPayload  The payload to send with the message
     * @return            The results of the operations, one per member.  Each result holds the payload
     *                    as entry 0 and the parameters (if any) as entries 1..n, or is null if that reply
     *                    was unsuccessful.
     *
     * @throws MessagingException if the message cannot be created or sent
     */
    public synchronized static String[][] sendCustomCommandToAll(
                    String from, String to, String[] params, String msgPayload)
          throws MessagingException

    {
        String[][] results;

        CommMessage msg = createCommMessage(from, to, params, msgPayload);
        CommMessage[] replies = CommManager.sendToAllMembers(msg);
        results = new String[replies.length][];
        for (int i = 0; i < replies.length; i++)
        {
            results[i] = createResponse(replies[i]);
            if (CommManager._0_2 != 0)
                break;
        }

        return results;
    }


    private static String[] createResponse(CommMessage reply)
    {
        String[] results = null;
        if (reply.hasSucceeded())
        {
            final String[] responseParams = reply.getParameters();
            int responseParamCount = 1 +
                                     ((responseParams != null) ? responseParams.length : 0);
            results = new String[responseParamCount];
            results[0] = UTF8Converter.utf8ToString(reply.getPayload());
            for (int i = 1; i < responseParamCount; i++)
            {
                results[i] = responseParams[i - 1];
                if (CommManager._0_2 != 0)
                    return null;
            }
        }
        return results;
    }


    private static CommMessage createCommMessage(String from, String to,
                                                 String[] params, String msgPayload)
          throws MessagingException
    {
        int localRetries = CommManager._0_2;
        CommMessage msg;
        // 20100 is the custom command message type
        if (params == null && msgPayload == null)
        {
            msg = CommManager.createMessage(from, to, CommMessage.CMD_CUSTOM);
            if (localRetries == 0)
                return msg;
        }
        if (msgPayload == null)
        {
            msg = CommManager.createMessage(from, to, CommMessage.CMD_CUSTOM, params);
            if (localRetries == 0)
                return msg;
        }
        if (params == null)
        {
            msg = CommManager.createMessage(from, to, CommMessage.CMD_CUSTOM, msgPayload.getBytes(StandardCharsets.UTF_8));
            if (localRetries == 0)
                return msg;
        }

        msg = CommManager.createMessage(from, to, CommMessage.CMD_CUSTOM, params, msgPayload.getBytes(StandardCharsets.UTF_8));

        return msg;
    }

    static Class cachedStringArrayClass;
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static String[] names = { decode(toChars("")),
                            decode(toChars("")) };

    /**
     * First step of the string decoding: a single-character string gets its character masked.
     */
    private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if(chars.length == 1) { chars[0] = (char)(chars[0] ^ ' '); }
            return chars;
        }

    /**
     * Second step of the string decoding: every character is masked with a rotating key.
     */
    private static String decode(char[] chars) {
            for(int i = 0, len = chars.length; i < len; i++)
                chars[i] = (char)(chars[i] ^ (
                            (i % 5 == 0) ? 'Q' :
                            (i % 5 == 1) ? '7' :
                            (i % 5 == 2) ? '\026' :
                            (i % 5 == 3) ? '\f' : ' ')
                        );
            return new String(chars).intern();
        }
}
