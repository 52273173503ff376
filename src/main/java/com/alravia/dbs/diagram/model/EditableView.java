package com.alravia.dbs.diagram.model;

/**
 * Editor view on a diagram item, with a start/stop lifecycle and a focus state.
 */
public interface EditableView extends EditorDialog {

    boolean isActive();

    void stop();

    void start();

    boolean isSelected();

    boolean isExpanded();

    boolean hasFocus();

    void requestFocus();

    @Override
    DiagramItem getItem();

    void saveLayoutData();

    default void refresh() {
        saveLayoutData();
    }

    /**
     * Stores what the view shows, such as its text or its position, with its item.
     */
    void saveState();

    void clearFocus();
}
