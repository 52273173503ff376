/*
 * Edits up to four gradient colors of a GradientPreference through four ColorButton controls
 * placed in one row. bindNode must run before the buttons have any effect. It stores the
 * preference, loads its four colors into the buttons and hides the third button in two-color mode.
 * After that, each button writes its color back through the matching setter.
 */
package com.alravia.dbs.diagram.settings;

import com.alravia.dbs.preferences.GradientPreference;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JPanel;

public class ColorsPanel extends JPanel {

	/**
	 * Field initializers run after the super call and before this body, so the four buttons
	 * already exist when they are added here.
	 */
	public ColorsPanel() {
        super(new FlowLayout(FlowLayout.LEFT, 5, 0));
        add(color1Button);
        add(color2Button);
        add(color3Button);
        add(color4Button);
    }

    /**
     * Until bindNode sets node, color changes from any button are dropped by the null check.
     */
    private final com.alravia.dbs.diagram.settings.ColorButton color1Button = new com.alravia.dbs.diagram.settings.ColorButton() {
        @Override
        public void onColorChanged(Color color) {
            if (node != null) {
                node.setColor1(color);
            }
        }
    };

    private final com.alravia.dbs.diagram.settings.ColorButton color2Button = new ColorButton() {
        @Override
        public void onColorChanged(Color color) {
            if (node != null) {
                node.setColor2(color);
            }
        }
    };
    private final com.alravia.dbs.diagram.settings.ColorButton color3Button = new com.alravia.dbs.diagram.settings.ColorButton() {
        @Override
        public void onColorChanged(Color color) {
            if (node != null) {
                node.setColor3(color);
            }
        }
    };
    private final com.alravia.dbs.diagram.settings.ColorButton color4Button = new com.alravia.dbs.diagram.settings.ColorButton() {
        @Override
        public void onColorChanged(Color color) {
            if (node != null) {
                node.setColor4(color);
            }
        }
    };

    GradientPreference node;

    public void bindNode(GradientPreference node) {
        this.node = node;
        color3Button.setVisible(!node.isTwoColorMode());
        color1Button.setColor(node.getColor1());
        color2Button.setColor(node.getColor2());
        color3Button.setColor(node.getColor3());
        color4Button.setColor(node.getColor4());
    }

}
