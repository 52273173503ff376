package com.jidesoft.grid;

import java.util.HashMap;
import java.util.Map;

import javax.swing.CellEditor;

/**
 * Stand-in for JIDE's commercial CellEditorManager (not on any registry): the application-wide
 * register of cell editor factories by value class and editor context. The tables of this package
 * ask it for the editor of a cell before falling back to the JTable defaults.
 */
public class CellEditorManager {

    private static final Map<Class<?>, Map<EditorContext, CellEditorFactory>> factories = new HashMap<>();

    /**
     * The context of editors registered without one.
     */
    public static final EditorContext DEFAULT_CONTEXT = new EditorContext("default");

    static {
        registerEditor(Boolean.class, BooleanCheckBoxCellEditor::new, BooleanCheckBoxCellEditor.CONTEXT);
    }

    private CellEditorManager() {
    }

    /**
     * Replaces the default editor of the class.
     */
    public static void registerEditor(Class<?> type, CellEditorFactory factory) {
        registerEditor(type, factory, DEFAULT_CONTEXT);
    }

    public static synchronized void registerEditor(Class<?> type, CellEditorFactory factory, EditorContext context) {
        factories.computeIfAbsent(type, t -> new HashMap<>()).put(context == null ? DEFAULT_CONTEXT : context, factory);
    }

    /**
     * A new editor from the factory registered for the class or its nearest superclass, in the
     * given context; null when none is registered.
     */
    public static synchronized CellEditor getEditor(Class<?> type, EditorContext context) {
        EditorContext key = context == null ? DEFAULT_CONTEXT : context;
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            Map<EditorContext, CellEditorFactory> byContext = factories.get(c);
            if (byContext != null && byContext.containsKey(key)) {
                return byContext.get(key).create();
            }
        }
        return null;
    }
}
