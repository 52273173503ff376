/*
 * Forms the inner nodes of a preference tree that Swing tree views can show through TreeNode,
 * keeping child groups and items in one list in insertion order. Each add method builds its item
 * with this group as parent, and the item loads its stored value at once. The storage key includes
 * the group path, so a group should sit in its final place before items are added to it. saveAll,
 * loadAll and resetToDefaults walk the whole subtree depth first, and getPath joins ids from the
 * root down with "/".
 */
package com.alravia.dbs.preferences;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import com.alravia.dbs.diagram.util.compatibility.CollectionEnumeration;

public class PreferenceGroup implements TreeNode {

    /**
     * Raw list holding groups and items alike; every entry must be a TreeNode, since getChildAt
     * and the walks cast to it.
     */
    private final ArrayList children = new ArrayList();

    /**
     * Null for a root, and getPath then starts from this id.
     */
    private PreferenceGroup parent;
    public final String title;
    public final String id;
    public final String description;
    /**
     * Only stored and returned; it has no effect on the walks or on keys.
     */
    private boolean expanded = false;

    /**
     * Delegates and then sets the parent, but does not enter this group in the parent's children;
     * addGroup and addChild do that.
     */
    public PreferenceGroup(PreferenceGroup parent, String id, String title, String description) {
        this(id, title, description);
        this.parent = parent;
    }

    public PreferenceGroup(String id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }

    public void setParent(PreferenceGroup parent) {
        this.parent = parent;
    }


    public int getChildCount() {
        return children.size();
    }


    public TreeNode getParent() {
        return parent;
    }


    public int getIndex(TreeNode node) {
        return children.indexOf(node);
    }


    public boolean getAllowsChildren() {
        return true;
    }


    /**
     * False even with no children, so an empty group still counts as a branch to tree views.
     */
    public boolean isLeaf() {
        return false;
    }

    /**
     * Returns the list field itself, so changes made through it alter the tree directly.
     */
    public ArrayList getChildren() {
        return children;
    }

    public Enumeration children() {
        return new CollectionEnumeration(children);
    }

    public TreeNode getChildAt(int index) {
        return (TreeNode) children.get(index);
    }

    @Override
    public String toString() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The new group gets its parent at construction, so its getPath already includes this group's
     * path.
     */
    public PreferenceGroup addGroup(String id, String title, String description) {
        PreferenceGroup group = new PreferenceGroup(this, id, title, description);
        children.add(group);
        return group;
    }


    /**
     * Unlike addGroup, this adopts an existing group; values its items loaded earlier came from
     * keys built on the old path, and loadAll reads them again under the new one.
     */
    public void addChild(PreferenceGroup child) {
        children.add(child);
        child.setParent(this);
    }


    public ColorSetting addColorPreference(String name, Color defaultColor, String description) {
        ColorSetting colorPreference = new ColorSetting(this, name, defaultColor, description);
        children.add(colorPreference);
        return colorPreference;
    }


    public GradientPreference addGradientPreference(String name, Color color1, Color color2, Color color3, String description) {
        GradientPreference gradientPreference = new GradientPreference(this, name, color1, color2, color3, description);
        children.add(gradientPreference);
        return gradientPreference;
    }


    public GradientPreference addGradientPreference(String name, Color color1, Color color2, Color color3, Color color4, String description) {
        GradientPreference gradientPreference = new GradientPreference(this, name, color1, color2, color3, color4, description);
        children.add(gradientPreference);
        return gradientPreference;
    }


    /**
     * The key argument serves as the item name, and folder as the default path string.
     */
    public FilePreference addFilePreference(String key, String folder, String description) {
        FilePreference filePreference = new FilePreference(this, key, folder, description);
        children.add(filePreference);
        return filePreference;
    }


    public BooleanSetting addBooleanPreference(String name, boolean defaultValue, String description) {
        BooleanSetting booleanPreference = new BooleanSetting(this, name, defaultValue, description);
        children.add(booleanPreference);
        return booleanPreference;
    }


    public BackgroundImageSetting addBackgroundImagePreference(String name, boolean defaultUseImage, String defaultImagePath, Color defaultColor, String description) {
        BackgroundImageSetting backgroundPreference = new BackgroundImageSetting(this, name, defaultUseImage, defaultImagePath, defaultColor, description);
        children.add(backgroundPreference);
        return backgroundPreference;
    }


    public StringPreference addStringPreference(String key, String defaultValue, String description) {
        StringPreference stringPreference = new StringPreference(this, key, defaultValue, description);
        children.add(stringPreference);
        return stringPreference;
    }


    public FontPreference addFontPreference(String name, String familyName, int defaultSize, String description) {
        FontPreference fontPreference = new FontPreference(this, name, familyName, defaultSize, description);
        children.add(fontPreference);
        return fontPreference;
    }


    public FontPreference addFontPreference(String name, String familyName, int defaultSize, boolean italic, boolean defaultBold, String description) {
        FontPreference fontPreference = new FontPreference(this, name, familyName, defaultSize, italic, defaultBold, description);
        children.add(fontPreference);
        return fontPreference;
    }


    public TextStylePreference addTextStylePreference(String name, String preferenceLabel, Color defaultColor, boolean defaultBold, boolean defaultItalic, String description) {
        TextStylePreference textStylePreference = new TextStylePreference(this, name, preferenceLabel, defaultColor, defaultBold, defaultItalic, description);
        children.add(textStylePreference);
        return textStylePreference;
    }


    public ChoicePreference addChoicePreference(String name, int defaultIndex, Object[] options, String[] labels, String description) {
        ChoicePreference choicePreference = new ChoicePreference(this, name, defaultIndex, options, labels, description);
        children.add(choicePreference);
        return choicePreference;
    }

    public IntPreference addIntPreference(String name, int defaultValue, int min, int max, String description) {
        IntPreference intPreference = new IntPreference(this, name, defaultValue, min, max, description);
        children.add(intPreference);
        return intPreference;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Looks one level deep only: this group by title, then each direct child item by name or child
     * group by title, first match winning; nested nodes and a null key give null.
     */
    public TreeNode findNode(String key) {
        if (key == null) {
            return null;
        }
        if (key.equals(title)) {
            return this;
        }
        for (TreeNode child : (ArrayList<TreeNode>) children) {
            if (child instanceof PreferenceItem && key.equals(((PreferenceItem) child).getName())) {
                return child;
            } else if (child instanceof PreferenceGroup && key.equals(child.toString())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Items whose useDefaults is off keep their values, since each item's resetToDefault checks
     * the flag itself.
     */
    public void resetToDefaults() {
        for (TreeNode child : (ArrayList<TreeNode>) children) {
            if (child instanceof PreferenceGroup) {
                ((PreferenceGroup) child).resetToDefaults();
            } else if (child instanceof PreferenceItem) {
                ((PreferenceItem) child).resetToDefault();
            }
        }
    }

    /**
     * Groups recurse before later siblings are written, giving depth-first order in list order.
     */
    public void saveAll() {
        for (TreeNode child : (ArrayList<TreeNode>) children) {
            if (child instanceof PreferenceGroup) {
                ((PreferenceGroup) child).saveAll();
            } else if (child instanceof PreferenceItem) {
                ((PreferenceItem) child).save();
            }
        }
    }

    public void loadAll() {
        for (TreeNode child : (ArrayList<TreeNode>) children) {
            if (child instanceof PreferenceGroup) {
                ((PreferenceGroup) child).loadAll();
            } else if (child instanceof PreferenceItem) {
                ((PreferenceItem) child).load();
            }
        }
    }

    /**
     * Example: a root "app" holding group "ui" holding group "fonts" gives "app/ui/fonts";
     * PreferenceItem.getKey then appends ":" and the item name.
     */
    public String getPath() {
        return parent != null ? parent.getPath() + "/" + id : id;
    }
}
