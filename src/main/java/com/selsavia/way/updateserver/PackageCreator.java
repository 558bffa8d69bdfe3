package com.selsavia.way.updateserver;

import com.selsavia.arch.util.NewPosLoggerAdaptor;
import com.selsavia.arch.util.applyUpdate.ApplyUpdateHelper;
import com.selsavia.arch.util.compression.AbstractCompressionManipulator;
import com.selsavia.arch.util.compression.DuplicateEntryException;
import com.selsavia.arch.util.compression.ZipManipulator;
import com.selsavia.way.exchange.adaptors.RfmInboundAdaptor;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class provides an isolated interface for the creation of update packages for the pos and the update server.
 */
public class PackageCreator {
    /**
     * Standard path for the files used by the update server.
     */
    public static final String UPDATE_SERVER_PATH = decode(toChars(""));

    /**
     * Standard path for all the data shared by all pos stations.
     */
    public static final String COMMON_DATA_PATH = decode(toChars(""));

    /**
     * Standard path for all binaries used by pos and update scripts.
     */
    public static final String BINARY_PATH = decode(toChars(""));

    /**
     * Standard path for all hot fixes applied by the pos.
     */
    public static final String HOT_FIXES_PATH = decode(toChars(""));

    public static File createFullPackageFor(int applyTo, RfmInboundAdaptor rfmInput) throws IOException {
        for (File fix : rfmInput.getFilesToSend()) {
            int currentHotFix = ApplyUpdateHelper.getUpdateServiceNumber(fix.getName());
            if (applyTo == currentHotFix) {
                return createFullPackageFromFile(fix.getAbsolutePath(), rfmInput);
            }
        }

        // No update file matches the requested number.
        return null;
    }

    private static File createFullPackageFromFile(String udateFilePath, RfmInboundAdaptor rfmInput) throws IOException {
        // Get the location of update structure for the files.
        File structureFile = new File(rfmInput.getInboundPath(), BINARY_PATH);

        // Get the location of update structure for common data.
        File commonData = new File(rfmInput.getInboundPath(), COMMON_DATA_PATH);

        // Create temporary file
        File tmpFile = File.createTempFile(decode(toChars("")), decode(toChars("")));
        tmpFile.delete();

        // Prepare for usage.
        ZipManipulator tmpZip = new ZipManipulator(tmpFile, new NewPosLoggerAdaptor(PackageCreator.class));
        ZipFile binaryFile = null;
        ZipFile fixFile = null;
        ZipFile commonFile = null;

        try {
            // Create new zip and open files
            binaryFile = new ZipFile(structureFile);
            fixFile = new ZipFile(udateFilePath);
            commonFile = new ZipFile(commonData);

            addAll(tmpZip, binaryFile, null);
            addAll(tmpZip, fixFile, decode(toChars("")));
            addAll(tmpZip, commonFile, null);

            // Forcing the commit of the ZIP. Now the user should delete it after usage of it.
            tmpZip.commit();
        }
        finally {
            if (binaryFile != null) {
                binaryFile.close();
            }

            if (fixFile != null) {
                fixFile.close();
            }

            if (commonFile != null) {
                commonFile.close();
            }

            if (tmpZip != null) {
                tmpZip.close();
            }
        }

        return tmpFile;
    }

    private static void addAll(ZipManipulator tmpZip, ZipFile zipFile, String toPath) throws IOException {
        Enumeration<? extends ZipEntry> fileIt = zipFile.entries();

        while (fileIt.hasMoreElements()) {
            ZipEntry entry = fileIt.nextElement();
            String entryPath = entry.getName().replace('\\', '/');
            String entryName = AbstractCompressionManipulator.getEntryName(entryPath);
            String basePath = toPath != null ? toPath : AbstractCompressionManipulator.getEntryBasePath(entryPath);

            try {
                tmpZip.addEntry(zipFile.getInputStream(entry), entryName, basePath);
            }
            catch (DuplicateEntryException deo) {
                // Ignore duplicates.
            }
        }
    }

    private static char[] toChars(String st) {
        char[] dta = st.toCharArray();

        if(dta.length == 1)
            dta[0] ^= 0x4e;
        return dta;
    }

    private static String decode(char[] dta) {
        // Each character is XOR-masked with a key that repeats every five positions.
        for(int i = 0, k = dta.length; i < k; ++i) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 78;
                    break;
            }

            dta[i] ^= key;
        }

        return new String(dta).intern();
    }
}
