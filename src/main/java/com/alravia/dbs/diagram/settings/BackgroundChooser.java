/*
 * Edits a BackgroundImageSetting as either an image file or a plain color. Two grouped radio
 * buttons pick the mode, the image row shows the chosen file name with a Choose button, and the
 * color row holds a ColorButton. setValue loads a setting into the controls and keeps it in the
 * value field. Every listener then writes user edits straight into that same object, so the caller
 * sees changes without a separate save step. Until setValue is called, value is null and the
 * listeners only update the controls.
 */
package com.alravia.dbs.diagram.settings;

import com.jidesoft.swing.JideBoxLayout;
import com.alravia.dbs.app.AppPaths;
import com.alravia.dbs.dialogs.FileChooserTask;
import com.alravia.dbs.dialogs.FileDialogMode;
import com.alravia.dbs.dialogs.FileType;
import com.alravia.dbs.preferences.BackgroundImageSetting;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class BackgroundChooser extends JPanel {

    private final ColorButton colorButton;
    final JLabel imageLabel = new JLabel();
    final JButton chooseButton = new JButton("Choose");
    final JRadioButton imageRadio = new JRadioButton("Image file");
    final JRadioButton colorRadio = new JRadioButton("Color");
    BackgroundImageSetting value;

    public BackgroundChooser( final JDialog dialog) {
        setLayout(new JideBoxLayout(this, JideBoxLayout.Y_AXIS));

        JPanel imageFilePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
        JPanel colorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(imageRadio);
        buttonGroup.add(colorRadio);
        imageFilePanel.add(imageRadio);
        colorPanel.add(colorRadio);
        // Both radios share this listener. Whichever is clicked, the mode is read from imageRadio,
        // so clicking Color gives false, which disables the image controls and enables the color
        // button.
        ActionListener backgroundChooserListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean isUseImage = imageRadio.isSelected();
                if (value != null) {
                    value.setUseImage(isUseImage);
                }
                setControlsEnabled( isUseImage);
            }
        };
        imageRadio.addActionListener(backgroundChooserListener);
        colorRadio.addActionListener(backgroundChooserListener);
        chooseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == chooseButton) {
                    new FileChooserTask(dialog, "Choose image file", FileType.IMAGE, FileDialogMode.open) {
                        @Override
                        protected void onFileChosen(File file) {
                            imageLabel.setText(file.getName());
                            imageLabel.setToolTipText(file.getAbsolutePath());
                            // The stored path is relative to the look-and-feel directory. Under
                            // URI.relativize, a file outside that directory keeps its full
                            // absolute URI, while the label still shows the name and absolute
                            // path.
                            URI relativeUri = AppPaths.lookFeelDir.relativize(file.toURI());
                            if (value != null) value.setImageFile(relativeUri.toASCIIString());
                        }
                    };
                }
            }
        });
        imageFilePanel.add(imageLabel);
        imageFilePanel.add(chooseButton);
        // Color edits go straight into the setting; the null check covers edits made before
        // setValue.
        colorButton = new ColorButton() {
            @Override
            public void onColorChanged(Color color) {
                if (value != null)
                    value.setColor(color);
            }
        };
        colorPanel.add(colorButton);
        // The "fix" constraint asks JideBoxLayout to keep each row at its preferred size instead
        // of stretching it.
        add(imageFilePanel, "fix");
        add(colorPanel, "fix");
    }

    /**
     * Only one mode's controls are enabled at a time: true enables the image label and Choose
     * button and disables the color button, and false does the reverse.
     */
    private void setControlsEnabled(boolean isUseimage) {
        imageLabel.setEnabled(isUseimage);
        chooseButton.setEnabled(isUseimage);
        colorButton.setEnabled(!isUseimage);
    }


    /**
     * The value must be non-null. It is stored before the controls are updated because
     * colorButton.setColor calls onColorChanged, which writes the color back into this value. The
     * radio setSelected calls fire no ActionEvent, so loading does not trigger the mode listener.
     */
    public void setValue(BackgroundImageSetting value) {
        this.value = value;
        imageRadio.setSelected(value.isUseImage());
        colorRadio.setSelected(!value.isUseImage());
        imageLabel.setText(value.getImageFile());
        imageLabel.setToolTipText(value.getImageFile());
        setControlsEnabled( value.isUseImage());
        colorButton.setColor(value.getColor());
    }

}
