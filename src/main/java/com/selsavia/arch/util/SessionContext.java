/*
 * Holds one process-wide map of session values, keyed by entries of a static string table and
 * filled with defaults when the single instance is built and again on resetAll. Callers reach it
 * through getInstance and read or write with get, set and remove. On one watched key, set and get
 * log a warning and a stack trace when the value is a String not starting with a given prefix, but
 * still store or return it.
 */
package com.selsavia.arch.util;

import com.selsavia.arch.datatypes.ISessionContext;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SessionContext implements ISessionContext {

    static Class sessionContextClass;

    private static String[] strings = {
            decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars(""))};

    private static final Log LOG = LogFactory.getLog(sessionContextClass == null ? (sessionContextClass = loadClass(decode(decodeChars("")))) : sessionContextClass);

    /**
     * Must stay below strings and LOG: static fields initialize in textual order, and this
     * constructor runs initDefaults, which reads strings.
     */
    private static final SessionContext INSTANCE = new SessionContext();

    /**
     * Plain HashMap shared by every caller of the instance with no synchronization; null values
     * are allowed.
     */
    private Map values = new HashMap();

    protected SessionContext() {
        initDefaults();
    }

    /**
     * Only puts values, so after the clear in resetAll each default key gets back its starting
     * value.
     */
    private void initDefaults() {
        set(strings[12],ISessionContext.SALE_START_TYPE_NORMAL);
        set(strings[5],strings[27]);
        set(strings[20],strings[7]);

        set(strings[19],strings[27]);
        set(strings[26], new Integer(-1));
        set(strings[22],DEFAULT_DIMENSION_KEYS);
    
        set(strings[16],new String());
        set(strings[23],new Integer(0));
        set(strings[10],new String());
        set(strings[11],new String());
        set(strings[21],new String());
      
        set(strings[9],ISessionContext.ALL_POD_TYPES_NUM);
        set(strings[30],strings[13]);
        set(strings[14],Boolean.FALSE);
        set(strings[6],"");
        set(strings[4],strings[27]);

        set(strings[17],"");
        set(strings[8],strings[15]);
        set(strings[25],new Integer(0));
        set(strings[29],strings[28]);
        set(strings[18],strings[24]);
    }

    public static SessionContext getInstance() {
        return INSTANCE;
    }

    /**
     * A null key throws NullPointerException at key.equals; the prefix check only warns and never
     * blocks the put.
     */
    public void set(String key, Object obj){
        if(key.equals(strings[3]) && obj instanceof String && obj!=null &&((String)obj).startsWith(strings[1])!=true){
            LOG.warn(strings[2]+obj);
            BusinessObjectHelper.logStackTrace(strings[0]);
        }
        values.put(key,obj);
    }

    public Object remove(String key){
        return values.remove(key);
    }

    /**
     * Returns null both for an absent key and for a key stored with null.
     */
    public Object get(String key){
         Object obj=values.get(key);
         if(key.equals(strings[3]) && obj instanceof String && obj!=null &&((String)obj).startsWith(strings[1])!=true){
              LOG.warn(strings[2]+obj);
              BusinessObjectHelper.logStackTrace(strings[0]);
         }
         return obj;
    }

    /**
     * Clearing first drops every key callers added, leaving only the defaults.
     */
    public void resetAll() {
        values.clear();
        initDefaults();
    }

    /**
     * A missing class becomes a NoClassDefFoundError, which during static initialization fails the
     * class load.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * Only a one-character array gets this extra XOR before decode applies its key; longer arrays
     * pass through unchanged.
     */
    private static char[] decodeChars(String s0) {
        char[] c= s0.toCharArray();
        if (c.length == 1){
           c[0] ^=0x6e;
        }
        return c;
    }
    // Decodes the obfuscated string constants with a repeating XOR key.
    private static String decode(char[] c) {
        int keyPos;
        for(int charsLen = c.length, i = 0; i < charsLen; i++){
            // The key repeats every five positions, for example index 7 gives 7 % 5 = 2 and uses
            // 34.
            switch (i % 5) {
            case 0: keyPos = 78; break;
            case 1: keyPos = 115; break;
            case 2: keyPos = 34; break;
            case 3: keyPos = 53; break;
            default: keyPos = 110;
            }
            c[i] = (char) (c[i] ^ keyPos);
        }
        // Interning lets equal results share one String instance.
        return (new String(c)).intern();
    }
}
