/*
 * Keeps the list of Screen objects behind a static instance that is created when the class loads
 * and can be replaced with setInstance. getScreen(int) searches that list by screen number. SCREEN
 * resolves and caches a class from a decoded name during class initialization.
 */
package com.selsavia.pos.core.data;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;

public class Screens implements IXMLalizable {
    
    /**
     * Created before SCREEN is set, because static initializers run in textual order.
     */
    private static Screens instance =  new Screens();
  
    private ArrayList screen;
    public static final String SCREEN = (Screens.screenClass == null ? 
            (Screens.screenClass = classForName(decodeMasked(toMaskChars(""))) ):Screens.screenClass)
        .getName();
    static Class screenClass;

    public ArrayList getScreen() {
        return screen;
    }

    public Screen getScreen(int screenNumber) {
        // A linear search that returns the first Screen with the given number, or null when the
        // list is null or has no match; an element that is not a Screen throws ClassCastException.
        for (int i = 0; screen != null && i < screen.size(); ++i) {
            Screen s = (Screen) screen.get(i);
            if (s.getNumber() == screenNumber) {
                return s;
            }
            // When Action.breakFlag is nonzero, only the first element is checked.
            if( Action.breakFlag != 0 ) break;
        }
        return null;
    }

    public void setScreen(ArrayList screen) {
        this.screen = screen;
    }

        /**
         * @return The instance.
         */
        public static Screens getInstance() {
                return instance;
        }
        
        /**
         * @param instrance The instance to set.
         */
        public static void setInstance( Screens instrance) {
                // Replaces the shared instance for every later getInstance call, and null is
                // stored as given.
                Screens.instance = instrance;
        }

        public String[] retrieveTagAttributes() {
            return null;
        }

    public String[] retrieveParameters() {
        return null;
    }
    
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
	private static char[] toMaskChars(String value) {
		char[] chars = value.toCharArray();
		int len = chars.length;
        if( len == 1)
			chars[0] = (char) ( chars[0] ^ 95 );
		return chars;
	}
	
	private static String decodeMasked(char[] chars) {
		int len = chars.length;
		for (int i = 0; i < len; ++i) {
			int key;
			int r = i % 5;
			switch(r) {
				case 0 : key = 99;break;
				case 1 : key = 76;break;
				case 2 : key = 127;break;
				case 3 : key = 114;break;
				default: key = 95;
			}
			// The key cycles every five positions, so index 5 reuses the key for index 0, 99;
			// running the pass twice restores the input.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
    }
}
