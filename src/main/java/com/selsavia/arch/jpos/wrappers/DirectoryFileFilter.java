/*
 * A file-chooser filter that passes only directories and shows a description string built once
 * when the class loads.
 */
package com.selsavia.arch.jpos.wrappers;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/*package*/ class DirectoryFileFilter
        extends FileFilter {
    /*package*/ DirectoryFileFilter(RfmPackageChooser.UIPackageChooser arg1) {
        super();
        owner = arg1;
    }

    /**
     * Plain files are rejected, so the chooser can offer only folders.
     */
    public boolean accept(File arg1) {
        return arg1.isDirectory();
    }

    public String getDescription() {
        return description;
    }

    /**
     * Each char is XORed in place with the five-char key, using key position i modulo 5, and the
     * result is interned.
     */
    private static String decode(char ac[]) {
        int k = ac.length;
        for (int i = 0; k > i; i++)
            ac[i] = (char) (ac[i] ^ "P`7\bp"
                    .charAt(i % 5));


        return (new String(ac)).intern();
    }


    private static char[] xorChars(String s) {
        char ac[] = s.toCharArray();
        // Only a one-char input gets this extra XOR; longer input passes through unchanged.
        if (ac.length == 1)
            ac[0] = (char) (ac[0] ^ 112);

        return ac;
    }


    private static String description;

    static {
        description = decode(xorChars(""));
    }


    private final RfmPackageChooser.UIPackageChooser owner;
}
