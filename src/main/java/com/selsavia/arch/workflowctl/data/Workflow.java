package com.selsavia.arch.workflowctl.data;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;

public class Workflow implements IXMLalizable{
    private static final String[] ATTRIBUTES={decode(decode("")),decode(decode(""))};
    private static final String[] TAGORDER={decode(decode(""))};
    public static final String STEP=Step.class.getName();
    private String name;
    private String parameters;
    private boolean normalized=false;
    private ArrayList listStep;
    private String[] parameterNames;

    /**
     * @return Returns the Steps.
     */
    public ArrayList getStep(){
        return this.listStep;
    }

    /**
     * @return Returns the name of the Workflow
     */
    public String getName(){
        return this.name;
    }

    /**
     * @param listStep The Steps.
     */
    public void setStep(ArrayList listStep){
        this.listStep=listStep;
    }

    /**
     * @param name The name of the workflow.
     */
    public void setName(String name){
        this.name=name;
    }
    
    public String toString(){
        return this.name;
    }
    /**
     * @return Returns whether the workflow has been normalized or not.
     */
    public boolean isNormalized(){
        return this.normalized;
    }

    /**
     * @param normalized Boolean.
     */
    public void setNormalized(boolean normalized){
        this.normalized=normalized;
    }
    /**
     * @return Returns the parameters of the workflow.
     */
    public String getParameters(){
        return this.parameters;
    }
    /**
     * @param parameters The parameters of the workflow.
     */
    public void setParameters(String parameters) {
        this.parameters=parameters;
    }
    /**
     * @return Returns the parameter names of the workflow.
     */
    public String[] getParameterNames(){
        return this.parameterNames;
    }
    /**
     * @param parameterNames The parameter names of the workflow.
     */
    public void setParameterNames(String[] parameterNames) {
        this.parameterNames=parameterNames;
    }


    /* ************************************************ (non-Javadoc)
     * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveTagAttributes()
     */
    public String[] retrieveTagAttributes() {
        return Workflow.ATTRIBUTES;
    }


    /* ************************************************ (non-Javadoc)
     * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveParameters()
     */
    public String[] retrieveParameters() {
        return Workflow.TAGORDER;
    }
    
    
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    private static char[] decode(String value) {
        char[] chars = value.toCharArray();
        if(chars.length== 1)
            chars[0]^=64;
        return chars;
    }
    private static String decode(char[] chars) {
        for (int i=0, length=chars.length; i<length; i++) {
            switch(i%5) {
                case 0:
                    chars[i]^=29;
                    break;
                case 1:
                    chars[i]^=7;
                    break;
                case 2:
                    chars[i]^=98;
                    break;
                case 3:
                    chars[i]^=56;
                    break;
                default:
                    chars[i]^=64;
            }
        }
        return new String(chars).intern();
    }
    }
