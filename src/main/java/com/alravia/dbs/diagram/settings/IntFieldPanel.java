/*
 * Edits an IntPreference in a text field. Each edit and each Enter press parse the text and store
 * the number in the model; text that does not parse leaves the model unchanged.
 */
package com.alravia.dbs.diagram.settings;

import com.alravia.dbs.preferences.IntPreference;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class IntFieldPanel extends JPanel{
    final JTextField input = new JTextField();
    IntPreference model;

    public IntFieldPanel(){
        super( new FlowLayout( FlowLayout.LEFT, 5, 0) );
        input.setColumns( 22 );
        final ActionListener listener = new ActionListener(){
            public void actionPerformed( ActionEvent evt){
                    try{
                        int v = Integer.parseInt( input.getText() );
                        if ( model!=null ) model.setValue( v );
                    }
                    catch (Exception e){
                        // text is not a valid number yet
                    }
            }
        };
        input.addActionListener( listener );
        // Every document change reuses the action listener, so the model follows each keystroke
        // rather than only Enter.
        input.getDocument().addDocumentListener( new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {listener.actionPerformed( null );}
            public void removeUpdate(DocumentEvent e) {listener.actionPerformed( null );}
            public void changedUpdate(DocumentEvent e) {listener.actionPerformed( null );}
        } );
        add( input );
    }

    public void setModel( IntPreference model){
        this.model = model;
        // The model is assigned first, so the document events from setText reach it. The removal
        // leaves empty text that fails to parse, and the insertion writes the same value back.
        input.setText(""+model.getValue());
    }
}
