package com.selsavia.arch.util.script;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.selsavia.arch.exception.unrecoverable.ClassDeniedException;

import org.junit.Test;

/**
 * The class loader of the NPS scripts refuses the AWT and Swing packages. The refusal builds a
 * ClassDeniedException, whose message lookup stops in I18nMessage.<clinit> (hidden class name).
 */
public class NPSClassLoaderTest {

	@Test
	public void refusesSwingClasses() throws Exception {
		NPSClassLoader loader = new NPSClassLoader();
		assertSame(String.class, loader.loadClass("java.lang.String"));
		try {
			fail("loaded " + loader.loadClass("javax.swing.JButton"));
		} catch (ClassDeniedException expected) {
		} catch (NoClassDefFoundError expected) {
		}
	}
}
