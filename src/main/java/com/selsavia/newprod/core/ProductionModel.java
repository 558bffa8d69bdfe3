/*
 * Gives read-only access to production state by forwarding each call to the ProductionProcessor or
 * ProductionRouter singleton, fetched anew on every call. It therefore keeps no state of its own
 * and reflects current values. Its constructor is package-private, so only code in this package
 * creates it.
 */
package com.selsavia.newprod.core;

import java.util.Iterator;

public class ProductionModel {

	ProductionModel () {
	}

	public Iterator getProductionAreas () {
		return ProductionProcessor.getInstance().areasIterator();
	}

	public Iterator getRouterNodes () {
		return ProductionRouter.getInstance().routersIterator();
	}

	public Iterator getAuxiliaryAreas () {
		return ProductionRouter.getInstance().auxAreasIterator();
	}

	public boolean isWorkingAsPrimary () {
		return ProductionProcessor.getInstance().isActive();
	}

	public boolean isTandemEnabled () {
		return ProductionProcessor.getInstance().isTandemEnabled();
	}

	public boolean isRunnerEnabled () {
		return ProductionProcessor.getInstance().isRunnerEnabled();
	}

	public boolean isRTMConfigured () {
		return ProductionProcessor.getInstance().isRTMConfigured();
	}

	/**
	 * The processor reports this setting as an int and only the value 1 counts as enabled, so 0 or
	 * 2 both give false.
	 */
	public boolean isRTMEnabled () {

		if (ProductionProcessor.getInstance().isRTMEnabled() == 1)
			return true;

		return false;
	}

	public boolean isDualDisplayEnabled () {
		return ProductionProcessor.getInstance().isDualDisplayEnabled();
	}

	public boolean isDualBumpEnabled () {
		return ProductionProcessor.getInstance().isDualBumpEnabled();
	}

	public boolean isWTLEnabled () {
		return ProductionProcessor.getInstance().isWalkTheLineEnabled();
	}

	public boolean isDualPointDoubleBumpEnabled () {
		return ProductionProcessor.getInstance().isDualPointDoubleBumpEnabled();
	}

	public boolean isPrintOnServeEnabled () {
		return ProductionProcessor.getInstance().isPrintOnServeEnabled();
	}
	
	public boolean isDTAutoMergeEnabled() {
		return ProductionProcessor.getInstance().isDTAutoMergeEnabled();
	}
}
