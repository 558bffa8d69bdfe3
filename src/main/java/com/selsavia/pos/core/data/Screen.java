/*
 * Describes one screen: its number, type, timeout flag, title, title image, background image,
 * action list and button list, plus activate actions that are held only in memory. writeObject and
 * readObject handle the fields in one fixed order, so adding a field means changing both at the
 * same position. ACTION and BUTTON each resolve a class from a decoded name during class
 * initialization and cache it in actionClass or buttonClass.
 */
package com.selsavia.pos.core.data;

import com.selsavia.arch.datatypes.IAction;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class Screen implements IXMLalizable {

    private ArrayList action;
    /**
     * The cache fields have no initializers, so the values stored here are kept; a class that
     * cannot be found makes initialization fail with NoClassDefFoundError.
     */
    public static final String ACTION = (Screen.actionClass == null ? 
            (Screen.actionClass = classForName(decodeMasked( toMaskChars(""))) ):Screen.actionClass)
        .getName();
    private ArrayList button;
    public static final String BUTTON = (Screen.buttonClass == null ? 
            (Screen.buttonClass = classForName(decodeMasked( toMaskChars(""))) ):Screen.buttonClass)
        .getName();
    private int number;
    private boolean timeout;
    private int type;
    private String title;
    private String bgimage;
    
    
    
        private String titleImage;
        /**
         * Not written by writeObject, so it is null after deserialization until setActivateActions
         * is called.
         */
        private IAction[] activateActions;
        static Class actionClass;
        static Class buttonClass;

        public ArrayList getAction() {
        return action;
    }

        public String getBgimage() {
        return bgimage;
    }

        public ArrayList getButton() {
        return button;
    }

        public int getNumber() {
        return number;
    }

        public boolean getTimeout() {
        return timeout;
    }

        public String getTitle() {
        return title;
    }

        public int getType() {
        return type;
    }
    
    public void setAction(ArrayList action) {
        this.action = action;
    }

        public void setBgimage(String string) {
        bgimage = string;
    }

        public void setButton(ArrayList button) {
        this.button = button;
    }

        public void setNumber(int number) {
        this.number = number;
    }

        public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }

        public void setTitle(String string) {
        title = string;
    }

        public void setType(int type) {
        this.type = type;
    }
    
    
        public String getTitleImage() {
                return titleImage;
        }

        public void setTitleImage(String titleImage) {
                this.titleImage = titleImage;
        } 
        
        public IAction[] getActivateActions() {
                return activateActions;
        }

        public void setActivateActions(IAction[] activateActions) {
                this.activateActions = activateActions;
        }
        

    public String[] retrieveTagAttributes() {
        return null;
    }

    public String[] retrieveParameters() {
        return null;
    }
    
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(number);
        out.writeInt(type);
        out.writeBoolean(timeout);
        // Strings are interned before they are written, and null is written as null.
        out.writeObject(title == null ? null : title.intern());
        
        out.writeObject(titleImage == null ? null : titleImage.intern());
        
        out.writeObject(bgimage == null ? null : bgimage.intern());
        // Both lists are written as whole objects, so every element must itself be serializable or
        // writing throws NotSerializableException.
        out.writeObject(action);
        out.writeObject(button);
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads number, type, timeout, title, titleImage, bgimage, action and button in the order
        // they were written; any mismatch misassigns fields or fails with a cast or stream error.
        number = in.readInt();
        type = in.readInt();
        timeout = in.readBoolean();
        title = (String)in.readObject();
        
        titleImage = (String)in.readObject();
        
        bgimage = (String)in.readObject();
        action = (ArrayList)in.readObject();
        button = (ArrayList)in.readObject();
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
			chars[0] = (char) ( chars[0] ^ 106 );
		return chars;
	}
	
	private static String decodeMasked(char[] chars) {
		int len = chars.length;
		for (int i = 0; i < len; ++i) {
			int key;
			int r = i % 5;
			switch(r) {
				case 0 : key = 19;break;
				case 1 : key = 53;break;
				case 2 : key = 61;break;
				case 3 : key = 58;break;
				default: key = 106;
			}
			// The key cycles every five positions, so index 4 uses 106; running the pass twice
			// restores the input.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
    }
}
