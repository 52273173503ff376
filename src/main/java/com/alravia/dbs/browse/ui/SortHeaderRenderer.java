/*
 * Draws the header cells of a browse window's data table: a gradient background, a find icon in
 * the top-right corner and the column title with a sort-direction icon. One instance serves every
 * header cell. getTableCellRendererComponent sets the selected and filtered flags and the icon,
 * and paintComponent reads them when that cell is painted, so a cell must be configured before it
 * is painted. The selected cell is the one whose visible index equals sortColumn, which is set
 * through setSortColumn or the public field. While the model has no columns, a blank label is
 * returned instead.
 */
package com.alravia.dbs.browse.ui;

import com.jidesoft.grid.ContextSensitiveCellRenderer;
import com.alravia.dbs.browse.loader.FilterStore;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.layout.model.Column;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;

public class SortHeaderRenderer extends ContextSensitiveCellRenderer {

    public final ImageIcon findIcon = SwingUtils.loadIcon("find_small.png" );
    public final ImageIcon findGrayIcon = SwingUtils.loadIcon("find_small_gray.png" );
    /**
     * Also the vertical span of the gradients below, so each gradient fits the header exactly.
     */
    private static final int HEADER_HEIGHT = 24;
    private final GradientPaint activeBackground;
    private final GradientPaint inactiveBackground;
    private final GradientPaint selectedBackground;
    private final GradientPaint selectedActiveBackground;
    private final BrowseWindow browseWindow;
    private final JLabel emptyLabel = new JLabel();
    private boolean selected = false;
    private boolean filtered = false;
    public int sortColumn = -1;

    public SortHeaderRenderer(BrowseWindow browseWindow ) {
        this.browseWindow = browseWindow;
        setHorizontalAlignment( JLabel.CENTER );
        setHorizontalTextPosition( JLabel.LEFT);
        setVerticalAlignment( JLabel.BOTTOM ) ;
        setOpaque( false );
        setPreferredSize( new Dimension( 10, HEADER_HEIGHT ) );
        activeBackground = new GradientPaint( 0, 0, BrowseSettings.tableHeaderBackground.getColor1(), 0, HEADER_HEIGHT, BrowseSettings.tableHeaderBackground.getColor4() );
        inactiveBackground = new GradientPaint( 0, 0, BrowseSettings.tableHeaderBackground.getColor1(), 0, HEADER_HEIGHT, BrowseSettings.tableHeaderBorder.getColor() );
        // Both ends use the same color, so this paints a solid fill.
        selectedBackground = new GradientPaint( 0, 0, BrowseSettings.tableHeaderSelectedBackground.getColor1(), 0, HEADER_HEIGHT/2, BrowseSettings.tableHeaderSelectedBackground.getColor1() );
        // Above y 12 this paint holds color1; from 12 to 24 it fades to the border color.
        selectedActiveBackground = new GradientPaint( 0, HEADER_HEIGHT/2, BrowseSettings.tableHeaderBackground.getColor1(), 0, HEADER_HEIGHT, BrowseSettings.tableHeaderBorder.getColor() );
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int aVisibleIndex) {
        final FilterStore filterStore = browseWindow.filterStore;
        // -1 matches no visible index, so no column is drawn as selected until a sort column is
        // set.
        selected = sortColumn == aVisibleIndex;
        setIcon( null );
        setText( String.valueOf( value ) );
        // The text and icon set above are left on this renderer, but the blank label is what gets
        // shown.
        if ( browseWindow.filterStore.model.getColumnCount() == 0 ) {
            return emptyLabel;
        }
        // Guards convertColumnIndexToModel against indexes beyond the table's current columns.
        if ( aVisibleIndex < browseWindow.dataTable.getColumnCount() ) {
            final int column = browseWindow.dataTable.convertColumnIndexToModel( aVisibleIndex );
            final Column columnInfo = filterStore.model.getColumnInfo( row, column );
            // Decides whether paintComponent draws the colored or the gray find icon.
            filtered = filterStore.hasFilter( columnInfo );
            // 1 means ascending, -1 descending, 0 none. Any other value leaves the icon cleared
            // above.
            switch (filterStore.getOrder(columnInfo)) {
                case 1:
                    setIcon( UIManager.getIcon("Table.ascendingSortIcon") );
                    break;
                case 0:
                    setIcon( null);
                    break;
                case -1:
                    setIcon( UIManager.getIcon("Table.descendingSortIcon"));
                    break;
            }
        }
        return this;
    }

    protected void paintComponent(Graphics g) {
        ((Graphics2D)g).setPaint( selected ? selectedActiveBackground : inactiveBackground );
        g.fillRect( 0, 0, getWidth(), getHeight() );
        ((Graphics2D)g).setPaint( selected ? selectedBackground : activeBackground );
        g.fillRect( 0, 0, getWidth()-1, getHeight()-1 );

        if ( filtered ) {
            // Placed 2 pixels from the right and top edges. For example, a 16-pixel icon in a
            // 100-pixel cell starts at x 82.
            findIcon.paintIcon( this, g, getWidth()-findIcon.getIconWidth()-2,2);
        } else {
          findGrayIcon.paintIcon( this, g, getWidth()-findGrayIcon.getIconWidth()-2,2);
        }
        // Called last so the title and sort icon draw over the background. The label is
        // non-opaque, so it does not clear what was painted here.
        super.paintComponent(g);
    }

    public void setSortColumn(int sortColumn) {
        this.sortColumn = sortColumn;
    }
}
