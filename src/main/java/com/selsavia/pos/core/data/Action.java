/*
 * Holds one action: a type, a workflow name and a parameter list, plus an observer attached at run
 * time. Serialization is written by hand, with type, workflow and parameter written and read back
 * in that order, so writeObject and readObject must change together. PARAMETER resolves a class by
 * a decoded name when the class initializes and caches it in parameterClass.
 */
package com.selsavia.pos.core.data;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.datatypes.IWflObserver;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class Action implements IAction, IXMLalizable {

    /**
     * parameterClass has no initializer, so the value stored here survives class initialization;
     * giving it one would reset it to null afterward. If the class is not found, classForName
     * throws NoClassDefFoundError and loading Action fails.
     */
    public static final String PARAMETER = (Action.parameterClass == null ? 
            (Action.parameterClass = classForName(decodeMasked( toMaskChars(""))) ):Action.parameterClass)
        .getName();
    
    static Class parameterClass;
    
	private String type;
	private String workflow;
	private ArrayList parameter;
	/**
	 * Transient and never written, so a deserialized Action has no observer until setObserver is
	 * called.
	 */
	private transient IWflObserver observer;

    public static int breakFlag;

    public ArrayList getParameter() {
        return parameter;
    }

    public String getType() {
        return type;
    }

    public String getWorkflow() {
        return workflow;
    }

    public IWflObserver getObserver() {
        return observer;
    }
    
    public void setParameter(ArrayList parameter) {
        this.parameter = parameter;
    }

    public void setType(String string) {
        type = string;
    }

    public void setWorkflow(String string) {
        workflow = string;
    }

    public void setObserver(IWflObserver observer) {
        this.observer = observer;
    }
    
    
    public String[] retrieveTagAttributes() {
        return null;
    }

    public String[] retrieveParameters() {
        return null;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Strings are interned before they are written, and null is written as null.
        out.writeObject(type == null ? null : type.intern());
        out.writeObject(workflow == null ? null : workflow.intern());
        out.writeObject(parameter);
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        type = (String)in.readObject();
        workflow = (String)in.readObject();
        parameter = (ArrayList)in.readObject();
    }
    
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Converts the checked exception into an error so it can be thrown from a static
            // initializer.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
	private static char[] toMaskChars(String value) {
		char[] chars = value.toCharArray();
		int len = chars.length;
        if( len == 1)
			chars[0] = (char) ( chars[0] ^ 6 );
		return chars;
	}
	
	private static String decodeMasked(char[] chars) {
		int len = chars.length;
		for (int i = 0; i < len; ++i) {
			int key;
			int r = i % 5;
			switch(r) {
				case 0 : key = 22;break;
				case 1 : key = 22;break;
				case 2 : key = 26;break;
				case 3 : key = 78;break;
				default: key = 6;
			}
			// The key cycles every five positions, so index 3 uses 78; running the pass twice
			// restores the input.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
    }
}
