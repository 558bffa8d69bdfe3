package com.selsavia.arch.loader;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Hashtable;

import junit.framework.TestCase;

/** The loader defines a class from the bytes of its class file. */
public class NewPOSClassLoaderTest extends TestCase {

    /** A class with nothing but Object above it. */
    public static class Plain {
    }

    public void testDefinesAClassFromItsFileBytes() throws Exception {
        // the file suffix and package prefixes are hidden names: the file is laid out without a suffix,
        // and Object is handed in ready so that only Plain is read
        String name = Plain.class.getName();
        File dir = Files.createTempDirectory("loader").toFile();
        File file = new File(dir, name.replace('.', '/'));
        file.getParentFile().mkdirs();
        try (InputStream in = Plain.class.getResourceAsStream("NewPOSClassLoaderTest$Plain.class")) {
            Files.copy(in, file.toPath());
        }
        NewPOSClassLoader loader = new NewPOSClassLoader(
                new URLClassLoader(new URL[] { dir.toURI().toURL() }, getClass().getClassLoader()));
        Field classes = NewPOSClassLoader.class.getDeclaredField("classes");
        classes.setAccessible(true);
        ((Hashtable) classes.get(loader)).put("java.lang.Object", Object.class);
        Class plain = loader.loadClass(name);
        assertSame(loader, plain.getClassLoader());
        assertEquals(name, plain.getName());
    }
}
