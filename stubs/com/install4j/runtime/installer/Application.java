package com.install4j.runtime.installer;

/**
 * Stand-in for install4j's own update program (not on any registry, and not rebuilt here): the
 * update launchers start it; it reports that updates are not available and returns.
 */
public final class Application {

    private Application() {
    }

    public static void main(String[] args) {
        System.out.println("Updates are not available.");
    }
}
