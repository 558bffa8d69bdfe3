/*
 * Static helpers that apply operator, begin-of-day, cash-flow and fiscal log records to a
 * register, mostly by passing each record's fields to the register or its cash flow.
 */
package com.selsavia.pos.core;

import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.datatypes.ICashOperatorSession;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.pos.core.eventlog.TlogFiscal;
import com.selsavia.pos.core.eventlog.TlogLongText;
import com.selsavia.pos.core.eventlog.TlogOperator;
import com.selsavia.pos.core.eventlog.TlogTender;
import com.selsavia.pos.core.eventlog.TlogText;

import java.math.BigDecimal;

/**
 * Contains helper methods to manipulate a register.
 */
public class RegisterHelper {
    
    /**
     * Performs an operator in/out.
     */
    public static void performOperatorIO(IRegister register, TlogOperator operator) {
        // Operation code 2 selects login, and the local currency ID is set from the record before
        // the register logs the operator in; any other code logs the operator out.
        if (operator.getOperation() == 2) {
            TenderType.setLocalCurrencyID(operator.getCurrencyType());
            register.login(operator);
        } else {
            register.logout(operator);
        }
    }
    
    /**
     * Performs the forever BOL insertion.
     */
    public static void foreverBOLinsertion(TlogLongText tlog, IRegister into) {
        into.foreverBOLinsertion(tlog);
    }
    
    /**
     * Performs a begin of day.
     */
    public static boolean executeBeginOfDay(IRegister register, TlogText tlog) {
        // The register's boolean result is passed back unchanged.
        return register.executeBeginOfDay(tlog);
    }

    /**
     * Performs a skim.
     */
    public static void performSkim(IRegister register, TlogTender tender) {
        // The skim timestamp is built from the record's separate date and time fields, while other
        // receipts and payments pass the already parsed date-time.
        register.getCashFlow().addSkim(
					tender.getTenderType(),
					tender.getLocalAmount(),
					tender.getForeignAmount(),
					DateWrapper.createDate(tender.getDate(), tender.getTime()));
    }
    
    /**
     * Performs an other receipt.
     */
    public static void performOtherReceipt(IRegister register, TlogTender tender) {
        register.getCashFlow().addOtherReceipt(
					tender.getTlogDescr(),
					tender.getTenderType(),
					tender.getLocalAmount(),
					tender.getForeignAmount(),
					tender.getDateTimeParsed());
    }

    /**
     * Performs an other payment.
     */
    public static void performOtherPayment(IRegister register, TlogTender tender) {
        register.getCashFlow().addOtherPayment(
					tender.getTlogDescr(),
					tender.getTenderType(),
					tender.getLocalAmount(),
					tender.getForeignAmount(),
					tender.getDateTimeParsed());
    }

    /**
     * Performs a CASHA operation.
     */
    public static void performCashAdjustment(IRegister register, TlogFiscal tlog) {
        // Updates the current operator session from two fiscal printer texts; an empty second text
        // counts as zero, so texts "150.00" and "" give 150.00 and 0. Both texts must be non-null,
        // and a non-numeric value makes the BigDecimal constructor throw NumberFormatException.
        ICashOperatorSession ops = register.getCashFlow().getCurrentOperatorSession();
	String amount = (!tlog.getTlogFPText2().equals("") ? tlog.getTlogFPText2() : "0");
	ops.updateTotalValuesFromFiscalPrinter (
            new BigDecimal(tlog.getTlogFPText1()), new BigDecimal(amount));
    }
}
