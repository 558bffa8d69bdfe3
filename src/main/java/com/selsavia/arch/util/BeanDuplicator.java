package com.selsavia.arch.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.util.BitSet;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Does a deep clone of Bean.
 */
public class BeanDuplicator {
    
    /**
     * Cache of the getter and setter pairs found for every bean class.
     */
    private HashMap cache = new HashMap();
    
    /**
     * Originals mapped to their copies during one duplication.
     */
    private HashMap objectCache = new HashMap();
    
    /**
     * Duplicates a bean and all its related objects.
     * @param obj object to duplicate.
     * @return copy of the object.
     * @throws Exception on any error.
     */
    public Object duplicateBean(Object obj) throws Exception {
        // objectCache maps originals to copies for one top-level call only. The getter/setter
        // cache lasts until clearCache.
        Object value = duplicateBean0(obj);
        
        // Last, clean the objects container
        objectCache.clear();
        return value;
    }
    
    /**
     * Do the real work of "cloning a bean". It just copy the "getter" returned
     * values into the setter methods.
     * 
     * @param obj object to clone.
     * @return object cloned.
     * @throws Exception in case of error.
     */
    private Object duplicateBean0(Object obj) throws Exception {
        if (obj == null) {
            return null;
        }
        // The bean class needs an accessible no-argument constructor; otherwise newInstance throws
        // and the whole duplication fails.
        Object copy = obj.getClass().newInstance();
        FieldMethods[] f = getFieldsList(obj);
        for (int i = 0; i < f.length; i++) {
            // A null argument array invokes the getter with no arguments.
            Object value = f[i].getter.invoke(obj, null);
            
            // Primitive results arrive boxed and are set on the copy unchanged.
            if (!f[i].getter.getReturnType().isPrimitive()) {
                // The declared return type, not the runtime class, chooses the copy strategy. A
                // field declared as Object holding a String is therefore copied reflectively.
                value = duplicateComplexValue(
                        f[i].getter.getReturnType(),
                        value);
            }
            
            f[i].setter.invoke(copy, value);
        }
        return copy;
    }
    
    /**
     * Clears the cache of getter and setter pairs so that its memory
     * can be freed.
     * */
    public void clearCache() {
        cache.clear();
    }
    
    /**
     * Duplicate an object value. In case that the object is one of the
     * wrapper classes (String, Long, ...) it is returned as is. Otherwise
     * another object representing the same value is created.
     * 
     * @param retType - declared type of the value.
     * @param value - Value of the object.
     * @return clon of the object value.
     * @throws Exception - If something goes wrong.
     */
    @SuppressWarnings("unchecked")
    private Object duplicateComplexValue(Class retType, Object value) 
        throws Exception {
        if (value == null) {
            return null;
        }
        
        // if the value is cached, or we have already cloned it then
        // returns the clone.
        if (objectCache.containsKey(value)) {
            return objectCache.get(value);
        }
        
        Object ret = null;
        if (retType.equals(String.class)
                || retType.equals(Long.class)
                || retType.equals(Boolean.class)
                || retType.equals(Integer.class)
                || retType.equals(Double.class)
                || retType.equals(Character.class)) {
            // Immutable wrappers are returned as is and are not stored in objectCache.
            return value;
        } else if (retType.equals(BigDecimal.class)) {
            // Rebuilding from toString keeps the scale, so "1.50" stays scale 2 and is not turned
            // into 1.5.
            ret = new BigDecimal(((BigDecimal) value).toString());
        } else if (retType.equals(BigInteger.class)) {
            ret = new BigInteger(((BigInteger) value).toString());
        } else if (retType.equals(Date.class)) {
            ret = ((Date) value).clone();
        } else if (retType.equals(Time.class)) {
            ret = ((Time) value).clone();            
        } else if (retType.equals(BitSet.class)) {
            ret = ((BitSet) value).clone();
        } else if (Map.class.isAssignableFrom(retType)) {
            ret = duplicateMap((Map) value);
        } else if (Collection.class.isAssignableFrom(retType)) {
            ret = duplicateCollection((Collection) value);
        } else if (Cloneable.class.isAssignableFrom(retType)) {
            // Cloneable interface implemented, we can do a clone and invoke it.
            try {
                // If clone is missing or fails, ret stays null and the value falls through to the
                // reflective copy below.
                ret = retType.getMethod("clone", null).invoke(value, null);
            } catch (Exception e) {
                // Could not clone it. just do a duplicate same as
                // a complex object.
            }
        }
        
        // Not a primitive object (or something we decided to treat as such)
        // try a recursive "reflected recursion".
        if (ret == null) {
            // Any value not matched above is copied as a bean, so it also needs a no-argument
            // constructor and setter/getter pairs.
            ret = duplicateBean0(value);
        }
        
        // Store the objects "cloned" for this bean in cache
        objectCache.put(value, ret);
        
        return ret;
    }
    
    /**
     * Duplicates an array and its elements.
     * @param src - Array to clon.
     * @return Clon of the array.
     * @throws Exception - If a duplication give an exception.
     */
    private Object[] duplicateArray(Object[] src) throws Exception {
        // Null elements stay null. Non-null ones are duplicated by their runtime class.
        Object[] ret = new Object[src.length];
        for (int i = 0; i < ret.length; i++) {
            if (src[i] != null) {
                ret[i] = duplicateComplexValue(src[i].getClass(), src[i]);
            }
        }
        return ret;
    }
    
    /**
     * Duplicates a Collection and its values.
     * @param src object to "duplicate".
     * @return duplicated object.
     * @throws Exception on any error the deep cloning process.
     */
    @SuppressWarnings("unchecked")
    private Object duplicateCollection(Collection src) throws Exception {
        Object[] newSrc = duplicateArray(src.toArray());
        // The copy is built as the same collection class through its no-argument constructor, with
        // elements added in toArray order.
        Collection ret = (Collection) src.getClass().newInstance();
        for (int i = 0; i < newSrc.length; i++) {
            ret.add(newSrc[i]);
        }
        return ret;
    }
    
    /**
     * Duplicates a Map to another Map.
     * @param src Map to clone.
     * @return Cloned map.
     * @throws Exception on errors.
     */
    @SuppressWarnings("unchecked")
    private Object duplicateMap(Map src) throws Exception {
        Object[] entries = src.entrySet().toArray();
        // The copy is built as the same map class through its no-argument constructor. It keeps
        // the original keys; null values stay null, others are duplicated by their runtime class.
        Map ret = (Map) src.getClass().newInstance();
        for (int i = 0; i < entries.length; i++) {
            Object value = ((Map.Entry) entries[i]).getValue();
            ret.put(((Map.Entry) entries[i]).getKey(),
                    value == null ? null : duplicateComplexValue(value.getClass(), value));
        }
        return ret;
    }
    
    /**
     * Gets the setter methods and the matching getters of a bean,
     * cached per class.
     * @param obj Object that contains the fields. 
     * @return FieldMethods[] with the methods to invoke.
     */
    private FieldMethods[] getFieldsList(Object obj) {
        Class retType = obj.getClass();
        FieldMethods[] ret = (FieldMethods[]) cache.get(retType);
        if (ret != null) {
            return ret;
        }
        Method[] methods = retType.getMethods();
        
        Method[] setters = new Method[methods.length - 5];
        int setterCounter = 0;
        for (int i = 0; i < methods.length; i++) {
            // A setter is any public, non-static method, inherited ones included, whose name
            // starts with "set" and that takes exactly one parameter.
            if (methods[i].getName().startsWith("set")
                    && methods[i].getParameterTypes().length == 1
                    && !Modifier.isStatic(methods[i].getModifiers())) {
                setters[setterCounter++] = methods[i];
            }
        }
        FieldMethods[] fields = new FieldMethods[setterCounter];
        int fieldCounter = 0;
        for (int i = 0; i < setterCounter; i++) {
            // The getter name is the setter name with its first letter changed to 'g', so setName
            // gives getName. "is" getters are never matched, so boolean fields with only isX are
            // skipped.
            String getterName = 
                (new StringBuffer())
                    .append('g')
                    .append(setters[i].getName().substring(1))
                    .toString();
            
            try {
                // A missing no-argument getter throws, and the catch drops that setter.
                Method getter = retType.getMethod(getterName, null);
                FieldMethods fieldMethods = new FieldMethods(getter, setters[i]);
                fields[fieldCounter++] = fieldMethods;
            } catch (Exception e) {
                // If getter is not found, we can't handle this
                // field, just continue to the next one.
            }
        }
        // Correct the field list with the total of fields gotten.
        if (fieldCounter != fields.length) {
            // Trims to the pairs actually found. For example, 4 setters with 3 matching getters
            // leave an array of length 3.
            FieldMethods[] fixed = new FieldMethods[fieldCounter];
            System.arraycopy(fields, 0, fixed, 0, fieldCounter);
            fields = fixed;
        }
        // Cached per class, including empty results, so each class is scanned only once until
        // clearCache.
        cache.put(retType, fields);
        return fields;
    }
    
    /**
     * The class contains the method to invoke the setter as well as
     * the getter.
     */
    private static class FieldMethods {
        /**
         * Getter.
         */
        private final Method getter;
        /**
         * Setter.
         */
        private final Method setter;
        
        /**
         * Create the object.
         * @param getter Getter method.
         * @param setter Setter method.
         */
        private FieldMethods(Method getter, Method setter) {
            this.getter = getter;
            this.setter = setter;
        }
    }
}
