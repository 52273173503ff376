/*
 * Paints a browse frame's title bar as two stacked vertical gradients with rounded top corners and
 * a border. It takes the gradient and border colours from the selected or unselected preferences,
 * depending on the frame's selection state. The border rectangle extends CORNER_RADIUS below the
 * panel, so its lower rounded corners and bottom edge fall outside the panel. An optional line is
 * drawn along the bottom edge instead.
 */
package com.alravia.dbs.browse.ui;

import com.jidesoft.swing.JideSwingUtilities;
import com.alravia.dbs.preferences.AppConfig;
import com.alravia.dbs.preferences.GradientPreference;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

class TitleBarPanel extends JPanel {

    final BrowseFrame frame;

    TitleBarPanel( BrowseFrame frame, LayoutManager layout ){
        super( layout );
        this.frame = frame;
    }

    @Override
    public void paintComponent( final Graphics g ){
        JideSwingUtilities.setupAntialiasing( this.frame.titleBar, g );


        GradientPreference gradient = frame.isSelected() ? AppConfig.headerBackgroundSelected : AppConfig.headerBackground;
        final int w = getWidth();
        final int h = getHeight();
        final int hH = h / 2;
        final Graphics2D g2d = (Graphics2D) g;
        g2d.setStroke( BrowseFrame.borderStroke );

        g2d.setPaint( new GradientPaint( 0, 0, gradient.getColor1(), 0, hH, gradient.getColor2(), true ) );
        // The rounded rectangle rounds the top corners of the upper half. The rectangle starting
        // at y 10 covers the lower corners of that half so they come out square.
        g.fillRoundRect( 0, 0, w, hH, BrowseFrame.CORNER_RADIUS, BrowseFrame.CORNER_RADIUS );
        g.fillRect( 0, BrowseFrame.CORNER_RADIUS * 2 / 2, w, hH - BrowseFrame.CORNER_RADIUS * 2 / 2 );


        g2d.setPaint( new GradientPaint( 0f, hH, gradient.getColor3(), 0, h, gradient.getColor4(), true ) );
        g.fillRect( 0, hH, w, h );

        g.setColor( frame.isSelected() ? AppConfig.borderSelectedColor.getColor() : AppConfig.borderColor.getColor() );
        g.drawRoundRect( 0, 0, w - 1, h + BrowseFrame.CORNER_RADIUS, BrowseFrame.CORNER_RADIUS, BrowseFrame.CORNER_RADIUS );
        if( AppConfig.lineBelowTitle.getValue() ) {
            g.drawLine( 0, h - 1, w - 1, h - 1 );
        }
    }
}
