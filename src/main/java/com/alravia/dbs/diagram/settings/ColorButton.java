/*
 * Abstract button that shows and edits one color. Clicking opens a color chooser seeded with the
 * current color, the button paints that color as a raised rectangle, and subclasses react to
 * changes through onColorChanged.
 */
package com.alravia.dbs.diagram.settings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JColorChooser;

public abstract class ColorButton extends JButton {

    Color color;
    public ColorButton() {
        setAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Color c = JColorChooser.showDialog(ColorButton.this, "Choose Color", color);
                // A null result means the dialog was cancelled, which leaves the color unchanged.
                if (c != null) {
                    setColor( c );
                    onColorChanged( c );
                }
            }
        });
        Dimension size = new Dimension(60,18);
        setPreferredSize(size);
        setMaximumSize(size);
        // The handler's constructor installs itself and the ctrl X, C and V bindings on this
        // button, so no reference needs to be kept.
        new ColorTransferHandler(this);
    }

    public abstract void onColorChanged(Color c);

    /**
     * This also calls onColorChanged, so loading a color notifies the subclass too; c must be
     * non-null. For an opaque color, getRGB starts with alpha ff, which substring drops: red 0x12,
     * green 0x34, blue 0x56 gives "ff123456" and the tooltip 0x123456.
     */
    public void setColor(Color c){
        color = c;
        onColorChanged(color);
        setToolTipText("0x" + Integer.toHexString(color.getRGB()).substring(2));
    }

    public Color getColor(){
        return color;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor(color);
        // The swatch is inset 7 px on each side and 5 px at top and bottom, so at the preferred 60
        // by 18 size it paints 46 by 8.
        g.fill3DRect(7, 5, getWidth()-14, getHeight()-10,true);
    }
}
