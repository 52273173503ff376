/*
 * Keeps the edit side of the settings dialog in step with the row selected in its tree table. On
 * each settled selection change it clears the name and description, then fills them from the
 * selected group or item. For an item, it also picks the editor and card that match the item's
 * type. Each editor is bound before its card is shown. Card names are the editor class names that
 * DiagramSettingsDialog registers in its card panel. CardLayout ignores a name it does not know,
 * so a mismatch would leave the old card showing.
 */
package com.alravia.dbs.diagram.settings;

import com.alravia.dbs.preferences.BackgroundImageSetting;
import com.alravia.dbs.preferences.BooleanSetting;
import com.alravia.dbs.preferences.ChoicePreference;
import com.alravia.dbs.preferences.ColorSetting;
import com.alravia.dbs.preferences.FilePreference;
import com.alravia.dbs.preferences.FontPreference;
import com.alravia.dbs.preferences.GradientPreference;
import com.alravia.dbs.preferences.IntPreference;
import com.alravia.dbs.preferences.PreferenceGroup;
import com.alravia.dbs.preferences.PreferenceItem;
import com.alravia.dbs.preferences.StringPreference;
import com.alravia.dbs.preferences.TextStylePreference;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;

class DiagramSelectionListener implements ListSelectionListener
{
    /**
     * Dialog whose package-private tree, labels, card panel and editors this listener reads and
     * updates.
     */
    final DiagramSettingsDialog dialog;

    DiagramSelectionListener(DiagramSettingsDialog dialog)
    {
        super();
        this.dialog = dialog;
    }

    public void valueChanged(ListSelectionEvent e)
    {
        // Skips the intermediate events fired while a selection is still changing, so editors are
        // rebound once per final selection.
        if (e.getValueIsAdjusting())
        {
            return;
        }
        Object selectedValue = null;
        int rowIndex = dialog.settingsTree.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected. selectedValue then stays null and no
        // branch below matches, so only the cleared labels and the repaint take effect, and the
        // last card stays visible.
        if (rowIndex > -1)
        {
            TreePath path = dialog.settingsTree.tree.getPathForRow(rowIndex);
            selectedValue = path.getLastPathComponent();
        }
        dialog.nodeNameLabel.setText("");
        dialog.descriptionArea.setText("");
        // Groups have no editor of their own, so the blank card registered as "empty" is shown.
        if (selectedValue instanceof PreferenceGroup)
        {
            PreferenceGroup group = (PreferenceGroup) selectedValue;
            dialog.nodeNameLabel.setText(group.toString());
            dialog.descriptionArea.setText(group.getDescription());
            dialog.cardLayout.show(dialog.cardPanel, "empty");
        } else if (selectedValue instanceof PreferenceItem)
        {
            PreferenceItem node = (PreferenceItem) selectedValue;
            dialog.nodeNameLabel.setText(node.getName());
            dialog.descriptionArea.setText(node.getDescription());
            dialog.settingsTree.repaint();
            // The first matching instanceof test wins, so an item that is an instance of several
            // of these types gets the earliest editor in this chain. An item matching none of them
            // keeps whatever card was shown before.
            if (node instanceof ColorSetting)
            {
                dialog.colorChooserPanel.setValue((ColorSetting) node);
                dialog.cardLayout.show(dialog.cardPanel, ColorChooserPanel.class.getName());
            } else if (node instanceof BooleanSetting)
            {
                dialog.yesNoChooser.setValue((BooleanSetting) node);
                dialog.cardLayout.show(dialog.cardPanel, YesNoChooser.class.getName());
            } else if (node instanceof BackgroundImageSetting)
            {
                dialog.backgroundChooser.setValue((BackgroundImageSetting) node);
                dialog.cardLayout.show(dialog.cardPanel, BackgroundChooser.class.getName());
            } else if (node instanceof FontPreference)
            {
                dialog.fontPanel.bindNode((FontPreference) node);
                dialog.cardLayout.show(dialog.cardPanel, FontChooserPanel.class.getName());
            } else if (node instanceof TextStylePreference)
            {
                dialog.stylePanel.setModel((TextStylePreference) node);
                dialog.cardLayout.show(dialog.cardPanel, StylePanel.class.getName());
            } else if (node instanceof FilePreference)
            {
                dialog.imagePanel.bindNode((FilePreference) node);
                dialog.cardLayout.show(dialog.cardPanel, ImageChooserPanel.class.getName());
            } else if (node instanceof StringPreference)
            {
                dialog.textFieldPanel.setModel((StringPreference) node);
                dialog.cardLayout.show(dialog.cardPanel, TextFieldPanel.class.getName());
            } else if (node instanceof IntPreference)
            {
                dialog.intFieldPanel.setModel((IntPreference) node);
                dialog.cardLayout.show(dialog.cardPanel, IntFieldPanel.class.getName());
            } else if (node instanceof GradientPreference)
            {
                dialog.colorsPanel.bindNode((GradientPreference) node);
                dialog.cardLayout.show(dialog.cardPanel, ColorsPanel.class.getName());
            } else if (node instanceof ChoicePreference)
            {
                dialog.choicePanel.setModel((ChoicePreference) node);
                dialog.cardLayout.show(dialog.cardPanel, ChoicePanel.class.getName());
            }
        }
        dialog.repaint();
    }
}
