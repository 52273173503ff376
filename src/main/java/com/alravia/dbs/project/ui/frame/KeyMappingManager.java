/*
 * Keeps keyboard shortcut schemas saved in a file under the config directory and copies the active
 * schema's key strokes onto Swing actions. The constructor loads the file, makes sure a default
 * schema exists along with Windows, Mac and Unix schemas parented to it, and activates the one
 * matching the running OS. install first applies the active schema to the actions in an ActionMap
 * and, on its first call only, records every action in the default schema. showEditor lets the
 * user edit the schemas and writes them back to the same file when something changed and Save was
 * chosen.
 */
package com.alravia.dbs.project.ui.frame;

import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.shortcut.KeyboardShortcut;
import com.jidesoft.shortcut.Shortcut;
import com.jidesoft.shortcut.ShortcutEditor;
import com.jidesoft.shortcut.ShortcutEvent;
import com.jidesoft.shortcut.ShortcutListener;
import com.jidesoft.shortcut.ShortcutPersistenceUtils;
import com.jidesoft.shortcut.ShortcutSchema;
import com.jidesoft.shortcut.ShortcutSchemaManager;
import com.jidesoft.utils.SystemInfo;
import com.alravia.dbs.deadlock.Logger;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.jdesktop.application.ApplicationAction;

public class KeyMappingManager extends ShortcutSchemaManager {

    private final File schemaFile;
    /**
     * Set after the first install, so actions are added to the default schema only once, even if
     * install runs again with another map.
     */
    private boolean registered = false;
    public final String DEFAULT_SCHEMA_NAME = "Default ( not editable )";
    public final String WINDOWS_SCHEMA_NAME = "Windows";
    public final String UNIX_SCHEMA_NAME = "Unix";
    public final String MAC_SCHEMA_NAME = "Mac";
    private final ShortcutSchema defaultSchema;
    /**
     * Set by the listener from showEditor when any shortcut changes; reset at the start of each
     * editor session.
     */
    boolean changed;


    public KeyMappingManager(String fileName) {
        schemaFile = new File(Logger.configDir.resolve(fileName));
        // loading existing schema
        if (schemaFile.exists()) {
            try {
                try (FileInputStream in = new FileInputStream(schemaFile)) {
                    ShortcutPersistenceUtils.load(this, in);
                }
            } catch (Exception e) {
                Logger.logErrorThrowable(e);
            }
        }
        
        ShortcutSchema schema = getShortcutSchema(DEFAULT_SCHEMA_NAME);
        
        if (schema == null) {
            schema = new ShortcutSchema(DEFAULT_SCHEMA_NAME);
            addShortcutSchema(schema);
        }
        // Must be assigned before the ensureSchema calls, which set it as the parent of each newly
        // created platform schema.
        defaultSchema = schema;

        // create the platform schemas
        ensureSchema(WINDOWS_SCHEMA_NAME);
        ensureSchema(MAC_SCHEMA_NAME);
        ensureSchema(UNIX_SCHEMA_NAME);
        if (SystemInfo.isWindows()) {
            setActiveShortcutSchemaName(WINDOWS_SCHEMA_NAME);
        } else if (SystemInfo.isAnyMac()) {
            setActiveShortcutSchemaName(MAC_SCHEMA_NAME);
        } else if (SystemInfo.isUnix()) {
            setActiveShortcutSchemaName(UNIX_SCHEMA_NAME);
        }
    }

    /**
     * Creates the schema only if the loaded file lacked it, so schemas restored from disk keep
     * their stored shortcuts.
     */
    private void ensureSchema(String schemaName) {
        ShortcutSchema schema;
        schema = getShortcutSchema(schemaName);
        if (schema == null) {
            schema = new ShortcutSchema(schemaName);
            schema.setParent(defaultSchema);
            addShortcutSchema(schema);
        }
    }

    public void install(ActionMap actionMap) {
        applyAccelerators(actionMap);

        if (!registered) {
            registerActions(actionMap);
            registered = true;
        }
    }

    /**
     * Only keyboard shortcuts are applied, and each key stroke overwrites ACCELERATOR_KEY, so an
     * action ends with the last stroke of its last keyboard shortcut: for Ctrl+O then Ctrl+Shift+O
     * it keeps Ctrl+Shift+O. Commands with no action in the map are skipped.
     */
    private void applyAccelerators(ActionMap actionMap) {
        Iterator it = getActiveShortcutSchema().getCommands();
        while (it.hasNext()) {
            String commandName = (String) it.next();
            final Action action = actionMap.get(commandName);
            if (action != null) {
                Shortcut[] shortcuts = getActiveShortcutSchema().getShortcuts(commandName);
                if (shortcuts != null) {
                    for (Shortcut shortcut : shortcuts) {
                        if (shortcut instanceof KeyboardShortcut) {
                            KeyboardShortcut keyboardShortcut = (KeyboardShortcut) shortcut;
                            for (KeyStroke keyStroke : keyboardShortcut.getKeyStrokes()) {
                                action.putValue(Action.ACCELERATOR_KEY, keyStroke);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs after applyAccelerators in install, so the accelerator recorded for each action is the
     * one it holds after the active schema was applied. Shortcuts are keyed by getActionName,
     * which applyAccelerators later uses as an ActionMap key.
     */
    private void registerActions(final ActionMap actionMap) {
        Object[] keys = actionMap.keys();
        for (Object key : keys) {
            Action action = actionMap.get(key);
            String commandName = getActionName(action);
            KeyboardShortcut ks = new KeyboardShortcut();
            Object accelerator = action.getValue(Action.ACCELERATOR_KEY);
            if (accelerator instanceof KeyStroke) {
                ks.addKeyStroke((KeyStroke) accelerator);
            }
            ks.setName((String) action.getValue(Action.NAME));
            ks.setIcon((Icon) action.getValue(Action.SMALL_ICON));
            defaultSchema.addShortcut(commandName, ks);
        }
    }

    private static String getActionName(Action action) {
        String name = (String) action.getValue(Action.NAME);
        if (action instanceof ApplicationAction) {
            name = ((ApplicationAction) action).getName();
        }
        return name;
    }

    public void showEditor(Component parent) {
        String[] buttons = new String[]{"Save", "Cancel"};
        changed = false;
        ShortcutListener listener = new ShortcutListener() {
            public void shortcutChanged(ShortcutEvent e) {
                changed = true;
                System.out.println("changed " + e);
            }
        };
        for (ShortcutSchema schema : getShortcutSchemas()) {
            schema.addShortcutListener(listener);
        }
        // The options are Save and Cancel and the dialog returns the chosen index, so Save gives
        // 0, equal to OK_OPTION; Cancel gives 1 and closing the dialog gives -1, and neither
        // saves.
        int result = JideOptionPane.showOptionDialog(parent, new Object[]{new ShortcutEditor(this, null, true)},
                "Shortcut Editor", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, buttons, buttons[0]);

        if (changed && result == JideOptionPane.OK_OPTION) {
            try {
                try (FileOutputStream out = new FileOutputStream(schemaFile)) {
                    ShortcutPersistenceUtils.save(this, out);
                }
                // The edited mappings are only written to the file here, not applied to any
                // actions, hence the restart notice.
                JOptionPane.showMessageDialog(parent, "The new key mappings will be effective after restarting the application.");
            } catch (Exception e) {
                Logger.logErrorWithThrowable("Error storing key mappings to " + schemaFile, e);
                JOptionPane.showMessageDialog(parent, e, "Error storing key mappings", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
