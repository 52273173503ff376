/*
 * Date filter editor: a split button picks one of the Date templates, and up to two date pickers
 * supply its parameters. On creation it finds the first template matching the column's stored
 * expression and restores the pickers from the millisecond values inside it. With no stored
 * filter, the first Date template is preselected. apply() builds a fresh expression from the
 * pickers and writes it to the store, or removes the filter, when it differs from the one read at
 * creation.
 */
package com.alravia.dbs.browse.ui.filter;

import com.jidesoft.combobox.DateComboBox;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.JideSplitButton;
import com.alravia.dbs.browse.loader.FilterStore;
import com.alravia.dbs.diagram.util.swing.SwingUtils;
import com.alravia.dbs.layout.model.Column;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DateFilterEditor extends JPanel implements FilterEditor {

    private final JidePopup popup;
    private final FilterStore store;
    private final Column column;
    /**
     * Snapshot of the stored expression, taken once. apply compares against it to decide whether
     * anything changed.
     */
    private final String initialTemplate;
    private final JideSplitButton typeButton = new JideSplitButton(SwingUtils.loadIcon("browse_filters.png"));
    private final DateComboBox startDate = new DateComboBox();
    private final DateComboBox endDate = new DateComboBox();
    private final JLabel andLabel = new JLabel("and");
    /**
     * Set only through setTemplate. getExpression reads its paramCount, so a template must be
     * selected before apply runs.
     */
    private FilterTemplate selectedTemplate;

    public DateFilterEditor(JidePopup popup, FilterStore filterStore, Column column) {
        super(new FlowLayout(FlowLayout.LEFT, 05, 00));
        this.popup = popup;
        store = filterStore;
        this.column = column;
        initialTemplate = store.getFilter(column);
        typeButton.setAlwaysDropdown(true);
        typeButton.setFocusable(false);
        List templates = FilterTemplate.forType(Date.class);
        for (Iterator it = templates.iterator(); it.hasNext(); ) {
            final FilterTemplate template = (FilterTemplate) it.next();
            // selectedTemplate turns non-null after the first match, so later templates that also
            // match cannot replace it.
            if (initialTemplate != null && selectedTemplate == null && template.matches(initialTemplate)) {
                setTemplate(template);
                java.util.List list = template.extractValues(initialTemplate);
                if (list.size() > 0) {
                    // extractValues returns the digits captured inside date(...), which are read
                    // as epoch milliseconds. For example, "86400000" becomes one day after the
                    // epoch.
                    startDate.setDate(new Date(Long.decode((String) list.get(0)).longValue()));
                }
                if (list.size() > 1) {
                    endDate.setDate(new Date(Long.decode((String) list.get(1)).longValue()));
                }
            }
            // Every template, matched or not, also becomes a dropdown entry that switches to it.
            typeButton.add(new AbstractAction(template.label) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setTemplate(template);
                }
            });
        }
        if (initialTemplate == null && !templates.isEmpty()) {
            setTemplate((FilterTemplate) templates.get(0));
        }
        typeButton.setButtonStyle(JideSplitButton.TOOLBOX_STYLE);
        startDate.setTimeDisplayed(true);
        endDate.setTimeDisplayed(true);
        add(typeButton);
        add(startDate);
        add(andLabel);
        add(endDate);
    }

    /**
     * Pickers are shown by paramCount. With 0, both are hidden and cleared; with 1, only the start
     * picker shows and the end date is cleared; with 2, both show together with the "and" label.
     * packPopup then resizes the popup to the fields that are now visible.
     */
    final void setTemplate(FilterTemplate template) {
        selectedTemplate = template;
        typeButton.setText(template.toString());
        startDate.setVisible(template.paramCount > 0);
        endDate.setVisible(template.paramCount > 1);
        andLabel.setVisible(template.paramCount == 2);
        if (template.paramCount == 0) {
            startDate.setDate(null);
            endDate.setDate(null);
            startDate.requestFocus();
        } else if (template.paramCount == 1) {
            endDate.setDate(null);
        }
        popup.packPopup();
    }

    /**
     * Returns null when a required date is empty. Dates go in as millisecond strings, so "after"
     * with a start date of 1000 ms builds ":c>=date(1000)".
     */
    public String getExpression() {
        if (selectedTemplate.paramCount == 0) {
            return selectedTemplate.buildSql((String[]) null);
        } else if (selectedTemplate.paramCount == 1) {
            Date date0 = startDate.getDate();
            if (date0 == null) {
                return null;
            }
            return selectedTemplate.buildSql(new String[]{date0.getTime() + ""});
        } else if (selectedTemplate.paramCount == 2) {
            Date date0 = startDate.getDate();
            Date date1 = endDate.getDate();
            if (date0 == null || date1 == null) {
                return null;
            }
            return selectedTemplate.buildSql(new String[]{date0.getTime() + "", date1.getTime() + ""});
        }
        return null;
    }

    public boolean apply() {
        String expr = getExpression();
        boolean changed = false;
        // A change is any difference in either direction, including null against non-null. For
        // example, an initial null with a null expression counts as unchanged. A null expression
        // that differs from the initial one removes the filter.
        if (expr != null && !expr.equals(initialTemplate) || initialTemplate != null && !initialTemplate.equals(expr)) {
            changed = true;
            if (expr != null) {
                store.setFilter(column, expr);
            } else {
                store.removeFilter(column);
            }
        }
        return changed;
    }

    public Component getFocusComponent() {
        return startDate;
    }
}
