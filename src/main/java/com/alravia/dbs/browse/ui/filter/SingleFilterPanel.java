/*
 * Popup editor for a column filter that takes at most one value, typed into a hint-showing text
 * field. The constructor selects the first template that matches the stored filter and restores
 * its value; with no stored filter it defaults to the first template. The dropdown lets the user
 * switch templates. apply turns the field text into SQL through the template, then stores,
 * replaces or removes the column's filter when it differs from the stored one.
 */
package com.alravia.dbs.browse.ui.filter;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.JideSplitButton;
import com.alravia.dbs.browse.loader.FilterStore;
import com.alravia.dbs.diagram.util.common.TextUtils;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.layout.model.Column;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SingleFilterPanel extends JPanel implements FilterEditor {

    private final JidePopup popup;

    private final FilterStore filterStore;
    private final Column column;
    private final String originalValue;
    /**
     * Package-visible so HintTextField can read the selected template's sample as its hint.
     */
    FilterTemplate selectedType;

    private final JideSplitButton typeButton = new JideSplitButton(SwingUtils.loadIcon("browse_filters.png"));
    private final JTextField textField = new HintTextField(this);

    public SingleFilterPanel(JidePopup popup, FilterStore filterStore, Column column) {
        super(new FlowLayout(FlowLayout.LEFT, 5, 0));
        this.popup = popup;
        this.filterStore = filterStore;
        this.column = column;

        textField.setPreferredSize(new Dimension(180, 22));
        typeButton.setAlwaysDropdown(true);
        typeButton.setFocusable(false);

        // Numeric columns get number templates; all other columns get string templates.
        List<FilterTemplate> templates = FilterTemplate.forType(column.getType().isNumeric() ? Number.class : String.class);

        originalValue = filterStore.getFilter(column);

        for (FilterTemplate template : templates) {
            if (originalValue != null && selectedType == null && template.matches(originalValue)) {
                selectFilterType(template);
                List<String> vals = template.extractValues(originalValue);
                if (vals.size() > 0) {
                    // Set after selectFilterType, which clears the text field.
                    textField.setText(vals.get(0));
                }
            }
            typeButton.add(new AbstractAction(template.label) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    selectFilterType(template);
                }
            });
        }
        if (originalValue == null && !templates.isEmpty()) {
            selectFilterType(templates.get(0));
        }
        typeButton.setButtonStyle(JideSplitButton.TOOLBOX_STYLE);

        add(typeButton);
        add(textField);
    }

    final void selectFilterType(FilterTemplate template) {
        this.selectedType = template;
        typeButton.setText(template.toString());

        textField.setVisible(template.paramCount > 0);
        // Switching template always discards the typed value.
        textField.setText(null);
        textField.requestFocus();
        popup.packPopup();
    }

    @Override
    public String getExpression() {
        if (selectedType.paramCount == 0)
            return selectedType.buildSql((String[]) null);
        else {
            final String v = textField.getText();
            // Blank text yields no expression, so apply treats it as removing the filter.
            return TextUtils.isNotBlank(v) ? selectedType.buildSql(v) : null;
        }
    }

    @Override
    public boolean apply() {
        String v = getExpression();

        boolean changed = false;
        // Either side differing counts as a change: a stored null and a non-blank field sets the
        // filter, and a stored filter with a blanked field removes it. Equal strings leave the
        // store untouched and return false.
        if (v != null && !v.equals(originalValue) || originalValue != null && !originalValue.equals(v)) {
            changed = true;
            if (v != null)
                filterStore.setFilter(column, v);
            else
                filterStore.removeFilter(column);

        }
        return changed;
    }

    @Override
    public Component getFocusComponent() {
        return textField;
    }

}
