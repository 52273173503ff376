/*
 * Edits a FilePreference as a path label plus a Choose button that opens an image file chooser
 * owned by the given dialog. bindNode shows the stored path. A chosen file's absolute path goes
 * into the label, its tooltip and the bound preference.
 */
package com.alravia.dbs.diagram.settings;

import com.alravia.dbs.dialogs.FileChooserTask;
import com.alravia.dbs.dialogs.FileDialogMode;
import com.alravia.dbs.dialogs.FileType;
import com.alravia.dbs.preferences.FilePreference;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ImageChooserPanel extends JPanel {

    public ImageChooserPanel(JDialog owner) {
        super(new FlowLayout(FlowLayout.LEFT, 5, 0));
        final JButton button = new JButton("Choose");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == button) {
                    new FileChooserTask(owner, "Open file", FileType.IMAGE, FileDialogMode.open) {
                        @Override
                        protected void onFileChosen(File file) {
                            // node is written without a null check, so bindNode must run before
                            // Choose is used.
                            String path = file.getAbsolutePath();
                            pathLabel.setText(path);
                            pathLabel.setToolTipText(path);
                            node.setValue(path);
                        }
                    };
                }
            }
        });
        add(pathLabel);
        add(button);
    }

    final JLabel pathLabel = new JLabel();
    FilePreference node;

    public void bindNode(FilePreference node) {
        this.node = node;
        // A fixed preferred size keeps long paths from widening the row, and the tooltip holds the
        // full path.
        pathLabel.setPreferredSize(new Dimension(220, 20));
        pathLabel.setText(node.getValue());
        pathLabel.setToolTipText(node.getValue());
    }
}
