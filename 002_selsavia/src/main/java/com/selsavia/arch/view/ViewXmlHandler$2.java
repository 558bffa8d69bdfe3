package com.selsavia.arch.view;

import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;

import java.util.LinkedList;
import java.util.List;

class ViewXmlHandler$2 extends DefaultLightXmlHandler {
    private List items;
    private static String tag = decrypt(toChars(""));
    private final ViewXmlHandler outer;

    ViewXmlHandler$2(final ViewXmlHandler outer){
        this.outer = outer;
    }

    public void start(String name, LightXmlParser.Attributes attr) {
        items = new LinkedList();
    }

    public Object end(String name) {
        return items;
    }

    public LightXmlHandler handlerFor(String name) {
        if(tag.equals(name))
            return outer;
        return null;
    }

    public void child(String name, Object child) {
        if(tag.equals(name))
            items.add(child);
    }

    private static char[] toChars(String b){
        char[] a = b.toCharArray();
        if(a.length== 1)
            a[0] ^= 6;
        return a;
    }

    private static String decrypt(char[] initial){
        char[] res = initial;
        int i = 0, len = res.length;
        while(i<len){
            int key;
            switch (i % 5){
                case 0 : key = 119;break;
                case 1 : key = 82;break;
                case 2 : key = 96;break;
                case 3 : key = 80;break;
                default : key = 6;break;
            }
            res[i] ^= key;
            ++i;
        }
        return new String(res).intern();
    }
}
