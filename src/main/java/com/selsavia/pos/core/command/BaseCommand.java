package com.selsavia.pos.core.command;

import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.pos.core.SessionFinder;

/**
 * <code>BaseCommand</code> è una classe base per i comandi di tipo "generic action".<br>
 * Le responsabilità note delle subclass sono:
 * <ul>
 * <li>implementare il proprio algoritmo nel metodo <code>process</code></li>
 * </ul>
 */

public abstract class BaseCommand implements ActionCommandInterface {

    static public boolean stopLoop = false;

  public BaseCommand() {
    ;
  }

  // --------------------------------------------------------------------------
  /**
   * @return ID dell'istanza SELSAVIA
   */
  public static final String getPOSId() {
    return SessionFinder.getInstance().getCurrent().getRegister().getPosId();
  }

  public static final String getRPSId() {
    return SessionFinder.getRpsInstance().getCurrent().getRegister().getPosId();
  }

  // --------------------------------------------------------------------------
  /**
   * @return Returns the way station name.
   */
  public String getWayStationName() {
    return (SessionFinder.getInstance().getCurrent().getRegister().getWayStationName());
  }

}
