package com.selsavia.newprod.loadBalance;

import com.selsavia.newprod.core.IProductionArea;

/**
 * die strategie abstrahiert nur die Fkt, welcher PA
 */
public interface LoadBalanceStrategy {

	/**
	 * finde PA nach spezifzierter Strategy
	 */
	public IProductionArea[] execute(IProductionArea[] productionAreas);

}
