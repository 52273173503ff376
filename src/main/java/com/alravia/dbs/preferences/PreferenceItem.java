/*
 * Base of every preference leaf: it ties a name and description to a parent group, builds the
 * storage key from the group path, and shares one java.util.prefs node for all reads and writes.
 * Subclasses such as IntPreference call load in their constructors and honour useDefaults in
 * resetToDefault.
 */
package com.alravia.dbs.preferences;

import java.awt.Color;
import java.util.Enumeration;
import java.util.prefs.Preferences;

import javax.swing.tree.TreeNode;

public abstract class PreferenceItem implements TreeNode {

    /**
     * One node under the user root shared by every item; only the keys keep items apart.
     */
    public static final Preferences prefs = Preferences.userRoot().node("DbSchemaPreferences");
    private final PreferenceGroup parent;
    private final String name;
    private final String description;
    /**
     * Checked by subclasses in resetToDefault; when false, a reset leaves the current value alone.
     */
    protected boolean useDefaults = true;
    private boolean visible = true;
    private boolean editable = true;

    public PreferenceItem(PreferenceGroup parent, String name, String description) {
        this.parent = parent;
        this.name = name;
        this.description = description;
    }

    public abstract void save();

    public abstract void load();

    public String getName() {
        return name;
    }


    public String getKey() {
        // Example: name "Line Width" in group path "app/ui" gives "app/ui:Line_Width"; without a
        // parent it is just "Line_Width".
        final String key = name.replaceAll(" ", "_");
        if (parent != null) {
            return parent.getPath() + ":" + key;
        }
        return key;
    }


    public String getDescription() {
        return description;
    }


    public String toString() {
        return name;
    }


    public int getChildCount() {
        return 0;
    }


    public TreeNode getParent() {
        return parent;
    }


    public int getIndex(TreeNode node) {
        return -1;
    }


    public boolean getAllowsChildren() {
        return false;
    }


    public boolean isLeaf() {
        return true;
    }


    /**
     * Null rather than an empty enumeration, since a leaf has no children.
     */
    public Enumeration children() {
        return null;
    }


    public TreeNode getChildAt(int index) {
        return null;
    }


    public abstract void resetToDefault();


    public void setUseDefaults(boolean use) {
        this.useDefaults = use;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Drops alpha and writes the rest in decimal: opaque red (0xFFFF0000) becomes "16711680", and
     * null gives an empty string.
     */
    public String colorToString(Color color) {
        if (color == null) {
            return "";
        } else {
            return "" + (color.getRGB() & 0xFFFFFF);
        }
    }

}
