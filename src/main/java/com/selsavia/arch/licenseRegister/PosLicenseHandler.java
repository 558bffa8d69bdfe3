/*
 * Loads the license registry once through initialize, rejects it when its signature or expiration
 * check fails, and records which feature ids and default service codes it grants; checkService
 * then looks ids up in those two lists. Every failure goes through displayPanicMessage, which
 * shows the message and then parks the calling thread, so code after a failed check runs only if
 * that thread is woken. The single shared instance is built in the static initializer and reached
 * through getInstance. Both lists are filled in initialize and read in checkService, so initialize
 * has to run before any lookup.
 */
package com.selsavia.arch.licenseRegister;

import com.selsavia.arch.datatypes.IServiceCode;
import com.selsavia.arch.loader.PanicHandler;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;

public final class PosLicenseHandler {

    /**
     * Text table filled once by the static initializer; indexes 7, 8, 0, 1 and 4 serve initialize,
     * 2, 3, 5 and 6 serve feature matching, and 9 and 10 wrap the checkService message.
     */
    private static String[] strings;

    private static final PosLicenseHandler INSTANCE;
    /**
     * Feature ids copied from the registry, plus strings[6] once for each feature whose id is
     * strings[3] or strings[5]; duplicates are kept.
     */
    private ArrayList featureIds = new ArrayList();
    /**
     * Service codes from IServiceCode.DEFAULT_SERVICES that checkService accepts even when the
     * registry does not list them.
     */
    private ArrayList defaultServices = new ArrayList();
    /**
     * Stays null until initialize loads a registry; isLabVersion and getCurrentRegistry report
     * that null as is.
     */
    private Registry currentRegistry = null;
    public static final String DEFAULT_EXPIRED_MESSAGE;

    public void initialize() {
        int guard = Registry.sequence;
        try {
            // Signature is checked first and expiration second; a failure panics but does not
            // return, so the remaining steps run only after the blocked thread resumes.
            currentRegistry = LicenseManager.loadRegistry(strings[7]);
            if (!LicenseManager.assertSignature(currentRegistry)) {
                displayPanicMessage(strings[8]);
            }
            if (!assertExpirationDate(currentRegistry)) {
                displayPanicMessage(DEFAULT_EXPIRED_MESSAGE);
            }
            boolean hasServices = false;
            for (int k = 0; k < IServiceCode.DEFAULT_SERVICES.length; k++) {
                defaultServices.add(IServiceCode.DEFAULT_SERVICES[k]);
                if (guard != 0) {
                    break;
                }
            }
            // Sets hasServices when any feature carries the id strings[2]; a registry with
            // features but none of that id still ends in a panic below.
            for (Iterator iterator = currentRegistry.getFeatures().getFeature().iterator(); iterator.hasNext();) {
                Feature feature = (Feature) iterator.next();
                if (strings[2].equals(feature.getId())) {
                    hasServices = true;
                }
                if (strings[3].equals(feature.getId()) || strings[5].equals(feature.getId())) {
                    featureIds.add(strings[6]);
                }
                featureIds.add(feature.getId());
                if (guard != 0) {
                    break;
                }
            }
            if (!hasServices) {
                displayPanicMessage(strings[0]);
            }
        } catch (FileNotFoundException ex) {
            displayPanicMessage(strings[4] + ex.getMessage());
        } catch (Exception ex) {
            displayPanicMessage(strings[1] + ex.getMessage());
        }
    }

    /**
     * Synchronized because wait needs this instance's monitor; the thread waits until other code
     * calls notify on the singleton, and an interrupt is swallowed so the method simply returns.
     */
    private synchronized void displayPanicMessage(String msg) {
        PanicHandler.displayPanicMessage(msg);
        try {
            wait();
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Accepts an id found in either featureIds or defaultServices, matched with equals; otherwise
     * it builds strings[9] + id + strings[10] and panics, which blocks the caller.
     */
    public void checkService(String id) {
        if (!featureIds.contains(id)) {
            if (!this.defaultServices.contains(id)) {
                StringBuffer mensagem = new StringBuffer();
                mensagem.append(strings[9]);
                mensagem.append(id);
                mensagem.append(strings[10]);
                displayPanicMessage(mensagem.toString());
            }
        }
    }

    /**
     * Checks against the current moment with no day offset.
     */
    public boolean assertExpirationDate(Registry registry) {
        return assertExpirationDate(registry, 0);
    }

    /**
     * Verifica se a licença ainda não expirou.
     *
     * @param daysOffset número de dias antes da data de expiração. O número
     * pode ser negativo, caso se queira a data de pânico após a data de
     * expiração.
     * @return <code>true</code> se a licença não tem data de expiração ou se
     * ainda é válida na data deslocada.
     */
    public boolean assertExpirationDate(Registry registry, int daysOffset) {
        boolean isValid = false;
        if (registry == null) {
            return isValid;
        }
        String expirationDateString = registry.getExpiration();
        if (expirationDateString.equals("") || expirationDateString.equals("")) {
            return true;
        }

        // The expiration is read after trimming as four characters of year, two of month from 1 to
        // 12 shifted to the 0-based month GregorianCalendar wants, and the rest as the day;
        // shorter or non-numeric text throws, which initialize reports through its general catch.
        int year = Integer.valueOf(expirationDateString.trim().substring(0,4)).intValue();
        int monthZeroBased = Integer.valueOf(expirationDateString.trim().substring(4,6)).intValue() - 1;
        int day = Integer.valueOf(expirationDateString.trim().substring(6)).intValue();

        // The calendar points at midnight, local time, at the start of that day, so the license
        // stops being valid as that day begins.
        GregorianCalendar expirationDate = new GregorianCalendar(year, monthZeroBased, day);

        // The long literals keep the product in long arithmetic; daysOffset 3 adds 3 × 86,400,000
        // = 259,200,000 ms, so the check fails three days early, while a negative offset moves the
        // cutoff later.
        isValid = (System.currentTimeMillis() + (daysOffset * 24L * 60L * 60L * 1000L) <= expirationDate.getTimeInMillis());
        return isValid;
    }

    /**
     * Informa se uma licença é de versão de laboratório ou não.
     *
     * @return <code>true</code> se a licença é de uma versão de laboratório.
     */
    public boolean isLabVersion() {
        if (currentRegistry == null) {
            // Se não existe uma licença, então não é uma versão de laboratório
            return false;
        }

        // A registry with any expiration text counts as a lab version.
        boolean isEmpty = currentRegistry.getExpiration().equals("") || currentRegistry.getExpiration().equals("");

        return !isEmpty;
    }

    public Registry getCurrentRegistry() {
        return currentRegistry;
    }

    /**
     * Returns the one instance made in the static initializer.
     */
    public static PosLicenseHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Turns the text into a char array for decodeString; only a one-character input is first XORed
     * with 61.
     */
    private static char[] encodeChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 61);
        }
        return chars;
    }

    // Decodifica a string com uma chave XOR de cinco posições.
    private static String decodeString(char chars[]) {
        // Each char is XORed with a key chosen by its index mod 5, so index 7 uses position 2 and
        // key 104; the array is changed in place and the interned result lets equal texts share
        // one String.
        int i = 0;
        for (int length = chars.length; length > i; i++) {
            char current = chars[i];
            char decodeKey;
            switch (i % 5) {
                case 0:
                    decodeKey = 10;
                    break;
                case 1:
                    decodeKey = 127;
                    break;
                case 2:
                    decodeKey = 104;
                    break;
                case 3:
                    decodeKey = 71;
                    break;
                default:
                    decodeKey = 61;
                    break;
            }
            chars[i] = (char) (current ^ decodeKey);
        }
        return (new String(chars)).intern();
    }

    static {
        // The table and DEFAULT_EXPIRED_MESSAGE are set before INSTANCE, and each static final
        // field here is assigned exactly once, in this block.
        strings = new String[11];
        DEFAULT_EXPIRED_MESSAGE = decodeString(encodeChars(""));
        strings[0] = decodeString(encodeChars(""));
        strings[1] = decodeString(encodeChars(""));
        strings[2] = decodeString(encodeChars(""));
        strings[3] = decodeString(encodeChars(""));
        strings[4] = decodeString(encodeChars(""));
        strings[5] = decodeString(encodeChars(""));
        strings[6] = decodeString(encodeChars(""));
        strings[7] = decodeString(encodeChars(""));
        strings[8] = decodeString(encodeChars(""));
        strings[9] = decodeString(encodeChars(""));
        strings[10] = decodeString(encodeChars(""));
        INSTANCE = new PosLicenseHandler();
    }
}
