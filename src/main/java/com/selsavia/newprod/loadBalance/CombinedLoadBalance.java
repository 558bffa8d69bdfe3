/*
 * Chains load-balance strategies, feeding each one's output to the next and stopping as soon as a
 * step leaves one area or none.
 */
package com.selsavia.newprod.loadBalance;

import com.selsavia.newprod.core.IProductionArea;

public class CombinedLoadBalance implements LoadBalanceStrategy {

	private LoadBalanceStrategy[] strategies = null;
	
	public CombinedLoadBalance(LoadBalanceStrategy[] strategies) {
		this.strategies = strategies;
	}
	
	public IProductionArea[] execute(IProductionArea[] productionAreas) {
		IProductionArea[] filtered = productionAreas;
		for (int i = 0; i < strategies.length; i++) {
			filtered = strategies[i].execute(filtered);
			if (filtered.length <= 1) {
				return filtered;
			}
			if (SubsetNextLoadBalance.flag) {
				break;
			}
		}
		
		// If every step still leaves several candidates, or the shared flag stops the chain, the
		// original unfiltered input is returned rather than the last filtered array.
		return productionAreas;
	}

	
}
