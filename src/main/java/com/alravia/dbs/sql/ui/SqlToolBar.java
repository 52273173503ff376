/*
 * Builds the docked SQL toolbar from the editor's named actions and lets the commit and rollback
 * buttons blink. A hidden connection button appears, labeled with the name, once the editor
 * reports a non-blank dedicated connection name. setBlinking starts or stops a repeating Swing
 * timer that toggles the two buttons' opacity.
 */
package com.alravia.dbs.sql.ui;

import com.jidesoft.docking.DockContext;
import com.jidesoft.swing.JideButton;
import com.alravia.dbs.diagram.util.ActionToolBar;
import com.alravia.dbs.diagram.util.common.TextUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Timer;

public class SqlToolBar extends ActionToolBar {

    public final JideButton commitButton;
    public final JideButton rollbackButton;

    public SqlToolBar(SqlEditor editor) {
        super("Sql Bar");
        setInitSide(DockContext.DOCK_SIDE_NORTH);
        setInitIndex(1);
        setInitSubindex(1);


        // Text is cleared and the button hidden until a dedicatedConnectionName property event
        // supplies a name; a blank name hides it again.
        final JideButton button = new JideButton(editor.getAction("useDedicatedConnection"));
        button.setText("");
        button.setVisible(false);
        editor.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("dedicatedConnectionName".equals(evt.getPropertyName())) {
                    String connectionName = String.valueOf(evt.getNewValue());
                    button.setText(connectionName);
                    button.setVisible(TextUtils.isNotBlank(connectionName));
                }
            }
        });
        add(button);

        addButton(editor.getAction("run"));
        addButton(editor.getAction("runScript"));
        addButton(editor.getAction("explain"));
        addButton(editor.getAction("stop"));
        addSeparator();

        // The blink color is set once here but stays invisible until the blink timer makes the
        // buttons opaque.
        commitButton = addButton(editor.getAction("commit"));
        rollbackButton = addButton(editor.getAction("rollback"));
        commitButton.setBackground(SqlColors.commitBlinkColor.getColor());
        rollbackButton.setBackground(SqlColors.commitBlinkColor.getColor());

        addSeparator();
        addButton(editor.getAction("find"));
        addButton(editor.getAction("indent"));

        addSeparator();
        addButton(editor.getAction("addResultPane"));
    }

    /**
     * Non-null exactly while blinking; this is how repeated setBlinking(true) calls avoid starting
     * a second timer.
     */
    private Timer blinkTimer;

    public void setBlinking(boolean blinking) {
        if (blinking) {
            if (blinkTimer == null) {
                // Every 700 ms each button flips between opaque, which shows the blink background,
                // and transparent. The timer fires on the Swing event thread.
                blinkTimer = new Timer(700, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        commitButton.setOpaque(!commitButton.isOpaque());
                        rollbackButton.setOpaque(!rollbackButton.isOpaque());
                    }
                });
                blinkTimer.setRepeats(true);
                blinkTimer.start();
            }
        } else {
            if (blinkTimer != null) {
                blinkTimer.stop();
                blinkTimer = null;
                // Stopping resets both buttons to transparent so they never stay stuck showing the
                // blink color.
                commitButton.setOpaque(false);
                rollbackButton.setOpaque(false);
            }
        }
    }
}
