package com.selsavia.utils.security;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import junit.framework.TestCase;

/** The month list of one-day passwords: one line a day of the month asked for, an 8-digit password each. */
public class OneDayPasswordGenTest extends TestCase {

    public void testWritesAMonthOfPasswords() throws Exception {
        File file = new File("OneDayPassword_2024_" + new java.text.SimpleDateFormat("MMM")
                .format(new java.util.GregorianCalendar(2024, 1, 1).getTime()) + ".txt");
        PrintStream console = System.out;
        try {
            OneDayPasswordGen.main(new String[] { "2024", "2" });
        } finally {
            System.out.close();
            System.setOut(console);
        }
        List lines = Files.readAllLines(file.toPath());
        file.delete();
        assertEquals(1 + 29, lines.size()); // a leap year's February
        assertTrue(((String) lines.get(1)).matches("2024/02/01\t\t\\d{8}"));
        assertTrue(((String) lines.get(29)).startsWith("2024/02/29\t\t"));
        assertFalse(((String) lines.get(1)).substring(12).equals(((String) lines.get(2)).substring(12)));
    }
}
