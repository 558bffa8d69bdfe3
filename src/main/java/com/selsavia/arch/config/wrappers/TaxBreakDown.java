/*
 * Bean for one tax band: a start and end value with the amount that applies, all three BigDecimal.
 * The three TAGORDER names are the parameter list handed to the XML layer; no tag attributes are
 * declared.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.math.BigDecimal;

public class TaxBreakDown implements IXMLalizable
{
  private static final String[] TAGORDER = { decode(toChars("")),
                                             decode(toChars("")),
                                             decode(toChars("")),
                                           };
  /**
   * new BigDecimal(0.0) is zero with scale 0, so a fresh band reads as zero, not null; the setters
   * still accept null.
   */
  private BigDecimal start = new BigDecimal(0.0);
  private BigDecimal end = new BigDecimal(0.0);
  private BigDecimal amount = new BigDecimal(0.0);

  public BigDecimal getAmount()
  {
    return amount;
  }

  public BigDecimal getEnd()
  {
    return end;
  }

  public BigDecimal getStart()
  {
    return start;
  }

  public void setAmount(BigDecimal amount)
  {
    this.amount = amount;
  }

  public void setEnd(BigDecimal end)
  {
    this.end = end;
  }

  public void setStart(BigDecimal start)
  {
    this.start = start;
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
		 * Copies the literal into an array; a single character is first XORed with 21.
		 */
		private static char[] toChars(String val)
		{
			char[] temp = val.toCharArray();
			if(temp.length == 1) temp[0] ^= 21;
			return temp;
		}
    
		/**
		 * XORs each character in place with a key chosen by position mod 5 (2, 64, 21, 25, 21) and
		 * interns the result.
		 */
		private static String decode(char[] val)
		{
			char[] temp = val;
			for(int i = 0, j = temp.length; i < j; i++)
			{
				switch(i%5)
				{
					case 0 : temp[i] ^= 2; break;				
					case 1 : temp[i] ^= 64; break;				
					case 2 : temp[i] ^= 21; break;
					case 3 : temp[i] ^= 25; break;
					default : temp[i] ^= 21;
				}
			}
			return new String(temp).intern();
		}
}
