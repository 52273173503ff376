package com.alravia.dbs.diagram.util.swing.casefilter;

import java.util.Locale;

/**
 * Enumeration to distinguish between the different letter case conversions.
 *
 */
public enum CaseMode {
    /** Converts letters to lower case. */
    lower,
    /** Converts letters to upper case. */
    upper,
    /** Leaves lower and upper case letters unchanged. */
    mixed;

    /**
     * Returns the case constant for the given string.
     *
     * @param value
     *            the name of the constant.
     * @return The {@code CaseMode} for the given string.
     * @throws IllegalArgumentException
     *             If the given string is not defined by this enumeration.
     */
    public static CaseMode parse(String value) {
        // Lower-cases the input first because the constant names are lower case, so "UPPER" and
        // "Upper" both resolve to upper.
        return valueOf(value.toLowerCase(Locale.ROOT));
    }
}
