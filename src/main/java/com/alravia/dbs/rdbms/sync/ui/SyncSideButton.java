/*
 * A toggle button used as the table cell renderer for one sync side. Its alignment and icon mirror
 * for the left or right side. The button shows the change's action name for that side, and it is
 * pressed when the change's action points toward that side.
 */
package com.alravia.dbs.rdbms.sync.ui;

import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideToggleButton;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.rdbms.sync.actions.ChangeHandler;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncAction;
import com.alravia.dbs.rdbms.sync.compare.tree.SyncSide;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class SyncSideButton  extends JideToggleButton  implements TableCellRenderer {
    private final SyncSide side;

    public SyncSideButton(SyncSide side) {
        this.side = side;
        // Left buttons align left with the text after the icon, and right buttons do the mirror
        // image, so the two columns face each other.
        setHorizontalAlignment( side==SyncSide.left ? SwingConstants.LEFT : SwingConstants.RIGHT);
        setHorizontalTextPosition(side == SyncSide.left ? SwingConstants.RIGHT : SwingConstants.LEFT);
        setButtonStyle(JideButton.TOOLBOX_STYLE);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The icon is set on every call because one renderer instance is reused for all cells.
        setIcon( side== SyncSide.left ? SwingUtils.loadIcon("sync_left.png") : SwingUtils.loadIcon("sync_right.png") );
        // For other values the text and selection are cleared.
        if( value instanceof ChangeHandler) {
            ChangeHandler change = (ChangeHandler) value;
            setText(change.getActionName(side));
            // For example, the left button is pressed only when the action is toLeft. A right-side
            // button for that same change stays raised.
            setSelected(side == SyncSide.left ? change.getAction() == SyncAction.toLeft : change.getAction() == SyncAction.toRight);
        } else {
            setText("");
            setSelected(false);
        }
        return this;
    }
}
