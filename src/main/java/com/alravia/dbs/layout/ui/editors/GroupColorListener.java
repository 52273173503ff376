/*
 * Color button tied to a group editor whose color-change callback takes no action.
 */
package com.alravia.dbs.layout.ui.editors;

import java.awt.Color;

import com.alravia.dbs.diagram.settings.ColorButton;

class GroupColorListener extends ColorButton {

    final GroupEditor editor;

    GroupColorListener(GroupEditor groupEditor) {
        this.editor = groupEditor;
    }

    @Override
    public void onColorChanged(Color newColor) {
    }
}
