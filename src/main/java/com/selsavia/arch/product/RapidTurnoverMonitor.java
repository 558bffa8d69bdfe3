/*
 * Describes how a product is watched for fast turnover: a type string, a threshold, an auto-bump
 * timeout, an image and a priority. It also has five public name constants and a four-entry XML
 * parameter list. Every constant is computed at class load through encodedChars and decodedString.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.util.xml.IXMLalizable;

public class RapidTurnoverMonitor implements IXMLalizable
{
	private static final long serialVersionUID = -8923731178972973477L;
    public static final String  PLAIN               = decodedString( encodedChars( "" ) );

    public static final String  STANDARD_GRILL      = decodedString( encodedChars( "" ) );

    public static final String  SPECIAL_GRILL       = decodedString( encodedChars( "" ) );

    public static final String SUBSTITUTION = decodedString(encodedChars(""));
    
    public static final String MAIN_COMPONENT = decodedString(encodedChars(""));
    
    private String              type;

    /**
     * Starts at 6 and, through setThreshold, can only be replaced by a value of 1 or more.
     */
    private int                 threshold           = 6;

    private int                 autoBumpTimeout;

    private String              image;
    
    /**
     * Stays Integer.MAX_VALUE until setPriority is called. Unlike threshold, any int is accepted
     * here, including negatives.
     */
    private int 				priority            = Integer.MAX_VALUE;

    private static final String TAGORDER[] = { decodedString(encodedChars("")), decodedString(encodedChars("")), decodedString(encodedChars("")), decodedString(encodedChars("")) };

    public String getType()
    {
        return type;
    }

    public void setType( String t )
    {
        type = t;
    }

    public int getThreshold()
    {
        return threshold;
    }

    public void setThreshold( int t )
    {
        // Values below 1 are ignored without an error. setThreshold(0) or setThreshold(-3) leaves
        // the current value, for example 6, unchanged, while setThreshold(1) stores 1.
        if ( t >= 1 )
            threshold = t;
    }

    public int getAutoBumpTimeout()
    {
        return autoBumpTimeout;
    }

    public void setAutoBumpTimeout( int a )
    {
        autoBumpTimeout = a;
    }

    public String getImage()
    {
        return image;
    }

    public void setImage( String i )
    {
        image = i;
    }

    public String[] retrieveTagAttributes()
    {
        return null;
    }

    public String[] retrieveParameters()
    {
        // Returns the shared static array itself, so writing into it alters the names for every
        // instance.
        return TAGORDER;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setPriority( int priority )
    {
        this.priority = priority;
    }

    private static char[]encodedChars(String p){char[]chars=p.toCharArray();if(chars.length== 1){chars[0] ^=90;}return chars;}

    // XORs each char with a key repeating every five positions
    private static String decodedString(char[]val){
        // res aliases val, so the fresh array from encodedChars is rewritten in place before it is
        // interned.
        char[]res=val;
        for(int i=0;val.length>i;i++){
            int key;
            switch(i%5){
                case 0:
                    key=52;
                    break;
                case 1:
                    key=44;
                    break;
                case 2:
                    key=99;
                    break;
                case 3:
                    key=45;
                    break;
                default:
                    key=90;
                    break;
            }
            res[i] ^=key;
        }
        return new String(res).intern();
    }
}
