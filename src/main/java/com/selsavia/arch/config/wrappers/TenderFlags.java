package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.datatypes.ITenderFlags;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.BitSet;

public class TenderFlags implements ITenderFlags,IXMLalizable{
	private BitSet tenderFlag;
	private static final String[] TAGORDER = new String[] {decode(toChars(""))};;
	// First step of decoding an obfuscated string constant
	private static char[] toChars(String str) {
		char[] ret = str.toCharArray();
		if(ret.length==1) {
			ret[0] = (char)(ret[0]^69);
		}
		return ret;
  }
  // XORs the characters with a repeating five-value key
  private static String decode(char[] str) {
    char[] sresult=str;
    char key;
    for(int i=0, len=sresult.length; i<len; i++) {
      switch(i%5) {
        case 0:
          key='\u000e';
          break;
        case 1:
          key='T';
          break;
        case 2:
          key='=';
          break;
        case 3:
          key='g';
          break;
        default:
          key='E';
      }
      sresult[i] = (char)(sresult[i]^key);
    }
    return new String(sresult).intern();
  }

  public
	String[] retrieveTagAttributes() {
		return null;
	}
	public String[] retrieveParameters() {
		return TAGORDER;
	}
  /**
   * @return Returns the tenderFlag.
   */
  public BitSet getTenderFlag() {
    return tenderFlag;
  }
  /**
   * @param tenderFlag The tenderFlag to set.
   */
  public void setTenderFlag(BitSet tenderFlag) {
    this.tenderFlag = tenderFlag;
  }
}
