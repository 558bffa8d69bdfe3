package com.selsavia.arch.view;

import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlHandler;

class ViewXmlHandler$1 extends DefaultLightXmlHandler {
    private Object result;
    private static String tag = decrypt(toChars(""));
    private final ViewXmlHandler outer;

    ViewXmlHandler$1(final ViewXmlHandler outer){
        super();
        this.outer = outer;
    }

    public LightXmlHandler handlerFor(String name){
        if(tag.equals(name)) {
            result = null;
            return outer;
        }
        return this;
    }

    public Object end(String name) {
        return result;
    }

    public void child(String name, Object child) {
        if(tag.equals(name))
            result = child;
    }

    private static char[] toChars(String b){
        char[] a = b.toCharArray();
        if(a.length== 1)
            a[0] ^= '=';
        return a;
    }

    private static String decrypt(char[] initial){
        char[] res = initial;
        int i = 0, len = res.length;
        while(i<len){
            int key;
            switch (i % 5){
                case 0 : key = 83;break;
                case 1 : key = 118;break;
                case 2 : key = 38;break;
                case 3 : key = 91;break;
                default : key = 61;break;
            }
            res[i] ^= key;
            ++i;
        }
        return new String(res).intern();
    }
}
