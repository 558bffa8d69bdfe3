package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IButtonProperties;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.UiException;
import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.xml.SearchTree;
import com.selsavia.arch.util.xml.XML;

		/**
 * Custom tool button. Update an XML tag and displays button accordingly. This
 * is used to declare a custom button that calls a toggle command. The state
 * is kept in an XML tag. When the button is invoked and the state is true,
 * then a false is written in the XML and the button is changed to display a
 * pressed button. If the state is false, then a true is written in the XML and
 * the button is changed to a not pressed button. Please note that a button
 * group may be used to display different bitmaps for the button when pressed
 * or checked.
 * <p>
 *
 * {function List {{Name { PosToggleButtonFromXml }  }}
 *
 *               {{Description { Custom tool button. Updates an XML tag and
 *               displays button accordingly. This is used to declare a custom
 *               button that calls a toggle command. The state is kept in an XML
 *               tag. If the state is <code>onValue</code>, then the tag
 *               is changed to <code>offValue</code> and the button's bitmap
 *               is changed to display a pressed state. If the state is false,
 *               then the tag is changed back to <code>onValue</code> and the
 *               button is changed to a released state.
 *               <p>
 *               Please note that a button group may be used to display
 *               different bitmaps for the button when <code>on</code> or
 *               <code>off</code> .
 *               </p> }}
 *
 *               {{Parameter {{fileName { XML filename to be updated }
 *               {datatype { String}} }} {{ tag { XML tag to be updated }
 *               {datatype { String}} }} {{attribute { XML tag-attribute to be
 *               changed. null means value, empty string is invalid }
 *               {datatype { String}} {optional{yes}} }} {{ onValue { Value to
 *               be set for an "on" state } {datatype { String}} }}
 *               {{offValue { Value to be set for an "off" state }
 *               {datatype { String}} }} {{ buttonNumber { Button number }
 *               {datatype { int}} }} {{ offTitle { Button text when "off" }
 *               {datatype { String}} }} {{onTitle { Button text when "on"}
 *               {datatype { String}} }} {{offBitmap { Bitmap to display when
 *               "off" }{datatype { String}} {optional{ yes }} }} {{ onBitmap {
 *               Bitmap to display when "on" }{datatype { String}} {optional{ yes }} }}
 *               {{offBitmapdn { Bitmap to display when "off" and button is
 *               down }{datatype { String}} {optional{yes}} }}
 *               {{onBitmapdn { Bitmap to display when "on" and button is down }
 *               {datatype { String}}{optional{yes}} }} {{custom_variable { no
 *               config confirmation }{datatype{  }}{default{no}}
 *               {optional{yes}}}}}}
 *
 *               {{lutConfig{{fileName}} {{tag}} {{attribute}} {{}} {{}}
 *               {{number}} {{title}} {{title}} {{bitmap}} {{bitmap}}}}
 *  }
 *</p>
 */
public class PosToggleButtonFromXml implements IBusinessObject
{
    private String fileName;

    private String tag;

    private String attribute;

    private String onValue;

    private String offValue;

    private int buttonNumber;

    private String offTitle;

    private String onTitle;

    private String offBitmap;

    private String onBitmap;

    private String offBitmapDn;

    private String onBitmapDn;
    private boolean noConfirm;

    private static String[] strings = new String[] { decrypt(toChars("")), decrypt(toChars("")) };
    public boolean execute(String[] adtl)
    	throws RecoverableException
    {
    	this.parseParameters(adtl);
        String currentValue = readWrapperValue(tag, attribute);
        String newValue = (currentValue != null && currentValue.equals(onValue)) ? offValue : onValue;
        if (!noConfirm && !BusinessObjectHelper.getSynchronousUi().showYesNoDialog(I18nMessage.getInstance().getTextMessage(strings[1],
             new String[]
             {
                 currentValue, newValue
             })))
            return false;
        String xmlSpec = StoreDB.getInstance().getResourcesLocation() + fileName;
        if (currentValue == null)
            currentValue = offValue;
        // apply property, UI and Xml changes
        IButtonProperties btn = BusinessObjectHelper.getAsynchronousUi().createButtonProperties();
        btn.setNumber(buttonNumber);
        applyButtonProperties(currentValue, xmlSpec, btn);
        return true;
    }
    private void parseParameters(String[] adtl)
    {
        offBitmap = null;
        onBitmap = null;
        offBitmapDn = null;
        onBitmapDn = null;
        noConfirm = false;
    	ParameterAssertionHelper.validateMinimumIncomingParameters(adtl, 8);
        int current = 0;
        fileName = ParameterAssertionHelper.parseToString(adtl, current++);
        tag = ParameterAssertionHelper.parseToString(adtl, current++);
        attribute = ParameterAssertionHelper.parseToString(adtl, current++, true);
        if (attribute != null && attribute.trim().length() == 0)
            attribute = null;
        onValue = ParameterAssertionHelper.parseToString(adtl, current++);
        offValue = ParameterAssertionHelper.parseToString(adtl, current++);
        buttonNumber = ParameterAssertionHelper.parseToInteger(adtl, current++);
        offTitle = ParameterAssertionHelper.parseToString(adtl, current++);
        onTitle = ParameterAssertionHelper.parseToString(adtl, current++);
        if (adtl.length > current++ && adtl[current - 1] != null
                && adtl[current - 1].trim().length() > 0)
            offBitmap = ParameterAssertionHelper.parseToString(adtl, current - 1);
        if (adtl.length > current++ && adtl[current - 1] != null
                && adtl[current - 1].trim().length() > 0)
            onBitmap = ParameterAssertionHelper.parseToString(adtl, current - 1);
        if (adtl.length > current++ && adtl[current - 1] != null
                && adtl[current - 1].trim().length() > 0)
            offBitmapDn = ParameterAssertionHelper.parseToString(adtl, current - 1);
        if (adtl.length > current++ && adtl[current - 1] != null
                && adtl[current - 1].trim().length() > 0)
            onBitmapDn = ParameterAssertionHelper.parseToString(adtl, current - 1);
        if (adtl.length > current++ && adtl[current - 1] != null
                && adtl[current - 1].trim().length() > 0)
            noConfirm = ParameterAssertionHelper.parseToBoolean(adtl, current - 1);
    }
    private void applyButtonProperties(String currentValue, String xmlSpec, IButtonProperties btn)
        throws UiException
    {
        String title;
        if (currentValue.equals(onValue))
        {
            title = onTitle;
            updateXml(xmlSpec, tag, attribute, offValue);
            btn.setBitmap(onBitmap);
            btn.setBitmapdn(onBitmapDn);
        }
        else
        {
            title = offTitle;
            updateXml(xmlSpec, tag, attribute, onValue);
            btn.setBitmap(offBitmap);
            btn.setBitmapdn(offBitmapDn);
        }
        btn.setTitle(title);
        BusinessObjectHelper.getAsynchronousUi().changeButtonProperties(btn);
    }
    private boolean updateXml(String xmlSpec, String tag, String attribute,
        String newValue)
        throws UiException
    {
    	try
        {
            XML doc = new XML(xmlSpec);
            if (attribute == null)
            {
                doc.updateValue(tag, newValue);
            }
            else
                doc.updateAttribute(tag, attribute, newValue);
    		return updateWrapper(tag, attribute, newValue);
        }
        catch (XMLException e)
        {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(e.getMessage());
            return false;
        }
    }
    /**
     * @param newValue 
     * @throws XMLException 
     * 
     */
    private boolean updateWrapper(String tag, String attribute, String newValue) throws XMLException
    {
        Object w = SessionContext.getInstance().get(strings[0]);
    	SearchTree st = new SearchTree(tag);
    	if (w == null)
    		w = WrapperHelper.getWrapper(st);
    	if (attribute == null)
        {
    		WrapperHelper.setWrapperValue(w, st.getTargetTag(), newValue);
    		return true;
        }
    	WrapperHelper.setWrapperValue(w, attribute, newValue);
    	return true;
    }
    /**
     * @param attribute 
     * @throws XMLException 
     * 
     */
    private String readWrapperValue(String tag, String attribute) throws XMLException
    {
        Object w = SessionContext.getInstance().get(strings[0]);
    	SearchTree st = new SearchTree(tag);
    	if (w == null)
    		w = WrapperHelper.getWrapper(st);
    	if (attribute == null)
    		return WrapperHelper.getWrapperValue(w, st.getTargetTag());
    	
        return WrapperHelper.getWrapperValue(w, attribute);
    }
	public boolean open()
	{
		return true;
	}

	public void close()
	{
	}

	public int getProperties()
	{
		return 1;
	}

	public String getAuthorization(String action)
	{
		return BusinessObjectHelper.getAuthorization(this, action);
	}
private static char[] toChars(String s)
{
	char[] decrypt = s.toCharArray();
	if (decrypt.length== 1) decrypt[0]^= 'b';
	return decrypt;
}
private static String decrypt(char[] decrypt)
{
	int l = decrypt.length;
	char[] c =  decrypt;
	for (int i=0; i<l; i++)
	{
		switch (i%5)
		{
			case 0: c[i] = (char) (c[i] ^ 48); break;
			case 1: c[i] = (char) (c[i] ^ 16); break;
			case 2: c[i] = (char) (c[i] ^ 42); break;
			case 3: c[i] = (char) (c[i] ^ 98); break;
			default: c[i] = (char) (c[i] ^ 98); break;
		}
	}
	return new String(c).intern();
}
}
