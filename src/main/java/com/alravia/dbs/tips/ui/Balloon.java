/*
 * Shows a rounded balloon tip whose content is a two-by-two panel: a hide button sits at the top
 * of the right column, and the given component sits below it. The left column stays empty unless
 * addBulbIcon places a bulb icon spanning both rows. The hide button's action is looked up in the
 * workspace context's action map for this balloon, where it is bound to the @Action method
 * hideBalloon.
 */
package com.alravia.dbs.tips.ui;

import com.jidesoft.swing.JideButton;
import com.jidesoft.tooltip.BalloonTip;
import com.jidesoft.tooltip.shapes.RoundedRectangularBalloonShape;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.project.ui.frame.Workspace;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.application.Action;

public class Balloon extends BalloonTip {

    private final Workspace workspace;
    /**
     * Kept as a field so that setShapePosition can change the position of the shape installed by
     * the constructor.
     */
    private final RoundedRectangularBalloonShape shape = new RoundedRectangularBalloonShape();
    // two preferred-size columns and two preferred-size rows
    private final JPanel panel = new JPanel(
            new PaddedTableLayout(10, 0, new double[][]{ {-2.0, -2.0}, {-2.0, -2.0}}));

    public Balloon(Workspace workspace, String labelText) {
        this(workspace, new JLabel(labelText));
    }

    public Balloon(Workspace workspace, JComponent c) {
        this.workspace = workspace;
        panel.setOpaque(false);
        JideButton button = new JideButton(getAction("hideBalloon"));
        button.setHorizontalAlignment(SwingConstants.RIGHT);
        // Layout constraints read column, row, horizontal alignment, vertical alignment, so the
        // button sits right-aligned in column 1, row 0.
        panel.add(button, "1,0,r,c");
        panel.add(c, "1,1,c,c");
        setContent(panel);
        shape.setCornerSize(10);
        setBalloonShape(shape);
    }

    /**
     * Fills the otherwise empty column 0 with the bulb icon, centred across rows 0 and 1; calling
     * this more than once adds another label to the same cell.
     */
    public void addBulbIcon() {
        panel.add(new JLabel(SwingUtils.loadIcon("bulb.png")),
                "0,0,0,1,c,c" // col1, row, col2, row2, alignX, alignY
        );
    }

    @Action
    public void hideBalloon() {
        super.hide();
    }

    public javax.swing.Action getAction(String actionName) {
        return workspace.getContext().getActionMap(this).get(actionName);
    }

    public void setShapePosition(int newPosition) {
        shape.setPosition(newPosition);
    }

    public void resetShape() {
        RoundedRectangularBalloonShape shape = new RoundedRectangularBalloonShape();
        shape.setPosition(SwingConstants.RIGHT);
        setBalloonShape(shape);
    }

}
