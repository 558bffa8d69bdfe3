/*
 * Checks that two Components with the same product code count as one in a HashSet, which needs
 * equals and hashCode to agree.
 */
package com.selsavia.arch.product;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ComponentTest {

	@Test
	public void equalComponentsHashAlike() {
		Component a = new Component();
		a.setProductCode("1234");
		Component b = new Component();
		b.setProductCode("1234");
		Set set = new HashSet();
		set.add(a);
		set.add(b);
		assertEquals(1, set.size());
	}
}
