package com.selsavia.arch.util;

import com.selsavia.arch.exception.UnexpectedException;
import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.util.xml.XMLEnhanced;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.BitSet;

/**
 * Adds a transparent layer in order to convert the old String representation based XML API to a Java Bean (attribute) oriented API.
 */
public class XMLEnhancedHelper
{
    private static String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
										decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
										decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
										decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
										decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
										decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
										decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    static Class dateClass = classForName(strings[4]);
	static Class integerClass = classForName(strings[1]);
	static Class bitSetClass = classForName(strings[6]);
	static Class stringClass = classForName(strings[2]);
	static Class bigDecimalClass = classForName(strings[15]);
	static Class bigIntegerClass = classForName(strings[11]);
	static Class longClass = classForName(strings[10]);
	static Class booleanClass = classForName(strings[9]);
	static Class doubleClass = classForName(strings[0]);
	static Class timeClass = classForName(strings[12]);
	static Class objectClass = classForName(strings[7]);

    private static XMLEnhanced xml = new XMLEnhanced();
	private static final SimpleDateFormat TIME_FORMATTER = 
			new SimpleDateFormat(decode(toChars("")));
     
    /** Prevents object instantiation. */
    private XMLEnhancedHelper()
    {
    }

    /**
     * Builds an XML document from the data of a Java Bean Object.
     *
     * @return XML document holding the bean's data, or <code>null</code> if the bean is <code>null</code>
     */
    public static StringBuffer unMarshalBean(Object bean)
    {
    	if(bean == null) return null;
        StringBuffer xmlDocument = new StringBuffer();
        try {
			xmlDocument.append(xml.toXML(bean, strings[28]).toString());
		} catch (Exception ex) {
			throw new RuntimeException(strings[29] + bean.getClass().getName() + strings[8], ex);
		}
        return xmlDocument;
    }

    /**
     * Populates the given Java Bean Object with data from an XML Document.
     *
     * @return Java Bean Object populated with XML data
     */
    public static Object marshalBean(StringBuffer xmlDocument, Object bean)
    {
    	String objectName = bean.getClass().getName();
    	int lastDotIndex = objectName.lastIndexOf('.') + 1;
        if(lastDotIndex > 0) objectName = objectName.substring(lastDotIndex);

    	if(xmlDocument != null) {
    		try {
    			new XMLEnhanced(xmlDocument).populateObject(bean, objectName, null);
			} catch (XMLException ex) {
				throw new RuntimeException(strings[26] + bean.getClass().getName() + strings[27], ex);
        	}
        } else
    		bean = null;
        return bean;
    }

    /**
     * Returns a <code>Method</code> that is used for setting the given attribute name.
     *
     * @param obj Object containing setter method
     * @param attributeName name of attribute to be set
     *
     * @return <code>Method</code> that is used for setting the given attribute name
     */
    public static Method getSetter(Object obj, String attributeName)
    {
        String setterName = strings[16]
        						+ Character.toUpperCase(attributeName.charAt(0))
                + attributeName.substring(1);

        Method [] methods = obj.getClass().getMethods();

        Method setter = null;

        for (int i = 0; (i < methods.length); i++)
        {
            if (methods[i].getName().equals(setterName))
            {
                setter = methods[i];
                break;
            }
        }

        return setter;
    }


    /**
     * Returns a <code>Method</code> that is used for getting the given attribute name.
     *
     * @param obj Object containing getter method
     * @param attributeName name of attribute to be retrieved
     *
     * @return <code>Method</code> that is used for getting the given attribute name
     */
    public static Method getGetter(Object obj, String attributeName)
    {
        String getterName = strings[19]
        						+ Character.toUpperCase(attributeName.charAt(0))
                + attributeName.substring(1);

        Method [] methods = obj.getClass().getMethods();

        Method getter = null;

        for (int i = 0; (i < methods.length); i++)
        {
            if ((methods[i].getName().equals(getterName)) && (methods[i].getParameterTypes().length == 0))
            {
                getter = methods[i];
                break;
            }
        }

        return getter;
    }

    /**
     * Returns an object that is used for getting the value per the given getter and object.
     * If the value is an integer, the matching entry of the attribute's enumeration array is
     * returned when one exists.
     *
     * @param obj Object containing getter method
     * @param attributeName name of attribute to be retrieved
     *
     * @return <code>Object</code> that is used for getting the given attribute name
     */
    public static Object getObject(Object obj, String attributeName)
    {
        Method getter = getGetter(obj, attributeName);
        Object getterValue;

        if (getter != null) {
            try {
                getterValue = getter.invoke(obj);

                if (getterValue == null) {
                    if (getter.getReturnType() == dateClass) {
                    	getterValue = new java.util.Date(0L);
                    }
                    else { 
                    	getterValue = null;
                    }
                } else {
                    if (getterValue.getClass() == integerClass || getterValue.getClass() == int.class) {

                        String enumeratedAttributeName = attributeName.toUpperCase();

                        try {
                            Field enumerationField = obj.getClass().getField(enumeratedAttributeName);

                            String[] enumerations = (String[]) enumerationField.get(obj);

                            getterValue = enumerations[Integer.parseInt(getterValue.toString())];
                        } catch (Exception ex) {
                            // Do nothing, simply use the integer representation
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println(strings[17] + obj.getClass().getName() + strings[18] + attributeName + strings[8]);
                throw new RuntimeException(strings[17] + obj.getClass().getName() + strings[18] + attributeName + strings[8], e);
            }
        } else
        	getterValue = null;
        return getterValue;
    }

    /**
     * Returns an Object that is used for getting the value per the given getter, object and optional index into the object.
     *
     * @param obj Object containing getter method
     * @param attributeName name of attribute to be retrieved
     * @param indexAttributeId optional index into the object
     *
     * @return Object that is used for getting the given attribute name
     */
    public static Object getObject(Object obj, String attributeName, String indexAttributeId)
        throws UnexpectedException
    {
    	try {
	        Method getter = getGetter(obj, attributeName);
	
	        //
	        // Resolve using a BitSet or with a Wrapper object...
	        //
	        if(getter != null && getter.getReturnType() == bitSetClass && indexAttributeId != null) {
	    		int theIndex = obj.getClass().getField(indexAttributeId).getInt(obj);
	    		BitSet bs = (BitSet) getter.invoke(obj, null);
	            return (bs.get(theIndex)) ? Boolean.TRUE : Boolean.FALSE;
	        } else if(indexAttributeId != null) {
	    		String wrapperBeanName = getInnerFieldName(indexAttributeId);
	    		Method getterWrapper = getGetter(obj, wrapperBeanName);
	    		if(getterWrapper == null)
	    			System.out.println(indexAttributeId);

	    		Object wrapper = (Object) getterWrapper.invoke(obj,null);
	            if(wrapper == null) {
	            	wrapper = getterWrapper.getReturnType().newInstance();
	            	Method setterWrapper = getSetter(obj, getInnerFieldName(indexAttributeId));
	            	Object params[] = new Object[1];
	            	params[0] = wrapper;

	            	setterWrapper.invoke(obj, params);
	            }
	    		return getObject(wrapper, attributeName);
	        } else {
	            return getObject(obj, attributeName);
	        }
		} catch(Exception e) {
   	       throw new UnexpectedException(strings[17] + obj.getClass().getName() + strings[18] + attributeName + strings[8], e);
		}

	}

    private static String getInnerFieldName(String indexAttributeId) {
    	return indexAttributeId.substring(indexAttributeId.lastIndexOf("") + 1);
	}

	/**
     * Sets the value for the given attribute on the given object to the String representation of the
     * given value. If the setter is for an integer field, this method will validate that the String
     * is part of the enumeration set for this property.
     *
     * @param obj Object being set
     * @param attributeId name of attribute to be set
     * @param valueAsString String representation for value to be set
     */
    public static void setValue(Object obj, String attributeId, String valueAsString)
    {
    	Method getter = getGetter(obj, attributeId);
        Class getterReturnType = getter.getReturnType();
        Method setter = getSetter(obj, attributeId);
        Object value = parseValue(getterReturnType, valueAsString);

        try {
            Class[] params = setter.getParameterTypes();

            //
            // Determine if the attribute is an integer enumeration type
            //
            if ((params[0] == int.class || params[0] == integerClass) && value.getClass() == stringClass){

                String enumeratedAttributeName = attributeId.toUpperCase();
                Field enumerationField = obj.getClass().getField(enumeratedAttributeName);

                String[] enumerations = (String[]) enumerationField.get(obj);

                int enumId = -1;
                for( int i = 0; i < enumerations.length; i++ ) {
                    if( value.equals(enumerations[i]) ) {
                        enumId = i;
                        break;
                    }
                }

                if( enumId == -1 )
                    throw new RuntimeException(strings[25] + value + strings[23] + attributeId + strings[21] + obj.getClass().getName() + strings[8]);
                value = new Integer(enumId);
            }

            setter.invoke(obj, new Object[] { value });
        } catch (Exception e) {
            throw new RuntimeException(strings[22] + value + strings[24] + attributeId + strings[8] + strings[20] + obj.getClass().getName() + strings[8], e);
        }
    }


    /**
     * Converts the String to the most appropriate Java Bean object type.
     *
     * @param fieldClass The class to convert the value to
     * @param valueAsString The String representation of the value
     *
     * @return the value converted from the String representation
     */
    public static Object parseValue(Class fieldClass, String valueAsString)
    {
        if( valueAsString == null) return null;

        if (fieldClass.isPrimitive()) {
            try {
                if (fieldClass.equals(int.class)) {
                    return Integer.valueOf(valueAsString);
                } else if (fieldClass.equals(long.class)) {
                    return Long.valueOf(valueAsString);
                } else if (fieldClass.equals(double.class)) {
                    return Double.valueOf(valueAsString);
                } else if (fieldClass.equals(float.class)) {
                    return Float.valueOf(valueAsString);
                } else if (fieldClass.equals(boolean.class)) {
                    return Boolean.valueOf(valueAsString);
                } else if (fieldClass.equals(byte.class)) {
					return Byte.valueOf(valueAsString);
				} else if (fieldClass.equals(char.class)) {
                    if(valueAsString.length() == 1)
						return new Character(valueAsString.charAt(0));
				}
            } catch (NumberFormatException e) {
                return valueAsString;
		    }
        } else if (fieldClass.equals(stringClass)) {
            return valueAsString;
        } else if (fieldClass.equals(bigDecimalClass)) {
            return new BigDecimal(valueAsString.trim().equals("") ? "" : valueAsString);
        } else if (fieldClass.equals(bigIntegerClass)) {
        	return new BigInteger(valueAsString);
        } else if (fieldClass.equals(longClass)) {
    		return Long.valueOf(valueAsString);
        } else if (fieldClass.equals(booleanClass)) {
        	return Boolean.valueOf(valueAsString);

        } else if (fieldClass.equals(integerClass)) {
            return Integer.valueOf(valueAsString);

        } else if (fieldClass.equals(doubleClass)) {
            return Double.valueOf(valueAsString);

        } else if (fieldClass.equals(dateClass)) {
            try {
				if(valueAsString == null || valueAsString.trim().equals(""))
					return new java.util.Date(0L);
	            if(valueAsString != null && valueAsString.length() > 10)
					return XMLEnhanced.DEFAULT_DATE_TIME_FORMAT.parse(valueAsString);
	            else
					return XMLEnhanced.DEFAULT_DATE_FORMAT.parse(valueAsString);
			} catch (Exception ex) {
 				throw new RuntimeException(strings[3] + valueAsString);
			}

        } else if (fieldClass.equals(timeClass)) {
			try	{
                return new Time(XMLEnhanced.DEFAULT_TIME_FORMAT.parse(valueAsString).getTime());
    		} catch(Exception ex) {
    			try	{
                    return new Time(XMLEnhanced.DEFAULT_TIME_FORMAT_OPTIONAL.parse(valueAsString).getTime());
                } catch(Exception ex2) {
	    			try {
						return new Time(TIME_FORMATTER.parse(valueAsString).getTime());
				    } catch (Exception ex3) {
	    				throw new RuntimeException(strings[14] + valueAsString);
	    			}
                }
            }
        } else if (fieldClass.equals(bitSetClass)) {
        	return (valueAsString.toString());

        } else { // Fall back to a single-argument String or Object constructor

	        try {
    	        Constructor fieldConstructors[] = fieldClass.getConstructors();

                for(int i=0;i<fieldConstructors.length;i++) {
					Class params[] = fieldConstructors[i].getParameterTypes();
					if(params.length == 1) {
						if(params[0].equals(stringClass)) {
							return fieldConstructors[i].newInstance(valueAsString);
						}
        	        }
    	        }
                for(int i=0;i<fieldConstructors.length;i++) {
					Class params[] = fieldConstructors[i].getParameterTypes();
					if(params.length == 1) {
						if(params[0].equals(objectClass)) {
							return fieldConstructors[i].newInstance(valueAsString);
						}
        	        }
    	        }
    	    }
    	    catch(Exception e) {}
        }
        throw new RuntimeException(strings[13] + valueAsString + strings[5] + fieldClass.getName() + strings[8]);
    }


    /**
     * Sets the value for the given attribute on the given object to the String representation of the
     * given value. If the setter is for an integer field, this method will validate that the String
     * is part of the enumeration set for this property.
     *
     * @param obj Object being set
     * @param attributeId name of attribute to be set
     * @param valueAsString String representation for value to be set
     * @param indexAttributeId optional index into the object
     *
     * @throws UnexpectedException
     */
    public static void setValue(Object obj, String attributeId, String valueAsString, String indexAttributeId)
        throws UnexpectedException
    {
        Method getter = null;
        Class getterReturnType = null;

        //
        // Attempt to resolve using a wrapper attribute name.
        //
        try {
			getter = getGetter(obj, attributeId);
	        getterReturnType = getter.getReturnType();
		} catch (java.lang.RuntimeException rex) {
	   		String wrapperBeanName = getInnerFieldName(indexAttributeId);
			getterReturnType = getGetter(obj, wrapperBeanName).getReturnType();
	   		Method getterWrapper = getGetter(obj, wrapperBeanName);
            try {
                obj = getterWrapper.invoke(obj);
            } catch (java.lang.IllegalArgumentException e) {
                throw new UnexpectedException(strings[31] + valueAsString, e);
            } catch (java.lang.IllegalAccessException e1) {
                throw new UnexpectedException(strings[32] + getterWrapper.getName(), e1);
            } catch (java.lang.reflect.InvocationTargetException e2) {
                throw new UnexpectedException(strings[30] + getterWrapper.getName(), e2);
            }

            getterReturnType = getGetter(obj, attributeId).getReturnType();
		}

        Method setter = getSetter(obj, attributeId);
        Object value = parseValue(getterReturnType, valueAsString);

        try {
            Class[] params = setter.getParameterTypes();

            //
            // Determine if the attribute is an integer enumeration type
            //
            if( (params[0] == int.class || params[0] == integerClass) && value.getClass() == stringClass){

                String enumeratedAttributeName = attributeId.toUpperCase();
                Field enumerationField = obj.getClass().getField(enumeratedAttributeName);

                String[] enumerations = (String[]) enumerationField.get(obj);

                int enumId = -1;
                for( int i = 0; i < enumerations.length; i++ ) {
                    if( value.equals(enumerations[i]) ) {
                        enumId = i;
                        break;
                    }
                }

                if( enumId == -1 )
                    throw new RuntimeException(strings[25] + value + strings[23] + attributeId + strings[21] + obj.getClass().getName() + strings[8]);
                value = new Integer(enumId);
            }

            if (params[0] == bitSetClass) {
	    		int theIndex = obj.getClass().getField(indexAttributeId).getInt(obj);
	            BitSet bs = (BitSet) getter.invoke(obj, null);
            	bs.set(theIndex, valueAsString.equals(strings[34])?true:false);
            	value = bs;
            }

            setter.invoke(obj, new Object[] { value });
        } catch (Exception e) {
            throw new UnexpectedException(strings[33] + value + strings[21] + obj.getClass().getName() + strings[8], e);
        }
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    

    private static char[] toChars(String source)
	{
		char[] target = source.toCharArray();
		
		if(target.length == 1) {
			target[0] = (char) (target[0] ^ 57);
		}
		
		return target;
	}
	
	private static String decode(char[] ctext)
	{
		for(int i=0, len=ctext.length; i<len; i++)
		{
			ctext[i] = (char) (ctext[i]^(i%5==0?9:i%5==1?14:i%5==2?111:i%5==3?3:57));
		}

		return new String(ctext).intern();
	}
}
