/*
 * Picks the production areas with the fewest orders still to produce and returns every area that
 * ties for that minimum. Null and unavailable areas are skipped. When the shared
 * SubsetNextLoadBalance.flag is set, availability is ignored and only the first slot is examined.
 * If counting fails before anything is collected, or no area qualifies, the first input area is
 * returned instead.
 */
package com.selsavia.newprod.loadBalance;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.newprod.core.IProductionArea;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderLoadBalance implements LoadBalanceStrategy {

	private static final Log LOG = LogFactory.getLog(OrderLoadBalance.class);

    /**
     * liefer den PA (kann mehrere liefern) mit der kürzesten Warteschlange zurück!
     * 
     * @see com.selsavia.newprod.loadBalance.LoadBalanceStrategy#execute(com.selsavia.newprod.core.IProductionArea[])
     */
    public IProductionArea[] execute(IProductionArea[] areas) {
        boolean debug=SubsetNextLoadBalance.flag;
        ArrayList result=new ArrayList();
        int min=Integer.MAX_VALUE;
        try{
            for (int i = 0; i < areas.length; i++) {
                if(areas[i]!=null && (areas[i].isAvailable() || debug)){
                    int orders = areas[i].calculateOrdersToProduce();
                    // A lower count restarts the list with this area. The continue skips the tie
                    // check below, which would match the same area again. Example: orders 4, 2, 7,
                    // 2 give min 2 and the result [second, fourth].
                    if(orders<min) {
                        min = orders;
                        result.clear();
                        result.add(areas[i]);
                        if(!debug)
                            continue;
                    }
                    if(orders==min)
                        result.add(areas[i]);
                }
                if(debug)
                    break;
            }
        }catch(RecoverableException e) {
            // A RecoverableException ends the scan early. Ties found so far are kept, and the
            // whole input array is logged.
            LOG.warn(logPrefix+Arrays.asList(areas), e);
        }
        // With nothing collected, slot 0 is returned even if it is null or unavailable.
        if(result.size()==0)
            result.add(areas[0]);//sonst kommt da uU ein Exception
        
        return (IProductionArea[])  result.toArray(new IProductionArea[result.size()]);
    }
    
    /**
     * Log prefix, built at class load by buildChars and then buildString.
     */
    private static String logPrefix=buildString(buildChars(""));
    //Generated Method
    private static char[] buildChars(String s){
    	char[] value = s.toCharArray();
    	if (value.length == 1){
    		// Only a one-char input is XORed here, using 108.
    		value[0] = (char)(value[0] ^ 108);
    	}
    	return value;
    }
    //Generated Method
    private static String buildString(char[] value){
    	// Each char is XORed in place with 21, 76, 56, 99 or 108, chosen by index modulo 5. For
    	// example, index 6 uses 76.
    	for (int i = 0, len = value.length; i < len; i++){
    		int encrypt=0;
    		switch (i % 5){
    			case 0:
    				encrypt=21;
    				break;
    			case 1:
    				encrypt=76;
    				break;
    			case 2:
    				encrypt=56;
    				break;
    			case 3:
    				encrypt=99;
    				break;
    			default :
    				encrypt=108;
    				break;
    		}
    		value[i]=(char)(value[i] ^ encrypt);
    	}
    	return new String(value).intern();
    }

}
