package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.InvalidProductSizeException;
import com.selsavia.arch.exception.recoverable.InvalidProductStateException;
import com.selsavia.arch.exception.unrecoverable.ParameterAssertionException;
import com.selsavia.arch.exception.unrecoverable.ProductNotFoundException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.ui.UiSyncConnector;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.command.ProcessStoreCommand;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.core.eventlog.TLogGrill;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionChoices;
import com.selsavia.pos.core.newtransaction.TransactionItem;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Business Object used to associate relations between a product (a choice) and the options (other choices) offered <br> 
 * Input parameters :<br>
 * {} - checks whether the choice screens can be left<br>
 * {product ID} - used to apply the choices to the specified product<br>
 * {product ID, screen ID [, show message [, message]]} - shows the screen while the product has opened choices<br>
 * {product ID, -1 [, show message [, message]]} - clears a choice applied to the selected item<br>
 * <br>
 */
public class PosDoChoice implements IBusinessObject
{
	private static final Log	LOG	= LogFactory.getLog(PosDoChoice.class);
	
	private static final int	PARAM_PRODUCT_CODE = 0;
	private static final int	PARAM_SCREEN_ID = 1;
	private static final int	PARAM_SHOW_MESSAGE = 2;
	private static final int	PARAM_MSG = 3;
	/**
	 * Applies, checks or clears choices according to the number of parameters.
	 */
	@Override
	public boolean execute(String [] in_parameters) throws RecoverableException
	{
		if (!BusinessObjectHelper.isPOSInSaleMode())
			return false;
		
		if (!BusinessObjectHelper.isCurrentTransactionInProgress())
			return false;
			
		IProduct in_product = null;
		
		try
        {
			if (in_parameters.length == 0 )
			{
				// parametro 0 indicando que o Choice chegou ao fim dos menus
				return canLeaveChoices();
			}
			else
			if (in_parameters.length > 4 )
			{
				return false;
			}
			else
			if (in_parameters.length != 1 )
			{
				// com 2,3 ou 4 parametros idTecla, ScreenID [msg] [eventMsg]
				BusinessObjectHelper.resetSizeSelection();
				
				int in_screenID = ParameterAssertionHelper.parseToInteger(in_parameters, PARAM_SCREEN_ID);
				
				String in_opened = String.valueOf(BusinessObjectHelper.getCurrentTransaction().getChoice().quantityOfOpenedChoices());

				boolean in_hasChoice = false;
				
				// screen id -1 clears a choice applied to the selected item
				if (in_screenID == -1)
					in_hasChoice = clearChoiceItem();
				else
				{
					in_product = findProduct(in_parameters);
					
					if (in_product == null)
						return true;
					
					// stay on the screen while the product has opened choices
					in_hasChoice = checkOpenedChoices(in_product,in_screenID);
				}
				
				// if there are parameters to show a confirmation dialog, will do it if has openedChoices 
				if ( in_parameters.length >= 3 )
				{
					String in_showMessage = in_parameters[PARAM_SHOW_MESSAGE];
					
					// if showMessage is enabled. means cannot leave the current menu if there is opened choice
					if (strings[5].equals(in_showMessage))
					{
						if (in_hasChoice == false)
						{
							// view parameter
							String in_message = in_parameters.length == 4 ? ParameterAssertionHelper.parseToString(in_parameters,PARAM_MSG) : strings[1];
							String [] in_initParams = {in_opened};
							
							// dont try to translate if get the from POS_MESSAGE the clean string in return[a recognizable clean string]
							if (!I18nMessage.getInstance().getTextMessage(in_message,in_initParams).startsWith(strings[3]))
								in_message = I18nMessage.getInstance().getTextMessage(in_message,in_initParams);
							
							BusinessObjectHelper.getSynchronousUi().showMessageDialog(in_message);
						}
					}

					// check the opened choices again after the message
					in_hasChoice = checkOpenedChoices(in_product,in_screenID);
				}
					
				return in_hasChoice;
			}
			else
			{
				// um simples parametro: aplica as opcoes do produto informado
				try
				{
					in_product = findProduct(in_parameters);
					
					if (in_product == null)
					{
						return false;
					}
					
					return applyChoices (in_product);
				}
				catch ( ParameterAssertionException e )
				{
					String in_errorTxt = I18nMessage.getInstance().getTextMessage( strings[2] );
					BusinessObjectHelper.getSynchronousUi().showMessageDialog( in_errorTxt );
					BusinessObjectHelper.resetSizeSelection();
					return true;
				}
			}
			
        }
        catch ( InvalidProductSizeException e )
        {
            String in_errorTxt = I18nMessage.getInstance().getTextMessage( strings[4] );
            BusinessObjectHelper.getSynchronousUi().showMessageDialog( in_errorTxt );
    		BusinessObjectHelper.resetSizeSelection();
            return true;
        }
        catch ( InvalidProductStateException e )
        {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog( e.getMessage() );
    		BusinessObjectHelper.resetSizeSelection();
            return true;
        }
		
	}
	
	/**
	 * find product from parameters
	 * 
	 * @throws ProductNotFoundException
	 * @throws InvalidProductSizeException
	 * @throws InvalidProductStateException
	 */
	private IProduct findProduct(String [] in_parameters) 
		throws ProductNotFoundException, InvalidProductSizeException, InvalidProductStateException {
		
		IProduct in_product = null;

		// the product code may list alternatives separated by '|'; the first one found is used
		boolean in_productCodeHasAlternatives = false; 
		if (in_parameters[PARAM_PRODUCT_CODE] != null)
			in_productCodeHasAlternatives = in_parameters[PARAM_PRODUCT_CODE].indexOf('|') > -1;
		
		if (in_productCodeHasAlternatives)
		{
			String [] in_alternatives = StringHelper.splitOnChar(in_parameters[PARAM_PRODUCT_CODE],'|');
			for (int i = 0; i < in_alternatives.length && in_product == null; i++)
			{
				try 
				{
					in_product = BusinessObjectHelper.getProduct(in_alternatives[i],BusinessObjectHelper.getSaleWeekDay(), BusinessObjectHelper.getSaleTime(),true,true);
				}
				catch (Throwable e) {}
			}
		}
		else
		{
			try 
			{
				in_product = ParameterAssertionHelper.parseToProduct(in_parameters, PARAM_PRODUCT_CODE,BusinessObjectHelper.getSaleWeekDay(), BusinessObjectHelper.getSaleTime(),true);
			}
			catch (Throwable e) { }
		}
		
		return in_product;
	}
	
	/**
	 * clearChoiceCodes
	 * limpa os itens que estao marcados como apply choice do item selected
	 * 
	 * @return true on success
	 * @throws RecoverableException
	 */
	private boolean clearChoiceItem() throws RecoverableException
	{
		TransactionItem in_selectedItem = null;
		Transaction in_currentTransaction = BusinessObjectHelper.getCurrentTransaction();
		if (((in_selectedItem = in_currentTransaction.getSelectedItem()) != null)
			&& in_selectedItem.getQuantity() > 0)
		{
			// encontra os choice da transacao marcados para serem aplicados nesse item, usar auxiliar from TransactionChoice
			List in_items = in_currentTransaction.getChoice().itemsThatClosedChoices(in_selectedItem);
			
			HashSet in_codes = new HashSet();
			// se achar itens idenficados por seu productCodes, eliminar duplicados
			Iterator in_it = in_items.iterator();
			while (in_it.hasNext())
			{
				TransactionItem in_tmpItem = (TransactionItem)in_it.next();
				
				if (!in_codes.add(in_tmpItem.getProductCode()))
					in_it.remove();
			}

			// if there are no products, return fails
			if (in_items.size() == 0)
				return false;
			
			TransactionItem in_grillToClear;
			if (in_items.size() == 1)
			{
				in_grillToClear = (TransactionItem)in_items.get(0);
			}
			else
			{
				List list = new ArrayList(in_items.size());
				for (int i = 0; i < in_items.size(); i++)
					list.add (((TransactionItem) in_items.get(i)).getProduct().getProductName().getShortName());
				
				//displays a simple menu with all the choices applied to the item
				int selected = UiSyncConnector.getInstance().showListChooser(list);
				if (selected == -1)
					return false;

				in_grillToClear = (TransactionItem)in_items.get(selected);
			}

			BusinessObjectHelper.transactionUpdated(7,
					CoreEntityHelper.commit(TransactionTelogHelper.createTElogClearChoice(in_selectedItem.getItemCode(),in_grillToClear.getProductCode())));

			IView in_saleInformationView = in_currentTransaction.createConsolidatedView();
			new ProcessStoreCommand(in_currentTransaction,in_saleInformationView).process();

			BusinessObjectHelper.getRegister().resetQuantity();
			
			return true;
		}
		
		return false;
	}

	/**
	 * checkOpenedChoices
	 * check if a choice has open items.
	 * when the product has opened choices shows the screen, refreshes the order view and returns false
	 * 
	 * @param in_product
	 * @param in_screenId
	 * @return
	 */
	private boolean checkOpenedChoices(IProduct in_product, int in_screenId)
	{
		Transaction in_currentTransaction = BusinessObjectHelper.getCurrentTransaction();
		
		// dont advance to the next menu if there are choices
		if (in_currentTransaction.getChoice().hasOpenedChoices(in_product.getProductCode()))
		{
			BusinessObjectHelper.showScreen(String.valueOf(in_screenId));
			BusinessObjectHelper.getAsynchronousUi().refreshOrderView(in_currentTransaction.createConsolidatedView());
			return false;
		}
		return true;
		
	}
	
	/**
	 * checks whether the choice screens can be left; shows the choice screen
	 * while there are opened choices
	 */
	private boolean canLeaveChoices()
	{
		Transaction transaction = BusinessObjectHelper.getCurrentTransaction();
		TransactionChoices tc = transaction.getChoice();
		
		if (tc.hasOpenedChoices() == true)
		{
			BusinessObjectHelper.showScreen(strings[6]);
			return false;
		}
		return true;
	}
	
	/**
	 * apply the choices to the product
	 */
	private boolean applyChoices(IProduct in_product)
	{
		BusinessObjectHelper.getAsynchronousUi().showMessageText("");
		Transaction in_current = BusinessObjectHelper.getCurrentTransaction();
		TLogGrill in_newGrill = null;
		
		TransactionChoices in_choice = in_current.getChoice();
		
		if (!in_choice.hasOpenedChoices())
		{
			return false; // return route by lack of possible options
		}

		// quantity typed in the register, 1 when none was typed
		int in_quantity = BusinessObjectHelper.getRegister().getQuantity() == -1 ? 
							1 : BusinessObjectHelper.getRegister().getQuantity();
		
		final int initialInUse = in_quantity;
		boolean statusOk = true;
		boolean firstLookup = true;
		
		PosDB.getInstance().getEventRecorder().beginTransaction();
		Transaction in_restorePoint = in_current.createRestorePoint();

		try
		{
			do
			{
				// the first lookup tries the selected item, the next ones the default application
				
				if (firstLookup)
					in_newGrill = in_choice.applyChoiceInSelectedItem(in_product.getProductCode(), in_quantity, 0);
				
				if (firstLookup == false || in_newGrill == null)
					in_newGrill = in_choice.applyChoice(in_product.getProductCode(), in_quantity, 0);// itemIndex 0 comportamento padrao menu inicial
				
				if (in_newGrill != null)
				{
					if (in_newGrill.getQtdProduct() > 0)
					{
						// to check if this is a hi/lo or halo
						boolean[] in_hiloHaloRequest = in_current.getSecurity().needHiloHaloManagerAuthorization(in_newGrill);
						// if the request is being authorized
						if (BusinessObjectHelper.askHiloHaloAuthorization(
								in_hiloHaloRequest,
								in_current))
						{
							// insert product choice marker
							CoreEntityHelper.commit(in_newGrill);
							
							in_quantity -= in_newGrill.getQtdProduct();
						}
						else
						{
							statusOk = false;
							break;
						}
					}
					else
					{
						in_newGrill = null;
					}
				}
				
				firstLookup = false;
				
			} while (in_newGrill != null && in_quantity > 0);
		}
		catch ( Throwable t )
		{
			LOG.error(strings[0], t);
			statusOk = false;
		}
		
		if (statusOk)
		{
			PosDB.getInstance().getEventRecorder().endTransaction();
			if (in_quantity != initialInUse)
			{
				BusinessObjectHelper.getRegister().resetQuantity();
	
				if (in_quantity > 0)
				{
					// set the register with the quantity not applied
					BusinessObjectHelper.getRegister().addQuantityDigit(in_quantity);
				}
				else
				{
					BusinessObjectHelper.resetSizeSelection();
				}
			}

			final Transaction t = in_current;
			
			final TransactionItem pivot = TransactionItem.createSampleItem(
					in_product.getProductCode(), t, initialInUse);
			IView view = t.createConsolidatedView();

			BusinessObjectHelper.transactionUpdated(1, t,
					view,
					pivot);
			BusinessObjectHelper.updateProductionEnvironment(t, view);

			return in_quantity == 0 && initialInUse != 0;
		}
		else
		{
			in_current.restoreFromPoint(in_restorePoint);
			PosDB.getInstance().getEventRecorder().rollBackTransaction();
			BusinessObjectHelper.getRegister().resetQuantity();
			return true;
		}
	}

	
	@Override
	public void close() {}

	@Override
	public String getAuthorization(String param) {    	
		return BusinessObjectHelper.getAuthorization(this, param);
	}
	
	@Override
	public int getProperties() {
		return 1;
	}

	@Override
	public boolean open() {
		return true;
	}
	
	private static String [] strings = {
										//	0
											"",
										//	1
											"",
										//	2
											"",
										//	3
											"",
										//	4
											"",
										//	5
											"",
										//	6
											""
										};

}
