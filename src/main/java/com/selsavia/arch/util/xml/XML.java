package com.selsavia.arch.util.xml;

import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.utf.UTF8Converter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class XML {
    private static final Log LOG = LogFactory.getLog(XML.class);

    private Element root;

    private Document document;

    private String fileName;
    /**
     * Creates an empty DOM-document
     */
    public XML() {
        final DocumentBuilderFactory b = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        try {
            builder = b.newDocumentBuilder();
        } catch (final ParserConfigurationException e) {
            LOG.error(messages[18], e);
        }
        if (builder != null) {
            this.document = builder.newDocument();
        }
    }

    /**
     * Creates an DOM-document from an existing xml-file
     * 
     * @param fileName A valid path to an xml file
     * @throws XMLException If fails
     */
    public XML(final String fileName) throws XMLException {
        this.open(fileName);
    }

    /**
     * Creates an DOM-document from a xml content
     * 
     * @param xmlContent The xml content
     * @throws XMLException If fails
     */
    public XML(final StringBuffer xmlContent) throws XMLException {
        try {
            final XMLInputStream xis = new XMLInputStream(xmlContent.toString());
            this.open(xis);
            xis.close();
        } catch (final IOException e) {
            throw new XMLException(messages[7], e);
        }
    }

    /**
     * Init DOM, pass xml-document
     * 
     * @param fileName A valid path to an xml file
     * @throws XMLException if fails
     */
    public void open(final String fileName) throws XMLException {
        this.fileName = fileName;

        final DocumentBuilderFactory b = DocumentBuilderFactory.newInstance();

        // Skip comment nodes while parsing
        b.setIgnoringComments(true);
        disableExternalEntities(b);

        try {
            final DocumentBuilder builder = b.newDocumentBuilder();
            this.document = this.parseFile(fileName, builder);

            if (this.document != null) {
                this.root = this.document.getDocumentElement();
            } else {
                this.root = null;
            }

        } catch (final FileNotFoundException e) {
            throw new XMLException(messages[6], e, new Object[] { fileName });
        } catch (final IOException e) {
            throw new XMLException(messages[7], e);
        } catch (final SAXException e) {
            throw new XMLException(messages[4], e, new Object[] { fileName });
        } catch (final ParserConfigurationException e) {
            throw new XMLException(messages[5], e);
        }
    }

    /**
     * Init DOM, pass xml-document from a stream
     * 
     * @param xis The stream to parse
     * @throws XMLException if fails
     */
    public void open(final XMLInputStream xis) throws XMLException {
        final DocumentBuilderFactory b = DocumentBuilderFactory.newInstance();

        // Skip comment nodes while parsing
        b.setIgnoringComments(true);
        disableExternalEntities(b);

        DocumentBuilder builder;
        try {
            builder = b.newDocumentBuilder();
        } catch (final ParserConfigurationException e) {
            throw new XMLException(messages[5], e);
        }

        try {
            this.document = builder.parse(xis);
        } catch (final SAXException e) {
            throw new XMLException(messages[4], e, new Object[] { "" });
        } catch (final IOException e) {
            throw new XMLException(messages[7], e);
        }

        if (this.document != null) {
            this.root = this.document.getDocumentElement();
        } else {
            this.root = null;
        }
    }

    /**
     * Turns off the loading of external entities and DTDs where the parser supports it
     * 
     * @param factory The factory to configure
     */
    private static void disableExternalEntities(final DocumentBuilderFactory factory) {
        final String[] features = { "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd" };
        for (int i = 0; i < features.length; i++) {
            try {
                factory.setFeature(features[i], false);
            } catch (final ParserConfigurationException e) {
                // feature not supported by this parser
            }
        }
    }

    private Document parseFile(final String fileName, final DocumentBuilder builder) throws IOException, SAXException {
        final File xmlFile = new File(fileName);
        final boolean gzip = FileHelper.isGzip(xmlFile);
        final FileInputStream fis = new FileInputStream(xmlFile);

        if (gzip) {
            final GZIPInputStream gis = new GZIPInputStream(fis);

            this.document = builder.parse(gis);
            if (flag != 0) {
                this.document = builder.parse(fis);
            }
        } else {
            this.document = builder.parse(fis);
        }
        return this.document;
    }

    /**
     * Create an element from a XMLElement-object
     * 
     * @param element 
     */
    public void createElement(final XMLElement element) {

        // If there is no document
        if (this.root == null) {
            this.document.appendChild(element.getNode());
            this.root = this.document.getDocumentElement();
        } else {
            this.root.appendChild(element.getNode());
        }
    }

    /**
     * Creates an tag with a value directly under the root element
     * 
     * @param tag The tags name
     * @param value The tags value
     * @return The created element's wrapper
     */
    public XMLElement createElement(final String tag, final String value) {
        // Create text-element
        final Text text = this.document.createTextNode(value);

        // Create new element
        final Node element = this.document.createElement(tag);

        // Append text to the new element
        element.appendChild(text);

        final XMLElement retElement = this.toXMLElement(element);

        // If there is no document
        if (this.root == null) {
            // Create an root
            this.document.appendChild(element);
            this.root = this.document.getDocumentElement();
        } else {
            this.root.appendChild(element);
        }

        return retElement;
    }

    /**
     * Creates an tag directly under the root element
     * 
     * @param tag The tags name
     * @return The created element's wrapper
     */
    public XMLElement createElement(final String tag) {
        // Create new element
        final Element element = this.document.createElement(tag);

        final XMLElement retElement = this.toXMLElement(element);

        // If there is no document
        if (this.root == null) {
            // Create an root
            this.document.appendChild(element);
            this.root = this.document.getDocumentElement();
        } else {
            this.root.appendChild(element);
        }

        return retElement;
    }

    /**
     * Returns all elements with this tag and value
     * 
     * @param tag The xml tag (String)
     * @param val The value (String)
     * 
     * @return The result as a vector of XMLElement's
     */
    public Vector find(final String tag, final String val) {
        final Vector<XMLElement> res = new Vector<XMLElement>();

        // Get an array with all elements
        final NodeList events = this.document.getElementsByTagName(tag);
        final int count = events.getLength();

        // Loop through them and find those with the correct value
        for (int i = 0; i < count; i++) {
            // Get a node
            final Node node = events.item(i);

            final Node child = node.getFirstChild();
            if (child != null && child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().equals(val)) {
                res.addElement(this.toXMLElement(node));
            }
        }

        return res;
    }

    /**
     * Returns the last element with this tag and value
     * 
     * @param tag The xml tag (String)
     * @param val The value (String)
     * 
     * @return The result as an XMLElement
     */

    public XMLElement findLast(final String tag, final String val) {

        // Get an array with all elements
        final NodeList elements = this.document.getElementsByTagName(tag);
        final int count = elements.getLength();

        // Loop through them and find the one with the correct value
        boolean found = false;
        for (int i = count - 1; i >= 0 && !found; i--) {
            // Get a node
            final Node node = elements.item(i);

            // Check all childs for the requested str
            final NodeList nodes = node.getChildNodes();
            final int nodeCount = nodes.getLength();
            for (int k = 0; k < nodeCount; k++) {
                final Node nodeName = nodes.item(k);

                if (nodeName != null && nodeName.getNodeType() == Node.TEXT_NODE) {

                    final String nodeValue = nodeName.getNodeValue();

                    if (nodeValue.equals(val)) {
                        return this.toXMLElement(node);
                    }
                }
                if (flag != 0) {
                    break;
                }
            }
            if (flag != 0) {
                break;
            }
        }
        return null;

    }

    /**
     * Returns the first element with this tag and value
     * 
     * @param tag The xml tag (String)
     * @param val The value (String)
     * 
     * @return The result as an XMLElement
     */
    public final XMLElement findFirst(final String tag, final String val) {

        // Get an array with all elements
        final NodeList elements = this.document.getElementsByTagName(tag);
        int first = 0;

        // Loop through them and find the one with the correct value
        boolean found = false;
        for (int i = first, count = elements.getLength(); i < count && !found; i++) {
            // Get a node
            final Node node = elements.item(i);

            // Check all childs for the requested str
            final NodeList nodes = node.getChildNodes();
            for (int k = 0, nodeCount = nodes.getLength(); k < nodeCount && !found; k++) {
                final Node nodeName = nodes.item(k);

                if (nodeName != null && nodeName.getNodeType() == Node.TEXT_NODE) {

                    final String nodeValue = nodeName.getNodeValue();

                    if (nodeValue.equals(val)) {
                        return this.toXMLElement(node);

                    }
                    if (flag != 0) {
                        break;
                    }

                }
                if (flag != 0) {
                    break;
                }
            }
            if (flag != 0) {
                break;
            }
        }

        return null;
    }

    /**
     * Returns all elements with this tag
     * 
     * @param tag The xml tag (String)
     * 
     * @return The result as a vector of XMLElement's
     */
    public final Vector find(final String tag) {
        final Vector<XMLElement> res = new Vector<XMLElement>();

        // Get an array with all elements
        final NodeList events = this.document.getElementsByTagName(tag);

        final int count = events.getLength();

        // Loop through them and wrap each one
        for (int i = 0; i < count; i++) {
            // Get a node
            final Node node = events.item(i);

            res.addElement(this.toXMLElement(node));
        }

        return res;
    }

    /**
     * Sort the vector with the submitted attribute
     * 
     * @param vector Vector of elements to sort
     * @param attributeName Attribute to sort
     * @return Sorted vector
     */
    public final Vector sort(final Vector vector, final String attributeName) {
        Collections.sort(vector, new Comparator() {
            @Override
            public int compare(final Object a, final Object b) {
                final XMLElement element1 = (XMLElement) a;
                final XMLElement element2 = (XMLElement) b;
                final String val1 = element1.getAttribute(attributeName);
                final String val2 = element2.getAttribute(attributeName);
                return val1.compareTo(val2);
            }
        });
        return vector;
    }

    /**
     * Gets the last element with the specified name
     * 
     * @param tag The xml tag (String)
     * @return The result as an XMLElement
     */
    public final XMLElement findLast(final String tag) {
        XMLElement xmlElement = null;

        // Get an array with all elements
        final NodeList elements = this.document.getElementsByTagName(tag);

        try {
            xmlElement = this.toXMLElement(elements.item(elements.getLength() - 1));
        } catch (final Exception ex) {
            // no such element
        }
        return xmlElement;
    }

    /**
     * Gets the first element with the specified name
     * 
     * @param tag The xml tag (String)
     * @return The result as an XMLElement
     */
    public final XMLElement findFirst(final String tag) {
        XMLElement ret = null;

        // Get an array with all elements
        final NodeList elements = this.document.getElementsByTagName(tag);

        try {
            ret = this.toXMLElement(elements.item(0));
        } catch (final Exception ex) {
            // no such element
        }
        return ret;
    }

    /**
     * Finds an XMLELement by matching the tag and atribute with a name
     * 
     * @param tag The xml tag (String)
     * @param attribute The tag's attribute name
     * @param value The value
     * @return The matching element
     */
    public final XMLElement find(final String tag, final String attribute, final String value) {
        // Get an array with all elements
        final NodeList elements = this.document.getElementsByTagName(tag);
        final int count = elements.getLength();

        XMLElement ret = null;

        // Loop through them and find the one with the correct value
        for (int i = 0; i < count; i++) {
            final Element na = (Element) elements.item(i);
            final String atr = na.getAttribute(attribute);

            if (atr.equals(value)) {
                ret = this.toXMLElement(na);
                break;
            }
        }

        return ret;
    }

    public final Vector findByAttribute(final String tag, final String attribute, final String value) {
        // Get an array with all elements
        final NodeList elements = this.document.getElementsByTagName(tag);
        final int count = elements.getLength();

        final Vector vector = new Vector();

        // Loop through them and collect those with the correct value
        for (int i = 0; i < count;) {
            final Element na = (Element) elements.item(i);
            final String atr = na.getAttribute(attribute);

            if (atr.equals(value)) {
                vector.add(na);
            }
            i++;
            if (flag != 0) {
                break;
            }
        }

        return vector;
    }

    /**
     * Creates a XMLElement wraper with a new element
     * 
     * @param tagName A name of the tag
     * @return The XMLElement wrapper
     */
    public final XMLElement createXMLElement(final String tagName) {
        final Element e = this.document.createElement(tagName);

        final XMLElement xmle = new XMLElement();
        xmle.setNode(e);

        return xmle;
    }

    /**
     * Updates the value in an existing xmlFile
     * 
     * @param keyPath Tag to update
     * @param value New value
     * @throws XMLException if fails
     */
    public final void updateValue(final String keyPath, final String value) throws XMLException {
        final XMLElement xmlElement = this.findFromPath(keyPath);
        xmlElement.setValue(value);

        this.writeFile();
    }

    /**
     * Updates the value in an existing xmlFile
     * 
     * @param keyPath Tag to update
     * @param attribute The attribute
     * @param value New value
     * @throws XMLException if fails
     */
    public final void updateAttribute(final String keyPath, final String attribute, final String value) throws XMLException {
        final XMLElement xmlElement = this.findFromPath(keyPath);
        xmlElement.setAttribute(attribute, value);

        this.writeFile();
    }

    /**
     * Finds an XMLElement from a specified path
     * 
     * @param path The path of the XMLElement
     * @return The XMLElement
     * @throws XMLException if fails
     */
    public XMLElement findFromPath(final String path) throws XMLException {
        final SearchTree st = new SearchTree(path);
        final Element root = this.root;

        // find the node, not create the path if it doesn't exist
        final Element element = this.findInTree(root, st, false);

        return this.toXMLElement(element);
    }

    /**
     * Recursivly finds an XMLElement from a tree search
     * 
     * @param searchRoot The rootElement
     * @param tree The search tree
     * @param create Create on failure
     * @return The XMLElement
     * @throws XMLException If doesn't exist
     */
    private Element findInTree(final Element searchRoot, final SearchTree tree, final boolean create) throws XMLException {
        // Search in your children for the next level
        final NodeList children = searchRoot.getElementsByTagName(tree.getTag());

        Element cur = null;
        boolean create_ex = create;
        final int childCount = children.getLength();
        if (!searchRoot.getAttribute(messages[13]).equals("")) {
            // the attribute is set on the searchRoot: missing elements are created from here on
            create_ex = true;
            this.addKeyIfMissing(searchRoot, tree, children);

            // no children, so just create path from here
            if (childCount == 0) {
                final XMLElement ret = this.createPath(searchRoot, tree);

                return (Element) ret.getNode();
            }
        } else if (childCount == 0) {
            if (create) {
                final XMLElement ret = this.createPath(searchRoot, tree);

                return (Element) ret.getNode();
            } else {
                throw new XMLException(messages[11], new String[] { tree.getTag() });
            }
        }

        for (int i = 0; i < childCount; i++) {
            final Element child = (Element) children.item(i);

            final String keyVal = child.getAttribute(messages[13]);
            if (keyVal.equals(tree.getKeyValue()) || tree.validate(child)) {
                if (child.getNodeName().equals(tree.getTargetTag())) {
                    // check to make sure key is unique
                    this.checkKeyUnique(tree, children);

                    cur = child;
                } else {
                    tree.increaseLevel();
                    cur = this.findInTree(child, tree, create_ex);
                }

                break;
            }
        }

        // if no node was found, create the missing path or fail
        if (cur == null) {
            if (create_ex) {
                final XMLElement ret = this.createPath(searchRoot, tree);

                return (Element) ret.getNode();
            } else {
                throw new XMLException(messages[11],
                        new String[] { tree.getTargetTag() + messages[12] + tree.getPath() });
            }
        }

        return cur;
    }

    /**
     * Checks to see if this element has the key (in the search tree) or add the key. Children must be children of searchRoot
     * 
     * @param searchRoot Root using children
     * @param tree The search tree
     * @param children The children of searchRoot
     */
    private void addKeyIfMissing(final Element searchRoot, final SearchTree tree, final NodeList children) {
        // if there aren't any, we needn't do anything
        final int childCount = children.getLength();
        if (childCount == 0) {
            return;
        }

        // see if one of the child nodes already has this key, if so, there is nothing to do
        boolean needAddKey = true;
        for (int i = 0; i < childCount; i++) {
            final Element child = (Element) children.item(i);

            if (child.getAttribute(tree.getKeyName()).equals(tree.getKeyValue())) {
                // found the key, so we are done
                needAddKey = false;
                break;
            }
            if (flag != 0) {
                break;
            }
        }

        // add a new child carrying the key
        if (needAddKey) {
            final XMLElement searchRootWrap = this.toXMLElement(searchRoot);
            final XMLElement newElement = searchRootWrap.createChild(tree.getTag());
            tree.addKey(newElement);
        }
    }

    /**
     * Checks to see if this key is unique (in the search tree)
     * 
     * @param tree Tree to search
     * @param children Child of searchRoot
     * @throws XMLException If not unique
     */
    private void checkKeyUnique(final SearchTree tree, final NodeList children) throws XMLException {
        final int childCount = children.getLength();

        // without a key name the tag must be unique
        if (tree.getKeyName().equals("") && childCount > 1) {
            throw new XMLException(messages[3], new String[] { tree.getPath() });
        }

        final String keyWithVal = tree.getKeyName() + tree.getKeyValue();

        // check to make sure that there is only one node with the key of value
        int count = 0;
        for (int i = 0; i < childCount; i++) {
            final Element child = (Element) children.item(i);
            if (child.getAttribute(tree.getKeyName()).equals(tree.getKeyValue())) {
                count++;
            }

            if (count == 2) {
                throw new XMLException(messages[2], new String[] {
                        keyWithVal, tree.getPath() });
            }
            if (flag != 0) {
                break;
            }
        }
    }

    private String normalizeWhitespace(final String xml) {
        final char[] chdata = xml.toCharArray();
        boolean canOverwrite = false;
        for (int i = 0; i < chdata.length; i++) {
            final char c = chdata[i];
            if (c == '\r' || c == '\n') {
                canOverwrite = true;
            } else if (c == '<') {
                canOverwrite = false;
            } else if (canOverwrite && c == ' ') {
                chdata[i] = '\t';
            }
            if (flag != 0) {
                break;
            }
        }
        return new String(chdata);
    }

    /**
     * Writes the xml structure to file
     * 
     * @throws XMLException If filename is missing or fails
     */
    private void writeFile() throws XMLException {
        String xml = this.serialize();

        // make the whitespace a bit nicer looking
        xml = this.normalizeWhitespace(xml);

        this.writeToFile(xml);
    }

    /**
     * Serializes the XML current state
     * 
     * @throws XMLException If fails
     */
    private String serialize() throws XMLException {
        final StringWriter sw = new StringWriter();
        try {
            final TransformerFactory tf = TransformerFactory.newInstance();

            final Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(messages[14], messages[15]);
            transformer.setOutputProperty(messages[16], "");

            final DOMSource dom = new DOMSource(this.root.getOwnerDocument());
            final StreamResult sr = new StreamResult(sw);

            transformer.transform(dom, sr);
        } catch (final Exception e) {
            throw new XMLException(messages[0], e, new Object[] { "" });
        }

        return sw.toString();
    }

    /**
     * Writes the xml structure to the file it was opened from
     * 
     * @throws XMLException If fails
     */
    private void writeToFile(final String stringToWrite) throws XMLException {
        if (this.fileName == null) {
            throw new XMLException(messages[1]);
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(this.fileName);
            fos.write(UTF8Converter.stringToUTF8(stringToWrite));
            fos.flush();
            fos.close();
        } catch (final IOException e) {
            throw new XMLException(messages[0], e, new String[] { this.fileName });
        }
    }

    /**
     * Adds the chain of descending elements specified in the search tree below the node
     * 
     * @param node The element to start from
     * @param tree Specifies which elements to add
     * @return The last XMLElement created
     */
    private XMLElement createPath(final Element node, final SearchTree tree) {
        XMLElement parent = this.toXMLElement(node);
        while (tree.hasNextLevel()) {
            final XMLElement child = parent.createChild(tree.getTag());
            tree.addKey(child);
            parent = child;
            tree.increaseLevel();
            if (flag != 0) {
                break;
            }
        }
        return parent;
    }

    public void save() throws XMLException {
        if (this.fileName == null) {
            throw new XMLException(messages[1]);
        }

        this.save(this.fileName);

    }

    public void save(final String filename) throws XMLException {
        try {
            final TransformerFactory tf = TransformerFactory.newInstance();

            final Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(messages[14], messages[15]);
            transformer.setOutputProperty(messages[16], "");

            final DOMSource dom = new DOMSource(this.root.getOwnerDocument());
            final StreamResult sr = new StreamResult(filename);

            transformer.transform(dom, sr);
        } catch (final Exception e) {
            throw new XMLException(messages[0], e, new Object[] { filename });
        }
    }

    /**
     * Gets an inputstream of this xml
     * 
     * @return The inputstream
     * @throws XMLException If fails
     */
    public final XMLInputStream getStream() throws XMLException {
        XMLInputStream xis = null;
        final XMLOutputStream xos = new XMLOutputStream();
        XMLOutputStream tmp = null;

        try {
            final TransformerFactory tf = TransformerFactory.newInstance();

            final Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(messages[14], messages[15]);

            final DOMSource dom = new DOMSource(this.document);

            tmp = new XMLOutputStream();
            final StreamResult sr = new StreamResult(tmp);

            transformer.transform(dom, sr);

        } catch (final Exception e) {
            throw new XMLException(messages[17], e);
        }

        if (tmp != null) {
            xis = new XMLInputStream(tmp.getContent());
        }

        return xis;
    }

    private XMLElement toXMLElement(final Node node) {
        final XMLElement xmlElement = this.createXMLElement(node.getNodeName());

        final Node firstChild = node.getFirstChild();

        final NodeList childs = node.getChildNodes();
        for (int i = 0, count = childs.getLength(); i < count; i++) {
            final Node item = childs.item(i);

            if (item != null && (item.getNodeType() == Node.TEXT_NODE || item.getNodeType() == Node.CDATA_SECTION_NODE)) {
                final String value = item.getNodeValue();
                if (isValidNodeValue(value)) {
                    xmlElement.setValue(value);
                }
                break;
            }
            if (flag != 0) {
                break;
            }
        }

        xmlElement.setNode(node);

        return xmlElement;
    }

    private static boolean isValidNodeValue(final String value) {
        if (value == null) {
            return false;
        }
        final int len = value.length();
        for (int i = 0; i < len; i++) {
            final char c = value.charAt(i);

            if (c != '\t' && c != '\n') {
                return true;
            }
            if (flag != 0) {
                break;
            }
        }
        return false;
    }

    /**
     * Gets the content document.
     * 
     * @return The content
     */
    public Document getDocument() {
        return this.document;
    }

    /**
     * Sets the Document
     * 
     * @param doc Document to set
     */
    void setDocument(final Document doc) {
        this.document = doc;
    }

    Log getLog() {
        return LOG;
    }

    @Override
    public String toString() {
        final StringBuffer xml = new StringBuffer();
        try {
            final XMLInputStream xis = this.getStream();
            final InputStreamReader isr = new InputStreamReader(xis, messages[8]);
            final BufferedReader bir = new BufferedReader(isr);
            String tmp = null;

            while ((tmp = bir.readLine()) != null) {
                xml.append(tmp + "\n");
                if (flag != 0) {
                    break;
                }
            }
        } catch (final XMLException e) {
            LOG.error(messages[9] + this.fileName, e);
        } catch (final IOException e) {
            LOG.error(messages[10] + this.fileName, e);
        }
        return xml.toString();
    }

    static Class xmlClass;
    public static int flag;
    private static final String[] messages = { decode(decode("")), decode(decode("")),
            decode(decode("")), decode(decode("")), decode(decode("")),
            decode(decode("")), decode(decode("")), decode(decode("")),
            decode(decode("")), decode(decode("")), decode(decode("")),
            decode(decode("")), decode(decode("")), decode(decode("")),
            decode(decode("")), decode(decode("")),
            decode(decode("")), decode(decode("")), decode(decode("")) };

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static char[] decode(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 125;
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
