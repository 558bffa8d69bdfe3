package com.selsavia.arch.product.v30;

import java.util.Hashtable;

/*****************************************************************
 *                 Vmeal collection definition
 ****************************************************************/

public class Vmeals {
	private Hashtable vmeal = null;

    public Hashtable getVmeal() {
		return vmeal;
	}

	public void setVmeal(Hashtable vmeal) {
		this.vmeal = vmeal;
	}

    public static final String VMEAL;

    static Class vmealClass;

    static {
// The ternary caches the loaded Class in vmealClass; the field is still null when this first runs,
// so the lookup happens once.
VMEAL = (vmealClass == null ? (vmealClass = loadClass(deobfuscate(obfuscatedChars("")))) : vmealClass).getName();
    }

    static Class loadClass(String className) {
        try{
            return Class.forName(className);
        } catch(ClassNotFoundException cnf) {
            throw new NoClassDefFoundError(cnf.getMessage());
        }
    }

    private static char[] obfuscatedChars(String value) {
        char[] result = value.toCharArray();
        if(result.length == 1) {
            result[0] ^= 2;
        }
        return result;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String deobfuscate(char[] value) {
        char[] tmp = value;
        int i = 0;
        // Each character is replaced in place by itself XORed with the key for its position modulo
        // 5, so the caller's array is changed.
        for(int size = tmp.length; size > i; i++, size = size) {
            char[] chars = tmp;
            int index = i;
            char current = chars[index];
            int key;
            switch(i % 5) {
                case 0: {
                    key = '#';
                    break;
                }
                case 1: {
                    key = 'g';
                    break;
                }
                case 2: {
                    key = '\u001e';
                    break;
                }
                case 3: {
                    key = '<';
                    break;
                }
                default: {
                    key = 2;
                }
            }
            chars[index] = (char)(current ^ key);
        }

        return new String(tmp).intern();
    }


}
