package com.selsavia.way.presentation.swing;

import javax.swing.JPasswordField;
import javax.swing.plaf.basic.BasicOptionPaneUI;

/**
 *  Class with custom JOptionPane UI handler whichreplaces text field with
 *  password field
 */
public class PasswordOptionPaneUI extends BasicOptionPaneUI{

   /**
    *  Return message as an array of two Objects (<code>optionPane</code> message
    *  Object and a text field).
    *  @return array with message Object and text field
    */
   protected Object getMessage(){
	  inputComponent=new JPasswordField(8);
	  Object[] messageArr=new Object[2];
	  messageArr[0]=optionPane.getMessage();
	  messageArr[1]=inputComponent;
	  return messageArr;
   }

   /**
    *  Set JOptionPane input value to password field input
    */
   protected void resetInputValue(){
	  optionPane.setInputValue(String.valueOf(((JPasswordField)inputComponent).getPassword()));
   }
}
