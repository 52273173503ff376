/*
 * Shows a small closable, non-resizable internal frame where the user edits a single condition
 * string, with Apply, Clear and Cancel buttons. The frame is built, packed and made visible in the
 * constructor; the caller reads the result through getCondition after the frame is disposed.
 */
package com.alravia.dbs.layout.ui.editors;

import com.jidesoft.docking.Workspace;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class WhereEditor extends JInternalFrame
{
    public static final long serialVersionUID  = 230535461L;

    public final static String OK_ACTION = "ok";
    public final static String CLEAR_ACTION = "clear";
    public final static String CANCEL_ACTION = "cancel";

    final JTextField conditionField = new JTextField(15);

    private final JButton applyButton = new JButton("Apply");
    private final JButton cancelButton = new JButton("Cancel");
    private final JButton clearButton = new JButton("Clear");
    private final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private final JPanel conditionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    /**
     * Holds the initial condition until Apply replaces it; Cancel and closing the frame leave it
     * unchanged.
     */
    String condition;

    public WhereEditor( Workspace workspace, String initialCondition)
    {
        super("Where ", false, true );
        condition=initialCondition;
        conditionField.setText(condition);
        conditionPanel.add( new JLabel( "Condition ") );
        conditionPanel.add( conditionField );
        
        applyButton.setAction( new AbstractAction("Apply")
        {
            @Override
            public void actionPerformed( ActionEvent event )
            {
                // Apply trims the text and stores null when nothing is left, so "  a > 1 " becomes
                // "a > 1" and a blank field becomes null.
                condition = conditionField.getText();
                if(condition!=null)
                {
                    condition=condition.trim();
                    if( condition.length()==0) condition=null;
                }
                dispose();
            }
        });
        cancelButton.setAction( new AbstractAction("Cancel")
        {
            @Override
            public void actionPerformed( ActionEvent event )
            {
                dispose();
            }
        });
        clearButton.setAction( new AbstractAction("Clear")
        {
            @Override
            public void actionPerformed( ActionEvent event )
            {
                // Clear only empties the field; the stored condition changes only if Apply is
                // pressed afterwards.
                conditionField.setText("");
            }
        });

        buttonPanel.add( applyButton );
        buttonPanel.add( clearButton );
        buttonPanel.add( cancelButton );
        getContentPane().add( conditionPanel, BorderLayout.CENTER );
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
        setVisible(true);
    }


    /**
     * Returns the trimmed condition after Apply, null for a blank one, or the initial value
     * otherwise.
     */
    public String getCondition() {
        return condition;
    }
}
