package com.selsavia.way.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.pos.core.accounting.HourlySalesHelper;
import com.selsavia.way.core.WayController;
import com.selsavia.way.presentation.UiConnector;

/**
 * This is a <i>Business Object</i> which is responsible for asking the <i>opening day</i>
 * for this store.
 * 
 */
public class BOAskOpeningDate implements IBusinessObject {
	//
	//> constants and static methods ______________________________________________________________
	//
	private static String[] keys = {
		decodeString(decodeChars("") ),
		decodeString(decodeChars("") ),
		decodeString(decodeChars("") ),
		decodeString(decodeChars("") ),
		decodeString(decodeChars("") ),
		decodeString(decodeChars("") )
	};

	
	//
	//> methods ___________________________________________________________________________________
	//
	public boolean execute(String[] incomingParameters) throws RecoverableException {
		//first try to use the opening day that was already chosen in the current session
		String openingDay = (String) SessionContext.getInstance().get(keys[4] );
		
		//There is not an opening day defined, so ask for the user if necessary
		if (openingDay == null
				|| (incomingParameters.length != 0 && incomingParameters[0] != null && incomingParameters[0].trim().length() != 0 && keys[5].equals(incomingParameters[0].trim() ) ) ) { 
			
			//ask for the opening day
			openingDay = askOpeningDate();
			if (openingDay.length() > 0) {
				//choose the session property key to store the new opening day:
				
				//default session property to store the user's choice
				String openingDayKey = keys[4];

				//if the workflow defined another session property key, use it
				if (incomingParameters.length > 1) {
					String localParam = incomingParameters[1];
					if (localParam != null && localParam.trim().length() > 0) {
						openingDayKey = localParam.trim();
					}
				}
				//store the user's choice into the session
				SessionContext.getInstance().set(openingDayKey, openingDay);
			} else {
				//something is wrong, or user canceled
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Asks the opening date for the store.
	 * Returns the formatted date or
	 * the empty string if he canceled the operation. <br>
	 * See {@link DateWrapper}
	 */
	static String askOpeningDate() {
		String inputMask = DateWrapper.getInputSystemMask();
		String defaultOpeningDate = DateWrapper.format(WayController.getInstance().getNextBusinessDate(), keys[0], inputMask);

		String openingDate = UiConnector.askUserInput("", DateWrapper.getDefaultMessageForInputDate(), defaultOpeningDate);
		if (openingDate.length() == 0){
			//user cancel the operation
			return "";
		}
		
		if (!DateWrapper.isValidDate(openingDate, inputMask))  {
			UiConnector.showMessageDialog(I18nMessage.getInstance().getTextMessage(keys[1] ), true);
			return "";
		} else {
			return checkFutureLimit(DateWrapper.format(openingDate, inputMask, keys[0] ));
		}
	}
	
	/**
	 * checks if the user agree to open the store for a future day.
	 * returns the day that was passed or an empty string if the user canceled
	 * @param openingDay day passed by the user
	 * @return the day passed by the user or empty string if the user canceled
	 */
	private static String checkFutureLimit(String openingDate) {
		int limit = StoreDB.getInstance().getStoreProfile().getBusinessLimits().getFutureDayOpenLimit();
		int daysOffset = -HourlySalesHelper.calculateDayOffset(HourlySalesHelper.dateInMillis(openingDate), System.currentTimeMillis() );
		if (limit >= 0 && daysOffset > limit) {
			UiConnector.showMessageDialog(I18nMessage.getInstance().getTextMessage(keys[2], new String[] {limit + ""}), true);
			openingDate = "";
		} else if (daysOffset > 0) {
			if (!UiConnector.showYesNoQuestion(I18nMessage.getInstance().getTextMessage(keys[3] ) ) ) {
				openingDate = "";
			}
		}
		return openingDate;
	}
	
	public boolean open() {
		return true;
	}

	public void close() {
	}

	public int getProperties() {
		return 0;
	}

	public String getAuthorization(String incomingActionName) {
		return null;
	}
	
	//
	//> encoded literals ___________________________________________________________________________
	//

	private static char[] decodeChars(String encodedString) {
		char[] decoded = encodedString.toCharArray();
		if (decoded.length == 1) {
			decoded[0] ^= 0x0D;
		}
		return decoded;
	}

	private static String decodeString(char[] decodedChars) {
		char[] decoded = decodedChars;
		int key;

		for (int i = 0; i < decoded.length; i++) {
			switch ((i % 5)) {
			default:
				key = 0x0D;
				break;
			case 0:
				key = 0x02;
				break;
			case 1:
				key = 0x6F;
				break;
			case 2:
				key = 0x53;
				break;
			case 3:
				key = 0x3D;
				break;
			}
			decoded[i] ^= key;
		}
		return new String(decoded).intern();
	}
}
