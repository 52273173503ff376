/*
 * Edits a FontPreference with a family combo box, a size combo box and a bold check box, all wired
 * to one FontChangeListener. bindNode refills the boxes from the installed fonts and the
 * preference's values with the listener detached, then reattaches it. This stops the programmatic
 * selections from being written back.
 */
package com.alravia.dbs.diagram.settings;

import com.alravia.dbs.preferences.FontPreference;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class FontChooserPanel extends JPanel {
    public FontChooserPanel() {
        super(new FlowLayout(FlowLayout.LEFT, 5, 0));
        fontFamilyBox.setRenderer(new ListCellRenderer() {
            final JLabel label = new JLabel();

            // Reuses one label and shows each family name in a plain 12-point font of that family.
            // A null value, as when the box is empty, keeps the previous font.
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                String family = (String) value;
                label.setText(family);
                if (family != null) {
                    Font font = new Font(family, Font.PLAIN, 12);
                    label.setFont(font);
                }
                return label;
            }
        });
        add(fontFamilyBox);
        add(new JLabel("Size: "));
        add(fontSizeBox);
        add(new JLabel(" "));
        add(boldCheckBox);
    }

    FontPreference node;
    final JComboBox fontFamilyBox = new JComboBox();
    final JComboBox fontSizeBox = new JComboBox();
    final JCheckBox boldCheckBox = new JCheckBox("Bold");
    final ActionListener changeListener = new FontChangeListener(this);

    public void bindNode(FontPreference node) {
        // The listener is detached first because removeAllItems and addItem fire action events.
        // Those events would otherwise copy the emptied or partly filled boxes into the old or new
        // preference.
        fontFamilyBox.removeActionListener(changeListener);
        fontSizeBox.removeActionListener(changeListener);
        boldCheckBox.removeActionListener(changeListener);
        fontFamilyBox.removeAllItems();
        fontSizeBox.removeAllItems();
        this.node = node;
        // Family box
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        for (String fontFamilyName : env.getAvailableFontFamilyNames()) {
            fontFamilyBox.addItem(fontFamilyName);
            // The match ignores case. If no family matches, the first family added stays selected,
            // and the preference does not change until the user picks a family.
            if (node.getFamily().equalsIgnoreCase(fontFamilyName)) {
                fontFamilyBox.setSelectedItem(fontFamilyName);
            }
        }
        // Font size box
        for (int fontSize = 6; fontSize < 21; fontSize++) {
            fontSizeBox.addItem(fontSize);
            // Sizes run from 6 to 20. A stored size outside that range, such as 24, leaves 6
            // selected.
            if (fontSize == node.getSize()) {
                fontSizeBox.setSelectedItem(fontSize);
            }
        }
        boldCheckBox.setSelected(node.isBold());
        boldCheckBox.setVisible(node.isItalic());

        fontFamilyBox.addActionListener(changeListener);
        fontSizeBox.addActionListener(changeListener);
        boldCheckBox.addActionListener(changeListener);
    }
}
