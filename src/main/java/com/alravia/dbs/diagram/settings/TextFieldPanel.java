/*
 * Edits a StringPreference in a text field; each document change and each Enter press store the
 * whole field text as the model's value.
 */
package com.alravia.dbs.diagram.settings;

import com.alravia.dbs.preferences.StringPreference;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TextFieldPanel extends JPanel implements ActionListener, DocumentListener {
    private final JTextField field = new JTextField(25);
    private StringPreference model;

    public TextFieldPanel() {
        super(new FlowLayout(FlowLayout.LEFT, 5, 0));
        field.getDocument().addDocumentListener(this);
        field.addActionListener(this);
        add(field);
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // Stores the full text rather than the change, so the model always holds exactly what the
        // field shows.
        model.setValue(field.getText());
    }

    public void insertUpdate(DocumentEvent documentEvent) {
        actionPerformed( null );
    }

    public void removeUpdate(DocumentEvent documentEvent) {
        actionPerformed( null );
    }

    public void changedUpdate(DocumentEvent documentEvent) {
        actionPerformed( null );
    }

    public void setModel( StringPreference model ){
        // The model is assigned before setText, so the document events from setText store text
        // into this model, first the emptied field and then the new value.
        this.model = model;
        field.setText( model.getValue() );
    }
}
