/*
 * Describes one component keyed by product code, with quantity limits, charge and refund
 * thresholds, a price list, a serving factor, and several display and substitution fields. The
 * IXMLalizable methods expose the decoded TAGORDER names as child parameters and report no tag
 * attributes. Java serialization goes through the private writeObject and readObject pair, which
 * fixes the field order on the stream. Equality and hashing both rest on productCode alone, so two
 * components with the same code are interchangeable as map keys.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;

/**
 * An IXMLalizable Component can be added to a Composition.
 */
public class Component implements Cloneable,

IXMLalizable
{
    private static final long                    serialVersionUID = -7701576130364738258L;

    /**
     * Each entry is decoded once at class load by decodeChars, then decodeString.
     * retrieveParameters returns this same array to every caller, so all callers share one
     * instance.
     */
    static private final String                  TAGORDER[]       = {decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")) };


    private String                               productCode;

    private int                                  defaultQuantity;

    private int                                  minQuantity;

    private int                                  maxQuantity;

    private int                                  refundThreshold;

    private int                                  chargeThreshold;

    private boolean                              costInclusive;

    private PriceList                            priceList;

    private BigDecimal                           servingFactor;

    private String                               forceCompDisplay;

    /**
     * Product code impacted on RTM
     */
    private String                               productCodeImpactedOnRTM;

    /**
     * Product code substitute on RTM
     */
    private String                               substituteOnRTM;
    
    private boolean                              plainGrill;


    public String getSubstituteOnRTM()
    {
        return substituteOnRTM;
    }


    public void setSubstituteOnRTM(String substituteOnRTM)
    {
        this.substituteOnRTM = substituteOnRTM;
    }


    public String getProductCodeImpactedOnRTM()
    {
        return productCodeImpactedOnRTM;
    }


    public void setProductCodeImpactedOnRTM(String productCodeImpactedOnRTM)
    {
        this.productCodeImpactedOnRTM = productCodeImpactedOnRTM;
    }


    public void setServingFactor(BigDecimal servingFactor)
    {
        this.servingFactor = servingFactor;
    }


    public BigDecimal getServingFactor()
    {
        return servingFactor;
    }


    public void setPriceList(PriceList priceList)
    {
        this.priceList = priceList;
    }


    public PriceList getPriceList()
    {
        return priceList;
    }


    public String getForceCompDisplay()
    {
        return forceCompDisplay;
    }


    public void setForceCompDisplay(String forceCompDisplay)
    {
        this.forceCompDisplay = forceCompDisplay;
    }


    /**
     * Object.clone makes a shallow copy, so the clone shares the PriceList, BigDecimal and String
     * references with this object.
     */
    protected Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }


    public String getProductCode()
    {
        return productCode;
    }


    public int getChargeThreshold()
    {
        return chargeThreshold;
    }


    public boolean getCostInclusive()
    {
        return costInclusive;
    }


    public int getDefaultQuantity()
    {
        return defaultQuantity;
    }


    public int getMaxQuantity()
    {
        return maxQuantity;
    }


    public int getMinQuantity()
    {
        return minQuantity;
    }


    public int getRefundThreshold()
    {
        return refundThreshold;
    }


    public void setChargeThreshold(int iInput)
    {
        chargeThreshold = iInput;
    }


    public void setCostInclusive(boolean bInput)
    {
        costInclusive = bInput;
    }


    public void setDefaultQuantity(int iInput)
    {
        defaultQuantity = iInput;
    }


    public void setMaxQuantity(int iInput)
    {
        maxQuantity = iInput;
    }


    public void setMinQuantity(int iInput)
    {
        minQuantity = iInput;
    }


    public void setProductCode(String sInput)
    {
        productCode = sInput;
    }


    public void setRefundThreshold(int iInput)
    {
        refundThreshold = iInput;
    }


    /**
     * Returns null rather than an empty array, because this type maps only child parameters from
     * retrieveParameters.
     */
    public String[] retrieveTagAttributes()
    {
        return null;
    }


    public String[] retrieveParameters()
    {
        return TAGORDER;
    }


    /**
     * Writes the five ints first, then costInclusive, then the object fields, with plainGrill
     * last. readObject must consume them in the same order, so a new field has to be added at the
     * same position in both methods.
     */
    private void writeObject(ObjectOutputStream os) throws IOException
    {
        os.writeInt(chargeThreshold);
        os.writeInt(defaultQuantity);
        os.writeInt(maxQuantity);
        os.writeInt(minQuantity);
        os.writeInt(refundThreshold);
        os.writeBoolean(costInclusive);
        os.writeObject(productCode == null ? null : productCode);
        os.writeObject(priceList);
        os.writeObject(servingFactor);
        os.writeObject(forceCompDisplay);
        os.writeObject(productCodeImpactedOnRTM == null ? null : productCodeImpactedOnRTM);
        os.writeObject(substituteOnRTM == null ? null : substituteOnRTM);
        os.writeBoolean(plainGrill);

    }


    /**
     * Reads the stream in the order writeObject produced it: five ints, one boolean, the object
     * fields, then plainGrill.
     */
    private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException
    {
        chargeThreshold = is.readInt();
        defaultQuantity = is.readInt();
        maxQuantity = is.readInt();
        minQuantity = is.readInt();
        refundThreshold = is.readInt();
        costInclusive = is.readBoolean();
        productCode = (String) is.readObject();
        priceList = (PriceList) is.readObject();
        servingFactor = (BigDecimal) is.readObject();
        try
        {
            forceCompDisplay = is.readUTF();
        }
        catch (EOFException e)
        {
            forceCompDisplay = (String) is.readObject();
        }
        productCodeImpactedOnRTM = (String) is.readObject();
        substituteOnRTM = (String) is.readObject();
        plainGrill = is.readBoolean();

    }


    /**
     * Returns productCode as it is, including null. equals compares these strings.
     */
    public String toString()
    {
        return productCode;
    }


    /**
     * Two components are equal when their toString values, which are their product codes, match.
     * Quantities, thresholds and the price list are ignored, which keeps this consistent with
     * hashCode.
     */
    public boolean equals(Object o)
    {
        if (o == null)
            return false;
        else if (o instanceof Component)
        {
            return ((Component) this).toString().equals(o.toString());
        }
        else
            return false;
    }


    /**
     * A null product code hashes to 0; otherwise the String hash of the code is used, matching
     * equals.
     */
    public int hashCode()
    {
        return productCode == null ? 0 : productCode.hashCode();
    }


	public boolean getPlainGrill() {
		return plainGrill;
	}


	public void setPlainGrill(boolean plainGrill) {
		this.plainGrill = plainGrill;
	}



    /**
     * Returns the characters of s unchanged, except that a one-character input is XORed with the
     * key decodeString applies at index 4 mod 5.
     */
    private static char[] decodeChars(String s)
    {
	char ac[] = s.toCharArray();
	if(ac.length == 1)
	    ac[0] ^= 's';
	return ac;
    }

    /**
     * Works in place on the array. Each character is XORed with one of five key characters chosen
     * by its index mod 5, and the result is interned so equal decoded names share one String
     * instance.
     */
    private static String decodeString(char ac[])
    {
	int i = ac.length;
	for(int j = 0; i > j; j++)
	{
	    char c = ac[j];
	    switch(j % 5)
	    {
	    case 0: 
		c ^= '~';
		break;

	    case 1: 
		c ^= 'g';
		break;

	    case 2: 
		c ^= '"';
		break;

	    case 3: 
		c ^= 't';
		break;

	    default:
		c ^= 's';
		break;
	    }
	    ac[j] = c;
	}

	return (new String(ac)).intern();
    }

}
