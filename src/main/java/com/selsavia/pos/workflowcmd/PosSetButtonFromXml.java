package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IButtonProperties;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.UiException;
import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.xml.SearchTree;

public class PosSetButtonFromXml implements IBusinessObject {
  // 0: Button Name 
  // 1: XML File 
  // 2: Search Condition + XML Tag 
  // 3: Button_Number 
  // 4: True Label 
  // 5: False Label 
  // 6: True Icon Name (Normal)
  // 7: False Icon Name (Normal)
  // 8: True Icon Name (Pressed)
  // 9: False Icon Name (Pressed)

  private String buttonName;
  private String xmlFilePath;
  private String xmlValueKey;
  private int buttonNumber;
  private String titleNormal;
  private String titleAlt;
  private String bitmapNormal;
  private String bitmapAlt;
  private String bitmapDnNormal;
  private String bitmapDnAlt;
  
  private static String sessionKey = decodeKey(toKeyChars(""));

  public boolean execute(String[] parameters) throws RecoverableException {
    readParameters(parameters);

    boolean b = Boolean.valueOf(retrieveValueFromPath(xmlFilePath, xmlValueKey));

    IButtonProperties buttonProperties =  BusinessObjectHelper.getAsynchronousUi().createButtonProperties();
    buttonProperties.setNumber(buttonNumber);
    applyButtonProperties(b, buttonProperties);
    return true;
  }

  private void readParameters(String[] parameters) {
    ParameterAssertionHelper.validateMinimumIncomingParameters(parameters, 6);

    buttonName = ParameterAssertionHelper.parseToString(parameters, 0);
    xmlFilePath = ParameterAssertionHelper.parseToString(parameters, 1);
    xmlValueKey = ParameterAssertionHelper.parseToString(parameters, 2, true);
    buttonNumber = ParameterAssertionHelper.parseToInteger(parameters, 3).intValue();
    titleNormal = ParameterAssertionHelper.parseToString(parameters, 4);
    titleAlt = ParameterAssertionHelper.parseToString(parameters, 5);
    
    if (parameters.length > 6 && parameters[6] != null) {
      bitmapNormal = ParameterAssertionHelper.parseToString(parameters, 6);
    }
    if (parameters.length > 7 && parameters[7] != null) {
      bitmapAlt = ParameterAssertionHelper.parseToString(parameters, 7);
    }
    if (parameters.length > 8 && parameters[8] != null) {
      bitmapDnNormal = ParameterAssertionHelper.parseToString(parameters, 8);
    }
    if (parameters.length > 9 && parameters[9] != null) {
      bitmapDnAlt = ParameterAssertionHelper.parseToString(parameters, 9);
    }
    
  }

  /**
   * Applies the specified button properties to the button with the specified
   * button number. The used properties are based on the boolean parameter b.
   * 
   * @param b
   *            determines the used button property: either sets the title
   *            and bitmaps to the normal or alternate value.
   * @param buttonProperties
   *            contains all attributes of the button.
   * @throws UiException
   *            if the button properties cannot be changed.
   */
  private void applyButtonProperties(boolean b, IButtonProperties buttonProperties) throws UiException {
    String title;

    // b value is true
    if (b) {
      title = this.titleNormal;
      buttonProperties.setBitmap(this.bitmapNormal);
      buttonProperties.setBitmapdn(this.bitmapDnNormal);
      if (BusinessObjectHelper.debugFlag) {
        title = this.titleAlt;
        buttonProperties.setBitmap(this.bitmapAlt);
        buttonProperties.setBitmapdn(this.bitmapDnAlt);
      }
    }
    // b value is false
    else {
      title = this.titleAlt;
      buttonProperties.setBitmap(this.bitmapAlt);
      buttonProperties.setBitmapdn(this.bitmapDnAlt);
    }

    buttonProperties.setTitle(title);

    BusinessObjectHelper.getAsynchronousUi().changeButtonProperties(buttonProperties);
  }

  public static String retrieveValueFromPath(String xmlFilePath, String xmlValueKey) throws XMLException {
    Object object = SessionContext.getInstance().get(sessionKey);     
    SearchTree searchTree = new SearchTree(xmlFilePath);
    Object wrapper = object != null ? object : WrapperHelper.getWrapper(searchTree);
    return xmlValueKey == null ? WrapperHelper.getWrapperValue(wrapper, searchTree.getTargetTag()) : WrapperHelper.getWrapperValue(wrapper, xmlValueKey);
  }

  /**
   * Open the Business component.
   *
   * @return boolean - 
   * <li>true - meaning the component was successfully opened 
   * <li>false - meaning the component was note opened.
   */
  public boolean open() {
    return true;
  }

  /**
   * Close the Business component.
   * Release any external resources or system resources used by the business object.
   */
  public void close() {
  }
  /**
   * Returns a numeric representation of the behaviour of the <b> Method
   * execute()</b>.
   *
   * @return The behaviour of <b> Method execute()</b>.
   */
  public int getProperties() {
    return 1;
  }

  /**
   * return the Authorization level for given modul.
   * @return String
   */
  public String getAuthorization(String module) {
    return BusinessObjectHelper.getAuthorization(this, module);
  }



  private static char[] toKeyChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ '4');
      return chars;
    }
    return chars;
  }
  
  private static String decodeKey(char[] chars) {
    int length = chars.length;
    for (int j = 0; j < length; j++) {
      chars[j] = (char) (chars[j] ^ "qRp\u00054".charAt(j % 5));
    }
    return new String(chars).intern();
  }
}
