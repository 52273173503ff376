/*
 * Lists the canvas interaction modes, from plain viewing to zooming.
 */
package com.alravia.dbs.diagram.ui;

public enum ToolMode {

    view,
    createFk,
    moveColumn,
    drag,
    panning,
    lassoSelect,
    zoom
}
