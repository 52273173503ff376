/*
 * Edits a BooleanSetting with a Yes and a No radio button in one group, writing each click into
 * the setting loaded by setValue.
 */
package com.alravia.dbs.diagram.settings;

import com.alravia.dbs.preferences.BooleanSetting;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class YesNoChooser  extends JPanel {

    BooleanSetting value;
    final JRadioButton yesRadio = new JRadioButton("Yes");
    final JRadioButton noRadio = new JRadioButton("No");

    public YesNoChooser() {
        super(new FlowLayout(FlowLayout.LEFT,5,0));
        ButtonGroup bg = new ButtonGroup();
        bg.add(yesRadio);
        bg.add(noRadio);
        add(yesRadio);
        add(noRadio);
        ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (value != null) {
                    // True is stored when Yes is selected; clicking No stores false.
                    value.setValue( yesRadio.isSelected() );
                }
            }
        };
        yesRadio.addActionListener(listener);
        noRadio.addActionListener(listener);
    }

    /**
     * setSelected fires no ActionEvent, so loading a setting does not write it back; pref must be
     * non-null.
     */
    public void setValue(BooleanSetting pref){
        this.value = pref;
        yesRadio.setSelected(pref.getValue());
        noRadio.setSelected(!pref.getValue());
    }

}
