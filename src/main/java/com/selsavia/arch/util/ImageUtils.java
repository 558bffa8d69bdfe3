/*
 * Inverts image colours with one LookupOp built at class load, which maps each of the first three
 * components v to 255 - v and passes the fourth through unchanged. invertColors(BufferedImage)
 * filters into a new image of the same size and type. The Image and ImageIcon overloads first
 * paint their source onto a 4-byte ABGR buffer, so it has the four components the tables expect,
 * and then delegate.
 */
package com.selsavia.arch.util;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.LookupOp;
import java.awt.image.ShortLookupTable;

import javax.swing.ImageIcon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility method collection for image processing methods
 */
public class ImageUtils {
	/**
	 * classForName turns a checked ClassNotFoundException into an error, so a name that cannot be
	 * resolved here fails class initialisation.
	 */
	private static final Log LOG = LogFactory.getLog(ImageUtils.classForName(decode(toChars(""))));
	private static String errorMessage = ImageUtils.decode(toChars(""));
	private static LookupOp inverter = null;
	static {
		// inverting array
		short inv[] = new short[256];
		// Example: inv[0] is 255, inv[200] is 55 and inv[255] is 0.
		for (int i = 0; i < 256; i++) {
			inv[i] = (short) (255 - i);
		}
		// dont invert alpha channel
		short id[] = new short[256];
		for (short i = 0; i < 256; i++)
			id[i] = i;
		short data[][]  = {inv,inv,inv,id};
		// Offset 0 means each sample value is used directly as the index into its table.
		inverter = new LookupOp(new ShortLookupTable(0,data),null);
	}

	// no instantiable
	private ImageUtils() {
	}
	/**
	 * produces the inverted image
	 */
	public static BufferedImage invertColors(BufferedImage image) {
		// The destination has the source's size and type, so filter writes into it rather than
		// allocating its own.
		BufferedImage inverted = new BufferedImage(image.getWidth(), image.getHeight(),
				image.getType());
		try {
			inverted = inverter.filter(image, inverted);// create invertedImage
		} catch (Exception e) {
			// Filtering can fail, for example when the image's component count does not suit four
			// tables; the caller then gets the original image back, not an inverted one.
			LOG.error(errorMessage, e);
			return image;
		}
		return inverted;
	}
	
	/**
	 * The image must already be loaded, since its width and height are read with no observer.
	 */
	public static BufferedImage invertColors(Image image) {
		BufferedImage bufferredImage = new BufferedImage(
				image.getWidth(null), image.getHeight(null),
				BufferedImage.TYPE_4BYTE_ABGR);
		bufferredImage.getGraphics().drawImage(image, 0, 0, null);
		return invertColors(bufferredImage);
	}
	
	public static ImageIcon invertColors(ImageIcon icon) {
		if (icon == null) return icon;
		
		BufferedImage bufferredImage = new BufferedImage(
				icon.getIconWidth(), icon.getIconHeight(),
				BufferedImage.TYPE_4BYTE_ABGR);
		bufferredImage.getGraphics().drawImage(icon.getImage(), 0, 0, null);
		BufferedImage invertedImage = invertColors(bufferredImage);
		return new ImageIcon(invertedImage);
	}
	
	/**
	 * Convert a class name into a class object.
	 */
	static Class classForName(String className){
		try{
			return Class.forName(className);
		} catch (ClassNotFoundException ex){
			throw new java.lang.NoClassDefFoundError(ex.getMessage());
		}
	}
        
        /**
         * Only a one-character input gets an extra XOR with 0x59 before decode. The array comes
         * fresh from toCharArray, so decode can change it in place.
         */
        private static char[] toChars(String s) {
		char[] chars                            = s.toCharArray();
                if(chars.length == 1)
                    chars[0]                    ^= 0x59;
                return chars;
        }
        
        // XOR-decodes an obfuscated string literal with a rotating five-value key
        private static String decode(char[] chars) {
                // Each character is XORed with a key picked by its index modulo 5, and the result
                // is interned so repeated decodes share one String.
                int max                         = chars.length;
                for(int i = 0; i < max; i++) {
                        int mod                 = i % 5;
                        int keyCharacter        = 0;
                        switch(mod) {
                                case 1: {
                                        keyCharacter = 0x7f;
                                        break;
                                }
                                case 2: {
                                        keyCharacter = 0x3e;
                                        break;
                                }
                                case 3: {
                                        keyCharacter = 0x78;
                                        break;
                                }
                                case 4: {
                                        keyCharacter = 0x59;
                                        break;
                                }
                                default: {
                                        keyCharacter = 0x31;
                                        break;
                                }
                        }
                        int result              = chars[i] ^ keyCharacter;
                        chars[i]                = (char) result;
                }
                return new String(chars).intern();
        }
}
