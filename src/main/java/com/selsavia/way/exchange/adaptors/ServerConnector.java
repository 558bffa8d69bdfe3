package com.selsavia.way.exchange.adaptors;

import com.selsavia.arch.centralServerConnector.IRFMCommunication;
import com.selsavia.arch.exception.BusinessException;
import com.selsavia.arch.exception.UnexpectedException;
import com.selsavia.arch.exception.recoverable.FileServerConnectionException;
import com.selsavia.arch.util.FileUpdateHelper;
import com.selsavia.arch.util.factory.ObjectFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ServerConnector {

	private IRFMCommunication communication;
	private String context;
	
	/**
	 * Creates a connector to a file server and sets its context.
	 * 
	 * @param serverConnector class name of the IRFMCommunication implementation.
	 * @param context Initialization context used to connect/authenticate with 
	 * file server. 
	 * @throws FileServerConnectionException if the context cannot be set.
	 */
        @SuppressWarnings("static-access")
	public ServerConnector(String serverConnector, String context) throws FileServerConnectionException {

		this.context = context;
		this.communication = (IRFMCommunication)ObjectFactory.createInstance(serverConnector);
		try {
			this.communication.setContext(context);
		} catch (UnexpectedException e) {
			throw new FileServerConnectionException(strings[0],e);
		}			
	}	
        
        @SuppressWarnings("static-access")
	public ServerConnector(String serverConnector) {
		this.communication = (IRFMCommunication)ObjectFactory.createInstance(serverConnector);			
	}	
	
	/**
	 * Lists the files to download for a specific store ID.
	 * 
	 * @return list of found files, empty when no context was set.
	 * @throws Exception 
	 */
	public List getListToDownload(String logicalStoreId, String version, String lastUpdate) throws Exception {
	
		List result = new ArrayList(0);
		try {
				if (this.context != null)
				result = communication.retrieveFilesToDownload(logicalStoreId, version, lastUpdate);
		
		} catch (BusinessException e) {
			throw new Exception(strings[1],e);
		} catch (UnexpectedException e) {
			throw new FileServerConnectionException(strings[0],e);
		}
		
		return result;		
	}

	
	/**
	 * Download files from file server.
	 * 
	 * @param filesDir directory to download the files.
	 * @param files list of files to be downloaded from file server.
	 * @return list of files downloaded
	 * @throws FileServerConnectionException 
	 */
	public List downloadFiles(String logicalStoreId, String version, String storeID, 
			File filesDir, List files) throws FileServerConnectionException {

		List  result = null;
		Iterator it = files.iterator();
		List remoteFiles = new LinkedList();
		List localFiles = new LinkedList();
		
		while (it.hasNext()) {
			String item = it.next().toString();
			String act = FileUpdateHelper.getDownloadType(item);
			File filesPath = new File(filesDir, act);
			String filePath = filesPath.getAbsolutePath();
			if (filePath == null) {
				continue;
			}
			remoteFiles.add(item);
			localFiles.add(filePath);
		}

		String[] rf = new String[remoteFiles.size()];
		String[] lf = new String[localFiles.size()];
		remoteFiles.toArray(rf);
		localFiles.toArray(lf);
		remoteFiles.clear();
		localFiles.clear();
		
		try {
			
			result = communication.downloadMultipleFiles(rf, lf, logicalStoreId, version, new Long(storeID));
		
		} catch(NumberFormatException e) {
			throw new FileServerConnectionException(strings[0],e);
		} catch (UnexpectedException e) {
			throw new FileServerConnectionException(strings[0],e);
		}
		
		return result;
	}

	public List getFileNames(List updateFiles) {
		List list = communication.getFileNames(updateFiles);
		if ( list != null )
			return list;
		else
			return new ArrayList(0);
	}

        private static String[] strings;

        static {
            String[] decoded = new String[2];
            decoded[0] = decodeString(decodeChars(""));
            decoded[1] = decodeString(decodeChars("")
            );
            strings = decoded;
        }

        private static final char[] decodeChars(String encoded) {
           final char key = 'P';
           char m[] = encoded.toCharArray();

           if(m.length == 1) {
               m[0] = (char) (m[0] ^ key);
           }

           return m;
        }

        private static final String decodeString(char[] encoded) {
           final char[] m = encoded;;

           for(int i = 0,
                   s = m.length;
               i < s; i++) {
               m[i] = (char) (m[i] ^ (i % 5 == 0 ? 117 :
                                i % 5 == 1 ? 83 :
                                i % 5 == 2 ? 20 :
                                i % 5 == 3 ? 22 : 80));
           }

           return new String(m).intern();
        }
    }
