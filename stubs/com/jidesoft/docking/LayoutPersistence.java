package com.jidesoft.docking;

/**
 * Stand-in for JIDE's commercial LayoutPersistence (not on any registry): keeps the arrangement of
 * a window's parts under a profile key and brings it back. Between beginLoadLayoutData and
 * loadLayoutData, parts that are added are only registered; loading then places them.
 */
public interface LayoutPersistence {

    String getProfileKey();

    void setProfileKey(String profileKey);

    void beginLoadLayoutData();

    /** Restores the layout kept under the profile key; with none kept, the initial layout is used. */
    void loadLayoutData();

    void loadLayoutDataFrom(String layoutName);

    /** Keeps the current layout under the profile key. */
    void saveLayoutData();

    void saveLayoutDataAs(String layoutName);
}
