/*
 * Modal dialog that shows a two-column Properties grid of labels and values, with a Close button
 * that disposes it. The constructor builds, packs, centers and shows the window, so it returns
 * only once the dialog is closed.
 */
package com.alravia.dbs.dialogs;

import com.alravia.dbs.deadlock.Logger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EnvironmentDialog extends JDialog {
    static final String CLOSE_COMMAND = "close";

    public EnvironmentDialog(Frame parent) {
        super(parent, "Environment ", true);

        JPanel props = new JPanel();
        props.setLayout(new GridBagLayout());
        props.setBorder(BorderFactory.createTitledBorder("Properties"));

        final JButton close = new JButton(new AbstractAction("Close") {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        // Starting at -1 lets every add be preceded by gridy++, so the first row is 0.
        gbc.gridy = -1;

        gbc.gridy++;
        props.add(new JLabel("Executable path: "), gbc);
        gbc.gridy++;
        props.add(new JLabel("Running path: "), gbc);
        gbc.gridy++;
        props.add(new JLabel("Resources path: "), gbc);

        // The second column holds the values in the same row order; the executable and running
        // path values are empty and only the resources row shows Logger.appDir.
        gbc.gridx = 1;
        gbc.gridy = -1;

        gbc.gridy++;
        props.add(new JLabel(""), gbc);
        gbc.gridy++;
        props.add(new JLabel(""), gbc);
        gbc.gridy++;
        props.add(new JLabel("" + Logger.appDir), gbc);

        JPanel buttonPan = new JPanel();
        buttonPan.setLayout(new FlowLayout(FlowLayout.RIGHT));

        buttonPan.add(close);

        Container contentPan = getContentPane();
        contentPan.setLayout(new BorderLayout());
        contentPan.add(props, BorderLayout.NORTH);
        contentPan.add(buttonPan, BorderLayout.SOUTH);

        pack();
        // A null reference component centers the dialog on the screen.
        setLocationRelativeTo(null);
        setResizable(false);

        // Because the dialog is modal, this call blocks until the dialog is closed.
        setVisible(true);
    }
}
