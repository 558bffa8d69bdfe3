/*
 * Reads and writes bean-style properties on wrapper objects by reflection, and walks a SearchTree
 * from the StoreDB root down to one wrapper instance. getGetter and getSetter scan the public
 * methods of the object's class for a name built from a fixed prefix plus the column name with its
 * first letter upper-cased. getObject and setWrapperValue use those methods, and translate integer
 * columns through a public String[] field named after the upper-cased column. getWrapper moves the
 * tree down a level each time it calls increaseLevel, so the tree's position changes as a side
 * effect.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.IUpdatable;
import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.util.xml.SearchTree;
import com.selsavia.arch.util.xml.XMLEnhanced;
import com.selsavia.pos.core.controller.PosDB;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * Helper functions for wrappers
 */
public class WrapperHelper
{
    /**
     * Both Class fields stay null until first needed; getObject and setWrapperValue fill them
     * through classForName and then compare types against them by identity.
     */
    static Class integerClass;
    static Class dateClass;
    private static String[] strings = { decode(toChars("")), decode(toChars("")),decode(toChars("")), decode(toChars("")),
        decode(toChars("")),decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
         decode(toChars("")), decode(toChars("")), decode(toChars("")),decode(toChars("")), 
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))
    };
    /**
     * Method to get the wrapper value 
     * 
     * @param theObject     object
     * @param columnName    column name (String) 
     * @return              string 
     */ 
    public static String getWrapperValue(Object theObject, String columnName) throws XMLException
    {
        Object value = null;
        
        // The accessor name is the prefix plus columnName with its first character upper-cased, so
        // column "price" gives prefix + "Price". An empty columnName makes charAt(0) throw
        // StringIndexOutOfBoundsException.
        String methodName = strings[4] + Character.toUpperCase(columnName.charAt(0)) + columnName.substring(1);

        try
        {
            // getMethod finds only public, parameterless methods, inherited ones included. Any
            // lookup or invocation failure, including an exception thrown by the getter itself, is
            // wrapped in an XMLException that carries the class name.
            Method method = theObject.getClass().getMethod(methodName);
            value = method.invoke(theObject);
        }
        catch (Exception e)
        {
            throw new XMLException(strings[2], e, new String[] { theObject.getClass().getName() });
        }
        
        // String.valueOf turns a null getter result into the text "null" rather than returning
        // null.
        return String.valueOf(value);
    }

    /**
     * Method to get the wrapper object
     * 
     * @param theObject     object
     * @param columnName    column name (String) 
     * @return value of the column (Object)            
     */ 
    public static Object getObject(Object theObject, String columnName)
    {
        Object theValue = null;
        // If no matching getter exists, method stays null and null is returned without invoking
        // anything.
        Method method = getGetter(theObject, columnName);
        Class theReturnType = null;
        
        if (method != null)
        {
            try
            {
                theValue = method.invoke(theObject);
                
                // A null result becomes a Date at epoch 0 when the getter's declared return type
                // is the cached class; any other null is returned as is.
                if (theValue == null)
                {
                    theReturnType = method.getReturnType();
                    if (theReturnType == (dateClass == null ? (dateClass = classForName(strings[9])) : dateClass))
                        return new Date(0);
                    else
                        return  null;
                }

                // When the value's class matches the cached class, the value is treated as an
                // index into a lookup table.
                if ((theValue.getClass() == (integerClass == null ? (integerClass = classForName(strings[8])) : integerClass)) || theValue.getClass() == Integer.TYPE)
                {
                    String theEnumName = columnName.toUpperCase();
                    try
                    {
                        // The table is a public String[] field named after the upper-cased column:
                        // column "status" with value 2 reads field STATUS and returns STATUS[2]. A
                        // missing field, a wrong field type or an out-of-range index falls into
                        // the empty catch and keeps the original value.
                        Field theField = theObject.getClass().getField(theEnumName);
                        String[] theAlternate = (String[]) theField.get(theObject);
                        theValue = theAlternate[Integer.parseInt(theValue.toString())];
                    }
                    catch (Exception ex)
                    {
                        //Do not care. We will return the original value.
                    }
                }
            }
            catch (Exception ex)
            {
                // Any reflection failure is printed to standard output and then rethrown unchecked
                // with the same message.
                System.out.println(strings[10] + theObject.getClass().getName() + strings[11] + columnName + strings[7]);
                throw new RuntimeException(strings[10] + theObject.getClass().getName() + strings[11] + columnName + strings[7], ex);
            }
        }
        
        return theValue;
    }

    /**
     * Method to get the Setter object
     * 
     * @param theObject     object
     * @param columnName    column name (String) 
     * @return Setter       (Method)            
     */ 
    public static Method getSetter(Object theObject, String columnName)
    {
        Method method = null;
        String methodName = strings[16] + Character.toUpperCase(columnName.charAt(0)) + columnName.substring(1);

        Method[] methods = theObject.getClass().getMethods();
        
        // If several public methods share the name, the last one in getMethods() order is kept,
        // and that order is unspecified; unlike getGetter, the parameter count is not checked.
        for (int i = 0; i < methods.length; i++)
        {
            String name = methods[i].getName();
            if (name.equals(methodName))
            {
                method = methods[i];
            }
            
            if (BusinessObjectHelper.debugFlag)
                break;
        }

        return method;
    }

    /**
     * Method to get the Getter object
     * 
     * @param theObject     object
     * @param columnName    column name (String) 
     * @return Getter       (Method)            
     */ 
    public static Method getGetter(Object theObject, String  columnName)
    {
        Method method = null;
        
        String methodName = strings[4] + Character.toUpperCase(columnName.charAt(0)) + columnName.substring(1);
        Method[] methods = theObject.getClass().getMethods();

        for (int i = 0; i < methods.length; i++)
        {
            String name = methods[i].getName();
            // Only parameterless methods qualify, so overloads that take arguments are skipped.
            if (name.equals(methodName) && methods[i].getParameterTypes().length == 0)
            {
                method = methods[i];
            }
            
            if (BusinessObjectHelper.debugFlag)
                break;
        }

        return method;
    }
    
    /**
     * Method to set the wrapper value 
     * 
     * @param theObject     object
     * @param columnName    column name (String) 
     * @param theValue      (String)          
     */ 
    
    public static void setWrapperValue(Object theObject, String columnName, String theValue)
    {
        boolean stop = BusinessObjectHelper.debugFlag;
        Object value = null; 

        // The getter's return type drives the conversion. A missing getter throws
        // NullPointerException here, outside the try, while a missing setter fails inside the try
        // and is rewrapped.
        Method getter = getGetter(theObject, columnName);
        Class type = getter.getReturnType();
        Method setter = getSetter(theObject, columnName);
        
        try
        {
            // XMLEnhanced.getObject converts the text to the getter's type. This result is what
            // gets set, unless the setter's first parameter is int or the cached class.
            value = XMLEnhanced.getObject(theObject, type, theValue, columnName);

            Class paramType = setter.getParameterTypes()[0];
            if (paramType == Integer.TYPE || paramType == (integerClass == null ? (integerClass = classForName(strings[8])) : integerClass))
            {
                String theEnumName = columnName.toUpperCase();
                Field theField = theObject.getClass().getField(theEnumName);
                String[] theAlternate = (String[]) theField.get(theObject);
                
                int nValue = -1;
                // For an integer setter the text is looked up in the upper-cased-column String[]
                // field, and its index is stored: "B" in {"A","B"} stores 1. No match leaves -1,
                // which triggers the exception below.
                for (int i = 0; i < theAlternate.length; i++)
                {
                    if (theValue.equals(theAlternate[i]))
                    {
                        nValue = i;
                        if (!stop)
                            break;
                    }
                    if (stop)
                        break;
                }

                if (nValue == -1)
                    throw new RuntimeException(strings[15] + theValue + strings[12] + columnName + strings[13] + theObject.getClass().getName() + strings[7]);

                // Boxing the index lets invoke pass it to either an int or a boxed parameter.
                value = new Integer(nValue);
            }
            
            //Sets the value in the object
            setter.invoke(theObject, value);
        }
        catch (Exception ex)
        {
            // Every failure in conversion, field lookup or invocation, including the
            // unmatched-text exception above, is rethrown here with the value converted so far.
            throw new RuntimeException(strings[14] + value + strings[13] + theObject.getClass().getName() + strings[7], ex);
        }
    }

    /**
     * Method to get the wrapper object (IUpdatable) 
     * 
     * @param theTree     object
     * @return   Wrapper  (Object)          
     */ 
    public static Object getWrapper(SearchTree theTree) throws XMLException
    {
        // The walk starts at the StoreDB singleton, and the current tag picks the starting wrapper
        // before the descent loop.
        Object wrapper = StoreDB.getInstance();
        Class wrapperClass = wrapper.getClass();
        
        String targetWrapper = theTree.getTag();
        
        // Under this tag, the next level's key value chooses either the store configuration or a
        // parameter object. A parameter object is named by the following two key values, a table
        // name and then an entry key, each read after moving down one level.
        if (targetWrapper.equals(strings[6]))
        {
            theTree.increaseLevel();
            
            if (theTree.getKeyValue().equals(strings[3]) || theTree.getKeyValue().equals(strings[0]))
            {
                wrapper = StoreDB.getInstance().getConfiguration();
            }
            else if (theTree.getKeyValue().equals(strings[5]))
            {
                theTree.increaseLevel();
                String tableName = theTree.getKeyValue();
                theTree.increaseLevel();
                wrapper = PosDB.getInstance().getParameterObject(tableName, theTree.getKeyValue());
            }
        }
        else if (!targetWrapper.equals(strings[1]))
        {
            // Any other tag names a parameterless accessor on StoreDB, formed from the prefix plus
            // the tag unchanged. The tag matched on the line above leaves StoreDB itself as the
            // start.
            targetWrapper = theTree.getTag();
            String methodName =  strings[4] + targetWrapper;
            
            try
            {
                Method method = wrapperClass.getMethod(methodName);
                wrapper = method.invoke(wrapper);
            }
            catch (Exception e)
            {
                throw new XMLException(strings[2], e, new String[] { wrapper.getClass().getName() });
            }
        }

        // Descent continues while the wrapper's class name doesn't end with the target tag and the
        // wrapper is IUpdatable. Each step moves down a level and retrieves the child using the
        // tag as table name and the tree's key. A wrapper that isn't IUpdatable ends the loop and
        // is returned as it is.
        while (!wrapper.getClass().getName().endsWith(theTree.getTargetTag()) && wrapper instanceof IUpdatable)
        {
            theTree.increaseLevel();
            
            String tableName = theTree.getTag();
            
            try
            {
                wrapper = ((IUpdatable) wrapper).retrieve(tableName, theTree.getKey());
            }
            catch (Exception e)
            {
                throw new XMLException(strings[2], e, new String[] { wrapper.getClass().getName() });
            }
        }

        return wrapper;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers need no
     * handler.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }
    
       private static char [] toChars(String str) { char [] tmp = str.toCharArray();if(tmp.length == 1) tmp[0] ^= 0x15; return tmp; }
   private static String decode(char [] chars) { for(int i = 0, n = chars.length;i < n;i++) { switch(i % 5) { case 0 : chars[i] ^= 0x3E; break; case 1 : chars[i] ^= 0x1A; break; case 2: chars[i] ^= 0x75; break; case 3: chars[i] ^= 0x04; break; default: chars[i] ^= 0x15; } } return (new String(chars)).intern(); }
}
