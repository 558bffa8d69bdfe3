package com.selsavia.arch.workflowctl.data;

import com.selsavia.arch.datatypes.IWflType;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.Hashtable;

public class Sequences implements IXMLalizable, IWflType{

	private static final String[] ATTRIBUTES={decode(decode("")),decode(decode("")),decode(decode(""))};
    private static final String[] TAGORDER={decode(decode(""))};
	
	private static final Sequences[] INSTANCE = new Sequences[2];
    public static final String WORKFLOW = Workflow.class.getName();
    private Hashtable listWorkFlow;
    
    private String version;
    private String xmlns_xsi;
    private String xsi_noNamespaceSchemaLocation;
    
    /**
     * Returns the global instance of the Sequences objects
     * It ensures that the instance is not NULL
     * @return Returns the global instance.
     */
    public static Sequences getInstance(){
        return (getInstance(0));
    }

    /**
     * Returns the global instance of the Sequences objects
     * It ensures that the instance is not NULL
     * @param parameter Index of the instance.
     * @return Returns the global instance.
     */
    public static Sequences getInstance(int parameter){
        boolean previousFlag = Sequences.flag;
        if (Sequences.INSTANCE[parameter] == null)
            Sequences.INSTANCE[parameter] = new Sequences();
        Sequences instance = Sequences.INSTANCE[parameter];
        if (RecoverableException.counter != 0)
            Sequences.flag = !previousFlag;
        return instance;
    }
	
	   /**
     * @param newinstance The Sequences to set.
     */
    public static void setInstance(Sequences newinstance) {
        Sequences.INSTANCE[0] = newinstance;
        Sequences.INSTANCE[1] = null;
        if (Sequences.flag)
            RecoverableException.counter++;
    }
    
    /**
     * @return Returns the Work Flow.
     */
    public Hashtable getWorkflow(){
        return this.listWorkFlow;
    }

    /**
     * @param works The Work Flow.
     */
    public void setWorkflow(Hashtable works){
        this.listWorkFlow=works;
    }
    

    /* ************************************************ (non-Javadoc)
     * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveTagAttributes()
     */
    public String[] retrieveTagAttributes() {
        return Sequences.ATTRIBUTES;
    }


    /* ************************************************ (non-Javadoc)
     * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveParameters()
     */
    public String[] retrieveParameters() {
        return Sequences.TAGORDER;
    }
    
    /**
     * @return Returns the Version of Sequences.
     */
    public String getVersion(){
        return this.version;
    }


    /**
     * @return Returns the xmlns:xsi of Sequences.
     */
    public String getXmlns_xsi(){
        return this.xmlns_xsi;
    }

    /**
     * @return Returns the xsi:noNamespaceSchemaLocation of Sequences.
     */
     public String getXsi_noNamespaceSchemaLocation(){
        return this.xsi_noNamespaceSchemaLocation;
    }
    
    /**
     * @param _version The Version of Sequences.
     */
    public void setVersion(String _version){
        version=_version;
    }
    
    /**
     * @param _xmlns_xsi The xmlns:xsi of Sequences.
     */
    public void setXmlns_xsi(String _xmlns_xsi){
        xmlns_xsi=_xmlns_xsi;
    }

    /**
     * @param _xsiNoNmspSheLoc The xsi:noNamespaceSchemaLocation of Sequences.
     */
     public void setXsi_noNamespaceSchemaLocation(String _xsiNoNmspSheLoc){
        this.xsi_noNamespaceSchemaLocation=_xsiNoNmspSheLoc;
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
            chars[0]^=49;
        return chars;
    }
    private static String decode(char[] chars) {
        for (int i=0, length=chars.length; i<length; i++) {
            switch(i%5) {
                case 0:
                    chars[i]^=1;
                    break;
                case 1:
                    chars[i]^=42;
                    break;
                case 2:
                    chars[i]^=55;
                    break;
                case 3:
                    chars[i]^=4;
                    break;
                default:
                    chars[i]^=49;
            }
        }
        return new String(chars).intern();
    }
	public static boolean flag;

    }
