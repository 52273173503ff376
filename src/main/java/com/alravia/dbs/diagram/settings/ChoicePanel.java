/*
 * Shows a ChoicePreference as a combo box. setModel fills the box with the model's options and
 * selected index, and ChoiceListener writes the user's selections back to the model. The renderer
 * shows each option's label from the model.
 */
package com.alravia.dbs.diagram.settings;

import com.alravia.dbs.preferences.ChoicePreference;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;

public class ChoicePanel extends JPanel{
    final JComboBox combo = new JComboBox();
    ChoicePreference model;
    private final ActionListener selectionListener  = new ChoiceListener(this);

    public ChoicePanel(){
        super( new FlowLayout( FlowLayout.LEFT, 0, 0) );
        combo.setRenderer( new DefaultListCellRenderer(){
            public Component getListCellRendererComponent( JList list, Object value, int i, boolean left, boolean right) {
                // Before a model is set, options are shown as String.valueOf of the value.
                return super.getListCellRendererComponent(list, model !=null? model.getLabelFor(value): String.valueOf(value), i, left, right);
            }
        });
        add( combo );
    }

    public void setModel( ChoicePreference model ){
        // The listener is detached while the box is refilled, so removeAllItems, addItem and
        // setSelectedIndex cannot write intermediate indexes into the new model.
        combo.removeActionListener( selectionListener );
        this.model = model;
        combo.removeAllItems();
        for ( Object option : model.getOptions() ){
            combo.addItem( option );
        }
        combo.setSelectedIndex( model.getSelectedIndex() );
        combo.addActionListener( selectionListener );
    }

}
