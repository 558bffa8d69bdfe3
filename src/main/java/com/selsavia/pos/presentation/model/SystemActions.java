package com.selsavia.pos.presentation.model;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.datatypes.IActionParameter;
import com.selsavia.pos.core.data.Action;
import com.selsavia.pos.core.data.Parameter;

import java.util.ArrayList;

/**
 * Questa classe statica si occupa di fornire le azioni relative al sistema,
 * ovvero non puntate verso MODEL.
 *
 */
public final class SystemActions {


	private static String [] strings = {
	/*0*/"",/*1*/"",/*2*/"",/*3*/"",/*4*/"",
	/*5*/"",/*6*/"",/*7*/"",/*8*/""
	};

	static {
		for (int i = 0; i < strings.length; i++) {
			strings[i]=decodeString(toKeyedChars(strings[i]));
		}
	}
	private static final IAction CLEAR_QUANTITY_ACTION;
	static {		
		String [] temp = {
		/*0*/"",/*1*/""
		};
		for (int i = 0; i < temp.length; i++) {
			temp[i]=decodeString(toKeyedChars(temp[i]));
		}
		CLEAR_QUANTITY_ACTION=createAction(decodeString(toKeyedChars("")),temp);
	}
	
	/**
	 * Recupera l'azione che azzera la quantità
	 */
	public static IAction getClearQuantityAction(){
		return CLEAR_QUANTITY_ACTION;
	}
	
	/**
	 * Recupera l'azione relativa alla selezione di un articolo
	 */
	public static IAction getSelectItemAction(String idWay){
		return createAction(strings[6],new String[]{strings[5],idWay});
	}
	
	/**
	 * Recupera l'azione relativa alla pressione di un tasto del tastierino numerico
	 */
	public static IAction getKeyPadNumericAction(String parameter){
	    return createAction(strings[8],new String[]{strings[7],parameter});
	}
	
	/**
	 * Recupera l'azione relativa ad un cambiamento di stato di una departure way
	 *
	 * @param idway id della departure way
	 */
	public static IAction getUpdateWayStatusAction(String idway){
	    return createAction(strings[3],new String[]{strings[4],idway});
	}
	
	/**
	 * Crea l'azione di sistema con il workflow indicato; i parametri
	 * sono coppie consecutive nome/valore
	 *
	 */
	private static IAction createAction(String workFlow, String[] parameters) {
		IAction result = new Action();
		result.setType(strings[2]);
		result.setWorkflow(workFlow);
		if (parameters != null && parameters.length > 0) {
			ArrayList list = new ArrayList(parameters.length/2);
			for (int i = 0; i < parameters.length; i++) {
				IActionParameter actionParameter = new Parameter();
				actionParameter.setName(parameters[i++]);
				actionParameter.setValue(parameters[i]);
				list.add(actionParameter);
			}
			result.setParameter(list);
		}
		return result;
	}
	
	/**
	 * Recupera l'azione di servizio per una departure way
	 *
	 * @param way informazioni sulla departure way che è stata scelta
	 */
	public static IAction getServeAction(String way){
		IAction result=createAction(strings[1],new String[]{strings[0],way});
		
		return result;
	}


private static char[] toKeyedChars(String s) {
	char[] chars = s.toCharArray();
	if (chars.length == 1) {
		chars[0] ^= '!';
	}
	return chars;
} 

private static String decodeString(final char[] k) {
	final int s = k.length;
	final char[] a = k;
	for (int i = 0; s > i; i++) {
		a[i] ^= i % 5 < 1 ? 'n' : i % 5 < 2 ? 27 : i % 5 < 3 ? ':' : i % 5 < 4 ? 'C' : '!';
	}
	return new String(a).intern();
}
}
