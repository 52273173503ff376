package com.install4j.runtime.launcher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Stand-in for install4j's UnixLauncher (not on any registry): the launcher classes hand it the
 * main class to run; it loads that class and runs its main method with the launcher's arguments.
 */
public final class UnixLauncher {

    private UnixLauncher() {
    }

    /**
     * Runs {@code mainClass.main(args)} in the calling thread. The mode, launcher id and properties
     * describe the native executable, which this stand-in does not have. An unchecked exception
     * thrown by main is passed on unchanged.
     */
    public static void start(String mainClass, String mode, String id, Properties properties, String[] args) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = UnixLauncher.class.getClassLoader();
            }
            Method main = Class.forName(mainClass, true, loader).getMethod("main", String[].class);
            main.invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException("Main class " + mainClass + " failed", cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot start main class " + mainClass, e);
        }
    }
}
