/*
 * Each load call builds a new loader that reads one class file from target/classes and defines it,
 * sending every other name to the loader that loaded this class.
 */
package com.syteza.internal;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Loads the project's compiled copy of a class that carries a framework name (PreferenceCategory,
 * NfcManager) child-first, in place of the framework's copy that wins in the Robolectric sandbox,
 * as the vendor's framework does on a device. Every other class comes from the sandbox.
 */
public final class ProjectClassLoader extends ClassLoader {

    private final String mName;

    private ProjectClassLoader(String name) {
        super(ProjectClassLoader.class.getClassLoader());
        mName = name;
    }

    /** Returns the project's class of that name, freshly loaded. */
    public static Class<?> load(String name) throws ClassNotFoundException {
        // A loader defines a given name only once, so a fresh loader per call is what makes each
        // result a newly defined class.
        return new ProjectClassLoader(name).loadClass(name);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!name.equals(mName)) {
            // Classes that the loaded class refers to also pass through here, so they come from
            // the parent.
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            // A second request for the same name from this loader returns the class it already
            // defined.
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                try {
                    // The path is relative to the working directory, so the tests must run from
                    // the project root with classes compiled into target/classes.
                    byte[] b = Files.readAllBytes(
                            Paths.get("target/classes", name.replace('.', '/') + ".class"));
                    c = defineClass(name, b, 0, b.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
            return c;
        }
    }
}
