package com.selsavia.arch.product;

import com.selsavia.arch.util.xml.IXMLalizable;

/**
 * This class handles display destination specification (main, MFY, summary).
 */
public class KVSdisplay implements IXMLalizable {

    /**
     * use to specify whether not to decompose VMs
     */
    private boolean doNotDecompVM;
    /**
     * use to specify whether to show on the main KVS
     */
    private boolean showOnMain;   
    /**
     * use to specify whether to show on the MFY KVS
     */
    private boolean showOnMFY;
    /**
     * use to specify whether to show it onto KSV that shows Summary
     */
    private boolean showOnSummary;

    /**
     * Name & values for the TAG attributes
     */
    private static final String ATTRIBUTES[] =
             {
            decodeString(encodedChars("")),
            decodeString(encodedChars("")),
            decodeString(encodedChars("")),
            decodeString(encodedChars(""))
            };

    public boolean getDoNotDecompVM()
    {
        return doNotDecompVM;
    }
    
	/**
	 *  Getter for showOnMain attribute.
	 */
	public boolean getShowOnMain() {
		return showOnMain;
	}

	/**
	 * Getter for showOnMFY attribute.
	 */
	public boolean getShowOnMFY() {
		return showOnMFY;
	}

	/**
	 * Getter for showOnSummary attribute.
	 */
	public boolean getShowOnSummary() {
		return showOnSummary;
	}
	
	/**
	 * Set the doNotDecompVM attribute.
	 */
    public void setDoNotDecompVM(boolean donotdecompvm)
    {
        this.doNotDecompVM = donotdecompvm;
    }
	
	/**
	 * Set the show on main attribute.
	 * @param showOnMainIn
	 */
	public void setShowOnMain(final boolean showOnMainIn) {
		this.showOnMain = showOnMainIn;
	}

	/**
	 * Set showOnMFY attribute.
	 * @param showOnMFYIn
	 */
	public void setShowOnMFY(final boolean showOnMFYIn) {
		this.showOnMFY = showOnMFYIn;
	}

	/**
	 * Set showOnSummary attribute.
	 * @param showOnSummaryIn
	 */
	public void setShowOnSummary(final boolean showOnSummaryIn) {
		this.showOnSummary = showOnSummaryIn;
	}

	/**
     * @return array of the 4 tag attribute names
     */
    public String[] retrieveTagAttributes() {
        return ATTRIBUTES;
    }

    /**
     * @return NULL
     */
    public String[] retrieveParameters() {
        return null;
    }

    private static char[] encodedChars(String str)
	{	
		char[] array = str.toCharArray();
		if (array.length == 1)
		{
			array[0] ^= 0x32;
		}
		return array;
	}
	
	private static String decodeString(final char[] array)
	{
		for(int i=0, len=array.length; i<len; ++i)
		{
			int key;
			switch(i % 5)
			{
                case 0:
					key = 7; break;
                case 1:
					key = 83; break;
                case 2:
					key = 27; break;
                case 3:
					key = 94; break;
                default:
					key = 50; break;
			}
            array[i] ^= key;
		}
		return new String(array).intern();
	}
}
