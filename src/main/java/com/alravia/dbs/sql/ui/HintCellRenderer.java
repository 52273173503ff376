/*
 * Draws each auto-complete hint row with one shared panel holding two labels: the value's text on
 * the left and, for columns and tables, the owning table or schema on the right in small type. The
 * list calls getListCellRendererComponent for every row, so all per-row state is rewritten on each
 * call and the same panel is returned.
 */
package com.alravia.dbs.sql.ui;

import com.alravia.dbs.diagram.model.DiagramTable;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.layout.model.Column;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Renders the entries of the auto-complete hint list.
 */
class HintCellRenderer extends JPanel implements ListCellRenderer {
    /**
     * Row backgrounds for selected and unselected rows; the label text switches between white and
     * black to match.
     */
    private static final Color selectedBackground = new Color(0x0052A4);
    private static final Color normalBackground = new Color(0xEBF4FE);

    private final JLabel leftLabel = new JLabel();
    private final JLabel rightLabel = new JLabel();

    public HintCellRenderer() {
        super(new PaddedTableLayout(5, 0,
                new double[][]{
                        {3, -2, 40, -1, 3},
                        {2, -2, 2},
                }));
        add(leftLabel, "1,1,l,c");
        add(rightLabel, "3,1,r,c");
        leftLabel.setMaximumSize(new Dimension(220, 24));
        // Puts the table or schema name to the left of its icon.
        rightLabel.setHorizontalTextPosition(JLabel.LEFT);
        rightLabel.setFont(new Font(Font.DIALOG, Font.PLAIN, 10));
        rightLabel.setForeground(Color.LIGHT_GRAY);
        setOpaque(true);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Text and icons are reset before the type checks because the panel is reused; without
        // this, a keyword row would keep the previous column's table name and icons.
        leftLabel.setText(String.valueOf(value));
        rightLabel.setText(null);
        leftLabel.setIcon(null);
        rightLabel.setIcon(null);
        if( value instanceof Column) {
            Column col = (Column)value;
            leftLabel.setIcon(col.getIcon());
            rightLabel.setText(col.getTable().getName());
            rightLabel.setIcon(col.getTable().getIcon());
        } else
        if( value instanceof DiagramTable) {
            DiagramTable table = (DiagramTable)value;
            leftLabel.setIcon(table.getIcon());
            rightLabel.setText(table.getSchema().getName());
            rightLabel.setIcon(table.getSchema().getIcon());
        }
        setBackground(isSelected ? selectedBackground : normalBackground);
        leftLabel.setForeground(isSelected ? Color.WHITE : Color.BLACK);
        rightLabel.setForeground(isSelected ? Color.WHITE : Color.BLACK);
        return this;
    }
}
