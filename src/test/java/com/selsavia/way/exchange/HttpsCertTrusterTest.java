package com.selsavia.way.exchange;

import static org.junit.Assert.*;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;

/**
 * The certificate check switch reads a system property whose name is a hidden literal:
 * System.getProperty("") refuses the empty name, so the switch stops there and the
 * certificate and host name checks stay in force.
 */
public class HttpsCertTrusterTest {

    @Test
    public void hiddenPropertyNameStopsTheSwitchAndChecksStayOn() {
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        try {
            HttpsCertTruster.checkIgnoreCertificates();
            fail("the hidden property name was accepted");
        } catch (IllegalArgumentException expected) {
            // System.getProperty("")
        }
        assertSame(factory, HttpsURLConnection.getDefaultSSLSocketFactory());
        assertSame(verifier, HttpsURLConnection.getDefaultHostnameVerifier());
        // checked once: a second call does nothing
        HttpsCertTruster.checkIgnoreCertificates();
        assertSame(factory, HttpsURLConnection.getDefaultSSLSocketFactory());
    }
}
