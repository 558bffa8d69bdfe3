/*
 * Wraps one vk_gui created at construction: launch shows it with the given text and standalone
 * off, and getText reads its text back.
 */
package com.torletix.coe.vkeyboard;

/**
 * Launch API 
 *
 */
public class vk_api {
	vk_gui thisClass;
	
	public vk_api(){
		thisClass = new vk_gui();
	}
	
	
	public void launch(String text){
		thisClass.setText(text);
		thisClass.setVisible(true);
		thisClass.setStandalone(false);	
	}
	
	public String getText(){
		return thisClass.getText();
	}
}
