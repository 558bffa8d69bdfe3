/*
 * Holds a track's kind and priority as two ints, gives two XML attribute names, and customizes
 * Java serialization for those two fields. The names are built at class load through encodedChars
 * and decodedString and are shared by every instance.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.datatypes.ITrack;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * An implementation of <A HREF="../datatypes/ITrack.html">ITrack</A>
 *
 */

public class Track implements ITrack, IXMLalizable
{
    private int kind;

    private int priority;

	private static final String[] ATTRIBUTES = new String[] {decodedString(encodedChars("")), decodedString(encodedChars(""))};

    /**
     * default constructor
     */
    public Track()
    {
    }

    public int getKind()
    {
        return kind;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setKind( int k )
    {
        kind = k;
    }

    public void setPriority( int p )
    {
        priority = p;
    }

    public String[] retrieveTagAttributes()
    {
        return ATTRIBUTES;
    }

    public String[] retrieveParameters()
    {
        return null;
    }

    /**
     * Writes kind and then priority as raw ints without defaultWriteObject. A field added later
     * must be written here and read back at the same position in readObject.
     */
    private void writeObject(ObjectOutputStream o)
    throws IOException
    {
        o.writeInt(kind);
        o.writeInt(priority);           
    }

    /**
     * Reads the two ints in the order writeObject wrote them. Swapping these lines would swap kind
     * and priority on every deserialized Track.
     */
    private void readObject(ObjectInputStream o)
    throws IOException, ClassNotFoundException
    {
        kind = o.readInt();
        priority = o.readInt();            
    }

    /**
     * Only a one-char input has its char XORed with 96, the same key decodedString uses where i %
     * 5 is 4.
     */
    private static char[]encodedChars(String p){char[]chars=p.toCharArray();if(chars.length== 1){chars[0] ^=96;}return chars;}

    // XORs each char with a key repeating every five positions
    private static String decodedString(char[]val){
        char[]res=val;
        for(int i=0;val.length>i;i++){
            int key;
            switch(i%5){
                case 0:
                    key=17;
                    break;
                case 1:
                    key=54;
                    break;
                case 2:
                    key=58;
                    break;
                case 3:
                    key=94;
                    break;
                default:
                    key=96;
                    break;
            }
            res[i] ^=key;
        }
        return new String(res).intern();
    }
}
