/*
 * Lets the user set a DiagramPane's zoom with a vertical slider and a number field that keep each
 * other in step. Both controls show the zoom as a percentage and pass percent/100 to the pane. The
 * slider listener updates the field and the pane, while the field listener acts only when the
 * field has focus and updates the slider and the pane; these focus checks stop each control from
 * reapplying a change the other started. Escape on either control closes the window holding the
 * panel.
 */
package com.alravia.dbs.dialogs;

import com.jidesoft.popup.JidePopup;
import com.alravia.dbs.deadlock.Logger;
import com.alravia.dbs.layout.ui.DiagramPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

public class ZoomPanel extends JPanel {

    public ZoomPanel(final DiagramPane pane) {
        setLayout(new BorderLayout(0, 0));
        // A pane zoom of 1.25 gives 125; the cast truncates, so 0.333 gives 33.
        int zoom = (int) (pane.getZoom() * 100);
        zoomField.setColumns(4);
        zoomField.setValue(zoom);
        zoomSlider.setValue(zoom);

        zoomSlider.addChangeListener(
            new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    int newZoom = zoomSlider.getValue();
                    // While the thumb is dragged, only the field's text changes, not its committed
                    // value, so the field's value listener does not fire; the pane still follows
                    // every step.
                    if (!zoomSlider.getValueIsAdjusting()) {
                        // A change made while the field has focus came from the field, which
                        // applies its own value to the pane.
                        if (!zoomField.isFocusOwner()) {
                            zoomField.setValue(newZoom);
                            pane.setZoom(newZoom / 100d);
                        }
                    } else {
                        zoomField.setText(String.valueOf(newZoom));
                        pane.setZoom(newZoom / 100d);
                    }
                }
            }
        );

        Hashtable labelTable = new Hashtable();
        labelTable.put(5, new JLabel("Zoom out"));
        labelTable.put(50, new JLabel("50%"));
        labelTable.put(100, new JLabel("100%"));
        labelTable.put(150, new JLabel("150%"));
        labelTable.put(200, new JLabel("Zoom in"));
        zoomSlider.setLabelTable(labelTable);
        // Counted from the slider minimum of 5, major ticks fall at 5, 95 and 185 and minor ticks
        // every 10; the painted labels come from labelTable instead.
        zoomSlider.setMajorTickSpacing(90);
        zoomSlider.setMinorTickSpacing(10);
        zoomSlider.setPaintTicks(true);
        zoomSlider.setPaintLabels(true);


        // The field accepts 10 to 300 while the slider spans 5 to 200, so a typed 250 sets the
        // pane to 2.5 but the slider, clamped to its range, shows 200.
        numberFormatter.setMinimum(10);
        numberFormatter.setMaximum(300);
        zoomSlider.setValue(zoom);
        zoomField.addPropertyChangeListener(
            new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent e) {
                    if (zoomField.isFocusOwner()) {
                        if ("value".equals(e.getPropertyName())) {
                            Number newVal = (Number) e.getNewValue();
                            if (newVal != null) {
                                int val = newVal.intValue();
                                // This fires the slider listener, which leaves the field and pane
                                // alone because the field has focus.
                                zoomSlider.setValue(val);
                                pane.setZoom(val / 100d);
                            }
                        }
                    }
                }
            }
        );

        InputMap im = zoomField.getInputMap();
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ENTER");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "DISPOSE");
        ActionMap am = zoomField.getActionMap();
        am.put("ENTER", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A successful commitEdit changes the field's value and so triggers the property
                // listener above.
                if (!zoomField.isEditValid()) { //The text is invalid.
                    Toolkit.getDefaultToolkit().beep();
                    zoomField.selectAll();
                } else {
                    try {
                        zoomField.commitEdit();
                    } catch (ParseException exc) {
                        Logger.ping();
                    }
                }
            }
        });

        am.put("DISPOSE", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Closes the window that contains the panel.
                SwingUtilities.getWindowAncestor(ZoomPanel.this).dispose();
            }
        });

        zoomSlider.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "DISPOSE");
        zoomSlider.getActionMap().put("DISPOSE", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SwingUtilities.getWindowAncestor(ZoomPanel.this).dispose();
            }
        });

        final JPanel textPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        textPanel.add(new JLabel("Current"));
        textPanel.add(zoomField);

        add(zoomSlider, BorderLayout.CENTER);
        add(textPanel, BorderLayout.SOUTH);
    }

    public static void showInDialog(Frame parent, Component componentInvoker, DiagramPane pane) {
        // Modal, so setVisible(true) blocks until Escape or the close box disposes the dialog.
        final JDialog dialog = new JDialog(parent, "Zoom", true);
        dialog.getContentPane().add(new ZoomPanel(pane), BorderLayout.CENTER);
        dialog.pack();
        dialog.setLocationRelativeTo(componentInvoker);
        dialog.setResizable(true);
        dialog.setVisible(true);
    }

    public static void showInPopup(Component invoker, DiagramPane pane) {
        final JidePopup popup = new JidePopup();

        final Container popupContentPane = popup.getContentPane();
        popupContentPane.setLayout(new BorderLayout());
        popupContentPane.add(new ZoomPanel(pane), BorderLayout.CENTER);
        popup.showPopup(invoker);
    }

    /**
     * Although declared after the constructor, these fields are instance initializers and are
     * created before its body runs; zoomField relies on numberFormatter declared above it.
     */
    final JSlider zoomSlider = new JSlider(JSlider.VERTICAL, 5, 200, 100);

    private final NumberFormat numberFormat = NumberFormat.getIntegerInstance();
    private final NumberFormatter numberFormatter = new NumberFormatter(numberFormat);
    final JFormattedTextField zoomField = new JFormattedTextField(numberFormatter);
}
