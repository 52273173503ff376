/*
 * Holds a shortcut schema manager that is loaded once from a bundled keymap resource. It also
 * keeps a name-sorted record of accelerators, which toXml turns into action elements. An action
 * shows up in toXml only after recordAccelerator has been called for it.
 */
package com.alravia.dbs.project.ui.frame;

import com.jidesoft.shortcut.ShortcutPersistenceUtils;
import com.jidesoft.shortcut.ShortcutSchemaManager;

import com.alravia.dbs.deadlock.Logger;

import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.ActionMap;

@SuppressWarnings({"UnusedDeclaration"})
public class ShortcutKeymap {

    public static final ShortcutSchemaManager schemaManager = new ShortcutSchemaManager();

    static {
        try {
            // The resource path is relative to this class's package; a load failure is only
            // logged, so class initialization still completes.
            ShortcutPersistenceUtils.load(schemaManager, ShortcutKeymap.class.getResourceAsStream("resources/DefaultKeymap.xml"));
        } catch (Exception e) {
            Logger.logErrorThrowable(e);
        }
    }

    private static final TreeMap acceleratorKeys = new TreeMap();

    public static void addActionMap(String prefix, ActionMap actionMapToAdd) {

    }

    public static void addAction(String action, Action actionToAdd) {

    }

    public static void recordAccelerator(String actionName, Action action) {
        Object acc = action.getValue(Action.ACCELERATOR_KEY);
        // Recording the same action name again replaces its earlier entry.
        acceleratorKeys.put(actionName, acc != null ? String.valueOf(acc) : null);
    }

    public static String toXml() {
        StringBuilder xml = new StringBuilder();
        for (Object key : acceleratorKeys.keySet()) {
            // Keys come out in alphabetical order from the TreeMap; an action recorded without an
            // accelerator yields an element with no keyboard-shortcut child, and an empty map
            // yields "".
            xml.append("<action id='").append(key).append("'>\n");
            Object acc = acceleratorKeys.get(key);
            if(acc!=null) {
                xml.append("\t<keyboard-shortcut first-keystroke='").append(acc).append("'/>\n");
            }
            xml.append("</action>\n");
        }
        return xml.toString();
    }

}
