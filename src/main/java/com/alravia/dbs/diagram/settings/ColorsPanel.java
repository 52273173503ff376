package com.alravia.dbs.diagram.settings;

import com.alravia.dbs.preferences.GradientPreference;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * Four colour buttons bound to a GradientPreference's colors 1 through 4.
 */
public class ColorsPanel extends JPanel {

	public ColorsPanel() {
        super(new FlowLayout(FlowLayout.LEFT, 5, 0));
        add(backgroundColorButton);
        add(foregroundColorButton);
        add(borderColorButton);
        add(textColorButton);
    }

    private final com.alravia.dbs.diagram.settings.ColorButton backgroundColorButton = new com.alravia.dbs.diagram.settings.ColorButton() {
        @Override
        public void onColorChanged(Color color) {
            // Buttons may fire before any node is bound, so null is ignored.
            if (node != null) {
                node.setColor1(color);
            }
        }
    };

    private final com.alravia.dbs.diagram.settings.ColorButton foregroundColorButton = new ColorButton() {
        @Override
        public void onColorChanged(Color color) {
            if (node != null) {
                node.setColor2(color);
            }
        }
    };
    private final com.alravia.dbs.diagram.settings.ColorButton borderColorButton = new com.alravia.dbs.diagram.settings.ColorButton() {
        @Override
        public void onColorChanged(Color color) {
            if (node != null) {
                node.setColor3(color);
            }
        }
    };
    private final com.alravia.dbs.diagram.settings.ColorButton textColorButton = new com.alravia.dbs.diagram.settings.ColorButton() {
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
        // In two-colour mode color3 has no effect, so its button is hidden. Its stored value is
        // still loaded into the button.
        borderColorButton.setVisible(!node.isTwoColorMode());
        backgroundColorButton.setColor(node.getColor1());
        foregroundColorButton.setColor(node.getColor2());
        borderColorButton.setColor(node.getColor3());
        textColorButton.setColor(node.getColor4());
    }

}
