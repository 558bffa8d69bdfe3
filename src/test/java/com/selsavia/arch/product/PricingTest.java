package com.selsavia.arch.product;

import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Computing a price: ProductDb holds the products, a product's PriceList picks the Pricing for the code, day and
 * time. All three look a class up by a hidden name in their class init, so the price is never reached.
 */
public class PricingTest {

	@Test
	public void priceLookupStopsInClassInit() throws Exception {
		String[] path = {"com.selsavia.arch.product.ProductDb", "com.selsavia.arch.product.PriceList",
				"com.selsavia.arch.product.Pricing"};
		for (int i = 0; i < path.length; i++) {
			try {
				Class.forName(path[i]);
				fail(path[i]);
			} catch (LinkageError expected) {
			}
		}
	}
}
