package com.selsavia.pos.core.eventlog.listeners;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.pos.core.eventlog.Tlog;

/**
 * Implementers of this interface listen to the events of a register's Tlog
 * while it is rebuilt; they are named in the configuration by their class name
 * in this package.
 */
public interface ITelogListener
{
  /** Package of the listeners named in the configuration. */
  String LISTENERS_PACKAGE = ITelogListener.class.getPackage().getName() + '.';

  void onInitialize(IRegister register);
  void beforeRebuild(Tlog tlog);
  void afterRebuild(Tlog tlog);
  void onFinalize();
}
