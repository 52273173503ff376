package com.alravia.dbs.project.fx;

import java.util.prefs.Preferences;

/**
 * The colour themes of the JavaFX screens. The chosen one is kept in the user's preferences.
 */
public enum Theme {
    Light(false), Dark(true), Moonlight(true);

    private static final Preferences PREFERENCES = Preferences.userNodeForPackage(Theme.class);
    private static final String KEY = "theme";

    private final boolean dark;

    Theme(boolean dark) {
        this.dark = dark;
    }

    public boolean isDark() {
        return dark;
    }

    /**
     * The chosen theme; Light when none is chosen or the stored name is unknown.
     */
    public static Theme current() {
        String name = PREFERENCES.get(KEY, Light.name());
        for (Theme theme : values()) {
            if (theme.name().equals(name)) {
                return theme;
            }
        }
        return Light;
    }
}
