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

    void refresh2();

    default void refresh() {
        refresh2();
    }

    /**
     * Stores what the view shows, such as its text or its position, with its item.
     */
    void saveState();

    void clearFocus();
}
