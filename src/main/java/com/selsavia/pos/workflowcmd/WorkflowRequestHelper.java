package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.xml.XMLString;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class to pass information from the UI to the workflow.
 * Key/value pairs are kept as a list in the session and can later be
 * retrieved as an XML string.
 */

public class WorkflowRequestHelper
{
    private static String[] strings = { decode(toChars("")), decode(toChars("")), 
        decode(toChars("")),    decode(toChars("")),  
        decode(toChars("")),decode(toChars(""))   
    };
    /**
     * Method to add a key/value pair to the session list
     *
     * @param theKey     key 
     * @param theValue   value 
     */
    public static void addToSession(String theKey, String theValue)
    {
        List theList = getListSession();
        
        if (theList.isEmpty()) SessionContext.getInstance().set(strings[0], theList);
        
        theList.add(new String[] {theKey, theValue}); 
    }

    /**
     * Method to reset session information
     *
     */
    public static void resetSession()
    {
        SessionContext.getInstance().remove(strings[0]);
    }

    /**
     * Method to get the list (session information)
     *
     * @return the list in the session, or a new empty list 
     */ 
    private static List getListSession()
    {
        Object theValue = SessionContext.getInstance().get(strings[0]);
        
        if (theValue != null && theValue instanceof List)
            return (List) theValue;
            
        return new ArrayList();
    }

    /**
     * Method to get the XML string session
     *
     * @return xml string 
     */     
    public static String getXMLSession()
    {
        List theList = getListSession();
        
        if (theList.isEmpty())
            return "";

        XMLString theValue = new XMLString(1024);
        
        theValue.addTagDontClose(strings[3]);
        theValue.addAttribute(strings[2], BusinessObjectHelper.getRegister().getPosId());
        Iterator theInfoIT = theList.iterator();
        
        while (theInfoIT.hasNext())
        {
            String[] theInfo = (String[]) theInfoIT.next();
            theValue.addTagDontClose(strings[1]);
            theValue.addAttribute(strings[5], theInfo[0]);
            theValue.addCdataTag(strings[4], theInfo[1]);
            theValue.closeTag();
            
            if (BusinessObjectHelper.debugFlag)
                break;
        }
        
        theValue.closeTag();
        
        return theValue.toString();
    }
    
       private static char [] toChars(String str) { char [] tmp = str.toCharArray();if(tmp.length == 1) tmp[0] ^= 0x51; return tmp; }
   private static String decode(char [] chars) { for(int i = 0, n = chars.length;i < n;i++) { switch(i % 5) { case 0 : chars[i] ^= 0x61; break; case 1 : chars[i] ^= 0x0B; break; case 2: chars[i] ^= 0x15; break; case 3: chars[i] ^= 0x66; break; default: chars[i] ^= 0x51; } } return (new String(chars)).intern(); }
}
