/*
 * Reports missing jars listed in the manifest Class-Path of the jar this class was loaded from. It
 * runs only when the class's resource URL holds a '!', which is how a location inside a jar is
 * written. Each missing entry is passed to Loader as an error, and any exception is logged as a
 * warning instead of propagating.
 */
package com.selsavia.arch.loader;

import com.selsavia.arch.i18n.I18nMessage;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.jar.Manifest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class LibChecker {

    private static final Log LOG = LogFactory.getLog(LibChecker.libCheckerClass == null ? (LibChecker.libCheckerClass=classForName("com.selsavia.arch.loader.LibChecker")) : LibChecker.libCheckerClass);
    
    /**
     * Lazily filled by the field initializer above and by warnMissingLibs, so the class lookup
     * runs at most once per non-null result.
     */
    static Class libCheckerClass;
    
    static void warnMissingLibs() {
		try {
		    String url = (libCheckerClass == null ? (libCheckerClass=classForName("com.selsavia.arch.loader.LibChecker")) : libCheckerClass).getResource("LibChecker.class").toString();
		    int pos = url.indexOf('!');
		    if (pos != -1) {
				// Drops the first four characters before the '!'. For "jar:file:/x/app.jar!/..."
				// this gives "file:/x/app.jar", so a relative entry "lib/a.jar" later resolves to
				// "file:/x/lib/a.jar".
				URL base = new URL(url.substring(4, pos));
				// Keeps the text up to and including '!' so the new URL points at the manifest
				// inside the same jar.
				url = url.substring(0, pos+1) + "/META-INF/MANIFEST.MF";
				InputStream in = new URL(url).openStream();
				Manifest manifest;
				try {
				    manifest = new Manifest(in);
				} finally {
				    in.close();
				}
				String classpath = manifest.getMainAttributes().getValue("Class-Path");
				if (classpath != null) {
				    StringTokenizer st = new StringTokenizer(classpath);
				    while (st.hasMoreTokens()) {
						String jar = st.nextToken();
						// Class-Path entries are space-separated and resolved against the location
						// of the jar. Each missing one becomes a loader error rather than an
						// exception.
						if (!new File(new URI(new URL(base, jar).toString())).isFile()) {
						    String message = I18nMessage.getInstance().getTextMessage("MISSING_LIBRARY", new String[] { jar }); 
						    Loader.getInstance().addLoaderError(null, message);
						}
				    }
				}
		    }
		} catch (Exception e) {
			LibChecker.LOG.warn("Error checking for missing libraries", e);
		}
    }
    
    static Class classForName(String name) {
		try {
		    return Class.forName(name);
		} catch (ClassNotFoundException e) {
		    // Turns the checked exception into an Error so callers, including static field
		    // initializers, need no try block.
		    throw new NoClassDefFoundError(e.getMessage());
		}
    }
}
