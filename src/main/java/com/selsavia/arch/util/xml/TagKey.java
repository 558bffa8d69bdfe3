/*
 * Parses a name=value token inside angle brackets, writes it as a tag into XMLString or XMLElement
 * output, and checks a DOM element for one matching tag.
 */
package com.selsavia.arch.util.xml;

import com.selsavia.arch.exception.recoverable.XMLException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TagKey
        extends XmlKey {

  public TagKey(String tagKey) {
    // Keeps the text between the first "<" and the first ">", so "<color=red>" gives name "color"
    // and value "red"; a missing ">" or "=" makes substring throw.
    tagKey = tagKey.substring(tagKey.indexOf("<") + (2 - 1),
                              tagKey.indexOf(">"));
    setName(tagKey.substring(0, tagKey.indexOf("=")));
    setValue(tagKey.substring(tagKey.indexOf("=") +
                              (2 - 1)));
  }

  public void addKey(XMLString xml) {
    xml.addTagDontClose(getName());
    xml.appendStringValue(getValue());
    xml.closeTag();
  }

  public void addKey(XMLElement xml) {
    if (!getName().equals("")) {
      xml.createChild(getName(), getValue());
    }
  }

  public boolean validate(Element element) throws XMLException {
    boolean valid = false;
    NodeList tags = element.getElementsByTagName(getName());
    if (tags.getLength() == 1) {
      Node text = ( (Element) tags.item(0)).getFirstChild();
      // A tag with no child node matches only an empty value.
      valid = (text == null ? "" : text.getNodeValue()).equals(getValue());
    }
    return valid;
  }
}
