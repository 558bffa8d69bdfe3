/*
 * Asks the workstation to close a business day, then waits for its reply. It needs at least two
 * parameters: the UI unlock timeout and a forced flag, plus an optional workflow name that
 * defaults to a single space. The workstation must be online. The business day comes from a
 * session entry, which is removed, or else from BusinessObjectHelper; an empty day aborts with no
 * message. When the command is accepted, a waiting text is shown while PosAction blocks for the
 * reply, and true is returned only if no timeout was reached.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.pos.core.action.PosAction;
import com.selsavia.pos.core.command.WaySWCloseCommand;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosDoSWCloseDay implements IBusinessObject {
    /**
     * Holds the class used to name the logger; it has no initializer, so it is still null when the
     * LOG initializer runs and is then set by loadClass.
     */
    private static Class workflowClass;
    
	private static final Log LOG = LogFactory.getLog(workflowClass == null
			? (workflowClass = loadClass(decodeString(toKeyChars(""))))
			: workflowClass);
	
	
	/**
	 * Index 7 is the session key for a business day; the other entries are messages and log texts,
	 * read by index.
	 */
	private static String[] encodedStrings = {
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars("")),
		decodeString(toKeyChars(""))
 }; 
	
	/**
	 * Positions in the params array that execute reads.
	 */
	private static final int PARAM_UI_UNLOCK_TIMEOUT = 0;
	private static final int PARAM_IS_FORCED = 1;
	private static final int PARAM_WF_NAME = 2;
	
	
    public void close() 
    {
    } //do nothing

    public boolean open() {
        return true;
    }

    public int getProperties() {
        return 0;
    }

    public boolean execute(String[] params) throws RecoverableException {
        
        ParameterAssertionHelper.validateMinimumIncomingParameters(params, 2);
        
		final int timeout = ParameterAssertionHelper.parseToInteger(params, PARAM_UI_UNLOCK_TIMEOUT);
		boolean isForced = ParameterAssertionHelper.parseToBoolean(params, PARAM_IS_FORCED);
		String WFname = params.length > 2?ParameterAssertionHelper.parseToString(params, 2): " ";
		
		
		if(!BusinessObjectHelper.isWSOnLine())
		{			
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(encodedStrings[2]));
			return false;
		}
		
    	// remove makes a business day placed in the session apply to one close request only.
    	String businessDay = (String)SessionContext.getInstance().remove(encodedStrings[7]);
    	
    	
    	if (businessDay == null)
    	{
    		businessDay = BusinessObjectHelper.getBusinessDayToClose();
    	}
    	
    	if (businessDay.length() == 0)
    	{
         return false;
    	}		
				
		LOG.info(encodedStrings[1]);
		
	    WaySWCloseCommand command = new WaySWCloseCommand(isForced, WFname, businessDay);
	    
		if(command.process())
		{
			BusinessObjectHelper.getAsynchronousUi().showMessageText(I18nMessage.getInstance().getTextMessage(encodedStrings[0]));
			// Blocks until the reply arrives or the timeout passes; the waiting text is cleared
			// either way before the timeout is checked.
			PosAction.waitForOpenCloseWSReply(timeout);
			BusinessObjectHelper.getAsynchronousUi().clearMessageText();
			
			if(PosAction.hasOpenCloseReachedTimeout())
		    {
				BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(encodedStrings[3]));
				LOG.warn(encodedStrings[6]);
				return false;
		    }
			else
			{
				LOG.warn(encodedStrings[5]);
				return true;
			}
		}
		else
		{
			// The rejection text from the command is shown to the user and also appended to a log
			// prefix.
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(command.getWSMsgError());
			
			LOG.warn(encodedStrings[4]+command.getWSMsgError());
			return false;
		}

    }

    public String getAuthorization(String paramName) {
        return BusinessObjectHelper.getAuthorization(this, paramName);
    }
    
    /**
     * Only a one-character string is changed, by XOR with ')'; any other string is returned as
     * plain characters.
     */
    private static char[] toKeyChars(String value)
    {
        char[] valueChars = value.toCharArray();
        
        if(valueChars.length == 1)
        {
            valueChars[0] = (char)((int)valueChars[0] ^ (int)')');
        }
        
        return valueChars;
    }
    
    private static String decodeString(char[] chars)
    {
        // Position a is XORed with keyChars[a % 5], so the key repeats every five characters.
        final char[] keyChars = new char[]{'g', '|', 'r', '\u0014', ')'};
        
        for(int a = 0, total = chars.length; a < total; a++)
        {
            //character xor'ing
            chars[a] = (char)((int)chars[a] ^ (int)keyChars[a % keyChars.length]);
        }
        
        return new String(chars).intern();
    }
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError; because it is an Error, it leaves
     * the static initializer unwrapped and class initialization fails.
     */
    static Class loadClass(String className)
    {
        try 
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException classloadProblem)
        {
            throw new NoClassDefFoundError(classloadProblem.getMessage());
        }
    }

}
