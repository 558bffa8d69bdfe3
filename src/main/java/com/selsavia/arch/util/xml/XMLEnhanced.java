/*
 * Maps XML onto Java objects and Java objects back into XML through reflection on their reader and
 * writer methods. On the reading side, populateObject finds a container element and hands its
 * attributes to populateAttributes and its child elements to populateChildren. Those methods
 * recurse through populateChild and populateCollection, and getObject turns each text value into
 * the type the matching writer expects. On the writing side, toXML calls serialize, which opens a
 * tag per object and picks the properties to emit with collectGetters. Each property is written by
 * serializeProperty, and members of Set, Map and List properties are serialized in turn. Accessor
 * names are built from prefixes kept in the shared messages table, and the class references used
 * for type checks are loaded once into static caches.
 */
package com.selsavia.arch.util.xml;

import com.selsavia.arch.exception.recoverable.XMLException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>The XMLEnhanced class is a XML utility class which has facilities for writing a Java Bean Object into XML format</p>
 */
public final class XMLEnhanced extends XML {


    /**
     * Read in pairs by escapeString: each even index holds a text to search for and the next odd
     * index holds its replacement.
     */
    private static final String XML_STRING_REPLACEMENT[];
    /**
     * Static and shared by every instance. getObject parses Date values of ten characters or fewer
     * with it, and serializeProperty formats Date values with it.
     */
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT;
    /**
     * getObject uses this instead of DEFAULT_DATE_FORMAT when a Date value is longer than ten
     * characters.
     */
    public static final SimpleDateFormat DEFAULT_DATE_TIME_FORMAT;
    /**
     * Tried first when parsing a Time in getObject, and used to format Time values on output.
     */
    public static final SimpleDateFormat DEFAULT_TIME_FORMAT;
    /**
     * Fallback parser that getObject tries only when DEFAULT_TIME_FORMAT fails to parse a Time
     * value.
     */
    public static final SimpleDateFormat DEFAULT_TIME_FORMAT_OPTIONAL;
    /**
     * When true, attribute values, element text and BitSet field names are trimmed before use.
     * Whitespace-only values are skipped either way, because populateAttributes and
     * populateChildren always test the trimmed length.
     */
    private boolean trimValues;
    /**
     * Filled in the static block. collectionIndex returns a position in this array plus one, and
     * serialize casts code 1 to Set, 2 to Map and 3 to List, so the order of the entries matters.
     */
    private static final Class COLLECTION_INTERFACES[];
    /**
     * This field and the ones after it are lazy caches: each stays null until its first use, where
     * the pattern "x == null ? x = loadClass(...) : x" loads it by a name taken from messages.
     */
    static Class bitSetClass;
    static Class arrayListClass;
    static Class hashtableClass;
    static Class hashSetClass;
    static Class stringClass;
    static Class bigDecimalClass;
    static Class bigIntegerClass;
    static Class dateClass;
    static Class timeClass;
    static Class longClass;
    static Class integerClass;
    static Class doubleClass;
    static Class booleanClass;
    static Class xmlalizableClass;
    static Class setClass;
    static Class mapClass;
    static Class listClass;
    /**
     * Looked up by index throughout the class. Entries serve as exception message keys, log text,
     * a factory method name (7) and the prefixes for accessor names: 8 for no-argument readers, 11
     * for one-argument writers and 28 for the static factories used in populateCollection.
     */
    private static String messages[] = {
    decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    /**
     * No XML data reaches the superclass here. Only trimming is switched on.
     */
    public XMLEnhanced() {
        trimValues = true;
    }

    /**
     * The superclass constructor receives the raw XML text and may throw XMLException; trimming is
     * switched on afterwards.
     */
    public XMLEnhanced(String xmlData) throws XMLException {
        super(xmlData);
        trimValues = true;
    }

    public XMLEnhanced(StringBuffer xmlString) throws XMLException {
        super(xmlString);
        trimValues = true;
    }

    /**
     * declaredMembersOnly is the class whose static factory methods supply instances when a
     * collection's element type is an interface; if it is null, such elements are skipped. Every
     * failure, including the not-found case below, reaches the caller wrapped in an XMLException
     * keyed by messages[16].
     */
    public void populateObject(Object parent, String containerElement, Class declaredMembersOnly) throws XMLException {
        try {
            NodeList elementNodes = getDocument().getElementsByTagName(containerElement);
            // A tag name that occurs nowhere in the document raises an XMLException carrying that
            // name, which the catch below wraps again.
            if (elementNodes == null || elementNodes.getLength() == 0)
                throw new XMLException(messages[24], new Object[] {
                    containerElement
                });
            // Only the first matching element is used, even when the tag name occurs several
            // times.
            Node node = elementNodes.item(0);
            Class clazz = parent.getClass();
            // Passing true makes attribute names have ':' replaced by '_' (for example "xml:lang"
            // becomes "xml_lang"), and a failure part way through the attributes is dropped
            // without logging.
            populateAttributes(node, clazz, parent, true);
            populateChildren(parent, clazz, node.getChildNodes(), declaredMembersOnly);
        }
        catch (Exception xe) {
            // The original exception stays attached as the cause.
            throw new XMLException(messages[16], xe);
        }
    }

    /**
     * Fills a BitSet property of the container from the child elements, whose text names
     * public int fields of the container class.
     *
     * @return true if the property is a BitSet and was set
     */
    private boolean tryBitSetField(Method method, Object container, Class clazz, NodeList childNodes, String childName)
    throws Exception {
        // Array return types are rejected before the BitSet test, so they never reach the child
        // loop.
        Class resultType = method.getReturnType();
        if (resultType.isArray())
            return false;
        BitSet bitSet = new BitSet();
        // The loop below runs only for a reader declared to return exactly BitSet. The fresh set
        // built here replaces any BitSet the container already held.
        if (resultType.equals(bitSetClass == null ? bitSetClass = loadClass(messages[0]) : bitSetClass)) {
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node fieldNode = childNodes.item(i);
                // Node type 1 is a DOM element node and type 3 a text node; children of any other
                // kind are ignored.
                if (fieldNode.getNodeType() == 1) {
                    Node textNode = fieldNode.getFirstChild();
                    if (textNode.getNodeType() == 3) {
                        // The text names a public int field on the container's class. For example,
                        // <x>READ</x> with READ = 3 sets bit 3. A missing field throws
                        // NoSuchFieldException, which populateChild catches, logs and wraps as an
                        // XMLException.
                        Field field = clazz.getField(trimValues ? textNode.getNodeValue().trim() : textNode.getNodeValue());
                        bitSet.set(field.getInt(container));
                    }
                }
            }

            // If no writer takes a BitSet, NoSuchMethodException propagates, and populateChild
            // then returns false.
            Method setMethod = clazz.getMethod(new StringBuffer().append(messages[11]).append(childName).toString(), bitSetClass == null ? bitSetClass = loadClass(messages[0]) : bitSetClass);
            setMethod.invoke(container, bitSet);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Capitalize the field name.
     *
     * @param fieldName - The field name which meant to capitalize the first character
     * @return - The capitalized string.
     */

    private String capitalize(String fieldName) {
        // For example, "orderId" becomes "OrderId". An empty name makes substring throw
        // StringIndexOutOfBoundsException.
        return new StringBuffer().append(fieldName.substring(0, 1).toUpperCase()).append(fieldName.substring(1, fieldName.length())).toString();
    }

    /**
     * Each attribute is matched to a reader and writer pair: the reader's return type picks the
     * writer's parameter type and the type getObject converts to. hasObject controls the ':' to
     * '_' renaming and whether a failure is logged.
     */
    private void populateAttributes(Node node, Class clazz, Object parent, boolean hasObject)
    throws Exception {
        NamedNodeMap attrList = node.getAttributes();
        try {
            if (attrList == null)
                return;
            // An exception other than a missing accessor leaves the loop, so the attributes after
            // the failing one are not applied.
            for (int i = 0; i < attrList.getLength(); i++) {
                Node attrNode = attrList.item(i);
                String name = attrNode.getNodeName();
                if (hasObject)
                    name = name.replace(':', '_');
                name = capitalize(name);
                String value = trimValues ? attrNode.getNodeValue().trim() : attrNode.getNodeValue();
                if (value.trim().length() > 0)
                    try {
                        // The reader is looked up first because its return type is the only source
                        // for the writer's parameter type.
                        Method getter = clazz.getMethod(new StringBuffer().append(messages[8]).append(name).toString(), (Class[])null);
                        Class resultType = getter.getReturnType();
                        Method setter = clazz.getMethod(new StringBuffer().append(messages[11]).append(name).toString(), resultType);
                        Object paramObject = getObject(parent, resultType, value, name);
                        setter.invoke(parent, new Object[] {
                            paramObject
                        });
                    }
                    catch (NoSuchMethodException noSuchMethodException) {
                        // An attribute with no matching accessor is only logged, and the loop
                        // moves on to the next attribute.
                        getLog().warn(new StringBuffer().append(messages[26]).append(name).append(messages[27]).append(parent.getClass().getName()).append("").toString());
                    }
            }

        }
        catch (Exception xe) {
            // Failures are logged only for nested objects. At the top level, from populateObject,
            // they are dropped without a trace.
            if (!hasObject) {
                getLog().warn(new StringBuffer().append(messages[25]).append(parent.getClass().getName()).append("").toString(), xe);
            }
        }
    }

    /**
     * Each element child is handled by what its first child is: a nested element goes to
     * populateChild; text is converted and written through retrieveGetter and retrieveSetter;
     * whitespace-only text goes to populateChild; and an element with no children is turned into a
     * new or existing property object.
     */
    private void populateChildren(Object parent, Class clazz, NodeList childNodes, Class declaredMembersOnly) throws XMLException {
        // Holds the element being processed so that the reflection errors rethrown at the end can
        // name it.
        String currentName = null;
        try {
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node childNode = childNodes.item(i);
                if (childNode.getNodeType() == 1) {
                    Node childTextNode = childNode.getFirstChild();
                    String childName = childNode.getNodeName();
                    currentName = childName;
                    if (childTextNode != null) {
                        // A first child that is an element means a nested object, not a scalar
                        // value.
                        if (childTextNode.getNodeType() == 1) {
                            populateChild(parent, clazz, declaredMembersOnly, childName, childNode);
                            continue;
                        }
                        // A first child that is neither element nor text, such as a comment or
                        // CDATA section, makes the whole element be skipped.
                        if (childTextNode.getNodeType() != 3)
                            continue;
                        String value = trimValues ? childTextNode.getNodeValue().trim() : childTextNode.getNodeValue();
                        if (value.trim().length() > 0) {
                            Method getter = retrieveGetter(clazz, childName);
                            // An element with no reader, exact or case-insensitive, is ignored
                            // without any message.
                            if (getter == null)
                                continue;
                            Class fieldType = getter.getReturnType();
                            Method setter = retrieveSetter(clazz, childName, fieldType);
                            // A reader without a writer counts as an error. The XMLException is
                            // not caught by this method's handlers, so it reaches the caller.
                            if (setter == null)
                                throw new XMLException(messages[6], new Object[] {
                                    childName
                                });
                            // If getObject throws NoSuchFieldException, the handler at the end of
                            // this method catches it. That ends the loop, and the remaining
                            // siblings are not processed.
                            Object paramObject = getObject(parent, fieldType, value, childName);
                            setter.invoke(parent, new Object[] {
                                paramObject
                            });
                            continue;
                        }
                        // Typically indentation whitespace before nested elements, so the element
                        // is treated as an object.
                        populateChild(parent, clazz, declaredMembersOnly, childName, childNode);
                        continue;
                    }
                    // Empty element: create the property object and apply its attributes
                    try {
                        // The element name is used as written, without capitalizing, so <Address/>
                        // needs a reader named messages[8] plus "Address".
                        Method method = clazz.getMethod(new StringBuffer().append(messages[8]).append(childName).toString(), (Class[])null);
                        Class type = method.getReturnType();
                        // Only readers declared as exactly ArrayList, Hashtable or HashSet take
                        // this path; any other collection type is treated as a plain object.
                        if (type.equals(arrayListClass == null ? arrayListClass = loadClass(messages[13]) : arrayListClass) || type.equals(hashtableClass == null ? hashtableClass = loadClass(messages[12]) : hashtableClass) || type.equals(hashSetClass == null ? hashSetClass = loadClass(messages[14]) : hashSetClass)) {
                            populateCollection(parent, clazz, childNode, childName, false, declaredMembersOnly);
                            continue;
                        }
                        // An existing value is reused, so the element's attributes and children
                        // are merged into it.
                        Object field = method.invoke(parent, new Object[0]);
                        if (field == null) {
                            Method setter = clazz.getMethod(new StringBuffer().append(messages[11]).append(childName).toString(), type);
                            try {
                                field = type.newInstance();
                                setter.invoke(parent, new Object[] {
                                    field
                                });
                            }
                            catch (IllegalAccessException illegalAccessException) {
                                // Used when the type's constructor is not accessible: a public
                                // static no-argument method named messages[7] on the type supplies
                                // the instance.
                                Method factoryMethod = type.getMethod(messages[7], new Class[0]);
                                field = factoryMethod.invoke(null, new Object[0]);
                            }
                        }
                        // Passing false keeps attribute names unchanged and makes failures get
                        // logged.
                        populateAttributes(childNode, type, field, false);
                        populateChildren(field, type, childNode.getChildNodes(), declaredMembersOnly);
                    }
                    catch (NoSuchMethodException noSuchMethodException) {
                    }
                    catch (Exception xe) {
                        // Any other failure for this element is logged, and the loop continues
                        // with the next sibling.
                        getLog().warn(messages[9], xe);
                    }
                }
            }

        }
        catch (NoSuchFieldException noSuchFieldException) {
        }
        catch (InvocationTargetException invocationTargetException) {
            // Both reflection failures are rethrown with the name of the element that was being
            // processed.
            throw new XMLException(messages[10], invocationTargetException, new Object[] {
                currentName
            });
        }
        catch (IllegalAccessException illegalAccessException) {
            throw new XMLException(messages[10], illegalAccessException, new Object[] {
                currentName
            });
        }
    }

    /**
     * Looks first for a public field named after the element, then for a reader of the same name.
     * The reader path handles BitSet values, collections, and plain objects that are reused or
     * created. Returns false only when a needed accessor is missing; both callers in this class
     * ignore the result.
     */
    private boolean populateChild(Object parent, Class clazz, Class declaredMembersOnly, String childName, Node childNode)
    throws XMLException {
        // Lower-cases the first character, so the element <Address> looks for a public field named
        // "address".
        String name = new StringBuffer().append(childName.substring(0, 1).toLowerCase()).append(childName.substring(1, childName.length())).toString();
        try {
            Field field = clazz.getField(name);
            Object child = field.get(parent);
            // A null field value makes child.getClass() throw. That exception, like any other from
            // this branch including errors from the nested populateChildren, falls through to the
            // reader-based path below.
            populateChildren(child, child.getClass(), childNode.getChildNodes(), declaredMembersOnly);
        }
        catch (Exception noSuchFieldException) {
            try {
                Method method = clazz.getMethod(new StringBuffer().append(messages[8]).append(childName).toString(), (Class[])null);
                // A BitSet property is complete once tryBitSetField returns true, so none of the
                // code below is needed.
                if (tryBitSetField(method, parent, clazz, childNode.getChildNodes(), childName))
                    return true;
                Class type = method.getReturnType();
                if (type.equals(arrayListClass == null ? arrayListClass = loadClass(messages[13]) : arrayListClass) || type.equals(hashtableClass == null ? hashtableClass = loadClass(messages[12]) : hashtableClass) || type.equals(hashSetClass == null ? hashSetClass = loadClass(messages[14]) : hashSetClass)) {
                    populateCollection(parent, clazz, childNode, childName, false, declaredMembersOnly);
                    return true;
                }
                Object field = method.invoke(parent, new Object[0]);
                if (field == null) {
                    Method setter = clazz.getMethod(new StringBuffer().append(messages[11]).append(childName).toString(), type);
                    // Unlike populateChildren, this path has no static-factory fallback: a failing
                    // constructor call ends in the generic handler below.
                    field = type.newInstance();
                    setter.invoke(parent, new Object[] {
                        field
                    });
                }
                populateAttributes(childNode, type, field, false);
                populateChildren(field, type, childNode.getChildNodes(), declaredMembersOnly);
            }
            catch (XMLException me) {
                me.printStackTrace();
                throw me;
            }
            catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                throw new XMLException(messages[10], nfe, new Object[] {
                    childName
                });
            }
            catch (NoSuchMethodException e) {
                // A missing reader or writer means the element is skipped, and the caller is told
                // so through false.
                return false;
            }
            catch (Exception e) {
                // Any other failure is logged as fatal before being wrapped with the element's
                // name.
                getLog().fatal(this.getClass().getName(), e);
                throw new XMLException(messages[6], e, new Object[] {
                    childName
                });
            }
        }
        return true;
    }

    /**
     * Tries the public writer with the exact parameter type first. It then falls back to methods
     * declared on this class only, of any access, whose name matches ignoring case and that take
     * exactly one parameter identical to parameterType. Returns null if neither search succeeds.
     */
    public static Method retrieveSetter(Class clazz, String name, Class parameterType) {
        Method setter = null;
        try {
            setter = clazz.getMethod(new StringBuffer().append(messages[11]).append(name).toString(), parameterType);
            return setter;
        }
        catch (NoSuchMethodException noSuchMethodException) {
            Method methods[] = clazz.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                String methodName = new StringBuffer().append(messages[11]).append(name).toString();
                if (!m.getName().equalsIgnoreCase(methodName) || m.getParameterTypes().length != 1 || m.getParameterTypes()[0] != parameterType)
                    continue;
                setter = m;
                break;
            }

        }
        return setter;
    }

    /**
     * Tries the public no-argument reader first. It then falls back to the first method declared
     * on this class only whose name matches ignoring case, without checking its parameters; since
     * getDeclaredMethods returns methods in no set order, the pick among several matches is not
     * fixed. Returns null if nothing matches.
     */
    public static Method retrieveGetter(Class clazz, String name)
    throws SecurityException {
        Method getter = null;
        try {
            getter = clazz.getMethod(new StringBuffer().append(messages[8]).append(name).toString(), (Class[])null);
            return getter;
        }
        catch (NoSuchMethodException noSuchMethodException) {
            Method methods[] = clazz.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                String methodName = new StringBuffer().append(messages[8]).append(name).toString();
                if (!m.getName().equalsIgnoreCase(methodName))
                    continue;
                getter = m;
                break;
            }

        }
        return getter;
    }

    /**
     * Adds one entry per call: the element type comes from a public static-style String field on
     * the parent's class, and the entry is built, filled from childNode and added to the
     * ArrayList, Hashtable or HashSet returned by the reader. Repeated child elements with the
     * same name therefore append one entry each. lastField true would skip filling the entry from
     * child elements, but both callers pass false.
     */
    private void populateCollection(Object parent, Class clazz, Node childNode, String childName, boolean lastField, Class declaredMembersOnly)
    throws Exception {
        String name = capitalize(childName);
        // The element class name is read from a public field named after the upper-cased element
        // name. For example, <items> reads the String held in field ITEMS, which must be a fully
        // qualified class name.
        Field field = clazz.getField(name.toUpperCase(Locale.US));
        String className = (String) field.get(parent);
        NodeList childNodes = childNode.getChildNodes();
        Object element = null;
        // An interface cannot be instantiated, so its instances come from a static no-argument
        // method on declaredMembersOnly named messages[28] plus the capitalized element name.
        // Without that class the element is skipped.
        Class elementType = Class.forName(className);
        if (elementType.isInterface())
            if (declaredMembersOnly == null)
                return;
            else
                element = declaredMembersOnly.getMethod(new StringBuffer().append(messages[28]).append(name).toString(), (Class[])null).invoke(null, new Object[0]);
        else
            element = elementType.newInstance();
        // The collection kind is chosen by the reader's exact declared return type; a return type
        // matching none of the three branches adds nothing.
        Method getMethod = clazz.getMethod(new StringBuffer().append(messages[8]).append(childName).toString(), (Class[])null);
        if (getMethod.getReturnType() == (arrayListClass == null ? arrayListClass = loadClass(messages[13]) : arrayListClass)) {
            getMethod.setAccessible(true);
            ArrayList list = (ArrayList) getMethod.invoke(parent, new Object[0]);
            // A missing collection is created and stored through the writer before the first entry
            // is added, so later calls find it.
            if (list == null) {
                list = new ArrayList();
                Method setter = clazz.getMethod(new StringBuffer().append(messages[11]).append(childName).toString(), arrayListClass == null ? arrayListClass = loadClass(messages[13]) : arrayListClass);
                setter.invoke(parent, new Object[] {
                    list
                });
            }
            if (lastField == false) {
                populateChildren(element, elementType, childNodes, declaredMembersOnly);
            }
            populateAttributes(childNode, elementType, element, false);
            list.add(element);
            return;
        }
        if (getMethod.getReturnType() == (hashtableClass == null ? hashtableClass = loadClass(messages[12]) : hashtableClass)) {
            Hashtable table = (Hashtable) getMethod.invoke(parent, new Object[0]);
            if (table == null) {
                table = new Hashtable();
                Method setter = clazz.getMethod(new StringBuffer().append(messages[11]).append(childName).toString(), hashtableClass == null ? hashtableClass = loadClass(messages[12]) : hashtableClass);
                setter.invoke(parent, new Object[] {
                    table
                });
            }
            if (lastField == false) {
                populateChildren(element, elementType, childNodes, declaredMembersOnly);
            }
            populateAttributes(childNode, elementType, element, false);
            // Entries are keyed by their toString, so two elements with the same text form leave
            // only the later one in the table.
            table.put(element.toString(), element);
            return;
        }
        if (getMethod.getReturnType() == (hashSetClass == null ? hashSetClass = loadClass(messages[14]) : hashSetClass)) {
            HashSet set = (HashSet) getMethod.invoke(parent, new Object[0]);
            if (set == null) {
                set = new HashSet();
                Method setter = clazz.getMethod(new StringBuffer().append(messages[11]).append(childName).toString(), hashSetClass == null ? hashSetClass = loadClass(messages[14]) : hashSetClass);
                setter.invoke(parent, new Object[] {
                    set
                });
            }
            if (lastField == false) {
                populateChildren(element, elementType, childNodes, declaredMembersOnly);
            }
            populateAttributes(childNode, elementType, element, false);
            set.add(element);
        }
    }

    /**
     * Converts element or attribute text into a value of paramType for a writer call. It handles
     * int, double, long and boolean and their wrapper types, String, BigDecimal, BigInteger, Date,
     * Time and BitSet; any other type yields null after a line is printed to standard output.
     */
    public static Object getObject(Object parent, Class paramType, String value, String paramName)
    throws NoSuchFieldException, IllegalAccessException, XMLException {
        // Primitive types other than int, double, long and boolean give null. Boolean.valueOf
        // yields true only for "true" in any letter case, and false for any other text.
        if (paramType.isPrimitive())
            try {
                if (paramType.equals(Integer.TYPE))
                    return new Integer(value);
                if (paramType.equals(Double.TYPE))
                    return new Double(value);
                if (paramType.equals(Long.TYPE))
                    return new Long(value);
                if (!paramType.equals(Boolean.TYPE))
                    return null;
                return Boolean.valueOf(value);
            }
            catch (NumberFormatException nf) {
                // Text that is not a number is taken as the name of a public int field on the
                // parent's class. For example, "MAX_SIZE" with MAX_SIZE = 50 returns Integer 50,
                // even for double or long targets.
                Field field = parent.getClass().getField(value);
                int intValue = field.getInt(parent);
                return new Integer(intValue);
            }
        if (paramType.equals(stringClass == null ? stringClass = loadClass(messages[4]) : stringClass))
            return value;
        // BigDecimal and BigInteger parse failures are not caught here; the NumberFormatException
        // reaches populateChild, which reports it with the element name.
        if (paramType.equals(bigDecimalClass == null ? bigDecimalClass = loadClass(messages[17]) : bigDecimalClass))
            return new BigDecimal(value);
        if (paramType.equals(bigIntegerClass == null ? bigIntegerClass = loadClass(messages[22]) : bigIntegerClass))
            return new BigInteger(value);
        if (paramType.equals(dateClass == null ? dateClass = loadClass(messages[5]) : dateClass)) {
            try {
                // Length picks the pattern: "2024" style short values of ten characters or fewer
                // use DEFAULT_DATE_FORMAT, and anything longer uses DEFAULT_DATE_TIME_FORMAT.
                if (value != null && value.length() > 10)
                    return DEFAULT_DATE_TIME_FORMAT.parse(value);
                else
                    return DEFAULT_DATE_FORMAT.parse(value);
            }
            catch (Exception e) {
                throw new XMLException(messages[10], e, new Object[] {
                    paramName
                });
            }
        }
        if (paramType.equals(timeClass == null ? timeClass = loadClass(messages[3]) : timeClass)) {
            Time time = null;
            try {
                time = new Time(DEFAULT_TIME_FORMAT.parse(value).getTime());
            }
            catch (Exception e) {
                try {
                    time = new Time(DEFAULT_TIME_FORMAT_OPTIONAL.parse(value).getTime());
                }
                catch (Exception e2) {
                    // When both time patterns fail, the exception from the first attempt is the
                    // one attached.
                    throw new XMLException(messages[10], e, new Object[] {
                        paramName
                    });
                }
            }
            return time;
        }
        if (paramType.equals(longClass == null ? longClass = loadClass(messages[23]) : longClass))
            return new Long(value);
        // Adds one bit to the parent's current BitSet, or to a new one if it has none. The bit
        // index is the value of the public int field named by the text. Any failure returns null.
        if (paramType.equals(bitSetClass == null ? bitSetClass = loadClass(messages[0]) : bitSetClass)) {
            BitSet bitSet = null;
            try {
                Method getterMethod = retrieveGetter(parent.getClass(), paramName);
                bitSet = (BitSet) getterMethod.invoke(parent, new Object[0]);
                if (bitSet == null)
                    bitSet = new BitSet();
                Field field = parent.getClass().getField(value);
                bitSet.set(field.getInt(parent));
                return bitSet;
            }
            catch (Exception e) {
                return null;
            }
        }
        // Wrapper types get the same public-field fallback as primitives when the text is not a
        // number.
        try {
            if (paramType.equals(integerClass == null ? integerClass = loadClass(messages[18]) : integerClass))
                return new Integer(value);
            if (paramType.equals(doubleClass == null ? doubleClass = loadClass(messages[21]) : doubleClass))
                return new Double(value);
            if (paramType.equals(longClass == null ? longClass = loadClass(messages[23]) : longClass))
                return new Long(value);
            if (paramType.equals(booleanClass == null ? booleanClass = loadClass(messages[20]) : booleanClass))
                return Boolean.valueOf(value);
        }
        catch (NumberFormatException nf) {
            Field field = parent.getClass().getField(value);
            int intValue = field.getInt(parent);
            return new Integer(intValue);
        }
        // An unsupported type is reported only on standard output; the null returned is then
        // passed to the writer.
        System.out.println(new StringBuffer().append(messages[19]).append(paramType.getName()).append("").toString());
        return null;
    }

    /**
     * The XMLString is created with only the flag true, and the object's own element becomes the
     * outermost content. Any failure is wrapped with messages[16].
     */
    public XMLString toXML(Object param) throws XMLException {
        try {
            XMLString xmlContainer = new XMLString(true);
            serialize(xmlContainer, param, 0);
            return xmlContainer;
        }
        catch (Exception xe) {
            throw new XMLException(messages[16], xe);
        }
    }

    public XMLString toXML(Object source, String rootTagName) throws XMLException {
        // 512 is the default initial size passed to the XMLString.
        return toXML(source, rootTagName, 512);
    }

    public XMLString toXML(Object source, String rootTagName, int initialSize) throws XMLException {
        try {
            // The caller-given root tag encloses the serialized object's element.
            XMLString xmlContainer = new XMLString(rootTagName, true, initialSize);
            serialize(xmlContainer, source, 0);
            return xmlContainer;
        }
        catch (Exception xe) {
            throw new XMLException(messages[16], xe);
        }
    }

    public void setTrimValues(boolean trimValues) {
        this.trimValues = trimValues;
    }

    /**
     * Cuts the runtime class name down to the text after the last occurrence of each separator
     * searched for; the result names the object's element.
     */
    private String simpleName(Class clazz) {
        String fullName = clazz.getName();
        String name = fullName.substring(fullName.lastIndexOf("") + 1, fullName.length());
        if (name.indexOf("") > 0)
            name = name.substring(name.lastIndexOf("") + 1, name.length());
        return name.substring(name.lastIndexOf("") + 1, name.length());
    }

    /**
     * Opens the element without closing it, so that addTagAttributes can still add attributes.
     * Each reader is then written through serializeProperty, and the tag is closed last. A
     * positive code from serializeProperty means the property is a collection whose members are
     * each written as a nested element at depth + 1.
     */
    private void serialize(XMLString xmlContainer, Object param, int depth) throws NoSuchMethodException {
        Class clazz = param.getClass();
        String objName = simpleName(clazz);
        xmlContainer.addTagDontClose(objName);
        Vector methods = collectGetters(clazz, param);
        addTagAttributes(xmlContainer, clazz, param);
        for (int i = 0; i < methods.size(); i++) {
            Method method = (Method) methods.get(i);
            if (method.getName().startsWith(messages[8]) && (method.getParameterTypes() == null || method.getParameterTypes().length == 0)) {
                int returnType = serializeProperty(xmlContainer, param, method.getReturnType(), method, depth);
                // Zero means serializeProperty already wrote the value, or the value was null or
                // failed.
                if (returnType <= 0)
                    continue;
                try {
                    Object parameters[] = null;
                    switch (returnType) {
                        case 1:
                            Set set = (Set) method.invoke(param, new Object[0]);
                            parameters = set.toArray();
                            break;

                        case 2:
                            Map map = (Map) method.invoke(param, new Object[0]);
                            // Only the map's values are written; keys do not appear in the output.
                            parameters = map.values().toArray();
                            break;

                        case 3:
                            List list = (List) method.invoke(param, new Object[0]);
                            parameters = list.toArray();
                            break;
                    }
                    if (parameters != null) {
                        for (int i1 = 0; i1 < parameters.length; i1++)
                            serialize(xmlContainer, parameters[i1], depth + 1);

                    }
                }
                catch (Exception exception) {
                }
            }
        }

        xmlContainer.closeTag();
    }

    /**
     * Chooses which readers serialize writes as child elements. A class that directly implements
     * IXMLalizable and returns a non-null parameter list gets exactly those properties, in that
     * order. Otherwise every method declared on the class whose name starts with messages[8] is
     * used, except one named messages[7] and those listed as tag attributes.
     */
    private Vector collectGetters(Class clazz, Object param)
    throws NoSuchMethodException {
        Vector methods = new Vector();
        boolean xmlalizable = false;
        Hashtable customMethods = new Hashtable();
        if (isXMLalizable(clazz)) {
            String nodeLines[] = ((IXMLalizable) param).retrieveParameters();
            if (nodeLines != null) {
                for (int i = 0; i < nodeLines.length; i++)
                    try {
                        // Property names are capitalized and prefixed, so "total" looks up
                        // messages[8] plus "Total". A name without a public reader is printed and
                        // skipped.
                        String getterName = new StringBuffer().append(messages[8]).append(capitalize(nodeLines[i])).toString();
                        customMethods.put(getterName, "");
                        methods.addElement(clazz.getMethod(getterName, (Class[])null));
                    }
                    catch (Throwable t) {
                        t.printStackTrace(System.out);
                    }

                xmlalizable = true;
            }
            String attributeList[] = ((IXMLalizable) param).retrieveTagAttributes();
            if (attributeList != null) {
                for (int i = 0; i < attributeList.length; i++) {
                    String getterName = new StringBuffer().append(messages[8]).append(capitalize(attributeList[i])).toString();
                    // Attribute readers are recorded only so that the fallback scan below leaves
                    // them out; they are written by addTagAttributes instead.
                    customMethods.put(getterName, "");
                }

            }
        }
        if (xmlalizable == false) {
            Method m[] = clazz.getDeclaredMethods();
            for (int i = 0; i < m.length; i++)
                if (m[i].getName().startsWith(messages[8]) && !m[i].getName().equalsIgnoreCase(messages[7]) && customMethods.get(m[i].getName()) == null)
                    methods.addElement(m[i]);

        }
        return methods;
    }

    /**
     * Only interfaces the class declares directly are checked, so a class that inherits
     * IXMLalizable from a superclass or through a subinterface is not detected.
     */
    private boolean isXMLalizable(Class clazz) {
        boolean xmlalizable = false;
        Class interfaces[] = clazz.getInterfaces();
        for (int i = 0; i < interfaces.length; i++)
            if (interfaces[i] == (xmlalizableClass == null ? xmlalizableClass = loadClass(messages[15]) : xmlalizableClass)) {
                xmlalizable = true;
                break;
            }

        return xmlalizable;
    }

    /**
     * Writes one attribute for each name listed by an IXMLalizable object that has a non-null
     * value. Integers may be replaced by a label through addIndexedValue, and a BitSet is written
     * as its count of set bits.
     */
    private void addTagAttributes(XMLString xmlContainer, Class clazz, Object param) {
        String attributeList[];
        try {
            if (!isXMLalizable(clazz))
                return;
            attributeList = ((IXMLalizable) param).retrieveTagAttributes();
            if (attributeList != null) {
                for (int i = 0; i < attributeList.length; i++) {
                    String getterName = new StringBuffer().append(messages[8]).append(capitalize(attributeList[i])).toString();
                    // A name with no public reader throws NoSuchMethodException, which ends the
                    // whole method: attributes already added stay, and later ones are not written.
                    Method getter = clazz.getMethod(getterName, (Class[])null);
                    String tmpNameTag = new StringBuffer().append(messages[8]).append(attributeList[i]).toString();
                    if (!getter.getName().equalsIgnoreCase(tmpNameTag))
                        continue;
                    try {
                        Object result = getter.invoke(param, new Object[0]);
                        if (result != null) {
                            if (result.getClass() == (bitSetClass == null ? bitSetClass = loadClass(messages[0]) : bitSetClass))
                                result = new Integer(((BitSet) result).cardinality());
                            if (!addIndexedValue(attributeList[i], clazz, param, result, xmlContainer, true))
                                xmlContainer.addAttribute(attributeList[i], result.toString());
                        }
                    }
                    catch (Exception e) {
                    }
                }

            }
        }
        catch (NoSuchMethodException e) {
            return;
        }
    }

    /**
     * Replaces an integer with a label. The label is the element at that index in a public String
     * array field named after the upper-cased text. For example, status = 2 with STATUS =
     * {"NEW","OPEN","CLOSED"} writes "CLOSED". A missing field, wrong field type or out-of-range
     * index returns false, so the caller writes the raw number.
     */
    private boolean addIndexedValue(String text, Class clazz, Object param, Object value, XMLString xmlContainer, boolean isAttribute) {
        boolean added = false;
        Class valueClass = value.getClass();
        if (valueClass == (integerClass == null ? integerClass = loadClass(messages[18]) : integerClass) || valueClass == Integer.TYPE) {
            String upperName = text.toUpperCase();
            try {
                Field field = clazz.getField(upperName);
                String arrayValue[] = (String[]) field.get(param);
                int index = Integer.parseInt(value.toString());
                if (isAttribute) {
                    xmlContainer.addAttribute(text, arrayValue[index]);
                }
                else {
                    xmlContainer.addTag(text, arrayValue[index]);
                }
                added = true;
            }
            catch (Exception ex) {
            }
        }
        return added;
    }

    /**
     * Writes one property of param. It returns 0 when the value was written, was null or failed,
     * and returns 1 to 3 when the property is a collection whose members the caller must
     * serialize.
     */
    private int serializeProperty(XMLString xmlContainer, Object param, Class returnType, Method method, int depth) {
        int collectionType;
        String name;
        collectionType = 0;
        name = method.getName();
        try {
            // The property name is the method name minus its first three characters.
            name = name.substring(3, name.length());
            Object value = method.invoke(param, new Object[0]);
            if (value == null)
                return 0;
            Class valueClass = value.getClass();
            if (returnType.isPrimitive()) {
                if (addIndexedValue(name, param.getClass(), param, value, xmlContainer, false))
                    return 0;
                xmlContainer.addTag(name, value.toString());
                return 0;
            }
            // Only interfaces that the declared return type itself directly implements or extends
            // are compared with COLLECTION_INTERFACES. Nothing is written for a collection here,
            // because serialize writes its members.
            Class interfaces[] = returnType.getInterfaces();
            if (interfaces != null && interfaces.length > 0) {
                for (int i = 0; i < interfaces.length; i++) {
                    collectionType = collectionIndex(interfaces[i]);
                    if (collectionType != 0)
                        return collectionType;
                }

            }
            if (returnType == (bitSetClass == null ? bitSetClass = loadClass(messages[0]) : bitSetClass)) {
                addBitSetTags(name, param, (BitSet) value, xmlContainer);
                return 0;
            }
            // Values whose runtime class name starts with messages[2] are written as text. Date
            // and Time are formatted first, and the class check is exact, so a Time value uses the
            // time pattern.
            if (valueClass.getName().startsWith(messages[2])) {
                if (value.getClass() == (dateClass == null ? dateClass = loadClass(messages[5]) : dateClass))
                    value = DEFAULT_DATE_FORMAT.format((Date) value);
                else
                if (value.getClass() == (timeClass == null ? timeClass = loadClass(messages[3]) : timeClass))
                    value = DEFAULT_TIME_FORMAT.format((Date) value);
                // At depth 0 or 1, '_' in the property name turns back into ':', the reverse of
                // what populateObject does to attribute names.
                if (depth < 2)
                    name = name.replace('_', ':');
                // A property named exactly messages[1] becomes the element's own text content
                // instead of a child tag, and String values are escaped first.
                if (messages[1].equals(name)) {
                    if (value.getClass() == (stringClass == null ? stringClass = loadClass(messages[4]) : stringClass))
                        value = escapeString(value);
                    xmlContainer.appendStringValue(value.toString());
                    return 0;
                }
                xmlContainer.addTag(name, value.toString());
                return 0;
            }
            // Any other object is written as a nested element named after its class, one level
            // deeper.
            serialize(xmlContainer, value, depth + 1);
        }
        catch (Exception ex) {
            // A failure is printed to standard output, and the property is simply left out of the
            // result.
            ex.printStackTrace(System.out);
        }
        return 0;
    }

    /**
     * Writes one tag per set bit, using the label at that bit's index in a public String array
     * field named after the upper-cased property. For example, FLAGS = {"A", null, "C"} with bits
     * 0 to 2 set gives two tags, "A" and "C". Bits past the array's end and null labels are
     * ignored.
     */
    private void addBitSetTags(String name, Object param, BitSet value, XMLString xmlContainer) {
        try {
            Field field = param.getClass().getField(name.toUpperCase());
            String uniques[] = (String[]) field.get(param);
            for (int i = 0; i < uniques.length; i++)
                if (uniques[i] != null && value.get(i))
                    xmlContainer.addTag(name, uniques[i]);

        }
        catch (NoSuchFieldException nsfe) {
            // Without a usable label array, a single tag holds the number of set bits.
            xmlContainer.addTag(name, new StringBuffer().append(value.cardinality()).append("").toString());
        }
        catch (IllegalAccessException nsfe) {
            xmlContainer.addTag(name, new StringBuffer().append(value.cardinality()).append("").toString());
        }
    }

    /**
     * Applies each search and replacement pair in array order. Later pairs also scan text inserted
     * by earlier ones, so the order of pairs decides the result.
     */
    private Object escapeString(Object param) {
        if (param == null)
            return null;
        StringBuffer str = new StringBuffer(param.toString());
        for (int i = 0; i < XML_STRING_REPLACEMENT.length; i += 2) {
            String replacementString = XML_STRING_REPLACEMENT[i];
            int indexOftenCounter = 0;
            while ((indexOftenCounter = str.indexOf(replacementString, indexOftenCounter)) > -1) {
                str.replace(indexOftenCounter, indexOftenCounter + replacementString.length(), XML_STRING_REPLACEMENT[i + 1]);
                // Searching resumes after the inserted text, so one pair never rescans its own
                // replacement.
                indexOftenCounter += XML_STRING_REPLACEMENT[i + 1].length();
            }
        }

        return str.toString();
    }

    /**
     * For example, a match at position 0 returns 1; a class that is not in the array returns 0,
     * which serializeProperty treats as "not a collection".
     */
    private int collectionIndex(Class paramType) {
        for (int i = 0; i < COLLECTION_INTERFACES.length; i++)
            if (paramType == COLLECTION_INTERFACES[i])
                return i + 1;

        return 0;
    }

    /**
     * A class that cannot be found raises NoClassDefFoundError. That is an Error, not an
     * Exception, so the catch (Exception) handlers elsewhere in this class do not stop it.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Prepares the input for decode: a one-character string has its character XORed with 0x50, and
     * longer strings are passed through unchanged.
     */
    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] ^= 0x50;
        return ac;
    }

    /**
     * XORs each character in place with one of five fixed keys, picked by its position modulo 5,
     * and returns the interned result.
     */
    private static String decode(char ac[]) {
        int i = 0;
        for (char ac1[] = ac; ac1.length > i; i++) {
            char ac2[] = ac1;
            int j = i;
            char c = ac2[j];
            switch (i % 5) {
                case 0:
                    char c1 = 'R';
                    c ^= c1;
                    ac2[j] = c;
                    break;

                case 1:
                    char c2 = '\b';
                    c ^= c2;
                    ac2[j] = c;
                    break;

                case 2:
                    char c3 = '\006';
                    c ^= c3;
                    ac2[j] = c;
                    break;

                case 3:
                    char c4 = 'H';
                    c ^= c4;
                    ac2[j] = c;
                    break;

                default:
                    char c5 = 'P';
                    c ^= c5;
                    ac2[j] = c;
                    break;
            }
        }

        return (new String(ac)).intern();
    }

    static {
        // Runs once when the class loads and fills the replacement pairs, the four date and time
        // formats, and the collection classes. The collection classes must be listed in the order
        // that serialize's switch expects.
        XML_STRING_REPLACEMENT = (new String[] {
            "", decode(toChars("")), "", decode(toChars("")), "", decode(toChars(""))
        });
        DEFAULT_DATE_FORMAT = new SimpleDateFormat(decode(toChars("")));
        DEFAULT_DATE_TIME_FORMAT = new SimpleDateFormat(decode(toChars("")));
        DEFAULT_TIME_FORMAT = new SimpleDateFormat(decode(toChars("")));
        DEFAULT_TIME_FORMAT_OPTIONAL = new SimpleDateFormat(decode(toChars("")));
        COLLECTION_INTERFACES = (new Class[] {
            setClass == null ? setClass = loadClass(decode(toChars(""))) : setClass, mapClass == null ? mapClass = loadClass(decode(toChars(""))) : mapClass, listClass == null ? listClass = loadClass(decode(toChars(""))) : listClass
        });
    }
}
