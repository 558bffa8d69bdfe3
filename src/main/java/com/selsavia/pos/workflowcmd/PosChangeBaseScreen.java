/*
 * Lets the operator choose a new base screen from parallel lists of ids and names passed as two
 * parameters, and logs the choice. execute shows a message and returns false when the POS is not
 * open, when there are fewer than two ids, when the list sizes differ or when an id is not
 * numeric. removeExisting then drops the currently selected screen from both lists, and
 * showElementChooser shows the remaining names. findId maps the chosen name back to its id by
 * position. The id is committed in a tlog record, a confirmation naming the screen is shown, and
 * the session entry labels[5] is removed.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.pos.core.CoreEntityHelper;

import java.util.List;

public class PosChangeBaseScreen implements IBusinessObject {

	// Parameter indexes
	private final static int PARAM_SCREEN_IDS   = 0;
	private final static int PARAM_SCREEN_NAMES = 1;
	/**
	 * An empty array used only as the type argument of toArray.
	 */
	private static String[] namesType = new String[] {};

	private static String[] labels = new String[] {
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
	};
	
	/** {@inheritDoc} */
	public boolean execute(String[] inputData) throws RecoverableException {
		
		// This check runs before the parameter count is checked, so a closed POS only shows the
		// message.
		if (BusinessObjectHelper.isPOSOpen() == false) {
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(
				I18nMessage.getInstance().getTextMessage(labels[2]));			
			return false;
		}
		
		ParameterAssertionHelper.validateTotalOfIncomingParameters(inputData, 2);

		List screenIds   = ParameterAssertionHelper.parseToList(inputData, PARAM_SCREEN_IDS, "");
		List screenNames = ParameterAssertionHelper.parseToList(inputData, PARAM_SCREEN_NAMES, "");
		
		// The size is checked before removeExisting runs, so the chooser can still get fewer than
		// two entries after the current screen is removed.
		if (screenIds.size() < 2) {
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.
					getInstance().getTextMessage(labels[4]));
			return false;
		}

		// Check id and names sizes
		if (screenIds.size() != screenNames.size()) {
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.
					getInstance().getTextMessage(labels[6]));
			return false;
		}

		// Check if ids are number
		if (!isValidIds(screenIds)) {
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.
					getInstance().getTextMessage(labels[3]));
			return false;
		}
		
		// check if the selected previously selected base screen has to be removed from the screen list...
		removeExisting(screenIds, screenNames);
		
		String choose = BusinessObjectHelper.getSynchronousUi().showElementChooser(I18nMessage.
				getInstance().getResourceMessage(labels[0]), (String[])screenNames.toArray(namesType));
		
		// mapping the chosen id
		String id = findId(choose, screenIds, screenNames);
		// A null from the chooser, or a name not found in the list, returns false and writes no
		// tlog.
		if (id == null) {
			return false;
		}
		
		// save id with tlog...
		CoreEntityHelper.commit(TELogHandler.createTlogBaseScreenChanged(id));		
		BusinessObjectHelper.getSynchronousUi().showMessageDialog(
				I18nMessage.getInstance().getTextMessage(labels[1],
				new Object[] {choose}));
		// remove the entry from the session
		SessionContext.getInstance().remove(labels[5]);
		return true;
	}
	
	/**
	 * Each id must satisfy BusinessObjectHelper.isNumber. An empty list passes.
	 */
	private boolean isValidIds(List sizeCheck) {
		for (int i = 0; i < sizeCheck.size(); i++) {
			if (!BusinessObjectHelper.isNumber((String) sizeCheck.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Removes the entry at the same index from both lists whenever its id equals the session value
	 * stored under labels[7], which keeps the ids and names aligned.
	 */
	private void removeExisting(List sizeCheck1, List sizeCheck2) {
		String baseScreenId = (String) SessionContext.getInstance().get(labels[7]);
		if (baseScreenId != null) {
			for (int i = 0; i < sizeCheck1.size(); i++) {
				if (((String) sizeCheck1.get(i)).equals(baseScreenId)) {
					sizeCheck1.remove(i);
					sizeCheck2.remove(i);
				}
			}
		}
	}

	/** search for the id on the list of screen names */
	private String findId(String locale, List booksId, List localeNames) {
		if (locale != null) {
			for (int i = 0; i < localeNames.size(); i++) {
				if (((String) localeNames.get(i)).equals(locale)) {
					return (String) booksId.get(i);
				}
			}
		}
		return null;
	}
	
	public boolean open() {
		return true;
	}

	public void close() {
	}
	
	/** {@inheritDoc} */
	public String getAuthorization(String type) {
		return BusinessObjectHelper.getAuthorization(this, type);	
	}

	public int getProperties() {
		return 1;
	}

	// Decoding of the protected string constants
	private static char[] prepare(String s) {
		// Only a one-character input is XORed with 0x23 before decode.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x23;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		// Each character is XORed with a key picked by index mod 5 from 70, 48, 64, 64 and 35.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 70;
					break;
				case 1:
					key = 48;
					break;
				case 2:
					key = 64;
					break;
				case 3:
					key = 64;
					break;
				default:
					key = 35;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
