/*
 * Lists the kinds of actor. Each Actor keeps one, and its symbolic name is the constant's name.
 */
package com.alravia.dbs.forms.model.actors;

public enum ActorType {
    button, chart, checkbox, combo_box, db_image, debugger, href, image, label, list, menu, panel, radio,
    tabbed_pane, table, text_area, text_field, upload_file
}
