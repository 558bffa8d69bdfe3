package com.selsavia.pos.core.eventlog.listeners;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.pos.core.command.SendFileCommand;
import com.selsavia.pos.core.eventlog.Tlog;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import java.io.File;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes a file for every transaction <p> It is also in
 * charge of sending the file to the webservice and confirm acknowledge.<br>
 * Also does cleaning do files of transactions of the prevous business
 * days.<br>
 */
public final class PosTransactionListener implements IPosTelogListener {
    /** for logging. */
    private static final Log LOG = LogFactory.getLog(PosTransactionListener.class);
    /** date mask for the file time stamp. */
    public static final String MASK_TIME_STAMP = decrypt(decrypt(""));
    /** path of the file holding the last written sequence. */
    private String lastFilePath = null;
    /** last sequence already written. */
    private String lastSequence = null;
    /** weather the current file needs to be written. */
    private boolean needsWrite = false;
    /** index to create the filename. */
    private int fileIndex = -1;
    /** register attached to this listener. */
    private IRegister register;
    /** target directory to put the file. */
    private String directory;
    /** file tag. */
    private String fileTag;
    /** prefix. */
    private String posPrefix;
    /** Sender to wake up after a write. */
    private SenderThead sender = new SenderThead(this);

    /**
     * Class for the background thread that sends the files stored.
     */
    private static class SenderThead extends Thread {
        /** if set to true, the thread is alive. */
        private boolean running;
        /** file set to put the files. */
        private File folder;
        /** reference to outter class. */
        private final PosTransactionListener outter;  
        private static String[] strings = 
        {
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt("")),
            decrypt(decrypt(""))
        };

        /**
         * Constructor.
         * 
         * @param outter the listener owning this thread
         */
        private SenderThead(PosTransactionListener outter) {
            this.outter = outter;
            this.running = false;
            this.folder = null;
        }

        /** @see java.lang.Thread#run() */
        @Override
        public void run() {
            folder = new File(outter.directory);
            LOG.debug(strings[5]);
            running = true;
            while (running) {
                try {
                    if (BusinessObjectHelper.isWSOnLine()) {
                        sendPendingFiles();
                    }

                    synchronized (this) {
                        wait(60000);
                    }

                } catch (Throwable e) {
                    LOG.error(strings[6], e);

                    if (TlogListenersManager.stopRequested != 0) {
                      break;
                    }
                }
            }

            LOG.debug(strings[7]);
        }

        /**
         * Checks pending files and send them.
         * 
         * @throws RecoverableException
         *             anything recoverable
         */
        private void sendPendingFiles() throws RecoverableException {
            File[] files = folder.listFiles();

            for (int i = 0; files != null && running && i < files.length; i++) {
                String filename = files[i].getName();

                if (filename.toLowerCase().endsWith(strings[3])) {
                    // get filename
                    String localFilename = files[i].getAbsoluteFile().toString();
                    String remoteFilename = outter.directory + "" + outter.register.getPosIdNumber()
                            + "" + filename + strings[0];
                    LOG.debug(strings[1] + localFilename + strings[2] + remoteFilename
                            + strings[4]);

                    // create and send command
                    SendFileCommand cmd = new SendFileCommand(localFilename, remoteFilename, false);

                    if (cmd.process()) {
                        FileHelper.delete(files[i]);
                    }
                }
                
                if (TlogListenersManager.stopRequested != 0) {
                  break;
                }
            }
        }

        /**
         * Wake up thread.
         */
        public void wakeup() {
            synchronized (this) {
                this.notify();
            }
        }

             public void onFinalize() {
            LOG.debug(strings[8]);
            running = false;
            this.notify();
        }
        private static char[] decrypt(String string) {
          char[] cs = string.toCharArray();
          if (cs.length == 1) cs[0] ^= 0x21;
          return cs;
        }
        
        private static String decrypt(char[] cs) {
          for (int i = 0, len = cs.length; len > i; i++){
              switch(i % 5) {
                case 0 : cs[i] ^= 0x53; break;
                case 1 : cs[i] ^= 0x72; break;
                case 2 : cs[i] ^= 0x6F; break;
                case 3 : cs[i] ^= 0x4F; break;
                default : cs[i] ^= 0x21; break;
              }
          }
          return new String(cs).intern();
        }
      }

    /**
     * @see com.selsavia.pos.core.eventlog.listeners.ITelogListener
     *      #onInitialize
     *      (com.selsavia.arch.datatypes.IRegister)
     */
    public  void onInitialize(IRegister register) {
        try {
            LOG.error(strings[1]);
        } catch (Throwable e) {
            LOG.error(strings[0], e);
        }
    }
    
    /**
     * @return true if the target directory is set
     */
    private boolean isDirectorySet() {
        return directory != null;
    }
    
    /**
     * @return the business day of the register
     */
    private String businessDay() {
        return register.getBusinessDay();
    }

    /**
     * @see com.selsavia.pos.core.eventlog.listeners.ITelogListener
     *      #afterWrite
     *      (com.selsavia.pos.core.eventlog.Tlog)
     */
    public void afterWrite(Tlog logged) {

    }

    /**
     * @see com.selsavia.pos.core.eventlog.listeners.ITelogListener
     *      #afterRebuild
     *      (com.selsavia.pos.core.eventlog.Tlog)
     */
    public synchronized void afterRebuild(Tlog logged) {
        final int stop = TlogListenersManager.stopRequested;
        // check
        if (!isDirectorySet() || this.register == null) {
            return;
        }
        // if current writing is needed, check for special events
        switch (logged.getType()) {
        // delete old files of different start day
        case 51: {
            deleteOldFiles();
            // initialize method needsWrite to NOT write and search again the
            // next ticket
            this.lastFilePath = null;
            this.needsWrite = false;
            this.lastSequence = null;
            if (stop == 0) {
                return;
            }
            // with the stop flag set, go on with the processing below
        }
        case 8:
        case 222:
        case 224: {
            String key = this.register.getLastTransaction().getOrderKey();
            // get tlog attributes
            String sequence = Long.toString(logged.getSequenceLine());

            // check if this is the first step
            if (!this.needsWrite && this.lastSequence == null) {
                this.lastSequence = readLastSequence(sequence);
                this.needsWrite = this.lastSequence == null;
            }

            // if need to write do it
            if (this.needsWrite) {
                // build a single view with all events
                IView view = this.register.getLastTransaction().createConsolidatedView();

                if ((view.getSaleStatus() & 0x40) == 0x40) {
                    // sales with this status are not written
                    return;
                }

                // write the file with all events
                String viewXML = view.toXML().toString();
                // Write file and wake up the sender to send file
                writeTlog(logged.getType(), key, viewXML, sequence);
                wakeSender();
                if (stop == 0) {
                  return;
                }
            }

            // check what sequence is last to put a flag to write next
            if (sequence.equals(this.lastSequence)) {
                needsWrite = true;
            }

            break;
        }
        default:
            return;
        }
    }
    
    /**
     * Wake up the background thread.
     */
    private void wakeSender() {
        try {
            this.sender.wakeup();
        } catch (Throwable e) {
            LOG.error(strings[7], e);
        }
    }

    /**
     * Writes the file and the last sequence log.
     * 
     * @param eventType the type of the event (pos specific)
     * @param orderKey the transaction 
     * @param fileContents the what to put in the file
     * @param lastSequence upto what log was already written
     */
    private void writeTlog(final int eventType, final String orderKey, final String fileContents,
            final String lastSequence) {
        final String filePath = nextFileName();

        try {
            FileHelper.write(fileContents, filePath);
            FileHelper.write(lastSequence, buildLastFilePath());
        } catch (Throwable e) {
            LOG.error(strings[11] + filePath + "", e);
        }
    }
    
    /**
     * Deletes all files from previous business day that start with this pos.
     */
    private void deleteOldFiles() {
        LOG.debug(strings[6] + register.getPosId() + strings[3]);
        String[] logs = new File(directory).list();
        // delete files of previous day
        for (int i = 0; logs != null && i < logs.length; i++) {
            // current pos and DIFFERENT business day (previous business day)
            if (logs[i].startsWith(register.getPosId()) && logs[i].endsWith(strings[5])
                    && !logs[i].endsWith(register.getBusinessDay() + strings[5])) {
                if (FileHelper.deleteFile(directory + "" + logs[i])) {
                    LOG.debug(strings[4] + logs[i] + strings[2]);
                }
            }
            
            if (TlogListenersManager.stopRequested != 0) {
              break;
            }
        }
    }

    /**
     * Return exactly how to name the file.
     * 
     * @return full file name
     */
    private String nextFileName() {
        fileIndex++;

        if (fileIndex > 9) {
            fileIndex = 0;
        }
        
        return (directory + "" +  posPrefix  + "" + fileTag + "" +
                businessDay() + "" + timestamp() + fileIndex + strings[10] + strings[9]);
    }
    
    /**
     * @return the current time formatted with the time stamp mask
     */
    private String timestamp() {
        return DateWrapper.formatDate(MASK_TIME_STAMP, new Date());
    }

    /**
     * @return path of the file holding the last written sequence
     */
    private String buildLastFilePath() {
        this.lastFilePath = directory + "" + register.getPosId() + "" + businessDay() + strings[5];

        return this.lastFilePath;
    }

    /**
     * Reads the last sequence already written.
     * 
     * @param sequence
     *            input param
     * @return sequence of the transaction
     */
    private String readLastSequence(final String sequence) {
        File file = new File(buildLastFilePath());
        if (file.exists()) {
            try {
                return FileHelper.read(file);
            } catch (Throwable e) {
                    LOG.error(strings[8], e);
                    return null;
             }
        }

        return null;
    }

    /**
     * @see com.selsavia.pos.core.eventlog.listeners
     *      .ITelogListener#onFinalize()
     */
    public void onFinalize() {
        this.register = null;
        
        synchronized (this.sender) {
            this.sender.onFinalize();
        }
    }

    /**
     * @see com.selsavia.pos.core.eventlog.listeners.
     *      ITelogListener#beforeRebuild
     *      (com.selsavia.pos.core.eventlog.Tlog)
     */
    public void beforeRebuild(Tlog logged) {
    }

    /**
     * @see com.selsavia.pos.core.eventlog.listeners.
     *      IPosTelogListener#afterWaySynchonization(long)
     */
    public void afterWaySynchonization(long seqLine) {
        // Not necessary 
    }

    /**
     * @see com.selsavia.pos.core.eventlog.listeners.
     *      IPosTelogListener#wayOutOfSync(long)
     */
    public void wayOutOfSync(long seqLine) {
        // Not necessary 
    }
    
    private static char[] decrypt(String string) {
      char[] cs = string.toCharArray();
      if (cs.length == 1) cs[0] ^= 0x1e;
      return cs;
    }
    
    private static String decrypt(char[] cs) {
      for (int i = 0, len = cs.length; len > i; i++){
          switch(i % 5) {
            case 0 : cs[i] ^= 0x51; break;
            case 1 : cs[i] ^= 0x6a; break;
            case 2 : cs[i] ^= 0x5c; break;
            case 3 : cs[i] ^= 0x21; break;
            default : cs[i] ^= 0x1e; break;
          }
      }
      return new String(cs).intern();
    }
    
    private static String[] strings = 
    {
        decrypt(decrypt("")),
        decrypt(decrypt("")),
        decrypt(decrypt("")),
        decrypt(decrypt("")),
        decrypt(decrypt("")),
        decrypt(decrypt("")),
        decrypt(decrypt("")),
        decrypt(decrypt("")),
        decrypt(decrypt("")),
        decrypt(decrypt("")),
        decrypt(decrypt("")),
        decrypt(decrypt(""))
    };
}
