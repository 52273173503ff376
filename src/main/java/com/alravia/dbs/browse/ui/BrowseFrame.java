/*
 * Abstract internal frame for the browse desktop. It replaces the standard title bar with a
 * painted panel holding the title label and a close button, and adds a bottom bar that moves the
 * frame when dragged and has a corner label that resizes it. Every move, resize, show, hide,
 * iconify or deiconify repaints the editor, so the connectors the desktop draws between frames
 * follow the frame. Subclasses supply the editor and the child frames that the desktop links with
 * arrows.
 */
package com.alravia.dbs.browse.ui;

import com.jidesoft.swing.JideButton;
import com.alravia.dbs.preferences.AppConfig;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.SwingUtils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.basic.BasicInternalFrameUI;
import javax.swing.plaf.metal.MetalInternalFrameUI;

public abstract class BrowseFrame extends JInternalFrame {

    static Stroke borderStroke = new BasicStroke( 1F );
    public static final int CORNER_RADIUS = 10;
    protected final JLabel titleLabel = new JLabel( "" );
    /**
     * Resize offsets: the negated press point inside the resize label, set on mouse press and read
     * on drag.
     */
    int dragOffsetX;
    int dragOffsetY;
    /**
     * Move offsets: the frame location minus the pointer's screen position at press, set by
     * FrameDragListener and read by the bottom bar drag listener.
     */
    int moveOffsetX;
    int moveOffsetY;

    protected final JPanel titleBar = new TitleBarPanel( this, new PaddedTableLayout( 2, 0, new double[][]{{ 2, -2, -1, -2, -2, 2}, { 1, -2, 1 }} ) );
    protected final JPanel bottomBar = new BodyPanel( this, new BorderLayout() );
    public abstract BrowseEditor getEditor();

    public BrowseFrame(){

        titleBar.add( titleLabel, "2,1,c,b" );

        final JideButton closeButton = new JideButton( new AbstractAction( "", SwingUtils.loadIcon( "close_white.png" ) ){
            @Override
            public void actionPerformed( ActionEvent e ){
                // Closing disposes the frame instead of going through the default close handling.
                dispose();
            }
        } );
        closeButton.setButtonStyle( JideButton.TOOLBAR_STYLE );
        closeButton.setMargin( new Insets( 0, 0, 0, 0 ) );
        titleBar.add( closeButton, "4,1,c,c" );

        final JLabel resizeButton = new JLabel( SwingUtils.loadIcon( "browse_resize.png" ) );
        resizeButton.addMouseListener( new MouseAdapter(){
            @Override
            public void mousePressed( final MouseEvent e ){
                dragOffsetX = -e.getX();
                dragOffsetY = -e.getY();
            }
        } );

        resizeButton.addMouseMotionListener( new MouseMotionAdapter(){
            @Override
            public void mouseDragged( final MouseEvent e ){
                // New size = current size + pointer movement since the press, with a floor of 100
                // pixels per side. Pressing at x 5 and dragging to x 25 widens the frame by 20.
                setSize( Math.max( 100, dragOffsetX + getWidth() + e.getX() ), Math.max( 100, dragOffsetY + getHeight() + e.getY() ) );
            }
        } );

        MouseMotionAdapter dragListener = new MouseMotionAdapter(){
            @Override
            public void mouseDragged( final MouseEvent e ){
                // Adding the stored offset keeps the grab point under the pointer. A frame at x
                // 100 pressed at screen x 450 has offset -350, so at pointer x 470 it moves to
                // 120.
                setLocation( moveOffsetX + e.getLocationOnScreen().x, moveOffsetY + e.getLocationOnScreen().y );
            }
        };

        // The editor is repainted on every geometry or visibility change because connectors and
        // shadows are painted on the desktop behind the frames, not inside them.
        addComponentListener( new ComponentListener(){
            @Override
            public void componentShown( ComponentEvent event ){
                getEditor().repaint();
            }

            @Override
            public void componentHidden( ComponentEvent componentEvent ){
                getEditor().repaint();
            }

            @Override
            public void componentMoved( ComponentEvent event ){
                getEditor().repaint();
            }

            @Override
            public void componentResized( ComponentEvent event ){
                getEditor().repaint();
            }
        } );

        addInternalFrameListener( new InternalFrameAdapter(){
            @Override
            public void internalFrameActivated( InternalFrameEvent internalFrameEvent ){
                titleLabel.setForeground( AppConfig.headerForegroundSelected.getColor() );
                repaint();
            }

            @Override
            public void internalFrameDeactivated( InternalFrameEvent internalFrameEvent ){
                titleLabel.setForeground( AppConfig.headerForeground.getColor() );
                repaint();
            }

            @Override
            public void internalFrameIconified( InternalFrameEvent internalFrameEvent ){
                getEditor().repaint();
            }

            @Override
            public void internalFrameDeiconified( InternalFrameEvent internalFrameEvent ){
                getEditor().repaint();
            }
        } );


        // dragHandler is a field initializer, so it is already set when the constructor body runs
        // even though it is declared later.
        bottomBar.addMouseListener( dragHandler );
        bottomBar.addMouseMotionListener( dragListener );

        resizeButton.setCursor( Cursor.getPredefinedCursor( Cursor.NW_RESIZE_CURSOR ) );
        bottomBar.add( resizeButton, BorderLayout.EAST );


        getContentPane().add( bottomBar, BorderLayout.SOUTH );
    }

    @Override
    public void setTitle( String title ){
        titleLabel.setText( title );
    }

    @Override
    public void updateUI(){
        super.updateUI();
        setRootPaneCheckingEnabled( false );
        BasicInternalFrameUI ui = new MetalInternalFrameUI( this );
        setUI( ui );
        ui.setNorthPane( titleBar );
        setRootPaneCheckingEnabled( true );
    }

    public abstract List getChildFrames(  );
    MouseAdapter dragHandler = new FrameDragListener( this);





}
