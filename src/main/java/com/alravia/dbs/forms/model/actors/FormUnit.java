/*
 * Gives forms and actors their common tree behaviour. A subclass declares its child folders
 * through getChildrenUnits. getChildren flattens those folders into one list, and refresh passes
 * on to each folder. Icons are looked up under "images/" plus the symbolic icon path.
 */
package com.alravia.dbs.forms.model.actors;

import com.alravia.dbs.diagram.model.AbstractUnit;
import com.alravia.dbs.diagram.model.Folder;
import com.alravia.dbs.diagram.model.TreeUnit;
import com.alravia.dbs.sys.icons.Icon;
import com.alravia.dbs.sys.icons.IconFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A unit of a form application (a form, an actor): named, renamable, in the project tree; its
 * children are the folders of getChildrenUnits().
 */
public abstract class FormUnit extends AbstractUnit {

    protected FormUnit(String name) {
        super(name);
    }

    public Folder[] getChildrenUnits() {
        // With no folders, a unit has no children and refresh does nothing.
        return new Folder[0];
    }

    @Override
    public List<? extends TreeUnit> getChildren() {
        List<TreeUnit> children = new ArrayList<>();
        for (Folder<?> folder : getChildrenUnits()) {
            for (Object child : folder) {
                // Folder entries that are not TreeUnits are skipped, so they never show in the
                // tree.
                if (child instanceof TreeUnit) children.add((TreeUnit) child);
            }
        }
        return children;
    }

    public String getSymbolicIcon() {
        return "forms/form.png";
    }

    @Override
    public Icon getIcon() {
        // With the default symbolic icon, this loads "images/forms/form.png".
        return IconFactory.create("images/" + getSymbolicIcon());
    }

    @Override
    public void refresh() {
        for (Folder<?> folder : getChildrenUnits()) {
            folder.refresh();
        }
    }
}
