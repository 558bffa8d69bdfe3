/*
 * A PrivilegedAction that calls open(false) on the given PosFileHandler and returns null, letting
 * that open run as a privileged action.
 */
package com.selsavia.arch.util.logger;

import java.security.PrivilegedAction;

class HandlerPrivilegedAction
  implements PrivilegedAction
{
  private final PosFileHandler handler;

  HandlerPrivilegedAction(PosFileHandler handler)
  {
    this.handler = handler;
  }

  public Object run()
  {
    this.handler.open(false);
    return null;
  }
}
