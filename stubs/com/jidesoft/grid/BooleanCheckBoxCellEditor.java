package com.jidesoft.grid;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 * Stand-in for JIDE's commercial BooleanCheckBoxCellEditor (not on any registry): edits a Boolean
 * cell with a centred check box; a click toggles the value and ends the edit. Cells whose editor
 * context is {@link #CONTEXT} get it from {@link CellEditorManager}.
 */
public class BooleanCheckBoxCellEditor extends DefaultCellEditor {

    public static final EditorContext CONTEXT = new EditorContext("BooleanCheckBoxCellEditor");

    public BooleanCheckBoxCellEditor() {
        super(new JCheckBox());
        ((JCheckBox) getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
    }
}
