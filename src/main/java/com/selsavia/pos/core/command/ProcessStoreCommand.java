package com.selsavia.pos.core.command;

import com.selsavia.arch.config.wrappers.StoreType;
import com.selsavia.arch.datatypes.ITransaction;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.messaging.command.OrderCommandQueue;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.ui.UiConnector;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.newprod.core.IProductionArea;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.pos.core.controller.PosController;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class ProcessStoreCommand.
 */
public class ProcessStoreCommand extends BaseCommand implements OrderCommandQueue.IOrderCommand {
	
	/** The Constant LOG. */
	private static final Log LOG = LogFactory.getLog(ProcessStoreCommand.class);

	private static final String[] strings = new String[]{
		decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")), decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};

	/** The transaction. */
	private ITransaction transaction;
	
	/** The consolidated view. */
	private final IView consolidatedView;
	
	/** The can send. */
	private boolean canSend = true;
	
	/** The outgoing message. */
	private final CommMessage outgoingMessage;
	
	/** The result. */
	private boolean result = true;
	
	/** The refresh view. */
	private boolean refreshView = true;
	
	/** The wait for reply. */
	private boolean waitForReply = false;
	
	private boolean updateOrder = false;
	
	/**
	 * Instantiates a new process store command.
	 * 
	 * @param transaction the transaction
	 * @param consolidatedView the consolidated view
	 * 
	 * @throws MessagingException the messaging exception
	 */
	public ProcessStoreCommand(ITransaction transaction, IView consolidatedView) throws MessagingException {
		this(transaction, consolidatedView, false, true);
	}

	/**
	 * Instantiates a new process store command.
	 * 
	 * @param transaction the transaction
	 * @param consolidatedView the consolidated view
	 * @param waitForReply the wait for reply
	 * @param refreshView the refresh view
	 * 
	 * @throws MessagingException the messaging exception
	 */
	public ProcessStoreCommand(ITransaction transaction, IView consolidatedView, boolean waitForReply, boolean refreshView) throws MessagingException {
		this(transaction, consolidatedView, BusinessObjectHelper.chgToOnTheFly(consolidatedView).toXML().toString(), waitForReply, refreshView);
	}


	/**
	 * Instantiates a new process store command.
	 * 
	 * @param transaction the transaction
	 * @param consolidatedView the consolidated view
	 * @param plainTextOrder the plain text order
	 * @param waitForReply the wait for reply
	 * @param refreshView the refresh view
	 * 
	 * @throws MessagingException the messaging exception
	 */
	public ProcessStoreCommand(ITransaction transaction, IView consolidatedView,
			String plainTextOrder, boolean waitForReply, boolean refreshView) throws MessagingException {
		this.refreshView = refreshView;
		this.transaction = transaction;
		this.waitForReply = waitForReply;
		updateOrder = Boolean.valueOf(PosDB.getInstance().getParameter(strings[5], strings[4], strings[2])).booleanValue();

		if (this.transaction != null) {

			boolean sendRefunds = Boolean.valueOf(PosDB.getInstance().getParameter(strings[3], strings[7], strings[2])).booleanValue();
			canSend = (transaction.getKind() == 1 && sendRefunds) || (transaction.getKind() != 2 && transaction.getKind() != 1);
			if (canSend && SystemHelper.isKiosk() && (consolidatedView.getSaleStatus() & 0x1c0) == 0) {
				canSend = false;
			}
		}

		if (canSend) {
			this.consolidatedView = consolidatedView;
			// footer order number taken from the booth
			String footerOrderNo = consolidatedView.getBooth() + "";

			outgoingMessage = CommManager.createMessage(getPOSId(), strings[6], 1, new String[] {
					consolidatedView.getOrderKey(), 
					consolidatedView.getMajor() + "",
					consolidatedView.getMinor() + "", 
					SessionFinder.getInstance().getCurrent().getRegister().getBoothNumber() + "",
					consolidatedView.getSaleStatus() + "",
					consolidatedView.getTotalAmount() + "" + consolidatedView.getTotalTax(), 
					footerOrderNo == null ? "" : footerOrderNo,
					consolidatedView.getBusinessDay()
			}, UTF8Converter.stringToUTF8(plainTextOrder));
		} else {
			outgoingMessage = null;
			this.consolidatedView = null;
		}
	}
	
	/**
	 * Instantiates a new process store command.
	 * 
	 * @param transaction the transaction
	 * @param consolidatedView the consolidated view
	 * @param waitForReply the wait for reply
	 * 
	 * @throws MessagingException the messaging exception
	 */
	public ProcessStoreCommand(ITransaction transaction, IView consolidatedView,
			boolean waitForReply) throws MessagingException {
		this(transaction, consolidatedView, waitForReply, true);
	}
	
	/**
	 * Instantiates a new process store command.
	 * 
	 * @param transaction the transaction
	 * @param consolidatedView the consolidated view
	 * @param plainTextOrder the plain text order
	 * @param waitForReply the wait for reply
	 * 
	 * @throws MessagingException the messaging exception
	 */
	public ProcessStoreCommand(ITransaction transaction, IView consolidatedView, 
			String plainTextOrder, boolean waitForReply) throws MessagingException {
		this(transaction, consolidatedView, plainTextOrder, waitForReply, true);
	}

	/**
	 * Instantiates a new process store command.
	 * 
	 * @param consolidatedView the consolidated view
	 * 
	 * @throws MessagingException the messaging exception
	 */
	public ProcessStoreCommand(IView consolidatedView) throws MessagingException {
		this(null, consolidatedView);
	}
	
	/**
	 * Process.
	 * 
	 * @return true, if successful
	 */
	public boolean process() {
		try {
			result = !waitForReply || !canSend;
			synchronized (this) {
				if (canSend) {
					OrderCommandQueue.getInstance().addToQueue(this);
					if (waitForReply) {
						wait(10000);
					}
				}
			}
			return result;
		} catch (Exception ex) {
			return false;
		}
	}
	
	public boolean send() throws RecoverableException {
		try {
			if (canSend) {
				String targetQ = StoreType.getPodShortName(SessionFinder.getInstance().getCurrent().getRegister().getPodId());
				if (targetQ.equals(strings[8])) {
					String alternateRouting = PosDB.getInstance().getParameter(strings[13], strings[12], strings[9]);
					int minPayment = 0;
					for (int i = 0; i < IProductionArea.OPTIONS.length; i++) {
						if (alternateRouting.equals(IProductionArea.OPTIONS[i][0])) {
							minPayment = (Integer) IProductionArea.OPTIONS[i][1];
							break;
						}
					}
					
					if (transaction.getSaleStatus() >= minPayment) {
						String destination = (String) SessionContext.getInstance().get(strings[11]);
						if (destination != null)
						targetQ = destination;
					} else {
						return result = true;
					}
				}
				CommMessage msg = CommManager.sendToFirstAvailableMember(outgoingMessage, targetQ);
				if (msg.hasSucceeded()) {
					int major = msg.getParameterAsInt(0);
					int minor = msg.getParameterAsInt(1);
					String prodSide = msg.getParameterAsString(3);
					// if production side sent back as white space, treat it as null
					if (prodSide != null && prodSide.trim().length() == 0) {
						prodSide = null;
					}					
					if (transaction != null) {
						int oldMajor = transaction.getMajor();
						int oldMinor = transaction.getMinor();
						String oldProdSide = transaction.getProductionSide();
						boolean shouldRefresh = 
							major != oldMajor ||
							minor != oldMinor ||
							differs(prodSide, oldProdSide);

						transaction.updateProductionValues(major, minor, prodSide);
						if (refreshView && shouldRefresh) {
							BusinessObjectHelper.getAsynchronousUi().refreshOrderView(transaction.createConsolidatedView());
						}
						if (updateOrder) {
							updateCrewArea();
						}
					}
					consolidatedView.setMajor(major);
					consolidatedView.setMinor(minor);
					consolidatedView.setProductionSide(prodSide);
					return result = true;
				} else {
					LOG.error(strings[10]);
					return result = false;
				}
			}
			return result = true;
		} catch (MessagingException ex) {
			LOG.warn(strings[15] + ex.getMessage() + "");
			return result;
		} catch (Throwable t) {
			LOG.error(strings[14], t);
			return result;
		} finally {
			synchronized (this) {
				notifyAll();
			} 
		}
	}
	
	private void updateCrewArea() throws RecoverableException {
		if (SystemHelper.isDriveThru()) {
			if (!SystemHelper.isOrderTaker() && PosController.getService().getKey().equals(transaction.getPosSource())) {
				if (SessionContext.getInstance().get(strings[0]) != null) {
					SessionContext.getInstance().remove(strings[0]);
					SessionContext.getInstance().remove(strings[1]);
					UiConnector.getInstance().reloadCrewArea();
				}
				return;
			}
			String lastOrder = (String) SessionContext.getInstance().get(strings[0]);
			if (lastOrder == null) {
				lastOrder = "";
			}
			if (!transaction.getOrderKey().equals(lastOrder)) {
				if (new ProcessGetPicture(transaction.getOrderKey(), strings[1], 5).process()) {
					UiConnector.getInstance().reloadCrewArea();
				}
				SessionContext.getInstance().set(strings[0], transaction.getOrderKey());
			}
		}
	}
	
	/**
	 * Differs.
	 * 
	 * @param str1 the str1
	 * @param str2 the str2
	 * 
	 * @return true, if successful
	 */
	private boolean differs(String str1, String str2) {
		if (str1 == null && str2 == null) {
			return false;
		} else if (str1 == null && str2 != null) {
			return true;
		} else if (str1 != null && str2 == null) {
			return true;
		} else {
			return str1.trim().compareTo(str2.trim()) != 0;
		}
	}
	
	public String getOrderKey() {
		return consolidatedView.getOrderKey();
	}

	public int getOrderStatus() {
		return consolidatedView.getSaleStatus() & consolidatedView.getProdStatus();
	}

	public int getCommandId() {
		return outgoingMessage.getCommandId();
	}

	public String getSenderId() {
		return outgoingMessage.getSenderId();
	}

	public String getCommandDestination() {
		return outgoingMessage.getDestinationId();
	}
	
	public void ignored() {
		synchronized (this) {
			notifyAll();
		}
	}
		
	public int getMaxQtyBeforeOverwrite() {
		return -1;
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x15;
		}
		return chars;
	}

	// XOR-decodes an entry of the string table
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 63;
				break;
			case 1:
				key = 115;
				break;
			case 2:
				key = 45;
				break;
			case 3:
				key = 116;
				break;
			default:
				key = 21;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
