package com.selsavia.arch.util.xml;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class TagKeyTest {

    /** An empty key tag holds empty text: it matches a key with an empty value and no other. */
    @Test
    public void emptyKeyTagValidatesAsEmptyText() throws Exception {
        Element pos = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                new ByteArrayInputStream("<pos><id/></pos>".getBytes("UTF-8"))).getDocumentElement();

        assertTrue(new TagKey("<id=>").validate(pos));
        assertFalse(new TagKey("<id=7>").validate(pos));
    }
}
