/*
 * A DexFile here opens nothing: its constructor and loadDex build an empty object, and entries
 * rebuilds the class list on every call from classNames. classNames looks up each package folder
 * as a class loader resource. It takes the .class files directly inside that folder, whether the
 * folder is a directory on disk or a path in a jar, and turns each path into a dotted class name.
 */
package com.example.framework.shadows;

import dalvik.system.DexFile;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric has no dex files, so ARouter, which lists its generated route classes from the app's
 * dex, finds none. Every DexFile here lists the classes of the packages below on the test class
 * path (what a dex listing would give). Registered in robolectric.properties.
 */
@Implements(DexFile.class)
public class ShadowDexFile {
    /** Packages (as resource folders) whose classes a DexFile lists. */
    static final String[] PACKAGES = {"com/alibaba/android/arouter/routes"};

    @Implementation
    protected void __constructor__(String fileName) {
        // nothing to open
    }

    @Implementation
    protected static DexFile loadDex(String sourcePathName, String outputPathName, int flags) {
        // Goes through the shadowed constructor, so the output path and flags are ignored and no
        // file is read.
        return ReflectionHelpers.callConstructor(DexFile.class, ClassParameter.from(String.class, sourcePathName));
    }

    @Implementation
    protected Enumeration<String> entries() {
        // The names come back sorted, and a class found both in a folder and in a jar is listed
        // once.
        return Collections.enumeration(classNames());
    }

    @Implementation
    protected void close() {
        // nothing to close
    }

    static Set<String> classNames() {
        Set<String> names = new TreeSet<>();
        ClassLoader loader = ShadowDexFile.class.getClassLoader();
        try {
            for (String pkg : PACKAGES) {
                Enumeration<URL> urls = loader.getResources(pkg);
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    if ("file".equals(url.getProtocol())) {
                        // The resource URL's path is percent-encoded, so it is decoded before File
                        // can find a folder with, say, a space in its name. listFiles gives null
                        // when the path is not a readable directory.
                        File[] files = new File(URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8)).listFiles();
                        if (files == null) continue;
                        for (File f : files) {
                            String n = f.getName();
                            if (n.endsWith(".class")) {
                                // For example, Foo.class in the routes folder gives
                                // com.alibaba.android.arouter.routes.Foo.
                                names.add((pkg + "/" + n.substring(0, n.length() - 6)).replace('/', '.'));
                            }
                        }
                    } else if ("jar".equals(url.getProtocol())) {
                        JarURLConnection c = (JarURLConnection) url.openConnection();
                        // With caching off, the JarFile belongs to this connection alone, so
                        // closing it below cannot close a jar that other code shares.
                        c.setUseCaches(false);
                        try (JarFile jar = c.getJarFile()) {
                            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                                String n = e.nextElement().getName();
                                // The check after the prefix skips subfolders: routes/a/B.class
                                // has a further slash and is left out.
                                if (n.startsWith(pkg + "/") && n.endsWith(".class") && n.indexOf('/', pkg.length() + 1) < 0) {
                                    names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // The IOException is wrapped because entries cannot throw a checked exception.
            throw new UncheckedIOException(e);
        }
        return names;
    }
}
