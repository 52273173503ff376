/*
 * A browse frame that shows one column value from a ColumnValueModel, either as an image label or
 * as a read-only text pane. Which of the two is shown is chosen once at construction from
 * hasImage. A listener on the value model refreshes the icon, text and bottom-bar title whenever
 * the filter store's model is in the loaded state. Once the filter store's table reports itself
 * modified, the listener disposes the viewer instead. The frame opens at 200 by 200 pixels at
 * (40,20) and is brought to the front.
 */
package com.alravia.dbs.browse.ui;

import com.alravia.dbs.browse.loader.ColumnValueModel;
import com.alravia.dbs.browse.loader.FilterStore;
import com.alravia.dbs.browse.loader.LoadState;
import com.alravia.dbs.preferences.AppConfig;
import com.alravia.dbs.layout.model.Column;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class BrowseViewer extends BrowseFrame {

    final JTextPane textPane = new JTextPane();
    final JLabel iconLabel = new JLabel();
    final JLabel bottomBarLabel = new JLabel();
    /**
     * Static, so every viewer returns the same list from getChildFrames; nothing in this class
     * adds to it.
     */
    private static List childWindows = new ArrayList();
    private final BrowseEditor editor;

    public BrowseViewer( BrowseEditor editor, final FilterStore filterStore, Column column, final ColumnValueModel valueModel ) {
        this.editor = editor;
        // The editor is stored before this check, and an NPE is thrown if any of the three data
        // arguments is null.
        if ( filterStore == null || column == null || valueModel == null ) {
            throw new NullPointerException( "Browse Viewer initialized with some NULL parameters." );
        }
        valueModel.addTableModelListener( new TableModelListener() {
            public void tableChanged(TableModelEvent tableModelEvent) {
                // A modified table makes the shown value stale, so the viewer closes rather than
                // refreshing.
                if ( filterStore.table.isModified() ) {
                    dispose();
                } else {
                    // Events arriving in any other load state are ignored, and the previous
                    // content stays on screen.
                    if (filterStore.model.getState() == LoadState.loaded) {
                        iconLabel.setIcon( valueModel.getIcon() );
                        textPane.setText( valueModel.getText() );
                        bottomBarLabel.setText( valueModel.getTitle() );
                        bottomBarLabel.setToolTipText( valueModel.getTitle() );
                    }
                }
            }
        } );

        textPane.setEditable( false );
        // Both components are updated by the listener, but only the one chosen here is placed in
        // the scroll pane.
        JComponent component = valueModel.hasImage() ? iconLabel : textPane;
        bottomBarLabel.setHorizontalAlignment(  SwingConstants.CENTER );
        bottomBar.add( bottomBarLabel, BorderLayout.CENTER );
        JScrollPane jScrollPane = new JScrollPane( component );
        jScrollPane.getViewport().setBackground( BrowseSettings.frameBackground.getColor() );
        jScrollPane.setViewportBorder( null );
        jScrollPane.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, AppConfig.borderColor.getColor() ) );
        getContentPane().add( jScrollPane, BorderLayout.CENTER );
        updateUI();
        setSize( 200, 200 );
        setVisible( true );
        setLocation( 40, 20 );
        toFront();
    }

    @Override
    public List getChildFrames() {
        return childWindows;
    }

    @Override
    public BrowseEditor getEditor() {
        return editor;
    }

}
