/*
 * Handles element values while a view is parsed from XML. One name from strings stores recall data
 * on the in-progress view, and the other gives it an empty item tender list. Other names go
 * straight to the superclass handler, and so do the two matched names when
 * ClientProperties.stopFlag was already set on entry.
 */
package com.selsavia.rps;

import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.view.View;
import com.selsavia.arch.view.ViewXmlHandler;

import java.util.ArrayList;

public class RecallViewXmlHandler extends ViewXmlHandler {
	
    /**
     * Index 1 names the recall data element, and index 0 names the item tender element.
     */
    private static String[] strings = {decode(decode("")), decode(decode(""))};
	public void value(String name, LightXmlParser.Attributes attrs, char[] ch, int start,
			int length) {
		// The flag is read once on entry and decides whether a matched element also reaches
		// super.value.
		boolean stop=ClientProperties.stopFlag;
		if (RecallViewXmlHandler.strings[1].equals(name)) {
			((View) super.getInProgressView()).setRecallData(valueOrNull(ch,
					start, length));
    // When the flag is clear, handling ends here and the superclass never sees this element.
    if (!stop) return;
		}

		if (RecallViewXmlHandler.strings[0].equals(name)) {
			((View) super.getInProgressView())
					.setItemTenderView(new ArrayList());
    if (!stop) return;
		}
		// This line is reached for unmatched names, or for matched names when stop was true.
		super.value(name, attrs, ch, start, length);
	}
/**
 * Converts a string to its characters, masking a single character.
 *
 * @param s
 * @return char[]
 */
   private static char[] decode(String s)
   {
       char bytes[] = s.toCharArray();

        // Only one-character input is masked, with 126; other lengths pass through unchanged.
        if(bytes.length == 1)
           bytes[0] ^= 126;

       return bytes;
    }

/**
 * Decode an array of obfuscated characters to a String.
 *
 * @param bytes
 * @return String
 */
   private static String decode(char[] bytes)
    {
       int max = bytes.length;
       for (int i = 0; i < max; ++i) {
           int key;
           // The key repeats every five indexes; for example, index 5 gives 5 % 5 = 0 and key 93.
           switch (i % 5) {
               case 0: key = 93; break;
               case 1: key = 93; break;
               case 2: key = 32; break;
               case 3: key = 52; break;
               default: key = 126; break;
           }
           bytes[i] ^= key;
       }

       return new String(bytes).intern();
    }
}
