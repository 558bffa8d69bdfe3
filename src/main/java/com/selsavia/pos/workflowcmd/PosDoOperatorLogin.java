/*
 * Runs the operator login command at a register. execute checks the register state, reads an
 * operator id unless automatic login is on, and resolves it to a crew member or an anonymous one.
 * It then asks for a native initial float and, when a foreign tender applies, a foreign one. After
 * a yes/no confirmation it writes the login to the transaction log, opens cash drawers, may print
 * a fiscal login receipt, and updates the UI and devices. The instance flag automaticLogin is set
 * in execute before promptInitialFloat and confirmLogin read it. The static text table, float
 * limit, class and logger are filled in the static initializer, and every exit from execute passes
 * through BusinessObjectHelper.after.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.StoreType;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.config.wrappers.TenderTypes;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.services.update.UpdatePosData;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.NumberHelper;
import com.selsavia.arch.util.ui.UiConnector;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.pos.core.command.PrintCommand;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.core.crew.CrewMember;
import com.selsavia.pos.core.eventlog.TlogOperator;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

///////////////////////////////////////////////////////////////////////////
/**
 * This class executes the operator Login command.
 */
///////////////////////////////////////////////////////////////////////////
public class PosDoOperatorLogin implements IBusinessObject 
{			
	/**
	 * Set at the start of each execute that passes its preconditions. promptInitialFloat and
	 * confirmLogin read it, so they give correct results only after that assignment.
	 */
	private boolean automaticLogin = false;
	
	// Initial float limit, decoded at class initialization.
	private static BigDecimal initialFloatLimit;

	// Parameter section and key holding the default initial float of this till.
	private static final String INITIAL_FLOAT = decode(toChars(""));
	/**
	 * Both keys are passed to PosDB.getParameter in promptInitialFloat, with an explicit empty
	 * default on automatic login and with none when the calculator is shown.
	 */
	private static final String CASH_SECTION = decode(toChars(""));

	// The maximum length of the operator id    	
	private static final int MAX_OPERATOR_ID = 6;
	/**
	 * Index into the command arguments. The argument is optional, so execute checks the array
	 * length before reading it.
	 */
	private static final int PARAM_FOREIGN_TENDER_ID = 0;
	
	/**
	 * Assigned at the end of the static initializer, after the text table, because its category
	 * class name comes from strings[45].
	 */
	private static Log LOG;
	
	/**   
	 * 
     * @param CommandArguments[0].(tenderId)	optional foreign tender used for the 
     * 											foreign initial float
     * The user is prompted for the operator ID. If it is ok, the user is prompted for 
     * the till start float.
     * If required, an operator IO is printed
     * Cash Drawer is opened  
     */    
	/////////////////////////////////////////////////////////////////////////
	public boolean execute(String[] CommandArguments) throws RecoverableException
    /////////////////////////////////////////////////////////////////////////
	{
        // Stays false unless the confirmed path reaches its end. Earlier failures return their own
        // after(false, ...) call directly.
        boolean isCommandSucceed = false;
        // Paired with BusinessObjectHelper.after on each of the method's return paths.
        BusinessObjectHelper.before(this);

        // Every message text and session key in this method comes from the static strings table.
        LOG.debug(strings[49]);

        String tenderId = null;
        // With no arguments, tenderId stays null, findTenderType returns null and only the native
        // float is asked for.
        if(CommandArguments.length > PARAM_FOREIGN_TENDER_ID) {
            tenderId = ParameterAssertionHelper.parseToString(CommandArguments, PARAM_FOREIGN_TENDER_ID);
        }

        // When this returns false, verifyPreconditions has already shown its message, and control
        // falls through to the final after(false) call.
        if (verifyPreconditions()) {
            // Read here so that the later helpers see the current setting for this login.
            automaticLogin = SystemHelper.isAutomaticLoginOn();

			boolean isOperatorValidated = false;
            // Stays empty on automatic login. That empty id then reaches createAnonymousOperator,
            // the transaction log record and any receipt.
            String operatorIdAsString = "";
            CrewMember operator = null;
			// Compared with strings[4] here and in the helpers. That one mode changes the float
			// source, the drawer step and the confirmation text.
			String workingMode = (String) SessionContext.getInstance().get(strings[3]);
			
        	// prompt to get the operator ID. Don't prompt on automatic login			
            if (!automaticLogin) {
                // The calculator returns the typed id as a string, and an empty result ends the
                // login on the next check.
                operatorIdAsString = BusinessObjectHelper.getSynchronousUi().showCalculator( 
                        0,  
                        I18nMessage.getInstance().getTextMessage(strings[31]),  
                        16 );
                
			    // validate operatorIdAsString
			    if (operatorIdAsString.equals("")) {
                    LOG.debug(strings[40]);
                    return BusinessObjectHelper.after(false, this, CommandArguments);
                }

                // We'll not accept long operator ID.
                if (operatorIdAsString.length() > MAX_OPERATOR_ID) {
                    BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                    		I18nMessage.getInstance().getTextMessage(strings[29]));
                    LOG.debug(strings[44]);
                    return BusinessObjectHelper.after(false, this, CommandArguments);
                }

                // find the operator
                operator = CrewMember.createOperator(operatorIdAsString);
                // createOperator may yield null, which the validation below handles.
                LOG.debug(strings[46]);
            }

            // if we get the operator, we use it, or
            // if the operator is not found on automatic login or when anonymous login is allowed, create a dummy operator record.
            boolean isAnonymousOperatorLoginAllowed = Boolean.valueOf((String)SessionContext.getInstance().get(strings[42])).booleanValue();
            
            // Three routes accept the login: a found operator, automatic login, or the session
            // flag read above parsing as true. Example: on a manual login with an unknown id and
            // the flag not true, the error dialog is shown, isOperatorValidated stays false, and
            // the method ends with after(false).
            if ((operator != null) ||  automaticLogin || isAnonymousOperatorLoginAllowed) {
	            // On automatic login the lookup above is skipped, so operator is always null at
	            // this point and an anonymous record is created.
	            if (operator == null){
	            	// We create a ghost operator so that we have the operator ID in the transaction.
	            	operator = CrewMember.createAnonymousOperator(operatorIdAsString);
	            	LOG.debug(strings[48]);
	            }
	            isOperatorValidated = true;
            } else {
                BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[34]));
                LOG.error(strings[28] + operatorIdAsString
                        + strings[37]);
            }
            
            if (isOperatorValidated){
		        BigDecimal initialFloat = null;
				BigDecimal foreignInitialFloat = null;
				// The currency symbol serves as the label in the float prompt and in the
				// confirmation text.
				String nativeCurrencyLabel = StoreDB.getInstance().getStoreProfile().getLocalization().getCurrencySymbol();
				
        		String initialFloatCurrencyPromptMessage = nativeCurrencyLabel;   
        		// A null display mask is used for the native amount. A null result means no usable
        		// float was given, so the login stops.
        		initialFloat = promptInitialFloat(workingMode, initialFloatCurrencyPromptMessage, null);
	            if(initialFloat == null){
                    LOG.debug(strings[47]);
		            return BusinessObjectHelper.after(false, this, CommandArguments);
	            }
        		
            	// A foreign tender exists only when a tender id argument was given and foreign
            	// mode is enabled.
            	TenderType foreignTenderType = findTenderType(tenderId);
	            if(foreignTenderType != null){
	            	String foreignCurrencyLabel = foreignTenderType.getTenderName();

	                // Prompt the operator for the foreign till start float.
	        		String foreignInitialFloatCurrencyPromptMessage = foreignCurrencyLabel;   
	        		// The foreign prompt uses the tender name as its label and formats input with
	        		// the tender's display mask.
	        		foreignInitialFloat = promptInitialFloat(workingMode, foreignInitialFloatCurrencyPromptMessage, foreignTenderType.getDisplayMask());
		            if(foreignInitialFloat == null){
		                    LOG.debug(strings[33]);
			            return BusinessObjectHelper.after(false, this, CommandArguments);
		            }
	            }
	            
            	// prompt the user to confirm the login
            	if (confirmLogin(operator, nativeCurrencyLabel, initialFloat, foreignTenderType, foreignInitialFloat)){
                    // In fiscal mode, wait 1/5 of a second before writing the login.
                    if (PrintingHelper.getInstance().isFiscalModeOn()) {
                        LOG.debug(strings[30]);
                        // loginClass is looked up once from strings[45] and cached in the static
                        // field. The static initializer normally fills it already, when it creates
                        // LOG.
                        ThreadHandler.sleep(loginClass == null ? (loginClass = classForName(strings[45])) : loginClass, 200);
                    }

	            	// Write into tlog
	            	recordLoginTlog(operatorIdAsString, operator.getName(), initialFloat, foreignInitialFloat, workingMode, foreignTenderType);
                    // The log record is written before the drawers open and before the receipt
                    // check. A later receipt failure therefore leaves the login recorded while
                    // execute still returns false.
                    LOG.debug(strings[38]);
				
                    // Always holds a String[] when used; the cast below relies on that.
                    Object IOTenderIds = null;
	                // A null working mode opens the drawers. Only the strings[4] mode skips them.
	                if (workingMode == null || !workingMode.equals(strings[4])) {
	                	// open the cash drawer for the native tender and, if any, the foreign tender
	                	if( foreignTenderType == null){
	                		IOTenderIds = new String[] { TenderTypes.getNativeTender().getTenderId()};
	                	}else{
	                		// Example: with a foreign tender, the array is {native id, foreign
	                		// id}, with the native tender first.
	                		IOTenderIds = new String[] { TenderTypes.getNativeTender().getTenderId(), foreignTenderType.getTenderId()};
	                	}
	                	LOG.debug(strings[43]);
	                    JposAdaptersHelper.openCashDrawerByIOTenders(true,(String[]) IOTenderIds);
	                }

			        // Print the operator IO unless on automatic login.
			        if (!automaticLogin) {
				        // This is the register's fiscal flag, checked apart from the
				        // PrintingHelper fiscal check above. A failed receipt returns false after
				        // the drawers have already been opened.
				        if (BusinessObjectHelper.getRegister().isFiscalMode()) {
				            if(!checkLoginReceipt(operatorIdAsString, operator.getName(), initialFloat)) {
				                LOG.error(strings[41]);
				                return BusinessObjectHelper.after(false, this, CommandArguments);
				            }
				        }            				            	
			            
			            // show the status message
			            BusinessObjectHelper.getAsynchronousUi().showMessageText(
			            		I18nMessage.getInstance().getTextMessage(strings[35]));
			        }
		            
	            	// show the operator id and name on the UI
	            	BusinessObjectHelper.getAsynchronousUi().setOperator(
	            			operator.getId() + strings[32] + operator.getName());

	            	// Drive-thru and walk-thru registers send UI command 5 and set a point name.
	            	// Every other register sends command 6.
	            	if (SystemHelper.isDriveThru() || SystemHelper.isWalkThru()) {
	            		LOG.debug(strings[36]);
	            		UiRequest uiRequest = new UiRequest();
	            		uiRequest.setCommand(5);
	            		UiConnector.getInstance().addRequest(uiRequest);

	            		// point name is the pod short name, followed by the short working mode if there is one
	            		String shortWorkingMode = StoreType.getShortWorkingMode(BusinessObjectHelper.getRegister().getWorkingMode());
	            		// The point name is the pod short name with the short working mode
	            		// appended. A null or empty short mode leaves the bare pod short name.
	            		if (shortWorkingMode != null && shortWorkingMode.length() > 0) {
	            			UiConnector.getInstance().setPointName(
	            					StoreType.getPodShortName(BusinessObjectHelper.getRegister().getPodId())
	            					+ "" + shortWorkingMode + "");
	            		} else {
	            			UiConnector.getInstance().setPointName(
	            					StoreType.getPodShortName(BusinessObjectHelper.getRegister().getPodId()));
	            		}
	            	} else {
	            		UiRequest uiRequest = new UiRequest();
	            		uiRequest.setCommand(6);
	            		UiConnector.getInstance().addRequest(uiRequest);
	            	}

	            	// Printer settings are refreshed from the register once the operator is in
	            	// place.
	            	PrintingHelper.getInstance().setPosPrinterConfiguration(BusinessObjectHelper.getRegister());
	                //set main Screen status bar icon
	            	UiConnector.getInstance().showIcon(2);
	            	//open customer displays
	            	JposAdaptersHelper.openCustomerDisplays();
	            	
	                LOG.debug(strings[39]);
	                isCommandSucceed =  true;
            	}else {
            		 // A declined confirmation writes no log record, opens no drawer and changes
            		 // no UI.
            		 LOG.debug(strings[27]);
            		 isCommandSucceed =  false;
            	}
           }
        }// end of verify preconditions
		
		// Reached after a full success, a declined confirmation, an unvalidated operator, or
		// failed preconditions.
		return BusinessObjectHelper.after(isCommandSucceed, this, CommandArguments);
	}


	/////////////////////////////////////////////////////////////////////////
	private TenderType findTenderType(String			foreignTenderId	)
	//////////////////////////////////////////////////////////////////////////
	{
		// Returns null when no id was given or foreign mode is off. execute treats any null result
		// as no foreign float.
		if( foreignTenderId != null && ForeignCurrencyHelper.isForeignModeEnabled()){
			return StoreDB.getInstance().getTenderTypes().getTenderType(foreignTenderId);
		}else{
			return null;
		}
	}
	
	/**
	 * Returns the float, or null for empty input, an amount over the limit, or a negative amount;
	 * the last two also show a dialog. Non-numeric text makes the BigDecimal constructor throw
	 * NumberFormatException instead of returning null.
	 */
	private BigDecimal parseInitialFloat(String initialFloatAsString){
		BigDecimal initialFloat = null; 
        if (initialFloatAsString == null || initialFloatAsString.equals("")) {
            return null;
        }
        else {
        	initialFloat = new BigDecimal(initialFloatAsString);
        	
        	//see if the store profile holds initial float info
        	if(StoreDB.getInstance().getStoreProfile().getBusinessLimits().getInitialFloatLimit() != null){
                // Overwrites the static limit. The store value then stays in force for all later
                // calls and instances, even if a later profile has no limit; without one, the
                // value set at class initialization applies.
                initialFloatLimit = StoreDB.getInstance().getStoreProfile().getBusinessLimits().getInitialFloatLimit();
        	}

        	// validate the big decimal entered.
            if (initialFloatLimit.compareTo(initialFloat) < 0)
            {
                // Example: with a limit of 500, entering "650" gives compareTo < 0, so this dialog
                // is shown and null is returned, while "500" passes.
                BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[19]));
                return null;
            }
            else if (initialFloatAsString == null || initialFloatAsString.equals(""))
            {
                return null;
            }
            else{
	            // Parses the same text as before, so the value is unchanged.
	            initialFloat = new BigDecimal (initialFloatAsString);

	            // Positive float only:
	            if (initialFloat.doubleValue() < 0)
	            {
	                // Only amounts below zero are refused, so "0" passes and returns zero.
	                // Example: "-5" passes the limit check and is refused here.
	                BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[20]));
	                return null;
	            }
	            // Reached only for a non-empty entry within the limit and not negative.
	            return initialFloat;
            }
        }
	}

	//////////////////////////////////////
	private BigDecimal promptInitialFloat(String				workingMode
										, String				currencyLabel
										, String				displayMask
										){
	//////////////////////////////////////		
		// Prompt the operator for the till start float.
		// On automatic login or HOT, the configured default is used instead.
        String initialFloatAsString = null;
        // In the strings[4] working mode no prompt is shown. The empty entry makes
        // parseInitialFloat return null.
        if (workingMode != null && workingMode.equals(strings[4])){
        	initialFloatAsString = "";
        }
        else if(automaticLogin || SystemHelper.isHOT()){
            // Automatic login and HOT take the configured default without asking. If the parameter
            // is absent, the empty default yields null and execute stops the login.
            initialFloatAsString = PosDB.getInstance().getParameter(
            		CASH_SECTION, INITIAL_FLOAT, "");
        }
        else{
    		// The calculator is preloaded with the configured default, and strings[18] is filled
    		// with the currency label. A display mask is passed only for the foreign prompt.
    		initialFloatAsString = BusinessObjectHelper.getSynchronousUi().showCalculator( 
                    1,  
                    I18nMessage.getInstance().getTextMessage(strings[18], new String[]{currencyLabel }), 
                    PosDB.getInstance().getParameter(CASH_SECTION, INITIAL_FLOAT), 
                    false, -1, displayMask );
        }

		// Every source goes through the same validation, so a configured default is also checked
		// against the limit and against being negative.
		return parseInitialFloat(initialFloatAsString);
	}
	
	////////////////////////////////////////////////////////////
    private boolean confirmLogin( CrewMember		operator
    							, String			nativeCurrencyLabel
    							, BigDecimal		initialFloat
    							, TenderType		foreignTenderType
    							, BigDecimal		foreignInitialFloat
    							)
    //////////////////////////////////////////////////////////////
    {
    	// Automatic login needs no dialog and counts as confirmed.
    	if(automaticLogin){
    		return true;
    	}
    	
        String confirmationMsg = null;
		String workingMode = (String) SessionContext.getInstance().get(strings[3]);
		// The confirmation message depends on the working mode
		if (workingMode != null && workingMode.equals(strings[4])) {
            // In the strings[4] mode, the text carries only the operator name.
            confirmationMsg = I18nMessage.getInstance().getTextMessage(
            		strings[0],
		    		new String[] { operator.getName()});
		}else{
			// If a foreign float was entered, format it with the tender's display mask.
			if (foreignInitialFloat == null) {
			    // With no foreign float, the text holds the upper-cased name, the currency symbol
			    // and the formatted native float.
			    confirmationMsg = I18nMessage.getInstance().getTextMessage(
			    		strings[1],
			    		new String[] {operator.getName().toUpperCase(),
			    					  nativeCurrencyLabel, 
			    					  NumberHelper.formatNumber(initialFloat)});
			}
			else {
	            // foreignTenderType is non-null here, because execute asks for a foreign float
	            // only after a tender was found. The foreign amount uses the tender's display mask
	            // and is trimmed.
	            confirmationMsg = I18nMessage.getInstance().getTextMessage(
	            		strings[2],
			    		new String[] { operator.getName().toUpperCase(),
							  nativeCurrencyLabel, 
							  NumberHelper.formatNumber(initialFloat),
							  foreignTenderType.getTenderName(), 
							  NumberHelper.formatNumber(foreignInitialFloat, foreignTenderType.getDisplayMask()).trim()});
			}
		}
		
    	// The yes/no answer decides whether execute writes the login.
    	return BusinessObjectHelper.getSynchronousUi().showYesNoDialog(confirmationMsg);
    }
    
    // Verify pre-conditions before proceeding with the login
    protected boolean verifyPreconditions() {
    	// - POS Status
    	if (BusinessObjectHelper.getRegister().getPosStatus() == 2) {
			// Only status 1 lets the login go on. Status 2 has its own message, and any other
			// value shows strings[51].
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(
					I18nMessage.getInstance().getTextMessage(
							strings[50]));
			return false;
		} else if (BusinessObjectHelper.getRegister().getPosStatus() != 1) {
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(
					I18nMessage.getInstance().getTextMessage(
                    strings[51]));        
			return false;
		}

    	// - POS is open
    	if (!BusinessObjectHelper.isPOSOpen())	{
			// The register must also be open, checked after the status.
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(
					I18nMessage.getInstance().getTextMessage(
                    strings[53]));        
			return false;
    	}

    	// - Dynamic update
    	if (UpdatePosData.getUpdatePosData() != null && UpdatePosData.getUpdatePosData().hasApplyedUpdate()) {
			// An applied dynamic data update blocks the login. The null check covers the case
			// where no update object exists.
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(
					I18nMessage.getInstance().getTextMessage(
							strings[52]));
			return false;
    	}
    	
    	// All checks passed. The method is protected, so a subclass may replace these rules.
    	return true;
    }
    
	///////////////////////////////////////////////////////////////////////////
	private void recordLoginTlog(String				operatorIdAsString
								, String			operatorName
								, BigDecimal 		initialFloat
								, BigDecimal		foreignInitialFloat
								, String		 	workingMode
								, TenderType 		foreignTenderType
								){
	///////////////////////////////////////////////////////////////////////////
        // Create operator object and set fields
        TlogOperator operator = TELogHandler.createTlogLoginOperator(operatorIdAsString,
															  		operatorName, 
															  		initialFloat,
															  		ForeignCurrencyHelper.exchangeAmount(
																			initialFloat,
																			foreignTenderType == null ? null : foreignTenderType.getForeignCurrency(), 
																			false),
																	foreignTenderType == null ? null : foreignTenderType.getTenderId(),
																	ForeignCurrencyHelper.exchangeAmount(
																			foreignInitialFloat,
																			foreignTenderType == null ? null : foreignTenderType.getForeignCurrency(), 
																			true),
																	foreignInitialFloat,
																	workingMode, 
																	PrintingHelper.getInstance().getCurrentGrandTotal(), 
																	PrintingHelper.getInstance().getCurrentCouponNumber());
        
        // Write into tlog
        BusinessObjectHelper.handleOperatorIO(BusinessObjectHelper.getRegister(), operator);
	}

	//////////////////////////////////////////////////////////////////////
	private boolean checkLoginReceipt(	String				operatorIdAsString
										, String			operatorName
										, BigDecimal		initialFloat
										) throws RecoverableException{
	//////////////////////////////////////////////////////////////////////
        boolean isLoginReceiptRequired = Boolean.valueOf(PosDB.getInstance().getParameter(strings[6], strings[5], strings[7])).booleanValue();
        // The flag is true only when the parameter text equals "true", ignoring case, as
        // Boolean.valueOf works. Order-taker registers never print this receipt.
        if (isLoginReceiptRequired && !SystemHelper.isOrderTaker()) {
        	if(!printLoginReceipt(operatorIdAsString, operatorName, initialFloat)){
        		// Clears the status line before reporting the failure to execute.
        		BusinessObjectHelper.getAsynchronousUi().showMessageText("");
        		return false;
        	}
        }   
        
        // A receipt that is not required counts as success.
        return true;
	}

	///////////////////////////////////////////////////////////////////////////
	private boolean printLoginReceipt(	String			operatorIdAsString
										, String		operatorName
										, BigDecimal	initialFloat 
										) throws RecoverableException
	///////////////////////////////////////////////////////////////////////////
    {
        // Built by buildReceiptXml and also stored in the session under strings[24] before
        // printing.
        StringBuffer		fiscalReceipt 	= null;
        // Stays false when the register is not in fiscal mode, so the method then reports failure.
        boolean 			isFiscalPrinted	= false;
        
        // build the receipt xml.
        fiscalReceipt = buildReceiptXml(operatorIdAsString, operatorName, initialFloat);

        // store the receipt on the session context before calling the command.
        SessionContext.getInstance().set(
        		strings[24], fiscalReceipt.toString());
        
        // checkLoginReceipt is reached from execute only in fiscal mode, so this branch normally
        // runs.
        if (BusinessObjectHelper.getRegister().isFiscalMode()) {
		     // send the xml to the PRINT (20018) command
	        BusinessObjectHelper.getAsynchronousUi().showMessageText(
	        		I18nMessage.getInstance().getTextMessage(strings[21]));

            // The receipt XML is handed to the print command with code 20018 and the strings[23]
            // argument.
            PrintCommand printCommand = new PrintCommand( "", 
                                                           20018, 
                                                           fiscalReceipt,
                                                           strings[23]);
        
            // The result of process decides whether the fiscal current values are recorded as
            // printed.
            isFiscalPrinted = printCommand.process();
            
            if (isFiscalPrinted) {
    	        // On success, the fiscal current-values identifier is set to true just after this
    	        // log line.
    	        LOG.info( strings[22] + operatorIdAsString 
					+ strings[25]);
    	        
    	        // set to true.
    	        PrintingHelper.getInstance().recordTlogFPCurrentValuesIdentifier(true);
            }else {
    	        // log the error
    	        LOG.error(strings[26] + operatorIdAsString
					+ "");
            }
        }
        
        // The caller stops the login when this is false.
        return isFiscalPrinted; 
    }
    
    ////////////////////////////////////////////////////////////////////////////////////
    private StringBuffer buildReceiptXml(String operatorIdAsString, String operatorName, BigDecimal initialFloat) {
    ////////////////////////////////////////////////////////////////////////////////////            
    	StringBuffer receipt = null;
    	// The register must have a manager, since its id is read here with no null check.
    	long posNumber = BusinessObjectHelper.getRegister().getPosIdNumber();
		String managerId = BusinessObjectHelper.getRegister().getManager().getId();
		// The receipt uses the currency name, while the prompts use the currency symbol.
		String nativeCurrencyLabel = StoreDB.getInstance().getStoreProfile().getLocalization().getCurrencyName(); 
		String businessDayAsString = BusinessObjectHelper.getRegister().getBusinessDay();
		
		// construct the XML
		XMLString xml = new XMLString(false);
		// The root tag is left open for the five child tags and closed at the end. Each child is
		// opened, given attributes, then closed.
		xml.addTagDontClose(strings[10]);
		
		// pos tag
		xml.addTagDontClose(strings[12]);
		// strings[9] is the id attribute name shared by the pos, operator and manager tags.
		// strings[17] names both the operator and the currency.
		xml.addAttribute(strings[9], String.valueOf(posNumber));
		xml.addAttribute(strings[11], businessDayAsString);
		xml.closeTag();
		
		// operator Id
		xml.addTagDontClose(strings[13]);
		xml.addAttribute(strings[9], operatorIdAsString);
		xml.addAttribute(strings[17], operatorName);
		xml.closeTag();
		
		// manager Id
		xml.addTagDontClose(strings[15]);
		xml.addAttribute(strings[9], String.valueOf(managerId));
		xml.closeTag();
		
		// currency
		xml.addTagDontClose(strings[8]);
		xml.addAttribute(strings[17], nativeCurrencyLabel);
		xml.closeTag();
		
		// amount
		xml.addTagDontClose(strings[14]);
		// The plain BigDecimal text is used, with no locale formatting.
		xml.addAttribute(strings[16], String.valueOf(initialFloat.toString()));
		xml.closeTag();
		
		// close root tag
		xml.closeTag();
		
		// The finished XML text is copied into a new buffer for the print command.
		receipt = new StringBuffer(xml.toString());
		
    	return receipt;
	}	

	////////////////////////////////////
    public void close() {}
    /**
     * The life-cycle hooks do nothing here, and open always reports success.
     */
    public boolean open() {return true;}
    public int getProperties(){ return 0; }
    public String getAuthorization(String functionId)
    { 
        // Authorization is delegated entirely to the shared helper.
        return BusinessObjectHelper.getAuthorization(this, functionId); 
    }

	/**
	 * Cached class for strings[45], shared by the logger and the fiscal-mode sleep.
	 */
	static Class loginClass;
	private static String[] strings;
	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers in static
	 * contexts need no try block.
	 */
	static Class classForName(String string) {
		try {
			return Class.forName(string);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
	
	/**
	 * Only a one-character input is changed: its character is XORed with 0x7B before decode, which
	 * then XORs index 0 again with 0x60.
	 */
	private static char[] toChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (0x7B ^ chars[0]);
		}
		return chars;
	}
	
	/**
	 * XORs each character in place with a key picked by its index mod 5: 0x60, 0x53, 0x37, 0x2D,
	 * 0x7B in turn. Example: index 6 gives 6 % 5 = 1, so key 0x53.
	 */
	private static String decode(char[] chars) {
		for (int i = 0, j = chars.length; i < j; ++i) {
			switch (i % 5) {
			case 1:
				chars[i] = (char) (0x53 ^ chars[i]); break;
			case 2:
				chars[i] = (char) (0x37 ^ chars[i]); break;
			case 3:
				chars[i] = (char) (0x2D ^ chars[i]); break;
			case 4:
				chars[i] = (char) (0x7B ^ chars[i]); break;
			default:
				chars[i] = (char) (0x60 ^ chars[i]); break;
			}
		}
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}
	
	static {
		// All 54 entries, indices 0 to 53, are filled below before any method can run.
		strings = new String[54];
		strings[53] = decode(toChars(""));
		strings[52] = decode(toChars(""));
		strings[51] = decode(toChars(""));
		strings[50] = decode(toChars(""));
		strings[49] = decode(toChars(""));
		strings[48] = decode(toChars(""));
		strings[47] = decode(toChars(""));
		strings[46] = decode(toChars(""));
		strings[45] = decode(toChars(""));
		strings[44] = decode(toChars(""));
		strings[43] = decode(toChars(""));
		strings[42] = decode(toChars(""));
		strings[41] = decode(toChars(""));
		strings[40] = decode(toChars(""));
		strings[39] = decode(toChars(""));
		strings[38] = decode(toChars(""));
		strings[37] = decode(toChars(""));
		strings[36] = decode(toChars(""));
		strings[35] = decode(toChars(""));
		strings[34] = decode(toChars(""));
		strings[33] = decode(toChars(""));
		strings[32] = decode(toChars(""));
		strings[31] = decode(toChars(""));
		strings[30] = decode(toChars(""));
		strings[29] = decode(toChars(""));
		strings[28] = decode(toChars(""));
		strings[27] = decode(toChars(""));
		strings[26] = decode(toChars(""));
		strings[25] = decode(toChars(""));
		strings[24] = decode(toChars(""));
		strings[23] = decode(toChars(""));
		strings[22] = decode(toChars(""));
		strings[21] = decode(toChars(""));
		strings[20] = decode(toChars(""));
		strings[19] = decode(toChars(""));
		strings[18] = decode(toChars(""));
		strings[17] = decode(toChars(""));
		strings[16] = decode(toChars(""));
		strings[15] = decode(toChars(""));
		strings[14] = decode(toChars(""));
		strings[13] = decode(toChars(""));
		strings[12] = decode(toChars(""));
		strings[11] = decode(toChars(""));
		strings[10] = decode(toChars(""));
		strings[9] = decode(toChars(""));
		strings[8] = decode(toChars(""));
		strings[7] = decode(toChars(""));
		strings[6] = decode(toChars(""));
		strings[5] = decode(toChars(""));
		strings[4] = decode(toChars(""));
		strings[3] = decode(toChars(""));
		strings[2] = decode(toChars(""));
		strings[1] = decode(toChars(""));
		strings[0] = decode(toChars(""));
		
		// If the decoded text is not a number, the BigDecimal constructor throws and class
		// initialization fails.
		initialFloatLimit = new BigDecimal(decode(toChars("")));
		// Must follow the table, since it needs strings[45]. It also fills loginClass, so the lazy
		// check in execute finds it already cached.
		LOG = LogFactory.getLog(loginClass == null ? (loginClass = classForName(strings[45])) : loginClass);
	}
}
