/*
 * Shows a print preview of report text given as exactly one workflow parameter. The text goes to
 * BusinessObjectHelper.performReportPreviewer together with a PrintCommand built from the same
 * text and a fixed title, and the helper's answer is returned. The title is a static field
 * computed once when the class loads, through toChars and then decode.
 */
package com.selsavia.way.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.pos.workflowcmd.ParameterAssertionHelper;
import com.selsavia.way.command.PrintCommand;

/**
 * Shows a print preview of the report text given as the only parameter.
 */
public class BOPrintPreview implements IBusinessObject {

    public boolean execute(String[] params) throws RecoverableException {
    	// Any count other than one fails here, before params[0] is read.
    	ParameterAssertionHelper.validateTotalOfIncomingParameters(params, 1);
    	// The same text is both the preview content and, copied into a new StringBuffer, the body
    	// of the PrintCommand.
    	return BusinessObjectHelper.performReportPreviewer(params[0], new PrintCommand("",new StringBuffer(params[0]),printTitle));
    }

    private static String printTitle = decode(toChars(""));

	/**
	 * The lifecycle hooks hold no resources; open always succeeds and close does nothing.
	 */
	public boolean open() {
		return true;
	}

	public void close() {
	}

	public int getProperties() {
		return 1;
	}
	
    public String getAuthorization(String correlation) {
		return null;
	}
    
    // a one-character string gets an extra XOR before decoding
    private static char[] toChars(String s)
    {
         char[] c0 = s.toCharArray();
         if (c0.length == 1)
         {
             c0[0] ^= 0x59;
         }
         return c0;
    }

    // XOR-decodes the characters with a repeating five-value key
     private static String decode(char acs[])
     {
         for (int i = 0; i < acs.length; i++)
         {
             int key;
             switch (i % 5)
             {
                 case 0:
                     key = 19;
                     break;
                 case 1:
                     key = 50;
                     break;
                 case 2:
                     key = 15;
                     break;
                 case 3:
                     key = 36;
                     break;
                 default:
                     key = 89;
                     break;
             }
             acs[i] = (char) (acs[i] ^ key);
         }
         return new String(acs).intern();
     }
}
