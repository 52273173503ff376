package com.jidesoft.shortcut;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Stand-in for JIDE's commercial KeyboardShortcut (not on any registry): the key strokes that
 * invoke a command, with the command's display name and icon. Two keyboard shortcuts are equal
 * when they have the same key strokes.
 */
public class KeyboardShortcut extends Shortcut {

    private final List<KeyStroke> keyStrokes = new ArrayList<>();
    private String name;
    private Icon icon;

    public KeyboardShortcut() {
    }

    public KeyboardShortcut(KeyStroke keyStroke) {
        keyStrokes.add(keyStroke);
    }

    public KeyStroke[] getKeyStrokes() {
        return keyStrokes.toArray(new KeyStroke[0]);
    }

    public void addKeyStroke(KeyStroke keyStroke) {
        keyStrokes.add(keyStroke);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KeyboardShortcut && keyStrokes.equals(((KeyboardShortcut) o).keyStrokes);
    }

    @Override
    public int hashCode() {
        return keyStrokes.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (KeyStroke keyStroke : keyStrokes) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(keyStroke);
        }
        return text.toString();
    }
}
