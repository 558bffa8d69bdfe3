/*
 * Wraps a raw ArrayList of sizes for XML handling. It publishes SIZE, the fully qualified name of
 * a class resolved once at class load from a decoded name.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;

public class SizeSelection implements IXMLalizable
{
    /**
     * Null until setSize is called. The list is stored and returned by reference, so a change made
     * through either side is seen by both.
     */
    private ArrayList                 size   = null;

    /**
     * Loads the class on first initialization and caches it in sizeClass. A missing class becomes
     * NoClassDefFoundError, and SizeSelection fails to initialize.
     */
    public static final String SIZE = null == SizeSelection.sizeClass ? ( sizeClass = SizeSelection.loadClass( decodedString( encodedChars( "" ) ) ) ).getName() : SizeSelection.sizeClass.getName();

    static Class sizeClass;

    public ArrayList getSize()
    {
        return size;
    }

    public void setSize( ArrayList s )
    {
        size = s;
    }

    /**
     * Both name methods return null, so this class supplies neither attribute nor parameter names.
     */
    public String[] retrieveTagAttributes()
    {
        return null;
    }

    public String[] retrieveParameters()
    {
        return null;
    }

    static Class loadClass (String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static char[]encodedChars(String p){char[]chars=p.toCharArray();if(chars.length== 1){chars[0] ^=26;}return chars;}

    // XORs each char with a key repeating every five positions
    private static String decodedString(char[]val){
        char[]res=val;
        for(int i=0;val.length>i;i++){
            int key;
            switch(i%5){
                case 0:
                    key=70;
                    break;
                case 1:
                    key=15;
                    break;
                case 2:
                    key=90;
                    break;
                case 3:
                    key=106;
                    break;
                default:
                    key=26;
                    break;
            }
            res[i] ^=key;
        }
        return new String(res).intern();
    }
}
