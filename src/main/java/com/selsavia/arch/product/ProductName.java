package com.selsavia.arch.product;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ProductName implements IXMLalizable {

    /**
     * static variable to hold the tagorder definition
     */
    private static final String[] TAGORDER = { decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")) };

    private String productCode;

    private String shortName;

    private String longName;

    private String dTName;

    private String prepareInstruction;

    private String nutritionalInfo;

    /**
     * Retrieves the dTName field from this ProductName
     * 
     * @return the dTName field from this ProductName
     * 
     * @see ProductName
     * @see String
     * 
     */
    public String getDTName() {
        return this.dTName;
    }

    /**
     * Retrieves the longName field from this ProductName
     * 
     * @return the longName field from this ProductName
     * 
     * @see ProductName
     * @see String
     * 
     */
    public String getLongName() {
        return this.longName;
    }

    /**
     * Retrieves the nutritionalInfo field from this ProductName
     * 
     * @return the nutritionalInfo field from this ProductName
     * 
     * @see ProductName
     * @see String
     * 
     */
    public String getNutritionalInfo() {
        return this.nutritionalInfo;
    }

    /**
     * Retrieves the prepareInstruction field from this ProductName
     * 
     * @return the prepareInstruction field from this ProductName
     * 
     * @see ProductName
     * @see String
     * 
     */
    public String getPrepareInstruction() {
        return this.prepareInstruction;
    }

    /**
     * Retrieves the productCode field from this ProductName
     * 
     * @return the productCode field from this ProductName
     * 
     * @see ProductName
     * @see String
     * 
     */
    public String getProductCode() {
        return this.productCode;
    }

    /**
     * Retrieves the shortName field from this ProductName
     * 
     * @return the shortName field from this ProductName
     * 
     * @see ProductName
     * @see String
     * 
     */
    public String getShortName() {
        return this.shortName;
    }

    /**
     * Assigns a new value to the dTName field from this ProductName
     * 
     * @param dTName
     *            The new dTName value for this ProductName
     * 
     * @see ProductName
     * @see String
     * 
     */
    public void setDTName(String dTName) {
        this.dTName = dTName;
    }

    /**
     * Assigns a new value to the longName field from this ProductName
     * 
     * @param longName
     *            The new longName value for this ProductName
     * 
     * @see ProductName
     * @see String
     * 
     */
    public void setLongName(String longName) {
        this.longName = longName;
    }

    /**
     * Assigns a new value to the nutritionalInfo field from this ProductName
     * 
     * @param nutritionalInfo
     *            The new nutritionalInfo value for this ProductName
     * 
     * @see ProductName
     * @see String
     * 
     */
    public void setNutritionalInfo(String nutritionalInfo) {
        this.nutritionalInfo = nutritionalInfo;
    }

    /**
     * Assigns a new value to the prepareInstruction field from this ProductName
     * 
     * @param prepareInstruction
     *            The new prepareInstruction value for this ProductName
     * 
     * @see ProductName
     * @see String
     * 
     */
    public void setPrepareInstruction(String prepareInstruction) {
        this.prepareInstruction = prepareInstruction;
    }

    /**
     * Assigns a new value to the productCode field from this ProductName
     * 
     * @param productCode
     *            The new productCode value for this ProductName
     * 
     * @see ProductName
     * @see String
     * 
     */
    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    /**
     * Assigns a new value to the shortName field from this ProductName
     * 
     * @param shortName
     *            The new shortName value for this ProductName
     * 
     * @see ProductName
     * @see String
     * 
     */
    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String toString() {
        return this.getProductCode();
    }

    /**
     * Retrieves the tag and attribute string array for this ProductName
     * 
     * @return the tag and attribute string array for this ProductName
     * 
     * @see com.selsavia.arch.util.xml.IXMLalizable
     */
    public String[] retrieveTagAttributes() {
        return null;
    }

    /**
     * Retrieves the parameter string array for this ProductName object.
     * 
     * @return the parameter string array for this ProductName object.
     * 
     * @see com.selsavia.arch.util.xml.IXMLalizable
     */
    public String[] retrieveParameters() {
        return TAGORDER;
    }

    /**
     * Customize how this ProductName is written to the specified stream.
     * 
     * @param aStream
     *            The serialization stream to write this object to.
     * 
     * @see ObjectOutputStream
     * 
     */
    private void writeObject(ObjectOutputStream aStream) throws IOException {
        aStream
                .writeObject((this.productCode == null) ? null
                        : this.productCode.intern());
        aStream
                .writeObject((this.shortName == null) ? null
                        : this.shortName.intern());
        aStream.writeObject((this.longName == null) ? null : this.longName
                .intern());
        aStream
                .writeObject((this.dTName == null) ? null : this.dTName
                        .intern());
        aStream
                .writeObject((this.nutritionalInfo == null) ? null
                        : this.nutritionalInfo.intern());
        aStream
                .writeObject((this.prepareInstruction == null) ? null
                        : this.prepareInstruction.intern());
    }

    /**
     * Customize how this ProductName is read from the specified stream.
     * 
     * @param aStream
     *            The serialization stream to read this object from.
     * 
     * @see ObjectInputStream
     * 
     */
    private void readObject(ObjectInputStream aStream) throws IOException,
            ClassNotFoundException {
        this.productCode = (String) aStream.readObject();
        this.shortName = (String) aStream.readObject();
        this.longName = (String) aStream.readObject();
        this.dTName = (String) aStream.readObject();
        this.nutritionalInfo = (String) aStream.readObject();
        this.prepareInstruction = (String) aStream.readObject();
    }
    
    static private char[] toChars(String str) {
		char[] cs = str.toCharArray();
		if ( cs.length == 1 ) {
			cs[0]^=0x62;
		}
		return cs;
	}

	static private String decode(char[] cs) {
		for (int i = 0, j = cs.length; i < j; i++) {
				switch (i%5) {
				case 0: cs[i]^=0x2e;
						break;
				case 1: cs[i]^=0x60;
						break;
				case 2: cs[i]^=0x45;
						break;
				case 3: cs[i]^=0x1e;
						break;
				default: cs[i]^=0x62;
						break;
				}
		}
		return (new String(cs)).intern();
	}   
}
