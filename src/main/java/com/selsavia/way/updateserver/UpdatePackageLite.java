package com.selsavia.way.updateserver;

import com.selsavia.arch.util.NewPosLoggerAdaptor;
import com.selsavia.arch.util.compression.ZipManipulator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;

/**
 * Represents an update package. Create instances may fail to validate if the package is not a valid update package.
 */
public class UpdatePackageLite {
    private File file = null;
    private boolean temporary = false;

    /**
     * Manipulator associated to this update package.
     */
    private ZipManipulator manipulator = null;

    /**
     * Descritor information on this update package.
     */
    private HotFixDescritorLite descritor = null;

    /**
     * Used to allow the file manipulation directly into the InputStream.
     * 
     * @param inputStream data to be used in this addendum.
     * @throws ZipException if this is not a valid package.
     * @throws IOException if unable to read the file.
     */
    public UpdatePackageLite(InputStream inputStream) throws ZipException, IOException {
        file = copyToTempFile(inputStream);
        temporary = true;
        
        file.deleteOnExit();

        // This constructor throws exception if not a valid zip file.
        // Store object and get descritor.
        ZipManipulator manipulator = new ZipManipulator(file, new NewPosLoggerAdaptor(UpdatePackageLite.class));
        open(manipulator);
    }

    /**
     * @param file file to be used in this addendum.
     * @throws ZipException if this is not a valid package.
     * @throws IOException if unable to read the file.
     */
    public UpdatePackageLite(File file) throws ZipException, IOException {
        this.file = file;

        // This constructor throws exception if not a valid zip file.
        // Store object and get descritor.
        ZipManipulator manipulator = new ZipManipulator(this.file, new NewPosLoggerAdaptor(UpdatePackageLite.class));
        open(manipulator);
    }

    private void open(ZipManipulator manipulator) throws IOException {
        this.manipulator = manipulator;

        InputStream stream = manipulator.getInputStream(decode(toChars("")), "");
        descritor = new HotFixDescritorLite(stream);
    }

    private File copyToTempFile(InputStream inputStream) throws IOException {
        FileOutputStream outputStream = null;

        try {
            final File file = File.createTempFile(decode(toChars("")), decode(toChars("")));
            outputStream = new FileOutputStream(file);

            byte[] buffer = new byte[8192];

            while (true) {
                int amount = inputStream.read(buffer);
                if (amount<=0)
                    break;

                outputStream.write(buffer, 0, amount);
            }

            return file;
        }
        finally {
            inputStream.close();

            if (outputStream != null)
                outputStream.close();
        }
    }

    /**
     * @return the descritor object for this file.
     */
    public HotFixDescritorLite getDescritor() {
        return descritor;
    }

    /**
     * @return the Zip manipulator used for file access within the package.
     */
    public ZipManipulator getManipulator() {
        return manipulator;
    }

    public String getFileLocation() {
        return file.getAbsolutePath();
    }

    /**
     * Closes this package and deletes any resources controlled by it.
     */
    public void close() {
        if (manipulator != null) {
            manipulator.close();
        }

        if (temporary && file != null)
            file.delete();
    }

    protected void finalize() throws Throwable {
        close();
    }

    private static char[] toChars(String st) {
        char[] dta = st.toCharArray();

        if(dta.length == 1)
            dta[0] ^= 0x37;

        return dta;
    }

    private static String decode(char[] dta) {
        // Each character is XOR-masked with a key that repeats every five positions.
        for(int i = 0, k = dta.length; i < k; ++i) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 55;
                    break;
            }

            dta[i] ^= key;
        }

        return new String(dta).intern();
    }
}
