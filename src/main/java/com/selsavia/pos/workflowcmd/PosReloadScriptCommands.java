/*
 * Reloads the workflow scripts through ScriptMgr. Any failure is wrapped in a ScriptException that
 * carries a fixed message built once in the static initializer.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.ScriptException;
import com.selsavia.arch.workflowctl.ScriptMgr;

public class PosReloadScriptCommands
    implements IBusinessObject
{
    /**
     * Built in the static initializer and reused as the text of every ScriptException this class
     * throws.
     */
    private static String message;

    public PosReloadScriptCommands()
    {
    }

    public boolean open()
    {
        return true;
    }

    public void close()
    {
    }

    public boolean execute(String params[])
        throws RecoverableException
    {
        try
        {
            ScriptMgr.reloadScripts();
        }
        catch (Exception e)
        {
            // Catches every Exception, runtime ones included, so callers see the reload failure as
            // a ScriptException with the cause attached.
            throw new ScriptException(message, e);
        }
        return true;
    }

    public int getProperties()
    {
        return 1;
    }

    public String getAuthorization(String businessObjectName)
    {
        return BusinessObjectHelper.getAuthorization(this, businessObjectName);
    }

    /**
     * Only a one-character string is pre-XORed with 0x22 before decoding.
     */
    private static char[] toChars(String str)
    {
        char chars[] = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x22;
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5 and interns the result.
     */
    private static String decode(char chars[])
    {
        char decodeds[] = chars;
        int _length = chars.length;
        int _i = 0;
        for (; _length > _i; _i++)
        {
            char baseKey;
            switch (_i % 5)
            {
            case 0:
                baseKey = 'p';
                break;

            case 1:
                baseKey = '\t';
                break;

            case 2:
                baseKey = '>';
                break;

            case 3:
                baseKey = '&';
                break;

            default:
                baseKey = '"';
                break;
            }
            char _tmp = decodeds[_i];
            decodeds[_i] = (char)(_tmp ^ baseKey);
        }

        return (new String(decodeds)).intern();
    }

    static 
    {
        message = decode(toChars(""));
    }
}
