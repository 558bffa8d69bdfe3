/*
 * Stops the Loader, prints any failure to standard output, and then always exits the JVM with
 * status 92.
 */
package com.selsavia.newprod.ui;

import com.selsavia.arch.loader.Loader;

class ShutdownThread extends Thread
{
	private final WindowCloseHandler handler;

	ShutdownThread(final WindowCloseHandler handler, final String name)
	{
		super(name);

		this.handler = handler;

	}

	public void run()
	{
		//Perform cleanup
		try {
			Loader.getInstance().stop();
		} catch (Throwable t) {

			t.printStackTrace(System.out);

		} finally {
			System.exit(92);
		}

	}

}
