/*
 * Popup editor for a column filter that takes up to two values, as in a range. The constructor
 * reads the column's stored filter, picks the first template that matches it and fills the fields
 * from that template's extracted values. It also builds a dropdown offering every template for the
 * column's numeric or string type. Picking a template changes which fields are visible and repacks
 * the popup. apply builds SQL from the template and writes or removes the filter in the store.
 */
package com.alravia.dbs.browse.ui.filter;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.JideSplitButton;
import com.alravia.dbs.browse.loader.FilterStore;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.layout.model.Column;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RangeFilterPanel extends JPanel implements FilterEditor {

    private final JidePopup popup;

    private final FilterStore filterStore;
    private final Column column;
    private final String originalValue;
    /**
     * Null until selectFilterType runs; getExpression and apply both read it.
     */
    private FilterTemplate selectedType;

    private final JideSplitButton typeButton = new JideSplitButton(SwingUtils.loadIcon("browse_filters.png"));
    private final JTextField firstField = new JTextField();
    private final JTextField secondField = new JTextField();
    private final JLabel andLabel = new JLabel("and");

    public RangeFilterPanel(JidePopup popup, FilterStore filterStore, Column column) {
        super(new FlowLayout(FlowLayout.LEFT, 5, 0));
        this.popup = popup;
        this.filterStore = filterStore;
        this.column = column;

        firstField.setPreferredSize(new Dimension(90, 22));
        secondField.setPreferredSize(new Dimension(90, 22));
        typeButton.setAlwaysDropdown(true);
        typeButton.setFocusable(false);

        List<FilterTemplate> templates = FilterTemplate.forType(column.getType().isNumeric() ? Number.class : String.class);

        originalValue = filterStore.getFilter(column);

        for (FilterTemplate template : templates) {
            // The selectedType check keeps only the first matching template selected; later
            // templates are still added to the menu.
            if (originalValue != null && selectedType == null && template.matches(originalValue)) {
                selectFilterType(template);

                // Values are set after selectFilterType, because selecting a template clears a
                // field.
                List<String> vals = template.extractValues(originalValue);
                if (vals.size() > 0) {
                    firstField.setText(vals.get(0));
                }
                if (vals.size() > 1) {
                    secondField.setText(vals.get(1));
                }
            }
            typeButton.add(new AbstractAction(template.label) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    selectFilterType(template);
                }
            });
        }
        // With no stored filter, the first template becomes the default.
        if (originalValue == null && !templates.isEmpty()) {
            selectFilterType(templates.get(0));
        }
        typeButton.setButtonStyle(JideSplitButton.TOOLBOX_STYLE);

        add(typeButton);
        add(firstField);
        add(andLabel);
        add(secondField);
    }

    protected void selectFilterType(FilterTemplate template) {
        this.selectedType = template;
        typeButton.setText(template.toString());

        firstField.setVisible(template.paramCount > 0);
        secondField.setVisible(template.paramCount > 1);
        // The "and" label shows only when exactly two fields are visible.
        andLabel.setVisible(template.paramCount == 2);

        if (template.paramCount == 0) {
            firstField.setText(null);
            firstField.requestFocus();
        } else {
            secondField.setText(null);
            secondField.requestFocus();
        }
        // Repack so the popup resizes to the fields now shown or hidden.
        popup.packPopup();
    }

    @Override
    public String getExpression() {
        if (selectedType.paramCount == 0)
            return selectedType.buildSql((String[]) null);
        else if (selectedType.paramCount == 1)
            return selectedType.buildSql(firstField.getText());
        else
            return selectedType.buildSql(firstField.getText(), secondField.getText());
    }

    @Override
    public boolean apply() {
        // If the template needs one value and the first field is empty, or needs two and the
        // second is empty, the result is null, meaning no filter.
        String v = selectedType.paramCount > 0 && firstField.getText().isEmpty()
                || selectedType.paramCount > 1 && secondField.getText().isEmpty() ? null : getExpression();

        boolean changed = false;
        // It counts as changed when the new and stored values differ either way: a stored "x" with
        // an emptied field gives null, so the filter is removed and true is returned, while null
        // and null gives false.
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
        return firstField;
    }

}
