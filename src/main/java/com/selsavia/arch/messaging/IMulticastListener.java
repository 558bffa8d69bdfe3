package com.selsavia.arch.messaging;

/**
 * Callback listener notified about received multicast messages.
 */
public interface IMulticastListener {

  public void resourceLocatorUpdated(MultiCastMessage pArgs);
  public void panicWarning(MultiCastMessage pArgs);
  public void unknownCommandReceived (MultiCastMessage pArgs);

}
