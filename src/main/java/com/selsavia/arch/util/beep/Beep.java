package com.selsavia.arch.util.beep;

import java.awt.Toolkit;

/**
 * This is a utility class that plays the default beep sound when executed.
 */
public class Beep {

    public static void main(String[] args) {
    	// Only the one beep is played; the arguments are ignored and the program then ends.
    	Toolkit.getDefaultToolkit().beep();
    }

}
