/*
 * Wraps a ColorButton in a left-aligned panel and copies every color the user picks into the
 * ColorSetting given to setValue; picks made before setValue are not stored.
 */
package com.alravia.dbs.diagram.settings;

import com.alravia.dbs.preferences.ColorSetting;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JPanel;

public class ColorChooserPanel extends JPanel {

    private final ColorButton colorButton = new ColorButton() {
        @Override
        public void onColorChanged(Color c) {
            if (value != null)
                value.setColor(c);
        }
    };
    ColorSetting value;


    public ColorChooserPanel() {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        add(colorButton);
    }

    /**
     * The value must be non-null. Loading passes the color through onColorChanged, which writes
     * the same color back.
     */
    public void setValue(ColorSetting value) {
        this.value = value;
        colorButton.setColor(value.getColor());
    }

}
