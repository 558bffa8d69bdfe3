/*
 * Thread that runs a given task for the resource locator. When asked to stop, it stops the
 * instance returned by ResourceLocator.getInstance().
 */
package com.selsavia.arch.messaging;

import com.selsavia.arch.util.thread.AbstractPosThread;

class ResourceLocatorThread extends AbstractPosThread {
  private final ResourceLocator locator;

  ResourceLocatorThread(final ResourceLocator locator, final Runnable runnable, final String name, final boolean isDaemon) {
    super(runnable, name, isDaemon);
    this.locator = locator;
  }

  protected int _0_3() {
    return Integer.MAX_VALUE;
  }

  public void stopThread() {
    ResourceLocator.getInstance().stop();
  }
}
