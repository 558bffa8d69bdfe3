/*
 * Holds receipt tax settings, exposed both through ITaxDefinition and as an XML bean whose nine
 * child tag names are in TAGORDER. The three display flags start as true and the two int fields
 * start at 0. grandTotalExclusions stays null until setGrandTotalExclusions is called, because the
 * empty constructor builds nothing. retrieveTagAttributes returns null, so the tag has no
 * attributes, and the tag names are restored at class load by toChars followed by decode.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.datatypes.ITaxDefinition;
import com.selsavia.arch.util.xml.IXMLalizable;

public class TaxDefinition implements ITaxDefinition, IXMLalizable
{
  /**
   * Nine names decoded during class initialization; retrieveParameters returns this same array on
   * every call.
   */
  private static final String[] TAGORDER = {
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars(""))
      };
  private String legalName;
  private String defaultReceiptHeader;
  private String defaultReceiptFooter;
  private int menuPriceBasis;
  private int calculationType;
  /**
   * The flags default to true, so an instance whose setter is never called reports that tax is
   * displayed.
   */
  private boolean displayTaxToCustomer = true;
  private boolean displayTaxOnSalePanel = true;
  private boolean displayTaxOnReceipt = true;
  /**
   * Unlike the children of Production and StoreProfile, this is not created by the constructor, so
   * callers of getGrandTotalExclusions must handle null.
   */
  private GrandTotalExclusions grandTotalExclusions;

  public int getCalculationType()
  {
    return calculationType;
  }

  public String getDefaultReceiptFooter()
  {
    return defaultReceiptFooter;
  }

  public String getDefaultReceiptHeader()
  {
    return defaultReceiptHeader;
  }

  public boolean getDisplayTaxToCustomer()
  {
    return displayTaxToCustomer;
  }

  public GrandTotalExclusions getGrandTotalExclusions()
  {
    return grandTotalExclusions;
  }

  public String getLegalName()
  {
    return legalName;
  }

  public int getMenuPriceBasis()
  {
    return menuPriceBasis;
  }

  public void setCalculationType(int calculationType)
  {
    this.calculationType = calculationType;
  }

  public void setDefaultReceiptFooter(String defaultReceiptFooter)
  {
    this.defaultReceiptFooter = defaultReceiptFooter;
  }

  public void setDefaultReceiptHeader(String defaultReceiptHeader)
  {
    this.defaultReceiptHeader = defaultReceiptHeader;
  }

  public void setDisplayTaxToCustomer(boolean displayTaxToCustomer)
  {
    this.displayTaxToCustomer = displayTaxToCustomer;
  }

  public void setGrandTotalExclusions(GrandTotalExclusions grandTotalExclusions)
  {
    this.grandTotalExclusions = grandTotalExclusions;
  }

  public void setLegalName(String legalName)
  {
    this.legalName = legalName;
  }

  public void setMenuPriceBasis(int menuPriceBasis)
  {
    this.menuPriceBasis = menuPriceBasis;
  }

    /**
     * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveTagAttributes()
     */
    public String[] retrieveTagAttributes()
    {
      return null;
    }

    /**
     * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveParameters()
     */
    public String[] retrieveParameters()
    {
      return TAGORDER;
    }
  /**
   * Does nothing; all defaults come from the field initializers.
   */
  public TaxDefinition()
  {
  }

  public void setDisplayTaxOnSalePanel(boolean displayTaxOnSalePanel)
  {
    this.displayTaxOnSalePanel = displayTaxOnSalePanel;
  }

  public boolean getDisplayTaxOnSalePanel()
  {
    return displayTaxOnSalePanel;
  }

  public void setDisplayTaxOnReceipt(boolean displayTaxOnReceipt)
  {
    this.displayTaxOnReceipt = displayTaxOnReceipt;
  }

  public boolean getDisplayTaxOnReceipt()
  {
    return displayTaxOnReceipt;
  }

		private static char[] toChars(String val)
		{
			char[] temp = val.toCharArray();
			// A one-char input is XORed with 95 here and again with 63 by decode's case 0.
			if(temp.length == 1) temp[0] ^= 95;
			return temp;
		}
    
		private static String decode(char[] val)
		{
			char[] temp = val;
			// XORs in place with keys 63, 111, 104, 31 and 95, chosen by position modulo 5; index
			// 10 wraps back to 63.
			for(int i = 0, j = temp.length; i < j; i++)
			{
				switch(i%5)
				{
					case 0 : temp[i] ^= 63; break;				
					case 1 : temp[i] ^= 111; break;				
					case 2 : temp[i] ^= 104; break;
					case 3 : temp[i] ^= 31; break;
					default : temp[i] ^= 95;
				}
			}
			// Interned, so equal decoded names share one String instance.
			return new String(temp).intern();
		}
}
