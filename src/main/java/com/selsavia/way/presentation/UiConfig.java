/*
 * Reads presentation settings from the WayController configuration. The one-argument forms always
 * use names[0] as the first key. getBaseScreenId caches the base screen id in the SessionContext
 * under names[1], so only the first call reads it from configuration.
 */
package com.selsavia.way.presentation;

import com.selsavia.arch.util.SessionContext;
import com.selsavia.way.core.WayController;
import com.selsavia.way.core.dataTypes.IUiConstants;

/**
 * Gets current config parameters for presentation
 */
public class UiConfig implements IUiConstants{
	static private String[] names = {
			unmaskString(unmaskChars("")), 
			unmaskString(unmaskChars("")), 
			unmaskString(unmaskChars("")),
	};
		
	public static String getParameter(String _menu_hier1,String code){
		return WayController.getInstance().getConfiguration().getParameter(_menu_hier1, code);
	}
	public static String getParameter(String code){
		return getParameter(names[0], code);
	}
	/**
	 * Long.valueOf throws NumberFormatException when the parameter is missing (null) or not
	 * numeric; callers such as UiControl.startUI catch this and fall back to a default.
	 */
	public static long getParameterAsLong(String code){
		return Long.valueOf(UiConfig.getParameter(code)).longValue();
	}
	public static int getBaseScreenId() {
		String baseId = (String)SessionContext.getInstance().get(names[1]);
		// A null session value means nothing is cached yet, so the id is read from configuration
		// and stored for later calls.
		if(baseId == null) {
			baseId = getParameter(names[2]);
			SessionContext.getInstance().set(names[1], baseId);
		}
		// Parsing happens on every call, so a cached non-numeric value throws
		// NumberFormatException each time.
		return Integer.parseInt(baseId);
	}
	
	private static char[] unmaskChars(String text){
		  char[] chars = text.toCharArray();
		  if (chars.length == 1)   chars[0]^=(char)9;
		  return chars;
	}
	/**
	 * XORs each char with a key picked by its position modulo 5, then interns the result; one-char
	 * input was already XORed once in unmaskChars.
	 */
	private static String unmaskString(char chars[]){
	  for(int i=0; i<chars.length; i++){
		  switch(i % 5){
		      case 0: chars[i]^=(char)98;
		      break;
		      case 1: chars[i]^=(char)92;
		      break;
		      case 2: chars[i]^=(char)35;
		      break;
		      case 3: chars[i]^=(char)34;
		      break;
		      default: chars[i]^=(char)9;
		  }
	  }
	  return new String(chars).intern();
	}
}
