/*
 * Hosts browse windows as internal frames on a desktop pane and paints what lies beneath them: the
 * layout background, an optional page grid, frame shadows, and arrowed connector lines from each
 * frame to its child frames. paintComponent drives the painting, and paintConnectors walks the
 * editor's window list and recurses through child frames, using SegmentSpan to choose line
 * endpoints. Adding, removing or resizing goes through refreshLayout so BrowseDesktopManager can
 * recompute the desktop size. placeFrame and sizeFrame give a new frame a position to the right of
 * the existing frames and a size taken from the visible area.
 */
package com.alravia.dbs.browse.ui;

import com.alravia.dbs.preferences.AppConfig;
import com.alravia.dbs.diagram.ui.SoftShadow;
import com.alravia.dbs.diagram.util.print.PrintHelper;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.beans.PropertyVetoException;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

public class BrowseDesktop extends JDesktopPane{

    /**
     * One stroke shared by every connector line: 1.25 pixels wide, with butt caps and mitered
     * joins.
     */
    private static final Stroke connectorStroke = new BasicStroke( 1.25f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER );
    public final PrintHelper printHelper = new PrintHelper( this, true );

    private BrowseDesktopManager desktopManager;
    private final BrowseEditor browseEditor;

    /**
     * Installs its own desktop manager, which refreshLayout later asks to resize the desktop, and
     * uses outline dragging so frames are not repainted live while they move.
     */
    public BrowseDesktop(BrowseEditor browseEditor ){
        this.browseEditor = browseEditor;
        desktopManager = new BrowseDesktopManager( this );
        setDesktopManager( desktopManager );
        setBackground( Color.WHITE);
        setOpaque( true );
        setDragMode( JDesktopPane.OUTLINE_DRAG_MODE );
    }

    /**
     * True during normal painting; print clears it so paintComponent leaves out the background
     * image and page grid while printing.
     */
    private boolean print = true;

    @Override
    public void print( Graphics g ){
        // The flag is restored after super.print returns, so only this print pass skips the
        // background.
        print = false;
        super.print( g );
        print = true;
    }

    private static final int GAP = 10;

    @Override
    protected void paintComponent( Graphics g ){
        // Connectors are painted in both modes; only the background and grid depend on the flag.
        if ( print ){
            // The background image is scaled into the full component bounds. Its source rectangle
            // is offset by the negative scroll position taken from the visible rectangle.
            Rectangle r = new Rectangle( 0, 0, this.getWidth(), this.getHeight() );
            int scrolledX = this.getVisibleRect().x;
            int scrolledY = this.getVisibleRect().y;
            // Paint parent's background
            g.drawImage( AppConfig.layoutBackground.getPreviewImage(), r.x, r.y, (r.x+ r.width), (r.y+ r.height), r.x-scrolledX, r.y-scrolledY, (r.x-scrolledX+ r.width ), (r.y-scrolledY+ r.height ), null);

            // The page grid from printHelper is drawn only when the browse model reports pages as
            // visible.
            if ( browseEditor.browseModel.isPagesVisible() ) {
                printHelper.paintGrid( g );
            }
        }
        paintConnectors( g );
    }

    private void paintConnectors( Graphics g ){
        Graphics2D graphics2D = (Graphics2D) g;

        // Saves the antialiasing hint and the composite, because the shadow pass leaves
        // AlphaComposite.Src set; both are restored after the loop.
        Object previousAntiAliasing = graphics2D.getRenderingHint( RenderingHints.KEY_ANTIALIASING );
        Composite oldComposite = graphics2D.getComposite();

        graphics2D.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

        for ( BrowseWindow frame : (List<BrowseWindow>) browseEditor.browseWindows) {
            // Paint frame shadows
            paintFrameShadow( graphics2D, frame );
            // Paint relations and arrows
            paintConnections( graphics2D, frame );
        }
        graphics2D.setComposite( oldComposite );
        graphics2D.setRenderingHint( RenderingHints.KEY_ANTIALIASING, previousAntiAliasing );
    }

    /**
     * Draws a shadow for the frame if it is visible, then recurses into every child frame whether
     * or not the parent was drawn. Border type 0 draws nested rounded outlines, each inset by
     * offset s on every side in the SoftShadow colour for s; type 1 fills one rounded rectangle
     * shifted 6 pixels right and down; any other index draws no shadow.
     */
    private void paintFrameShadow( Graphics2D graphics2D, BrowseFrame frame ){
        if (frame.isVisible() && frame.getX()> Integer.MIN_VALUE ) {

            // Shadows
            if ( AppConfig.borderType.getSelectedIndex() == 0 ) { // softer shadows, using shadow preference
                SoftShadow softShadow = new SoftShadow( AppConfig.shadowColor.getColor() );
                for ( int s = softShadow.getFirstOffset(); s <= softShadow.getLastOffset(); s++ ) {
                    graphics2D.setColor( softShadow.getColor( s ) );
                    graphics2D.drawRoundRect( frame.getX() + s, frame.getY() + s, frame.getWidth() - 2 * s, frame.getHeight() - 2 * s, 10, 10 );
                }
            } else if ( AppConfig.borderType.getSelectedIndex() == 1 ) {
                graphics2D.setColor( AppConfig.shadowColor.getColor());
                graphics2D.fillRoundRect( frame.getX() + 6, frame.getY() + 6, frame.getWidth(), frame.getHeight(), 10, 10);
            }
        }

        for( BrowseFrame childFrame : (List<BrowseFrame>) frame.getChildFrames() ) {
            paintFrameShadow( graphics2D, childFrame );
        }
        // This runs once per recursive call and leaves the Src composite in place for the caller
        // to undo.
        graphics2D.setComposite( AlphaComposite.Src );
    }

    private void paintConnections(Graphics2D g2d, BrowseFrame parentFrame ){

        // Hidden frames and frames at x = Integer.MIN_VALUE get no connectors, and neither do
        // their descendants, because the recursion happens inside this loop.
        if (!(parentFrame.isVisible() && parentFrame.getX()!=Integer.MIN_VALUE )) {
            return;
        }

        g2d.setStroke( connectorStroke );

        // Paint relations
        SegmentSpan span = new SegmentSpan( this );

        // Of four candidate segments, the shortest one is kept: parent top to child bottom, parent
        // bottom to child top, parent left to child right, and parent right to child left.
        for ( BrowseFrame childFrame : (List<BrowseFrame>) parentFrame.getChildFrames() ) {
            if ( childFrame.isVisible() ) {
                int x1 = 0;
                int y1 = 0;
                int x2 = 0;
                int y2 = 0;
                double len = Double.MAX_VALUE;

                // Horizontal span for the vertical candidates. If parent x 0..100 overlaps child x
                // 50..200, start = end = 75, which gives a vertical line at x 75. If they don't
                // overlap, the line runs between the facing edges.
                span.computeSpan( parentFrame.getX(), parentFrame.getX() + parentFrame.getWidth(), childFrame.getX(), childFrame.getX() + childFrame.getWidth() );

                double len1 = distance( span.start, parentFrame.getY(), span.end, childFrame.getY() + childFrame.getHeight() );
                if ( len > len1 ) {
                    len = len1;
                    x1 = span.start;
                    y1 = parentFrame.getY();
                    x2 = span.end;
                    y2 = childFrame.getY() + childFrame.getHeight();
                }

                len1 = distance( span.start, parentFrame.getY() + parentFrame.getHeight(), span.end, childFrame.getY() );
                if ( len > len1 ) {
                    len = len1;
                    x1 = span.start;
                    y1 = parentFrame.getY() + parentFrame.getHeight();
                    x2 = span.end;
                    y2 = childFrame.getY();
                }

                // Recomputed over the vertical extents, so the side-to-side candidates take their
                // y values from the overlap or gap of the two frames' heights.
                span.computeSpan( parentFrame.getY(), parentFrame.getY() + parentFrame.getHeight(), childFrame.getY(), childFrame.getY() + childFrame.getHeight() );

                len1 = distance( parentFrame.getX(), span.start, childFrame.getX() + childFrame.getWidth(), span.end );
                if ( len > len1 ) {
                    len = len1;
                    x1 = parentFrame.getX();
                    y1 = span.start;
                    x2 = childFrame.getX() + childFrame.getWidth();
                    y2 = span.end;
                }
                len1 = distance( parentFrame.getX() + parentFrame.getWidth(), span.start, childFrame.getX(), span.end );
                if ( len > len1 ) {
                    x1 = parentFrame.getX() + parentFrame.getWidth();
                    y1 = span.start;
                    x2 = childFrame.getX();
                    y2 = span.end;
                }

                g2d.setColor( AppConfig.foreignKeysForeground.getColor() );
                g2d.drawLine( x1, y1, x2, y2 );
                int diffX = x2 - x1;
                int diffY = y2 - y1;

                // A zero dx is replaced by 1 to avoid dividing by zero, so a vertical line gets an
                // angle of nearly ±π/2.
                if ( diffX == 0 ) {
                    diffX = 1;
                }
                // atan only covers -π/2..π/2; adding π when dx is negative turns the angle to
                // point from (x1,y1) toward (x2,y2).
                double alpha = Math.atan( diffY / ( double ) diffX );
                if ( diffX < 0 ) {
                    alpha += Math.PI;
                }

                int arrowLength = 9;

                // Steps back from the tip 9 pixels along the line.
                int ax1 = -( int ) ( Math.cos( alpha ) * arrowLength );
                int ay1 = -( int ) ( Math.sin( alpha ) * arrowLength );

                // Half-width of the arrowhead, perpendicular to the line. For a line running left
                // to right, alpha is 0, so the points are (x2,y2), (x2-9,y2-5) and (x2-9,y2+5).
                int ax2 = ( int ) ( Math.sin( alpha ) * 5.0 );
                int ay2 = ( int ) ( Math.cos( alpha ) * 5.0 );

                g2d.fillPolygon( new int[]{x2, x2 + ax1 + ax2, x2 + ax1 - ax2}, new int[]{y2, y2 + ay1 - ay2, y2 + ay1 + ay2}, 3 );
                // Recursion draws connectors from this child to its own children, so the whole
                // frame tree is covered.
                paintConnections( g2d, childFrame );
            }
        }
    }

    private double distance(int x1, int y1, int x2, int y2){
        int diffX = x2 - x1;
        int diffY = y2 - y1;
        return Math.sqrt( diffX*diffX + diffY*diffY );
    }

    /**
     * Reported as non-opaque even though the constructor calls setOpaque(true), so Swing treats
     * the pane as not covering everything behind it.
     */
    @Override
    public boolean isOpaque(){
        return false;
    }

    @Override
    public void setBounds( final int x, final int y, final int w, final int h ){
        super.setBounds( x, y, w, h );
        refreshLayout();
    }

    /**
     * Adds the frame, updates the desktop size, brings the frame to the front, shows it and
     * selects it. If selection is vetoed, the frame is sent behind the others instead.
     */
    public Component addFrame( final JInternalFrame frame ){
        final Component component = super.add( frame );
        refreshLayout();
        moveToFront( frame );
        frame.setVisible( true );
        try{
            frame.setSelected( true );
        } catch ( PropertyVetoException ex ) {
            frame.toBack();
        }
        return component;
    }

    /**
     * Puts the frame at y = GAP, just right of the rightmost existing frame. For frames spanning x
     * 10..310 and 320..520, lastX becomes 530. With no frames it is GAP, which is 10.
     */
    public void placeFrame( JInternalFrame jInternalFrame ) {
        int lastX = GAP;
        JInternalFrame[] frames = getAllFrames();
        if ( frames != null ) {
            for ( JInternalFrame frame : frames ) {
                lastX = Math.max( lastX, frame.getX() + frame.getWidth() + GAP );
            }
        }
        jInternalFrame.setLocation( lastX, GAP );
    }

    /**
     * Width is half the visible width minus 20, capped at 1.3 times the height; height is the
     * visible height minus 20; both have a floor of 200. A 1000x600 view gives 480x580.
     */
    public void sizeFrame( JInternalFrame jInternalFrame ) {
        int maxWidth = this.getVisibleRect().width/2 - GAP*2;
        int maxHeight = this.getVisibleRect().height-GAP*2;
        maxWidth = Math.min( maxWidth, (int)( maxHeight * 1.3 ) );
        Dimension preferred = new Dimension( Math.max( 200, maxWidth ), Math.max( 200, maxHeight ) );
        jInternalFrame.setPreferredSize( preferred );
        jInternalFrame.setSize( preferred );
    }

    @Override
    public void remove( final Component c ){
        super.remove( c );
        refreshLayout();
    }

    /**
     * Minimum, maximum and preferred size are all pinned to the same dimension, so layouts and
     * scroll panes see exactly this size.
     */
    public void setDesktopSize( final int width, final int height ){
        final Dimension dim = new Dimension( width, height );
        setMinimumSize( dim );
        setMaximumSize( dim );
        setPreferredSize( dim );
    }

    /**
     * Skipped while the pane has no parent or is hidden, so calls made during construction or
     * before display do not reach the desktop manager.
     */
    private void refreshLayout(){
        if ( getParent() != null && isVisible() ){
            desktopManager.updateDesktopSize();
        }
    }

    @Override
    public String toString(){
        return browseEditor.toString();
    }
}
