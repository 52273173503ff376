/*
 * Edits a TextStylePreference through bold and italic check boxes and a ColorButton. setModel
 * copies the model's state into the controls, and each control then writes its own change back
 * into the model.
 */
package com.alravia.dbs.diagram.settings;

import com.alravia.dbs.preferences.TextStylePreference;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class StylePanel extends JPanel implements ItemListener {
    private final JCheckBox boldBox = new JCheckBox("Bold  ");
    private final JCheckBox italicBox = new JCheckBox("Italic  ");
    /**
     * Colour changes made before a model is set are not stored.
     */
    private final ColorButton colorChooser = new ColorButton() {
        public void onColorChanged(Color newColor) {
            if (StylePanel.this.model != null) {
                StylePanel.this.model.setColor(newColor);
            }
        }
    };
    TextStylePreference model;

    public StylePanel() {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));

        add(boldBox);
        add(italicBox);
        add(colorChooser);
        boldBox.addItemListener(this);
        italicBox.addItemListener(this);
    }

    /**
     * Only the flag of the box that changed is written, so the model always matches both boxes.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == boldBox) {
            // Any source other than boldBox is taken as the italic box, since only these two boxes
            // are registered.
            model.setBold( boldBox.isSelected() );
        } else {
            model.setItalic( italicBox.isSelected() );
        }
    }

    public void setModel( TextStylePreference model ){
        // The model is assigned before the boxes change, so the item events they fire reach the
        // new model and write back the value just read from it.
        this.model = model;
        colorChooser.setColor( model.getColor() );
        boldBox.setSelected( model.isBold() );
        italicBox.setSelected( model.isItalic()  );
    }
}
