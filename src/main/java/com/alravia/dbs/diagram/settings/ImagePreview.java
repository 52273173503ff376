/*
 * Holds a BackgroundImageSetting set through setImage and, on paint, fills a raised 3D box in the
 * foreground color, then draws the setting's preview image over it; setImage must come before the
 * first paint, since paintComponent reads the setting unconditionally.
 */
package com.alravia.dbs.diagram.settings;

import com.alravia.dbs.preferences.BackgroundImageSetting;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Table-cell preview of a background setting, sized like a ColorSwatch.
 */
public class ImagePreview extends JPanel {

    private BackgroundImageSetting image;

    public ImagePreview() {
        setPreferredSize(ColorSwatch.SWATCH_SIZE);
        setMaximumSize(ColorSwatch.SWATCH_SIZE);
        setOpaque(true);
    }

    public void setImage(BackgroundImageSetting image) {
        this.image = image;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Painting width is capped at ColorSwatch.MAX_PAINT_WIDTH, 70 pixels.
        int w = Math.min(ColorSwatch.MAX_PAINT_WIDTH, getWidth());
        g.setColor(getForeground());
        g.fill3DRect(ColorSwatch.OFFSET_X, ColorSwatch.OFFSET_Y, w, getHeight() - 2 * ColorSwatch.OFFSET_Y, true);
        // This corner-form drawImage copies the source region (0,0)–(w, height-4) into the
        // destination corners (OFFSET_X, OFFSET_Y)–(w, height), scaling when they differ.
        g.drawImage(image.getPreviewImage(), ColorSwatch.OFFSET_X, ColorSwatch.OFFSET_Y, w, getHeight(), 0, 0, w, getHeight() - 4, null);
    }

}
