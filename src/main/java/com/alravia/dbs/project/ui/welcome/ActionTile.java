/*
 * Shows one Swing Action three ways: an icon-only button in the left column spanning both rows, a
 * hyperlink-style button with the action's name, and a label with its short description
 * underneath. Both buttons wrap the same Action, so clicking either runs it. WelcomePanel lays
 * these tiles out and keeps one tile's textButton as a popup anchor.
 */
package com.alravia.dbs.project.ui.welcome;

import com.jidesoft.plaf.basic.ThemePainter;
import com.jidesoft.swing.JideButton;
import com.alravia.dbs.diagram.util.swing.PaddedTableLayout;

import java.awt.Color;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ActionTile extends JPanel {

    final WelcomePanel owner;
    public final JideButton textButton;

    public ActionTile(final WelcomePanel owner,  final javax.swing.Action action) {
        // Two columns and two rows, each sized to its preferred size first and then filling what
        // is left.
        super( new PaddedTableLayout( new double[][] { { -2.0, -1.0}, { -2.0, -1.0}}));
        this.owner = owner;
        setOpaque(false);

        JideButton button = new JideButton(action);
        button.setButtonStyle(JideButton.TOOLBOX_STYLE);
        button.setIcon((Icon)action.getValue(Action.SMALL_ICON));
        // A button built from an Action takes its text from the action's name, so it is cleared to
        // leave this button icon-only.
        button.setText( null );
        button.setOpaque(true);
        button.setBackground(new Color(0xC9CDD9));
        button.setBackgroundOfState(ThemePainter.STATE_ROLLOVER, new Color(0xB5BED6));
        button.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(0xA6AAB6), 1), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        button.setFocusable(false);
        add(button, "0,0,0,1,c,c");

        textButton = new JideButton(action);
        textButton.setButtonStyle(JideButton.HYPERLINK_STYLE);
        textButton.setText( "<html><h3><u>" + action.getValue( Action.NAME) );
        textButton.setForeground( new Color( 0x2F4360));
        // The link shows text only, because the left button already carries the action's icon.
        textButton.setIcon( null );
        add(textButton, "1,0,l,c");

        add(new JLabel( (String)action.getValue(Action.SHORT_DESCRIPTION)), "1,1,l,t");
    }
}
