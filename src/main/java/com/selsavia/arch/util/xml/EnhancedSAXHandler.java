/*
 * Unmarshals an XML document into an existing object graph by reflection as SAX events arrive.
 * startElement and endElement keep a stack of HandlerWrapper entries for the objects being filled,
 * with the wrapper field as the one currently worked on. Child element and attribute names are
 * resolved to getter/setter pairs on that object's class. Simple-typed properties gather character
 * data until their end tag and are converted in setValue. Bean properties push a new wrapper, and
 * collection properties are tracked on a second stack, where each repeated sibling element becomes
 * a new item. Only content inside the element named rootElementName is mapped, and filtered or
 * unresolvable elements are skipped along with their subtree.
 */
package com.selsavia.arch.util.xml;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
* Generic Object Unmarshaling using Reflection
*/
@SuppressWarnings({"unchecked", "rawtypes"})
public class EnhancedSAXHandler extends DefaultHandler {
	private static final Log LOG;
	// Wrappers for the root object, nested beans and collection items, innermost on top;
	// collection wrappers are kept on collectionStack instead.
	private Stack wrapperStack = new Stack();
	private Class rootClass;
	private Object rootObject;
	private String rootElementName;
	// True from the root start tag until its end tag; outside it every element except the root
	// itself is ignored.
	private boolean inRootObject = false;
	// Set when the open element maps to a simple type; its text is gathered in textBuffer and
	// applied at the end tag.
	private boolean collectingText = false;
	// The wrapper being worked on; resolveAccessors stores on it the getter, setter and type of
	// the child property being handled.
	protected HandlerWrapper wrapper = new HandlerWrapper();
	private StringBuffer textBuffer = new StringBuffer();
	// When true, the next start tag creates a new collection item instead of resolving a property.
	private boolean expectingItem = false;
	private IXMLEnhancedElementFilter elementFilter;
	// qName of the element whose subtree is being ignored; skipping ends at the next end tag with
	// that same name.
	private String skippedElement;
	private Object[] emptyArgs = new Object[0];
	private static final Class[] VALIDATTRIBUTESCLASS;
	private static final Class[] VALIDCOLLECTIONCLASS;
	// Parallel to VALIDCOLLECTIONCLASS: 1 stores items in a Collection, 2 in a Set and 3 in a Map,
	// as HandlerWrapper dispatches on collectionType.
	private static final int[] VALIDCOLLECTIONTYPES = new int[] {1, 3, 3, 2};
	// Accessors keyed by class name plus property name, so the reflective lookup runs once for
	// each pair.
	private Hashtable methodCache = new Hashtable(229);
	// Item class keyed by parent class name plus element name, filled by pushNewObject.
	private Hashtable classCache = new Hashtable();
	// Open collections; finishElement pops entries until it reaches the one named like the
	// finished item.
	private Stack collectionStack = new Stack();

	// rootObject is filled in place, not created; rootClass may be null and supplies static
	// factory methods for interface-typed properties.
	public EnhancedSAXHandler(Object inRootObject, String rootName, Class rootClass) {
		super();
		this.rootObject = inRootObject;
		this.rootElementName = rootName;
		this.rootClass = rootClass;
	}

	public EnhancedSAXHandler(Object inRootObject, String rootName,
			Class rootClass, IXMLEnhancedElementFilter filter) {
		this(inRootObject, rootName, rootClass);
		elementFilter = filter;
	}

	public void endElement(String namespaceURI, String localName, String qName)
	throws SAXException {
		try {
			// The end tag named like the skipped element clears skipping and is not itself
			// processed.
			if (skippedElement != null && skippedElement.equals(qName)) {
				skippedElement = null;
			} else {
				if (inRootObject) { finishElement(qName); }
				if (qName.equals(rootElementName)) inRootObject = false;
			}
		} catch (Exception ex) {
			// Failures are logged rather than rethrown, so one bad element does not abort the
			// parse.
			LOG.warn(strings[3] + qName + strings[13], ex);
		}

		super.endElement(namespaceURI, localName, qName);
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attributes) throws SAXException {
		try {
			// While an element is being skipped, nested start tags are ignored completely.
			if (skippedElement == null) {
				if (elementFilter == null ||
						(elementFilter != null &&
								elementFilter.acceptObject(namespaceURI, localName, qName, attributes))) {
					// Attributes are applied to whichever wrapper startNestedElement leaves
					// current.
					if (inRootObject) {
						startNestedElement(qName);
						setAttributes(attributes);
					} else if (qName.equals(rootElementName)) {
						// The root element binds the caller's object as the first stack entry.
						inRootObject = true;
						wrapper.object = rootObject;
						wrapper.clazz = rootObject.getClass();
						setAttributes(attributes);
						pushWrapper(wrapper);
					}
				} else {
					// Filter rejection skips this element and its whole subtree.
					skippedElement = qName;
				}
			}
		} catch (Exception e) {
			LOG.warn(strings[3] + qName + strings[2] + e.getMessage());
		}

		super.startElement(namespaceURI, localName, qName, attributes);
	}

	private HandlerWrapper popWrapper() {

		return (HandlerWrapper) wrapperStack.pop();
	}

	private HandlerWrapper peekWrapper() {

		return (HandlerWrapper) wrapperStack.peek();
	}

	private void pushWrapper(HandlerWrapper inWrapper) {
		wrapperStack.push(inWrapper);
	}

	private void finishElement(String qName) throws IllegalArgumentException,
	SecurityException, InstantiationException, IllegalAccessException,
	InvocationTargetException, NoSuchMethodException {
		// A simple-valued element has ended, so the gathered text is converted and the buffer is
		// reset for the next element.
		if (collectingText) {
			setValue(textBuffer.toString());
			textBuffer = new StringBuffer();
			collectingText = false;
		} else if (wrapperStack.size() > 0 &&
				peekWrapper().name.equals(qName)) {

			// Only an end tag matching the top wrapper's name closes an object; other end tags
			// change nothing here.
			wrapper = popWrapper();

			if (wrapper.isComplex) {
				HandlerWrapper lookup = null;

				// A collection item has ended: collections with other names, such as a finished
				// inner list, are dropped until the one named like this item is on top, and the
				// item is added to it.
				while (!wrapper.name.equals(((HandlerWrapper) collectionStack.peek()).name)) {
					collectionStack.pop();
				}

				lookup = (HandlerWrapper) collectionStack.peek();
				lookup.addToCollection(wrapper.object);

				// Stays true so that the next sibling start tag begins another item.
				expectingItem = true;

			} else if (wrapper.isCollection) {
				expectingItem = false;
				// Pops a second wrapper and makes that one current.
				wrapper = popWrapper();
			} else {
				expectingItem = false;
				// A nested bean has ended, so its parent, now on top, becomes current again.
				wrapper = peekWrapper();
			}

		}
	}

	private void setValue(String value) throws IllegalArgumentException,
	SecurityException, InstantiationException, IllegalAccessException,
	InvocationTargetException, NoSuchMethodException {

		// Converts the text by the property type resolved for the element or attribute; types with
		// no branch below are left unset.
		if (wrapper.type == stringClass) {
			wrapper.setter.invoke(wrapper.object, new Object[] { value });
		} else if (wrapper.type.isPrimitive()) {
			try {
				if (wrapper.type == long.class) {
					wrapper.setter.invoke(wrapper.object, new Object[] { new Long(value) });
				} else if (wrapper.type == int.class) {
					// An int accepts digits or the name of a public constant on the current class;
					// see parseInteger.
					wrapper.setter.invoke(wrapper.object, new Object[] { parseInteger(value) });
				} else if (wrapper.type == boolean.class) {
					wrapper.setter.invoke(wrapper.object, new Object[] { Boolean.valueOf(value)});
				}
			} catch (Exception e) {
				// Conversion failures for primitives, including a null returned by parseInteger,
				// are only logged.
				LOG.warn(strings[8] + wrapper.setter.getName() + strings[7] + wrapper.clazz.getName() + "");
			}
		} else if (wrapper.type == bigDecimalClass) {
			// Blank text sets the BigDecimal to null; any other text must parse, or the exception
			// reaches endElement.
			if (value != null && value.trim().length() == 0) {
				wrapper.setter.invoke(wrapper.object, new Object[] { null });
			} else {
				wrapper.setter.invoke(wrapper.object, new Object[] { new BigDecimal(value) });
			}
		} else if (wrapper.type == bitSetClass) {
			// BitSet and ArrayList properties accumulate: each element adds one bit or one entry
			// to the existing value, which is created on first use.
			BitSet bs = (BitSet) wrapper.getter.invoke(wrapper.object, emptyArgs);
			if (bs == null) {
				bs = new BitSet();
				wrapper.setter.invoke(wrapper.object, new Object[] { bs});
			}
			// The text names a public constant whose value is the bit index; for example, "red"
			// reads field RED.
			bs.set(parseFieldConstant(value));
		} else if (wrapper.type == arrayListClass) {
			ArrayList<String> al = (ArrayList<String>) wrapper.getter.invoke(wrapper.object, emptyArgs);
			if (al == null) {
				al = new ArrayList<String>();
				wrapper.setter.invoke(wrapper.object,new Object[] { al});
			}
			al.add(value);
		} else if (wrapper.type == longClass) {
			wrapper.setter.invoke(wrapper.object, new Object[] { new Long(value) });
		} else if (wrapper.type == integerClass) {
			wrapper.setter.invoke(wrapper.object, new Object[] { new Integer(value) });
		}
	}

	private Integer parseInteger(String value) {
		try {
			// For example, "42" gives 42, while "high" falls back to the public field HIGH, whose
			// value's text must parse as an int; otherwise the result is null.
			return new Integer(value);
		} catch (NumberFormatException e) {
			try {
				Field field = wrapper.clazz.getField(value.toUpperCase());
				return new Integer(field.get(wrapper.object).toString());
			} catch (Exception ex) {}
		}

		return null;
	}

	private int parseFieldConstant(String value) {
		try {
			// Returns -1 when the field is missing or its value is not an int.
			Field field = wrapper.clazz.getField(value.toUpperCase());
			return Integer.parseInt(field.get(wrapper.object).toString());
		} catch (Exception e) {}

		return -1;
	}

	private void startNestedElement(String qName) throws IllegalArgumentException,
	SecurityException, IllegalAccessException, InvocationTargetException,
	InstantiationException, NoSuchFieldException {
		try {
			// This is the next sibling of a finished item, so another item of the same collection
			// is created.
			if (expectingItem) {
				pushNewObject(qName);
			} else {
				try {
					// If no getter/setter pair exists for this name, the element and its subtree
					// are ignored.
					resolveAccessors(qName);
				} catch (Exception e) {
					skippedElement = qName;
					return;
				}

				// Simple types gather text; otherwise the property is either a collection or a
				// nested bean.
				collectingText = isAllowedType(qName);
				if (!collectingText) {
					// The collection is created and set on the parent, and its first item is
					// created at once from this same element.
					if (enterCollection(qName)) {
						wrapper.name = qName;
						expectingItem = true;

						pushNewObject(qName);
						return;
					}

					expectingItem = false;

					Object nestedObject = null;
					// Concrete types are built with their no-arg constructor; interfaces need a
					// static no-arg factory on rootClass whose name is a prefix plus the
					// capitalized element name.
					if (!wrapper.type.isInterface()) {
						nestedObject = wrapper.type.newInstance();
					} else if (rootClass != null) {
						// A missing factory method is swallowed at the end of this method, leaving
						// the element unmapped without a log entry.
						nestedObject = rootClass.getMethod(
								strings[14] + qName.substring(0, 1).toUpperCase() + qName.substring(1,qName.length()),null)
								.invoke(null,null);
					}

					// The new object is attached to the parent before its own children are read.
					wrapper.setter.invoke(wrapper.object, new Object[] { nestedObject });

					HandlerWrapper nestedWrapper = new HandlerWrapper();
					nestedWrapper.name = qName;
					nestedWrapper.clazz = wrapper.type;
					nestedWrapper.object = nestedObject;
					pushWrapper(nestedWrapper);
					wrapper = nestedWrapper;

				}
			}
		} catch (NoSuchMethodException e) {}
	}

	private void pushNewObject(String qName) throws IllegalArgumentException,
	SecurityException, NoSuchFieldException, InstantiationException,
	IllegalAccessException {
		expectingItem = false;

		HandlerWrapper subWrapper = new HandlerWrapper();
		// The parent is the top of wrapperStack, because collection wrappers are never pushed
		// there.
		HandlerWrapper mom = (HandlerWrapper) wrapperStack.get(wrapperStack.size()-1);
		// For example, element "orders" under parent class P is cached under P's name plus
		// "orders"; on a miss, the static field ORDERS declared on P supplies the class name.
		subWrapper.clazz = (Class) classCache.get(mom.clazz.getName() + "" + qName);
		if (subWrapper.clazz == null) {
			// the item class name is held in a constant named after the element
			Field nestedField = mom.clazz.getDeclaredField(qName.toUpperCase(Locale.US));
			String nestedClassName = (String) nestedField.get(wrapper.object);

			try {
				subWrapper.clazz = Class.forName(nestedClassName);
				classCache.put(mom.clazz.getName() + "" + qName, subWrapper.clazz);
			} catch (ClassNotFoundException e) {}
		}

		// Items are marked complex so that finishElement adds them to the open collection.
		subWrapper.object = subWrapper.clazz.newInstance();
		subWrapper.isComplex = true;
		subWrapper.name = qName;

		wrapper = subWrapper;

		pushWrapper(wrapper);
	}

	private void setAttributes(Attributes attributes) {
		int len = attributes.getLength();
		for (int i = 0; i < len; i++) {
			try {
				// Each attribute is set on its own; a failing one is dropped silently and the rest
				// still apply.
				setAttribute(attributes.getQName(i), attributes.getValue(i));
			} catch (Exception e) {}
		}
	}

	private void setAttribute(String name, String value)
	throws IllegalArgumentException, SecurityException, InstantiationException,
	IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		// Attributes map to properties the same way child elements do.
		resolveAccessors(name);
		setValue(value);
	}

	private void resolveAccessors(String name) throws SecurityException,
	NoSuchMethodException {
		// The key uses the name before capitalization, so "amount" and "Amount" are cached
		// separately.
		String cacheKey = wrapper.clazz.getName() + "" + name;
		ReflectionVO vo = (ReflectionVO) methodCache.get(cacheKey);

		if (vo == null) {
			// For example, "amount" becomes "Amount"; the getter must be public and take no
			// arguments, and the setter must take exactly the getter's return type.
			name = name.substring(0, 1).toUpperCase(Locale.US)
					+ name.substring(1, name.length());
			wrapper.getter = wrapper.clazz.getMethod(strings[1] + name, null);
			wrapper.type = wrapper.getter.getReturnType();
			wrapper.setter = wrapper.clazz.getMethod(strings[0] + name, new Class[] { wrapper.type });

			vo = new ReflectionVO();
			vo.setter = wrapper.setter;
			vo.getter = wrapper.getter;
			vo.returnType = wrapper.type;
			methodCache.put(cacheKey, vo);
		} else {
			wrapper.getter = vo.getter;
			wrapper.type = vo.returnType;
			wrapper.setter = vo.setter;
		}
	}

	private boolean enterCollection(String qName)
	throws IllegalArgumentException, IllegalAccessException,
	InvocationTargetException, InstantiationException {
		for (int i = 0; i < VALIDCOLLECTIONCLASS.length; i++) {
			// Only an exact match of the declared property type counts; a property typed as an
			// interface or a subclass is not treated as a collection.
			if (VALIDCOLLECTIONCLASS[i] == wrapper.type) {
				HandlerWrapper nestedWrapper = new HandlerWrapper();
				nestedWrapper.name = qName;
				nestedWrapper.type = wrapper.type;
				nestedWrapper.setter = wrapper.setter;
				nestedWrapper.getter = wrapper.getter;
				nestedWrapper.collectionType = VALIDCOLLECTIONTYPES[i];

				if (nestedWrapper.collection == null) {
					// A fresh collection replaces any value the property already had.
					nestedWrapper.createCollection(wrapper.type);
					nestedWrapper.clazz = wrapper.type;
					nestedWrapper.setter.invoke(wrapper.object, new Object[] { nestedWrapper.getCollection() });
					// The collection wrapper keeps the parent as its object.
					nestedWrapper.object = wrapper.object;
				}

				nestedWrapper.isCollection = true;
				// Tracked on collectionStack only, so wrapperStack keeps the parent on top for
				// pushNewObject.
				collectionStack.push(nestedWrapper);
				wrapper = nestedWrapper;

				return true;
			}
		}

		return false;
	}

	private boolean isAllowedType(String qName) {
		if (wrapper.type.isPrimitive()) return true;

		for (int i = 0; i < VALIDATTRIBUTESCLASS.length; i++) {
			if (VALIDATTRIBUTESCLASS[i] == wrapper.type) {
				return true;
			}
		}

		try {
			// Otherwise the current class may name a class in a public field named by strings[4];
			// text is collected if that class is one of the simple types.
			Field nestedTypeIdentifierField = wrapper.clazz.getField(strings[4]);
			Class nestedTypeIdentifierClass = Class.forName((String) nestedTypeIdentifierField.get(wrapper.object));

			for (int i = 0; i < VALIDATTRIBUTESCLASS.length; i++) {
				if (VALIDATTRIBUTESCLASS[i] == nestedTypeIdentifierClass) {
					return true;
				}
			}
		} catch (Exception e) {
			// A missing field or an unknown class means the type is not simple.
			return false;
		}

		return false;
	}

	public void characters(char[] ch, int start, int length)
	throws SAXException {
		// SAX may split text over several calls, so it is buffered until the end tag.
		if (collectingText) {
			textBuffer.append(new String(ch, start, length));
		}

		super.characters(ch, start, length);
	}
	// Cached getter, setter and return type for one class and property name.
	private class ReflectionVO {
		private Method setter;
		private Method getter;
		private Class returnType;
	}

	// Turns a missing class into NoClassDefFoundError, which fails the handler's static
	// initialization.
	static Class classOf(String className) {

		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	// Per-element state: the object being filled and its class, the accessors of the child
	// property last resolved, and, for collections, which of the three fields holds the instance.
	public class HandlerWrapper {
		private String name = "";
		private Method setter;
		private Method getter;
		private Class type;
		private Object object;
		private Class clazz;
		private boolean isCollection;
		private boolean isComplex;
		private int collectionType;

		private Collection collection;
		private Set set;
		private Map map;

		/**
		 * Instantiates clazz through its no-arg constructor and stores it in the field that
		 * collectionType selects.
		 */
		void createCollection(Class clazz) throws InstantiationException, IllegalAccessException {
			switch (collectionType) {
			case 1:
				collection = (Collection) clazz.newInstance();
				break;
			case 2:
				set = (Set) clazz.newInstance();
				break;
			case 3:
				map = (Map) clazz.newInstance();
			}
		}

		Object getCollection() {

			switch (collectionType) {
			case 1:
				return collection;
			case 2:
				return set;
			case 3:
				return map;
			}

			// Any other collectionType yields null.
			return null;
		}

		Object getObject() {
			return object;
		}

		Class getClazz() {
			return clazz;
		}

		private void addToCollection(Object inObject) {

			switch (collectionType) {
			case 1:
				collection.add(inObject);
				break;
			case 2:
				set.add(inObject);
				break;
			case 3:
				// Map items are keyed by toString, so an item whose text equals an earlier one's
				// replaces it.
				map.put(inObject.toString(), inObject);
			}
		}
	}
	private static char[] charsOf(String string)
	{
		char[] ca = string.toCharArray();
		if(ca.length == 1)
		{
			// Single-character input is first XORed with a fixed value.
			ca[0]^=0x5b;
		}
		return ca;
	}
	private static String decode(char[] b)
	{
		for(int i=0, n=b.length; i < n; i++)
		{
			// Each char is XORed in place with one of five fixed values picked by its index modulo
			// 5, so the input array is changed; the result is interned.
			b[i] ^= i % 5 == 0 ? 0x18 :
				i % 5 == 1 ? 0x57 :
					i % 5 == 2 ? 0x2c :
						i % 5 == 3 ? 0x44 : 0x5b;
		}
		final String s = new String(b);
		return s.intern();
	}

	// Static initializers run in textual order, so this array is filled before the class
	// references below index into it.
	private static String[] strings = new String[]{decode(charsOf("")),decode(charsOf("")),
		decode(charsOf("")),decode(charsOf("")),
		decode(charsOf("")),decode(charsOf("")),decode(charsOf("")),decode(charsOf("")),
		decode(charsOf("")),decode(charsOf("")),
		decode(charsOf("")),decode(charsOf("")),decode(charsOf("")),
		decode(charsOf("")),decode(charsOf(""))
	};
	// Each reference is loaded through classOf during class initialization, so a missing class
	// makes the handler class unusable.
	static Class enhancedHandlerClass=classOf(decode(charsOf("")));
	static Class stringClass=classOf(strings[9]);
	static Class bitSetClass=classOf(strings[6]);
	static Class bigDecimalClass=classOf(strings[11]);
	static Class integerClass=classOf(strings[10]);
	static Class longClass=classOf(strings[12]);
	static Class booleanClass=classOf(decode(charsOf("")));
	static Class arrayListClass=classOf(strings[5]);
	static Class hashtableClass=classOf(decode(charsOf("")));
	static Class hashMapClass=classOf(decode(charsOf("")));
	static Class hashSetClass=classOf(decode(charsOf("")));

	// runs after the class references above are resolved
	static {
		LOG = LogFactory.getLog(enhancedHandlerClass);
		// Indexes in VALIDCOLLECTIONCLASS must stay aligned with VALIDCOLLECTIONTYPES.
		VALIDATTRIBUTESCLASS = new Class[] {stringClass, bitSetClass, bigDecimalClass, integerClass, longClass, booleanClass};
		VALIDCOLLECTIONCLASS = new Class[] {arrayListClass, hashtableClass, hashMapClass, hashSetClass};
	}}
