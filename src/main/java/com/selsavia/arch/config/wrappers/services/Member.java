/*
 * Names one service member with an optional alias, exposed as two tag attributes, and turns that
 * name into an identifier through ServiceKey. getKey looks up a ServiceKey for a type, maps the
 * name to a key and returns the id for that key.
 */
package com.selsavia.arch.config.wrappers.services;

import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.xml.IXMLalizable;

/**
 * Member wrapper.
 *
 */
public class Member implements IXMLalizable
{
    private final static String[] ATTRIBUTES = { unscramble(toChars("")), unscramble(toChars("")) };

    /**
     * name starts null while alias starts non-null, so toString returns null until setName runs.
     */
    private String name = null;
    private String alias = "";

    public Member()
    {
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getAlias()
    {
        return alias;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    public String toString()
    {
        return name;
    }

    /* (non-Javadoc)
     * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveTagAttributes()
     */
    public String[] retrieveTagAttributes()
    {
        return ATTRIBUTES;
    }

    /* (non-Javadoc)
     * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveParameters()
     */
    public String[] retrieveParameters()
    {
        return null;
    }

    public String getKey(String type)
    {
        // Looks up the reference for the given type on each call; nothing is cached in Member.
        ServiceKey key = ServiceKey.getRef(type);
        return key.getId(key.getKey(name));
    }


        private static char[] toChars(String word) {
            char[] lett = word.toCharArray();
            if (lett.length == 1) {
                lett[0] = (char)(lett[0] ^ 0x31);
            }
            return lett;
        }
    /**
     * XORs every character by a key chosen from its index modulo 5, then interns the result. Index
     * 4 and a lone character from toChars both involve 0x31, and the lone character nets 0x31 XOR
     * 0x0a = 0x3b.
     */
    private static String unscramble(char[] cArray) {
            for (int i = 0, length = cArray.length; i < length; i++) {
                switch (i % 5) {
                case 1: cArray[i] = (char)(cArray[i] ^ 0x3); break;
                case 2: cArray[i] = (char)(cArray[i] ^ 0x58); break;
                case 4: cArray[i] = (char)(cArray[i] ^ 0x31); break;
                case 0: cArray[i] = (char)(cArray[i] ^ 0xa); break;
                default: cArray[i] = (char)(cArray[i] ^ 0x49); break;
                }
            }
            return (new String(cArray)).intern();
        }
}
