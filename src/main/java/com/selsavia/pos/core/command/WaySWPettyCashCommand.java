/*
 * Asks the way station of the current register for a petty cash amount with command 17010 and
 * keeps it as a BigDecimal. The request is built in the constructor, and process sends it. On
 * success, process parses the first reply parameter, while a failure leaves the previous amount,
 * which starts as BusinessObjectHelper.ZERO.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import java.math.BigDecimal;

public class WaySWPettyCashCommand extends BaseCommand {

  private CommMessage request;
  private BigDecimal pettyCash = BusinessObjectHelper.ZERO;

  public WaySWPettyCashCommand() throws MessagingException {
    request = CommManager.createMessage(this.getPOSId(), this.getWayStationName(), 17010);
  }

  public boolean process() throws RecoverableException
  {
    CommMessage msg = CommManager.send(request);

    if ( msg.hasSucceeded() ) {
      // new BigDecimal throws NumberFormatException if the text is not a decimal number; a value
      // such as "12.50" keeps its scale of 2.
      pettyCash = (new BigDecimal(msg.getParameterAsString(0)));
      return true;
    } else {
      return false;
    }
  }

  public BigDecimal getSWPettyCash() {
    return pettyCash;
  }
}
