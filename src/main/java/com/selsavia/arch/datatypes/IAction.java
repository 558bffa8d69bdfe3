/*
 * Describes an action as an event type, a workflow name, a parameter list and an observer, each
 * with a getter and a setter.
 */
package com.selsavia.arch.datatypes;

import java.util.ArrayList;

public interface IAction 
{
	public static final String TYPE_ONCLICK = "onclick";
	public static final String TYPE_ONACTIVATE = "onactivate";
	public static final String WF_DONOTHING = "DoNothing";

	/**
	 * Raw ArrayList, so element types go unchecked at compile time.
	 */
	public ArrayList getParameter();

	public String getType();

	public String getWorkflow();
	
	public IWflObserver getObserver();

	public void setParameter(ArrayList parameter);

	public void setType(String type);

	public void setWorkflow(String workflow);
	
	public void setObserver(IWflObserver observer);
}
