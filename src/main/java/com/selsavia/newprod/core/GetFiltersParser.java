/*
 * Parses an XML string into a list of attribute texts. The root element must have the local name
 * held in strings[1], and each direct child named strings[0] adds its ATT_ID attribute text, in
 * document order. The options made in createDefaultOptions are built once per instance and reused
 * by every parse call.
 */
package com.selsavia.newprod.core;

import com.selsavia.arch.exception.recoverable.XMLException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class GetFiltersParser {
    
    private static final QName ATT_ID = new QName(
            xorString(xorChars("")));
    
    private XmlOptions options;
    
    public GetFiltersParser() {
        options = createDefaultOptions();
    }

	protected static XmlOptions createDefaultOptions() {
		XmlOptions options = new XmlOptions();
		options = options.setLoadStripComments();
		options = options.setLoadStripWhitespace();
		// External entities resolve to empty content
		options = options.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return options;
	}

	public List parse(String xml) throws XMLException {
		try {
			XmlCursor cur = XmlObject.Factory.parse(xml, options).newCursor();
			// toFirstChild moves from the document start onto the root element. This throw sits
			// inside the try, so the catch below wraps it again, and callers always get the
			// strings[3] exception with the original as its cause.
			if (!cur.toFirstChild() || !cur.getName().getLocalPart().equals(strings[1]))
				throw new XMLException(strings[2]); 
			return parseChildren(cur);
		} catch (Exception e) {
			throw new XMLException(strings[3], e);
		}
	}
	
	private List parseChildren(XmlCursor cur) throws XMLException {
		List codes = new ArrayList();
		// Only direct children of the root are visited, and nothing below them is read. Children
		// with other names are skipped, and an empty root gives an empty list.
		if (cur.toFirstChild()) do {
			String name = cur.getName().getLocalPart();
			if (strings[0].equals(name))
				codes.add(cur.getAttributeText(ATT_ID));
		} while (cur.toNextSibling());
		return codes;
	}
    private static String[] strings;
    static {
        String []buff ={
                xorString(xorChars("")),
                xorString(xorChars("")),
                xorString(xorChars("")),
                xorString(xorChars("")),
                };
        strings= buff;
    }
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        // A one-character string is XORed once more with 79 before xorString runs.
        if (chars.length == 1) {
            chars[0] ^= 79;
        }
        return chars;
    }

    private static String xorString(char[] chars) {
        int index = 0;
        for (int end = chars.length; index < end; ++index) {
            int key;
            // The key cycles with the index modulo 5, so index 6 uses key 80.
            switch (index % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[index] ^= key;
        }
        return (new String(chars)).intern();
    }

}
