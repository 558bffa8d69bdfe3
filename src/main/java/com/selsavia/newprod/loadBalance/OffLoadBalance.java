/*
 * Ignores load and returns a one-element array. It holds the area given at construction if that
 * area is present and available in the input, and otherwise the first input area.
 */
package com.selsavia.newprod.loadBalance;

import com.selsavia.newprod.core.IProductionArea;

public class OffLoadBalance implements LoadBalanceStrategy {

    private IProductionArea area=null;
    
    public OffLoadBalance(IProductionArea productionArea) {
        area=productionArea;
    }
    
	/**
	 * beachte, dass dieses Objekt nur den aktuellen PA nimmt
	 * 
	 * @see com.selsavia.newprod.loadBalance.LoadBalanceStrategy#execute(com.selsavia.newprod.core.IProductionArea[])
	 */
	public IProductionArea[] execute(IProductionArea[] productionAreas) {
	    boolean debug=SubsetNextLoadBalance.flag;
	    IProductionArea[] result=new IProductionArea[1];
	    // Slot 0 is the default, so an empty input throws, and an absent or unavailable configured
	    // area falls back to it.
	    result[0]=productionAreas[0];
	    for (int i = 0; i < productionAreas.length; i++) {
	        if(productionAreas[i]!=null && (productionAreas[i].isAvailable() || debug)){
	            // This is an identity comparison, so only the same object counts, not an equal
	            // one. With the shared flag set, only slot 0 is checked.
	            if(productionAreas[i]==area) {
	                result[0]=productionAreas[i];
	                if(!debug)
	                    break;
	            }
	        }
	        if(debug)
	            break;
	    }
		return result;
	}

}
