/*
 * An ordered map from String keys to values, kept as a list of inner Map entries and searched
 * linearly. put updates the entry whose key matches or appends a new one, so insertion order holds
 * until sort reorders the list by key. The sorted flag lets sort skip repeated work; clear and put
 * reset it. toString joins each key and value with two fragments built at class load by the decode
 * helpers.
 */
package com.selsavia.arch.util.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListMap {

    /**
     * Holds Map entries only, at most one per key since put updates rather than duplicates.
     */
    private List items = new ArrayList();
    /**
     * True only after sort and before the next clear or put.
     */
    private boolean sorted = false;

    public void clear()
    {
        sorted = false;
        items.clear();
    }

    /**
     * Even updating an existing key resets sorted; each call scans the list, so it is linear in
     * size.
     */
    public void put(String key, Object value)
    {
        sorted = false;
        Map map = find(key);
        if(map == null)
        {
            items.add(new Map(key, value));
        } else
        {
            ((Map) (map)).update(value);
        }
    }

    /**
     * Matches through Map.toString, which returns the key, and returns the live entry, so changes
     * made through it show in the list.
     */
    public Map find(String name)
    {
        Map map = null;
        for(int i = 0; i < items.size(); i++)
        {
            map = (Map)items.get(i);
            if(map.toString().equals(name))
                return map;
        }

        return null;
    }

    public int size()
    {
        return items.size();
    }

    public Object get(String key)
    {
        Map map = find(key);
        if(map == null)
        {
            return null;
        } else
        {
            return ((Map) (map)).getValue();
        }
    }

    /**
     * Index follows insertion order until sort runs; an index out of range throws
     * IndexOutOfBoundsException.
     */
    public Map get(int index)
    {
        return (Map)items.get(index);
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < items.size(); i++)
        {
            Map map = (Map)items.get(i);
            buffer.append(new StringBuffer().append(map.getKey()).append(strings[1]).append(map.getValue()).append(strings[0]).toString());
        }

        return buffer.toString();
    }

    /**
     * Sorts ascending by String.compareTo on the keys; runs only when the list may have changed
     * since the last sort.
     */
    public void sort()
    {
        if(!sorted)
        {
            Collections.sort(items, new Comparator() {

                public int compare(Object obj, Object obj1)
                {
                    return ((Map)obj).getKey().compareTo(((Map)obj1).getKey());
                }
            });
            sorted = true;
        }
    }

    /**
     * Joiners used by toString: strings[1] between key and value, strings[0] after each entry.
     */
    private static String[] strings = {
        decode(decode("")), decode(decode(""))
    };

    // First decoding step: single-character strings get an extra XOR.
	private static char[] decode(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x1f;
        return ac;
    }

    // Second decoding step: XOR each character with a five-value rotating key.
    private static String decode(char ac[])
    {
        int i = ac.length;
        char ac1[] = ac;
        for(int j = 0; j < i; j++)
        {
            char ac2[] = ac1;
            int k = j;
            char c = ac2[k];
            byte byte0;
            switch(j % 5)
            {
            case 0: // '\0'
                byte0 = 92;
                break;

            case 1: // '\001'
                byte0 = 54;
                break;

            case 2: // '\002'
                byte0 = 120;
                break;

            case 3: // '\003'
                byte0 = 47;
                break;

            default:
                byte0 = 31;
                break;
            }
            ac2[k] = (char)(c ^ byte0);
        }

        return (new String(ac1)).intern();
    }

    /**
     * An inner, non-static entry tied to its ListMap; equals and hashCode use only the key, so two
     * entries with the same key and different values are equal.
     */
    public class Map
    {

        private String key;
        private Object value;

        public String getKey()
        {
            return key;
        }

        public Object getValue()
        {
            return value;
        }

        public void update(Object value)
        {
            this.value = value;
        }

        public boolean equals(Object obj)
        {
            if(obj instanceof Map)
                return ((Map)obj).toString().equals(toString());
            else
                return false;
        }

        public int hashCode()
        {
            return toString().hashCode();
        }

        public String toString()
        {
            return key;
        }

        public Map(String s, Object obj)
        {
            key = null;
            value = null;
            key = s;
            value = obj;
        }
    }
}
