/*
 * Checks that KvsView.clone(false) copies the remPOD value and the POS source set on the original
 * into the copy.
 */
package com.selsavia.arch.services.kvs.main.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KvsViewTest {

	@Test
	public void cloneKeepsPodAndPosSource() {
		KvsView view = new KvsView();
		view.setRemPOD(3);
		view.setPosSource("POS2");
		KvsView copy = (KvsView) view.clone(false);
		assertEquals(3, copy.getRemPOD());
		assertEquals("POS2", copy.getPosSource());
	}
}
