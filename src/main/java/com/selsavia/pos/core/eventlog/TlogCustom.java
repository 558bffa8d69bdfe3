package com.selsavia.pos.core.eventlog;

import com.selsavia.arch.datatypes.IRegister;

/**
 * TLog implementation for custom transaction logging.
 */
public class TlogCustom extends Tlog {

    /**
     * Begin custom type constants.
     */
    private static final int CUSTOM_TYPE_POSITION = 132;
    private static final int CUSTOM_TYPE_SIZE = 4;

    /**
     * Begin custom data constants.
     */
    private static final int CUSTOM_DATA_POSITION = CUSTOM_TYPE_POSITION + CUSTOM_TYPE_SIZE;
    private static final int CUSTOM_DATA_SIZE = 360;

    /**
     * Constructs a custom transaction log entry.
     * 
     * @param type
     */
    public TlogCustom(int type) {
        super(type);
    }
    
    /**
     * Set the custom type code
     */
    public void setCustomType(int customType) {
        super.addLogEntry(CUSTOM_TYPE_POSITION, CUSTOM_TYPE_SIZE, customType);
    }

    /**
     * Get the custom type code
     */
    public int getCustomType() {
        return super.getIntLogEntry(CUSTOM_TYPE_POSITION, CUSTOM_TYPE_SIZE);
    }

    /**
     * Set the custom data
     */
    public void setCustomData(String customData) {
        super.addLogEntry(CUSTOM_DATA_POSITION, CUSTOM_DATA_SIZE, customData);
    }

    /**
     * Get the custom data
     */
    public String getCustomData() {
        return super.getStringLogEntry(CUSTOM_DATA_POSITION, CUSTOM_DATA_SIZE);
    }

    /*
     * @see Tlog#getTlogValidateExpression()
     */
    public StringBuffer getTlogValidateExpression() {
		
        StringBuffer expression = new StringBuffer();

        expression.append(getCustomType());
        expression.append(";");

        expression.append(getCustomData());
		
        return expression;
    }

    /*
     * @see Tlog#fill(IRegister)
     */
    public Object fill(IRegister register) {
        CustomTlogs.rebuild(this, register);
        return null;
    }

    /*
     * @see Tlog#afterParsing()
     */
    public void afterParsing() {
    }

}
