/*
 * Lets the operator choose an offline production-side service and send it a turn-on command.
 * execute gets a resource list for one group and fills a display list and a service map through
 * one of two collectors, depending on NewFailoverHelper.isOldProductionSystem(). Both collectors
 * add only offline services whose port matches one value, and map each service to {sequence, name,
 * port}. The chosen line is resolved through that map, and TurnOnOffMFYSide is processed while a
 * status text is shown, followed by a success or error dialog.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.messaging.ResourceLocator;
import com.selsavia.arch.messaging.command.RequestCommand;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.pos.core.command.GetProductionPropertiesCommand;
import com.selsavia.pos.core.command.TurnOnOffMFYSide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

		/**
 * turnOffKVSOnQUE<br>
 * 
 * send a command to KVS send side an turn on QUE mode
 * 
 * {function none}
 *  
 */
public class PosTurnOffKVSOnQUE implements IBusinessObject {

	private static String[] strings = new String[] { decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
			decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
			decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
			decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")) };

	/**
	 * collect list of KVS send side offline. An
	 * element chooser is display to ask user which to turn on && set to
	 * QUE mode
	 * 
	 */
	public boolean execute(String[] params) throws RecoverableException {
		// list holds the chooser lines; mapi maps a service to {resource sequence, name, port}.
		List list = new ArrayList();

		Map mapi = new HashMap();
		List serparation = ResourceLocator.getInstance()
				.getResourcesByGroup(strings[10]);

		if (NewFailoverHelper.isOldProductionSystem()) {
			collectFromProductionProperties(list, serparation, mapi);
		} else {
			collectFromMessaging(list, serparation, mapi);
		}
		if (list.size() > 0) {

			String ele = BusinessObjectHelper.getSynchronousUi().showElementChooser(
					I18nMessage.getInstance().getTextMessage(strings[13]),
					(String[]) list.toArray(new String[0]), true);

			// A null choice means the chooser was dismissed, so nothing is sent.
			if (ele == null)
				return false;
			// Each chooser line starts with the service, so its first seven characters are used as
			// the map key. A line shorter than seven characters throws
			// StringIndexOutOfBoundsException, and a key that is not in the map returns false.
			ele = ele.substring(0, 7);
			String[] entry = (String[]) mapi.get(ele);

			if (entry == null)
				return false;

			TurnOnOffMFYSide turn = new TurnOnOffMFYSide(entry[0], ele);

			// The status text stays up only while process() runs and is cleared before either
			// result dialog appears.
			BusinessObjectHelper.getAsynchronousUi().showMessageText(
					I18nMessage.getInstance().getTextMessage(strings[9], new String[] { entry[1] }));
			boolean b = turn.process();
			BusinessObjectHelper.getAsynchronousUi().clearMessageText();
			if (b) {
				BusinessObjectHelper.getSynchronousUi().showMessageDialog(
						I18nMessage.getInstance().getTextMessage(strings[12],
								new String[] { entry[1] }));
				return true;
			} else {

				// On failure, the command's error text is used as a message key, with the resource
				// name as its argument.
				String errorMessage = I18nMessage.getInstance().getTextMessage(turn.getErrorMsg(),
						new String[] { entry[1] });
				BusinessObjectHelper.getSynchronousUi().showMessageDialog(errorMessage);
				return false;
			}
		}
		// Reached only when no candidate was collected.
		BusinessObjectHelper.getSynchronousUi().showMessageDialog(
				I18nMessage.getInstance().getTextMessage(strings[11]));
		return false;

	}

	/**
	 * @param serparation
	 */
	private void collectFromMessaging(List list, List serparation, Map mapi) throws MessagingException {
		// Each resource in the group is queried; a resource counts only if parameter strings[6] is
		// present at all.
		RequestCommand cmd;
		String poId = SystemHelper.getRegister().getPosId();

		for (int i = 0; (i < serparation.size()); i++) {
			String seq = (String) serparation.get(i);
			cmd = new RequestCommand(poId, seq);

			try {
				if (cmd.process()) {
					String property = cmd.getParameter(strings[6], null);

					if (property != null) {
						String serviceList = cmd.getParameter(strings[8], null);
						if (serviceList != null) {
							String[] serviceIds = StringHelper.split(serviceList, '|');

							for (int dd = 0; dd < serviceIds.length; dd++) {
								// Maps each '|'-separated service id to a service through
								// ServiceKey, and keeps only services reported offline.
								String servi = ServiceKey.getRef(strings[0]).getService(serviceIds[dd]);

								if (!BusinessObjectHelper.isServiceOnLine(servi)) {

									String datap = cmd.getParameter(strings[7], strings[3]);
									// The name/port parameter is read once per resource, not per
									// service. "A|B" gives name A and port B, while "A" gives A
									// for both.
									String[] parts = StringHelper.splitOnChar(datap, '|');
									String name = parts[0];
									String port = (parts.length > 1) ? parts[1]:parts[0];

									if (port.equals(strings[2])) {
										list.add(servi + strings[1] + seq + strings[5] + name);
										// If a service appears under several resources, the later
										// one overwrites the map entry, but both lines remain in
										// the list.
										mapi.put(servi, new String[] { seq, name, port });
									}
								}

							}
						}
					}
				}
			} catch (Throwable e) {
				// eats
			}
		}

	}

	/**
	 * @param serparation
	 */
	private void collectFromProductionProperties(List list, List serparation, Map mapi)
			throws MessagingException {
		// Same selection as collectFromMessaging, read from production properties. Property 6 must
		// equal strings[4], property 3 holds the '|'-separated service ids, and sub-property 7 at
		// index dd gives name (position 0) and port (position 1).
		GetProductionPropertiesCommand cmd;
		for (int i = 0; (i < serparation.size()); i++) {
			String seq = (String) serparation.get(i);
			cmd = new GetProductionPropertiesCommand(seq);

			try {
				if (cmd.process()) {

					String property = cmd.getProperty(6, null);

					if (property != null && property.equals(strings[4])) {
						String serviceList = cmd.getProperty(3, null);
						if (serviceList != null) {
							String[] serviceIds = StringHelper.split(serviceList, '|');

							for (int dd = 0; dd < serviceIds.length; dd++) {

								String servi = ServiceKey.getRef(strings[0]).getService(serviceIds[dd]);

								if (!BusinessObjectHelper.isServiceOnLine(servi)) {

									String name = cmd.getSubProperty(7, dd, 0, strings[3]);
									String port = cmd.getSubProperty(7, dd, 1, strings[3]);
									if (port.equals(strings[2])) {
										list.add(servi + strings[1] + seq + strings[5] + name);
										mapi.put(servi, new String[] { seq, name, port });
									}

								}
							}
						}
					}
				}
			} catch (Throwable e) {
				// eats
			}
		}

	}

	public int getProperties() {
		return 1;
	}

	public boolean open() {
		return true;
	}

	public void close() {
	}

	public String getAuthorization(String action) {
		return BusinessObjectHelper.getAuthorization(this, action);
	}

	private static char[] toChars(String s) {
		char[] decrypt = s.toCharArray();
		// A one-character input gets an extra XOR before decrypt.
		if (decrypt.length == 1)
			decrypt[0] ^= '[';
		return decrypt;
	}

	/**
	 * Changes the array in place: each character is XORed with one of five keys chosen by its
	 * index modulo 5, and the result is interned.
	 */
	private static String decrypt(char[] decrypt) {
		int l = decrypt.length;
		char[] c = decrypt;
		for (int i = 0; i < l; i++) {
			switch (i % 5) {
			case 0:
				c[i] = (char) (c[i] ^ 103);
				break;
			case 1:
				c[i] = (char) (c[i] ^ 36);
				break;
			case 2:
				c[i] = (char) (c[i] ^ 34);
				break;
			case 3:
				c[i] = (char) (c[i] ^ 87);
				break;
			default:
				c[i] = (char) (c[i] ^ 91);
				break;
			}
		}
		return new String(c).intern();
	}
}
