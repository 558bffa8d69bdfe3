package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionItem;

/**
 * PosValidateBOG validate if a BOG can be added to the current transaction.
 * If it can it will increment the BOG quantity of the item and store the item price in the session.
 * Otherwise it shows a message and returns false.
 */
public class PosValidateBOG implements IBusinessObject
{
	/**
	 * Index of the required product code parameter.
	 */
	private static final int PRODUCT_CODE = 0;

	private static String[] strings = { decrypt(prepare("")),
		decrypt(prepare("")), decrypt(prepare("")),
		decrypt(prepare("")) };

	public boolean execute(String[] paramValues) throws RecoverableException 
	{
		//Collect parameters
		String productCode = ParameterAssertionHelper.parseToString(paramValues, PRODUCT_CODE);

		if (!BusinessObjectHelper.isPOSInSaleMode())
		{
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[1]));
			return false;
		}

		if (!BusinessObjectHelper.isCurrentTransactionInProgress()) 
		{
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[3]));  
			return false;
		}

		Transaction tr = BusinessObjectHelper.getCurrentTransaction();

		//Iterate the items to find one with the same productCode having 
		//amount of BOG's lower then the quantity
		TransactionItem attachedToItem = null;

		for(int currentItemIndex = 0; currentItemIndex < tr.getNumberOfItems(); ++currentItemIndex)
		{
			TransactionItem currentItem = tr.getItem(currentItemIndex);
			if (currentItem.getProductCode().equals(productCode))
			{
				if ( currentItem.getBOGQuantity() < currentItem.getQuantity())
				{
					currentItem.incrementBOG(1);
					attachedToItem = currentItem;
					break;
				}
			}
		}

		if ( attachedToItem == null )
		{
			//No matching item found.
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[0]));  
			return false;
		}

		SessionContext.getInstance().set(strings[2], attachedToItem.getProductPrice());
		return true;
	}
	public boolean open()
	{
		return true;
	}
	public void close() {}
	public int getProperties(){
		return 0;
	}


	public String getAuthorization(String authorizationMask)
	{
		return BusinessObjectHelper.getAuthorization(this, authorizationMask);
	}

	private static char[] prepare(String value){
		char[] valueArray = value.toCharArray();
		if (valueArray.length == 1) valueArray[0] ^= 79;
		return valueArray;
	}
	private static String decrypt(char[] valueArray){
		char[] workArray = valueArray;
		char[] resultArray = new char[workArray.length];

		for (int i = 0, l = workArray.length; i < l; i++)
		{
			switch (i % 5)
			{
			case 0: resultArray[i] = ((char)(workArray[i] ^ 79)); break;
			case 1: resultArray[i] = ((char)(workArray[i] ^ 97)); break;
			case 2: resultArray[i] = ((char)(workArray[i] ^ 51)); break;
			case 3: resultArray[i] = ((char)(workArray[i] ^ 27)); break;
			default:resultArray[i] = ((char)(workArray[i] ^ 79));
			} 
		}	
		return (new String(resultArray)).intern();
	}
}
