package com.selsavia.arch.workflowctl.data;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.util.xml.IXMLalizable;

public class Step implements IXMLalizable {

    private static final String[] ATTRIBUTES={decode(decode("")),decode(decode("")),decode(decode("")),decode(decode(""))};
    private static final String[] TAGORDER={};
    public static final int EXIT_COMMAND_POSITION=-1;
    public static final String EXIT_COMMAND_NAME=decode(decode(""));
    
    private String cmd;
    private String label;
    private String labelTrue;
    private int positionTrue;
    private String labelFalse;
    private int positionFalse;
    
    private String[] constants;
    private int[] positionParameters;
    private IBusinessObject boReference=null;

    /**
     * @return Returns the cmd.
     */
    public String getCmd() {
        return cmd;
    }
    /**
     * @return Returns the label.
     */
    public String getLabel() {
        return label;
    }
    /**
     * @return Returns the labelFalse.
     */
    public String getLabelFalse() {
        return labelFalse;
    }
    /**
     * @return Returns the labelTrue.
     */
    public String getLabelTrue() {
        return labelTrue;
    }
    /**
     * @param cmd The cmd to set.
     */
    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
    /**
     * @param label The label to set.
     */
    public void setLabel(String label) {
        this.label = label;
    }
    /**
     * @param labelFalse The labelFalse to set.
     */
    public void setLabelFalse(String labelFalse) {
        this.labelFalse = labelFalse;
    }
    /**
     * @param labelTrue The labelTrue to set.
     */
    public void setLabelTrue(String labelTrue) {
        this.labelTrue = labelTrue;
    }
    /**
     * @return Returns the positionFalse.
     */
    public int getPositionFalse() {
        return positionFalse;
    }
    /**
     * @return Returns the positionTrue.
     */
    public int getPositionTrue() {
        return positionTrue;
    }
    /**
     * @param positionFalse The positionFalse to set.
     */
    public void setPositionFalse(int positionFalse) {
        this.positionFalse = positionFalse;
    }
    /**
     * @param positionTrue The positionTrue to set.
     */
    public void setPositionTrue(int positionTrue) {
        this.positionTrue = positionTrue;
    }
    /**
     * @return Returns the constants.
     */
    public String[] getConstants() {
        return constants;
    }
    /**
     * @return Returns the positionParameters.
     */
    public int[] getPositionParameters() {
        return positionParameters;
    }
    /**
     * @param constants The constants to set.
     */
    public void setConstants(String[] constants) {
        this.constants=constants;
    }
    /**
     * @param positionParameters The positionParameters to set.
     */
    public void setPositionParameters(int[] positionParameters) {
        this.positionParameters=positionParameters;
    }

    /* ************************************************ (non-Javadoc)
     * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveTagAttributes()
     */
    public String[] retrieveTagAttributes() {
        return Step.ATTRIBUTES;
    }


    /* ************************************************ (non-Javadoc)
     * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveParameters()
     */
    public String[] retrieveParameters() {
        return Step.TAGORDER;
    }

    /**
     * @return Returns the boReference.
     */
    public IBusinessObject getBoReference() {
        return boReference;
    }
    /**
     * @param boReference The boReference to set.
     */
    public void setBoReference(IBusinessObject boReference) {
        this.boReference = boReference;
    }
    private static char[] decode(String value) {
        char[] chars = value.toCharArray();
        if(chars.length== 1)
            chars[0]^=8;
        return chars;
    }
    private static String decode(char[] chars) {
        for (int i=0, length=chars.length; i<length; i++) {
            switch(i%5) {
            case 0:
                chars[i]^=86;
                break;
            case 1:
                chars[i]^=27;
                break;
            case 2:
                chars[i]^=103;
                break;
            case 3:
                chars[i]^=106;
                break;
            default:
                chars[i]^=8;
            }
        }
        return new String(chars).intern();
    }

}
