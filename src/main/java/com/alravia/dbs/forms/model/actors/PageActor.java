/*
 * Holds the root of a form's actor tree: the page owns the body panel and the menu, is its own
 * page actor, and reports the form as its tree parent. Before a page plays,
 * verifyAndSetInputVariables fills missing inputs with their defaults, expanding ${..} in string
 * defaults against the record. The page also keeps the active table cell and one toggle group per
 * radio group name.
 */
package com.alravia.dbs.forms.model.actors;

import com.alravia.dbs.diagram.model.TreeUnit;
import com.alravia.dbs.forms.model.data.FormScriptType;
import com.alravia.dbs.forms.model.data.Record;
import com.alravia.dbs.forms.model.unit.Form;
import com.alravia.dbs.forms.model.variables.FormVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.ToggleGroup;

/**
 * The page of a form: its body panel, its menu, its input variables and its initialization
 * script.
 */
public class PageActor extends DataActor {

    public final Form form;
    public final PanelActor body;
    public final MenuActor menuActor;
    public final List<FormVariable> inputVariables = new ArrayList<>();
    private final Map<String, ToggleGroup> toggleGroups = new HashMap<>();
    private PanelActor activeTableCell;

    public PageActor(Form form) {
        super(null, form.getName(), ActorType.panel);
        this.form = form;
        this.body = new PanelActor(this, this, ActorType.panel, "Body", null);
        this.menuActor = new MenuActor(this, "Menu");
    }

    @Override
    public PageActor getPageActor() {
        return this;
    }

    @Override
    public TreeUnit getParent() {
        return form;
    }

    /**
     * Gives each input variable that the record lacks its default value.
     */
    public void verifyAndSetInputVariables(Record record) {
        for (FormVariable variable : inputVariables) {
            // Only a null value counts as missing, so an input the caller set, even to empty text,
            // keeps it; the lookup ignores case.
            if (record.get(variable.getName()) == null) {
                // A string default is evaluated as a template against the record, so it can use
                // inputs set before it: with id set to 5 earlier in the list, a title default of
                // 'Item ${id}' gives 'Item 5'.
                record.put(variable.getName(), variable.getDefaultValue() instanceof String ? record.evaluateTemplate((String) variable.getDefaultValue()) : variable.getDefaultValue());
            }
        }
    }

    public PanelActor getActiveTableCell() {
        return activeTableCell;
    }

    public void setActiveTableCell(PanelActor activeTableCell) {
        this.activeTableCell = activeTableCell;
    }

    /** The toggle group of the radio buttons of that group name on this page. */
    public ToggleGroup getOrCreateFxToggleGroup(String groupName) {
        // The same name always gives the same group, so radio buttons created separately exclude
        // each other; a null name is a key like any other.
        return toggleGroups.computeIfAbsent(groupName, k -> new ToggleGroup());
    }

    @Override
    public FormScriptType[] getSupportedScriptTypes() {
        // Pages support only an initialization script.
        return new FormScriptType[]{FormScriptType.Initialization};
    }
}
