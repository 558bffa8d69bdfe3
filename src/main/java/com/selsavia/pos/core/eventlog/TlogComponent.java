/*
 * Maps one product component record onto fixed-width slots of the inherited Tlog entry. Each
 * setter writes its value with addLogEntry at a given offset and width, and each getter reads the
 * same slot back with the typed reader that matches the setter's argument type. Offsets are
 * chained, with each position equal to the previous position plus its size, so the fields run
 * without gaps from offset 132 up to 263. When the record is replayed, fill ignores the register
 * and passes the whole record to the ProductRepository singleton, which rebuilds the component.
 * Records of this type build no validation expression.
 */
package com.selsavia.pos.core.eventlog;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.product.ProductRepository;

import java.math.BigDecimal;

/**
 * Tlog for product component information.
 */
public class TlogComponent extends Tlog {


    /**
     * Begin product code constants.
     */
    private static final int PRODUCT_CODE_POSITION = 132;
    /**
     * Width of the product code slot; starting at 132, the slot covers offsets 132 to 145, so the
     * component code begins at 146.
     */
    private static final int PRODUCT_CODE_SIZE = 14;

    /**
     * Begin component code constants.
     */
    private static final int COMPONENT_CODE_POSITION = PRODUCT_CODE_POSITION + PRODUCT_CODE_SIZE;
    /**
     * The component code occupies 146 to 159. Every later position is derived from the one before
     * it, so changing any size here shifts all the fields after it, and records laid out under the
     * old sizes would then be read at the wrong offsets.
     */
    private static final int COMPONENT_CODE_SIZE = 14;

    /**
     * Begin component type constants.
     */
    private static final int COMPONENT_TYPE_POSITION = COMPONENT_CODE_POSITION + COMPONENT_CODE_SIZE;
    /**
     * The component type slot is four positions wide, at 160 to 163, and is read and written
     * through the int overloads.
     */
    private static final int COMPONENT_TYPE_SIZE = 4;

    /**
     * Begin default quantity constants.
     */
    private static final int COMPONENT_DEFAULT_QTD_POSITION = COMPONENT_TYPE_POSITION + COMPONENT_TYPE_SIZE;
    /**
     * The quantity slots follow back to back, four positions each: default at 164, min at 168, max
     * at 172, refund at 176 and charge at 180, so the next field starts at 184.
     */
    private static final int COMPONENT_DEFAULT_QTD_SIZE = 4;

    /**
     * Begin min quantity constants.
     */
    private static final int COMPONENT_MIN_QTD_POSITION = COMPONENT_DEFAULT_QTD_POSITION + COMPONENT_DEFAULT_QTD_SIZE;
    private static final int COMPONENT_MIN_QTD_SIZE = 4;

    /**
     * Begin max quantity constants.
     */
    private static final int COMPONENT_MAX_QTD_POSITION = COMPONENT_MIN_QTD_POSITION + COMPONENT_MIN_QTD_SIZE;
    private static final int COMPONENT_MAX_QTD_SIZE = 4;

    /**
     * Begin refund quantity constants.
     */
    private static final int COMPONENT_REFUND_QTD_POSITION = COMPONENT_MAX_QTD_POSITION + COMPONENT_MAX_QTD_SIZE;
    private static final int COMPONENT_REFUND_QTD_SIZE = 4;

    /**
     * Begin charge quantity constants.
     */
    private static final int COMPONENT_CHARGE_QTD_POSITION = COMPONENT_REFUND_QTD_POSITION + COMPONENT_REFUND_QTD_SIZE;
    private static final int COMPONENT_CHARGE_QTD_SIZE = 4;

    /**
     * Begin cost inclusive constants.
     */
    private static final int COMPONENT_COST_INCLUSIVE_POSITION = COMPONENT_CHARGE_QTD_POSITION + COMPONENT_CHARGE_QTD_SIZE;
    /**
     * The cost-inclusive flag takes one position, at 184, and uses the boolean overloads on both
     * the read and the write side.
     */
    private static final int COMPONENT_COST_INCLUSIVE_SIZE = 1;

    /**
     * Begin price eat-in constants.
     */
    private static final int COMPONENT_PRICE_EATIN_POSITION = COMPONENT_COST_INCLUSIVE_POSITION + COMPONENT_COST_INCLUSIVE_SIZE;
    /**
     * Eat-in price covers 185 to 198. All three prices are 14 positions wide, so take-out starts
     * at 199 and other at 213.
     */
    private static final int COMPONENT_PRICE_EATIN_SIZE = 14;

    /**
     * Begin price take out constants.
     */
    private static final int COMPONENT_PRICE_TAKEOUT_POSITION = COMPONENT_PRICE_EATIN_POSITION + COMPONENT_PRICE_EATIN_SIZE;
    private static final int COMPONENT_PRICE_TAKEOUT_SIZE = 14;

    /**
     * Begin price other constants.
     */
    private static final int COMPONENT_PRICE_OTHER_POSITION = COMPONENT_PRICE_TAKEOUT_POSITION + COMPONENT_PRICE_TAKEOUT_SIZE;
    private static final int COMPONENT_PRICE_OTHER_SIZE = 14;

    /**
     * Begin tax code eat-in field.
     */
    private static final int COMPONENT_TAX_CODE_EATIN_POSITION = COMPONENT_PRICE_OTHER_POSITION + COMPONENT_PRICE_OTHER_SIZE;
    /**
     * The tax slots come in three groups of code, rule and entry, one group per price kind, each
     * slot four wide: eat-in from 227, take-out from 239 and other from 251.
     */
    private static final int COMPONENT_TAX_CODE_EATIN_SIZE = 4;

    /**
     * Begin tax rule eat-in field.
     */
    private static final int COMPONENT_TAX_RULE_EATIN_POSITION = COMPONENT_TAX_CODE_EATIN_POSITION + COMPONENT_TAX_CODE_EATIN_SIZE;
    private static final int COMPONENT_TAX_RULE_EATIN_SIZE = 4;

    /**
     * Begin tax entry eat-in field.
     */
    private static final int COMPONENT_TAX_ENTRY_EATIN_POSITION = COMPONENT_TAX_RULE_EATIN_POSITION + COMPONENT_TAX_RULE_EATIN_SIZE;
    private static final int COMPONENT_TAX_ENTRY_EATIN_SIZE = 4;

    /**
     * Begin tax code take-out field.
     */
    private static final int COMPONENT_TAX_CODE_TAKEOUT_POSITION = COMPONENT_TAX_ENTRY_EATIN_POSITION + COMPONENT_TAX_ENTRY_EATIN_SIZE;
    private static final int COMPONENT_TAX_CODE_TAKEOUT_SIZE = 4;

    /**
     * Begin tax rule take-out field.
     */
    private static final int COMPONENT_TAX_RULE_TAKEOUT_POSITION = COMPONENT_TAX_CODE_TAKEOUT_POSITION + COMPONENT_TAX_CODE_TAKEOUT_SIZE;
    private static final int COMPONENT_TAX_RULE_TAKEOUT_SIZE = 4;

    /**
     * Begin tax entry take-out field.
     */
    private static final int COMPONENT_TAX_ENTRY_TAKEOUT_POSITION = COMPONENT_TAX_RULE_TAKEOUT_POSITION + COMPONENT_TAX_RULE_TAKEOUT_SIZE;
    private static final int COMPONENT_TAX_ENTRY_TAKEOUT_SIZE = 4;

    /**
     * Begin tax code other field.
     */
    private static final int COMPONENT_TAX_CODE_OTHER_POSITION = COMPONENT_TAX_ENTRY_TAKEOUT_POSITION + COMPONENT_TAX_ENTRY_TAKEOUT_SIZE;
    private static final int COMPONENT_TAX_CODE_OTHER_SIZE = 4;

    /**
     * Begin tax rule other field.
     */
    private static final int COMPONENT_TAX_RULE_OTHER_POSITION = COMPONENT_TAX_CODE_OTHER_POSITION + COMPONENT_TAX_CODE_OTHER_SIZE;
    private static final int COMPONENT_TAX_RULE_OTHER_SIZE = 4;

    /**
     * Begin tax entry other field.
     */
    private static final int COMPONENT_TAX_ENTRY_OTHER_POSITION = COMPONENT_TAX_RULE_OTHER_POSITION + COMPONENT_TAX_RULE_OTHER_SIZE;
    /**
     * This is the last slot, at 259 to 262, so a complete component record spans offsets up to
     * 263.
     */
    private static final int COMPONENT_TAX_ENTRY_OTHER_SIZE = 4;


    /*************************************************************************/
    /*                    Tlog Getters                                       */
    /*************************************************************************/

    public String getProductCode() {
        // Getters and setters share the same position and size constants, so a value stored by
        // setProductCode is read back here from offsets 132 to 145.
        return getStringLogEntry(PRODUCT_CODE_POSITION, PRODUCT_CODE_SIZE);
    }

    public String getComponentCode() {
        // Reads the component code from 146 to 159, the range that setComponentCode writes.
        return getStringLogEntry(COMPONENT_CODE_POSITION, COMPONENT_CODE_SIZE);
    }

    public int getComponentType() {
        // Reads an int from 160 to 163, the same slot and type that setComponentType writes.
        return getIntLogEntry(COMPONENT_TYPE_POSITION , COMPONENT_TYPE_SIZE);
    }

    public int getDefaultQuantity() {
        // The quantity getters each read a four-position int slot; for example, this one reads 164
        // to 167.
        return getIntLogEntry(COMPONENT_DEFAULT_QTD_POSITION, COMPONENT_DEFAULT_QTD_SIZE);
    }

    public int getMinQuantity() {
        return getIntLogEntry(COMPONENT_MIN_QTD_POSITION, COMPONENT_MIN_QTD_SIZE);
    }

    public int getMaxQuantity() {
        return getIntLogEntry(COMPONENT_MAX_QTD_POSITION, COMPONENT_MAX_QTD_SIZE);
    }

    public int getRefundQuantity() {
        return getIntLogEntry(COMPONENT_REFUND_QTD_POSITION, COMPONENT_REFUND_QTD_SIZE);
    }

    public int getChargeQuantity() {
        return getIntLogEntry(COMPONENT_CHARGE_QTD_POSITION, COMPONENT_CHARGE_QTD_SIZE);
    }

    public boolean getCostInclusive() {
        // Uses the boolean reader over the one-position slot at 184, matching the boolean overload
        // used by setCostInclusive.
        return getBooleanLogEntry(COMPONENT_COST_INCLUSIVE_POSITION, COMPONENT_COST_INCLUSIVE_SIZE);
    }

    public BigDecimal getPriceEatIn() {
        // Prices come back as BigDecimal from 14-position slots; this getter reads 185 to 198, the
        // range setPriceEatIn writes.
        return getBigDecimalLogEntry(COMPONENT_PRICE_EATIN_POSITION, COMPONENT_PRICE_EATIN_SIZE);
    }

    public BigDecimal getPriceTakeOut() {
        return getBigDecimalLogEntry(COMPONENT_PRICE_TAKEOUT_POSITION, COMPONENT_PRICE_TAKEOUT_SIZE);
    }

    public BigDecimal getPriceOther() {
        return getBigDecimalLogEntry(COMPONENT_PRICE_OTHER_POSITION, COMPONENT_PRICE_OTHER_SIZE);
    }

    public int getTaxCodeEatIn() {
        // Tax codes and tax rules are read as ints, while tax entries are read as strings. Each
        // getter must use the same reader type as its setter's argument, or the slot is decoded
        // with the wrong overload.
        return getIntLogEntry(COMPONENT_TAX_CODE_EATIN_POSITION, COMPONENT_TAX_CODE_EATIN_SIZE);
    }

    public int getTaxRuleEatIn() {
        return getIntLogEntry(COMPONENT_TAX_RULE_EATIN_POSITION, COMPONENT_TAX_RULE_EATIN_SIZE);
    }

    public String getTaxEntryEatIn() {
        // The tax entry is read as a string from 235 to 238, between the eat-in rule and the
        // take-out code.
        return getStringLogEntry(COMPONENT_TAX_ENTRY_EATIN_POSITION, COMPONENT_TAX_ENTRY_EATIN_SIZE);
    }

    public int getTaxCodeTakeOut() {
        return getIntLogEntry(COMPONENT_TAX_CODE_TAKEOUT_POSITION, COMPONENT_TAX_CODE_TAKEOUT_SIZE);
    }

    public int getTaxRuleTakeOut() {
        return getIntLogEntry(COMPONENT_TAX_RULE_TAKEOUT_POSITION, COMPONENT_TAX_RULE_TAKEOUT_SIZE);
    }

    public String getTaxEntryTakeOut() {
        return getStringLogEntry(COMPONENT_TAX_ENTRY_TAKEOUT_POSITION, COMPONENT_TAX_ENTRY_TAKEOUT_SIZE);
    }

    public int getTaxCodeOther() {
        return getIntLogEntry(COMPONENT_TAX_CODE_OTHER_POSITION, COMPONENT_TAX_CODE_OTHER_SIZE);
    }

    public int getTaxRuleOther() {
        return getIntLogEntry(COMPONENT_TAX_RULE_OTHER_POSITION, COMPONENT_TAX_RULE_OTHER_SIZE);
    }

    public String getTaxEntryOther() {
        // The final getter reads 259 to 262, the end of the record layout.
        return getStringLogEntry(COMPONENT_TAX_ENTRY_OTHER_POSITION, COMPONENT_TAX_ENTRY_OTHER_SIZE);
    }

   

	/*************************************************************************/
	/*                    Tlog Setters                                       */
	/*************************************************************************/

	public void setProductCode(String value) {
		// The Java type of the argument picks which addLogEntry overload runs. The getter for each
		// slot must use the matching typed reader and the same size, or the value will not read
		// back.
		addLogEntry(PRODUCT_CODE_POSITION, PRODUCT_CODE_SIZE, value);
	}

	public void setComponentCode(String value) {
		addLogEntry(COMPONENT_CODE_POSITION, COMPONENT_CODE_SIZE, value);
	}

	public void setComponentType(int value) {
		// The int overload writes the four-position slot at 160, so the value must fit in that
		// width.
		addLogEntry(COMPONENT_TYPE_POSITION , COMPONENT_TYPE_SIZE, value);
	}

	public void setDefaultQuantity(int value) {
		addLogEntry(COMPONENT_DEFAULT_QTD_POSITION, COMPONENT_DEFAULT_QTD_SIZE, value);
	}

	public void setMinQuantity(int value) {
		addLogEntry(COMPONENT_MIN_QTD_POSITION, COMPONENT_MIN_QTD_SIZE, value);
	}

	public void setMaxQuantity(int value) {
		addLogEntry(COMPONENT_MAX_QTD_POSITION, COMPONENT_MAX_QTD_SIZE, value);
	}

	public void setRefundQuantity(int value) {
		addLogEntry(COMPONENT_REFUND_QTD_POSITION, COMPONENT_REFUND_QTD_SIZE, value);
	}

	public void setChargeQuantity(int value) {
		addLogEntry(COMPONENT_CHARGE_QTD_POSITION, COMPONENT_CHARGE_QTD_SIZE, value);
	}

	public void setCostInclusive(boolean value) {
		// The boolean overload writes the single position at 184; getCostInclusive reads it back
		// with the boolean reader and the same one-position size.
		addLogEntry(COMPONENT_COST_INCLUSIVE_POSITION, COMPONENT_COST_INCLUSIVE_SIZE, value);
	}

	public void setPriceEatIn(BigDecimal value) {
		// The BigDecimal overload writes the 14-position slot at 185, which getPriceEatIn reads
		// back.
		addLogEntry(COMPONENT_PRICE_EATIN_POSITION, COMPONENT_PRICE_EATIN_SIZE, value);
	}

	public void setPriceTakeOut(BigDecimal value) {
		addLogEntry(COMPONENT_PRICE_TAKEOUT_POSITION, COMPONENT_PRICE_TAKEOUT_SIZE, value);
	}

	public void setPriceOther(BigDecimal value) {
		addLogEntry(COMPONENT_PRICE_OTHER_POSITION, COMPONENT_PRICE_OTHER_SIZE, value);
	}

	public void setTaxCodeEatIn(int value) {
		addLogEntry(COMPONENT_TAX_CODE_EATIN_POSITION, COMPONENT_TAX_CODE_EATIN_SIZE, value);
	}

	public void setTaxRuleEatIn(int value) {
		addLogEntry(COMPONENT_TAX_RULE_EATIN_POSITION, COMPONENT_TAX_RULE_EATIN_SIZE,value);
	}

	public void setTaxEntryEatIn(String value) {
		// Tax entries are written as strings in four-position slots; this one goes to 235.
		addLogEntry(COMPONENT_TAX_ENTRY_EATIN_POSITION, COMPONENT_TAX_ENTRY_EATIN_SIZE, value);
	}

	public void setTaxCodeTakeOut(int value) {
		addLogEntry(COMPONENT_TAX_CODE_TAKEOUT_POSITION, COMPONENT_TAX_CODE_TAKEOUT_SIZE, value);
	}

	public void setTaxRuleTakeOut(int value) {
		addLogEntry(COMPONENT_TAX_RULE_TAKEOUT_POSITION, COMPONENT_TAX_RULE_TAKEOUT_SIZE, value);
	}

	public void setTaxEntryTakeOut(String value) {
		addLogEntry(COMPONENT_TAX_ENTRY_TAKEOUT_POSITION, COMPONENT_TAX_ENTRY_TAKEOUT_SIZE, value);
	}

	public void setTaxCodeOther(int value) {
		addLogEntry(COMPONENT_TAX_CODE_OTHER_POSITION, COMPONENT_TAX_CODE_OTHER_SIZE, value);
	}

	public void setTaxRuleOther(int value) {
		addLogEntry(COMPONENT_TAX_RULE_OTHER_POSITION, COMPONENT_TAX_RULE_OTHER_SIZE, value);
	}

	public void setTaxEntryOther(String value) {
		// Writes the last slot in the layout, at 259.
		addLogEntry(COMPONENT_TAX_ENTRY_OTHER_POSITION, COMPONENT_TAX_ENTRY_OTHER_SIZE, value);
	}

	/**
	 * Construct a new product component TLOG instance.
	 * 
	 * @param type
	 */
	protected TlogComponent(int type) {
		// Protected, so instances are created from subclasses or from code in this package, which
		// supply the record type that is passed to the base Tlog.
		super(type);
	}

	/**
	 * @see Tlog#fill(IRegister)
	 */
	public Object fill(IRegister object) {
		// The register argument is not used; the repository singleton rebuilds the component from
		// the fields stored in this record.
		ProductRepository.getInstance().rebuildComponent(this);
		// No value is handed back to the caller of fill.
		return null;
	}

	/**
	 * @see Tlog#getTlogValidateExpression()
	 */
	public StringBuffer getTlogValidateExpression() {
		// No validation expression is built for component records, so callers receive null.
		return null;
	}

	/**
	 * @see Tlog#afterParsing()
	 */
	public void afterParsing() {
	}

}
