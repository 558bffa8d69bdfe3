/*
 * Exposes Level's protected constructor so named levels with custom integer values can be created.
 */
package com.selsavia.arch.util.logger;

import java.util.logging.Level;

public class PosLogLevel extends Level
{
  public PosLogLevel(String name, int value)
  {
    super(name, value);
  }
}
