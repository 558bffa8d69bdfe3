/*
 * Runs the same send, success check and result pairing as WayApplyUpdatesCommand, but under
 * command code 17016.
 */
package com.selsavia.pos.core.command;

public class WayRollbackUpdatesCommand extends WayApplyUpdatesCommand {

  public WayRollbackUpdatesCommand(String[] params) {
    super(17016, params);
  }
}
