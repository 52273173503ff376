package com.alravia.dbs.forms.model.unit;

import com.alravia.dbs.diagram.model.Folder;
import com.alravia.dbs.diagram.model.TreeUnit;
import com.alravia.dbs.forms.model.actors.FormUnit;
import com.alravia.dbs.forms.model.actors.PageActor;
import com.alravia.dbs.schema.Layout;
import com.alravia.dbs.schema.Project;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A form of a layout: one page of the project's form application, reached by its URL.
 */
public class Form extends FormUnit {

    /**
     * The project's layout that holds the form; a form read from a project file gets it when the
     * project takes the Swing layout the file gave.
     */
    public Layout layout;
    public final PageActor pageActor;
    private FormView view = FormView.page;

    /**
     * A new form, added to the forms of the layout.
     */
    public Form(Layout layout, String name) {
        this(layout.model, name);
        this.layout = layout;
    }

    /**
     * A new form, added to the forms of the Swing layout, as a project file is read.
     */
    public Form(com.alravia.dbs.layout.model.Layout model, String name) {
        super(name);
        this.pageActor = new PageActor(this);
        model.forms.add(this);
    }

    /** The form of the project whose URL or key is that, or null. */
    public static Form find(Project project, String url) {
        for (Layout layout : project.getChildren()) {
            for (Form form : layout.forms) {
                if (form.getURL().equals(url) || form.getKey().equals(url)) return form;
            }
        }
        return null;
    }

    /** The name as a part of a URL path. */
    public String getURL() {
        return URLEncoder.encode(getName(), StandardCharsets.UTF_8).replace("+", "%20");
    }

    public String getKey() {
        return getName();
    }

    public FormView getView() {
        return view;
    }

    public void setView(FormView view) {
        this.view = view;
    }

    @Override
    public TreeUnit getParent() {
        return layout;
    }

    @Override
    public Folder[] getChildrenUnits() {
        return new Folder[0];
    }

    @Override
    public String getSymbolicName() {
        return "Form";
    }
}
