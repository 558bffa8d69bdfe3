/*
 * Refreshes parts of the point-of-sale environment for the sale in progress, chosen by a flag
 * parameter: the POS display, the production environment and the keypad. execute does nothing and
 * returns false unless the POS is in sale mode and a transaction is in progress. parseFlags turns
 * the parameter into a bitmask of POS, KEYPAD and PRODUCTION, and a missing parameter selects all
 * three. The POS and production updates share one consolidated view built from the transaction,
 * while the keypad update reads the tender, end-of-sale and change state directly.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.pos.core.newtransaction.Transaction;

public class PosUpdateEnvironment implements IBusinessObject
{
	private static final String POS_PARAM        = decrypt(prepare(""));
	private static final String KEYPAD_PARAM     = decrypt(prepare(""));
	private static final String PROD_PARAM       = decrypt(prepare(""));
	private static final String ALL_PARAM        = decrypt(prepare(""));
	/**
	 * Distinct powers of two, so parseFlags can OR them into one mask holding any combination; ALL
	 * is 1|2|4 = 7.
	 */
	private static final int    POS        = 1;
	private static final int    KEYPAD     = 2;
	private static final int    PRODUCTION = 4;
	private static final int    ALL        = POS | KEYPAD | PRODUCTION;

	/**
	 * While any value is stored under this key in the session context, execute skips resetting the
	 * keypad amount to zero.
	 */
	private static String SESSION_KEY = decrypt(prepare(""));


	public boolean execute(String[] paramValues) throws RecoverableException
	{
		if( BusinessObjectHelper.isPOSInSaleMode() == false )
			return false;

		if( BusinessObjectHelper.isCurrentTransactionInProgress() == false )
			return false;

		// With no parameters ALL_PARAM is used, parseFlags returns ALL, and every part is
		// refreshed.
		String param = ALL_PARAM;
		if( paramValues.length > 0 )
			param = ParameterAssertionHelper.parseToString(paramValues, 0);

		int parsedMask = parseFlags(param);
		Transaction transaction = BusinessObjectHelper.getCurrentTransaction();

		// The view is built only when POS or production needs it, and that one view is passed to
		// both calls.
		if( (parsedMask & ( PRODUCTION | POS ) ) != 0)
		{
			IView consolidatedView = transaction.createConsolidatedView();
			if(( parsedMask & POS) != 0)
				BusinessObjectHelper.transactionUpdated(23, transaction, consolidatedView);
			if(( parsedMask & PRODUCTION) != 0)
				BusinessObjectHelper.updateProductionEnvironment(transaction, consolidatedView, true);
		}

		if (( parsedMask & KEYPAD ) != 0)
		{
			// The keypad is zeroed in the current currency symbol before updateKeypad runs, unless
			// the session holds a value under SESSION_KEY.
			if(SessionContext.getInstance().get(SESSION_KEY) == null)
				BusinessObjectHelper.setKeyPadAmount(ForeignCurrencyHelper.getCurrencySymbol(), BusinessObjectHelper.ZERO);

			BusinessObjectHelper.updateKeypad(null, transaction.getTenderAmount(), transaction.getTenderManager().isEndOfSale(), transaction.getChangeAmount());
		}
		return true;
	}

	/**
	 * An exact match with ALL_PARAM returns ALL at once. Otherwise the text is split on '|' and
	 * each recognised token ORs in its bit, so POS_PARAM|KEYPAD_PARAM gives 1|2 = 3. Unknown
	 * tokens are ignored, so input with no recognised token gives 0, and execute then refreshes
	 * nothing but still returns true.
	 */
	private int parseFlags(String flags){
		if (ALL_PARAM.equals(flags)) return ALL;
		int parsedMask = 0;
		String[] individualFlags = StringHelper.splitOnChar(flags,'|');
		int idx = 0;
		while( idx < individualFlags.length)
		{
			if( POS_PARAM.equals( individualFlags[idx] ) )
				parsedMask = parsedMask | POS ;
			else if( KEYPAD_PARAM.equals(individualFlags[idx] ) )
				parsedMask = parsedMask | KEYPAD ;
			else if( PROD_PARAM.equals(individualFlags[idx] ) )
				parsedMask = parsedMask | PRODUCTION ;

			idx++;
		}
		return parsedMask;
	}


	public void close() {}


	public String getAuthorization(String authorizationMask)
	{
		return BusinessObjectHelper.getAuthorization(this, authorizationMask);
	}


	/**
	 * Returns the property flags of this business object.
	 *
	 * @return the property flags.
	 */
	public int getProperties()
	{
		return 1;
	}


	public boolean open()
	{
		return true;
	}
	/**
	 * XORs a single-character input once with the same constant that decrypt uses at index
	 * positions 4, 9 and so on. Longer inputs pass through unchanged.
	 */
	private static char[] prepare(String value){
		char[] valueArray = value.toCharArray();
		if (valueArray.length == 1) valueArray[0] ^= 66;
		return valueArray;
	}
	/**
	 * Each char is XORed with one of five constants picked by its index modulo 5. The result is
	 * interned, so equal results share one String instance.
	 */
	private static String decrypt(char[] valueArray){
		char[] workArray = valueArray;
		char[] resultArray = new char[workArray.length];

		for (int i = 0, l = workArray.length; i < l; i++)
		{
			switch (i % 5)
			{
			case 0: resultArray[i] = ((char)(workArray[i] ^ 18)); break;
			case 1: resultArray[i] = ((char)(workArray[i] ^ 13)); break;
			case 2: resultArray[i] = ((char)(workArray[i] ^ 16)); break;
			case 3: resultArray[i] = ((char)(workArray[i] ^ 127)); break;
			default:resultArray[i] = ((char)(workArray[i] ^ 66));
			} 
		}	
		return (new String(resultArray)).intern();
	}
}
