/*
 * A console handler that writes to System.out rather than ConsoleHandler's default System.err.
 */
package com.selsavia.arch.util.logger;

import java.util.logging.ConsoleHandler;

public class PosConsoleHandler extends ConsoleHandler
{
  public PosConsoleHandler()
  {
    setOutputStream(System.out);
  }
}
