package com.selsavia.arch.view;

import com.selsavia.arch.datatypes.views.IItemTenderView;
import com.selsavia.arch.util.xml.XMLString;

import java.math.BigDecimal;

/**
 *
 * A tender entry object, shows the amount and type of a tender.
 *
 */
public final class ItemTenderView implements IItemTenderView
{

  private static final long serialVersionUID = 1239487232231123l;

  /**
   * The tender code.
   */
  private String code;
  
  /**
   * The internationalized description of the tender.
   */
  private String description;
  
  /**
   * The kind of tender.
   */
  private int kind;
  
  /**
   * The fiscal index associated with the tender.
   */
  private String fiscalIndex;
  
  /**
   * The amount associated with the tender.
   */
  private BigDecimal value;
  
  /** The amount associated with the tender in foreign currency */
  private BigDecimal valueForeign;
  /** The exchange rate */
  private BigDecimal exchangeRate;
  /** The tender code for the tender that gives change (if the tender is a tender change) */
  private String tenderChangeId;
  
  /** The tender code of the tender that is overriden (if the tender is an tender override) */
  private String tenderOverringId = "";
  
  /**
   * The color associated with the tender.
   */
  private String colorRGB;
  
  /**
   * The quantity of tenders with the same code
   */
  private int quantity = 1;
  
  /** Category of the tender. Default value is -2 **/
  private int tenderCategory = -2;
  
  /** External authorization **/
  private String extAuth;

  public String getId()
  {
    return code;
  }

  /**
   * Gets the tender description.
   *
   * @return the description of the tender
   */
  public String getDescription()
  {
    return description;
  }

  /**
   * Gets the kind of the tender.
   *
   * @return the kind of the tender
   */
  public int getKind()
  {
    return kind;
  }

  /**
   * Gets the amount associated with the tender item.
   *
   * @return the amount, in BigDecimal value
   */
  public BigDecimal getLocalAmount()
  {
    return value;
  }  
 
  /**
   * Sets the tender code.
   */
  public void setCode(String code)
  {
    this.code = code;
  }
 
  /**
   * Sets the description of the item.
   *
   * @param description the description to be used
   */
  public void setDescription(String description)
  {
    this.description = description;
  }

  
  public void setKind(int kind)
  {
    this.kind = kind;
  }

  
  public void setValue(BigDecimal value)
  {
    this.value = value;
  }
 
  public String getColorRGB()
  {
      return colorRGB;
  }
  
  public void setColorRGB(String colorRGB)
  {
      this.colorRGB = colorRGB;
  }
  
  public void toXML(StringBuffer xml)
  {
    xml.append(strs[9]);
    xml.append(strs[27]).append(kind).append(strs[20]);
    if (value != null)
      xml.append(strs[15]).append(value).append(strs[0]);
    if (valueForeign != null)
        xml.append(strs[26]).append(valueForeign).append(strs[8]);
    if (exchangeRate != null )
        xml.append(strs[7]).append(exchangeRate).append(strs[21]);
    if (extAuth != null)
        xml.append(strs[22]).append(extAuth).append(strs[5]);                
    xml.append(strs[3]).append(code).append(strs[14]);
    xml.append(strs[2]).append(XMLString.replaceInvalidChar(description)).append(strs[6]);
    xml.append(strs[10]).append(colorRGB).append(strs[12]);
    xml.append(strs[23]).append(fiscalIndex).append(strs[11]);
    xml.append(strs[24]).append(tenderChangeId).append(strs[17]);
    xml.append(strs[18]).append(tenderOverringId).append(strs[19]);
    xml.append(strs[13]).append(quantity).append(strs[4]);
    xml.append(strs[1]).append(tenderCategory).append(strs[25]);
    xml.append(strs[16]);
  }    
  
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(description).append(" ");
    sb.append(value).append(" ");
 
    if ( valueForeign != null && !valueForeign.equals(new BigDecimal("")) ) {
      sb.append(strs[29]).append(valueForeign).append(" ");
      sb.append(strs[28]).append(exchangeRate).append("");
    }
 
    return sb.toString();
  }

  /**
   * Sets the attributes of the tender, according to 
   * the specified name.
   *
   * @param name the name of the attribute to be set
   * @param value the value of the attribute to be set
   */
      
  public void setTenderAttribute(String name, String value)
  {
    
      
    if (name.equals(strs[43])) 
      {
      kind = Integer.parseInt(value);
      return;
    }
    if (name.equals(strs[30])) 
      {
        this.value = new BigDecimal(value);
        return;
    }      
      
    if (name.equals(strs[35]))
      {
        this.valueForeign = new BigDecimal(value);
        return;
      }
      
    if (name.equals(strs[34]))
      {
       this.exchangeRate = new BigDecimal(value);
       return;
      }
      
    if (name.equals(strs[32]))
      {
        this.fiscalIndex = value;
        return;
      }
      
    if (name.equals(strs[33]))
      {
        tenderCategory = Integer.parseInt(value);
        return;
      }
      
    if (name.equals(strs[41]))
      {
        this.code = value;
        return;
      }
      
    if (name.equals(strs[38]))
      {
        this.colorRGB = value;
        return;
      }
      
    if (name.equals(strs[36]))
      {
        this.description = value;
        return;
      }
      
    if (name.equals(strs[31]) || name.equals(strs[37]))
      {
        quantity = Integer.parseInt(value);
        return;
      }      
    if (name.equals(strs[42]))
      {
        tenderChangeId = value;
        return;
      }
    if (name.equals(strs[39]))
      {
        extAuth = value;
        return;
      }
    if (name.equals(strs[40]))
      {
        tenderOverringId = value;
      }      
  }

  public void setFiscalIndex(String fiscalIndex)
  {
    this.fiscalIndex = fiscalIndex;

  }

  public String getFiscalIndex()
  {
    return fiscalIndex;
  }  

  public int getQuantity()
  {
    return quantity;
  }
  
  /**
   * Adds an amount to the tender entry.
   * @param amount the amount in local currency
   * @param forAmount the amount in foreign currency
   */
  public void addAmount(BigDecimal amount, BigDecimal forAmount)
  {
      if (amount.signum() != 0 || forAmount.signum() != 0){
          quantity++;
      }
    if (this.value != null) {
      this.value = this.value.add(amount);
    } else {
      this.value = amount;
    }
      
    if (this.valueForeign != null) {
      this.valueForeign = this.valueForeign.add(forAmount);
    } else {
      this.valueForeign = forAmount;
    }
  }

  public String getTenderChangeId() {
    return tenderChangeId;
  }

  public void setTenderChangeId(String tenderChangeId) {
    this.tenderChangeId = tenderChangeId;
  }
  
  public void setTenderOverringId(String tenderOverringId) {
    this.tenderOverringId = tenderOverringId;
  }
  
  public int getTenderCategory() {
    return tenderCategory;
  }

  public void setTenderCategory(int tenderCategory) {
    this.tenderCategory = tenderCategory;
  }

  public void setValueForeign(BigDecimal valueForeign) {
    this.valueForeign = valueForeign;
  }

  public BigDecimal getForeignAmount() {
    return valueForeign;
  }

  public void setExchangeRate(BigDecimal exchangeRate) {
    this.exchangeRate = exchangeRate;
  }

  public BigDecimal getExchangeRate() {
    return exchangeRate;
  }

  public void setExtAuth(String extAuth) {
    this.extAuth = extAuth;
  }

  public String getExtAuth() {
    return extAuth;
  }

  public String getTenderOverringId() {
    return tenderOverringId;
  }


    private final static int XOR_KEY_4 = 25;
    private final static int XOR_KEY_3 = 49;
    private final static int XOR_KEY_2 = 61;
    private final static int XOR_KEY_1 = 69;
    private final static int XOR_KEY_0 = 5;

    private static char[] decrypt(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] = (char) (a[0] ^ XOR_KEY_4);
        }
      return a;
    }
    
    private static String decrypt(char[] a) {
        int length = a.length;
        for (int x=0;x<length;x++) {
              switch(x%5) {
                case 0:
                    a[x] ^= XOR_KEY_0;
                    break;
                case 1:
                    a[x] ^= XOR_KEY_1;
                    break;
                case 2:
                    a[x] ^= XOR_KEY_2;
                    break;
                case 3:
                    a[x] ^= XOR_KEY_3;
                    break;
                default:
                    a[x] ^= XOR_KEY_4;
              }
        }
        return new String(a).intern();
    }


    private static String[] strs = new String[]{
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
decrypt(decrypt("")),
    };

}
