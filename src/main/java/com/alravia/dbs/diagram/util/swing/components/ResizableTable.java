/*
 * JTable whose columns are resized by dragging near their right edges, changing preferred widths.
 * A press records which edge is under the mouse and the current offset. Each drag moves width
 * between that column and the next, then stores the new offset, and release ends the drag. Moving
 * the mouse switches to the east-resize cursor near an edge. setResizable(false) stops presses,
 * drags and cursor changes from resizing.
 */
package com.alravia.dbs.diagram.util.swing.components;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * A JTable which allows column resizing by dragging the mouse on the column edges.
 * The implementation sets the preferredWidth of the columns.
 */
public class ResizableTable extends JTable {
    public static final long serialVersionUID = 1975340L;
    /**
     * Index of the column being resized, or -1 when no resize drag is in progress.
     */
    int resizingColumn = -1;
    /**
     * Mouse x relative to the visible rectangle's left edge at the last press or drag event.
     */
    int dragOffset = 0;
    boolean resizable = true;

    public ResizableTable() {
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (resizable) {
                    resizingColumn = findResizeColumn(e);
                    // Measured against the visible rectangle, so horizontal scrolling between
                    // events does not count as mouse movement.
                    dragOffset = e.getX() - getVisibleRect().x;
                }
            }

            public void mouseReleased(MouseEvent e) {
                setCursor(Cursor.getDefaultCursor());
                // Release always restores the default cursor and ends resizing, even when resizing
                // is disabled.
                resizingColumn = -1;
            }
        });
        addMouseMotionListener(new MouseMotionListener() {
            public void mouseDragged(MouseEvent e) {
                if (resizable) {
                    if (resizingColumn > -1) {
                        TableColumn column = columnModel.getColumn(resizingColumn);
                        int moveX = e.getX() - getVisibleRect().x;
                        if (resizingColumn < columnModel.getColumnCount() - 1) {
                            TableColumn nextCol = columnModel.getColumn(resizingColumn + 1);
                            // The next column gives up what this column gains, keeping the sum.
                            // For example, offset 100 and mouse at 110: this column grows by 10
                            // and the next shrinks by 10. The last column has no neighbour, so it
                            // changes alone.
                            nextCol.setPreferredWidth(nextCol.getPreferredWidth() - moveX + dragOffset);
                        }
                        column.setPreferredWidth(column.getPreferredWidth() + moveX - dragOffset);
                        // Storing the new offset makes each drag event apply only the movement
                        // since the previous event.
                        dragOffset = moveX;
                        repaint();
                    }
                }
            }

            public void mouseMoved(MouseEvent e) {
                if (resizable) {
                    int col = findResizeColumn(e);
                    if (col > -1) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                    } else {
                        setCursor(Cursor.getDefaultCursor());
                    }
                }
            }
        });
    }

    private int findResizeColumn(MouseEvent e) {
        int sum = 0;
        for (int i = 0; i < getColumnCount(); i++) {
            int width = columnModel.getColumn(i).getWidth();
            // Adds current widths from the left and returns the first column whose right edge is
            // less than 2 pixels from the mouse x, or -1 if none. With widths 50 and 80, x 49 to
            // 51 gives column 0 and x 129 to 131 gives column 1.
            if (Math.abs(sum + width - e.getX()) < 2) {
                return i;
            }
            sum += width;
        }
        return -1;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }
}
