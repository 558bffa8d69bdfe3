package com.selsavia.newprod.loadBalance;

import com.selsavia.newprod.core.IProductionArea;

public class RotateNextLoadBalance implements LoadBalanceStrategy {

	private int index;
	private String[] serviceIds;
	
	/**
	 * der IDs aller verfuegbaren PAs, wichtig fuer den Index
	 */
	public RotateNextLoadBalance(String[] serviceIds) {
		this.serviceIds = serviceIds;
	}
	
	/* 
	 * @see com.selsavia.newprod.loadBalance.LoadBalanceStrategy#execute(com.selsavia.newprod.core.IProductionArea[])
	 */
	public IProductionArea[] execute(IProductionArea[] productionAreas) {
		IProductionArea retVal = null;
		
		//weiterdrehen, bis ein PA zur aktuellen ID gefunden ist
		while ((retVal = findArea(productionAreas, serviceIds[index])) == null) {
			index = (index + 1) % serviceIds.length;
			if (SubsetNextLoadBalance.flag) {
				break;
			}
		}
		index = (index + 1) % serviceIds.length;
		
		return new IProductionArea[] {retVal};
	}

	/**
	 * aus den Parametern den uebergebenen PA finden
	 */
	private IProductionArea findArea(
			IProductionArea[] productionAreas, 
			String id) {
		
		for (int i = 0; i < productionAreas.length; i++) {
			if (productionAreas[i].getServiceId().equals(id)) {
				return productionAreas[i];
			}
			if (SubsetNextLoadBalance.flag) {
				break;
			}
		}
		return null;
	}

}
