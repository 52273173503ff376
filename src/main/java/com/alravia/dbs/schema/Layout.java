package com.alravia.dbs.schema;

import com.alravia.dbs.diagram.model.Drawing;
import com.alravia.dbs.forms.model.unit.Form;

import java.util.List;

/**
 * A layout of a project: a drawing that the layout pane shows with its tools.
 */
public class Layout extends Drawing {

    /**
     * The forms of the layout, in the order they were made; the first of the first layout is the
     * project's main form. They are those of the Swing layout, which a project file gives.
     */
    public final List<Form> forms;

    public Layout(Project project, com.alravia.dbs.layout.model.Layout model) {
        super(project, model);
        this.forms = model.forms;
        for (Form form : forms) {
            form.layout = this;
        }
    }
}
