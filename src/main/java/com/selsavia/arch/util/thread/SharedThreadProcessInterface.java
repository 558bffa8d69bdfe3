/*
 * Declares a single-method contract: implementations perform an action and return a boolean
 * result.
 */
package com.selsavia.arch.util.thread;

public interface SharedThreadProcessInterface {
	boolean performAction();
}
