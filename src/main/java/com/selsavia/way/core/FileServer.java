package com.selsavia.way.core;

import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.util.types.FileHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

/**
 * This class is used as a Storage - Retrieval file manager.
 * <p>
 * Path used to store files can be customized by using Configuration<br>
 * Related parameters are
 * <ul>
 * <li>Section: See CONFIGURATION_SECTION</li>
 * <li>Attribute: See PARAM_PATH</li>
 * </ul>
 *  
 */
public class FileServer {


	public static final String CONFIGURATION_SECTION;
	public static final String PARAM_PATH;

	// Instance
	private static FileServer instance;
	
	// File path used to store files
	private final String defaulFileServerPath = defaultPath;
	private final File filePath;

	private static String defaultPath = decode(toChars(""));

	static {
		PARAM_PATH = decode(toChars(""));
		CONFIGURATION_SECTION = decode(toChars(""));
		instance = new FileServer();
	}

	/**
	 * Constructor using default path
	 */
	private FileServer() {
		this(null);
	}
	
	/**
	 * Constructor defining a specific path for the file server
	 * 
	 * @param path
	 *            Path to be used
	 */
	protected FileServer(String path) {
		if (path == null) {
			WayController controller = WayController.getInstance();
			if (controller != null) {
				Configuration config = controller.getConfiguration();
				if (config != null) {
					path = config.getParameter(CONFIGURATION_SECTION, PARAM_PATH, defaulFileServerPath);
				}
			}
		}
		if (path == null) {
			path = defaulFileServerPath;
		}
		filePath = new File(path);
		filePath.mkdirs();
	}
	
	/**
	 * List files stored on this path
	 */
	public File[] listFiles() {
		File[] list = filePath.listFiles(new FileFilter() {
			public boolean accept(File arg0) {
				return arg0.isFile();
			}
		});
		if (list == null) {
			list = new File[0];
		}
		return list;
	}

	/**
	 * Method to get base path of the file server
	 */
	protected final File getFileServerPath() {
		return filePath;
	}
	
	/**
	 * Method to retrieve a file contained on this file manager
	 * 
	 * @param name
	 *            Name of the file
	 * @return The file, or null if it does not exist
	 */
	public File getFile(String name) {
		File file = new File(filePath, name);
		return (file.exists()) ? file : null;
	}

	/**
	 * Method to add a file to the server. The file is moved into the
	 * file server path.
	 * 
	 * @param file
	 *            File to add
	 * @throws IOException
	 */
	public void putFile(File file) throws IOException {
		FileHelper.moveOrError(file, new File(filePath, file.getName()));
	}

	/**
	 * Return the Singleton of the Instance.
	 * 
	 * @return The FileServer instance
	 */
	public static final FileServer getInstance() {
		return instance;
	}
	
	/**
	 * Method to delete a file from the file server
	 * 
	 * @param file
	 *            Instance of the stored file
	 * @return true if the file no longer exists
	 */
	public boolean delFile(File file) {
		if (file.exists()) {
			file.delete();
		}
		return (!file.exists());
	}

	/**
	 * Method to read a part of a file.
	 * 
	 * @param file
	 *            File to read
	 * @param offset
	 *            Offset for the stream
	 * @param maxlen
	 *            Max bytes to read
	 * @return Content of the stream
	 * @throws IOException
	 */
	public byte[] readBytes(File file, int offset, long maxlen) throws IOException {
		return FileHelper.readBytes(file, offset, maxlen);
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x17;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 61;
				break;
			case 1:
				key = 2;
				break;
			case 2:
				key = 120;
				break;
			case 3:
				key = 28;
				break;
			default:
				key = 23;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
