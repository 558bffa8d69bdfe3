/*
 * Holds a product's production settings in fifteen fields (eleven longs and four strings), read
 * and written through plain getters and setters, and adds an XML name list and custom Java
 * serialization. TAGORDER is built once at class load by passing each literal through encodedChars
 * and then decodedString. writeObject and readObject move the fields in one fixed order with no
 * default serialization, so the two methods must stay in step with each other and with the field
 * list.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.datatypes.IProductionLevel;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ProductionLevel implements IProductionLevel, IXMLalizable
{
    private String  baseProd;
    private long    displayType;
    private String  endDisplayTime;
    private long    foodSafetyQty;
    private long    holdingTime;
    private long    maxLevel;
    private String  measureUnit;
    private long    minLevel;
    private long    minTimeForHist;
    private long    prepareTime;
    private long    primeQuantity;
    private long    quantity;
    private String  startDisplayTime;
    private long    timeIntervalAccHist;
    private long    updTimeInterval;
    /**
     * Fifteen names, as many as there are fields. They are computed during class initialization,
     * before any instance exists, and every instance shares them.
     */
    private static final String[] TAGORDER = { decodedString(encodedChars("")), decodedString(encodedChars("")), decodedString(encodedChars("")), decodedString(encodedChars("")), decodedString(encodedChars("")), decodedString(encodedChars("")), decodedString(encodedChars("")), decodedString(encodedChars("")), decodedString(encodedChars("")), decodedString(encodedChars("")), decodedString(encodedChars("")),decodedString(encodedChars("")), decodedString(encodedChars("")), decodedString(encodedChars("")), decodedString(encodedChars(""))};

    public String getBaseProd()
    {
        return baseProd;
    }

    public long getDisplayType()
    {
        return displayType;
    }

    public String getEndDisplayTime()
    {
        return endDisplayTime;
    }

    public long getFoodSafetyQty()
    {
        return foodSafetyQty;
    }

    public long getHoldingTime()
    {
        return holdingTime;
    }

    public long getMaxLevel()
    {
        return maxLevel;
    }

    public String getMeasureUnit()
    {
        return measureUnit;
    }

    public long getMinLevel()
    {
        return minLevel;
    }

    public long getMinTimeForHist()
    {
        return minTimeForHist;
    }

    public long getPrepareTime()
    {
        return prepareTime;
    }

    public long getPrimeQuantity()
    {
        return primeQuantity;
    }

    public long getQuantity()
    {
        return quantity;
    }

    public String getStartDisplayTime()
    {
        return startDisplayTime;
    }

    public long getTimeIntervalAccHist()
    {
        return timeIntervalAccHist;
    }

    public long getUpdTimeInterval()
    {
        return updTimeInterval;
    }

    public void setBaseProd(String baseProd)
    {
        this.baseProd = baseProd;
    }

    public void setDisplayType(long displayType)
    {
        this.displayType = displayType;
    }

    public void setEndDisplayTime(String endDisplayTime)
    {
        this.endDisplayTime = endDisplayTime;
    }

    public void setFoodSafetyQty(long foodSafetyQty)
    {
        this.foodSafetyQty = foodSafetyQty;
    }

    public void setHoldingTime(long holdingTime)
    {
        this.holdingTime = holdingTime;
    }

    public void setMaxLevel(long maxLevel)
    {
        this.maxLevel = maxLevel;
    }

    public void setMeasureUnit(String measureUnit)
    {
        this.measureUnit = measureUnit;
    }

    public void setMinLevel(long minLevel)
    {
        this.minLevel = minLevel;
    }

    public void setMinTimeForHist(long minTimeForHist)
    {
        this.minTimeForHist = minTimeForHist;
    }

    public void setPrepareTime(long prepareTime)
    {
        this.prepareTime = prepareTime;
    }

    public void setPrimeQuantity(long primeQuantity)
    {
        this.primeQuantity = primeQuantity;
    }

    public void setQuantity(long quantity)
    {
        this.quantity = quantity;
    }

    public void setStartDisplayTime(String startDisplayTime)
    {
        this.startDisplayTime = startDisplayTime;
    }

    public void setTimeIntervalAccHist(long timeIntervalAccHist)
    {
        this.timeIntervalAccHist = timeIntervalAccHist;
    }

    public void setUpdTimeInterval(long updTimeInterval)
    {
        this.updTimeInterval = updTimeInterval;
    }

    public String[] retrieveTagAttributes()
    {
        return null;
    }

    /**
     * Returns the static TAGORDER array itself, not a copy, so a caller that writes into it
     * changes the names every other caller sees.
     */
    public String[] retrieveParameters()
    {
        return TAGORDER;
    }

    /**
     * Writes the eleven longs first, in this order, and then the four strings. defaultWriteObject
     * is never called, so a new field is not saved unless it is written here and read back at the
     * same position in readObject.
     */
    private void writeObject(ObjectOutputStream o)
        throws IOException
    {
        o.writeLong(displayType);
        o.writeLong(foodSafetyQty);
        o.writeLong(holdingTime);
        o.writeLong(maxLevel);
        o.writeLong(minLevel);
        o.writeLong(minTimeForHist);
        o.writeLong(prepareTime);
        o.writeLong(primeQuantity);
        o.writeLong(quantity);
        o.writeLong(timeIntervalAccHist);
        o.writeLong(updTimeInterval);
        // writeObject accepts null, so an unset string is written as null and read back as null.
        o.writeObject(baseProd == null ? null : baseProd);
        o.writeObject(endDisplayTime == null ? null : endDisplayTime);
        o.writeObject(measureUnit == null ? null : measureUnit);
        o.writeObject(startDisplayTime == null ? null : startDisplayTime);            
    }
 
    /**
     * Must read exactly what writeObject wrote, with the same types in the same order. Shifting
     * one slot gives wrong values or a stream error.
     */
    private void readObject(ObjectInputStream o)
        throws IOException, ClassNotFoundException
    {
        displayType = o.readLong();
        foodSafetyQty = o.readLong();
        holdingTime = o.readLong();
        maxLevel = o.readLong();
        minLevel = o.readLong();
        minTimeForHist = o.readLong();
        prepareTime = o.readLong();
        primeQuantity = o.readLong();
        quantity = o.readLong();
        timeIntervalAccHist = o.readLong();
        updTimeInterval = o.readLong();
        baseProd = (String)o.readObject();
        endDisplayTime = (String)o.readObject();
        measureUnit = (String)o.readObject();
        startDisplayTime = (String)o.readObject();            
    }

    /**
     * Copies the text into a new char array. Only a one-char input has that char XORed with 0x23,
     * the same key decodedString uses where i % 5 is 4.
     */
    private static char[] encodedChars(String p) {
    	char[] chars = p.toCharArray();
    	if (chars.length == 1)
    		chars[0] ^= 0x23;
    	return chars;
    }

    // XORs each char with a key repeating every five positions
    private static String decodedString(char[] val) {
        // res aliases val, so the array is changed in place. Each caller here passes a fresh array
        // from encodedChars.
        char[] res = val;
    	for (int i = 0; val.length > i; i++) {
            int key;
            // The key comes from the position modulo five. For example, position 7 gives 7 % 5 = 2
            // and key 65, while position 9 gives 4 and falls to the default key 35.
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 35;
                    break;
            }
            res[i] ^= key;
    	}
    	// Interning returns the pooled instance, so equal names from separate decodes share one
    	// String object.
    	return new String(res).intern();
    }
}
