/*
 * Holds a tax code, a rule and an entry string, gives three XML attribute names, and renders
 * itself as text by interleaving its values with four fixed fragments. Both ATTRIBUTES and parts
 * are computed once at class load.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.datatypes.ITax;
import com.selsavia.arch.util.xml.IXMLalizable;

/**
 * A implementation of <B>ITax</B>
 */

public class Tax implements ITax, IXMLalizable
{
    private int     taxCode;
    private int     rule;
    private String  entry;
    private static final String[] ATTRIBUTES = new String[] { decodedString(encodedChars("")), decodedString(encodedChars("")), decodedString(encodedChars(""))};
    /**
     * Used only by toString, which reads its slots out of index order.
     */
    private static String[] parts = { decodedString(encodedChars("")), decodedString(encodedChars("")), decodedString(encodedChars("")), decodedString(encodedChars(""))};

    public String getEntry()
    {
        return entry;
    }

    public int getRule()
    {
        return rule;
    }

    public int getTaxCode()
    {
        return taxCode;
    }

    public void setEntry( String anEntry )
    {
        entry = anEntry;
    }

    public void setRule( int aRule )
    {
        rule = aRule;
    }

    public void setTaxCode( int aTaxCode )
    {
        taxCode = aTaxCode;
    }

    /**
     * Appends parts[0], taxCode, parts[2], rule, parts[1], entry and parts[3] in that order.
     * Fragment 2 comes before the rule and fragment 1 before the entry. A null entry is appended
     * as the text null, and unset ints appear as 0.
     */
    public String toString()
    {
        StringBuffer buff;
        buff = new StringBuffer();
        buff.append( parts[0] );
        buff.append( taxCode );
        buff.append( parts[2] );
        buff.append( rule );
        buff.append( parts[1] );
        buff.append( entry );
        buff.append( parts[3] );
        return buff.toString();
    }

    public String[] retrieveTagAttributes()
    {
        return ATTRIBUTES;
    }

    /**
     * Returns null, so this class's names come only from retrieveTagAttributes.
     */
    public String[] retrieveParameters()
    {
        return null;
    }

    private static char[]encodedChars(String p){char[]chars=p.toCharArray();if(chars.length== 1){chars[0] ^=41;}return chars;}

    // XORs each char with a key repeating every five positions
    private static String decodedString(char[]val){
        char[]res=val;
        for(int i=0;val.length>i;i++){
            int key;
            switch(i%5){
                case 0:
                    key=103;
                    break;
                case 1:
                    key=51;
                    break;
                case 2:
                    key=80;
                    break;
                case 3:
                    key=18;
                    break;
                default:
                    key=41;
                    break;
            }
            res[i] ^=key;
        }
        return new String(res).intern();
    }
}
