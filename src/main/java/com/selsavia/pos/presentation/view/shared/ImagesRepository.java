package com.selsavia.pos.presentation.view.shared;

import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.arch.util.types.FileHelper;

import java.awt.Dimension;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton che legge le immagini da un file zip e le tiene in cache.
 * Si inizializza con {@link #setSource(String)}
 * 
 *
 */
public final class ImagesRepository extends AbstractDestroyableSingleton {
    private static final Log LOG = LogFactory.getLog(classForName(decodeString(toKeyedChars(""))));

    private static ImagesRepository instance = new ImagesRepository();
    
    private static final Object INEXISTENT = new Object();
    
    /**
     * File zip da cui vengono lette le immagini
     */
    private File source;
    
    /**
     * Cache delle immagini gia' lette
     */
    private final Hashtable cache = new Hashtable();
    
    /**
     * Risoluzione per cui sono state create le immagini originali
     */
    private final Dimension imageResolution = new Dimension();
    
    /**
     * Risoluzione a cui vengono restituite le immagini
     */
    private final Dimension imageGetResolution = new Dimension();
    
    /**
     * File contenente tutte le immagini
     */
    private ZipFile zipFile;
    
    /**
     * Costruttore privato: usare {@link #getInstance()}
     */
    private ImagesRepository() {
        super();
    }
   
    /**
     * @return Recupera l'istanza del singleton
     */
    public static ImagesRepository getInstance() {
        return instance;
    }
    
    /**
     * Apre il file zip da cui leggere le immagini
     *
     * @param fileName Il percorso del file zip
     */
    public void setSource(final String fileName) {
        File file = new File(fileName);
        
        if (file.isFile()) {
            try {
                zipFile = new ZipFile(file, ZipFile.OPEN_READ);
                source = file;
                return;
            } catch (IOException e) {
                
                LOG.error(strings[0] + file, e);
                return;
            }
        }
          
        LOG.warn(strings[1] + fileName);  
    }
    
    /**
     * Legge l'immagine, dalla cache o dal file zip
     * 
     * @param key Nome dell'immagine
     * @return L'immagine, o null se non esiste
     */
    public ImageIcon getImage(String key) {
        if (key == null)
            return null;
        
        ImageIcon im = loadImage(cache, key);
        
        return im;
        
    }
    
    /**
     * Aggiunge un'immagine alla cache.
     * 
     * @param key Nome dell'immagine
     * @param icon Immagine
     */
    public void putImage(String key, ImageIcon icon) {
        cache.put(key, icon);
    }
    
    /**
     * Legge l'immagine dal file zip, scalandola alla risoluzione attuale,
     * e la mette in cache; anche le immagini mancanti vengono ricordate.
     * 
     * @param cache La cache da usare
     * @param key Nome dell'immagine nel file zip
     * @return L'immagine, o null se non e' stata trovata
     */
    private ImageIcon loadImage(final Hashtable cache, final String key) {
        ImageIcon im = null;
        Object result = cache.get(key);
        
        CE : if (result != null) {
            return result == INEXISTENT ? null : (ImageIcon) result;
        }  else {
            try {
                final ZipEntry actualEntry = zipFile.getEntry(key);
                if (actualEntry == null)
                {
                	cache.put(key, INEXISTENT);
                	break CE;
                }
                
                
                final InputStream inputStream = zipFile.getInputStream(actualEntry);
                im = new ImageIcon(FileHelper.getInputData(inputStream, (int) actualEntry.getSize()));
                
                if (!imageGetResolution.equals(imageResolution)) {
                    int nWidth = im.getIconWidth() * imageGetResolution.width / imageResolution.width; 
                    int nHeight = im.getIconHeight() * imageGetResolution.height / imageResolution.height;
                    
                    im = new ImageIcon (im.getImage().getScaledInstance(nWidth, nHeight, Image.SCALE_AREA_AVERAGING));
                }
                
                
                cache.put(key, im);

                
                return im;
            } catch (Throwable t) {
                LOG.warn(strings[2] + key + "" + t.toString());
            }
        }
        return im;
    }
    
    /**
     * Setta la risoluzione del prossimo getter; se cambia, svuota la cache
     * @param size
     */
    public void setImageGetResolution(Dimension size) {
    	if (!imageGetResolution.equals(size)) cache.clear();
        imageGetResolution.setSize(size);
    }
    
    /**
     * Imposta la risoluzione per cui sono state create le immagini
     * 
     * @param size La risoluzione
     */
    public void setImageResolution(Dimension size) {
        imageResolution.setSize(size);
    }

    
    /**
     * @return true se e' stato aperto un file di immagini
     */
    public boolean isInitialized() {
        return source != null;
    }
    
    public void destroySingleton() {
        instance = new ImagesRepository();
        try { zipFile.close(); } catch (Exception e) {}
    }

    static Class classForName(final String className) {
        try {
            return Class.forName(className);
            
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static String [] strings = {
    	/*0*/"",/*1*/"",/*2*/""
    };
    
    static {
    	for (int i = 0; i < strings.length; i++) {
			strings[i]=decodeString(toKeyedChars(strings[i]));
		}
    }

private static char[] toKeyedChars(String s) {
	char[] chars = s.toCharArray();
	if (chars.length == 1) {
		chars[0] ^= 2;
	}
	return chars;
} 

private static String decodeString(final char[] k) {
	final int s = k.length;
	final char[] a = k;
	for (int i = 0; s > i; i++) {
		a[i] ^= i % 5 < 1 ? 'X' : i % 5 < 2 ? 'A' : i % 5 < 3 ? '&' : i % 5 < 4 ? '@' : 2;
	}
	return new String(a).intern();
}
}
