/*
 * Times three ways of writing a new total amount into an XML order held as UTF-8 bytes: splicing
 * around a marker found with indexOf, a regex find and replaceFirst, and a full parse into an
 * IView that is then serialised again. runBenchmark converts the same sample string to bytes on
 * every pass and adds up wall-clock milliseconds for each approach, printing each total after a
 * label from the strings table. The pattern and the strings table are built at class load by
 * toChars and decode. When breakAfterFirst is true at the start of a run, every timing loop stops
 * after one pass.
 */
package com.selsavia.pos.tests.xml;

import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.view.ViewXmlHandler;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Just a benchmark, don't pay much attention to class design and class hierarchy.
 */
public class XmlRegexSubstring {
	/**
	 * DOTALL lets "." match line breaks, so a match can span lines of multi-line XML; compiled
	 * once and reused by every call.
	 */
	private static final Pattern PAT_ORDER_TIME 
			= Pattern.compile(decode(toChars("")), Pattern.DOTALL);
	/**
	 * Copied into a local at the start of each method, so changing it takes effect only on the
	 * next call.
	 */
	public static boolean breakAfterFirst; 
	/**
	 * Index 0 is the marker used by both the substring and the regex replacement, index 2 is the
	 * sample XML, and indexes 1, 3 and 4 are the labels printed with the timings.
	 */
	private static String[] strings = {decode(toChars("")), decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")), decode(toChars(""))};
	
	public static void main(String[] args) {
		XmlRegexSubstring m_instance = new XmlRegexSubstring();
		m_instance.runBenchmark();

	}
	
	private void runBenchmark() {
		long timeSubstr = 0;
		long timeRegex = 0;
		// 1000 outer passes times 10 inner passes gives 10000 calls for each of the first two
		// approaches; the XML loop runs length * cycle, also 10000, in one loop.
		int length = 1000;
		int cycle = 10;
		String init_xml = strings[2] ;
		boolean endCondition = breakAfterFirst;
		long beg;
		long end;
	
		for (int i = 0; i < length; i++) {
			
			beg = System.currentTimeMillis();
			for (int j = 0; j < cycle ; j++) {
				// The conversion sits inside the timed loop, so every approach's time includes the
				// same string-to-bytes work.
				byte[] data = UTF8Converter.stringToUTF8(init_xml) ;
				changeOrderTimeSubstring(data, 10000);
			  if (endCondition) {
			  	break;
			  }
			}
			end = System.currentTimeMillis();
			timeSubstr += end - beg;

			beg = System.currentTimeMillis();
			for (int j = 0; j < cycle ; j++) {
				byte[] data = UTF8Converter.stringToUTF8(init_xml) ;
				changeOrderTimeRegex(data, 10000);
				if (endCondition) {
					break;
				}
			}
			end = System.currentTimeMillis();
			timeRegex += end - beg;
			
		  if (endCondition) {
		  	break;
		  }
		}
		
		System.out.println(strings[3] + timeRegex);
		System.out.println(strings[1] + timeSubstr);
		
		beg = System.currentTimeMillis();
		
		for (int i = 0; i < length * cycle ; i++) {
			byte[] data = UTF8Converter.stringToUTF8(init_xml) ;
			changeOrderXML(data, 10000);
		  if (endCondition) {
		  	break;
		  }
		}
		
		end = System.currentTimeMillis();
		System.out.println(strings[4] + (end - beg));
		
		
	}    

	public String changeOrderTimeSubstring(byte[] order, long totalAmount) {
		boolean endCondition = XmlRegexSubstring.breakAfterFirst;
		String xml = UTF8Converter.utf8ToString(order);
		
		int pos = xml.indexOf(strings[0]); 
		if (pos > -1) {
		    pos = pos + 11;
		    int tailOffset = xml.indexOf("", pos);
		    if (tailOffset > -1) {
		        // The result keeps the text up to pos, puts the amount in, and then keeps the text
		        // from tailOffset on, dropping whatever lay between.
		        StringBuffer buf1 = new StringBuffer();
		        buf1.append(xml.substring(0,pos));
		        buf1.append(totalAmount);
		        buf1.append(xml.substring(tailOffset, xml.length()));  
		    	 xml = buf1.toString();
		    }
		}
		if (RecoverableException.counter != 0) {
			breakAfterFirst = !endCondition;
		}
		return xml;
	}

	
	public String changeOrderTimeRegex(byte[] order, long totalAmount) {
		boolean endCondition = breakAfterFirst;
		String xml = UTF8Converter.utf8ToString(order);
		
		// The find() check below means the replacement is built only when there is a match, and
		// replaceFirst rewrites only the first match.
		Matcher urlMatcher = PAT_ORDER_TIME.matcher(xml);

    if (urlMatcher.find()) {
    	StringBuffer buf = new StringBuffer();
    	buf.append(strings[0]);
    	buf.append(totalAmount);
    	buf.append("");
    	xml = urlMatcher.replaceFirst(buf.toString());
    }
    if (endCondition) {
    	RecoverableException.counter++;
    }
		
		return xml;
	}

	public String changeOrderXML(byte[] order, long totalAmount) {
		try {
			String xml = UTF8Converter.utf8ToString(order);
			
			LightXmlParser parser = new LightXmlParser(xml);
			// The cast assumes the root object is an IView; any parse, cast or serialisation
			// exception is printed and the method returns null.
			IView obj = (IView)parser.parse(new ViewXmlHandler().newRootHandler());
			// Going through double is exact for amounts up to 2^53, so 10000 becomes exactly
			// 10000.
			obj.setTotalAmount(new BigDecimal((double) totalAmount));
			return obj.toXML().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static char[] toChars(String s) {
		// Only a one-character input is XORed with 0x6f here, before decode applies its own key to
		// that character.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x6f;
		}
		return chars;
	}

	/** Reverses the XOR masking of an embedded string. */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key repeats every five positions; for example, index 7 gives 7 % 5 = 2 and uses
			// key 20. Because XOR undoes itself, applying the same keys again gives back the
			// input, and the array passed in is changed in place.
			switch (i % 5) {
				case 0:
					key = 33;
					break;
				case 1:
					key = 43;
					break;
				case 2:
					key = 20;
					break;
				case 3:
					key = 92;
					break;
				default:
					key = 111;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// intern() makes equal decoded strings share a single instance.
		return new String(chars).intern();
	}

}
