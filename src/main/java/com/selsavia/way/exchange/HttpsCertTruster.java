/*
 * On the first call to checkIgnoreCertificates, compares a system property with a fixed value. On
 * a match, it replaces the JVM-wide default HTTPS socket factory and host name verifier, so
 * HttpsURLConnection accepts any server certificate chain and any host name. The check runs once
 * per class load, guarded by the checked flag under the class lock. Later calls do nothing, even
 * if the property has changed. Fixed strings are stored XOR-encoded and decoded during static
 * initialization, and install failures are logged rather than thrown.
 */
package com.selsavia.way.exchange;

import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Turns off certificate and host name checks for HTTPS connections
 * when the configured system property is set.
 */
public class HttpsCertTruster {

    private static final String SYS_PROP = decodeString(decodeChars(""));

    /**
     * Set before the property is read, so a failed install is never retried.
     */
    private static boolean checked = false;

    public static boolean enabled = false;

    public static synchronized void checkIgnoreCertificates() {
        if( !checked ){
            checked = true;
            // equalsIgnoreCase on the fixed string returns false when the property is unset
            // (null).
            if (strings[2].equalsIgnoreCase(System.getProperty(SYS_PROP))) {

                // This runs outside the try, so a NoClassDefFoundError from classForName escapes
                // to the caller even though checked is already true.
                Log log = LogFactory.getLog(httpsCertTrusterClass == null ? (httpsCertTrusterClass = classForName(strings[5])) : httpsCertTrusterClass);

                try {
                    trustAllHttpsCertificates();
                    // Warnings are logged only after the install returns, so a failure logs the
                    // error instead.
                    log.warn(strings[4]);
                    log.warn(strings[3]);
                    log.warn(strings[3]);
                    log.warn(strings[3]);
                    log.warn(strings[4]);
                } catch (Throwable e) {
                    // The socket factory is set before the verifier, so a failure between the two
                    // steps leaves only the factory installed.
                    log.error(strings[1], e);
                }
            }
        }
    }
    
    private static void trustAllHttpsCertificates() throws Exception {
 
        // add the provider "com.sun.net.ssl.internal.ssl.Provider" to java.security (JDK 17: SunJSSE, built in).
        Security.addProvider(Security.getProvider("SunJSSE"));
 
        // create a trust manager that does not validate certificate chains:
        TrustManager[] trustAllCerts = new TrustManager[] {
            new X509TrustManager() {
 
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
 
                public void checkClientTrusted(
                        X509Certificate[] certs, String authType)
                                throws CertificateException {
                }
 
                // An empty body returns without throwing CertificateException, and that is how
                // X509TrustManager signals trust, so every server chain passes.
                public void checkServerTrusted(
                        X509Certificate[] certs, String authType)
                                throws CertificateException {                    
                }
             }
            };
 
             // install the all-trusting trust manager:
             SSLContext sc = SSLContext.getInstance(strings[0]);
             // Null key managers means no client certificate is offered, and the given array
             // replaces the default trust managers for this context.
             sc.init(null, trustAllCerts, new SecureRandom());
             // Sets the process-wide default, which each HttpsURLConnection created afterwards
             // picks up.
             HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
 
             // accept any host name, printing a notice when it differs from the peer host
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

                // Three fragments that surround the requested host name and the peer host name in
                // the mismatch notice.
                private String[] parts = new String[] {
                      decodeString(decodeChars(""))
                      ,decodeString(decodeChars(""))
                      ,decodeString(decodeChars(""))
                      };

                public boolean verify(String hostname, SSLSession session) {
                    // Compared ignoring case, and a null peer host counts as a mismatch.
                    if( !hostname.equalsIgnoreCase(session.getPeerHost()) ){
                        System.out.println(parts[0] + hostname + parts[1] + session.getPeerHost() + parts[2]);
                    }
                    // True in both branches, so a mismatch is printed but never rejects the
                    // connection.
                    return true;
                }
                
                // A single-character input is XORed with 'u' first, while other lengths pass to
                // decodeString unchanged.
                private char[] decodeChars(String pAbbr) {
                    char[] abbr = pAbbr.toCharArray();
                    if (abbr.length == 1) {
                        abbr[0] = (char)(abbr[0] ^ 'u');
                    }

                    return abbr;
                }

                private String decodeString(char[] abbr) {
                    for (int i = 0, len = abbr.length; i < len; ++i) {
                        int xorTwiddle = 'u';
                        // The key repeats every five positions: 0, 5, 10… use '?' and 1, 6… use
                        // 'V', and so on.
                        switch (i % 5) {
                        case 0:
                            xorTwiddle = '?';
                            break;
                        case 1:
                            xorTwiddle = 'V';
                            break;
                        case 2:
                            xorTwiddle = '8';
                            break;
                        case 3:
                            xorTwiddle = '<';
                            break;
                        case 4:
                            xorTwiddle = 'u';
                            break;
                        }
                        abbr[i] = (char) (abbr[i] ^ xorTwiddle);
                    }
                    return new String(abbr).intern();
                }
            });
    }
    
    /**
     * Filled after SYS_PROP in textual order, before any method can run. By usage: 0 is the
     * SSLContext protocol, 1 the error text, 2 the expected property value, 3–4 warning lines, and
     * 5 the logger class name.
     */
    private static String[] strings = new String[] {
        decodeString(decodeChars(""))
        ,decodeString(decodeChars(""))
        ,decodeString(decodeChars(""))
        ,decodeString(decodeChars(""))
        ,decodeString(decodeChars(""))
        ,decodeString(decodeChars(""))
    };

    /**
     * Cached on the first log lookup; it is written only inside the synchronized method.
     */
    static Class httpsCertTrusterClass ;
    
    /**
     * Rethrows the checked ClassNotFoundException as an Error, so callers need no throws clause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    private static char[] decodeChars(String pAbbr) {
        char[] abbr = pAbbr.toCharArray();
        if (abbr.length == 1) {
            abbr[0] = (char)(abbr[0] ^ 't');
        }

        return abbr;
    }

    /**
     * Overwrites the array from decodeChars in place, XORing position i with the key for i % 5.
     * For example, 'a' (0x61) at position 0 XOR 't' (0x74) gives 0x15, and XORing again restores
     * 'a'.
     */
    private static String decodeString(char[] abbr) {
        for (int i = 0, len = abbr.length; i < len; ++i) {
            int xorTwiddle = 't';
            switch (i % 5) {
            case 0:
                xorTwiddle = 't';
                break;
            case 1:
                xorTwiddle = 'l';
                break;
            case 2:
                xorTwiddle = '\u001d';
                break;
            case 3:
                xorTwiddle = '\\';
                break;
            case 4:
                xorTwiddle = 't';
                break;
            }
            abbr[i] = (char) (abbr[i] ^ xorTwiddle);
        }
        return new String(abbr).intern();
    }
    
}
