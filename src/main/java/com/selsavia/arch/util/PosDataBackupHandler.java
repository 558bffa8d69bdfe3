package com.selsavia.arch.util;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.util.compression.Compression;
import com.selsavia.arch.util.compression.DuplicateEntryException;
import com.selsavia.arch.util.compression.ZipManipulator;
import com.selsavia.arch.util.types.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper for backup/restore operation of POS data
 */
public class PosDataBackupHandler {
    private static final PosDataBackupHandler INSTANCE = new PosDataBackupHandler();
    
    /** Logging */
    private static Log log = LogFactory.getLog(PosDataBackupHandler.class.getName());

    /**
     * Backup folder name
     */
    private static final String BACKUP_FOLDER = "backup/";

    /**
     * Zip file name for the backup
     */
    private static final String BACKUP_ZIP_NAME = "backup.zip";

    /**
     * List of files to backup
     */
    private static final String[] FILE_NAMES = new String[] {
                                               "store-db.xml",
                                               "pos-db.xml",
                                               "product-db.xml",
                                               "names-db.xml",
                                               "screen.xml",
                                               "workflow.xml"
                                               };
        
    /**
     * Execute backup of the POS data source files into the backup folder
     * @param backupName
     * @throws IOException if I/O error occurs
     */
    public void doBackup(String backupName) throws IOException {
        File sourcePath = assertSourcePath();
        File backupPath = assertBackupPath(backupName);
        File zipFile = new File(backupPath, BACKUP_ZIP_NAME);

        ZipManipulator zipManipulator = new ZipManipulator(zipFile, new NewPosLoggerAdaptor(PosDataBackupHandler.class));
        
        int i = 0;
        for (i=0; i<FILE_NAMES.length; i++) {
            try {
                File file = assertFile(sourcePath, FILE_NAMES[i]);
                zipManipulator.addEntry(file, "");  
            }
            catch (DuplicateEntryException e) {
            	// Ignore
            }
        }

        zipManipulator.commit();

        try {
            removeOldBackups();
        } catch (Exception e) {
            log.warn("Could not remove old backups", e);
        }
    }

    /**
     * Restores backup of the POS data source files from the backup folder
     * @param backupName
     * @throws IOException if IO error occurs
     */
    public void doRestore(String backupName) throws IOException {
        File backupPath = assertBackupPath(backupName);
        File zipFile = new File(backupPath, BACKUP_ZIP_NAME);
        File sourcePath = assertSourcePath();
        Compression compression = new Compression(zipFile);
        try {
            int i=0;
            for (i=0; i<FILE_NAMES.length; i++) {
                byte[] fBytes = compression.getFileBytes(FILE_NAMES[i]);
                FileHelper.writeBytes(fBytes, assertFile(sourcePath,
                        FILE_NAMES[i]));
            }
        } finally {
            compression.close();
        }
    }
    
    /**
     * Generates a zip of current data way from xml configs
     * @return 
     * @throws IOException
     */
    public byte[] generateCurrentPackForWay() throws IOException {
        File sourcePath = assertSourcePath();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();;
        ZipOutputStream zout = new ZipOutputStream(bos);
        zout.setMethod(ZipOutputStream.DEFLATED);
        zout.setLevel(Deflater.BEST_COMPRESSION);
        int i=0;
        for (i=0; i<FILE_NAMES.length; i++) {
            File oneFile = new File(sourcePath, FILE_NAMES[i]);
            if (oneFile.isFile()) {
                ZipEntry ze = new ZipEntry(FILE_NAMES[i]);
                zout.putNextEntry(ze);
                zout.write(FileHelper.readBytes(oneFile));
                zout.closeEntry();
            }
        }
        zout.flush();
        zout.close();
        return bos.toByteArray();
    }
    
    /**
     * Removes outdated backups, keeping the three newest
     * @throws IOException if I/O error occurs
     */
    private void removeOldBackups() throws IOException {
        File sourcePath = assertSourcePath();
        File backupPath = new File(sourcePath, BACKUP_FOLDER);
        File[] backupFiles = backupPath.listFiles();
        LinkedList backupList = new LinkedList();
        
        for (int i=0; i<backupFiles.length; i++) {
            if (backupFiles[i].isDirectory()) {
                try {
                    FileUpdateHelper.TIMESTAMP_DATE_FORMATTER.parse(backupFiles[i].getName());
                    backupList.add(backupFiles[i]);
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
        
        Collections.sort(backupList,
            new Comparator() {
                public int compare(Object o1, Object o2) {
                    try {
                        File f1 = (File) o1;
                        File f2 = (File) o2;
                        Date f1Date = FileUpdateHelper.TIMESTAMP_DATE_FORMATTER.parse(f1.getName());
                        Date f2Date = FileUpdateHelper.TIMESTAMP_DATE_FORMATTER.parse(f2.getName());
                        return f1Date.after(f2Date) ? -1 : 1;
                    } catch (Exception e) {
                        return 0;
                    }
                }
            });
        
        if (backupList.size() > 3) {
            Iterator iter = backupList.iterator();
            // Leave first 3 files alone
            iter.next();
            iter.next();
            iter.next();
            while (iter.hasNext()) {
                File fileToDelete = (File) iter.next();
                log.info("Deleting old backup: "+fileToDelete.getName());
                FileHelper.deletePath(fileToDelete.getAbsolutePath());
            }
        }
    }

    /**
     * Get single instance of the object
     * @return instance of the object
     */
    public static PosDataBackupHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Assert file
     * @param aP folder
     * @param aFile file name
     * @return file
     */
    private File assertFile(File aP, String aFile) {
        return new File(aP.getAbsolutePath(), aFile);
    }

    /**
     * Check source path
     * @return source folder
     * @throws IOException if the source folder is invalid
     */
    private File assertSourcePath() throws IOException {
        File res =
            new File(StoreDB.getInstance().getResourcesLocation());

        if (!res.isDirectory()) {
            log.error("The source folder is invalid !");
            throw new IOException(
                "Impossible to Create backup folder: " + res.getCanonicalPath());
        }
        return res;
    }

    /**
     * Check backup path, creates if necessary
     * @param backupName
     * @return backup path
     * @throws IOException if it is impossible to create path
     */
    private File assertBackupPath(String backupName) throws IOException {
        File res =
            new File(StoreDB.getInstance().getResourcesLocation(), BACKUP_FOLDER);

        res = new File(res, backupName);
        if (!res.exists()) {
            if (!res.mkdirs()) {
                log.error("Impossible to Create backup folder: " +
                    res.getCanonicalPath());
                throw new IOException("Impossible to Create backup folder" +
                    res.getCanonicalPath());
            } else {
                log.info("Backup folder has been created");
            }
        }
        return res;
    }
}
