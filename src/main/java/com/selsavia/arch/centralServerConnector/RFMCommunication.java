package com.selsavia.arch.centralServerConnector;

import com.selsavia.arch.exception.BusinessException;
import com.selsavia.arch.exception.UnexpectedException;
import com.selsavia.arch.util.thread.WorkerPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RFMCommunication implements IRFMCommunication{

	private URL context;
	private String endPoint;
	private static final Log LOG = LogFactory.getLog(RFMCommunication.class);
	
	private static final String COOKIE_ID = "JSESSIONID=";
	private static final String LISTFILES_TASK = "listFiles";	
	private static final String DOWNLOAD_STATUS_TASK = "receiveDownloadStatus";	
	private static final String SUCCESS = "SUCCESS";
	private static final String FAIL = "FAIL";

	private static final String BUSINESS_EXCEPTION = "BusinessException";
	private static final String UNAVAILABLE_SYSTEM_MESSAGE = "System is unavailable";
	
	private static final String SESSION_EXPIRED = "SESSION_EXPIRED";
	
	public RFMCommunication(String context) throws UnexpectedException {
		setContext(context);
	}
	
	public RFMCommunication() {	}

	/**
	 * Sets the server context URL; only https is accepted.
	 * @param context
	 * @throws UnexpectedException
	 */
	public void setContext(String context) throws UnexpectedException {
		try {
			this.context = new URL(context);

			if(!this.context.getProtocol().equals("https"))
				throw new UnexpectedException("Security Exception: You must use https protocol");
			
			enableSSLClient();
			this.endPoint = new StringBuffer().append(this.context).append("/webservice/Gateway.jws").toString();	
		} catch (MalformedURLException e) {
			throw new UnexpectedException(e);
		}
	}
		
	/**
	 * Downloads the file from the server
	 * @throws UnexpectedException
	 */
	public void downloadFile(String filePath, String storageDir, String username, String password, Long node) throws UnexpectedException {
		URLConnection con = null;
		InputStream is = null;
		FileOutputStream os = null;
		String loginSessionID = null;
		File xmlFile = new File(filePath);

		loginSessionID = serverLogIn(username, password);		
		
		try {		
			String filename = URLEncoder.encode(xmlFile.getName(), "UTF-8");
			System.out.println("[RFMCommunication.downloadFile] URL:"+context+"/importMgmt.do?task=download&fileName="+filename+"&hierarchy="+node);
			URL url = new URL(context+"/importMgmt.do?task=download&fileName="+filename+"&hierarchy="+node);
			con = url.openConnection();
		} catch (Exception e) {
			throw new UnexpectedException(e.getMessage());
		}

		con.setRequestProperty("Cookie", COOKIE_ID+loginSessionID);
						
		// Get the file
		try {
			is = con.getInputStream();

			int fileSize = con.getContentLength();
			if (fileSize < 0) throw new UnexpectedException();			
			byte[] buf = new byte[fileSize];
			int totalBytesRead = 0;
			int bytesToRead = 0;
			while (totalBytesRead < fileSize) {
				if ((fileSize - totalBytesRead) < 1024)
					bytesToRead = (fileSize - totalBytesRead);
				else
					bytesToRead = 1024;

				int bytesRead = is.read(
						buf, 
						totalBytesRead, 
						bytesToRead);

				if (bytesRead < 0)
					throw new UnexpectedException ("Error getting file from server. Stream ended early");
				totalBytesRead += bytesRead;
			}
		
			// Check if the buffer is empty
			if (totalBytesRead <= 0)
				throw new UnexpectedException ("Error getting file from server. Received: 0 bytes");
			// check if a 'session expired' page was received instead of the file
			else if (con.getContentType() != null && con.getContentType().matches("^.*text/html.*$") && (new String(buf)).replaceAll("\n", "").replaceAll("\r", "").matches("^.*SESSION_EXPIRED.*$"))
				throw new UnexpectedException ("Error logging into server");
			else {
				// Got a file. Now save it into the storage folder
				os = new FileOutputStream (new File(storageDir, xmlFile.getName()));
				os.write(buf);
				os.flush();
			}
		}
		catch (Exception e) {
			sendDownloadStatus(username, password, node, xmlFile.getName(), FAIL);
			throw new UnexpectedException("Error getting file from server", e);
		}
		finally {
			try {
				if (is != null) is.close();
				if (os != null) os.close();
			}
			catch (IOException e) {}
		}
		// Notify that the file was received
		sendDownloadStatus(username, password, node, xmlFile.getName(), SUCCESS);
	
	}
	
	/**
	 * Download multiple files and return the list of files that were downloaded successfully.
	 * 
	 * @param filePaths
	 *            absolute path including the file names to download
	 * @param storageDirs
	 *            location of the dirs to which to store the downloaded files
	 * @param username
	 * @param password
	 * @param node
	 * @return
	 * @throws UnexpectedException
	 */
	@SuppressWarnings("unchecked")
	public List downloadMultipleFiles(String[] filePaths, String[] storageDirs, String username, String password, Long node) throws UnexpectedException {
		final boolean[] loginOk = new boolean[]{false};
		final List downloadedFiles = Collections.synchronizedList(new LinkedList());
		
		final String loginSessionID = serverLogIn(username, password);
		final WorkerPool pool = new WorkerPool(1, 20, new DownloadWorker(loginOk, loginSessionID, node, password, username, downloadedFiles), "RFM Dowload Worker");
		
		try {
			for (int i = 0; i < filePaths.length; i++)
				pool.work(new String[]{filePaths[i], storageDirs[i]});
			pool.waitIdle();
		} catch (InterruptedException e) {
			// Keep the interrupt status for the caller
			Thread.currentThread().interrupt();
		}
		pool.stopWorkers();
		
		// get the downloaded files list and return it
		
		return downloadedFiles;
	}
	
	/**
	 * Notifies the server that a file has been downloaded or not.
	 * @param username
	 * @param password
	 * @param node
	 * @param fileName
	 * @param status
	 * @throws UnexpectedException
	 */
	private void sendDownloadStatus(String username, String password, Long node, String fileName, String status) throws UnexpectedException{
		String[] params = {username, password, node.toString(), fileName, status};

		WebClient.invoke(DOWNLOAD_STATUS_TASK, params, endPoint);
	}

	/**
	 * Log to server to get the sessionID for the server
	 * @param username
	 * @param password
	 * @return
	 */
	private String serverLogIn(String username, String password) throws UnexpectedException {
		HttpsURLConnection con = null;
		String sessionID = null;
		
		try {
			System.out.println("[RFMCommunication.serverLogIn] URL:"+context+"/login.do?username="+username);
			// Log in to get access to files
			URL url =  new URL(context+"/login.do?username="+URLEncoder.encode(username, "UTF-8")+"&password="+URLEncoder.encode(password, "UTF-8"));					
			con = (HttpsURLConnection) url.openConnection();
			con.setInstanceFollowRedirects(false);
			
			String cookie = con.getHeaderField("Set-Cookie");			
			sessionID = cookie.substring(cookie.indexOf("=")+1, cookie.indexOf(";"));
		} catch (Exception e) {
			throw new UnexpectedException("Error logging into server",e);
		}
		
		return sessionID;
	}

	/**
	 * Connects to RFM Server and retrieves the list of files available for download
	 * @param userName Username
	 * @param password Password
	 * @param activity Activity 
	 */

	public List retrieveFilesToDownload(String userName, String password, String activity) throws BusinessException,
			UnexpectedException {

		List response = null;
		
		// invoke gateway using the 'listFiles' API
		String[] params = new String[] {		
				userName,
				password,
				activity
		};
		
		response = WebClient.invoke(LISTFILES_TASK, params, endPoint);
		
		handleCentralRFMException(response);

		// return the list of files
		return response;
	}
	
	public List retrieveFilesToDownload(String userName, String password, String activity, int currentTimeout) throws BusinessException,
	UnexpectedException {

List response = null;

// invoke gateway using the 'listFiles' API
String[] params = new String[] {		
		userName,
		password,
		activity
};

response = WebClient.invoke(LISTFILES_TASK, params, endPoint, currentTimeout);

handleCentralRFMException(response);

// return the list of files
return response;
}
	
	/**
	 * Handles RFM exceptions thrown by server
	 * @param response
	 * @throws BusinessException
	 * @throws UnexpectedException
	 */
	@SuppressWarnings("unchecked")
	private void handleCentralRFMException (List response) throws BusinessException, UnexpectedException {
		if ( (response != null) && (response.size() > 0)) {
			if (response.get(0).toString().equalsIgnoreCase(BUSINESS_EXCEPTION))
				throw new BusinessException(response.get(1).toString(), response.get(2).toString());
			else if (response.get(0).toString().equalsIgnoreCase(UNAVAILABLE_SYSTEM_MESSAGE))
				throw new UnexpectedException(UNAVAILABLE_SYSTEM_MESSAGE);
		}		
	}

	/**
	 * Upload the response file from the terminal to the server
	 * @param xmlFile
	 * @param username
	 * @param password
	 * @param terminal
	 * @throws UnexpectedException
	 */
	public void uploadFile(String xmlFile, String username, String password, String terminal)
			throws UnexpectedException {
		uploadFileProcess(xmlFile, username, password, terminal, URLConnection.guessContentTypeFromName(xmlFile));
	}

	/**
	 * Uploads a file to the server
	 * @param xmlFile
	 * @param username
	 * @param password
	 * @param terminal
	 * @param contentType
	 * @throws UnexpectedException
	 */
	public void uploadFile(String xmlFile, String username, String password, String terminal,
			String contentType) throws UnexpectedException {

		uploadFileProcess(xmlFile, username, password, terminal, contentType);
	}
	
	/**
	 * Uploads file to the server with the corresponding contentType
	 * @param xmlFile absolute path of the file to upload
	 * @param username
	 * @param password
	 * @param terminal
	 * @param contentType
	 * @throws UnexpectedException
	 */
	private void uploadFileProcess(String xmlFile, String username, String password, String terminal, String contentType) 
		throws UnexpectedException {
		File file = new File(xmlFile);
		
		if (!file.exists())
			throw new UnexpectedException("File does not exist");

		try {
			String loginSessionID = serverLogIn(username, password);
					
			System.out.println("[RFMCommunication.uploadFileProcess] URL:"+context+"/importMgmt.do?task=upload&fileName="+file.getName()+"&hierarchy="+terminal);
			URL url = new URL(context+"/importMgmt.do?task=upload&fileName="+URLEncoder.encode(file.getName(), "UTF-8")+"&hierarchy="+terminal);
			HttpsURLConnection con = (HttpsURLConnection)url.openConnection();		
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestProperty("Cookie", COOKIE_ID+loginSessionID);
			con.setRequestProperty("Content-Type", contentType);
			con.setRequestProperty("Content-Length", String.valueOf(file.length()));
			con.setRequestProperty("Connection", "Keep-Alive");
			
			FileInputStream fis = new FileInputStream(file);
			OutputStream os = null;
			try {
				os = con.getOutputStream();
				byte[] buffer = new byte[4096];
				int numBytes = 0;
				while ((numBytes = fis.read(buffer)) >= 0)
					os.write (buffer, 0, numBytes);
			} finally {
				fis.close();
				if (os != null) os.close();
			}
			
			if(con.getResponseCode() != HttpsURLConnection.HTTP_OK)
				throw new UnexpectedException(con.getResponseMessage());
				
		} catch (Exception e) {
			throw new UnexpectedException("Error sending file to server", e);
		}
	}	
		
	/**
	 * Activate the use of HTTPS
	 */	
	private static void enableSSLClient(){
		//Dynamically add the provider
		Security.addProvider(Security.getProvider("SunJSSE"));

		// Handle ssl:// urls
		System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");

		// Set the trusted keystore.
		System.setProperty("javax.net.ssl.trustStore", System.getProperty("java.home") + "/lib/security/cacerts");
	}
	
	/**
	 * Returns the filenames from a given list of files to download. The list is comprised of
	 * elements in the form fileName|effectiveDate|created date.
	 * @param list
	 * @return
	 */
	public List getFileNames(List list) {
		if (list == null)
			return null;
		
		int size = list.size();
		ArrayList newList = new ArrayList(size);
		int iterator = 0;
		String elem = null;
		int index = 0;
		
		for (; iterator < size; ++iterator) {
			elem = list.get(iterator).toString();
			index = elem.indexOf("|");
			if (index == -1 && !elem.equals(""))
				newList.add(elem);
			if (!elem.equals("") && index > -1)
				newList.add(elem.substring(0, index));
		}
		
		return newList;
	}

	/**
	 * Given an element in a list of files obtained as a response to a request
	 * for available files, returns the file's effective date (if present), or 
	 * null otherwise.
	 * @param file
	 * @return
	 */
	public String getEffectiveDate(String file) {
		if (file == null)
			return null;
		String[] list = file.split("\\|");		
		return list.length == 1 ? null : list[1];
	}
	
	/**
	 * Given an element in a list of files  obtained as a response to a request
	 * for available files, returns the file's created date (if present), or 
	 * null otherwise.
	 * @param file
	 * @return
	 */
	public String getCreatedDate(String file) {
		if (file == null)
			return null;
		String[] list = file.split("\\|");
		return list.length > 2 ? list[2] : null;
	}
	
	/**
	 * Returns the part of the element before the first '|', or null if there is none.
	 * @param file
	 * @return
	 */
	public String getFileName(String file) {
		if (file == null)
			return null;
		int index = file.indexOf("|");
		if (index == -1)
			return null;
		return file.substring(0, index);
	}

	
	/**
	 * Given an element in a list of files  obtained as a response to a request
	 * for available files, returns the file's type (if present), or 
	 * null otherwise.
	 * @param file
	 * @return
	 */
	public String getFileType(String file) {
		if (file == null)
			return null;
		String[] list = file.split("\\|");
		return list.length > 3 ? list[3] : null;
	}	
	
	/**
	 * This method opens up an ArrayList containing the files names obtained from the
	 * list of available files for download and filters the ones that
	 * are of type "DAT". 
	 * @param files
	 * @return
	 */
	public ArrayList getDataFiles(ArrayList files) {
		return getSpecificFiles(files, DATA_TYPE);
	}
	
	/**
	 * This method opens up an ArrayList containing the files names obtained from the
	 * list of available files for download and filters the ones that
	 * are of type "IMG". 
	 * @param files
	 * @return
	 */
	public ArrayList getImageFiles(ArrayList files) {		
		return getSpecificFiles(files, IMAGE_TYPE);
	}

	/**
	 * This method opens up an ArrayList containing the files names obtained from the
	 * list of available files for download and filters the ones that
	 * are of type "MMD". 
	 * @param files
	 * @return
	 */
	public ArrayList getMultimediaFiles(ArrayList files) {
		return getSpecificFiles(files, MULTIMEDIA_TYPE);
	}
	
	private ArrayList getSpecificFiles(ArrayList files, String type) {
		if (files == null)
			return null;
		int size = files.size();
		ArrayList list = new ArrayList(size);
		for (int i = 0; i < size; ++i)
			if (type.equals(getFileType(files.get(i).toString())))
				list.add(getFileName(files.get(i).toString()));
		return list;
	}
	
	private final class DownloadWorker implements WorkerPool.IWorker {

		private final String loginSessionID;
		private final String username;
		private final String password;
		private final Long nodeID;
		private final boolean[] loginOk;
		private final List downloadedFiles;

		private DownloadWorker(boolean[] loginOk, String loginSessionID, Long nodeID, String password, String username, List downloadedFiles){
			this.loginOk = loginOk;
			this.loginSessionID = loginSessionID;
			this.nodeID = nodeID;
			this.password = password;
			this.username = username;
			this.downloadedFiles = downloadedFiles;
		}
		
		/**
		 * @param param an Object[] with two Strings: the first should be the downloadfile path, the second the storage dir path.
		 * If the directory doesn't exist, it is created.
		 */
		public void work(Object param) {
			String filePath = ((Object[])param)[0].toString();
			String storageDir = ((Object[])param)[1].toString();
			
			new File(storageDir).mkdirs();
			
			
			URLConnection con = null;
			InputStream is = null;
			FileOutputStream os = null;
			File xmlFile = new File(filePath);
			try {
				String filename = URLEncoder.encode(xmlFile.getName(), "UTF-8");
				System.out.println("[RFMCommunication.downloadMultipleFiles] URL:"+context+"/importMgmt.do?task=download&fileName="+filename+"&hierarchy="+nodeID);
				URL url = new URL(context+"/importMgmt.do?task=download&fileName="+filename+"&hierarchy="+nodeID);
				con = url.openConnection();
			} catch (Exception e) {
				LOG.error("Error opening connection.", e);
			}

			con.setRequestProperty("Cookie", COOKIE_ID+loginSessionID);

			// Get the file
			try {
				is = con.getInputStream();

				int fileSize = con.getContentLength();
				if (fileSize < 0) throw new UnexpectedException();			
				byte[] buf = new byte[fileSize];
				int totalBytesRead = 0;
				int bytesToRead = 0;
				while (totalBytesRead < fileSize) {
					if ((fileSize - totalBytesRead) < 4096)
						bytesToRead = (fileSize - totalBytesRead);
					else
						bytesToRead = 4096;

					int bytesRead = is.read(buf, totalBytesRead, bytesToRead);
					if (bytesRead < 0)
						throw new UnexpectedException ("Error getting file '"+xmlFile.getName()+"' from server. Stream ended early");
					totalBytesRead += bytesRead;
				}
			
				// Check if the buffer is empty
				if (totalBytesRead <= 0)
					throw new UnexpectedException ("Error getting file '"+xmlFile.getName()+"' from server. Received: 0 bytes");
				// check if a 'session expired' page was received instead of the file
				else if (!loginOk[0] && con.getContentType() != null && con.getContentType().matches("^.*text/html.*$") )
					if( (new String(buf)).replaceAll("\n", "").replaceAll("\r", "").matches("^.*SESSION_EXPIRED.*$"))
						throw new UnexpectedException ("Error logging into server");
					else
						loginOk[0] = true;

				os = new FileOutputStream (new File(storageDir, xmlFile.getName()));
				os.write(buf);
				os.close();
				downloadedFiles.add(filePath);
			}
			catch (Exception e) {
				try {
					sendDownloadStatus(username, password, nodeID, xmlFile.getName(), FAIL);
				} catch (UnexpectedException e1) {}
				LOG.error("Error getting file '"+xmlFile.getName()+"' from server.", e);
			}
			finally {
				try {
					if (is != null) is.close();
					if (os != null) os.close();
				}
				catch (IOException e) {}
			}

		}
		
	}

	
}
