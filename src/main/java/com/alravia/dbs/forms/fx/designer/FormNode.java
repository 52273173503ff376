package com.alravia.dbs.forms.fx.designer;

/**
 * A node of the form designer that shows a part of the form model.
 */
public interface FormNode {

    /** Brings the node and its children in line with the model. */
    void rebuild();

    /** Brings the children's contents in line with the model. */
    void refreshChildren();
}
