/*
 * Builds indented XML text in a StringBuffer through a sequence of calls. Elements are opened with
 * addTag or addTagDontClose, then filled with escaped values, raw XML, CDATA or attributes, and
 * closed with closeTag or closeValueTag. Open element names live on a stack whose size matches
 * level, the indentation depth. Flags carry state between calls: whether a start tag still lacks
 * its ">", whether the current element already holds content, and whether an attribute-only
 * element awaits its "/>". Each add method first calls checkUnclosedTag to finish whatever the
 * previous call left pending.
 */
package com.selsavia.arch.util.xml;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Stack;
import java.util.regex.Pattern;

public class XMLString
{
  /**
   * Paired by index with REPLACEMENTS; "&" comes first so the ampersands introduced by the later
   * entities are not escaped a second time.
   */
  private static final Pattern[] REPLACEMENT_PATTERNS = 
   { Pattern.compile("&"), Pattern.compile("<"), Pattern.compile(">"), Pattern.compile("\"") };

  private static final String[] REPLACEMENTS = { "&#38;","&#60;","&#62;","&#34;" };

  /**
   * Paired by index with BACK_REPLACEMENTS and applied in reverse order by replaceBackInvalidChar.
   */
  private static final Pattern[] BACK_REPLACEMENT_PATTERNS = 
   { Pattern.compile("&#38;"), Pattern.compile("&#60;"), Pattern.compile("&#62;"), Pattern.compile("&#34;") };

  private static final String[] BACK_REPLACEMENTS = { "&","<",">","\""};
  
  private static final String NEW_LINE = "\n";
  private static final String SPACE = " ";
  /**
   * Receives all output; when passed in through the StringBuffer constructor, writes go straight
   * into the caller's buffer after its existing contents.
   */
  private final StringBuffer buffer;
  /**
   * Incremented and decremented together with every push and pop of tagStack, so it always equals
   * the stack size.
   */
  private int level = 0;

  /**
   * addIdent appends level tabs from this array, so nesting deeper than 100 levels makes the
   * append throw IndexOutOfBoundsException.
   */
  private static final char[] TABS = new char[100];
  static
  {
    Arrays.fill(TABS, '\t');
  }

  public static final String TAG_DOCUMENT = "document";

  private final Stack tagStack = new Stack();

  /**
   * Closes every still-open element first, which changes the buffer itself; a second call finds
   * level 0 and adds nothing more.
   */
  public String toString()
  {
    while(closeTag());
    return buffer.toString();
  }

  public XMLString(StringBuffer buffer)
  {
    this.buffer = buffer;
  }

  public XMLString(int initialCapacity)
  {
    this("UTF-8", false, initialCapacity);
  }

  public XMLString(boolean withHeader)
  {
    this("UTF-8", withHeader);
  }

  public XMLString(String encoding, boolean withHeader)
  {
    this(encoding, withHeader, 128);
  }

  public XMLString(String encoding, boolean withHeader, int initialCapacity)
  {
    buffer = new StringBuffer(initialCapacity);
    if (withHeader)
    {    
      // The encoding string is only written into the declaration; it does not change how the
      // buffer stores characters.
      buffer.append(
        new StringBuffer().append("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>").append(NEW_LINE).toString());
    }
  }

  private void addIdent()
  {
    buffer.append(TABS, 0, level);
  }

  /**
   * hasUnclosedTag marks an addTagAttribute start tag to be ended with "/>"; hasOpenTag marks an
   * addTagDontClose start tag still lacking ">"; hasInnerTag tells whether the current element has
   * content; supressSpacer drops the indentation before the end tag after appendStringValue.
   */
  private boolean hasUnclosedTag = false;
  private boolean hasOpenTag = false;
  private boolean hasInnerTag = false;
  private boolean supressSpacer = false;
  
  /**
   * A start tag from addTagDontClose gets its ">" only when hasInnerTag is true; otherwise the
   * flag is cleared with nothing written, so closeTag can emit "/>" or closeValueTag can emit
   * ">value</tag>".
   */
  private void checkUnclosedTag()
  {
	if(hasOpenTag){
	  if(hasInnerTag){
	    if(supressSpacer)
	      buffer.append(">");
	    else
	      buffer.append(">").append(NEW_LINE);
	  }
      hasOpenTag = false;
	}
	
    if (!hasUnclosedTag)
    {
      return;
    }
    
    addIdent();
    buffer.append("/>").append(NEW_LINE);
    hasUnclosedTag = false;
  }
  
  /**
   * hasInnerTag is set before checkUnclosedTag so a parent's pending start tag gets its ">", then
   * reset because the new element has no content yet; attributes may follow before the next call.
   */
  public void addTagDontClose(String tag)
  {
	hasInnerTag = true;
    checkUnclosedTag();
    hasInnerTag = false;
    addIdent();
    buffer.append("<").append(tag);
    ++level;
    tagStack.push(tag);
    hasOpenTag = true;
  }

  /**
   * hasInnerTag stays true, so closeValueTag refuses to close this element and closeTag writes an
   * indented end tag.
   */
  public void addTag(String tag)
  {
    hasInnerTag = true;
    checkUnclosedTag();
    addIdent();
    buffer.append("<").append(tag).append(">").append(NEW_LINE);
    ++level;
    tagStack.push(tag);
  }

  /**
   * xml is appended unescaped, unlike addTag(String, String).
   */
  public void addTagContent(String tag, String xml)
  {
	hasInnerTag = true;
    checkUnclosedTag();
    addIdent();
    buffer.append("<").append(tag).append(">");
    if (xml == null)
    {
      xml = "";
    }

    buffer.append(xml);
    buffer.append("</").append(tag).append(">").append(NEW_LINE);
  }

  public void addXML(String xml){
	hasInnerTag = true;
	checkUnclosedTag();
	if(xml == null){
		xml = "";
	}		
	
	buffer.append(xml);
  }
  
  public void addXML(StringBuffer xml){
	hasInnerTag = true;
	checkUnclosedTag();
	if(xml == null){
		xml = new StringBuffer();
	}		
	
	buffer.append(xml);
  }
  
  /**
   * Reads in 4096-character chunks until read returns -1; the reader is not closed here, and a
   * null reader appends nothing.
   */
  public void addXML(Reader stream) throws IOException{
	hasInnerTag = true;
	checkUnclosedTag();
	if(stream != null){
		char[] cbuff = new char[4096];
		int read = 0;
		while((read = stream.read(cbuff)) != -1)
		{
			buffer.append(cbuff,0,read);	    	  		  	   
		}
	}		
  }
  
  /**
   * Example: addTag("n", "a<b") writes "<n>a&#60;b</n>" and a newline at the current indentation;
   * null writes an empty element.
   */
  public void addTag(String tag, String value)
  {
    hasInnerTag = true;
    checkUnclosedTag();
    addIdent();
    buffer.append("<").append(tag).append(">");
    if (value == null)
    {
      value = "";
    }

    buffer.append(replaceInvalidChar(value));
    buffer.append("</").append(tag).append(">").append(NEW_LINE);
  }

  public void addCdataTag(String tag, String value)
  {
    hasInnerTag = true;
    checkUnclosedTag();
    addIdent();
    buffer.append("<").append(tag).append(">");
    if (value == null)
    {
      value = "";
    }

    // value is not escaped inside the CDATA section.
    buffer.append("<![CDATA[").append(value).append("]]></").append(tag).append(">").append(NEW_LINE);

  }

  public void addTag(String tag, String value, boolean cdata)
  {
    // With cdata set, a null value writes no element at all, whereas the other path writes an
    // empty one.
    if (cdata)
    {
        if (value == null)
        {
           return;
        }
        addCdataTag(tag, value);
    } else {
      addTag(tag, value);
    }
  }

  /**
   * Example: "a<b & c" becomes "a&#60;b &#38; c". Null is returned unchanged.
   */
  public static String replaceInvalidChar(String value){
    if(value == null)
        return value;
    
    // Order matters: escaping "<" first would turn "a<b" into "a&#60;b", and the "&" pass would
    // then produce "a&#38;#60;b".
    for(int i = 0; i < REPLACEMENTS.length ; i++){
        value = REPLACEMENT_PATTERNS[i].matcher(value).replaceAll(REPLACEMENTS[i]);
    }

    return value;
  }
  
  public static String replaceBackInvalidChar(String value){
    if(value == null)
        return value;
    
    // Reverse order restores "&" last, so "&#38;#60;" becomes "&#60;" rather than "<", undoing
    // exactly one round of replaceInvalidChar.
    for(int i = BACK_REPLACEMENTS.length - 1; i >= 0 ; i--){
        value = BACK_REPLACEMENT_PATTERNS[i].matcher(value).replaceAll(BACK_REPLACEMENTS[i]);
    }

    return value;
  }
  
  public void addTag(String tag, int value){
    addTag(tag, new StringBuffer().append(value).append("").toString());
  }

  public void addTag(String tag, long value)
  {
    addTag(tag, new StringBuffer().append(value).append("").toString());
  }
  
  public void addTag(String tag, BigDecimal value){
    if(value == null){
    	return;
    }
    addTag(tag, value.toString());
  }

  /**
   * Text is appended unescaped. Example: addTagDontClose("a"), appendStringValue("x"), closeTag()
   * yields "<a>x</a>" and a newline, with no tabs before the end tag.
   */
  public void appendStringValue(String value)
  {
	hasInnerTag = true;
	supressSpacer = true;
    checkUnclosedTag();
    buffer.append(value);
  }

  /**
   * Succeeds only right after addTagDontClose and its attributes, since any content sets
   * hasInnerTag and makes this return false. Example: addTagDontClose("n") then closeValueTag(5)
   * writes "<n>5</n>"; value is not escaped.
   */
  public boolean closeValueTag(String value){
	checkUnclosedTag();

	if(level == 0 || hasInnerTag)
	{
	  return false;
	}

	--level;
	String tag = (String) tagStack.pop();

	buffer.append(">").append(value).append("</").append(tag).append(">").append(NEW_LINE);
	hasInnerTag = true;
	
	return true;    	  	
  }
  
  public boolean closeValueTag(int value)
  {
    return closeValueTag(Integer.toString(value));
  }

  public boolean closeValueTag(long value)
  {
    return closeValueTag(Long.toString(value));
  }
  
  public boolean closeValueTag(BigDecimal value){
    if(value != null){
    	return closeValueTag(value.toString());
    }
    
    // A null value closes the element empty instead, giving "<n/>" when nothing else was added.
    return closeTag();
  }  
  
  public boolean closeTag()
  {
    checkUnclosedTag();

    if (level == 0)
    {
      return false;
    }

    --level;
    String tag = (String) tagStack.pop();
    
    // hasInnerTag false means the start tag never got its ">", so the element is finished as
    // self-closing.
    if(hasInnerTag){
	  if(supressSpacer){
	    buffer.append("</").append(tag).append(">").append(NEW_LINE);
	    supressSpacer = false;
	  }else{
        addIdent();
        buffer.append("</").append(tag).append(">").append(NEW_LINE);
      }		
	} else {
	  buffer.append("/>").append(NEW_LINE);
	}
	// Marks the parent as having content, so its own close writes a full end tag.
	hasInnerTag = true;
    return true;
  }

  /**
   * Pushes no tag and leaves level unchanged; the next call that runs checkUnclosedTag writes
   * indentation and "/>", so attributes must be added before that.
   */
  public void addTagAttribute(String tag)
  {
    hasInnerTag = true;
    checkUnclosedTag();
    hasInnerTag = false;
    addIdent();
    buffer.append("<").append(tag).append(" ");
    hasUnclosedTag = true;
  }  

  /**
   * Only meaningful while a start tag is pending; a null value adds nothing.
   */
  public void addAttribute(String name, String value){
      if(value == null)
          return;
      
      // replaceAll changes every occurrence; e.g. "xmlns_xsi" becomes "xmlns:xsi" and
      // "xsi_schemaLocation" becomes "xsi:schemaLocation".
      if(name.indexOf("xmlns_") != -1){
    	  name = name.replaceAll("xmlns_", "xmlns:");
      }

      if(name.indexOf("xsi_") != -1){
    	  name = name.replaceAll("xsi_", "xsi:");
      }
      
	  buffer.append(" ").append(name).append("=").append("\"").append(replaceInvalidChar(value)).append("\"");
  }
  
  public void addAttribute(String name, int value){
      addAttribute(name, Integer.toString(value));
  }
  
  public void addAttribute(String name, boolean value){
      addAttribute(name, Boolean.toString(value));
  }  
  
  public void addAttribute(String name, long value){
      addAttribute(name, Long.toString(value));
  }
  
  public void addAttribute(String name, BigDecimal value){
      if(value != null){
          addAttribute(name, value.toString());
      }
  }      
  
  public void addNonZeroAttribute(String name, int value){
      if (value != 0){
           addAttribute(name, value);
      }
  }  
  
  public void addNonZeroAttribute(String name, long value){
      if (value != 0){
           addAttribute(name, value);
      }
  }
  
  public void addNonZeroAttribute(String name, BigDecimal value){
      // Compared as a double, so 0.00 counts as zero and is skipped.
      if (value != null && value.doubleValue() != 0){
           addAttribute(name, value);
      }
  }  
  
  public void addNonZeroAttribute(String name, String value){
      if (value != null && value.length() > 0){
           addAttribute(name, value);
      }
  }  
  
  /**
   * false writes nothing, so only "true" ever appears.
   */
  public void addNonZeroAttribute(String name, boolean value){
      if (value){
           addAttribute(name, "true");
      }
  }  
  
  /**
   * When both markers occur, returns everything after the first "?>"; e.g. "<?xml
   * version=\"1.0\"?>\n<a/>" gives "\n<a/>". Otherwise the input comes back unchanged.
   */
  public static String removePrologTag(String xml){
	  int start = xml.indexOf("<?");
	  int end = xml.indexOf("?>");
	  
	  if(start > -1 && end > -1){
	    return xml.substring(end+2);  
	  }
	  
	  return xml;
  }
}
