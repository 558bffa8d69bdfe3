package com.selsavia.arch.persistence;

import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Flat-file order persistence: PersistFactory builds the FlatFilePersistFactory, whose logger field looks its
 * class up by a hidden name; FlatFileOrderPersist (through FlatFileAbstractPersist) fails the same way in class init.
 */
public class FlatFilePersistFactoryTest {

	@Test
	public void storingAnOrderStopsAtHiddenClassNames() throws Exception {
		try {
			PersistFactory.getFactory(PersistFactory.FLAT_DB);
			fail();
		} catch (NoClassDefFoundError expected) {
		}
		try {
			Class.forName("com.selsavia.arch.persistence.FlatFileOrderPersist");
			fail();
		} catch (LinkageError expected) {
		}
	}
}
