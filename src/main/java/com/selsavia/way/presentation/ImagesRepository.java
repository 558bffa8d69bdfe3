package com.selsavia.way.presentation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.ImageIcon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the information about unpacked images file
 * Singleton
 *
 */
public final class ImagesRepository {
	private String source = null;		//path to images folder or zip file with images
	private static final ImagesRepository INSTANCE = new ImagesRepository();
	private Log log = LogFactory.getLog(ImagesRepository.class);
	
	private Hashtable images = new Hashtable();
	private static final int BUFFER = 2048;
	private static String className = unmaskString(unmaskChars(""));

	private ImagesRepository() {
	}

	public static ImagesRepository getInstance() {
		return INSTANCE;
	}
	public void setSource(String src) {
		source = src;
	}

	public void loadImages() throws IOException {
		if(source == null) 
			return;
		File f = new File(source);
		if (f.isDirectory())
		    { // images are not zipped into one file
			loadFolder(f);
			if(!UiConnector.stopRequested) return;
		    }
		// zipped case
		unpackAndLoad(f);
	}
	
	/**
	 * loads all images from the folder
	 * @param folder 
	 */
	private void loadFolder(File folder) {
	    File[] files = folder.listFiles();

	    for(int u=0; u < files.length; u++)
		{
		File f = files[u];
		try {
		    images.put(f.getName(), new ImageIcon(f.toURL()));
		} catch (MalformedURLException e) {
		    log.warn(e);
		}
		if(UiConnector.stopRequested) return;
		}
	}

	private void unpackAndLoad(File f) {
	    File dir = new File(source);
	    // create folder for images
	    dir.mkdirs();
			
	    // unzip images
	    try {
		unzip(f, dir.getPath());
	    } catch (Exception e) {
		log.warn(e);
	    }

	    loadFolder(dir);
	    scheduleCleanup(dir);
	}
	
	/**
	 * Deletes unpacked images and the directory itself
	 *
	 */
	private void scheduleCleanup(final File dir) {
		// delete unpacked files and directory in the background
		new Thread () {
		    public void run() {
			File[] files = dir.listFiles();
			for(int u=0; u < files.length; u++)
			    {
				files[u].delete();	
				if(UiConnector.stopRequested) break;
			    }

			dir.delete();
		    }
		}.start();
	}
	/**
	 * Unarchives the file
	 * @param zipFile - zip file
	 * @param outDir - directory, where unpacked files will be put
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private void unzip(File zipFile, String outDir)
		throws FileNotFoundException, IOException {
		FileInputStream is = null;
		ZipInputStream  zis = null;
		ZipEntry        entry;
		int count;

		byte data[] = null;
		boolean got=UiConnector.stopRequested;

		is = new FileInputStream(zipFile);
		zis = new ZipInputStream(new BufferedInputStream(is));

		String basePath = new File(outDir).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}

		while (((entry = zis.getNextEntry()) != null)) {
			data = new byte[BUFFER];
			File outFile = new File(outDir + File.separator + entry.getName());
			if (!outFile.getCanonicalPath().startsWith(basePath)) {
				log.warn("Skipping zip entry outside of output directory: " + entry.getName());
				continue;
			}
			// write the files to the disk
			FileOutputStream fos = 
				new FileOutputStream(outFile);
			BufferedOutputStream dest = 
				new BufferedOutputStream(fos, BUFFER);
			while ((count = zis.read(data, 0, BUFFER)) != -1) {
				dest.write(data, 0, count);
				if(got) break;
			}

			dest.flush();
			dest.close();
			if(got) break;
		}
		zis.close();
	}

	
	/**
	 * access to images
	 * @param name - file name of the image
	 * @return image 
	 */
	public ImageIcon getImage(String name) {
		return (ImageIcon)images.get(name);
	}
	static Class loadClass(String className){
		   try {
		     return Class.forName(className);
		   } catch (ClassNotFoundException ex) {
		     throw new NoClassDefFoundError(ex.getMessage());
		   }
		 }
		private static char[] unmaskChars(String text){
		   char[] chars = text.toCharArray();
		   if (chars.length == 1){
		     chars[0]^=(char)99;
		   }
		   return chars;
		 }
		private static String unmaskString(char chars[]){
		  for(int i=0; i<chars.length; i++){
		   switch(i % 5){
		      case 0: chars[i]^=23;
		      break;
		      case 1: chars[i]^=(char)107;
		      break;
		      case 2: chars[i]^=(char)78;
		      break;
		      case 3: chars[i]^=(char)125;
		      break;
		      default: chars[i]^=(char)99;
		    }
		  }
		  return new String(chars).intern();
		 }
	 
}
