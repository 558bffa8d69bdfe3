package com.selsavia.arch.util.xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class XMLElementTest {

    /** Wrapping a child whose text is a CDATA section reads its text and leaves the document as it was. */
    @Test
    public void wrappingCdataChildKeepsItsContentOnce() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                new ByteArrayInputStream("<order><note><![CDATA[no onions]]></note></order>".getBytes("UTF-8")));
        XMLElement order = new XMLElement();
        order.setNode(doc.getDocumentElement());

        XMLElement note = order.getChild("note");

        assertEquals("no onions", note.getValue());
        assertEquals("no onions", note.getNode().getTextContent());
        assertEquals(1, note.getNode().getChildNodes().getLength());
    }
}
