/*
 * Editable combo box that uses a search editor. When its action fires and the selected item is a
 * Diagram, the workspace selects it in the view, passing true. Any other selection, such as typed
 * text, is ignored.
 */
package com.alravia.dbs.project.ui.frame;

import com.alravia.dbs.diagram.model.Diagram;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;

public class DiagramComboBox extends JComboBox {

    final Workspace workspace;
    private final SearchComboEditor editor = new SearchComboEditor( this );

    public DiagramComboBox(final Workspace workspace) {
        this.workspace=workspace;
        setEditor( editor );
        setEditable(true);
        setAction( new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
             Object selectedItem=getSelectedItem();
             if( selectedItem instanceof Diagram ){
                 Diagram selectedDiagram=(Diagram)selectedItem;
                 workspace.selectItemInView( selectedDiagram, true );
             }
            }
         });
    }

    @Override
    public void requestFocus() {
        // Sends focus to the editor's own component, so typing goes straight into the search
        // field.
        editor.getEditorComponent().requestFocus();
    }
}
