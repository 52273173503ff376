/*
 * On any action from the font panel's controls, writes the family, size and bold state from those
 * controls into the panel's bound FontPreference. Nothing is written until a preference is bound.
 */
package com.alravia.dbs.diagram.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FontChangeListener implements ActionListener {

    final FontChooserPanel owner;

    FontChangeListener(FontChooserPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        if (owner.node != null) {
            owner.node.setFamily((String) owner.fontFamilyBox.getSelectedItem());
            Object sizeObj = owner.fontSizeBox.getSelectedItem();
            if (sizeObj != null) {
                // Size items are the Integers that bindNode adds, so 12 becomes "12" and parses
                // back to 12. The item is null while the box is empty.
                owner.node.setSize(Integer.parseInt(sizeObj.toString()));
            }
            owner.node.setBold(owner.boldCheckBox.isSelected());
        }
    }

}
