/*
 * Describes one screen button: its number, category, size in h and v units, key strings, several
 * display strings and its action list, plus run-time visible and enabled flags. Serialization is
 * written by hand: four ints, then nine strings, then the action list, and readObject reads them
 * back in exactly that order. Only those fields survive a round trip. The inactive, border and
 * display-button flags come back false, while visible and enabled come back true. ACTION resolves
 * and caches a class by a decoded name during class initialization.
 */
package com.selsavia.pos.core.data;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class Button implements IXMLalizable {

    /**
     * Not written by writeObject, so it is false after deserialization.
     */
    private boolean isInactive = false;
    private ArrayList action;
    /**
     * actionClass has no initializer, so the value cached here survives class initialization; a
     * missing class makes loading fail with NoClassDefFoundError.
     */
    public static final String ACTION = (Button.actionClass == null ? 
            (Button.actionClass = classForName(decodeMasked( toMaskChars(""))) ):Button.actionClass)
        .getName();
    private int number;
    private int category;
	private String title;
    private String keyscan;
    private String keyshift;
	private String bitmap;
	private String bitmapdn;
	private String textup;
	private String textdn;
	private String bgup;
	private String bgdn;
    /**
     * Stored as given, but getH and getV report at least 1.
     */
    private int h;
    private int v;
    /**
     * Transient; readObject sets both back to true, because field initializers do not run during
     * deserialization.
     */
    private transient boolean visible = true;
    private transient boolean enabled = true;
    
    /**
     * Neither field is serialized, so both are false after reading.
     */
    private boolean hasBorder;
    private boolean displayButton;
    static Class actionClass;
	
        public boolean isInactive() {
		return isInactive;
	}

    public void setInactive(boolean isInactive) {
		this.isInactive = isInactive;
	}

    public ArrayList getAction() {
        return action;
    }

    public String getBgdn() {
        return bgdn;
    }

    public String getBgup() {
        return bgup;
    }

	public String getBitmap() {
		return bitmap;
	}

	public String getBitmapdn() {
		return bitmapdn;
	}

    public int getCategory() {
        return category;
    }

    public String getKeyscan() {
        return keyscan;
    }    

	public String getKeyshift() {
		return keyshift;
	}

	public int getNumber() {
		return number;
	}

	public String getTextdn() {
		return textdn;
	}

	public String getTextup() {
		return textup;
	}

	public String getTitle() {
		return title;
	}
    
	public int getH() {
        // Zero or negative sizes are reported as 1; for example h = 0 or h = -3 both give 1.
        return h > 0 ? h : 1;
	}

    public int getV() {
        return v > 0 ? v : 1;
	}
    
    public void setAction(ArrayList action) {
        this.action = action;
    }

    public void setBgdn(String string) {
        bgdn = string;
    }

    public void setBgup(String string) {
        bgup = string;
    }

	public void setBitmap(String bitmap) {
		this.bitmap = bitmap;
	}

	public void setBitmapdn(String bitmapdn) {
		this.bitmapdn = bitmapdn;
	}

    public void setCategory(int category) {
        this.category = category;
    }

    public void setKeyscan(String keyscan) {
        this.keyscan = keyscan;
    }

	public void setKeyshift(String keyshift) {
		this.keyshift = keyshift;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setTextdn(String textdn) {
		this.textdn = textdn;
	}

	public void setTextup(String textup) {
		this.textup = textup;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setH(int h) {
		this.h = h;
	}

    public void setV(int v) {
        this.v = v;
        }
        
        public boolean hasBorder() {
        	return hasBorder;
        }
        
        public void setHasBorder(boolean b) {
        	hasBorder = b;
        }
        
        public boolean isVisible() {
        	return visible;
        }
        
        public void setVisible(boolean b) {
        	visible = b;
        }
        
        public boolean isEnabled() {
        	return enabled;
        }
       
        public void setEnabled(boolean b) {
        	enabled = b;
        }

    public String[] retrieveTagAttributes() {
        return null;
    }

    public String[] retrieveParameters() {
        return null;
    }
        
    public boolean isDisplayButton() {
    	return displayButton;
    }
    
    public void setDisplayButton(boolean displayButton){
    	this.displayButton = displayButton;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(category);
        // Writes the clamped sizes, so a stored 0 comes back as 1 after a round trip.
        out.writeInt(getH());
        out.writeInt(getV());
        out.writeInt(number);
        // Strings are interned before they are written, and null stays null.
        out.writeObject(bgdn == null ? null : bgdn.intern());
        out.writeObject(bgup == null ? null : bgup.intern());
        out.writeObject(bitmap == null ? null : bitmap.intern());
        out.writeObject(bitmapdn == null ? null : bitmapdn.intern());
        out.writeObject(keyscan == null ? null : keyscan.intern());
        out.writeObject(keyshift == null ? null : keyshift.intern());
        out.writeObject(textdn == null ? null : textdn.intern());
        out.writeObject(textup == null ? null : textup.intern());
        out.writeObject(title == null ? null : title.intern());
        out.writeObject(action);
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        category = in.readInt();
        h = in.readInt();
        v = in.readInt();
        number = in.readInt();
        // Restores the defaults here, since they are not read from the stream.
        visible = true;
        enabled = true;
        // Must follow the write order exactly: bgdn, bgup, bitmap, bitmapdn, keyscan, keyshift,
        // textdn, textup, title, then action; a mismatch would swap fields or fail with a cast
        // error.
        bgdn = (String)in.readObject();
        bgup = (String)in.readObject();
        bitmap = (String)in.readObject();
        bitmapdn = (String)in.readObject();
        keyscan = (String)in.readObject();
        keyshift = (String)in.readObject();
        textdn = (String)in.readObject();
        textup = (String)in.readObject();
        title = (String)in.readObject();
        action = (ArrayList)in.readObject();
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
			chars[0] = (char) ( chars[0] ^ 24 );
		return chars;
	}
	
	private static String decodeMasked(char[] chars) {
		int len = chars.length;
		for (int i = 0; i < len; ++i) {
			int key;
			int r = i % 5;
			switch(r) {
				case 0 : key = 93;break;
				case 1 : key = 74;break;
				case 2 : key = 44;break;
				case 3 : key = 49;break;
				default: key = 24;
			}
			// The key cycles every five positions, so index 1 uses 74; running the pass twice
			// restores the input.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
    }
}
