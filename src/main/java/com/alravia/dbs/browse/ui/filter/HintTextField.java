/*
 * Text field that, while empty, paints a light grey hint over its normal rendering, using the
 * owning panel's selected template sample or a fixed fallback.
 */
package com.alravia.dbs.browse.ui.filter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JTextField;

class HintTextField extends JTextField {

    final SingleFilterPanel owner;

    HintTextField(SingleFilterPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        // Show a grey hint while the field is empty
        if (getText() == null || getText().length() == 0) {
            g.setColor(Color.LIGHT_GRAY);

            int h = getHeight();
            FontMetrics fm = g.getFontMetrics();
            // Rough vertical centring of the baseline: a height of 22 and a font height of 16 give
            // 19, less the top margin.
            int y1 = (h + fm.getHeight()) / 2 - getMargin().top;
            String hintText = owner.selectedType != null && owner.selectedType.sample != null ? owner.selectedType.sample : "Type here";
            g.drawString(hintText, 2, y1);
        }

    }
}
