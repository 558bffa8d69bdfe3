package com.selsavia.pos.core.eventlog.listeners;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.util.compression.Compression;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.pos.core.eventlog.Tlog;
import com.selsavia.way.core.WayController;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @noinspection UnqualifiedFieldAccess
 */
public final class WayTransactionListener implements ITelogListener {
	public static final String MASK_TIME_STAMP = decode(decode(""));

	// encoded string table
	private static String[] strings = 
		new String[] {
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode("")), 
			decode(decode(""))
		};

	private static final Log LOG = LogFactory.getLog(WayTransactionListener.class);

	// plugin parameters
	private static String configArchiveFolder;
	private static String configTransmissionFolder;
	private static int configDaysToKeepZip;
	private static int configTimeToGenerate;
	
	private static String dbStoreId;
	private static String dbCountryCode;

	private static FileTransferManager transferThread = null;
	private static final Object SEMAPHORE = new Object();
	
	// auxiliary
	private String currentLogPath = null;
	private String storedSequence = null;
	private boolean writePending = false;
	private int fileCounter = -1; 
	private IRegister register;

	public void onInitialize(IRegister register) {
		this.register = register;

		synchronized (SEMAPHORE) {
			// start thread in case it is not already running
			if (transferThread==null) {
				transferThread = new FileTransferManager(this);
				
				// get configuration parameters
				configArchiveFolder = 			WayController.getInstance().getConfiguration().getParameter(strings[3], strings[5], null);
				configTransmissionFolder = 	WayController.getInstance().getConfiguration().getParameter(strings[3], strings[8], null);
				configDaysToKeepZip =		            Integer.parseInt(WayController.getInstance().getConfiguration().getParameter(strings[3], strings[7], strings[6]));
				configTimeToGenerate =						Integer.parseInt(WayController.getInstance().getConfiguration().getParameter(strings[3], strings[9], strings[6]));
				
				dbStoreId = StoreDB.getInstance().getStoreProfile().getStoreDetails().getStoreId();
				dbCountryCode = StoreDB.getInstance().getStoreProfile().getStoreDetails().getCountry();
				
				FileHelper.makeDirs(configArchiveFolder);
				FileHelper.makeDirs(configTransmissionFolder);
				
				LOG.debug(strings[1]);
				LOG.debug(strings[0] + configArchiveFolder);
				LOG.debug(strings[2] + configTransmissionFolder);
				LOG.debug(strings[4] + configDaysToKeepZip);

				LOG.debug(strings[10] + configTimeToGenerate);
				
				if (isEnabled()) {
					transferThread.start();
				}
				else {
					LOG.error(strings[11]);
				}
			}
		}
	}

	// the listener is currently always disabled
	private boolean isEnabled() {
		return false;
	}

	private String getBusinessDay() {
		return register.getBusinessDay();
	}
	
	public synchronized void afterRebuild(final Tlog tlog) {
		// skip if disabled
		if (!isEnabled()) return;
		
		switch (tlog.getType()) {
		case 8:
		case 222:
		case 224:
			break;
		case 51:
			// check for stale archive file
			purgeExpiredZips();
			deleteStaleArchives();
			
			// reset flags
			currentLogPath = null;
			writePending = false;
			storedSequence = null;
			return;
		default:
			return;
		}

		// check for pending write
		String num = register.getLastTransaction().getOrderKey();
		final String sequence = Long.toString(tlog.getSequenceLine());

		if (!writePending && storedSequence==null) {
			// retrieve the latest sequence on the trans.log from the way log file
			// if the file does not exist we don't need to go into a catchup cycle
			storedSequence = readStoredSequence(sequence);
			writePending = storedSequence==null; 
		}
        
		if (writePending) {
			// get the consolidated view of the last transaction
			IView view = register.getLastTransaction().createConsolidatedView();
			
			// skip transactions flagged with sale status 0x40
			if ((view.getSaleStatus()&0x40)==0x40) return;
			
			// generate xml from transaction view (beware of view filters)
			String xml = view.toXML().toString();
			// write way log files
			writeTlogFiles(tlog.getType(), num, xml, sequence);			
			return;
		}

		if (sequence.equals(storedSequence)) {
			// from here on, we will write every transaction found
			writePending = true;
		}
    }
    
	private void writeTlogFiles(int type, final String num, final String xml, final String sequence) {
		// generate file name
		String archiveFileName = nextArchiveName();
		
		// check for duplicate filename
		while (FileHelper.exists(archiveFileName)) {
			// wait and try the next name
			ThreadHandler.sleep(WayTransactionListener.class, 250L);
			archiveFileName = nextArchiveName();
		}

		// write files
		try {
			FileHelper.write(xml, archiveFileName);
			FileHelper.write(sequence, currentLogPath());
		}
		catch (Throwable t) {
			LOG.error(strings[12] +archiveFileName+"", t);
		}
		
	} 
	
	private void deleteStaleArchives() {
		LOG.debug(strings[24] +register.getPosId()+strings[27]);
		File dir = new File(configArchiveFolder);
		String fileList[] = dir.list();
		
		// loops all archived files
		for (int i = 0; i < fileList.length; i++) {
			// check all files starting with the current POS number
			if (fileList[i].startsWith(register.getPosId())) {
				// check all archived files
				if (fileList[i].endsWith(strings[26])) {
					// check all archived files not from the current day
					if (!fileList[i].endsWith(register.getBusinessDay()+strings[26])) {
						// delete expired file
						if (FileHelper.deleteFile(configArchiveFolder+""+fileList[i])) {
							LOG.debug(strings[19] +fileList[i]+strings[25]);
						}
					}
				}
			}
		}
	}

	private void purgeExpiredZips() {
		LOG.debug(strings[20] +configDaysToKeepZip+strings[18]
			);
		File dir = new File(configArchiveFolder);
		String fileList[] = dir.list();
		Date now = new Date();
		
		// loops all archived files
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].endsWith(strings[17])) {
				try { 
					String[] parts = StringHelper.split(fileList[i], '_');
					
					if (parts.length==5) {
						Date date = DateWrapper.createDate(parts[3].substring(0, 8));
						int daysLapsed = (int)DateWrapper.getDaysInBetween(date, now);
						// check days lapsed
						if (daysLapsed> configDaysToKeepZip) {
							// delete expired zip
							if (FileHelper.deleteFile(configArchiveFolder+""+fileList[i])) {
								LOG.debug(strings[19] +fileList[i]+strings[16] +daysLapsed+strings[15]
									);
							}
						}
					}
				}
				catch (Throwable t) {
					LOG.warn(strings[21] +fileList[i]+strings[14] +t.getMessage()
						);
				}
			}
		}
	}
    
    public void beforeRebuild(Tlog tlog) {
    	// nothing to be done here
	}
    
    public void onFinalize() {
    	register = null;
    	
		// finalize sender if we are the 1st thread, otherwise it will wait until sender finishes its job
		if (transferThread!=null) {
			synchronized (transferThread) {
				transferThread.onFinalize();
				transferThread = null;
			}
		}
	}
    
    public void afterWrite(Tlog tlog) 
    {
		// nothing to be done here
	}
    
    private String nextArchiveName() {
    	fileCounter++;
    	if (fileCounter>9) fileCounter = 0;
    	return configArchiveFolder+""+dbCountryCode+""+dbStoreId+""+getBusinessDay()+""+timeStamp()+fileCounter+strings[23]+strings[22];
    }
    
    private String timeStamp() {
    	return DateWrapper.formatDate(MASK_TIME_STAMP, new Date());
    }
    
    private String currentLogPath() {
    	
    	currentLogPath = configArchiveFolder+""+register.getPosId()+""+getBusinessDay()+strings[26]; 
    	
    	return currentLogPath;
    }
    
    private String readStoredSequence(final String actualSequence) {
    	File file = new File(currentLogPath() );
    	if (file.exists()) {
    		try {
    			return FileHelper.read(file);
    		}
    		catch (Throwable t) {
    			LOG.error(strings[28], t);
    		}
    	}
    	
    	return null;
    }
    
    private static char[] decode( String string ) {
    	char[] chars = string.toCharArray();
    	if (chars.length== 1) chars[0] ^= 54;
    	return chars;
    }

    private static String decode( char[] chars ) {
    	int N=chars.length;
    	int mod = 0;
    	for (int i=0;i<N;++i) {
    		switch (i%5) {
    		case 0:{mod=8;break;}
    		case 1:{mod=12;break;}
    		case 2:{mod=21;break;}
    		case 3:{mod=68;break;}
    		default:{mod=54;}
    		}
    		chars[i] ^= mod;		
    	}
    	return new String( chars ).intern();
    }
    
    /**
     * Background thread that periodically zips the archived files and copies them to the transmission folder.
     */
    private static class FileTransferManager extends Thread {
    	
    	// encoded string table
    	private static String[] strings = 
    		new String[] {
    			decode(decode("")), 
    			decode(decode("")), 
    			decode(decode("")), 
    			decode(decode("")), 
    			decode(decode("")), 
    			decode(decode("")), 
    			decode(decode("")), 
    			decode(decode("")), 
    			decode(decode("")), 
    			decode(decode("")), 
    			decode(decode("")), 
    			decode(decode("")), 
    			decode(decode("")), 
    			decode(decode("")), 
    			decode(decode("")), 
    			decode(decode("")), 
    			decode(decode(""))
    		};
    	
    	private final WayTransactionListener owner;

    	private boolean running;
    	private long lastTransferTime;

		private FileTransferManager(final WayTransactionListener owner) {
			this.owner = owner;
			running = false;
			lastTransferTime = 0;
		}

		public void run() {
			LOG.info(strings[1]);

			running = true;
			lastTransferTime = new Date().getTime();
			
			synchronized (this) {
				while (running) {
					try {
						LOG.debug(strings[2] +configTimeToGenerate+strings[5] +configTransmissionFolder+strings[4]
							);

						// wait before checking again
						wait(50000);

						// transfer archived files
						if (running) {
							long now = new Date().getTime();
							
							// time to generate elapsed ?
							if (now-lastTransferTime >= configTimeToGenerate*60*1000) {
								lastTransferTime = now;
								
								transferArchives();
							}
						}
					}
					catch (Throwable t) {
						LOG.error(strings[0], t);

						//Thread anyway will continue running
					}
				}
			}

			LOG.info(strings[3]);
		}
		
		private void transferArchives() {
			// list all files from archive folder
			File dir = new File(configArchiveFolder);
			String fileList[] = dir.list();
			
			Set<String> days = new HashSet<String>();
			
			// loops all archived files
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].endsWith(strings[11])) {
					String[] parts = StringHelper.split(fileList[i], '_');
					if (parts.length==5)
						days.add(parts[2]);
				}
			}
			
			// loops day-by-day doing the transfers
			for (String day: days) {
				try {
					zipAndSend(fileList, day);
				}
				catch (Throwable t) {
					LOG.error(strings[16] +day+strings[15], t);
					//Thread anyway will continue running
				}
			}
		}
		
		private void zipAndSend(String[] fileList, String day) {
			
			Compression compress = new Compression();
			
			// loops all archived files
			for (int i = 0; i < fileList.length; i++) {
				String fullPath = configArchiveFolder+""+fileList[i];
				// check archived files from the day to be compressed
				if (fileList[i].endsWith(strings[11])) {
					// split the name
					String[] parts = StringHelper.split(fileList[i], '_');
					// verify if the part after the country matches the export day
					if (parts.length==5 && parts[2].equals(day))
						compress.addFile(fullPath);
					}
			}

			// only compress and send if it contains something
			if (compress.getListFiles().size()>0) {
				//Setting file path
				String newFileName = dbCountryCode+""+dbStoreId+""+day+""+owner.timeStamp()+""+""+strings[8];			
				String fullName = configArchiveFolder+""+newFileName;
				
				//Zipping to fullName
				compress.zip(fullName, true, true);
				compress.close();
				
				LOG.info(compress.getListFiles().size() +strings[6] +newFileName
					);
				
				try {
					// check if transmission folder has also been used for archives
					if (configTransmissionFolder.equals(configArchiveFolder)) { 
						LOG.debug(strings[12]);
						return;
					}
					
					// copy the zip file to the transmission folder
					FileHelper.copy(fullName, configTransmissionFolder+""+newFileName);
					
					// write empty flag file
					FileHelper.write("", configTransmissionFolder+""+newFileName.replaceAll(strings[10], strings[14]));
				}
				catch (Throwable t) {
					LOG.warn(strings[9] +newFileName+strings[13] +configTransmissionFolder+strings[7]
						, t);
				}
			}
			else {
				compress.close();
			}
		}

		public void onFinalize() {
			running = false;
			notify();
		}

		private static char[] decode( String string ) {
			char[] chars = string.toCharArray();
			if (chars.length== 1) chars[0] ^= 23;
			return chars;
		}

		private static String decode( char[] chars ) {
			int N=chars.length;
			int mod = 0;
			for (int i=0;i<N;++i) {
				switch (i%5) {
				case 0:{mod=116;break;}
				case 1:{mod=110;break;}
				case 2:{mod=39;break;}
				case 3:{mod=24;break;}
				default:{mod=23;}
				}
				chars[i] ^= mod;		
			}
			return new String( chars ).intern();
		}
    }
}
