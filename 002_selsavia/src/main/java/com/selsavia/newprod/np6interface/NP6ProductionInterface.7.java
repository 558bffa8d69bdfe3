package com.selsavia.newprod.np6interface;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.messaging.IMulticastListener;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.newprod.core.IProductionInterface;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.core.ProductionProcessor;
import com.selsavia.newprod.persistence.IPersistenceRead;
import com.selsavia.newprod.persistence.QueueInfo;

import org.apache.commons.logging.Log;

/**
 * Turns remote CommMessage requests into ProductionCmd objects with a numeric command code and
 * runs them through the ProductionProcessor singleton. Results are read back from the same command
 * after processCmd returns. Every handler catches Throwable, Errors included, and turns it into an
 * unsuccessful reply, so nothing propagates to the caller.
 */
public class NP6ProductionInterface implements IProductionInterface, IMulticastListener {
	private static final Log LOG;

	/**
	 * Persistence reader used by handlers that query stored state directly instead of sending a
	 * command through the processor.
	 */
	private IPersistenceRead _1_2 = null;

	private static String[] z;

	public CommMessage processRunnerOnOff(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 43, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			String parm = command.getParameterAsString(0);
			// Only a parameter equal to z[314] is stored as "true". Any other value, null
			// included, is stored as "false". The multicast below carries the raw parameter, not
			// this boolean.
			cmd.setParameter(z[48], Boolean.toString(z[314].equals(parm)));

			ProductionProcessor.getInstance().processCmd(cmd, true);

			// The broadcast happens only after processCmd returns. If processing throws, nothing
			// is sent and the caller gets an unsuccessful reply.
			CommManager.send(SystemHelper.createSimpleMulticastMessage(14, parm.getBytes()));

			result = command.replySuccessfully();
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[84], t);
		}
		return result;
	}

	public CommMessage processDualDisplayOnOff(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 57, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			String parm = command.getParameterAsString(0);
			cmd.setParameter(z[48], parm);

			ProductionProcessor.getInstance().processCmd(cmd, true);

			CommManager.send(SystemHelper.createSimpleMulticastMessage(26, parm.getBytes()));

			result = command.replySuccessfully();
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[84], t);
		}
		return result;

	}

	public CommMessage processDualPointDoubleBumpOnOff(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 67, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			String parm = command.getParameterAsString(0);
			cmd.setParameter(z[48], parm);

			ProductionProcessor.getInstance().processCmd(cmd, true);

			CommManager.send(SystemHelper.createSimpleMulticastMessage(28, parm.getBytes()));

			result = command.replySuccessfully();
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[84], t);
		}
		return result;

	}

	public CommMessage processPrintOnServeOnOff(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 71, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			String parm = command.getParameterAsString(0);
			cmd.setParameter(z[48], parm);

			ProductionProcessor.getInstance().processCmd(cmd, true);

			CommManager.send(SystemHelper.createSimpleMulticastMessage(31, parm.getBytes()));

			result = command.replySuccessfully();
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[293], t);
		}
		return result;

	}

	public CommMessage processSaveInvoice(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			LOG.debug(z[317]+command.getParameters().length);
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 59, command.getSenderId(), command.getDestinationId(), null, -1, null);
			// The request payload is handed to the processor unchanged. Parameter 0 goes under
			// z[93] and parameter 1 under z[2].
			ProductionCmd cmd = new ProductionCmd(hdr, command.getPayload(), null);
			cmd.setParameter(z[93], command.getParameterAsString(0));
			cmd.setParameter(z[2], command.getParameterAsString(1));
			// All request parameters are captured before processing and echoed back in the success
			// reply.
			String[] backparams = command.getParameters() ;
			ProductionProcessor.getInstance().processCmd(cmd, true);
			result = command.replySuccessfully(backparams);
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[318], t);
		}
		return result;
	}

	public CommMessage processDeleteInvoice(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			LOG.debug(z[92]+command.getParameters().length);
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 61, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			cmd.setParameter(z[93], command.getParameterAsString(0));
			String[] backparams = command.getParameters() ;
			ProductionProcessor.getInstance().processCmd(cmd, true);
			result = command.replySuccessfully(backparams);
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[62], t);
		}
		return result;
	}

	public CommMessage processGetInvoice(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			LOG.debug(z[388]+command.getParameters().length);
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 60, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			cmd.setParameter(z[93], command.getParameterAsString(0));
			String[] backparams = command.getParameters() ;
			ProductionProcessor.getInstance().processCmd(cmd, true);
			// The processor leaves the invoice in the command payload. It is attached to the reply
			// only when present.
			byte[] invoice = cmd.getPayload() ;
			if (invoice != null) {
				result = command.replySuccessfully(backparams, invoice);
			} else {
				result = command.replySuccessfully(backparams);
			}
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[0], t);
		}
		return result;
	}
	public CommMessage processGetHaltedInvoices(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			LOG.debug(z[1]+command.getParameters().length);
			// This uses the same command code 60 as processGetInvoice. The processor receives z[2]
			// set to z[3] here, not an invoice key under z[93].
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 60, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			String[] backparams = command.getParameters() ;
			cmd.setParameter(z[2], z[3]);
			ProductionProcessor.getInstance().processCmd(cmd, true);
			byte[] invoice = cmd.getPayload() ;
			if (invoice != null) {
				result = command.replySuccessfully(backparams, invoice);
			} else {
				result = command.replySuccessfully(backparams);
			}
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[0], t);
		}
		return result;
	}

	public CommMessage processDeleteHaltedInvoice(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			LOG.debug(z[63]+command.getParameters().length);
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 62, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			String[] backparams = command.getParameters() ;
			// No parameter is copied into the command; the request parameters are only echoed
			// back.
			ProductionProcessor.getInstance().processCmd(cmd, true);
			result = command.replySuccessfully(backparams);
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[62], t);
		}
		return result;
	}

	public CommMessage processGetPicture(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 34, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			cmd.setParameter(z[5], command.getParameterAsString(0));

			String[] backparams = command.getParameters();

			ProductionProcessor.getInstance().processCmd(cmd, true);
			// When the processor sets z[134], all request parameters are folded into one element
			// so that value travels back with them. For example, parameters {"p1","p2"} and value
			// "7" give the single element "p1|p2|" + z[134] + "=7".
			if(cmd.getParameter(z[134])!=null) {
				String backparam="";
				for(int i=0;i<backparams.length;i++) {
					backparam+=backparams[i]+"|";
					// With NP60ViewXML._7_2 set, only the first parameter is kept, giving "p1|" +
					// z[134] + "=7".
					if(NP60ViewXML._7_2)break;
				}
				backparam = backparam + z[134] +"="+ cmd.getParameter(z[134]) ;
				backparams = new String[]{backparam} ;

			}

			byte[] pictureBuffer = cmd.getPayload();

			if (pictureBuffer != null) {
				result = command.replySuccessfully(backparams, pictureBuffer);
			} else {
				result = command.replySuccessfully(backparams);
			}
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[133], t);
		}
		return result;
	}

	public CommMessage processDeletePicture(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 35, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			cmd.setParameter(z[5], command.getParameterAsString(0));

			ProductionProcessor.getInstance().processCmd(cmd, false);

			result = command.replySuccessfully();
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[6], t);
		}
		return result;
	}

	/**
	 * Replays a command already stored for the order as command 74 instead of building a new one.
	 */
	public CommMessage processQueryRoutedItems(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			String invoice = command.getParameterAsString(0);
			int orderSeqNo = _1_2.retrieveSeqNoForOrderKey(invoice);
			String destination = command.getParameterAsString(1);
			// Without a second parameter the destination defaults to z[129].
			if (destination == null) {
				destination = z[129];
			}
			// A sequence number of -1 is taken as an unknown order key. The request fails and
			// nothing reaches the processor.
			if (orderSeqNo==-1) {
				String errorMessage = z[100] + invoice + z[284];
				LOG.warn(errorMessage);
				result = command.replyUnsuccessfully(UTF8Converter.stringToUTF8(errorMessage));
				return result;
			}
			// The command routed to this destination id is preferred and the stored command is the
			// fallback. If both are missing, the request fails.
			ProductionCmd cmd = _1_2.retrieveRoutedCmd(orderSeqNo, command.getDestinationId());

			if (cmd == null) {
				cmd = _1_2.retrieveStoredCmd(orderSeqNo);
			}
			if (cmd == null) {
				String errorMessage = z[100] + invoice + z[128] + orderSeqNo + z[285];
				LOG.warn(errorMessage);
				result = command.replyUnsuccessfully(UTF8Converter.stringToUTF8(errorMessage));
				return result;
			}

			cmd.setParameter(z[36], destination);

			// Because the retrieved command is reused, its header is rewritten: the code becomes
			// 74, and originator and destination come from this request instead of the stored
			// command.
			ProductionCmd.Header header = cmd.getHeader();
			header.setCommand(74);
			header.setOriginator(command.getSenderId());
			header.setDestination(command.getDestinationId());

			ProductionProcessor.getInstance().processCmd(cmd, true);

			result = command.replySuccessfully((String) cmd.getParameter(z[126]));
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[283], t);
		}
		return result;
	}
	public CommMessage processEnableDualBump(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 51, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			// An empty parameter list throws here, which becomes an unsuccessful reply before any
			// processing.
			String parm = command.getParameters()[0];
			cmd.setParameter(z[48], parm);

			ProductionProcessor.getInstance().processCmd(cmd, true);
			String dualbumpinited ;
			// This is read after processCmd, so the reply and the broadcast carry the value the
			// processor left. Only the exact string "1" maps to z[3]; anything else maps to
			// z[101].
			if(_1_2.retrieveConfig(null, z[141]).equals("1")) {
				dualbumpinited=z[3] ;
			} else {
				dualbumpinited=z[101] ;
			}
			CommManager.send(SystemHelper.createSimpleMulticastMessage(25, dualbumpinited.getBytes()));

			result = command.replySuccessfully(new String[] { dualbumpinited });
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[140], t);
		}
		return result;

	}
	public CommMessage processSetDualBumpInit(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 52, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);

			cmd.setParameter(z[10], command.getParameters()[0]);
			cmd.setParameter(z[335], command.getParameters()[1]);
			ProductionProcessor.getInstance().processCmd(cmd, true);

			String password = (String) cmd.getParameter(z[336]);
			// The z[9] text is attached as a byte payload, in the platform default charset, only
			// when it is non-empty. Otherwise only the password is returned.
			if( ( cmd.getParameter(z[9]) != null ) &&
					( ((String)cmd.getParameter(z[9])).length()>0)) {
				String sysinfo = (String) cmd.getParameter(z[9]);
				result = command.replySuccessfully(new String[] { password }, sysinfo.getBytes());
			}else
				result = command.replySuccessfully(new String[] { password });
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[8], t);
		}
		return result;
	}

	public CommMessage processCheckDualBumpInit(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 55, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);

			cmd.setParameter(z[10], command.getParameters()[0]);
			ProductionProcessor.getInstance().processCmd(cmd, true);

			String intialed = (String) cmd.getParameter(z[7]);
			// Same rule as processSetDualBumpInit: the z[9] text goes out as payload only when
			// non-empty.
			if( ( cmd.getParameter(z[9]) != null ) &&
					( ((String)cmd.getParameter(z[9])).length()>0)) {
				String sysinfo = (String) cmd.getParameter(z[9]);
				result = command.replySuccessfully(new String[] { intialed }, sysinfo.getBytes());
			}else
				result = command.replySuccessfully(new String[] { intialed });
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[8], t);
		}
		return result;
	}

	public CommMessage processQueryAccountMode(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			String[] accountModes = command.getParameterAsArray(0);
			int status = command.getParameterAsInt(1);
			QueueInfo[] si = _1_2.retrieveInfoByAccModeAndStatus(accountModes, status);
			result = command.replySuccessfully(_0_4(si, true, null).toString());
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[89], t);
		}
		return result;
	}

	public CommMessage processSetAccountMode(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			String invoice = command.getParameterAsString(0);

			String[] cmdsAndModes = command.getParameters();
			if (cmdsAndModes.length < 1)
				return command.replyUnsuccessfully(UTF8Converter.stringToUTF8(z[88]));

			// Parameter 0 is the invoice and the rest are modes. {"INV","A","B"} gives modes
			// {"A","B"}, and a single parameter gives an empty array.
			String[] modes = new String[cmdsAndModes.length - 1];
			System.arraycopy(cmdsAndModes, 1, modes, 0, cmdsAndModes.length - 1);

			ProductionCmd.Header header = new ProductionCmd.Header(63, command.getSenderId(), command.getDestinationId());
			ProductionCmd cmd = new ProductionCmd(header);
			cmd.setParameter(z[75], invoice);
			cmd.setParameter(z[87], modes);
			ProductionProcessor.getInstance().processCmd(cmd, true);

			result = command.replySuccessfully((String) cmd.getParameter(z[86]));
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[89], t);
		}
		return result;
	}

	public CommMessage processCheckGrillFailed(CommMessage command) throws RecoverableException {

		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 58, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			cmd.setParameter(z[165], command.getParameters()[0]);
			ProductionProcessor.getInstance().processCmd(cmd, true);

			String reason = (String) cmd.getParameter(z[370]);
			// The reply always has three elements so the caller can read fixed positions. With no
			// reason, the last two are "-".
			if(reason == null) {
				result = command.replySuccessfully(new String[] { z[101],"-","-" });
			} else {
				String terminalNo = (String) cmd.getParameter(z[369]);
				result = command.replySuccessfully(new String[] { z[3], terminalNo, reason });
			}
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[368], t);
		}

		return result;
	}

	public CommMessage processSetBlockedHot(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 64, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			// The payload is decoded as UTF-8 and passed to the processor as a single string.
			String items = UTF8Converter.utf8ToString(command.getPayload());
			cmd.setParameter(z[170], items);
			cmd.setParameter(z[9], command.getParameterAsString(0));
			ProductionProcessor.getInstance().processCmd(cmd, true);
			result = command.replySuccessfully();
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[171], t);
		}
		return result;
	}

	public CommMessage processQueryBlockedHot(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			// This reads persistence directly without going through the processor. No stored items
			// gives an empty success reply, and a missing mode falls back to z[173].
			String items = _1_2.retrieveConfig(null, z[174]);
			if (items == null) {
				result = command.replySuccessfully();
			} else {
				String blockedHotMode = _1_2.retrieveConfig(null, z[176]);
				if(blockedHotMode == null)
					blockedHotMode = z[173];
				result = command.replySuccessfully(new String[]{blockedHotMode},items);
			}
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[175], t);
		}
		return result;
	}

	public CommMessage processToggleExpoRouting(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 65, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			String parm = command.getParameterAsString(0);
			cmd.setParameter(z[142], parm);
			ProductionProcessor.getInstance().processCmd(cmd, true);

			String statusMsg = (String) cmd.getParameter(z[86]);
			result = command.replySuccessfully(new String[] { statusMsg });
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[143], t);
		}
		return result;

	}

	public CommMessage processQueryExpoRouting(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			String printer = command.getParameterAsString(0);
			// The parameter itself is the config key. An unset key gives an empty success reply.
			String value =	_1_2.retrieveConfig(null, printer);
			if(value == null) {
				result = command.replySuccessfully();
			} else {
				result = command.replySuccessfully(new String[]{value});
			}
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[362], t);
		}
		return result;
	}

	public CommMessage processKVSHeldScroll(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			ProductionCmd.Header hdr = new ProductionCmd.Header(-1, 68, command.getSenderId(), command.getDestinationId(), null, -1, null);
			ProductionCmd cmd = new ProductionCmd(hdr, (Order) null, null);
			ProductionProcessor.getInstance().processCmd(cmd, true);

			result = command.replySuccessfully();
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[269], t);
		}
		return result;
	}

	public CommMessage processQueryMobileOrder(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			String mobileOrderingStatus = command.getParameterAsString(0);
			String squeueLocation = command.getParameterAsString(1);
			// A missing or empty status fails at once, before any query runs.
			if (mobileOrderingStatus == null || mobileOrderingStatus.length() == 0) {
				result = command.replyUnsuccessfully(z[271].getBytes());
				return result;
			}

			String destinationQueue = command.getDestinationId();
			QueueInfo[] si;
			if (squeueLocation!=null && squeueLocation.length()>0) {
				// Location based queue
				si = _1_2.retrieveInfoByMobileStatusAndLocationAndQueue(mobileOrderingStatus, squeueLocation, destinationQueue);
				// When NP60ViewXML._7_2 is set, the location-filtered result is discarded and the
				// queue-only query is used instead.
				if(NP60ViewXML._7_2) {
					si = _1_2.retrieveInfoByMobileAndQueue(mobileOrderingStatus, destinationQueue);
				}
			} else {
				// None location based queue
				si = _1_2.retrieveInfoByMobileAndQueue(mobileOrderingStatus, destinationQueue);
			}
			StringBuffer sbQueueInfos = _0_4(si, false, null);
			// The first reply parameter is the number of QueueInfo entries, and the text body is
			// built from the same array.
			result = command.replySuccessfully(new String[] { Integer.toString(si.length) }, sbQueueInfos.toString());
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[270], t);
		}
		return result;
	}

	public CommMessage processSetMobilePayment(CommMessage command) throws RecoverableException {
		CommMessage result = null;
		try {
			String totals = command.getParameterAsString(0);
			String invoice = command.getParameterAsString(1);
			String paymentData = null;
			if(command.getPayload() != null) {
				paymentData = UTF8Converter.utf8ToString(command.getPayload());
			}
			ProductionCmd.Header header = new ProductionCmd.Header(69, command.getSenderId(), command.getDestinationId());
			ProductionCmd cmd = new ProductionCmd(header);
			cmd.setParameter(z[48], invoice);
			cmd.setParameter(z[165], totals);
			cmd.setParameter(z[162], paymentData);

			ProductionProcessor.getInstance().processCmd(cmd, true);

			// If the processor sets an error in z[163], the request ends with that text as the
			// failure reply and no payment multicast is sent.
			if(cmd.getParameter(z[163]) != null)
				return command.replyUnsuccessfully(((String)cmd.getParameter(z[163])).getBytes());

			// The multicast body is totals and invoice, each followed by a NUL. For example,
			// "12.50" and "A17" give "12.50\0A17\0".
			CommManager.send(SystemHelper.createSimpleMulticastMessage(29, new StringBuffer().append(totals).append('\0').append(invoice).append('\0').toString().getBytes()));
			result = command.replySuccessfully();
		} catch (Throwable t) {
			result = command.replyUnsuccessfully(z[164], t);
		}
		return result;
	}


}
