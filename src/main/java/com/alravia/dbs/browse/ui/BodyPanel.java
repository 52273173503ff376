/*
 * Paints a browse frame's bottom bar: two vertical gradient halves whose colours follow the
 * frame's selection state, an outline, and an optional top line. Preferences are read on every
 * paint, so any change shows at the next repaint.
 */
package com.alravia.dbs.browse.ui;

import com.alravia.dbs.preferences.AppConfig;
import com.alravia.dbs.preferences.GradientPreference;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

class BodyPanel extends JPanel{

    /**
     * Read only through isSelected, which picks both the gradient and the border colour.
     */
    final BrowseFrame frame;

    BodyPanel( BrowseFrame frame, LayoutManager layout ){
        super( layout );
        this.frame = frame;
    }

    @Override
    public void paintComponent( final Graphics g ){
        GradientPreference gradient = frame.isSelected() ? AppConfig.headerBackgroundSelected : AppConfig.headerBackground;
        final int w = getWidth();
        final int h = getHeight();
        // hH splits the bar into two gradient halves; for a height of 21, hH is 10 and the lower
        // half starts at row 10.
        final int hH = h / 2;

        final Graphics2D g2d = (Graphics2D) g;
        g2d.setStroke( BrowseFrame.borderStroke );

        // The colours are the title bar gradient reversed, so the bottom bar mirrors it.
        g2d.setPaint( new GradientPaint( 0, 0, gradient.getColor4(), 0, hH, gradient.getColor3(), true ) );
        g.fillRect( 0, 0, w, hH );

        g2d.setPaint( new GradientPaint( 0f, hH, gradient.getColor2(), 0, h, gradient.getColor1(), true ) );
        g.fillRoundRect( 0, hH, w, h, BrowseFrame.CORNER_RADIUS, BrowseFrame.CORNER_RADIUS );
        // CORNER_RADIUS * 2 / 2 is just CORNER_RADIUS, so this strip squares off the upper corners
        // of the rounded fill that starts at hH.
        g.fillRect( 0, hH, w, hH - BrowseFrame.CORNER_RADIUS * 2 / 2  );

        g.setColor( frame.isSelected() ? AppConfig.borderSelectedColor.getColor() : AppConfig.borderColor.getColor() );
        // The outline starts CORNER_RADIUS above the panel, so only its bottom corners are
        // rounded.
        g.drawRoundRect( 0, -BrowseFrame.CORNER_RADIUS, w - 1, BrowseFrame.CORNER_RADIUS + h -1, BrowseFrame.CORNER_RADIUS, BrowseFrame.CORNER_RADIUS );
        if( AppConfig.lineBelowTitle.getValue() ) {
            g.drawLine( 0, 0, w - 1, 0 );
        }
    }
}
