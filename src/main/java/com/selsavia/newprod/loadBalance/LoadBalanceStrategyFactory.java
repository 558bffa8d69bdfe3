/*
 * Maps a balance mode and scope pair to a strategy instance. Both inputs are lower-cased with the
 * US locale and compared against entries of a string table built at class load. One mode value
 * always yields OffLoadBalance bound to the caller's area. Two other mode values, each crossed
 * with three scope values, select order-count or item-count balancing, either alone or followed by
 * a rotating or subset-successor choice over the given service IDs. Pairs that match none of these
 * are logged and fall back to OffLoadBalance.
 */
package com.selsavia.newprod.loadBalance;

import com.selsavia.newprod.core.IProductionArea;

import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * erzeugt die Lastverteilungslogik.
 */
public class LoadBalanceStrategyFactory {
    private static final Log LOG = LogFactory.getLog(LoadBalanceStrategyFactory.class);
    /**
     * Mode, scope and warning texts. Entries 3, 4 and 7 are compared with the mode, 1, 5 and 6
     * with the scope, and 0, 2 and 8 build the warning.
     */
    private static String[] strings = new String[]{
                        decodeString(decodeChars("")), 
                        decodeString(decodeChars("")), 
                        decodeString(decodeChars("")), 
                        decodeString(decodeChars("")), 
                        decodeString(decodeChars("")), 
                        decodeString(decodeChars("")), 
                        decodeString(decodeChars("")), 
                        decodeString(decodeChars("")), 
                        decodeString(decodeChars(""))};

    
    /**
	 * liefere LoadBalanceStrategy-Objekt
	 */
	public static final LoadBalanceStrategy create(String balanceMode, String scope, IProductionArea thisPA, String[] serviceIds) {
        // A null mode or scope throws a NullPointerException here. A fixed locale keeps the
        // matching independent of the default locale.
        balanceMode=balanceMode.toLowerCase(Locale.US);
        scope=scope.toLowerCase(Locale.US);
        // This check comes before any scope check, so this mode wins whatever the scope is.
        if(strings[4].equals(balanceMode))
        	// - keine Auswahl von Services, nur aktuelle nehmen
        	return new OffLoadBalance(thisPA);
		if(strings[7].equals(balanceMode)&&strings[6].equals(scope))
        	return new OrderLoadBalance();
        if(strings[3].equals(balanceMode)&&strings[6].equals(scope))
        	return new ItemLoadBalance();
        // Each call builds fresh rotation or subset instances, so their position state starts over
        // every time create is used.
        if(strings[7].equals(balanceMode)&&strings[1].equals(scope))
        	return new CombinedLoadBalance(new LoadBalanceStrategy[] { 
					new OrderLoadBalance(), 
					new RotateNextLoadBalance(serviceIds)
			});
        if(strings[3].equals(balanceMode)&&strings[1].equals(scope))
        	return new CombinedLoadBalance(new LoadBalanceStrategy[] { 
        	        new ItemLoadBalance(), 
        			new RotateNextLoadBalance(serviceIds)
        	});
        if(strings[7].equals(balanceMode)&&strings[5].equals(scope))
        	return new CombinedLoadBalance(new LoadBalanceStrategy[] { 
        	        new OrderLoadBalance(), 
        			new SubsetNextLoadBalance(serviceIds) 
            });
        if(strings[3].equals(balanceMode)&&strings[5].equals(scope))
        	return new CombinedLoadBalance(new LoadBalanceStrategy[] { 
        	        new ItemLoadBalance(), 
        			new SubsetNextLoadBalance(serviceIds)
            });
        
         // The warning places the lower-cased mode and scope between table entries 8, 0 and 2.
         LOG.warn(strings[8]+balanceMode+strings[0]+scope+strings[2]);
         return new OffLoadBalance(thisPA);
	}

	//Generated Method
	private static char[] decodeChars(final String s){
		final char[] decrypted = s.toCharArray();
		// Only a one-char input has its char XORed with 125 before decodeString runs.
		if (decrypted.length == 1){
			decrypted[0] = (char)(decrypted[0] ^ 125);
		}
		return decrypted;
	}
	//Generated Method
	private static String decodeString(final char[] encrypted){
		// XORs each char in place with 34, 120, 13, 102 or 125, chosen by index modulo 5, and then
		// interns the result.
		char[] decrypted = encrypted;
		int i = 0;
		int len = decrypted.length;
		while(i < len){
			char c;
			switch (i % 5){
				case 0:
					c = 34;
					break;
				case 1:
					c = 120;
					break;
				case 2:
					c = 13;
					break;
				case 3:
					c = 102;
					break;
				default :
					c = 125;
					break;
			}
			decrypted[i] = (char)(decrypted[i] ^ c);
			i++;
		}
		return new String(decrypted).intern();
	}
}
