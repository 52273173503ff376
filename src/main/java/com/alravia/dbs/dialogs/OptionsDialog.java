/*
 * Asks the user to pick one of several options in a modal dialog and records the choice as an
 * index. The constructor shows the dialog and, since it is modal, returns only after it is
 * disposed, so getSelectedIndex can be read right after construction. The content panel holds one
 * radio button with an indented description per title, and the Next action copies the chosen
 * button's position into selectedIndex.
 */
package com.alravia.dbs.dialogs;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideBoxLayout;
import com.alravia.dbs.diagram.util.swing.SwingBorders;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class OptionsDialog extends StandardDialog {

    private final String[] titles;
    private final String[] descriptions;
    /**
     * Stays -1 when the dialog is cancelled or closed, or when there are no options; otherwise it
     * is the position in titles of the chosen option.
     */
    int selectedIndex = -1;
    /**
     * Radio buttons in the same order as titles, so a button's position in this list is the index
     * reported to callers.
     */
    final List buttons = new ArrayList();

    public OptionsDialog(JFrame owner, String title, String[] titles, String[] descriptions) {
        super(owner, title, true);
        // Both arrays are stored before pack() because building the content panel reads them.
        this.titles = titles;
        this.descriptions = descriptions;
        pack();
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    public JComponent createBannerPanel() {
        return null;
    }

    public JComponent createContentPanel() {
        JPanel contentPane = new JPanel();
        contentPane.setBorder(SwingBorders.titledBorderWithMargin("Options"));
        final JideBoxLayout boxLayout = new JideBoxLayout(contentPane, JideBoxLayout.Y_AXIS);
        boxLayout.setGap(2);
        contentPane.setLayout(boxLayout);

        ButtonGroup group = new ButtonGroup();
        // descriptions needs at least as many entries as titles, or descriptions[i] throws.
        for ( int i=0;i<titles.length;i++ ) {
            JRadioButton button = new JRadioButton(titles[i]);
            buttons.add(button);
            contentPane.add(button);
            final JLabel descr = new JLabel(descriptions[i]);
            descr.setBorder(BorderFactory.createEmptyBorder(0,30,5,0));
            contentPane.add(descr);
            group.add(button);
            // The first option starts selected, so pressing Next without changing anything yields
            // 0.
            if (i==0) button.setSelected(true);
        }
        return contentPane;
    }

    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonsPanel = new ButtonPanel();
        JButton nextButton = new JButton();
        JButton cancelButton = new JButton();
        cancelButton.setName("CANCEL");
        buttonsPanel.addButton(nextButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonsPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);

        cancelButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        nextButton.setAction(new AbstractAction("Next >") {
            public void actionPerformed(ActionEvent e) {
                // The ButtonGroup allows one selected button at most, so at most one assignment
                // happens; with titles {"A","B","C"} and "B" chosen, selectedIndex becomes 1.
                for ( int i=0;i<buttons.size();i++) {
                    if (((JRadioButton)buttons.get(i)).isSelected()) selectedIndex = i;
                }
                dispose();
            }
        });
        setDefaultCancelAction(cancelButton.getAction());
        // Enter activates Cancel, not Next.
        getRootPane().setDefaultButton(cancelButton);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonsPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return buttonsPanel;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
